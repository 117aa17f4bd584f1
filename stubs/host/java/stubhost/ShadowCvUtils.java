// Stand-in for the native library table_reader's CvUtils methods (not in the tree): a Robolectric shadow
// that answers them with OpenCV's Java API and java.security. Images are RGB or RGBA, as on Android.
// Register it with @Config(shadows = {ShadowImageReader.class, ShadowCvUtils.class}).
package stubhost;

import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import net.caltarix.opencv.CvUtils;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Answers each CvUtils method that Robolectric routes here with OpenCV's Java API, on Mats reached
 * by address through NativeMats: borrow wraps a Mat the caller owns, and handOver copies a result
 * into a new Mat whose address the caller must free. The static block loads OpenCV's library
 * before any method runs, which every Mat call here needs. Pixel conversions pack and unpack ARGB
 * ints byte by byte; for example, 0x80FF2010 becomes R 0xFF, G 0x20, B 0x10, A 0x80. Images read
 * or written through Imgcodecs are switched between OpenCV's BGR order and RGB. Hashes come back
 * as lowercase hex from MessageDigest, and a file that cannot be read gives an empty string.
 */
@Implements(value = CvUtils.class, isInAndroidSdk = false)
public class ShadowCvUtils {
    static {
        NativeMats.load();
    }

    /** Bitmap to an RGBA Mat (CV_8UC4). */
    @Implementation
    protected static void nBitmapToMat2(Bitmap bitmap, long matAddr, boolean unPremultiplyAlpha) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            rgba[4 * i] = (byte) (c >> 16);
            rgba[4 * i + 1] = (byte) (c >> 8);
            rgba[4 * i + 2] = (byte) c;
            rgba[4 * i + 3] = (byte) (c >>> 24);
        }
        Mat mat = NativeMats.borrow(matAddr);
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    @Implementation
    protected static void cvtColorTwoPlane(long srcYPlaneAddr, long srcUVPlaneAddr, long dstAddr, int code) {
        Imgproc.cvtColorTwoPlane(NativeMats.borrow(srcYPlaneAddr), NativeMats.borrow(srcUVPlaneAddr), NativeMats.borrow(dstAddr), code);
    }

    @Implementation
    protected static void cvtColor(long srcAddr, long dstAddr, int code, int dstCn) {
        Imgproc.cvtColor(NativeMats.borrow(srcAddr), NativeMats.borrow(dstAddr), code, dstCn);
    }

    /** A 1 (grey), 3 (RGB) or 4 (RGBA) channel 8-bit Mat of the bitmap's size into the bitmap. */
    @Implementation
    protected static void nMatToBitmap2(long matAddr, Bitmap bitmap, boolean premultiplyAlpha) {
        Mat mat = NativeMats.borrow(matAddr);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cn = mat.channels();
        if (mat.rows() != h || mat.cols() != w || mat.depth() != CvType.CV_8U || (cn != 1 && cn != 3 && cn != 4)) {
            throw new IllegalArgumentException("mat " + mat + " does not fit a " + w + "x" + h + " bitmap");
        }
        byte[] data = new byte[w * h * cn];
        Mat src = mat.isContinuous() ? mat : mat.clone();
        src.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int r = data[i * cn] & 0xff;
            int g = cn == 1 ? r : data[i * cn + 1] & 0xff;
            int b = cn == 1 ? r : data[i * cn + 2] & 0xff;
            int a = cn == 4 ? data[i * cn + 3] & 0xff : 0xff;
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** NV21 Mat (height * 3 / 2 rows) from YUV_420_888 planes with the given row stride. */
    @Implementation
    protected static long nYuv888ToNv21(int width, int height, int stride, ByteBuffer y, ByteBuffer u, ByteBuffer v) {
        if (width <= 0 || height <= 0 || y == null || u == null || v == null) return 0;
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                nv21[row * width + col] = y.get(row * stride + col);
            }
        }
        // chroma planes are interleaved (pixel stride 2) when they hold about a whole row per chroma row
        int pixelStride = v.capacity() >= (height / 2 - 1) * stride + width - 1 ? 2 : 1;
        int uvStride = pixelStride == 2 ? stride : stride / 2;
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int at = row * uvStride + col * pixelStride;
                nv21[width * height + row * width + 2 * col] = v.get(at);
                nv21[width * height + row * width + 2 * col + 1] = u.get(at);
            }
        }
        Mat out = new Mat(height * 3 / 2, width, CvType.CV_8UC1);
        out.put(0, 0, nv21);
        return NativeMats.handOver(out);
    }

    /** Turns the image a quarter (transpose, then flip): flipCode 1 turns it clockwise. */
    @Implementation
    protected static void flip(long srcAddr, int flipCode) {
        Mat src = NativeMats.borrow(srcAddr);
        Mat turned = new Mat();
        Core.transpose(src, turned);
        Core.flip(turned, src, flipCode);
        turned.release();
    }

    /** JPEG of an RGB(A) or grey Mat. */
    @Implementation
    protected static void nSaveToJpg(long matAddr, String absoluteFileName, int quality) {
        Mat src = NativeMats.borrow(matAddr);
        Mat bgr = new Mat();
        if (src.channels() == 3) Imgproc.cvtColor(src, bgr, Imgproc.COLOR_RGB2BGR);
        else if (src.channels() == 4) Imgproc.cvtColor(src, bgr, Imgproc.COLOR_RGBA2BGR);
        else src.copyTo(bgr);
        Imgcodecs.imwrite(absoluteFileName, bgr, new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, quality));
        bgr.release();
    }

    /** Mean luma (0 to 255) of the Y plane. */
    @Implementation
    protected static long nCalcPreviewLight(int width, int height, ByteBuffer y) {
        int n = Math.min(width * height, y.capacity());
        if (n <= 0) return 0;
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += y.get(i) & 0xff;
        }
        return sum / n;
    }

    @Implementation
    protected static String nFileSha1(String path) {
        return fileDigest("SHA-1", path);
    }

    @Implementation
    protected static String nFileMd5(String path) {
        return fileDigest("MD5", path);
    }

    @Implementation
    protected static String nStrSha1(String data) {
        return hex(digest("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8)));
    }

    @Implementation
    protected static String nStrMd5(String data) {
        return hex(digest("MD5").digest(data.getBytes(StandardCharsets.UTF_8)));
    }

    /** RGB Mat of an image file (empty when it cannot be read). */
    @Implementation
    protected static long nCreateMat(String path) {
        Mat bgr = Imgcodecs.imread(path);
        Mat rgb = new Mat();
        if (!bgr.empty()) Imgproc.cvtColor(bgr, rgb, Imgproc.COLOR_BGR2RGB);
        bgr.release();
        return NativeMats.handOver(rgb);
    }

    /** Grey image made black and white at the given threshold. */
    @Implementation
    protected static long nGetBlackWhitePicture(long srcAddr, int encode) {
        Mat gray = TableReaderStandIn.gray(NativeMats.borrow(srcAddr));
        Mat bw = new Mat();
        Imgproc.threshold(gray, bw, encode, 255, Imgproc.THRESH_BINARY);
        gray.release();
        return NativeMats.handOver(bw);
    }

    /** Contrast stretched to the full 0 to 255 range. */
    @Implementation
    protected static long nImageEnhancement(long matAddr) {
        Mat out = new Mat();
        Core.normalize(NativeMats.borrow(matAddr), out, 0, 255, Core.NORM_MINMAX);
        return NativeMats.handOver(out);
    }

    private static String fileDigest(String algorithm, String path) {
        MessageDigest md = digest(algorithm);
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md.update(buffer, 0, n);
            }
        } catch (Exception e) {
            return "";
        }
        return hex(md.digest());
    }

    private static MessageDigest digest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
