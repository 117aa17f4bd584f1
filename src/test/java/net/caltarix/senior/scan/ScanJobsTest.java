/*
 * Drives the scanner end to end under Robolectric: each test logs in through ScanSteps, points the
 * camera at a generated image through a system property, taps a home card, and follows the
 * activities and fragments the app opens by polling the main looper until each screen appears. The
 * jobs covered are an objective sheet graded to the complete board, subjective self-evaluation, a
 * QR code opening a web page, the scanner's overlays, torch and help, correcting and marking
 * answers through the report page's JavaScript bridge, and the experiment tools. State shared
 * across tests is the camera image property, cleared after each test, and the StandIn server's
 * history store, which one test resets first.
 */
package net.caltarix.senior.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.cameraview.CameraView;
import com.google.gson.JsonObject;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.homework.biz.CheckHistoryBiz;
import net.caltarix.senior.homework.model.HistoryBean;
import net.caltarix.senior.main.ui.activity.ExperimentActivity;
import net.caltarix.senior.main.ui.activity.MainScanActivity;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.ui.fragment.ScanHelpDialogFragment;
import net.caltarix.senior.main.ui.view.CameraLine;
import net.caltarix.senior.main.ui.view.ScanLineView;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.mediaplayer.biz.VideoPlayRecordBiz;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveCompleteFragment;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveReviewErrorAnswerFragment;
import net.caltarix.senior.tablereader.ui.fragment.SubjectiveCompleteFragment;
import net.caltarix.senior.tablereader.ui.fragment.SubjectiveSelfEvaluationFragment;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The jobs of the scanner, each from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    /**
     * Runs after every test so a later scanner never shows an image left behind by this one.
     */
    @After
    public void noCamera() {
        System.clearProperty("senior.camera.image");
    }

    /**
     * The board is whichever support fragment currently fills opt_board_view; tests poll its type
     * to follow the grading steps, and the cast fails on an activity that is not a
     * FragmentActivity.
     */
    private static Fragment board(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.opt_board_view);
    }

    /**
     * Throws if the id is absent or the view is not a TextView, so a wrong id fails the test at
     * once rather than comparing against null.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void objectiveSheetRunsFromTheHomeCardToTheCompleteBoard() throws Exception {
        // the fourth answer is wrong (C for D)
        File sheet = ScanSteps.sheet("objective", new int[]{1, 2, 3, 4},
                new String[]{"A", "B", "C", "C", "AB", "A", "C", "D", "B", "A"}, 2);
        // Markers 1 to 4 with ten answers in two columns make a five-row table; openScanner has
        // already granted the camera and storage permissions.
        MainScanActivity scan = ScanSteps.openScanner(R.id.card_objective, sheet);
        // The scanner hands the read sheet to a new activity and finishes itself, which the next
        // assertion checks.
        Activity result = ScanSteps.next(scan);
        assertTrue(scan.isFinishing());
        // With one wrong answer the first board is the error review; a single next_answer tap is
        // enough here to reach the complete board.
        ScanSteps.waitFor(() -> board(result) instanceof ObjectiveReviewErrorAnswerFragment);
        result.findViewById(R.id.next_answer).performClick();
        ScanSteps.waitFor(() -> board(result) instanceof ObjectiveCompleteFragment);
        // Ten answers with one wrong give one on the error card and nine on the right card.
        assertEquals("1题", text(result, R.id.anser_result_card_error));
        assertEquals("9题", text(result, R.id.anser_result_card_right));
        View sync = result.findViewById(R.id.answer_sync_view);
        // The sync view turns visible asynchronously, so it is polled rather than asserted
        // straight away.
        ScanSteps.waitFor(() -> sync.getVisibility() == View.VISIBLE);
        // the sync icon offers to cancel the sync; confirming it cancels the history
        sync.performClick();
        // Two dialogs appear in turn, the offer to cancel the sync and then its confirmation; only
        // after both is the sync view disabled.
        tapDialog(result.getString(R.string.hw_cancel_sync_str));
        tapDialog(result.getString(R.string.sure_do_opt_str));
        ScanSteps.waitFor(() -> !sync.isEnabled());
    }

    /**
     * Depth-first search for the first EditText under a view, used to reach a dialog's input
     * without knowing its id; returns null when there is none, and a leaf view ends the loop at
     * once because the instanceof check is in the loop condition.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the positive button of the dialog on screen once it reads this text. */
    private static void tapDialog(String button) throws Exception {
        // Matching the button text keeps the test from tapping an earlier dialog that is still the
        // latest, such as the first of two confirmations.
        ScanSteps.waitFor(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            TextView positive = shown == null ? null : shown.findViewById(R.id.btn_positive);
            return positive != null && shown.isShowing() && button.equals(positive.getText().toString());
        });
        // Taps the same latest dialog the condition just matched.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
    }

    @Test
    public void subjectivePageIsGradedToTheCompleteBoardWithItsSyncCard() throws Exception {
        // Resets the StandIn server through its test endpoint before this user's page is graded.
        StandIn.call("GET", "/_test/reset");
        // Markers 5 to 8 and null answers draw a page with no table; the column count is unused
        // then.
        MainScanActivity scan = ScanSteps.openScanner(R.id.card_subjective, ScanSteps.sheet("page", new int[]{5, 6, 7, 8}, null, 0));
        Activity result = ScanSteps.next(scan);
        ScanSteps.waitFor(() -> board(result) instanceof SubjectiveSelfEvaluationFragment);
        // One tap each on right, error and not sure, after which the board moves on to the
        // subjective complete fragment.
        result.findViewById(R.id.evaluation_right).performClick();
        result.findViewById(R.id.evaluation_error).performClick();
        result.findViewById(R.id.evaluation_not_sure).performClick();
        ScanSteps.waitFor(() -> board(result) instanceof SubjectiveCompleteFragment);
        // The sync card appears asynchronously, and its text must name the class the page was
        // synced to.
        ScanSteps.waitFor(() -> result.findViewById(R.id.sync_info_card_view).getVisibility() == View.VISIBLE);
        assertTrue(text(result, R.id.sync_info_view).contains("高一（3）班"));
    }

    @Test
    public void qrCodeOpensTheWebPageItsDispatcherNames() throws Exception {
        // The code's text is passed to the app's dispatcher, which opens a WebViewActivity and
        // finishes the scanner.
        MainScanActivity scan = ScanSteps.openScanner(R.id.btn_code_scan, ScanSteps.qr("qr", "9787000000011"));
        Activity page = ScanSteps.next(scan);
        assertTrue(page instanceof WebViewActivity);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void scannerModesOverlaysTorchTipAndHelp() throws Exception {
        // The OpenCV native library must be loaded before any Mat is built or written.
        nu.pattern.OpenCV.loadLocally();
        File dark = File.createTempFile("sheet-dark", ".png");
        // A plain 400 by 300 image of uniform grey (40, 40, 40) with no markers, so the scanner
        // keeps scanning and its overlays and flashlight tip can be checked.
        org.opencv.imgcodecs.Imgcodecs.imwrite(dark.getPath(), new org.opencv.core.Mat(400, 300, org.opencv.core.CvType.CV_8UC3, new org.opencv.core.Scalar(40, 40, 40)));
        MainScanActivity scan = ScanSteps.openScanner(R.id.card_objective, dark);
        ViewGroup overlay = scan.findViewById(R.id.fl_scan);
        // In the objective mode the overlay holds exactly one child, a ScanLineView.
        ScanSteps.waitFor(() -> overlay.getChildCount() == 1 && overlay.getChildAt(0) instanceof ScanLineView);
        ScanSteps.waitFor(() -> scan.findViewById(R.id.fl_flashlight_tips).getVisibility() == View.VISIBLE);
        scan.findViewById(R.id.iv_light).performClick();
        // One tap on the light icon leaves the camera's flash mode at the value 2.
        assertEquals(2, ((CameraView) scan.findViewById(R.id.camera)).getFlash());

        // Clicks the item tagged with Integer 1; comparing through Integer.valueOf(1).equals skips
        // null or non-Integer tags without throwing.
        ViewGroup carousel = scan.findViewById(R.id.carousel);
        for (int i = 0; i < carousel.getChildCount(); i++)
            if (Integer.valueOf(1).equals(carousel.getChildAt(i).getTag())) carousel.getChildAt(i).findViewById(R.id.tv).performClick();
        // Switching mode replaces the overlay with two children, the first a CameraLine.
        ScanSteps.waitFor(() -> overlay.getChildCount() == 2 && overlay.getChildAt(0) instanceof CameraLine);
        scan.findViewById(R.id.iv_help).performClick();
        // The help dialog is looked up in the framework FragmentManager, not the support one,
        // under the empty tag; its title must be the subjective help title, which shows the
        // carousel switch took effect.
        ScanSteps.waitFor(() -> scan.getFragmentManager().findFragmentByTag("") instanceof ScanHelpDialogFragment);
        assertEquals(scan.getString(R.string.scan_help_subjective_title), ((TextView) scan.getFragmentManager()
                .findFragmentByTag("").getView().findViewById(R.id.tv_help_title)).getText().toString());
    }

    @Test
    public void reportPageCorrectsOneObjectiveAnswer() throws Exception {
        // Builds a history directly rather than by scanning: ScanSteps.upload checks the answers
        // on the server and uploads them as the result page would.
        BaseActivity main = ScanSteps.launchLoggedIn();
        JsonObject uploaded = ScanSteps.upload(main, "A,B,C,C,AB,A,C,D,B,A");
        // Index 3 is the fourth answer, written C where the key has D; its _id identifies that
        // answer to the correction page.
        String wrong = uploaded.getAsJsonArray("answers").get(3).getAsJsonObject().get("_id").getAsString();
        main.findViewById(R.id.ll_check_history).performClick();
        Activity history = ScanSteps.next(main);
        ViewGroup list = history.findViewById(R.id.lv_check_history);
        // Waits for two children in the list before tapping the first item of the first row, which
        // opens the report page.
        ScanSteps.waitFor(() -> list.getChildCount() == 2);
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.ll_history)).getChildAt(0).performClick();
        WebViewActivity report = (WebViewActivity) ScanSteps.next(history);
        // pageLoaded waits for the report's web view to finish loading; the test then calls the
        // nativeBridge interface directly, as the page's script would.
        ShadowWebView page = HomeworkJobsTest.pageLoaded(HomeworkJobsTest.webView(report));
        ((WebViewContract.BridgeOfH5AndApp) page.getJavascriptInterface("nativeBridge")).passDataToApp(32,
                "{\"answerId\":\"" + wrong + "\",\"imgUrl\":\"" + StandIn.server() + "/static/img/sheet.png\",\"optionsCount\":4,"
                        + "\"quizesInfo\":[{\"answersId\":\"" + wrong + "\",\"positionX\":1,\"positionY\":1,\"cellWidth\":1,\"cellHeight\":1,\"quizType\":\"singleChoice\"}]}");
        Activity confirm = ScanSteps.next(report);
        ViewGroup options = confirm.findViewById(R.id.answer_board_layout);
        ScanSteps.waitFor(() -> options.getChildCount() == 4);
        // The fourth option (index 3, D) is chosen and back confirms it, so the wrong answer
        // becomes right.
        options.getChildAt(3).findViewById(R.id.txt_check_view).performClick();
        confirm.findViewById(R.id.back_btn).performClick();
        ScanSteps.waitFor(confirm::isFinishing);
        final List<HistoryBean> histories = new ArrayList<>();
        // Reloads the histories through the same CheckHistoryBiz the history screen uses; onNext
        // collects them and the wait below polls until they arrive.
        CheckHistoryBiz.getInstance().loadHistories(main, new SimpleObserver<List<HistoryBean>>() {
            @Override
            public void onNext(List<HistoryBean> loaded) {
                histories.addAll(loaded);
            }
        });
        ScanSteps.waitFor(() -> !histories.isEmpty());
        // With the only wrong answer corrected, the first item of the first history has no mistake
        // topics.
        assertEquals(0, histories.get(0).items.get(0).mistakeTopics);
    }

    @Test
    public void pageMarksAnswersInOneClickAndEndsTheScanBackInTheScanner() throws Exception {
        BaseActivity main = ScanSteps.launchLoggedIn();
        // All ten answers here match the key, the fourth being D.
        JsonObject sheet = ScanSteps.upload(main, "A,B,C,D,AB,A,C,D,B,A");
        main.findViewById(R.id.ll_check_history).performClick();
        Activity history = ScanSteps.next(main);
        ViewGroup list = history.findViewById(R.id.lv_check_history);
        ScanSteps.waitFor(() -> list.getChildCount() == 2);
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.ll_history)).getChildAt(0).performClick();
        WebViewActivity page = (WebViewActivity) ScanSteps.next(history);
        WebViewContract.BridgeOfH5AndApp bridge = (WebViewContract.BridgeOfH5AndApp)
                HomeworkJobsTest.pageLoaded(HomeworkJobsTest.webView(page)).getJavascriptInterface("nativeBridge");
        // Code 33 with the whole uploaded result, including its historyId, marks the answers in
        // one call and finishes the page.
        bridge.passDataToApp(33, sheet.toString());
        ScanSteps.waitFor(page::isFinishing);
        // Code 23 sent through the same bridge after the page finished still starts the scanner.
        bridge.passDataToApp(23, "");
        MainScanActivity scan = (MainScanActivity) ScanSteps.next(page);
        // The extra defaults to 0 when absent, so 1 shows the scanner was opened with SCAN_TYPE
        // set.
        assertEquals(1, scan.getIntent().getIntExtra("SCAN_TYPE", 0));
    }

    @Test
    public void experimentReadsAnObjectiveSheetFromAFile() throws Exception {
        BaseActivity main = ScanSteps.launchLoggedIn();
        File sheet = ScanSteps.sheet("file", new int[]{1, 2, 3, 4}, new String[]{"A", "B", "C", "D", "AB", "A", "C", "D", "B", "A"}, 2);
        // The experiment activity is built directly from an Intent rather than reached from the
        // home screen.
        ExperimentActivity tools = Robolectric.buildActivity(ExperimentActivity.class,
                new Intent(main, ExperimentActivity.class)).setup().get();
        ViewGroup buttons = (ViewGroup) tools.findViewById(android.R.id.content);
        // The buttons are found by position: the content view's first child holds them, and child
        // 1 picks a sheet file.
        buttons = (ViewGroup) buttons.getChildAt(0);
        buttons.getChildAt(1).performClick();
        Intent chooser = Shadows.shadowOf(tools).getNextStartedActivity();
        // Answers the captured chooser intent with the sheet's file Uri, as the system's picker
        // would.
        Shadows.shadowOf(tools).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sheet)));
        Activity result = ScanSteps.next(tools);
        // Every answer matches the key, so the error card is hidden and the right card counts all
        // ten.
        ScanSteps.waitFor(() -> board(result) instanceof ObjectiveCompleteFragment);
        assertEquals(View.GONE, result.findViewById(R.id.anser_result_card_error).getVisibility());
        assertEquals("10题", text(result, R.id.anser_result_card_right));

        // the binarization tool writes the grey and the black-and-white copies next to the chosen picture
        File photo = new File(sheet.getPath().replace(".png", ".jpg"));
        // A JPEG copy of the sheet, so the tool's copies take names built from the ".jpg" suffix.
        org.opencv.imgcodecs.Imgcodecs.imwrite(photo.getPath(), org.opencv.imgcodecs.Imgcodecs.imread(sheet.getPath()));
        // Child 2 opens the binarization tool; after the file is picked it asks for a threshold in
        // a dialog.
        buttons.getChildAt(2).performClick();
        Shadows.shadowOf(tools).receiveResult(Shadows.shadowOf(tools).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        AlertDialog threshold = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(threshold.getWindow().getDecorView()).setText("128");
        threshold.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls for the black-and-white copy, then expects the grey copy beside it.
        ScanSteps.waitFor(() -> new File(photo.getPath().replace(".jpg", "_blck.jpg")).exists());
        assertTrue(new File(photo.getPath().replace(".jpg", "_gray.jpg")).exists());

        // an empty threshold is refused; a picture without ".jpg" in its name gets the copies beside it and stays as it was
        byte[] png = Files.readAllBytes(sheet.toPath());
        // Runs the tool twice on the PNG, first with an empty threshold and then with 128, each
        // time waiting for the toast that value must give.
        for (String value : new String[]{"", "128"}) {
            buttons.getChildAt(2).performClick();
            Shadows.shadowOf(tools).receiveResult(Shadows.shadowOf(tools).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(sheet)));
            threshold = (AlertDialog) ShadowDialog.getLatestDialog();
            editText(threshold.getWindow().getDecorView()).setText(value);
            threshold.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            String shown = value.isEmpty() ? "阈值错误" : "Complete.";
            ScanSteps.waitFor(() -> shown.equals(ShadowToast.getTextOfLatestToast()));
        }
        // Without ".jpg" in the name the copies are named by appending to the whole path, for
        // example sheet.png_gray.jpg.
        assertTrue(new File(sheet.getPath() + "_gray.jpg").exists());
        assertTrue(new File(sheet.getPath() + "_blck.jpg").exists());
        assertArrayEquals(png, Files.readAllBytes(sheet.toPath()));

        // Child 3 writes a video play record that is read back under "aaa".
        buttons.getChildAt(3).performClick();
        assertEquals("url-222", VideoPlayRecordBiz.getInstance().getRecord(tools, "aaa").videoUrl);
    }
}
