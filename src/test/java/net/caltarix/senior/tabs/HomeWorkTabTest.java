/*
 * Checks the homework tab of the main screen against the test server in both login states. Logged
 * out, the head shows the not-logged-in text, the wrong-book list shows its empty state and each
 * card tap opens LoginActivity. After StandIn.login on the same screen, the same taps open their
 * own screens. uploadCheck posts a check result over HTTP so the wrong-book list has data, and
 * cleanUp resets the server after each test.
 */
package net.caltarix.senior.tabs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.homework.ui.activity.CheckHistoryActivity;
import net.caltarix.senior.login.ui.LoginActivity;
import net.caltarix.senior.homework.ui.activity.WrongBookSubjectListActivity;
import net.caltarix.senior.main.ui.activity.MainScanActivity;
import net.caltarix.senior.user.ui.activity.UserInfoSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static net.caltarix.senior.tabs.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeWorkTabTest {

    @After
    public void cleanUp() throws Exception {
        Screens.cleanUp();
    }

    /** A check result with this many wrong answers, uploaded for the session's user as a scan would. */
    private static void uploadCheck(String session, String subject, int wrong) throws Exception {
        // The first answer is always correct and each further one is wrong, so wrong = 2 sends
        // three answers, two of them wrong.
        StringBuilder answers = new StringBuilder("{\"correct\":1}");
        for (int i = 0; i < wrong; i++) answers.append(",{\"correct\":0}");
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.server() + "/api/v1/students/answers").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("YQJ-APP-USER-SESSION-ID", session);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"codes\":\"1,2,3,4\",\"subject\":[\"" + subject + "\"],\"answers\":[" + answers + "]}").getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test here, before the app is even launched.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void loggedOutShowsDefaultHeadAndEmptyStateAndCardsOpenLoginUntilLoggedIn() throws Exception {
        Activity main = Screens.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_not_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_wrong_book_empty).getVisibility());
        // Each tap must open LoginActivity and leave no further started intent behind, so a card
        // that also started its own screen would fail.
        for (int id : new int[]{R.id.ll_check_history, R.id.card_objective, R.id.card_subjective, R.id.iv_head}) {
            assertTrue(open(main, id) instanceof LoginActivity);
            assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        }
        // Login happens in place on the same MainActivity; the cards must switch targets without a
        // relaunch.
        StandIn.login((BaseActivity) main, "13800000001", "123456");
        assertTrue(open(main, R.id.ll_check_history) instanceof CheckHistoryActivity);
        assertTrue(open(main, R.id.card_objective) instanceof MainScanActivity);
        assertTrue(open(main, R.id.iv_head) instanceof UserInfoSettingActivity);
    }

    @Test
    public void loggedInListsWrongBooksPerSubjectAndRowOpensSubjectList() throws Exception {
        // The reset before seeding clears uploads left by earlier tests, so the list holds only
        // this one subject.
        StandIn.call("POST", "/_test/reset");
        uploadCheck("seed-session-1002", "物理", 2);
        Activity main = Screens.launch();
        StandIn.login((BaseActivity) main, "13800000002", "abc123");
        ViewGroup list = main.findViewById(R.id.ll_wrong_book);
        // Rows are added after the server answers; one row is expected for the single uploaded
        // subject.
        StandIn.waitFor(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, main.findViewById(R.id.tv_not_login).getVisibility());
        View row = list.getChildAt(0);
        assertEquals("物理", ((TextView) row.findViewById(R.id.tv_subject)).getText().toString());
        // The count is the number of wrong answers uploaded above, 2, followed by its unit.
        assertEquals("2 题", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        row.performClick();
        assertTrue(StandIn.follow(main) instanceof WrongBookSubjectListActivity);
    }
}
