/*
 * Robolectric tests run each login path against the test server, from the personal tab to the main
 * screen: password, SMS code, password reset, the set-password form, registration, QQ without a
 * client, WeChat, and logout from settings. Static helpers, also used by LoginRulesTest, open
 * LoginActivity, find the form shown in rl_root and its views, type the phone, tap span links,
 * request an SMS code and read it back, and fill and submit forms. `openLogin()` registers the
 * instance on EventBus so that UserInfoChanged events raise `userWrites`. `assertLoggedIn` checks
 * that count together with the stored UserInfo and the name on the main screen. `waitFor` moves
 * the main looper 100 ms per poll so countdowns and delayed posts make progress.
 */
package net.caltarix.senior.login;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.login.fragment.AccountForgetPwdFragment;
import net.caltarix.senior.login.fragment.AccountLoginCodeFragment;
import net.caltarix.senior.login.fragment.AccountLoginPwdFragment;
import net.caltarix.senior.login.fragment.AccountLoginSetPwdFragment;
import net.caltarix.senior.login.fragment.AccountRegistFragment;
import net.caltarix.senior.login.ui.LoginActivity;
import net.caltarix.senior.main.ui.activity.MainActivity;
import net.caltarix.senior.main.ui.activity.SettingActivity;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.event.UserInfoChanged;
import net.caltarix.senior.user.model.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login jobs, each from the personal tab's login button to the main screen showing the user. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Set by `openLogin()` or by the logout test; `assertLoggedIn` reads the stored user and the
     * shown name through it.
     */
    Activity main;

    @After
    public void forgetPlatformUsers() {
        // Runs after every test so a platform user set by one test does not carry into the next.
        ShareSDK.setPlatformUser(QQ.NAME, null);
        ShareSDK.setPlatformUser(Wechat.NAME, null);
    }

    /**
     * Counts UserInfoChanged events received after `openLogin()` registers the instance. It is
     * atomic so increments from a posting thread other than the test's are seen.
     */
    final AtomicInteger userWrites = new AtomicInteger();

    @Subscribe
    public void onUserInfoChanged(UserInfoChanged event) {
        userWrites.incrementAndGet();
    }

    /** Main screen → personal tab → login button → LoginActivity on its start screen. */
    LoginActivity openLogin() throws Exception {
        // Registration happens after the launch, so only writes made from the login onward are
        // counted.
        main = StandIn.launch();
        EventBus.getDefault().register(this);
        return openLogin(main);
    }

    /**
     * Static and free of EventBus, so LoginRulesTest can open the screen without counting user
     * writes.
     */
    static LoginActivity openLogin(Activity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(2).select();
        main.findViewById(R.id.btn_login_regist_view).performClick();
        return (LoginActivity) StandIn.follow(main);
    }

    static Fragment current(LoginActivity login) {
        // The form currently placed in rl_root; `view` searches only its views, so ids resolve
        // against the form on screen.
        return login.getSupportFragmentManager().findFragmentById(R.id.rl_root);
    }

    static <T extends View> T view(LoginActivity login, int id) {
        return current(login).getView().findViewById(id);
    }

    /** Types the phone, ticks the agreement, taps start and waits for the screen the server's answer leads to. */
    static void enterPhone(LoginActivity login, String phone, Class<?> next) throws Exception {
        ((EditText) login.findViewById(R.id.phone_number_view)).setText(phone);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        login.findViewById(R.id.btn_start).performClick();
        // The expected form depends on the server's answer: the password form for a known number,
        // the registration form for a new one.
        waitFor(() -> next.isInstance(current(login)));
    }

    /** Taps a link (clickable span) of the form. */
    static void tapLink(LoginActivity login, int id) {
        // The link is a ClickableSpan inside the text, so its `onClick` is called directly. The
        // idle afterwards runs the fragment change it triggers.
        TextView link = view(login, id);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        ShadowLooper.idleMainLooper();
    }

    /** Asks for an SMS code on the current form, and returns the code the server sent. */
    static String requestCode(LoginActivity login, String phone) throws Exception {
        view(login, R.id.btn_verify).performClick();
        // The toast ends with the phone in angle brackets. Matching that suffix ties the wait to
        // this request rather than to an earlier toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().endsWith("<" + phone + ">"));
        return StandIn.sms(phone);
    }

    /** Fills the form's code and password fields (null leaves one alone) and taps OK. */
    static void submit(LoginActivity login, String code, String password) {
        if (code != null) ((EditText) view(login, R.id.et_verify)).setText(code);
        if (password != null) ((EditText) view(login, R.id.et_pwd_view)).setText(password);
        // Asserting that OK is enabled makes a form that did not accept the input fail here
        // instead of ignoring the click.
        assertTrue(view(login, R.id.btn_ok).isEnabled());
        view(login, R.id.btn_ok).performClick();
    }

    /** Login closed, the user stored and shown on the personal tab. */
    void assertLoggedIn(LoginActivity login, String name) throws Exception {
        waitFor(login::isFinishing);
        // stored by the login, then again by the main screen's refresh on SyncLoginUserInfo (keeping the session)
        waitFor(() -> userWrites.get() >= 2);
        UserInfo stored = UserBiz.getInstance().loadUserInfo(main, true);
        assertEquals(name, stored.name);
        // A non-empty session id shows the stored user came from a server login.
        assertFalse(stored.sessionId.isEmpty());
        waitFor(() -> name.equals(((TextView) main.findViewById(R.id.name_view)).getText().toString()));
    }

    /** StandIn.waitFor, with the main looper's clock moving on (delayed posts, countdown ticks). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each poll first idles 100 ms of main looper time, then evaluates the condition.
        StandIn.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    static String newPhone() {
        // Builds an 11-digit number from the current microseconds mod 10^8, zero-padded; for
        // example 1234567 µs gives "13901234567". Two calls in the same microsecond would return
        // the same number.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** A new phone registered on the server with the password "old123". */
    static String registeredPhone() throws Exception {
        String phone = newPhone();
        StandIn.call("PUT", "/api/v1/students/valid_code?phone=" + phone);
        // Requests a code, then registers the phone with password old123 using the code read back
        // from the SMS lookup.
        StandIn.call("PUT", "/api/v1/students/users?phone=" + phone + "&password=old123&code=" + StandIn.sms(phone));
        return phone;
    }

    @Test
    public void registeredPhoneLogsInWithPasswordAndLaterRequestsCarryTheSession() throws Exception {
        LoginActivity login = openLogin();
        // The phone is typed with spaces, as the start screen formats it.
        enterPhone(login, "138 0000 0001", AccountLoginPwdFragment.class);
        submit(login, null, "123456");
        assertLoggedIn(login, "小明");
        // Only the password is filled; the code field is left alone.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // the coin balance is fetched with the session id: the seeded user's 5000 cents
        waitFor(() -> "50.00".equals(((TextView) main.findViewById(R.id.item_my_account_balance)).getText().toString()));
    }

    @Test
    public void smsCodeLoginCountsDownAndLogsIn() throws Exception {
        LoginActivity login = openLogin();
        enterPhone(login, "13800000002", AccountLoginPwdFragment.class);
        // The left link switches the password form to SMS code login.
        tapLink(login, R.id.sub_fun_tv_left);
        assertTrue(current(login) instanceof AccountLoginCodeFragment);
        String code = requestCode(login, "13800000002");
        waitFor(() -> ((TextView) view(login, R.id.btn_verify)).getText().toString().endsWith("秒后再次获取"));
        // While the countdown runs, the resend button stays disabled.
        assertFalse(view(login, R.id.btn_verify).isEnabled());
        submit(login, code, null);
        assertLoggedIn(login, "小红");
    }

    @Test
    public void forgottenPasswordIsResetAndLogsIn() throws Exception {
        String phone = registeredPhone();
        LoginActivity login = openLogin();
        enterPhone(login, phone, AccountLoginPwdFragment.class);
        tapLink(login, R.id.sub_fun_tv_right);
        assertTrue(current(login) instanceof AccountForgetPwdFragment);
        submit(login, requestCode(login, phone), "new456");
        // New accounts are named "用户" plus the last four digits; for example 13901234567 becomes
        // "用户4567".
        assertLoggedIn(login, "用户" + phone.substring(7));
        UserBiz.getInstance().clearUserInfo(main);
        // Clearing the stored user and logging in again with new456 proves the server took the new
        // password.
        assertEquals(phone, StandIn.login((BaseActivity) main, phone, "new456").phone);
    }

    @Test
    public void setPasswordFormSetsThePasswordWithTheCodeAndLogsIn() throws Exception {
        String phone = registeredPhone();
        LoginActivity login = openLogin();
        enterPhone(login, phone, AccountLoginPwdFragment.class);
        // no screen of the app opens this form yet: it takes the login screen's place with the screen's presenter
        AccountLoginSetPwdFragment setPwd = new AccountLoginSetPwdFragment();
        // The login screen's private presenter is handed over by reflection.
        setPwd.setPresenter(ReflectionHelpers.getField(login, "presenter"));
        // `commitNow` places the form at once, so `view` finds its fields on the next line.
        login.getSupportFragmentManager().beginTransaction().replace(R.id.rl_root, setPwd).commitNow();
        submit(login, requestCode(login, phone), "set789");
        // The set-password form reports its own success toast before the login completes.
        waitFor(() -> login.getString(R.string.set_pwd_success_str).equals(ShadowToast.getTextOfLatestToast()));
        assertLoggedIn(login, "用户" + phone.substring(7));
    }

    @Test
    public void newPhoneRegisters() throws Exception {
        String phone = newPhone();
        LoginActivity login = openLogin();
        // An unknown number leads to the registration form.
        enterPhone(login, phone, AccountRegistFragment.class);
        submit(login, requestCode(login, phone), "pass123");
        assertLoggedIn(login, "用户" + phone.substring(7));
    }

    @Test
    public void qqWithoutClientShowsNotInstalled() throws Exception {
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        login.findViewById(R.id.ll_qq).performClick();
        // With no QQ platform user set, the tap ends in the not-installed toast, with the screen
        // still open and nothing stored.
        waitFor(() -> login.getString(R.string.qq_not_install_tips2).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(UserBiz.getInstance().getUserInfo(login));
    }

    @Test
    public void wechatUserLogsIn() throws Exception {
        // The unionid carries the current nanoTime so each run presents a distinct WeChat account;
        // its nickname becomes the user's name.
        ShareSDK.setPlatformUser(Wechat.NAME, "{\"unionid\":\"wx-" + System.nanoTime() + "\",\"nickname\":\"微信同学\",\"icon\":\"\"}");
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        login.findViewById(R.id.ll_wechat).performClick();
        assertLoggedIn(login, "微信同学");
    }

    @Test
    public void logoutFromSettings() throws Exception {
        main = StandIn.launch();
        StandIn.login((BaseActivity) main, "13800000001", "123456");
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(2).select();
        // The logged-in layout shows once the main screen has picked up the login done through
        // StandIn.
        waitFor(() -> main.findViewById(R.id.login_user_info_layout).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btn_setting_view).performClick();
        // ARouter starts the page after its interceptor thread has run
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Activity settings = StandIn.follow(main);
        assertTrue(settings instanceof SettingActivity);
        settings.findViewById(R.id.item_login_out).performClick();
        // The stored user is gone as soon as the logout tap is handled.
        assertNull(UserBiz.getInstance().getUserInfo(settings));
        assertTrue(StandIn.follow(settings) instanceof MainActivity);
        // Back on the main screen, the personal tab shows the login/register layout again.
        waitFor(() -> main.findViewById(R.id.login_regist_layout).getVisibility() == View.VISIBLE);
    }
}
