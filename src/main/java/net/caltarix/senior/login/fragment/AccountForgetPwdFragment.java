/*
 * Forgot-password screen built on the shared password form: it shows the code help hint and, on
 * submit, resets the password with the account, SMS code and new password, then reports the
 * returned user to the presenter as a login.
 */
package net.caltarix.senior.login.fragment;

import android.view.View;

import net.caltarix.senior.R;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class AccountForgetPwdFragment extends AccountPasswordFragment {

    @Override
    protected void initViews() {
        super.initViews();
        showCodeFaqHint(View.VISIBLE);
        btnOk.setText(R.string.ok_login);
        pageTitleView.setText(activity.getString(R.string.set_pwd_str));
    }

    @Override
    protected void hideKeyboard() {
        // This is the shared form's submit hook. After the keyboard is hidden the reset starts. A
        // null user only clears the spinner, and errors go to the base observer before the spinner
        // is hidden.
        super.hideKeyboard();
        showLoading();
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
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoading();
            }
        };
        UserBiz.getInstance().resetPassword(activity, presenter.getAccount(), verifyCode, password, observer);
    }

    @Override
    protected void requestVerifyCode() {
        super.requestVerifyCode();
    }
}
