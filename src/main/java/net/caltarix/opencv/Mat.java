package net.caltarix.opencv;

/**
 * The project's Mat, over OpenCV's Java Mat: nativeObj, total, get, put, width, height and release
 * are OpenCV's own; clone keeps this type.
 */
public class Mat extends org.opencv.core.Mat {
    static {
        // OpenCV's native library (org.openpnp:opencv), once per class loader, before the first Mat
        nu.pattern.OpenCV.loadLocally();
    }

    public Mat() {
        super();
    }

    /** Wraps (and owns) a native cv::Mat made elsewhere. */
    public Mat(long addr) {
        super(addr);
    }

    public Mat(int rows, int cols, int type) {
        super(rows, cols, type);
    }

    @Override
    public Mat clone() {
        Mat copy = new Mat();
        copyTo(copy);
        return copy;
    }
}
