/*
 * Covers the settings and about screens reached from the personal tab, logout, session expiry and
 * app updates. Each test launches the app, optionally logs in and opens screens through
 * Screens.open. Server behaviour is switched through test endpoints: /_test/reset restores the
 * seed state, and /_test/appversion sets what the update check returns. updateDialog finds the
 * update dialog among an activity's support fragments so the tests can press its buttons.
 */
package net.caltarix.senior.tabs;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Switch;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.main.ui.activity.AboutActivity;
import net.caltarix.senior.main.ui.activity.MainActivity;
import net.caltarix.senior.main.ui.activity.SessionOverdueAct;
import net.caltarix.senior.main.ui.activity.SettingActivity;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.ui.activity.AccountManagerActivity;
import net.caltarix.senior.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static net.caltarix.senior.tabs.Screens.open;
import static net.caltarix.senior.tabs.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingAboutTest {

    @After
    public void cleanUp() throws Exception {
        Screens.cleanUp();
    }

    @Test
    public void settingsSwitchAccountManagerAndLogoutBackToMainLoggedOut() throws Exception {
        Activity main = Screens.launch();
        StandIn.login((BaseActivity) main, "13800000001", "123456");
        Screens.select(main, 2);
        SettingActivity setting = (SettingActivity) open(main, R.id.btn_setting_view);
        ((Switch) setting.findViewById(R.id.switch_open_light_auto)).setChecked(true);
        // Checking the switch writes the auto_open_light preference at once, while SettingActivity
        // is still open.
        assertTrue(PreferenceUtil.getBoolean(setting, "auto_open_light", false));
        assertTrue(open(setting, R.id.item_account_manager) instanceof AccountManagerActivity);

        // Logging out finishes SettingActivity and starts MainActivity with no stored user info.
        Activity after = open(setting, R.id.item_login_out);
        assertTrue(setting.isFinishing());
        assertTrue(after instanceof MainActivity);
        assertNull(UserBiz.getInstance().getUserInfo(after));
        // Selecting the personal tab again must now show the login card instead of the user card.
        Screens.select(after, 2);
        assertEquals(View.VISIBLE, after.findViewById(R.id.login_regist_layout).getVisibility());
    }

    @Test
    public void aboutShowsVersionOpensAgreementAndManualCheckSaysLatest() throws Exception {
        Activity main = Screens.launch();
        Screens.select(main, 2);
        AboutActivity about = (AboutActivity) open(main, R.id.item_about);
        assertEquals("当前版本：1.0.0", text(about, R.id.tv_app_version));
        WebViewActivity agreement = (WebViewActivity) open(about, R.id.item_agreement);
        assertEquals(StandIn.server() + "/static/appopen/agreement", Shadows.shadowOf(agreement.webView).getLastLoadedUrl());

        open(about, R.id.check_update);
        // The manual check answers with a toast, so the wait polls the latest toast until it reads
        // the latest-version string.
        StandIn.waitFor(() -> about.getString(R.string.is_latest_version_str).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void expiredSessionAsksToLogInAgainAndLogsOut() throws Exception {
        Activity main = Screens.launch();
        StandIn.login((BaseActivity) main, "13800000001", "123456");
        // Resetting the server while logged in leaves the app holding a session that the next
        // personal-tab refresh answers with the session-overdue screen.
        StandIn.call("POST", "/_test/reset");
        Screens.select(main, 2);
        Activity[] top = {main};
        // The array keeps the top activity across polls: once SessionOverdueAct has been followed
        // it is kept, otherwise follow is tried again on the next poll.
        StandIn.waitFor(() -> (top[0] = top[0] instanceof SessionOverdueAct ? top[0] : StandIn.follow(main)) instanceof SessionOverdueAct);
        // The negative button logs the user out and leads back to MainActivity.
        top[0].findViewById(R.id.btn_negative).performClick();
        assertTrue(StandIn.follow(top[0]) instanceof MainActivity);
        assertNull(UserBiz.getInstance().getUserInfo(main));
    }

    private static DialogFragment updateDialog(BaseActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first DialogFragment found, or null, which the waits poll for.
            if (f instanceof DialogFragment) return (DialogFragment) f;
        }
        return null;
    }

    @Test
    public void optionalUpdateOffersLaterForcedUpdateAtStartDoesNotAndAFailedDownloadSaysSo() throws Exception {
        // These parameters must yield an optional update, so the dialog keeps its later button
        // visible.
        StandIn.call("GET", "/_test/appversion?maximumVersion=1.0.0&alert=false");
        AboutActivity about = (AboutActivity) open(Screens.launch(), R.id.item_about);
        open(about, R.id.check_update);
        StandIn.waitFor(() -> updateDialog(about) != null);
        assertEquals(View.VISIBLE, updateDialog(about).getDialog().findViewById(R.id.not_update_now).getVisibility());
        updateDialog(about).getDialog().findViewById(R.id.update_now).performClick();
        NotificationManager notifications = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starting the download posts exactly one notification.
        assertEquals(1, Shadows.shadowOf(notifications).size());

        // the forced update's file is missing on the server
        StandIn.call("GET", "/_test/appversion?minimumVersion=1.0.0&alert=true&url=" + StandIn.server() + "/example-bucket/missing.apk");
        // This launch must show the forced dialog on its own, after the main looper has idled 300
        // ms.
        BaseActivity main = (BaseActivity) Screens.launch();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StandIn.waitFor(() -> updateDialog(main) != null);
        // The forced dialog hides the later button, so the user cannot skip the update.
        assertEquals(View.GONE, updateDialog(main).getDialog().findViewById(R.id.not_update_now).getVisibility());
        // Clearing toasts first makes sure the awaited error toast comes from this download.
        ShadowToast.reset();
        updateDialog(main).getDialog().findViewById(R.id.update_now).performClick();
        StandIn.waitFor(() -> main.getString(R.string.app_download_error_str).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed download the test expects no notification left.
        assertEquals(0, Shadows.shadowOf(notifications).size());
    }
}
