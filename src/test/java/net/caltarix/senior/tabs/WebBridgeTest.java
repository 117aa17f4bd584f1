/*
 * Exercises the nativeBridge interface of WebViewActivity, opened from the personal tab's help
 * entry, one message type at a time. pass calls passDataToApp on a separate thread and rethrows
 * anything it threw as an AssertionError naming the type. It then idles the main looper so UI work
 * posted by the call is done before the checks. Replies to the page appear as
 * javascript:callbackFromApp(type,'json') URLs loaded into the WebView and are read through
 * lastUrl. Started screens are read through StandIn.follow or next.
 */
package net.caltarix.senior.tabs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RatingBar;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.homework.ui.activity.NoteInputActivity;
import net.caltarix.senior.login.ui.LoginActivity;
import net.caltarix.senior.main.ui.activity.MainScanActivity;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.ui.activity.WebViewSlideBoardActivity;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.mediaplayer.activity.PlayMainActivity;
import net.caltarix.senior.util.IntentKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The H5 bridge of a web page (the help page of the personal tab), called as a page calls it: off the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    @After
    public void cleanUp() throws Exception {
        Screens.cleanUp();
    }

    /**
     * The page the bridge calls go to; set by openHelpPage and replaced when a test moves on to a
     * page it opened.
     */
    private WebViewActivity page;

    private WebViewActivity openHelpPage(boolean loggedIn) throws Exception {
        // Both branches launch the same way; only the login afterwards differs.
        Activity main = loggedIn ? Screens.launch() : Screens.launch();
        if (loggedIn) StandIn.login((BaseActivity) main, "13800000001", "123456");
        page = (WebViewActivity) Screens.open(main, R.id.item_helper);
        return page;
    }

    /** nativeBridge.passDataToApp(type, json) on the JavaBridge thread, then the UI thread's work. */
    private String pass(int type, String json) throws Exception {
        WebViewContract.BridgeOfH5AndApp bridge = (WebViewContract.BridgeOfH5AndApp) Shadows.shadowOf(page.webView).getJavascriptInterface("nativeBridge");
        AtomicReference<Object> result = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                result.set(bridge.passDataToApp(type, json));
            } catch (Throwable e) {
                // Throwable is caught and stored so a failure on the bridge thread reaches the
                // test thread instead of ending only that thread.
                result.set(e);
            }
        }, "JavaBridge");
        t.start();
        // join waits for the call to return, so anything it posted is already queued when the
        // looper is idled.
        t.join();
        if (result.get() instanceof Throwable) throw new AssertionError("type " + type, (Throwable) result.get());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (String) result.get();
    }

    private static Intent next() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String lastUrl(WebView web) {
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void sessionInfoTitleNewPagesAndClose() throws Exception {
        openHelpPage(true);
        // Type 0 returns session info as JSON text holding user_id and session_id.
        String info = pass(0, "");
        assertTrue(info, info.contains("\"user_id\":\"1001\"") && info.contains("\"session_id\":\""));
        // Type 91 sets the page's head bar title.
        pass(91, "{\"title\":\"帮助中心\"}");
        assertEquals("帮助中心", page.headBarLayoutView.getTitleView().getText().toString());

        // Type 90 opens a new WebViewActivity for the url, and type 31 opens the slide board with
        // its own WebView.
        pass(90, "{\"url\":\"" + StandIn.server() + "/static/helps/tag?name=a\",\"labelName\":\"tag\"}");
        assertEquals(StandIn.server() + "/static/helps/tag?name=a", lastUrl(((WebViewActivity) StandIn.follow(page)).webView));
        pass(31, "{\"url\":\"" + StandIn.server() + "/static/board\"}");
        WebViewSlideBoardActivity board = (WebViewSlideBoardActivity) StandIn.follow(page);
        assertEquals(StandIn.server() + "/static/board", lastUrl(board.findViewById(R.id.define_h5_webview)));
        // An unknown type returns null instead of throwing.
        assertNull(pass(12345, "{}"));
        // Type 99 closes the page.
        pass(99, "");
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginDialogAndRatingAnswerTheirPage() throws Exception {
        openHelpPage(false);
        // Logged out, type 96 opens LoginActivity; type 98 shows a dialog built from the given
        // title, content and button text.
        pass(96, "");
        assertTrue(StandIn.follow(page) instanceof LoginActivity);
        pass(98, "{\"title\":\"提示\",\"content\":\"内容\",\"btnText\":\"知道了\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The shadow WebView does not run the page, so its client is told the page finished before
        // type 37 asks for the rating dialog.
        Shadows.shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, lastUrl(page.webView));
        pass(37, "{\"total\":3,\"activeNum\":0}");
        // The rating dialog is looked up under the empty tag in the platform fragment manager.
        DialogFragment rating = (DialogFragment) page.getFragmentManager().findFragmentByTag("");
        RatingBar bar = rating.getView().findViewById(R.id.rating_bar);
        // A user rating of 2 goes back to the page under type 37 as activeNum 2.0.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 2, true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:callbackFromApp(37,'{\"activeNum\":2.0}')", lastUrl(page.webView));
    }

    @Test
    public void scanNoteAudioDialAndAnswerUploadTypes() throws Exception {
        openHelpPage(true);
        pass(23, "");
        // Type 23 must open the scanner with SCAN_TYPE 1; -2 is only the fallback if the extra
        // were absent.
        assertEquals(1, StandIn.follow(page).getIntent().getIntExtra("SCAN_TYPE", -2));
        pass(94, "{\"productId\":\"p1001\",\"audioId\":\"a1\"}");
        assertEquals(PlayMainActivity.class.getName(), next().getComponent().getClassName());
        pass(97, "{\"url\":\"4000000000\"}");
        // Type 97 starts an intent whose data is tel: followed by the given number.
        assertEquals("tel:4000000000", next().getDataString());

        // A note saved in NoteInputActivity comes back to the page (once it has finished loading).
        Shadows.shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, lastUrl(page.webView));
        pass(22, "{\"id\":\"q1\",\"quizId\":\"q1\"}");
        Intent note = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(NoteInputActivity.class.getName(), note.getComponent().getClassName());
        // The note screen was started for a result; receiveResult delivers request code 5001 with
        // the saved notes as the data extra.
        Shadows.shadowOf(page).receiveResult(note, 5001, new Intent().putExtra(IntentKey.dataKey, "{\"notes\":\"it's\"}"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The apostrophe in the notes arrives escaped as \' so it does not end the single-quoted
        // string argument of the JavaScript call.
        assertEquals("javascript:callbackFromApp(22,'{\"notes\":\"it\\'s\"}')", lastUrl(page.webView));

        // Type 33 uploads the answers; the page finishes after the upload.
        pass(33, "{\"codes\":\"1,2,3,4\",\"subject\":[\"数学\"],\"answers\":[{\"correct\":0}]}");
        StandIn.waitFor(page::isFinishing);
    }

    @Test
    public void selfCheckPageAsksBeforeLeavingAndSaveAsksThePageToUpload() throws Exception {
        openHelpPage(true);
        // The labelName h5_homework_selfCheck makes the new page a self-check page.
        pass(90, "{\"url\":\"" + StandIn.server() + "/static/homework-condition/detail\",\"labelName\":\"h5_homework_selfCheck\"}");
        page = (WebViewActivity) StandIn.follow(page);
        Shadows.shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, lastUrl(page.webView));
        // Back on a self-check page opens a confirm dialog; its positive button asks the page to
        // upload through callback 33 with empty data, and the page stays open.
        page.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:callbackFromApp(33,'')", lastUrl(page.webView));
        assertFalse(page.isFinishing());
    }

    @Test
    public void failedLoadShowsErrorPageWithReloadButton() throws Exception {
        openHelpPage(false);
        String failed = lastUrl(page.webView);
        // Error -2 for the loaded URL makes the activity load the bundled error page, whose script
        // calls reloadFailUrl to retry.
        Shadows.shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, -2, "net", failed);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/errorpage/error.html", lastUrl(page.webView));
        try (InputStream in = page.getAssets().open("errorpage/error.html")) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("nativeBridge.reloadFailUrl()"));
        }
    }
}
