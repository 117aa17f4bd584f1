/*
 * Drives the account-management screen: it reads the stored UserInfo through UserBiz and shows it
 * on the attached view, and it runs the bind and unbind flows for platform types 1 and 2. Binding
 * first sends a non-forced request; a status of 100 opens a confirmation dialog whose positive
 * button repeats the request with the force flag set to true. Unbinding is confirmed by a dialog
 * before any request is sent. Successful results go through updateBindState, which toasts and
 * writes the new flag into the saved UserInfo; a successful unbind also removes the SDK's saved
 * login for that platform.
 */
package net.caltarix.senior.user.presenter;

import android.content.DialogInterface;
import android.support.annotation.NonNull;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.login.model.ThirdPlatformUserInfo;
import net.caltarix.senior.main.ui.view.CustomDialog2;
import net.caltarix.senior.thirdparty.sharesdk.LoginHelper;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.contract.AccountManagerContract;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.ToastHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class AccountManagerPresenter {
    /**
     * Used for strings, dialogs, toasts and as the context for UserBiz; only unbindPlatform checks
     * it for null.
     */
    private BaseActivity activity;
    private AccountManagerContract.View view;

    public AccountManagerPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setView(AccountManagerContract.View view) {
        this.view = view;
    }

    /**
     * Does nothing when no user is stored or no view is attached; in that case the view keeps
     * whatever it showed before.
     */
    public void refreshUserInfo() {
        final UserInfo userInfo = UserBiz.getInstance().getUserInfo(activity);
        if (null != userInfo) {
            if (null != view) view.showUserInfo(userInfo);
        }
    }

    /**
     * The title and message are built before the request so the dialog callback can capture them
     * as finals; both repeat the platform name, which is empty for types other than 1 and 2.
     */
    public void bindThirdPlatform(final ThirdPlatformUserInfo info) {
        if (null == info) return;
        String platformName = getPlatformName(info.type);
        final String bindTitle = activity.getString(R.string.bind_platform_to_local_str, platformName);
        final String bindMessage = activity.getString(R.string.bind_platform_to_local_des_str, platformName, platformName);
        // The false argument marks the first, non-forced attempt; only a status of 100 leads to
        // the forced retry inside the dialog.
        UserBiz.getInstance().bindThirdPlatform(activity, info, false, new SimpleObserver<HttpRequester.HttpOptMessage>() {
            @Override
            public void onNext(HttpRequester.HttpOptMessage message) {
                // A null or unsuccessful message ends silently, and so does any status other than
                // 0 and 100.
                if (null == message) return;
                if (!message.isSuccess()) return;
                if (0 == message.getStatusCode()) {
                    // 绑定成功
                    updateBindState(info.type, true);
                } else if (100 == message.getStatusCode()) {
                    // 平台号已被绑定，询问是否要执行绑定操作
                    CustomDialog2.showTextDialog(activity, bindTitle, bindMessage,
                            activity.getString(R.string.sure_do_opt_str), activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // 确定绑定操作
                                    UserBiz.getInstance().bindThirdPlatform(activity, info, true, new SimpleObserver<HttpRequester.HttpOptMessage>() {
                                        @Override
                                        public void onNext(HttpRequester.HttpOptMessage result) {
                                            // On the forced attempt, a successful message with any
                                            // status other than 0 shows the failure toast, while a
                                            // null or unsuccessful message shows nothing.
                                            if (null != result && result.isSuccess()) {
                                                if (0 == result.getStatusCode()) {
                                                    // 绑定成功
                                                    updateBindState(info.type, true);
                                                } else {
                                                    // 绑定失败
                                                    activity.showToast(activity.getString(R.string.opt_fail_str));
                                                }
                                            }
                                        }
                                    });
                                }
                            }, new DialogInterface.OnClickListener() {
                                // The cancel button only dismisses the dialog; the bind state
                                // stays unchanged.
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                }
            }
        });
    }

    /**
     * Reads a fresh UserInfo instead of a cached one, sets the flag for type 1 or 2, and saves it
     * back; any other type still toasts and re-saves the record unchanged. A stored user must
     * exist, because the result is used directly.
     */
    private void updateBindState(int platformType, boolean bindState) {
        // 操作成功！
        activity.showToast(activity.getString(R.string.opt_success_str));
        UserInfo userInfo = UserBiz.getInstance().getUserInfo(activity);
        if (1 == platformType) {
            userInfo.qqStatus = bindState;
        } else if (2 == platformType) {
            userInfo.wxStatus = bindState;
        }
        UserBiz.getInstance().saveUserInfo(activity, userInfo);
    }

    @NonNull
    private String getPlatformName(int platformType) {
        // Starts empty so that unknown types yield "" rather than null, which keeps the @NonNull
        // contract.
        String platformName = "";
        if (1 == platformType) {
            // QQ
            platformName = activity.getString(R.string.qq_str);
        } else if (2 == platformType) {
            // 微信
            platformName = activity.getString(R.string.wechat_str);
        }
        return platformName;
    }

    /**
     * The extra false passed to showTextDialog is a dialog option that the bind dialog does not
     * pass; the request is sent only after the positive button is pressed.
     */
    public void unbindPlatform(final int platform) {
        if (null == activity) return;
        String platformName = getPlatformName(platform);
        CustomDialog2.showTextDialog(activity, activity.getString(R.string.unbind_platform_str, platformName),
                activity.getString(R.string.unbind_platform_des_str, platformName),
                activity.getString(R.string.unbind_str), activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 确认取消绑定
                        UserBiz.getInstance().unbindThirdPlatform(activity, platform, new SimpleObserver<HttpRequester.HttpOptMessage>() {
                            @Override
                            public void onNext(HttpRequester.HttpOptMessage message) {
                                // Status 0 updates the saved state and then removes the SDK login;
                                // status 100 shows the unbind error toast; every other outcome is
                                // ignored.
                                if (null == message) return;
                                if (!message.isSuccess()) return;
                                if (0 == message.getStatusCode()) {
                                    // 取消绑定成功
                                    updateBindState(platform, false);
                                    // 移除App中SDK的登录账号信息
                                    removeLoginAccount(platform);
                                } else if (100 == message.getStatusCode()) {
                                    // 取消绑定失败
                                    ToastHelper.show(activity, activity.getString(R.string.unbind_error_str));
                                }
                            }
                        });
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, false);
    }

    /**
     * The true argument is passed to each SDK's removeAccount as is; types other than 1 and 2
     * remove nothing.
     */
    private void removeLoginAccount(int platformType) {
        if (1 == platformType) {
            // QQ
            LoginHelper.getQqPlatform().removeAccount(true);
        } else if (2 == platformType) {
            // 微信
            LoginHelper.getWechatPlatform().removeAccount(true);
        }
    }
}
