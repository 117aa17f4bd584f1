// Stand-in for the native library table_reader's marker and answer reading (not in the tree), built on
// OpenCV's Java API. It reads a plain sheet, not the original one:
// - four ArUco markers of DICT_4X4_50 near the sheet's corners; their ids, ordered top-left, top-right,
//   bottom-left, bottom-right, are the marker values;
// - the area inside them (between the markers' inner corners), warped upright, is the rectified image;
// - in it, the objective table is a grid of dark ruled lines; each cell holds four option boxes A, B, C
//   and D side by side in equal quarters of the cell; a box whose inside is at least half dark is filled.
//   A box between a quarter and half dark makes the cell unreadable (prob 0.9); a cell with no box
//   filled is blank ("").
package stubhost;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.ArucoDetector;
import org.opencv.objdetect.Objdetect;

public final class TableReaderStandIn {

    /** The four markers found, in the order top-left, top-right, bottom-left, bottom-right. */
    public static final class Markers {
        public final int[] ids = new int[4];
        public final Point[] centres = new Point[4];
        public final Point[] innerCorners = new Point[4];
    }

    /** One cell of the table, in rectified-image pixels. */
    public static final class Cell {
        public int row, col, x, y, width, height;
        public String data;
        public float prob;
    }

    private TableReaderStandIn() {
    }

    /** Grey copy of a 1, 3 (RGB) or 4 (RGBA) channel image. */
    public static Mat gray(Mat image) {
        Mat gray = new Mat();
        if (image.channels() == 3) Imgproc.cvtColor(image, gray, Imgproc.COLOR_RGB2GRAY);
        else if (image.channels() == 4) Imgproc.cvtColor(image, gray, Imgproc.COLOR_RGBA2GRAY);
        else image.copyTo(gray);
        return gray;
    }

    /** The four corner markers, or null unless exactly four distinct markers are seen. */
    public static Markers findMarkers(Mat image) {
        Mat gray = gray(image);
        List<Mat> corners = new ArrayList<>();
        Mat ids = new Mat();
        new ArucoDetector(Objdetect.getPredefinedDictionary(Objdetect.DICT_4X4_50)).detectMarkers(gray, corners, ids);
        gray.release();
        if (corners.size() != 4 || ids.total() != 4) return null;
        int[] found = new int[4];
        ids.get(0, 0, found);
        Point[][] quads = new Point[4][4];
        Point[] centres = new Point[4];
        double cx = 0, cy = 0;
        for (int i = 0; i < 4; i++) {
            float[] c = new float[8];
            corners.get(i).get(0, 0, c);
            centres[i] = new Point(0, 0);
            for (int k = 0; k < 4; k++) {
                quads[i][k] = new Point(c[2 * k], c[2 * k + 1]);
                centres[i].x += c[2 * k] / 4;
                centres[i].y += c[2 * k + 1] / 4;
            }
            cx += centres[i].x / 4;
            cy += centres[i].y / 4;
        }
        // sort by y: the upper two are the top row; each row is then sorted by x
        Integer[] order = {0, 1, 2, 3};
        java.util.Arrays.sort(order, (a, b) -> Double.compare(centres[a].y, centres[b].y));
        if (centres[order[0]].x > centres[order[1]].x) swap(order, 0, 1);
        if (centres[order[2]].x > centres[order[3]].x) swap(order, 2, 3);
        Markers markers = new Markers();
        for (int i = 0; i < 4; i++) {
            int m = order[i];
            markers.ids[i] = found[m];
            markers.centres[i] = centres[m];
            // the inner corner is the marker corner nearest the middle of the four markers
            Point best = quads[m][0];
            for (Point p : quads[m]) {
                if (dist(p.x, p.y, cx, cy) < dist(best.x, best.y, cx, cy)) best = p;
            }
            markers.innerCorners[i] = best;
        }
        return markers;
    }

    /** The area inside the markers, warped upright; same channels as the image. */
    public static Mat rectify(Mat image, Markers markers) {
        Point tl = markers.innerCorners[0], tr = markers.innerCorners[1];
        Point bl = markers.innerCorners[2], br = markers.innerCorners[3];
        int width = (int) Math.round(Math.max(dist(tl.x, tl.y, tr.x, tr.y), dist(bl.x, bl.y, br.x, br.y)));
        int height = (int) Math.round(Math.max(dist(tl.x, tl.y, bl.x, bl.y), dist(tr.x, tr.y, br.x, br.y)));
        if (width < 8 || height < 8) return null;
        Mat transform = Imgproc.getPerspectiveTransform(new MatOfPoint2f(tl, tr, br, bl),
                new MatOfPoint2f(new Point(0, 0), new Point(width - 1, 0), new Point(width - 1, height - 1), new Point(0, height - 1)));
        Mat rect = new Mat();
        Imgproc.warpPerspective(image, rect, transform, new Size(width, height));
        transform.release();
        return rect;
    }

    /** The cells of the ruled table in a rectified image, row by row; null when no grid is found. */
    public static List<Cell> readTable(Mat rectImage) {
        Mat bin = new Mat();
        Mat gray = gray(rectImage);
        Imgproc.threshold(gray, bin, 0, 255, Imgproc.THRESH_BINARY_INV | Imgproc.THRESH_OTSU);
        gray.release();
        List<Integer> rows = lines(bin, true);
        List<Integer> cols = lines(bin, false);
        if (rows.size() < 2 || cols.size() < 2) {
            bin.release();
            return null;
        }
        List<Cell> cells = new ArrayList<>();
        for (int r = 0; r + 1 < rows.size(); r++) {
            for (int c = 0; c + 1 < cols.size(); c++) {
                Cell cell = new Cell();
                cell.row = r;
                cell.col = c;
                cell.x = cols.get(c);
                cell.y = rows.get(r);
                cell.width = cols.get(c + 1) - cell.x;
                cell.height = rows.get(r + 1) - cell.y;
                readCell(bin, cell);
                cells.add(cell);
            }
        }
        bin.release();
        return cells;
    }

    private static void readCell(Mat bin, Cell cell) {
        StringBuilder data = new StringBuilder();
        boolean unsure = false;
        double quarter = cell.width / 4.0;
        for (int k = 0; k < 4; k++) {
            // the inner part of each box, clear of its outline and of the table lines
            int x0 = (int) (cell.x + quarter * k + quarter * 0.3);
            int x1 = (int) (cell.x + quarter * (k + 1) - quarter * 0.3);
            int y0 = (int) (cell.y + cell.height * 0.3);
            int y1 = (int) (cell.y + cell.height * 0.7);
            if (x1 <= x0 || y1 <= y0) continue;
            double dark = Core.countNonZero(bin.submat(y0, y1, x0, x1)) / (double) ((x1 - x0) * (y1 - y0));
            if (dark >= 0.5) data.append((char) ('A' + k));
            else if (dark >= 0.25) unsure = true;
        }
        cell.data = data.toString();
        cell.prob = unsure ? 0.9f : 0f;
    }

    /** Centres of the long ruled lines: horizontal ones (their y) or vertical ones (their x). */
    private static List<Integer> lines(Mat bin, boolean horizontal) {
        int length = Math.max(10, (horizontal ? bin.cols() : bin.rows()) / 6);
        Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, horizontal ? new Size(length, 1) : new Size(1, length));
        Mat mask = new Mat();
        Imgproc.morphologyEx(bin, mask, Imgproc.MORPH_OPEN, kernel);
        Mat sums = new Mat();
        Core.reduce(mask, sums, horizontal ? 1 : 0, Core.REDUCE_SUM, CvType.CV_32S);
        int n = (int) sums.total();
        int[] s = new int[n];
        sums.get(0, 0, s);
        mask.release();
        sums.release();
        int max = 0;
        for (int v : s) max = Math.max(max, v);
        List<Integer> centres = new ArrayList<>();
        if (max == 0) return centres;
        int start = -1;
        for (int i = 0; i <= n; i++) {
            boolean on = i < n && s[i] >= max / 2;
            if (on && start < 0) start = i;
            if (!on && start >= 0) {
                centres.add((start + i - 1) / 2);
                start = -1;
            }
        }
        return centres;
    }

    private static void swap(Integer[] a, int i, int j) {
        Integer t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

    private static double dist(double x0, double y0, double x1, double y1) {
        return Math.hypot(x1 - x0, y1 - y0);
    }
}
