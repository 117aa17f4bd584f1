/*
 * Code-login screen on the shared password form: the password row is hidden, the user types the
 * SMS code, and submit logs in with the phone number and that code. A reply with a user is passed
 * to the presenter as a login and the resend countdown is cancelled; the left link goes back to
 * the previous screen.
 */
package net.caltarix.senior.login.fragment;

import android.text.TextUtils;
import android.view.View;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireTextView;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class AccountLoginCodeFragment extends AccountPasswordFragment {

    @Override
    protected void initViews() {
        super.initViews();
        showCodeFaqHint(View.VISIBLE);
        llPasswordView.setVisibility(View.GONE);
        pwdLine.setVisibility(View.GONE);
        subFunLayoutView.setVisibility(View.VISIBLE);
        pageTitleView.setText(activity.getString(R.string.welcome_back));
        btnOk.setText(R.string.login_str);

        setClickableText(subFunTvLeftView, activity.getString(R.string.pwd_login_str), new AdmireTextView.CustomClickableSpan.OptListener() {
            @Override
            public void onOptionClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected void updateSubmitButton() {
        // The base rule runs first and is then replaced, because the hidden password would
        // otherwise keep the button off; a code of 4 or more characters is enough here, so "12345"
        // enables it where the base rule needs exactly 4.
        super.updateSubmitButton();
        btnOk.setEnabled(!TextUtils.isEmpty(verifyCode) && verifyCode.length() >= 4);
    }

    @Override
    protected void hideKeyboard() {
        super.hideKeyboard();
        loginWithCode();
    }

    /**
     * Uses the phoneNumber taken from the presenter in initViews, and cancels the countdown after
     * any onNext reply, with or without a user.
     */
    private void loginWithCode() {
        SimpleObserver observer = new SimpleObserver(activity) {
            @Override
            public void onNext(Object o) {
                hideLoading();

                UserInfo userInfo = (UserInfo) o;
                if (userInfo != null) {
                    if (presenter != null) {
                        presenter.onLoginSuccess(userInfo);
                    }
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoading();
            }
        };
        showLoading();
        UserBiz.getInstance().loginByCode(activity, phoneNumber, verifyCode, observer);
    }

    @Override
    protected void requestVerifyCode() {
        super.requestVerifyCode();
    }
}
