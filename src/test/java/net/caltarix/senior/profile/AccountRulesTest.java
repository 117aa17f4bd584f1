/*
 * Robolectric tests for the limits the account screens enforce, each one reaching its screen
 * through ProfileTest's helpers, which reset the server, log in and walk from the personal tab to
 * the account manager. Each test opens a screen with open, fills fields with type, and reads the
 * outcome from toasts, dialogs, button states and serverUser, which is the account as a fresh
 * password login returns it. The daily code limit is checked two ways: by really requesting codes,
 * and by seeding the counter in the GLOBAL_SETTING preferences. QQ tests set a ShareSDK platform
 * user first and clear it in a finally block.
 */
package net.caltarix.senior.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.user.ui.activity.AccountManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static net.caltarix.senior.profile.ProfileTest.accounts;
import static net.caltarix.senior.profile.ProfileTest.sendCode;
import static net.caltarix.senior.profile.ProfileTest.serverUser;
import static net.caltarix.senior.profile.ProfileTest.tapInDialog;
import static net.caltarix.senior.profile.ProfileTest.text;
import static net.caltarix.senior.profile.ProfileTest.toast;
import static net.caltarix.senior.profile.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules and answers the account screens rest on: field lengths, the daily code limit, server status codes. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Clicks the row with this id and returns what StandIn.follow gives for the screen that click
     * started. The always-true waitFor is one settling pass, so the new screen has run its
     * start-up work before the caller reads it.
     */
    private static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        Activity next = StandIn.follow(from);
        StandIn.waitFor(() -> true);
        return next;
    }

    @Test
    public void okNeedsPasswordOfSixAndCodeOfFourAndChangePhoneAValidPhone() throws Exception {
        AccountManagerActivity accounts = accounts("13800000001", "123456");
        Activity modify = open(accounts, R.id.item_modify_password);
        View ok = modify.findViewById(R.id.define_btn_ok);
        // The code is filled first, so only the password length decides the button: five
        // characters keep OK off and six turn it on.
        type(modify, R.id.et_verify_code, "1234");
        type(modify, R.id.et_pwd_view, "12345");
        assertFalse(ok.isEnabled());
        type(modify, R.id.et_pwd_view, "123456");
        assertTrue(ok.isEnabled());
        // Cutting the code to three digits turns OK off again even with a valid password, so both
        // lengths are checked whenever either field changes.
        type(modify, R.id.et_verify_code, "123");
        assertFalse(ok.isEnabled());
        modify.finish();

        Activity change = open(accounts, R.id.phone_bind_status);
        View changeOk = change.findViewById(R.id.define_btn_ok);
        type(change, R.id.et_verify_code, "1234");
        // With ten digits both OK and the get-code button stay off, so requesting a code also
        // needs a full number.
        type(change, R.id.phone_number_view, "1390000000");
        assertFalse(changeOk.isEnabled());
        assertFalse(change.findViewById(R.id.btn_get_verify_code).isEnabled());
        // Eleven digits enable OK. The field then holds the number regrouped 3-4-4 with spaces,
        // not the raw digits typed.
        type(change, R.id.phone_number_view, "13900000001");
        assertTrue(changeOk.isEnabled());
        assertEquals("139 0000 0001", text(change, R.id.phone_number_view));
    }

    @Test
    public void fiveCodesADayThenTheLimitDialogAndNoSixthCode() throws Exception {
        Activity modify = open(accounts("13800000001", "123456"), R.id.item_modify_password);
        View button = modify.findViewById(R.id.btn_get_verify_code);
        String code = null;
        // There are five rounds, and each one requests a code and lets the countdown run out. The
        // variable code keeps the last SMS, so after the sixth request the test can show that
        // nothing new was sent.
        for (int i = 0; i < 5; i++) {
            button.performClick();
            // The label ending in the countdown suffix shows the request was accepted and the
            // countdown began.
            StandIn.waitFor(() -> text(modify, R.id.btn_get_verify_code).endsWith("秒后再次获取"));
            code = StandIn.sms("13800000001");
            // The 60 s countdown ends and the button is usable again.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertTrue(button.isEnabled());
            Thread.sleep(500);
        }
        button.performClick();
        // The sixth click brings up the limit dialog instead of a countdown.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("今日获取验证码次数已达上限，请明天再试",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        // The button stays enabled because no countdown started, and the last SMS is unchanged, so
        // no sixth code reached the phone.
        assertTrue(button.isEnabled());
        assertEquals(code, StandIn.sms("13800000001"));
    }

    @Test
    public void countOfAnotherDayNeverBlocks() throws Exception {
        Activity modify = open(accounts("13800000001", "123456"), R.id.item_modify_password);
        // Five codes on another day of the year (e.g. late last year, a day number above today's).
        int otherDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % 365 + 1;
        // Worked: on day 40 otherDay is 41, on day 365 it is 1 and on day 366 it is 2, so it never
        // equals today's number. commit writes synchronously, so the seeded values are in place
        // before the click.
        modify.getSharedPreferences("GLOBAL_SETTING", Context.MODE_PRIVATE).edit()
                .putInt("verify_request_day", otherDay).putInt("verify_request_count", 5).commit();
        // A four-digit code still arrives, so a count of five stored under a different day is not
        // held against today.
        assertEquals(4, sendCode(modify, "13800000001").length());
    }

    @Test
    public void takenPhoneAndWrongCodeShowTheirMessagesAndChangeNothing() throws Exception {
        Activity change = open(accounts("13800000001", "123456"), R.id.phone_bind_status);
        // The code 0000 was never requested, yet the answer is the taken-phone message, so the
        // taken number is reported ahead of any code check.
        type(change, R.id.phone_number_view, "13800000002");
        type(change, R.id.et_verify_code, "0000");
        change.findViewById(R.id.define_btn_ok).performClick();
        toast("该手机号已被绑定");

        type(change, R.id.phone_number_view, "13900000007");
        String code = sendCode(change, "13900000007");
        // Typing 1111 when the real code is 0000, and 0000 otherwise, guarantees a wrong
        // four-digit code.
        type(change, R.id.et_verify_code, code.equals("0000") ? "1111" : "0000");
        Thread.sleep(500); // the OK button takes one tap per 500 ms
        change.findViewById(R.id.define_btn_ok).performClick();
        toast("验证码错误");
        // The screen stays open, and both logins show nothing moved: the old number still logs in
        // and the new one is refused.
        assertFalse(change.isFinishing());
        assertNotNull(serverUser("13800000001", "123456"));
        assertNull(serverUser("13900000007", "123456"));
    }

    @Test
    public void wrongCodeKeepsTheOldPassword() throws Exception {
        Activity modify = open(accounts("13800000001", "123456"), R.id.item_modify_password);
        String code = sendCode(modify, "13800000001");
        type(modify, R.id.et_verify_code, code.equals("0000") ? "1111" : "0000");
        type(modify, R.id.et_pwd_view, "newpass1");
        modify.findViewById(R.id.define_btn_ok).performClick();
        toast("验证码错误");
        assertFalse(modify.isFinishing());
        // The old password still logs in, so a refused code leaves the password unchanged.
        assertNotNull(serverUser("13800000001", "123456"));
    }

    @Test
    public void qqBoundToAnotherAccountIsTakenOverOnlyAfterConfirming() throws Exception {
        AccountManagerActivity accounts = accounts("13800000001", "123456");
        // Another account already logs in with this QQ.
        StandIn.call("PUT", "/api/v1/students/sessions/qq?unionid=qq-union-9&openid=qq-union-9&userName=Q");
        // The login above ties qq-union-9 to a separate account. The platform user hands that same
        // unionid to the bind flow, so binding meets an id already in use.
        ShareSDK.setPlatformUser(QQ.NAME, "{\"unionid\":\"qq-union-9\",\"nickname\":\"Q\",\"icon\":\"\"}");
        try {
            accounts.findViewById(R.id.qq_bind_status).performClick();
            // Binding goes ahead only after this confirm tap. The row label and the server's
            // qqStatus then both show the QQ login on this account.
            tapInDialog("确定");
            toast("操作成功！");
            assertEquals("已绑定", text(accounts, R.id.qq_bind_status));
            assertTrue(serverUser("13800000001", "123456").get("qqStatus").getAsBoolean());
        } finally {
            ShareSDK.setPlatformUser(QQ.NAME, null);
        }
    }

    @Test
    public void qqWithoutClientFailsAndTheOnlyLoginCannotBeUnbound() throws Exception {
        // A null phone logs in by QQ with qq-only-2 as the unionid, so the account has no phone
        // and QQ is its only login.
        AccountManagerActivity accounts = accounts(null, "qq-only-2");
        assertEquals("绑定手机号", text(accounts, R.id.phone_bind_status));
        // With no client installed, the bind attempt shows the not-installed toast and then the
        // authorisation-failed one, and the row keeps its unbound label.
        accounts.findViewById(R.id.wechat_bind_status).performClick();
        toast("未安装微信，无法分享");
        assertTrue(ShadowToast.showedToast("授权失败"));
        assertEquals("点击绑定", text(accounts, R.id.wechat_bind_status));

        // Unbinding would leave this account with no login, so the request fails and the row stays
        // bound.
        accounts.findViewById(R.id.qq_bind_status).performClick();
        tapInDialog("解除绑定");
        toast("解除绑定失败");
        assertEquals("已绑定", text(accounts, R.id.qq_bind_status));
    }
}
