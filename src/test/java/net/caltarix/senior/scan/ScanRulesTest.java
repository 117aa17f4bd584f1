/*
 * Walks the scanner's branch and error paths: markers with no answer key, an unreachable server,
 * blank cells, unreadable marks, a page without subjective questions, a QR code that opens
 * nothing, and the history list when empty and when its rows lack fields. Most tests draw a sheet
 * with ScanSteps, open the scanner from a home card and poll which fragment fills opt_board_view.
 * The server address lives in the "senior.server" system property; it is read when each test
 * instance is built and put back after the test, and the camera image property is cleared at the
 * same time.
 */
package net.caltarix.senior.scan;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.cameraview.CameraView;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.homework.model.HistoryBean;
import net.caltarix.senior.homework.ui.activity.CheckHistoryActivity;
import net.caltarix.senior.homework.ui.adapter.CheckHistoryListAdapter;
import net.caltarix.senior.main.ui.activity.MainScanActivity;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.tablereader.ui.activity.NotRecognizeHelpAct;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveIncompleteFragment;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveReviewErrorAnswerFragment;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveReviewNetAbnormalFragment;
import net.caltarix.senior.tablereader.ui.fragment.ObjectiveReviewNotFoundFragment;
import net.caltarix.senior.tablereader.ui.fragment.SubjectiveReviewAbnormalFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The branches and error paths of the scan and history jobs. */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {
    /**
     * Read once per test instance, before any test points the property elsewhere, so restore can
     * put back the working address.
     */
    private final String server = StandIn.server();

    @After
    public void restore() {
        System.clearProperty("senior.camera.image");
        // Undoes the unreachable address set by the network test, so a failure before its own
        // restore line cannot leak into other tests.
        System.setProperty("senior.server", server);
    }

    private static Fragment board(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.opt_board_view);
    }

    /**
     * Always draws two columns and goes straight from the scanner to the result activity.
     */
    private Activity scanObjective(int[] ids, String... answers) throws Exception {
        return ScanSteps.next(ScanSteps.openScanner(R.id.card_objective, ScanSteps.sheet("rule", ids, answers, 2)));
    }

    @Test
    public void sheetWithoutAnswerKeyIsNotFound() throws Exception {
        // Markers 20 to 23 lead to the not-found board.
        Activity result = scanObjective(new int[]{20, 21, 22, 23}, "A", "B", "C", "D", "A", "B", "C", "D");
        ScanSteps.waitFor(() -> board(result) instanceof ObjectiveReviewNotFoundFragment);
    }

    @Test
    public void withoutServerTheNetworkBoardRetries() throws Exception {
        MainScanActivity scan = ScanSteps.openScanner(R.id.card_objective, ScanSteps.sheet("rule", new int[]{1, 2, 3, 4},
                new String[]{"A", "B", "C", "C", "AB", "A", "C", "D", "B", "A"}, 2));
        // Switched after the scanner opens but before the result activity works, so login succeeds
        // and only the grading request fails, since nothing listens on port 1.
        System.setProperty("senior.server", "http://127.0.0.1:1");
        Activity result = ScanSteps.next(scan);
        ScanSteps.waitFor(() -> board(result) instanceof ObjectiveReviewNetAbnormalFragment);
        // The address is restored before the retry tap so the retry reaches the server and grades
        // the sheet, whose one wrong answer leads to the error review.
        System.setProperty("senior.server", server);
        result.findViewById(R.id.back_to_home).performClick();
        ScanSteps.waitFor(() -> board(result) instanceof ObjectiveReviewErrorAnswerFragment);
    }

    @Test
    public void blankCellsAreConfirmedBeforeEvaluation() throws Exception {
        // The last answer is empty, so one cell has no mark; the incomplete board asks for
        // confirmation before continuing.
        Activity result = scanObjective(new int[]{1, 2, 3, 4}, "A", "B", "C", "D", "AB", "A", "C", "D", "B", "");
        ScanSteps.waitFor(() -> board(result) instanceof ObjectiveIncompleteFragment);
        result.findViewById(R.id.continue_recognize).performClick();
        ScanSteps.waitFor(() -> board(result) instanceof ObjectiveReviewErrorAnswerFragment);
    }

    @Test
    public void sheetWithNothingReadableOpensTheHelpPanel() throws Exception {
        // Four faint "?" marks give a two-by-two table with nothing readable; the help activity
        // opens instead of a board, and its title mentions 4.
        Activity result = scanObjective(new int[]{1, 2, 3, 4}, "?", "?", "?", "?");
        Activity help = ScanSteps.next(result);
        assertTrue(help instanceof NotRecognizeHelpAct);
        assertTrue(((TextView) help.findViewById(R.id.table_read_help_title_view)).getText().toString().contains("4"));
    }

    @Test
    public void pageWithoutSubjectiveQuestionsSaysSo() throws Exception {
        // Markers 9 to 12 and no table lead to the subjective abnormal board.
        Activity result = ScanSteps.next(ScanSteps.openScanner(R.id.card_subjective, ScanSteps.sheet("rule", new int[]{9, 10, 11, 12}, null, 0)));
        ScanSteps.waitFor(() -> board(result) instanceof SubjectiveReviewAbnormalFragment);
    }

    @Test
    public void codeWithNothingToOpenResumesScanning() throws Exception {
        // A code whose text the app has nothing to open for.
        File image = ScanSteps.qr("none", "https://qr.edu-app.example/none");
        MainScanActivity scan = ScanSteps.openScanner(R.id.btn_code_scan, image);
        // Waits for a dialog that has been shown and dismissed again, after which scanning
        // resumes.
        ScanSteps.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // Overwrites the very file the camera property names, then restarts the camera so it reads
        // the new code.
        Files.copy(ScanSteps.qr("book", "9787000000011").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        CameraView camera = scan.findViewById(R.id.camera);
        camera.stop();
        camera.start();
        assertTrue(ScanSteps.next(scan) instanceof WebViewActivity);
    }

    @Test
    public void historyListIsEmptyWithoutHistoriesAndRowsBearMissingFields() throws Exception {
        // With the server's histories reset, the history screen shows its empty view.
        StandIn.call("GET", "/_test/reset");
        BaseActivity main = ScanSteps.launchLoggedIn();
        main.findViewById(R.id.ll_check_history).performClick();
        CheckHistoryActivity history = (CheckHistoryActivity) ScanSteps.next(main);
        ScanSteps.waitFor(() -> history.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);

        // A history of two items: one with no category and one objective, both needing sync; the
        // adapter is bound directly, without the server.
        HistoryBean book = new HistoryBean();
        HistoryBean.ItemsBean row = new HistoryBean.ItemsBean(), objective = new HistoryBean.ItemsBean();
        objective.category = "objective";
        objective.needSync = row.needSync = true;
        book.items = new ArrayList<>(java.util.Arrays.asList(row, objective));
        CheckHistoryListAdapter adapter = new CheckHistoryListAdapter(history);
        adapter.setItems(new ArrayList<>(java.util.Collections.singletonList(book)));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(history), 1);
        adapter.onBindViewHolder(holder, 0);
        View item = ((android.view.ViewGroup) holder.itemView.findViewById(R.id.ll_history)).getChildAt(0);
        // The item without a category is labelled as subjective.
        assertEquals(history.getString(R.string.type_subjective), ((TextView) item.findViewById(R.id.tv_type)).getText().toString());
        // Tapping the sync status icon on a row that needs sync shows a dialog.
        item.findViewById(R.id.iv_sync_status).performClick();
        Dialog cancelled = ShadowDialog.getLatestDialog();
        assertTrue(cancelled != null && cancelled.isShowing());
    }
}
