/*
 * Robolectric tests of the profile and account screens, plus the navigation and checking helpers
 * that AccountRulesTest imports. Every test starts with personalTab, which posts a reset, launches
 * the app, logs in by password or through loginWithQq, and selects the personal tab. userInfo and
 * accounts then click onward, with StandIn.follow giving each screen that is started. The static
 * main field keeps the launched activity, so helpers and tests can still read the personal tab
 * after other screens open. Results are checked through toasts with ShadowToast, dialog contents
 * with ShadowDialog, and the server's own copy of the account with serverUser, which logs in again
 * with a password.
 */
package net.caltarix.senior.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.login.model.ThirdPlatformUserInfo;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.user.ui.activity.AccountManagerActivity;
import net.caltarix.senior.user.ui.activity.ModifyNameActivity;
import net.caltarix.senior.user.ui.activity.ModifyPasswordActivity;
import net.caltarix.senior.user.ui.activity.UserInfoSettingActivity;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The profile and account jobs, each from the personal tab of a logged-in app against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Holds the activity from the latest personalTab call, and every call replaces it.
     */
    static Activity main;

    /** Fresh server state, app start, log in (by password, or by QQ when phone is null), personal tab. */
    static Activity personalTab(String phone, String password) throws Exception {
        // The reset comes first, so each test starts from the same seeded accounts whatever
        // earlier tests changed.
        StandIn.call("POST", "/_test/reset");
        main = StandIn.launch();
        if (phone != null) {
            StandIn.login((BaseActivity) main, phone, password);
        } else {
            loginWithQq((BaseActivity) main, password);
        }
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(2).select();
        StandIn.waitFor(() -> main.findViewById(R.id.user_info_view) != null);
        return main;
    }

    /** Logs in through the app's UserBiz.loginWithThirdPlatform (a new QQ account has no phone) and stores the user. */
    static void loginWithQq(BaseActivity activity, String unionid) throws Exception {
        // The password argument is used as the unionid, so accounts(null, "qq-only-1") logs in as
        // the QQ account with that unionid.
        ThirdPlatformUserInfo qq = new ThirdPlatformUserInfo();
        qq.type = 1;
        qq.unionId = unionid;
        qq.nickname = "QQ同学";
        qq.icon = "";
        // The observer hands its result out through an AtomicReference, which the following
        // waitFor polls until it is set.
        AtomicReference<UserInfo> user = new AtomicReference<>();
        UserBiz.getInstance().loginWithThirdPlatform(activity, qq, new SimpleObserver<UserInfo>() {
            @Override
            public void onNext(UserInfo u) {
                user.set(u);
            }
        });
        StandIn.waitFor(() -> user.get() != null);
        // Saving and then reloading makes the returned user the app's current user before the
        // personal tab is opened.
        UserBiz.getInstance().saveUserInfo(activity, user.get());
        UserBiz.getInstance().loadUserInfo(activity, true);
    }

    /** Personal tab → user card → 个人资料. */
    static UserInfoSettingActivity userInfo(String phone, String password) throws Exception {
        personalTab(phone, password).findViewById(R.id.user_info_view).performClick();
        UserInfoSettingActivity info = (UserInfoSettingActivity) StandIn.follow(main);
        // One settling pass so the info screen has loaded before the caller reads it.
        StandIn.waitFor(() -> true);
        return info;
    }

    /** Personal tab → 设置 → 账号管理. */
    static AccountManagerActivity accounts(String phone, String password) throws Exception {
        personalTab(phone, password).findViewById(R.id.btn_setting_view).performClick();
        Activity settings = StandIn.follow(main);
        settings.findViewById(R.id.item_account_manager).performClick();
        AccountManagerActivity accounts = (AccountManagerActivity) StandIn.follow(settings);
        StandIn.waitFor(() -> true);
        return accounts;
    }

    /** The account as the server holds it: a password login answers its public user (null: refused). */
    static JsonObject serverUser(String phone, String password) throws Exception {
        // Phone and password are put into the query string as they are, so they must need no URL
        // encoding. Every value passed in these tests is plain letters and digits.
        JsonObject reply = new JsonParser().parse(StandIn.call("PUT",
                "/api/v1/students/sessions/phone?phone=" + phone + "&password=" + password)).getAsJsonObject();
        // A refused login answers with data set to JSON null, and this helper maps that to null;
        // otherwise it returns data.user. For example, serverUser("13800000001", "newpass1") is
        // null until the password change succeeds.
        return reply.get("data").isJsonNull() ? null : reply.getAsJsonObject("data").getAsJsonObject("user");
    }

    /**
     * Returns the text as displayed, so formatted values such as a spaced or masked phone number
     * come back formatted.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText notifies the field's TextWatchers, so button states that depend on the text can be
     * asserted right after.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Only the most recent toast is compared, and it must match exactly. An earlier toast with the
     * same text already satisfies the wait.
     */
    static void toast(String text) throws Exception {
        StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the view with this text in the dialog on screen (a bottom sheet row or a dialog button). */
    static void tapInDialog(String text) throws Exception {
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The search starts from the dialog window's decor view, so it finds rows inside a bottom
        // sheet as well as dialog buttons.
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in the dialog", found);
        found.performClick();
    }

    /**
     * Searches depth-first in child order and returns the first TextView, buttons included, whose
     * text equals the given one; it returns null when nothing matches. The loop condition tests
     * instanceof on every pass, so a leaf view ends the loop at once.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Sends a code with the screen's own button and returns what the server "sent by SMS". */
    static String sendCode(Activity a, String phone) throws Exception {
        // The SMS is read only after the toast naming this phone confirms the send, so the code
        // returned is the one this click produced.
        a.findViewById(R.id.btn_get_verify_code).performClick();
        toast("验证码已发送<" + phone + ">");
        return StandIn.sms(phone);
    }

    @Test
    public void userInfoShowsProfileAndGradeRowSavesGrade() throws Exception {
        UserInfoSettingActivity info = userInfo("13800000001", "123456");
        assertEquals("小明", text(info, R.id.nick_name_view));
        assertEquals("高一", text(info, R.id.tv_grade));
        assertEquals("王小明", text(info, R.id.hw_group_name_view));

        // The grade row opens a sheet, and choosing a grade there saves it on the server and
        // updates the row.
        info.findViewById(R.id.item_grade).performClick();
        tapInDialog("高二");
        toast("操作成功！");
        assertEquals("高二", text(info, R.id.tv_grade));
        // The chosen row is stored as gradeNumber 11 on the server, not as its label.
        assertEquals(11, serverUser("13800000001", "123456").get("gradeNumber").getAsInt());
    }

    @Test
    public void headImageRowPicksCropsUploadsAndSavesTheImage() throws Exception {
        UserInfoSettingActivity info = userInfo("13800000001", "123456");
        info.findViewById(R.id.item_my_head_image).performClick();
        tapInDialog("从相册选择");
        // getNextStartedActivityForResult takes the pick request off Robolectric's queue, so the
        // next such call returns the crop request that follows.
        Intent pick = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        // An empty temp file is returned as the picked image, through its file URI, and the
        // activity answers by starting a crop.
        Shadows.shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        cropUploadsAndSavesTheImage(info, Shadows.shadowOf(info).getNextStartedActivityForResult().intent);
    }

    @Test
    public void headImageFromTheCameraIsCroppedThroughTheFileProviderAndUploaded() throws Exception {
        UserInfoSettingActivity info = userInfo("13800000001", "123456");
        // the permissions asked for are granted: the start's storage permissions make the app's photo folder
        String[] granted = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Granting through the application shadow makes later permission checks pass. Calling
        // main's onRequestPermissionsResult with all zeros (PERMISSION_GRANTED is 0) replays a
        // granted answer.
        Shadows.shadowOf(info.getApplication()).grantPermissions(granted);
        main.onRequestPermissionsResult(0, granted, new int[]{0, 0, 0});
        info.findViewById(R.id.item_my_head_image).performClick();
        tapInDialog("拍照");
        Intent camera = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera request carries the output URI the app chose, and writing an 8x8 JPEG through
        // the content resolver fills it.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = info.getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the app has to read the photo from the URI it
        // passed as EXTRA_OUTPUT.
        Shadows.shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        // The crop is handed that same content URI, and the read-grant flag is what lets another
        // app open it.
        assertEquals(photo, crop.getData());
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        cropUploadsAndSavesTheImage(info, crop);
    }

    /** The crop app writes the square image where the app asked it to; the app uploads it as the head image. */
    private static void cropUploadsAndSavesTheImage(UserInfoSettingActivity info, Intent crop) throws Exception {
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The file content is the literal text, not an image. The final GET compares it, to show
        // the uploaded object holds exactly what the crop wrote.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), "480x480".getBytes());
        Shadows.shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

        toast("操作成功！");
        String headImage = serverUser("13800000001", "123456").get("headImage").getAsString();
        // The saved head image is a URL on StandIn.server() under the bucket path with an android_
        // prefix. The URL is the assertion message, so a failure shows it.
        assertTrue(headImage, headImage.startsWith(StandIn.server() + "/example-bucket/android_"));
        assertEquals(headImage, UserBiz.getInstance().getUserInfo(info).headImage);
        // Stripping the server prefix turns the URL into a path that StandIn.call can fetch.
        assertEquals("480x480", StandIn.call("GET", headImage.substring(StandIn.server().length())));
    }

    @Test
    public void nicknameRowSavesNameAndKeepsSaveOffForBlank() throws Exception {
        UserInfoSettingActivity info = userInfo("13800000001", "123456");
        info.findViewById(R.id.item_nick_name).performClick();
        Activity edit = StandIn.follow(info);
        StandIn.waitFor(() -> "小明".equals(text(edit, R.id.et_name_view)));
        View save = edit.findViewById(R.id.define_btn_ok);
        // A name of only spaces keeps Save off, so whitespace alone does not count as a name.
        type(edit, R.id.et_name_view, "   ");
        assertFalse(save.isEnabled());
        type(edit, R.id.et_name_view, "明明");
        assertTrue(save.isEnabled());
        save.performClick();

        toast("操作成功！");
        // The new name reaches three places: the info row, the personal tab's name_view on main,
        // and the server. The tab is waited for rather than read at once.
        StandIn.waitFor(edit::isFinishing);
        assertEquals("明明", text(info, R.id.nick_name_view));
        StandIn.waitFor(() -> "明明".equals(text(main, R.id.name_view)));
        assertEquals("明明", serverUser("13800000001", "123456").get("name").getAsString());
    }

    @Test
    public void nicknamePasswordAndInfoScreensSurviveRecreation() throws Exception {
        UserInfoSettingActivity info = userInfo("13800000001", "123456");
        info.findViewById(R.id.item_nick_name).performClick();
        // The nickname screen is rebuilt from the intent the row click started, under an
        // ActivityController so that it can be recreated.
        ActivityController<ModifyNameActivity> nickname = Robolectric.buildActivity(ModifyNameActivity.class, StandIn.follow(info).getIntent()).setup();
        StandIn.waitFor(() -> "小明".equals(text(nickname.get(), R.id.et_name_view)));
        type(nickname.get(), R.id.et_name_view, "明明");
        // recreate destroys and rebuilds the activity, and Save is on afterwards with the typed
        // name.
        nickname.recreate();
        StandIn.waitFor(() -> nickname.get().findViewById(R.id.define_btn_ok).isEnabled());

        // The password screen is started directly with an explicit intent. It still loads the
        // logged-in phone itself and shows it in 3-4-4 groups.
        ActivityController<ModifyPasswordActivity> password = Robolectric.buildActivity(ModifyPasswordActivity.class, new Intent(info, ModifyPasswordActivity.class)).setup();
        StandIn.waitFor(() -> "138 0000 0001".equals(text(password.get(), R.id.phone_number_view)));
        type(password.get(), R.id.et_pwd_view, "newpass1");
        // After recreation, both the loaded phone and the typed password are present again.
        password.recreate();
        StandIn.waitFor(() -> "138 0000 0001".equals(text(password.get(), R.id.phone_number_view)));
        assertEquals("newpass1", text(password.get(), R.id.et_pwd_view));

        // the grade sheet open while the info screen is re-created: the re-created sheet has no rows and is removed
        ActivityController<UserInfoSettingActivity> infoAgain = Robolectric.buildActivity(UserInfoSettingActivity.class, info.getIntent()).setup();
        infoAgain.get().findViewById(R.id.item_grade).performClick();
        // The sheet is a fragment in the support fragment manager, which recreate restores along
        // with the activity.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        infoAgain.recreate();
        StandIn.waitFor(() -> true);
        assertTrue(infoAgain.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void realNameRowSavesRealName() throws Exception {
        UserInfoSettingActivity info = userInfo("13800000001", "123456");
        // The row with id item_online_customer_service is the one that opens the real-name editor.
        info.findViewById(R.id.item_online_customer_service).performClick();
        Activity edit = StandIn.follow(info);
        StandIn.waitFor(() -> "王小明".equals(text(edit, R.id.et_name_view)));
        assertEquals("修改作业组中的姓名", text(edit, R.id.define_title));
        type(edit, R.id.et_name_view, "王明");
        edit.findViewById(R.id.define_btn_ok).performClick();

        toast("操作成功！");
        StandIn.waitFor(edit::isFinishing);
        assertEquals("王明", text(info, R.id.hw_group_name_view));
        JsonObject user = serverUser("13800000001", "123456");
        assertEquals("王明", user.get("realName").getAsString());
        // The nickname keeps its old value, so the real-name edit writes a different field from
        // the nickname edit.
        assertEquals("小明", user.get("name").getAsString());
    }

    @Test
    public void accountManagerBindsAndUnbindsQqThroughShareSdk() throws Exception {
        AccountManagerActivity accounts = accounts("13800000001", "123456");
        // The phone is shown masked, keeping the first three and last four digits, as in
        // 138****0001.
        assertEquals("138****0001", text(accounts, R.id.phone_number_view));
        assertEquals("点击绑定", text(accounts, R.id.qq_bind_status));
        ShareSDK.setPlatformUser(QQ.NAME, "{\"unionid\":\"qq-union-1\",\"nickname\":\"小明Q\",\"icon\":\"\"}");
        try {
            // With a platform user set and its unionid free, the bind completes without any
            // confirm dialog.
            accounts.findViewById(R.id.qq_bind_status).performClick();
            toast("操作成功！");
            assertEquals("已绑定", text(accounts, R.id.qq_bind_status));
            assertTrue(serverUser("13800000001", "123456").get("qqStatus").getAsBoolean());

            // Clicking a bound row opens a sheet with the unbind choice instead of binding again.
            accounts.findViewById(R.id.qq_bind_status).performClick();
            tapInDialog("解除绑定");
            StandIn.waitFor(() -> "点击绑定".equals(text(accounts, R.id.qq_bind_status)));
            assertFalse(serverUser("13800000001", "123456").get("qqStatus").getAsBoolean());
            // The wechat row stays unbound throughout, so the QQ bind and unbind touch only QQ
            // state.
            assertEquals("点击绑定", text(accounts, R.id.wechat_bind_status));
        } finally {
            ShareSDK.setPlatformUser(QQ.NAME, null);
        }
    }

    @Test
    public void modifyPasswordSendsCodeAndSetsNewPassword() throws Exception {
        AccountManagerActivity accounts = accounts("13800000001", "123456");
        accounts.findViewById(R.id.item_modify_password).performClick();
        Activity modify = StandIn.follow(accounts);
        StandIn.waitFor(() -> true);
        assertEquals("138 0000 0001", text(modify, R.id.phone_number_view));
        String code = sendCode(modify, "13800000001");
        // After a send the button counts down and stays disabled, which blocks a second request
        // until the countdown ends.
        StandIn.waitFor(() -> text(modify, R.id.btn_get_verify_code).endsWith("秒后再次获取"));
        assertFalse(modify.findViewById(R.id.btn_get_verify_code).isEnabled());

        type(modify, R.id.et_verify_code, code);
        type(modify, R.id.et_pwd_view, "newpass1");
        modify.findViewById(R.id.define_btn_ok).performClick();
        toast("密码修改成功");
        StandIn.waitFor(modify::isFinishing);
        // The new password logs in on the server, so the change reached the stored account.
        assertNotNull(serverUser("13800000001", "newpass1"));
    }

    @Test
    public void bindPhoneForQqAccountStoresPhoneAndPassword() throws Exception {
        AccountManagerActivity accounts = accounts(null, "qq-only-1");
        // A QQ-only account has no phone, so the field is empty and the password change is refused
        // until a phone is bound.
        assertEquals("", text(accounts, R.id.phone_number_view));
        accounts.findViewById(R.id.item_modify_password).performClick();
        toast("请先绑定手机号");

        // For this account the phone row opens a bind screen that also takes a password.
        accounts.findViewById(R.id.phone_bind_status).performClick();
        Activity bind = StandIn.follow(accounts);
        StandIn.waitFor(() -> true);
        type(bind, R.id.phone_number_view, "13900000009");
        String code = sendCode(bind, "13900000009");
        type(bind, R.id.et_verify_code, code);
        type(bind, R.id.et_pwd_view, "secret9");
        bind.findViewById(R.id.define_btn_ok).performClick();

        toast("操作成功！");
        StandIn.waitFor(bind::isFinishing);
        assertEquals("139****0009", text(accounts, R.id.phone_number_view));
        // The new phone and password log in to the same account, which still carries the nickname
        // loginWithQq gave it.
        assertEquals("QQ同学", serverUser("13900000009", "secret9").get("name").getAsString());
    }

    @Test
    public void changePhoneMovesTheAccountToTheNewNumber() throws Exception {
        AccountManagerActivity accounts = accounts("13800000001", "123456");
        accounts.findViewById(R.id.phone_bind_status).performClick();
        Activity change = StandIn.follow(accounts);
        StandIn.waitFor(() -> true);
        // When a phone is already bound, this screen hides the password input and only moves the
        // number.
        assertEquals(View.GONE, change.findViewById(R.id.input_pwd_layout).getVisibility());
        type(change, R.id.phone_number_view, "13900000008");
        type(change, R.id.et_verify_code, sendCode(change, "13900000008"));
        change.findViewById(R.id.define_btn_ok).performClick();

        toast("手机号更换成功");
        StandIn.waitFor(change::isFinishing);
        assertEquals("139****0008", text(accounts, R.id.phone_number_view));
        // Logging in with the new number and the old password yields the same numId, so the
        // existing account moved rather than a new one being made.
        assertEquals("1001", serverUser("13900000008", "123456").get("numId").getAsString());
    }
}
