/*
 * Turns the account and password screen into a registration screen. initViews sets the
 * registration title and calls showCodeFaqHint with 0. hideKeyboard runs the base behaviour, shows
 * loading, and sends the presenter's account with verifyCode and password to UserBiz.registerUser.
 * The observer hides loading on both result and error. A non-null UserInfo with a presenter logs
 * the user in and toasts success, while a null one toasts failure.
 */
package net.caltarix.senior.login.fragment;

import net.caltarix.senior.R;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class AccountRegistFragment extends AccountPasswordFragment {

    @Override
    protected void initViews() {
        super.initViews();
        showCodeFaqHint(0);
        pageTitleView.setText(activity.getString(R.string.regist_str));
    }

    @Override
    protected void hideKeyboard() {
        super.hideKeyboard();
        showLoading();
        UserBiz.getInstance().registerUser(activity, presenter.getAccount(), verifyCode, password,
                new SimpleObserver(activity) {
                    @Override
                    public void onNext(Object object) {
                        UserInfo userInfo = (UserInfo) object;
                        handleRegisterResult(userInfo);
                    }

                    public void handleRegisterResult(UserInfo userInfo) {
                        hideLoading();
                        // A non-null result with a null presenter shows neither toast and only
                        // hides loading.
                        if (userInfo != null && presenter != null) {
                            presenter.onLoginSuccess(userInfo);
                            activity.showToast(activity.getString(R.string.regist_success_str));
                        } else if (userInfo == null) {
                            activity.showToast(activity.getString(R.string.regist_fail_str));
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        hideLoading();
                    }
                });
    }

    @Override
    protected void requestVerifyCode() {
        super.requestVerifyCode();
    }

}
