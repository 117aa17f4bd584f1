/*
 * Reuses the ModifyPasswordActivity form to replace the account's phone number with a new one
 * confirmed by a verification code. After layout it retitles the screen, hides the password input
 * and clears the phone field for fresh entry. The get-code and OK buttons depend only on the typed
 * phone and code. Submitting calls UserBiz.modifyPhoneNumber, and on status 0 the new number is
 * written into the stored UserInfo before the screen closes.
 */
package net.caltarix.senior.user.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.StringUtil;
import net.caltarix.senior.util.ToastHelper;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class ChangePhoneNumberActivity extends ModifyPasswordActivity {
    /**
     * Opened from AccountManagerActivity when the loaded user already has a phone; no extras are
     * passed.
     */
    public static void launch(BaseActivity activity) {
        ActivityUtil.startActivity(activity, ChangePhoneNumberActivity.class, null, -1, false);
    }

    @Override
    public void onGlobalLayoutComplete(View contentView) {
        super.onGlobalLayoutComplete(contentView);

        setHeadTitle(getString(R.string.change_phone_number));

        // The password is hidden here, so refreshOkButton does not check it.
        inputPwdLayoutView.setVisibility(View.GONE);
        ViewHelper.setEditable(phoneNumberView, true);
        // Clears whatever number the parent form showed, so the user types the new one.
        phoneNumberView.setText(null);
        phoneNumberView.setHint(getString(R.string.phone_hint));
    }

    @Override
    protected void getVerifyCode() {
        // The code is requested for the new number being typed, and only after userInfo has
        // loaded.
        if (userInfo != null) {
            requestVerifyCode(phone);
        }
    }

    @Override
    protected void initHeadBar() {
        // Enables the get-code button only for a phone that passes StringUtil.isPhoneNumber.
        btnGetVerifyCode.setEnabled(StringUtil.isPhoneNumber(this, phone));
    }

    @Override
    protected void refreshOkButton() {
        // The code must be exactly 4 characters: with a valid phone, "1234" enables OK, while ""
        // or "12345" does not.
        okButton.setEnabled(StringUtil.isPhoneNumber(this, phone) &&
                !TextUtils.isEmpty(verifyCode) && verifyCode.length() == 4);
    }

    @Override
    protected void submitPassword() {
        // Nothing is sent until userInfo has loaded, matching the check in getVerifyCode.
        if (userInfo == null) {
            return;
        }
        UserBiz.getInstance().modifyPhoneNumber(this, phone, verifyCode,
                new SimpleObserver() {
                    @Override
                    public void onNext(Object value) {
                        handleHttpMessage((HttpRequester.HttpOptMessage) value);
                    }

                    public void handleHttpMessage(HttpRequester.HttpOptMessage message) {
                        // A null or unsuccessful message returns silently, leaving the form as it
                        // was.
                        if (message == null ||
                                !message.isSuccess()) {
                            return;
                        }

                        // 0 saves the number and closes the screen. 100 and 102 show their
                        // specific error strings. Any other code shows the generic failure toast.
                        int statusCode = message.getStatusCode();
                        switch (statusCode) {
                            case 0:
                                ToastHelper.show(ChangePhoneNumberActivity.this, getString(R.string.modify_phone_success));
                                saveNewPhone(phone);
                                goBack();
                                break;
                            case 100:
                                ToastHelper.show(ChangePhoneNumberActivity.this, getString(R.string.bind_phone_num_error_str));
                                break;
                            case 102:
                                ToastHelper.show(ChangePhoneNumberActivity.this, getString(R.string.modify_pwd_code_error));
                                break;
                            default:
                                ToastHelper.show(ChangePhoneNumberActivity.this, getString(R.string.opt_fail_str));
                                break;
                        }
                    }
                });
    }

    /**
     * Only the phone field of the stored UserInfo changes. No BindPhoneSuccessed event is posted
     * here, so the account screen updates only when it next refreshes.
     */
    private void saveNewPhone(String newPhone) {
        UserInfo userInfo = UserBiz.getInstance().getUserInfo((Context) this);
        userInfo.phone = newPhone;

        UserBiz.getInstance().saveUserInfo(this, userInfo);
    }
}
