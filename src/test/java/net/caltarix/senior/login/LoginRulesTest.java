/*
 * Robolectric tests for the rules and failure paths of the login screens, reusing LoginFlowTest's
 * static helpers. They cover phone formatting and when the start button is enabled, the agreement
 * and number checks, server refusals for a wrong password or code, the resend countdown, the daily
 * code limit kept in preferences, recreating the start screen, a reply that arrives after the
 * screen is destroyed, and a platform user without an id. `assertRefused` checks that a refusal
 * leaves the form usable with nobody logged in. `dialogSays` searches the latest dialog's view
 * tree for an exact text.
 */
package net.caltarix.senior.login;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.login.fragment.AccountLoginCodeFragment;
import net.caltarix.senior.login.fragment.AccountLoginPwdFragment;
import net.caltarix.senior.login.fragment.AccountRegistFragment;
import net.caltarix.senior.login.fragment.StartFragment;
import net.caltarix.senior.login.ui.LoginActivity;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static net.caltarix.senior.login.LoginFlowTest.current;
import static net.caltarix.senior.login.LoginFlowTest.enterPhone;
import static net.caltarix.senior.login.LoginFlowTest.newPhone;
import static net.caltarix.senior.login.LoginFlowTest.requestCode;
import static net.caltarix.senior.login.LoginFlowTest.submit;
import static net.caltarix.senior.login.LoginFlowTest.tapLink;
import static net.caltarix.senior.login.LoginFlowTest.view;
import static net.caltarix.senior.login.LoginFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules and error paths of the login screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @After
    public void forgetPlatformUser() {
        // Clears the QQ user the last test sets, so it does not reach other tests.
        ShareSDK.setPlatformUser(QQ.NAME, null);
    }

    static LoginActivity openLogin() throws Exception {
        // Opens the screen without EventBus registration; these tests do not count user writes.
        return LoginFlowTest.openLogin(StandIn.launch());
    }

    /** The server's message reached the user, the form is usable again and nobody is logged in. */
    static void assertRefused(LoginActivity login, String message) throws Exception {
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // OK still being visible shows the form was not left in a busy state after the refusal.
        assertEquals(View.VISIBLE, view(login, R.id.btn_ok).getVisibility());
        assertFalse(login.isFinishing());
        assertNull(UserBiz.getInstance().getUserInfo(login));
    }

    static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing counts, and its whole decor view is searched.
        return dialog != null && dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for a TextView whose full text equals `text`; a match of part of the text
     * does not count.
     */
    static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        // Views that are not groups fail the loop condition at once, so only TextViews are
        // checked.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void startScreenFormatsTheNumberAndChecksAgreementAndNumber() throws Exception {
        LoginActivity login = openLogin();
        EditText phone = login.findViewById(R.id.phone_number_view);
        View start = login.findViewById(R.id.btn_start);
        phone.setText("1380000");
        // Digits are grouped 3-4-4 as they are typed, so seven digits read "138 0000".
        assertEquals("138 0000", phone.getText().toString());
        // Seven digits are not enough to enable the start button.
        assertFalse(start.isEnabled());
        // deleting the digit after a group leaves "138 ", which the formatter shortens
        Editable text = phone.getText();
        // Indices 4 to 8 of "138 0000" are the four zeros, so deleting them leaves the trailing
        // space.
        text.delete(4, 8);
        assertEquals("138", phone.getText().toString());
        phone.setText("23456789012");
        assertEquals("234 5678 9012", phone.getText().toString());
        // Eleven digits enable the button even though the number does not begin with 1; that check
        // is left to the tap.
        assertTrue(start.isEnabled());

        start.performClick();
        // The agreement is checked before the number.
        assertEquals(login.getString(R.string.agreement_warring), ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        Thread.sleep(600); // past the button's 500 ms click throttle (wall clock)
        start.performClick();
        assertEquals(login.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        // With the agreement ticked, the number starting with 2 is refused and the start form
        // stays.
        assertTrue(current(login) instanceof StartFragment);

        phone.setText("");
        // Emptying the field disables the button again.
        assertFalse(start.isEnabled());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = openLogin();
        enterPhone(login, "13800000001", AccountLoginPwdFragment.class);
        submit(login, null, "wrong1");
        // The server's own message is the one shown.
        assertRefused(login, "密码错误");
    }

    @Test
    public void wrongCodeShowsTheServersMessageResendReturnsAfterAMinuteAndLinkGoesBack() throws Exception {
        LoginActivity login = openLogin();
        enterPhone(login, "13800000002", AccountLoginPwdFragment.class);
        tapLink(login, R.id.sub_fun_tv_left);
        assertTrue(current(login) instanceof AccountLoginCodeFragment);
        String code = requestCode(login, "13800000002");
        // Adds 1 mod 10000 so the submitted code always differs from the real one; for example
        // "9999" becomes "0000" and "0420" becomes "0421".
        submit(login, String.format("%04d", (Integer.parseInt(code) + 1) % 10000), null);
        assertRefused(login, "验证码错误");

        TextView resend = view(login, R.id.btn_verify);
        assertFalse(resend.isEnabled());
        // After 61 s of looper time the countdown has ended, so the button is enabled again and
        // shows its normal label.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(resend.isEnabled());
        assertEquals(login.getString(R.string.get_verify), resend.getText().toString());

        tapLink(login, R.id.sub_fun_tv_left); // "password login" goes back a screen
        // Only the form changes; the activity stays open.
        assertTrue(current(login) instanceof AccountLoginPwdFragment);
        assertFalse(login.isFinishing());
    }

    @Test
    public void sixthCodeOfTheDayIsRefusedWithoutSending() throws Exception {
        LoginActivity login = openLogin();
        // Presets today's day of the year and a count of 5 in the GLOBAL_SETTING preferences, so
        // the next request is the sixth of the day.
        PreferenceUtil.putValue(login, "GLOBAL_SETTING", "verify_request_day", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        PreferenceUtil.putValue(login, "GLOBAL_SETTING", "verify_request_count", 5);
        String phone = newPhone();
        enterPhone(login, phone, AccountRegistFragment.class);
        view(login, R.id.btn_verify).performClick();
        waitFor(() -> dialogSays(login.getString(R.string.verifycode_request_max)));
        // The SMS lookup for this new phone comes back empty, so no code was sent.
        assertEquals("", StandIn.sms(phone));
    }

    @Test
    public void rotatedStartScreenShowsOnceAndGoesOnToThePassword() throws Exception {
        // Recreates right after opening; the idle lets the new instance come up before the top of
        // the activity stack is read.
        openLogin().recreate();
        ShadowLooper.idleMainLooper();
        LoginActivity login = (LoginActivity) ActivityUtil.getActivityStack().peek();
        // A single fragment shows that the start form was not added a second time after
        // recreation.
        assertEquals(1, login.getSupportFragmentManager().getFragments().size());
        enterPhone(login, "13800000001", AccountLoginPwdFragment.class);
    }

    @Test
    public void numberCheckAnsweredAfterTheLoginScreenClosedIsDropped() throws Exception {
        Activity main = StandIn.launch();
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(2).select();
        main.findViewById(R.id.btn_login_regist_view).performClick();
        ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.phone_number_view)).setText("13800000001");
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        AtomicReference<Throwable> crash = new AtomicReference<>();
        RxJavaPlugins.setErrorHandler(crash::set); // where the app's process would end
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline()); // the reply is queued at the tap
        try {
            login.findViewById(R.id.btn_start).performClick();
            login.onBackPressed();
            controller.pause().stop().destroy();
            // The tap's reply reaches the main looper only here, after the screen has been
            // destroyed.
            ShadowLooper.idleMainLooper();
        } finally {
            // Restores RxJava's default handlers and schedulers even if the steps above throw.
            RxJavaPlugins.reset();
        }
        assertNull(crash.get());
        // The dropped reply raised no error and showed no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void platformUserWithoutIdShowsTheServersMessage() throws Exception {
        // The QQ user has a nickname and an icon but no id field.
        ShareSDK.setPlatformUser(QQ.NAME, "{\"nickname\":\"无号\",\"icon\":\"\"}");
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        login.findViewById(R.id.ll_qq).performClick();
        waitFor(() -> "授权信息缺失".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(UserBiz.getInstance().getUserInfo(login));
        // No dialog is left on screen after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
