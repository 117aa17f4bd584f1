package net.caltarix.senior.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.cameraview.CameraView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.main.ui.activity.MainScanActivity;
import net.caltarix.senior.tablereader.biz.AnswerProcessBiz;
import net.caltarix.senior.tablereader.model.UploadAnswerResult;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.Objdetect;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared steps of the scan and homework tests: a logged-in user, sheet images, the camera's clock. */
final class ScanSteps {

    private ScanSteps() {
    }

    /** The app started afresh (StandIn.launch) with the seeded user 13800000001 logged in. */
    static BaseActivity launchLoggedIn() throws Exception {
        BaseActivity main = (BaseActivity) StandIn.launch();
        StandIn.login(main, "13800000001", "123456");
        return main;
    }

    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Logged-in home tab → this card or code-scan button → the scanner, with the camera showing the image and the
     * permissions it asks for granted (the system's part).
     */
    static MainScanActivity openScanner(int button, File image) throws Exception {
        BaseActivity main = launchLoggedIn();
        System.setProperty(CameraView.IMAGE_PROPERTY, image.getPath());
        main.findViewById(button).performClick();
        MainScanActivity scan = (MainScanActivity) next(main);
        Shadows.shadowOf(scan.getApplication()).grantPermissions(PERMISSIONS);
        scan.onRequestPermissionsResult(0, PERMISSIONS, new int[]{0, 0, 0});
        return scan;
    }

    /**
     * Sheet 1,2,3,4 with these answers (comma-joined) checked on the server and uploaded by the app's own
     * AnswerProcessBiz, as the result page does it: a history of the user. Returns the uploaded check result, with
     * the new history's historyId.
     */
    static JsonObject upload(BaseActivity activity, String answers) throws Exception {
        String evaluation = StandIn.call("GET", "/discovery/app/v2/markers/evaluation?codes=1,2,3,4&questionCount=10&answers=" + answers);
        JsonObject data = new JsonParser().parse(evaluation).getAsJsonObject().getAsJsonObject("data");
        data.addProperty("imgUrl", StandIn.server() + "/static/img/sheet.png");
        final UploadAnswerResult[] result = new UploadAnswerResult[1];
        AnswerProcessBiz.getInstance().uploadAnswers(activity, data.toString(), new SimpleObserver<UploadAnswerResult>() {
            @Override
            public void onNext(UploadAnswerResult uploaded) {
                result[0] = uploaded;
            }
        });
        waitFor(() -> result[0] != null);
        data.addProperty("historyId", result[0].history.historyId);
        return data;
    }

    /**
     * A sheet as the README describes it: markers ids[0..3] at the corners (top-left, top-right, bottom-left,
     * bottom-right) and a table of rows x cols cells, each with option boxes A to D; answers[i] (row by row) lists
     * the filled boxes, "?" marks box A as a faint, unreadable mark. Null answers draws no table.
     */
    static File sheet(String name, int[] ids, String[] answers, int cols) throws Exception {
        nu.pattern.OpenCV.loadLocally();
        int w = 1000, h = 1400, margin = 40, size = 120;
        Mat img = new Mat(h, w, CvType.CV_8UC3, new Scalar(255, 255, 255));
        int[][] at = {{margin, margin}, {w - margin - size, margin}, {margin, h - margin - size}, {w - margin - size, h - margin - size}};
        for (int i = 0; i < 4; i++) {
            Mat marker = new Mat();
            Objdetect.generateImageMarker(Objdetect.getPredefinedDictionary(Objdetect.DICT_4X4_50), ids[i], size, marker, 1);
            Imgproc.cvtColor(marker, marker, Imgproc.COLOR_GRAY2BGR);
            marker.copyTo(img.submat(new Rect(at[i][0], at[i][1], size, size)));
        }
        if (answers != null) {
            int rows = (answers.length + cols - 1) / cols, x = 220, y = 300, cw = 280, ch = 150;
            Scalar black = new Scalar(0, 0, 0);
            for (int r = 0; r <= rows; r++) Imgproc.line(img, new Point(x, y + r * ch), new Point(x + cols * cw, y + r * ch), black, 3);
            for (int c = 0; c <= cols; c++) Imgproc.line(img, new Point(x + c * cw, y), new Point(x + c * cw, y + rows * ch), black, 3);
            for (int i = 0; i < rows * cols; i++) {
                String a = i < answers.length ? answers[i] : "";
                for (int k = 0; k < 4; k++) {
                    int x0 = x + (i % cols) * cw + k * cw / 4 + 10, y0 = y + (i / cols) * ch + 40;
                    int x1 = x0 + cw / 4 - 20, y1 = y0 + ch - 80;
                    Imgproc.rectangle(img, new Point(x0, y0), new Point(x1, y1), black, a.indexOf('A' + k) >= 0 ? -1 : 1);
                    if (k == 0 && a.equals("?")) Imgproc.rectangle(img, new Point(x0, y0), new Point(x1, y0 + 25), black, -1);
                }
            }
        }
        return write(name, img);
    }

    /** A QR code of the text in the middle of a white page. */
    static File qr(String name, String text) throws Exception {
        nu.pattern.OpenCV.loadLocally();
        BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Mat img = new Mat(800, 600, CvType.CV_8UC3, new Scalar(255, 255, 255));
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 400; x++)
                if (bits.get(x, y)) img.put(200 + y, 100 + x, 0, 0, 0);
        return write(name, img);
    }

    private static File write(String name, Mat img) throws Exception {
        File file = File.createTempFile("sheet-" + name, ".png");
        file.deleteOnExit();
        Imgcodecs.imwrite(file.getPath(), img);
        return file;
    }

    /** Runs the main looper, moving its clock on (camera frames and delayed steps are timed), until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        } while (!condition.call());
    }

    /** Waits until the app starts one of its activities and builds it (the system's part). */
    static Activity next(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }
}
