/*
 * Password-login screen on the shared form: the code row is hidden, submit logs in with the
 * account and password, and two links switch to code login or forgot-password through the
 * presenter. Replies without a login are counted per fragment instance to choose between a toast
 * and lockAccount.
 */
package net.caltarix.senior.login.fragment;

import android.text.TextUtils;
import android.view.View;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireTextView;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class AccountLoginPwdFragment extends AccountPasswordFragment {

    /**
     * Number of replies in this fragment's life that did not end in a login; it only grows.
     */
    private int failCount;

    @Override
    protected void initViews() {
        super.initViews();
        llVerifyView.setVisibility(View.GONE);
        verifyLine.setVisibility(View.GONE);
        subFunLayoutView.setVisibility(View.VISIBLE);
        pageTitleView.setText(activity.getString(R.string.welcome_back));
        etPwdView.setHint(activity.getString(R.string.input_pwd_hint_str));
        btnOk.setText(R.string.login_str);

        setClickableText(subFunTvLeftView, activity.getString(R.string.code_login_str), new AdmireTextView.CustomClickableSpan.OptListener() {
            @Override
            public void onOptionClick(View v) {
                if (presenter != null) {
                    presenter.showCodeLogin();
                }
            }
        });
        setClickableText(subFunTvRightView, new StringBuilder(activity.getString(R.string.forget_pwd_str)).append("?").toString(),
                new AdmireTextView.CustomClickableSpan.OptListener() {
                    @Override
                    public void onOptionClick(View v) {
                        if (presenter != null) {
                            presenter.showForgetPassword();
                        }
                    }
                });
    }

    @Override
    protected void updateSubmitButton() {
        super.updateSubmitButton();
        // Replaces the base result because no code is entered here: a password of at least 6
        // characters is all that is needed.
        btnOk.setEnabled(!TextUtils.isEmpty(password) && password.length() >= 6);
    }

    @Override
    protected void hideKeyboard() {
        super.hideKeyboard();

        // The spinner replaces the button until onNext or onError hides it again.
        showLoading();
        SimpleObserver observer = new SimpleObserver(activity) {
            @Override
            public void onNext(Object o) {
                hideLoading();

                UserInfo userInfo = (UserInfo) o;
                if (userInfo != null && presenter != null) {
                    presenter.onLoginSuccess(userInfo);
                } else {
                    String errMsg = activity.getString(R.string.login_fail_str);
                    failCount++;

                    if (failCount >= 3) {
                        lockAccount(activity);
                    } else {
                        activity.showToast(errMsg);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoading();
            }
        };

        UserBiz.getInstance().loginByPassword(activity, presenter.getAccount(), password, observer);
    }

    public synchronized void lockAccount(BaseActivity activity) {
    }
}
