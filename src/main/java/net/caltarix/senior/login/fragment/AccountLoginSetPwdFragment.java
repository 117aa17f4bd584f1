/*
 * Builds on the shared password form, turning on the explanatory hint line and the code help link;
 * validation comes unchanged from the base, so submit needs a password of 6 or more characters and
 * a 4-character code.
 */
package net.caltarix.senior.login.fragment;

import android.view.View;

import net.caltarix.senior.R;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

/**
 * New-password screen: submitting sets the password with the SMS code, logs in and reports the
 * result in a toast.
 */
public class AccountLoginSetPwdFragment extends AccountPasswordFragment {

    @Override
    protected void initViews() {
        super.initViews();
        phoneNumberHintView.setText(activity.getString(R.string.set_pwd_hint_str));
        // Sizes the hint view to one line of its font instead of leaving its height to the layout.
        setPhoneNumberHintHeight(View.VISIBLE);
        showCodeFaqHint(View.VISIBLE);

        btnOk.setText(R.string.ok_login);
        pageTitleView.setText(activity.getString(R.string.set_pwd_str));
    }

    @Override
    protected void hideKeyboard() {
        // Phone, code and the new password set the password, and the reply's user is logged in.
        super.hideKeyboard();
        showLoading();
        UserBiz.getInstance().resetPassword(activity,
                presenter.getAccount(), verifyCode, password, new SimpleObserver(activity) {
                    @Override
                    public void onNext(Object o) {
                        hideLoading();
                        UserInfo userInfo = (UserInfo) o;
                        // The login and the success toast both depend on a presenter; with a user
                        // but no presenter, only the spinner is cleared.
                        if (userInfo != null) {
                            if (presenter != null) {
                                presenter.onLoginSuccess(userInfo);
                                activity.showToast(activity.getString(R.string.set_pwd_success_str));
                            }
                        } else if (userInfo == null) {
                            activity.showToast(activity.getString(R.string.set_pwd_error_str));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The error toast comes after the base observer's own onError handling,
                        // and the spinner is cleared so the form can be sent again.
                        hideLoading();
                        activity.showToast(activity.getString(R.string.set_pwd_error_str));
                    }
                });
    }

    @Override
    protected void requestVerifyCode() {
        super.requestVerifyCode();
    }
}
