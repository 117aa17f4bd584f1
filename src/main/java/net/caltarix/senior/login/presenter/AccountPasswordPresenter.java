/*
 * Drives the login flow for LoginActivity. It asks the server whether a phone number is registered
 * and, by the answer, tells the view which screen to open. On success it saves the user and closes
 * the activity. The activity builds one instance with itself as both host and view and hands it to
 * each login fragment it creates or reattaches. release() in onDestroy clears the references, and
 * the null checks then keep late network callbacks away from the UI. LoginActivity maps the view
 * callbacks to navigation rather than to their literal names, so read each call by what that
 * activity does with it.
 */
package net.caltarix.senior.login.presenter;

import android.os.Bundle;
import android.widget.Toast;

import net.caltarix.senior.AppSenior;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.login.contract.ILoginView;
import net.caltarix.senior.login.model.PhoneRegStatus;
import net.caltarix.senior.main.event.UserLoginSuccess;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.event.SyncLoginUserInfo;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

/**
 * 登录 Presenter
 */
public class AccountPasswordPresenter {

    /**
     * Intent extras passed in by LoginActivity.onCreate; null when the intent carries none.
     */
    private Bundle extras;

    private String account;//登录的账号 手机号码

    private ILoginView view;
    private BaseActivity activity;

    public AccountPasswordPresenter(BaseActivity activity, ILoginView view) {
        this.activity = activity;
        this.view = view;
    }

    public void setExtras(Bundle bundle) {
        this.extras = bundle;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    /* ---------------------- 请求用户手机号码是否被注册过 -------------------------*/
    /**
     * 发起 检测该手机号码 是否注册过的网络请求
     *
     * @param phoneNumber 手机号
     */
    public void checkPhoneRegistered(String phoneNumber) {
        // Starts the start screen's spinner before the request; LoginActivity.showError calls
        // startFragment.showLoading and ignores the phone number.
        if (view != null) {
            view.showError(phoneNumber);
        }
        //检测手机号是否 注册过
        UserBiz.getInstance().requestPhoneRegStatus(activity, phoneNumber,
                new SimpleObserver<PhoneRegStatus>(activity) {
                    @Override
                    public void onNext(PhoneRegStatus t) {
                        final PhoneRegStatus status = t;
                        handleStatus(status);
                    }

                    public void handleStatus(PhoneRegStatus status) {
                        // showLoading stops the spinner in LoginActivity, so the spinner ends
                        // whatever the reply turns out to be.
                        if (view != null) {
                            view.showLoading();
                        }
                        //status: 1-注册 0-去登陆
                        if (status == null || view == null) {
                            // A null reply or an already released view is treated as a timeout:
                            // toast if the activity is still held, stop the spinner again if the
                            // view remains, and return without navigating.
                            if (activity != null) {
                                activity.showToast(activity.getString(R.string.net_timeout));
                            }
                            if (view != null) {
                                view.showLoading();
                            }
                            return;
                        }

                        //status: 状态
                        if (status.status == 0) {
                            // onLoginCancelled switches LoginActivity to the password login
                            // screen.
                            view.onLoginCancelled();
                        } else {
                            // Any nonzero status, not only 1, reaches here; onLoginFailed opens
                            // the registration screen.
                            view.onLoginFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After SimpleObserver's own error handling, stop the spinner so the start
                        // screen can be used again.
                        super.onError(e);
                        if (view != null) {
                            view.showLoading();
                        }
                    }
                });
    }

    /**
     * 切换到  验证码 登录模式
     */
    public void showCodeLogin() {
        // LoginActivity maps hideLoading to opening the code login fragment.
        if (view != null) {
            view.hideLoading();
        }
    }

    /**
     * 显示 修改密码界面
     */
    public void showForgetPassword() {
        // LoginActivity maps the view's onLoginSuccess to opening the forgot-password fragment,
        // not to a success path.
        if (view != null) {
            view.onLoginSuccess();
        }
    }

    /**
     * 登录成功 保存用户信息 关闭登录界面
     */
    public void onLoginSuccess(UserInfo user) {
        // Dereferences activity without a null check, ending in activity.finish(), so this must
        // run before release().
        UserBiz.getInstance().saveUserInfo(activity, user);

        EventBusHelper.post(new SyncLoginUserInfo());
        EventBusHelper.post(new UserLoginSuccess());

        AppSenior.fromActivity(activity).firstLaunch = true;

        Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();

        activity.finish();
    }

    /**
     * Called from LoginActivity.onDestroy; afterwards the observer's null checks skip UI work,
     * while onLoginSuccess must no longer be called.
     */
    public void release() {
        view = null;
        account = null;
        activity = null;
    }
}
