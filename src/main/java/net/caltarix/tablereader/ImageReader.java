/*
 * Java side of a native table reader. The static block loads the native libraries, a static call
 * hands the native environment an AssetManager, and each instance owns a native reader handle
 * created in its constructor. The read methods pass either a Mat's native pointer or a file path
 * to that handle and receive an AnswerTable built by native code. They return null at once for
 * null or empty input. The handle is freed by destory, or by finalize as a fallback.
 */
package net.caltarix.tablereader;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import net.caltarix.opencv.Converters;
import net.caltarix.opencv.Mat;
import net.caltarix.opencv.Point;
import net.caltarix.opencv.Rect;

/**
 * <pre>{@code
 * // 初始化JNI环境
 * ImageReader.initEnvironment(assetMgr);
 * ...
 * ImageReader imageReader = new ImageReader();
 * // 读取图片内容到表格对象
 * AnswerTable table = imageReader.readTableFromFile(tableFile);
 * // 释放资源
 * if (table.rectImage != null) table.rectImage.release();
 * }</pre>
 */
public class ImageReader {
    static {
        // c++_shared is loaded first so the shared C++ runtime is present before table_reader
        // loads.
        System.loadLibrary("c++_shared");
        System.loadLibrary("table_reader");
    }

    /**
     * 标记模式的数字定义：<br/>
     * 客观题模式：{@code CHECK_MARKER_MODE_OBJECTIVE}
     * <p>
     * 主观题模式：{@code CHECK_MARKER_MODE_SUBJECTIVE}
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MarkerMode {

        /**
         * Source retention means these constants only guide tooling on int parameters such as the
         * mode of checkMarker, and nothing limits the value at runtime.
         */
        int CHECK_MARKER_MODE_OBJECTIVE = 1;
        int CHECK_MARKER_MODE_SUBJECTIVE = 2;
    }

    private static native void nInitEnvironment(AssetManager assetManager);

    private static native long nCreate();

    private static native void nDestory(long instance);

    private static native AnswerTable nReadTableImage(long instance, long imgMat);

    private static native AnswerTable nReadTableFromFile(long instance, String imgFile);

    private static native AnswerTable nReadPageImage(long instance, long imgMat);

    private static native void nCheckMarker(long imgMat, long marker, long offsetPoints, int mode);

    /**
     * One cell of the answer grid, reaching Java inside an AnswerTable returned by the native
     * readers; row and col give its grid position.
     */
    public static final class AnswerCell {
        public int row;
        public int col;
        public Rect rect;
        public String data;
        public float prob;
        public boolean isManual;
        public boolean isSlashes;
        public boolean isMultiple;

        public final AnswerCell deepCopy() {
            AnswerCell cell = new AnswerCell();
            cell.row = this.row;
            cell.col = this.col;
            // rect is cloned so the copy's rectangle is independent, while data is an immutable
            // String and is shared as is.
            cell.rect = this.rect.clone();
            cell.data = this.data;
            cell.prob = this.prob;
            cell.isManual = this.isManual;
            cell.isSlashes = this.isSlashes;
            cell.isMultiple = this.isMultiple;
            return cell;
        }
    }

    public static final class AnswerTable {
        public AnswerCell[][] answerCells;
        public int[] markerValues;
        public Mat rectImage;
    }

    /**
     * Handle returned by nCreate; it is reset to 0 by destory, and every native read uses it.
     */
    long native_instance;

    public ImageReader() {
        native_instance = nCreate();
    }

    public AnswerTable readTableImage(Mat image) {
        if (image == null) return null;
        return nReadTableImage(native_instance, image.nativeObj);
    }

    public AnswerTable readTableFromFile(String tableFile) {
        // A null or empty path returns null without calling native code.
        if (TextUtils.isEmpty(tableFile)) return null;
        return nReadTableFromFile(native_instance, tableFile);
    }

    public AnswerTable readPageImage(Mat image) {
        if (image == null) return null;
        return nReadPageImage(native_instance, image.nativeObj);
    }

    public void checkMarker(Mat marker, Mat objColorMat, List<Point> offsetPoints, @MarkerMode int mode) {
        if (marker == null) return;

        // objMat is a temporary that receives the native output points and is released before
        // returning.
        Mat objMat = new Mat();
        nCheckMarker(marker.nativeObj, objColorMat.nativeObj, objMat.nativeObj, mode);

        // Points are written into the caller's offsetPoints list only when objColorMat holds at
        // least one element.
        if (objColorMat.total() > 0) Converters.Mat_to_vector_Point2f(objMat, offsetPoints);
        objMat.release();
    }


    public final int[] getMarkBuff(Mat src) {
        // Copies every element of src into an int array, so a 3x4 single-channel Mat yields 12
        // values, and logs them comma-separated under the tag ids.
        int[] buff = new int[(int) src.total()];
        src.get(0, 0, buff);

        StringBuilder stringBuilder = new StringBuilder();
        for (int temp : buff) {
            stringBuilder.append("" + temp);
            stringBuilder.append(",");
        }

        Log.e("ids", stringBuilder.toString());
        return buff;
    }

    public final int[][] getMarkIds(List<Point> positions, float imgWidthRatio) {
        if (positions == null) return null;

        int[][] ids = new int[positions.size()][2];
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < positions.size(); ++i) {
            Point point = positions.get(i);
            // Both coordinates are scaled by the same width ratio and truncated, so x 100.7 with
            // ratio 0.5 gives 50; the log line shows the unscaled positions.
            ids[i] = new int[]{(int) (point.x * imgWidthRatio), (int) (point.y * imgWidthRatio)};
            stringBuilder.append(String.format("rect position:  {x :%d, y :%d}", (int) point.x, (int) point.y));
            stringBuilder.append("\r\n");
        }

        Log.e("positions", stringBuilder.toString());
        return ids;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            destory();
        } finally {
            super.finalize();
        }
    }

    /**
     * Zeroing the handle makes a second call skip nDestory, so an explicit destory followed by
     * finalize frees the native object once, and synchronized orders the two calls when they run
     * on different threads.
     */
    public final synchronized void destory() {
        if (native_instance > 0)
            nDestory(native_instance);
        native_instance = 0;
    }

    /**
     * Static and separate from any instance handle, it passes the AssetManager to the native
     * environment.
     */
    public final static void initEnvironment(AssetManager assetManager) {
        nInitEnvironment(assetManager);
    }
}
