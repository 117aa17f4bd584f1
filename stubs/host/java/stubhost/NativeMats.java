// Stand-in helper for the native library table_reader (not in the tree): Mats handed between Java and the
// "native" side by address, as its JNI code did.
package stubhost;

import org.opencv.core.Mat;

final class NativeMats {

    private NativeMats() {
    }

    /** Loads OpenCV's native library for this class loader (once). */
    static void load() {
        nu.pattern.OpenCV.loadLocally();
    }

    /** A view of a Mat that someone else owns: it never frees the native Mat. */
    static Mat borrow(long addr) {
        return new Borrowed(addr);
    }

    /** A new native Mat whose address is handed over: the receiver owns and frees it. */
    static long handOver(Mat content) {
        Mat out = new Borrowed();
        content.copyTo(out);
        content.release();
        return out.nativeObj;
    }

    private static final class Borrowed extends Mat {
        Borrowed() {
            super();
        }

        Borrowed(long addr) {
            super(addr);
        }

        @Override
        protected void finalize() {
            // the owner frees the native Mat
        }
    }
}
