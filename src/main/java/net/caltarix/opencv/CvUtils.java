/*
 * Exposes native image and hashing routines as static Java methods. Many public wrappers first
 * throw IllegalArgumentException for null inputs, then pass each Mat's nativeObj address to a
 * private native method. Routines that produce an image return a native address, which the wrapper
 * turns into a new Mat. Bitmap conversion, color conversion, flipping, YUV to NV21 repacking, JPEG
 * saving, brightness measurement, and SHA-1 and MD5 digests of files and strings are all delegated
 * this way.
 */
package net.caltarix.opencv;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class CvUtils {

    /**
     * 图像格式转换
     * 把Bitmap转换成Mat
     * @param bmp 原图
     * @param mat 转换后的Mat
     * @param unPremultiplyAlpha 是否移除alpha预乘
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        if (bmp == null) {
            throw new IllegalArgumentException("bmp == null");
        }

        if (mat == null) {
            throw new IllegalArgumentException("mat == null");
        }
        // The checks run first, so a null argument surfaces as an IllegalArgumentException naming
        // it rather than failing when nativeObj is read.
        nBitmapToMat2(bmp, mat.nativeObj, unPremultiplyAlpha);
    }

    /**
     * 图像格式转换
     * 把Bitmap转换成Mat
     * @param bmp 原图
     * @param mat 转换后的Mat
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        // Passes false, so alpha premultiplication is not removed.
        bitmapToMat(bmp, mat, false);
    }

    /**
     * 图像格式转换
     * 把Mat转换成Bitmap
     * @param mat src
     * @param bmp dst
     * @param mPremultiplyAlpha 是否进行alpha预乘
     */
    public static void matToBitmap(Mat mat, Bitmap bmp, boolean mPremultiplyAlpha) {
        if (mat == null) {
            throw new IllegalArgumentException("mat == null");
        }

        if (bmp == null) {
            throw new IllegalArgumentException("bmp == null");
        }

        nMatToBitmap2(mat.nativeObj, bmp, mPremultiplyAlpha);
    }

    /**
     * 图像格式转换
     * 把Mat转换成Bitmap
     * @param mat src
     * @param bmp dst
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        // Passes false, so no alpha premultiplication is applied to the bitmap.
        matToBitmap(mat, bmp, false);
    }

    /**
     * 色彩空间转换
     * @param src 输入图像
     * @param dst 输出图像
     * @param dstCn 目标图像通道数
     */
    public static void cvtColor(Mat src, Mat dst, int code, int dstCn) {
        if (src == null) {
            throw new IllegalArgumentException("src mat == null");
        }

        if (dst == null) {
            throw new IllegalArgumentException("dst mat == null");
        }
        // Calls the native overload of the same name, which is told apart by its long address
        // parameters.
        cvtColor(src.nativeObj, dst.nativeObj, code, dstCn);
    }

    /**
     * 从两个平面的YUV图像，转换成其他色彩空间图像
     * @param srcYPlane Y平面图像
     * @param srcUVPlane UV平面图像
     * @param dstMat 转换后的图像
     * @param code 转换码
     */
    public static void cvtColorTwoPlane(Mat srcYPlane, Mat srcUVPlane, Mat dstMat, int code) {
        cvtColorTwoPlane(srcYPlane.nativeObj, srcUVPlane.nativeObj, dstMat.nativeObj, code);
    }

    /**
     * 图片翻转
     * @param src 输入图像
     * @param flipCode 翻转方式
     */
    public static void flip(Mat src, int flipCode) {
        if (src == null) {
            throw new IllegalArgumentException("src mat == null");
        }
        // Only src's address is passed and nothing is returned, so any flip is written into src
        // itself.
        flip(src.nativeObj, flipCode);
    }

    public static Mat yuv888ToNv21(int width, int height, int stride, ByteBuffer y, ByteBuffer u, ByteBuffer v) {
        // A native result of zero means no image was produced, and the caller gets null. Any
        // other value becomes the address of the new Mat.
        long result = nYuv888ToNv21(width, height, stride, y, u, v);
        if (result == 0) {
            return null;
        }
        return new Mat(result);
    }

    public static void saveToJpg(Mat src, String absolute_file_name,  int quality) {
        if (src == null) {
            throw new IllegalArgumentException("src mat == null");
        }
        // quality goes to native code unchanged; the overload below fixes it at 100.
        nSaveToJpg(src.nativeObj, absolute_file_name, quality );
    }

    public static void saveToJpg(Mat src, String absolute_file_name) {
        if (src == null) {
            throw new IllegalArgumentException("src mat == null");
        }
        nSaveToJpg(src.nativeObj, absolute_file_name, 100);
    }

    public static long calcPreviewLight(int width, int height, ByteBuffer y) {
        if (y == null) {
            throw new IllegalArgumentException("yuv_buffer  == null");
        }
        // Only the Y plane and its dimensions go to native code, and the returned long is passed
        // back unchanged.
        return nCalcPreviewLight(width, height ,y);
    }

    /**
     * 计算文件sha1值
     * @param strFileName  文件路径
     */
    public static String fileSha1(String strFileName) {
        if (strFileName == null) {
            throw new IllegalArgumentException("path == null");
        }

        // The digest string comes from native code; this wrapper adds only the null check.
        return nFileSha1(strFileName);
    }

    /**
     * 计算指定文件的md5值
     * @param strFileName 文件路径
     * @return 文件的md5值
     */
    public static String  fileMd5(String strFileName) {
        if (strFileName == null) {
            throw new IllegalArgumentException("path == null");
        }

        return nFileMd5(strFileName);
    }

    /**
     * 计算字符串sha1值
     * @param str 计算字符
     * @return 字符串
     */
    public static String strSha1(String str) {
        if (str == null) {
            throw new IllegalArgumentException("data == null");
        }
        return nStrSha1(str);
    }

    /**
     * 计算字符串md5值
     * @param str 计算字符
     * @return 字符串 MD5值
     */
    public static String strMd5(String str) {
        if (str == null) {
            throw new IllegalArgumentException("data == null");
        }
        return nStrMd5(str);
    }

    public static final Mat createMat(String str) {
        return new Mat(nCreateMat(str));
    }

    public static final Mat getBlackWhitePicture(Mat src, int encode) {
        if (src == null) {
            throw new IllegalArgumentException("mat == null");
        }
        // Returns a new Mat wrapper around the address that native code gives back, while src is
        // passed only by its address.
        return new Mat(nGetBlackWhitePicture(src.nativeObj, encode));
    }

    public static Mat imageEnhancement(Mat src) {
        long obj = nImageEnhancement(src.nativeObj);
        return new Mat(obj);
    }

    /**
     * These native entry points take Mat addresses as long values, and being private they are
     * reached only through the public wrappers above.
     */
    private static native void nBitmapToMat2(Bitmap bitmap, long matAddr, boolean unPremultiplyAlpha);

    private static native void cvtColorTwoPlane(long srcYPlaneAddr, long srcUVPlaneAddr, long dstAddr, int code);

    private static native void cvtColor(long srcAddr, long dstAddr, int code, int dstCn);

    private static native void nMatToBitmap2(long matAddr, Bitmap bitmap, boolean premultiplyAlpha);

    private static native long nYuv888ToNv21(int width, int height, int stride, ByteBuffer y, ByteBuffer u, ByteBuffer v);

    private static native void flip(long srcAddr, int flipCode);

    private static native void nSaveToJpg(long mat_addr, String absolute_file_name, int quality);

    private static native long nCalcPreviewLight(int width, int height, ByteBuffer y);

    private static native String nFileSha1(String path);

    private static native String nFileMd5(String path);

    private static native String nStrSha1(String data);

    private static native String nStrMd5(String data);

    /**
     * nCreateMat, nGetBlackWhitePicture and nImageEnhancement return native addresses that their
     * wrappers pass straight to the Mat constructor.
     */
    private static native long nCreateMat(String str);

    private static native long nGetBlackWhitePicture(long srcAddr, int encode);

    private static native long nImageEnhancement(long mat_addr);
}
