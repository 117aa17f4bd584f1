/*
 * Robolectric tests of the homework screens, each reached from the app's start through
 * ScanSteps.launchLoggedIn, upload and next. The history tests check how uploaded results are
 * grouped, and which icon, dialog or report each row gives. The wrong-book tests drive the
 * embedded page by hand. pageLoaded fires onPageFinished so the app treats the page as ready.
 * After that, every call the app makes into the page shows up as a javascript: URL in the
 * ShadowWebView's last loaded URL, and calls from the page go through the registered nativeBridge
 * object.
 */
package net.caltarix.senior.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.homework.ui.activity.CheckHistoryActivity;
import net.caltarix.senior.homework.ui.activity.NoteInputActivity;
import net.caltarix.senior.homework.ui.activity.WrongBookSubjectListActivity;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.tablereader.biz.AnswerProcessBiz;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The homework jobs: histories, the wrong-question book and notes, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest {

    /** The web engine's part: the page has loaded, so the app may call into it. */
    static ShadowWebView pageLoaded(WebView webView) {
        ShadowWebView page = Shadows.shadowOf(webView);
        // onPageFinished is called by hand with the last URL the app requested, so the client sees
        // the page the app itself asked for.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        return page;
    }

    static WebView webView(Activity page) {
        return page.findViewById(R.id.define_h5_webview);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void historiesAreGroupedByBookWithShowAllRowsReportsAndSyncText() throws Exception {
        StandIn.call("GET", "/_test/reset");
        BaseActivity main = ScanSteps.launchLoggedIn();
        // There are four uploads of the same ten answers, so the first book group holds four
        // entries but shows three until tv_extend_all is clicked.
        for (int i = 0; i < 4; i++) ScanSteps.upload(main, "A,B,C,C,AB,A,C,D,B,A");
        main.findViewById(R.id.ll_check_history).performClick();
        CheckHistoryActivity history = (CheckHistoryActivity) ScanSteps.next(main);
        ViewGroup list = history.findViewById(R.id.lv_check_history);
        // The wait holds until the list has laid out both of its children.
        ScanSteps.waitFor(() -> list.getChildCount() == 2);
        View book = list.getChildAt(0);
        ViewGroup rows = book.findViewById(R.id.ll_history);
        assertEquals("高一数学同步练习", text(book, R.id.tv_book_name));
        assertEquals(3, rows.getChildCount());
        book.findViewById(R.id.tv_extend_all).performClick();
        assertEquals(4, rows.getChildCount());

        // The first row's sync icon opens a message naming the class the result went to.
        rows.getChildAt(0).findViewById(R.id.iv_sync_status).performClick();
        ScanSteps.waitFor(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && shown.findViewById(R.id.tv_message) != null
                    && text(shown.getWindow().getDecorView(), R.id.tv_message).contains("高一（3）班");
        });

        // Clicking the row itself starts WebViewActivity with a parcelable page request under
        // _data, whose URL opens the report for that history.
        rows.getChildAt(0).performClick();
        Intent report = Shadows.shadowOf(history).getNextStartedActivity();
        assertTrue(report.getComponent().getClassName().endsWith("WebViewActivity"));
        assertTrue(((WebViewContract.OpenNewWebPage) report.getParcelableExtra("_data")).url.contains("/homework-condition/list?historyId=h"));
    }

    @Test
    public void cancelledHistoryShowsTheBackoutIconAndItsSyncButtonTheCancelledDialog() throws Exception {
        StandIn.call("GET", "/_test/reset");
        BaseActivity main = ScanSteps.launchLoggedIn();
        String id = ScanSteps.upload(main, "A,B,C,C,AB,A,C,D,B,A").get("historyId").getAsString();
        // the result page's cancel of the sync
        AtomicBoolean cancelled = new AtomicBoolean();
        // onNext only sets the flag, so the history screen is opened only after the server has
        // answered this call.
        AnswerProcessBiz.getInstance().fetchHistory(main, id, new SimpleObserver<HttpRequester.HttpOptMessage>() {
            @Override
            public void onNext(HttpRequester.HttpOptMessage message) {
                cancelled.set(true);
            }
        });
        ScanSteps.waitFor(cancelled::get);
        main.findViewById(R.id.ll_check_history).performClick();
        CheckHistoryActivity history = (CheckHistoryActivity) ScanSteps.next(main);
        ViewGroup list = history.findViewById(R.id.lv_check_history);
        ScanSteps.waitFor(() -> list.getChildCount() == 2);
        View row = ((ViewGroup) list.getChildAt(0).findViewById(R.id.ll_history)).getChildAt(0);
        ImageView status = row.findViewById(R.id.iv_status), sync = row.findViewById(R.id.iv_sync_status);
        // getCreatedFromResId tells which resource the status drawable came from, here the backout
        // icon for a cancelled result.
        assertEquals(R.mipmap.icon_check_backout, Shadows.shadowOf(status.getDrawable()).getCreatedFromResId());
        assertTrue(sync.getVisibility() == View.VISIBLE && sync.getDrawable() != null);
        sync.performClick();
        // The dialog is read straight after the click with no wait, so it must be shown within the
        // click itself.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(history.getString(R.string.sync_cancel_content), text(shown.getWindow().getDecorView(), R.id.tv_message));
    }

    /** Home tab with a wrong answer on the server → the subject's wrong-book row → the wrong-question page. */
    private WrongBookSubjectListActivity openWrongBook() throws Exception {
        BaseActivity main = ScanSteps.launchLoggedIn();
        ScanSteps.upload(main, "A,B,C,C,AB,A,C,D,B,A");
        TabLayout tabs = main.findViewById(R.id.bottom_tab_layout);
        // Another tab is selected and then the home tab again before the wrong-book list is read,
        // so the list reflects the upload.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        ViewGroup books = main.findViewById(R.id.ll_wrong_book);
        ScanSteps.waitFor(() -> books.getChildCount() > 0);
        books.getChildAt(0).performClick();
        return (WrongBookSubjectListActivity) ScanSteps.next(main);
    }

    @Test
    public void wrongBookTypeFilterIsSentToThePage() throws Exception {
        WrongBookSubjectListActivity wrongBook = openWrongBook();
        // On this screen the web view is the view with id define_sliding_desc_layout.
        ShadowWebView page = pageLoaded(wrongBook.findViewById(R.id.define_sliding_desc_layout));
        wrongBook.findViewById(R.id.tv_type).performClick();
        // The type sheet is added under the empty tag, so it is looked up by "".
        ScanSteps.waitFor(() -> wrongBook.getSupportFragmentManager().findFragmentByTag("") != null);
        Dialog sheet = ((DialogFragment) wrongBook.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        ViewGroup items = sheet.findViewById(R.id.menu_list_view);
        // Choosing the second entry must produce a callbackFromApp(31 call whose topicType is not
        // empty.
        items.getChildAt(1).performClick();
        ScanSteps.waitFor(() -> page.getLastLoadedUrl().startsWith("javascript:callbackFromApp(31")
                && !page.getLastLoadedUrl().contains("\"topicType\":\"\""));
        // The same page call also carries the subject, and the reset icon appears once a type
        // filter is set.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("\"subject\":\"数学\""));
        assertEquals(View.VISIBLE, wrongBook.findViewById(R.id.iv_type_reset).getVisibility());
    }

    @Test
    public void noteTypedOnTheWrongBookPageIsSavedAndHandedBack() throws Exception {
        WrongBookSubjectListActivity wrongBook = openWrongBook();
        // Once the page is marked loaded, a page call with code 22 and a quiz payload with empty
        // notes opens NoteInputActivity.
        ShadowWebView page = pageLoaded(wrongBook.findViewById(R.id.define_sliding_desc_layout));
        ((WebViewContract.BridgeOfH5AndApp) page.getJavascriptInterface("nativeBridge"))
                .passDataToApp(22, "{\"category\":\"objective\",\"quizId\":\"1-2-3-4-q4\",\"quizType\":\"singleChoice\",\"notes\":\"\"}");
        NoteInputActivity note = (NoteInputActivity) ScanSteps.next(wrongBook);
        View send = note.findViewById(R.id.layout_send);
        // Send starts disabled while the note is empty.
        assertTrue(!send.isEnabled());
        ((EditText) note.findViewById(R.id.et_input_content)).setText("看错了选项");
        // The counter shows the typed length over the 500 limit, so five characters give 5 / 500.
        assertEquals("5 / 500", text(note.getWindow().getDecorView(), R.id.text_number_over_view));
        send.performClick();
        ScanSteps.waitFor(note::isFinishing);
        // The finished note screen's result is handed back by hand, with the result code and
        // intent that screen set.
        Shadows.shadowOf(wrongBook).receiveResult(new Intent(wrongBook, NoteInputActivity.class),
                Shadows.shadowOf(note).getResultCode(), Shadows.shadowOf(note).getResultIntent());
        // The app returns the note to the page in a callbackFromApp call with the same code 22,
        // and its URL holds the typed text.
        ScanSteps.waitFor(() -> page.getLastLoadedUrl().contains("callbackFromApp(22"));
        assertTrue(page.getLastLoadedUrl().contains("看错了选项"));
    }
}
