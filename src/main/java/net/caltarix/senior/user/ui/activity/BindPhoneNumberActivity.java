/*
 * Reuses the password form from ModifyPasswordActivity to bind a phone number to an account that
 * has none. After layout it retitles the screen, relabels the password field and makes the phone
 * field editable. The overridden hooks gate the get-code and OK buttons on the typed phone, code
 * and password. Submitting calls UserBiz.bindPhone; on status 0 the phone is saved into the stored
 * UserInfo and a BindPhoneSuccessed event is posted, which makes AccountManagerActivity refresh.
 */
package net.caltarix.senior.user.ui.activity;

import android.content.Context;
import android.view.View;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.event.BindPhoneSuccessed;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.StringUtil;
import net.caltarix.senior.util.ToastHelper;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

/**
 * 绑定手机
 */

public class BindPhoneNumberActivity extends ModifyPasswordActivity {
    /**
     * Started through ActivityUtil with no extras; everything the form needs comes from fields
     * inherited from the parent screen.
     */
    public static void launch(BaseActivity activity) {
        ActivityUtil.startActivity(activity, BindPhoneNumberActivity.class, null, -1, false);
    }

    /**
     * Runs after the parent's layout work so these title, label and hint values replace the
     * parent's.
     */
    @Override
    public void onGlobalLayoutComplete(View contentView) {
        super.onGlobalLayoutComplete(contentView);

        setHeadTitle(getString(R.string.bind_phone_number));
        passwordLabelView.setText(getString(R.string.setting_password_str));
        ViewHelper.setEditable(phoneNumberView, true);
        phoneNumberView.setHint(getString(R.string.phone_hint));
    }

    /**
     * Here this hook only enables the get-code button, and only when the typed phone passes
     * StringUtil.isPhoneNumber.
     */
    @Override
    protected void initHeadBar() {
        btnGetVerifyCode.setEnabled(StringUtil.isPhoneNumber(this, phone));
    }

    /**
     * A null password or code counts as length 0. For example, a valid phone with password
     * "abc123" (6) and code "1234" (4) enables OK; code "123" or a 5-character password keeps it
     * disabled.
     */
    @Override
    protected void refreshOkButton() {
        int length = (password == null ? 0 : password.length());
        int codeLength = (verifyCode == null ? 0 : verifyCode.length());
        okButton.setEnabled(StringUtil.isPhoneNumber(this, phone) &&
                length >= 6 && codeLength == 4);
    }

    /**
     * Sends the newly typed number, not the stored one, and only once userInfo has been loaded.
     */
    @Override
    protected void getVerifyCode() {
        if (userInfo != null) {
            requestVerifyCode(phone);
        }
    }

    @Override
    protected void submitPassword() {
        // Sends the typed phone, code and new password together in one bindPhone request.
        UserBiz.getInstance().bindPhone(
                this, phone, verifyCode, password,
                new SimpleObserver() {
                    @Override
                    public void onNext(Object value) {
                        handleHttpMessage((HttpRequester.HttpOptMessage) value);
                    }

                    public void handleHttpMessage(HttpRequester.HttpOptMessage message) {
                        // A null or unsuccessful message returns without any toast or state
                        // change.
                        if (message == null ||
                                !message.isSuccess()) {
                            return;
                        }

                        // 0 means success and leads to save and close. 100 and 102 each show their
                        // own error string. Any other code shows the generic failure text and
                        // keeps the screen open.
                        int statusCode = message.getStatusCode();
                        switch (statusCode) {
                            case 0:
                                ToastHelper.show(BindPhoneNumberActivity.this, getString(R.string.opt_success_str));
                                // The phone is saved and the event posted before the screen
                                // closes, so the account screen refreshes right after the bind.
                                saveBoundPhone(phone);
                                goBack();
                                break;
                            case 100:
                                ToastHelper.show(BindPhoneNumberActivity.this, getString(R.string.bind_phone_num_error_str));
                                break;
                            case 102:
                                ToastHelper.show(BindPhoneNumberActivity.this, getString(R.string.modify_pwd_code_error));
                                break;
                            default:
                                ToastHelper.show(BindPhoneNumberActivity.this, getString(R.string.opt_fail_str));
                                break;
                        }
                    }
                });
    }

    /**
     * Updates the locally stored UserInfo rather than this screen's copy, marks the phone as
     * bound, and posts the event only after the save.
     */
    private void saveBoundPhone(String phone) {
        UserInfo userInfo = UserBiz.getInstance().getUserInfo((Context) this);
        userInfo.phone = phone;
        userInfo.phoneStatus = true;

        UserBiz.getInstance().saveUserInfo(this, userInfo);
        EventBusHelper.post(new BindPhoneSuccessed());
    }
}
