// Stand-in for the native library table_reader's ImageReader methods (not in the tree): a Robolectric
// shadow that answers them with TableReaderStandIn over OpenCV's Java API. Register it with
// @Config(shadows = {ShadowImageReader.class, ShadowCvUtils.class}).
package stubhost;

import android.content.res.AssetManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.caltarix.opencv.Rect;
import net.caltarix.tablereader.ImageReader;
import net.caltarix.tablereader.ImageReader.AnswerCell;
import net.caltarix.tablereader.ImageReader.AnswerTable;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Answers ImageReader's calls through TableReaderStandIn on Mats borrowed by address. nCheckMarker
 * fills the caller's Mats with four marker ids and centres, or gives them zero rows when no
 * markers are found. Each read method returns null unless markers and rectification succeed and,
 * for tables, a grid is found. A table's grid is sized from its last cell, and the result carries
 * a copy of the rectified image.
 */
@Implements(value = ImageReader.class, isInAndroidSdk = false)
public class ShadowImageReader {
    private static final AtomicLong instances = new AtomicLong();

    /** Instead of loading c++_shared and table_reader: OpenCV's library. */
    @Implementation
    protected static void __staticInitializer__() {
        NativeMats.load();
    }

    /** The stand-in needs no models or assets. */
    @Implementation
    protected static void nInitEnvironment(AssetManager assetManager) {
    }

    @Implementation
    protected static long nCreate() {
        return instances.incrementAndGet();
    }

    @Implementation
    protected static void nDestory(long instance) {
    }

    @Implementation
    protected static void nCheckMarker(long imgMat, long marker, long offsetPoints, int mode) {
        TableReaderStandIn.Markers markers = TableReaderStandIn.findMarkers(NativeMats.borrow(imgMat));
        Mat values = NativeMats.borrow(marker);
        Mat points = NativeMats.borrow(offsetPoints);
        if (markers == null) {
            values.create(0, 1, CvType.CV_32S);
            points.create(0, 1, CvType.CV_32FC2);
            return;
        }
        values.create(4, 1, CvType.CV_32S);
        values.put(0, 0, markers.ids);
        points.create(4, 1, CvType.CV_32FC2);
        for (int i = 0; i < 4; i++) {
            points.put(i, 0, markers.centres[i].x, markers.centres[i].y);
        }
    }

    @Implementation
    protected static AnswerTable nReadTableImage(long instance, long imgMat) {
        return read(NativeMats.borrow(imgMat), true);
    }

    @Implementation
    protected static AnswerTable nReadTableFromFile(long instance, String imgFile) {
        Mat bgr = Imgcodecs.imread(imgFile);
        if (bgr.empty()) return null;
        Mat rgb = new Mat();
        Imgproc.cvtColor(bgr, rgb, Imgproc.COLOR_BGR2RGB);
        bgr.release();
        AnswerTable table = read(rgb, true);
        rgb.release();
        return table;
    }

    @Implementation
    protected static AnswerTable nReadPageImage(long instance, long imgMat) {
        return read(NativeMats.borrow(imgMat), false);
    }

    private static AnswerTable read(Mat image, boolean withTable) {
        TableReaderStandIn.Markers markers = TableReaderStandIn.findMarkers(image);
        if (markers == null) return null;
        Mat rect = TableReaderStandIn.rectify(image, markers);
        if (rect == null) return null;
        AnswerTable table = new AnswerTable();
        table.answerCells = new AnswerCell[0][0];
        if (withTable) {
            List<TableReaderStandIn.Cell> cells = TableReaderStandIn.readTable(rect);
            if (cells == null || cells.isEmpty()) {
                rect.release();
                return null;
            }
            TableReaderStandIn.Cell last = cells.get(cells.size() - 1);
            table.answerCells = new AnswerCell[last.row + 1][last.col + 1];
            for (TableReaderStandIn.Cell c : cells) {
                AnswerCell cell = new AnswerCell();
                cell.row = c.row;
                cell.col = c.col;
                cell.rect = new Rect(c.x, c.y, c.width, c.height);
                cell.data = c.data;
                cell.prob = c.prob;
                table.answerCells[c.row][c.col] = cell;
            }
        }
        table.rectImage = new net.caltarix.opencv.Mat();
        rect.copyTo(table.rectImage);
        rect.release();
        return table;
    }
}
