/*
 * Shows the logged-in user's phone, QQ and WeChat binding state and turns taps on each row into a
 * bind, change or unbind action. onCreate binds the views and builds the presenter, and
 * onGlobalLayoutComplete asks it to refresh. The refreshed data arrives through the contract
 * callback showUserInfo, which stores userInfo; every click handler returns early until that has
 * happened. Binding QQ or WeChat goes through ShareSDK authorization: the platform's exported data
 * is parsed into a ThirdPlatformUserInfo, tagged with type 1 or 2 and sent to the presenter. A
 * BindPhoneSuccessed event or an onChangedUserInfo callback triggers another refresh, so the rows
 * follow later changes.
 */
package net.caltarix.senior.user.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.login.model.ThirdPlatformUserInfo;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.ui.view.HeadBarSimpleView;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.thirdparty.sharesdk.LoginHelper;
import net.caltarix.senior.thirdparty.sharesdk.SimplePlatformActionListener;
import net.caltarix.senior.user.contract.AccountManagerContract;
import net.caltarix.senior.user.event.BindPhoneSuccessed;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.user.presenter.AccountManagerPresenter;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.StringUtil;
import net.caltarix.senior.util.ToastHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The route sits in the "needLogin" group, and launch must build the same path and group for
 * ARouter to find it.
 */
@Route(path = "/me/accountManager", group = "needLogin")
public class AccountManagerActivity extends BaseActivity implements AccountManagerContract.View {
    @BindView(R.id.phone_number_view)
    TextView phoneNumberView;
    @BindView(R.id.phone_bind_status)
    TextView phoneBindStatus;
    @BindView(R.id.qq_bind_status)
    TextView qqBindStatus;
    @BindView(R.id.wechat_bind_status)
    TextView wechatBindStatus;

    private AccountManagerPresenter presenter;
    /**
     * Null until showUserInfo has run; each click handler checks it first, so taps made before the
     * first refresh do nothing.
     */
    private UserInfo userInfo;
    /**
     * Kept as the concrete HeadBarSimpleView so initHeadBar can reach its child views and click
     * wiring.
     */
    private HeadBarSimpleView headBar2;

    /**
     * The activity argument is not used; ARouter starts the screen from its own context.
     */
    public static final void launch(BaseActivity activity) {
        ARouter.getInstance().build("/me/accountManager", "needLogin").navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_manager);
        ButterKnife.bind(this);

        initHeadBar();

        // The presenter gets this activity both as its constructor argument and through setView,
        // and is used from then on by refreshes, binds and unbinds.
        presenter = new AccountManagerPresenter(this);
        presenter.setView(this);
    }

    /**
     * Hides the header divider and right button, then turns the menu button into a help icon that
     * opens the account-management help page in a WebView.
     */
    private void initHeadBar() {
        setHeadTitle(getString(R.string.account_manager));

        headBar2 = (HeadBarSimpleView) getHeadBar();
        headBar2.findViewById(R.id.define_header_span_line).setVisibility(View.GONE);
        headBar2.setRightBtnVisibility(View.GONE);
        ImageView helpBtn = (ImageView) headBar2.findHeaderChildView(R.id.define_btn_menu);
        helpBtn.setVisibility(View.VISIBLE);
        helpBtn.setImageResource(R.mipmap.help_icon_1);
        headBar2.setClickListener(new int[]{R.id.define_btn_menu}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help URL is the H5 base address from ApiConst followed by the help-tag path,
                // so it follows whatever base the app is configured with.
                WebViewActivity.startWithUrl(AccountManagerActivity.this, ApiConst.getSmartFactoryH5Url2(AccountManagerActivity.this) + "/helps/tag?name=帐户管理");
            }
        });
    }

    /**
     * The refresh waits until the layout is complete, so showUserInfo writes into views that are
     * already bound and laid out.
     */
    @Override
    public void onGlobalLayoutComplete(View contentView) {
        super.onGlobalLayoutComplete(contentView);
        presenter.refreshUserInfo();
    }

    /**
     * An empty or null phone opens the bind screen; any other value opens the change-number
     * screen.
     */
    @OnClick(R.id.phone_bind_status)
    public void onPhoneBindStatusClick(View view) {
        if (userInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(userInfo.phone)) {
            BindPhoneNumberActivity.launch(this);
        } else {
            ChangePhoneNumberActivity.launch(this);
        }
    }

    /**
     * A bound QQ account is unbound with platform code 1; an unbound one starts ShareSDK
     * authorization and binds on success.
     */
    @OnClick(R.id.qq_bind_status)
    public void onQqBindStatusClick(View view) {
        if (userInfo == null) {
            return;
        }
        if (userInfo.qqStatus) {
            if (presenter != null) {
                // 1: QQ
                presenter.unbindPlatform(1);
            }
        } else {
            Platform platform = LoginHelper.getQqPlatform();
            LoginHelper.authorize(platform, new SimplePlatformActionListener(this) {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    // Gets null when the platform has no exported data; in that case nothing is
                    // sent to the presenter.
                    ThirdPlatformUserInfo thirdPlatformUserInfo = exportThirdPlatformUserInfo(platform);
                    if (thirdPlatformUserInfo != null && presenter != null) {
                        // Type 1 marks the data as QQ, the same code that unbindPlatform receives
                        // for QQ.
                        thirdPlatformUserInfo.type = 1;
                        presenter.bindThirdPlatform(thirdPlatformUserInfo);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    super.onError(platform, i, throwable);
                    // The base listener's onError runs first, then the user sees the
                    // authorization-failure toast.
                    ToastHelper.show(AccountManagerActivity.this, getString(R.string.sdk_authorize_fail_str));
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    // A cancelled authorization is only logged, so the row stays as it was.
                    LogUtil.info("授权取消！");
                }
            });
        }
    }

    /**
     * Same flow as the QQ row, with platform code 2 for both unbinding and the bound data's type.
     */
    @OnClick(R.id.wechat_bind_status)
    public void onWechatBindStatusClick(View view) {
        if (userInfo == null) {
            return;
        }
        if (userInfo.wxStatus) {
            if (presenter != null) {
                // 2: WeChat
                presenter.unbindPlatform(2);
            }
        } else {
            Platform platform = LoginHelper.getWechatPlatform();
            LoginHelper.authorize(platform, new SimplePlatformActionListener(this) {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    ThirdPlatformUserInfo thirdPlatformUserInfo = exportThirdPlatformUserInfo(platform);
                    if (thirdPlatformUserInfo != null && presenter != null) {
                        thirdPlatformUserInfo.type = 2;
                        presenter.bindThirdPlatform(thirdPlatformUserInfo);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    super.onError(platform, i, throwable);
                    ToastHelper.show(AccountManagerActivity.this, getString(R.string.sdk_authorize_fail_str));
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    LogUtil.info("授权取消！");
                }
            });
        }
    }

    /**
     * Changing the password requires a bound phone; with an empty phone only a hint toast appears.
     */
    @OnClick(R.id.item_modify_password)
    public void onItemModifyPasswordClick(View view) {
        if (userInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(userInfo.phone)) {
            ToastHelper.show(this, getString(R.string.mpwd_bind_phone_hint_str));
        } else {
            ModifyPasswordActivity.start(AccountManagerActivity.this);
        }
    }

    /**
     * BindPhoneNumberActivity posts this event after saving the new phone, and it is handled on
     * the main thread. The handler refreshes this screen's rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindPhoneSuccessed(BindPhoneSuccessed bindPhoneSuccessed) {
        if (presenter != null) {
            presenter.refreshUserInfo();
        }
    }

    /**
     * With an empty phone, the number text is cleared and the status text is left unchanged. With
     * a phone, the status reads "change" and the number is formatted. For each platform, a bound
     * account shows the bound text in the secondary colour; an unbound one shows the click-to-bind
     * text in azure. For example, qqStatus true and wxStatus false gives a grey QQ row and an
     * azure WeChat row.
     */
    @Override
    public void showUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (TextUtils.isEmpty(userInfo.phone)) {
            phoneNumberView.setText(null);
        } else {
            phoneBindStatus.setText(getString(R.string.change_phone_number));
            phoneNumberView.setText(StringUtil.formatPhone(StringUtil.getPhoneText(
                    AccountManagerActivity.this, userInfo.phone)));
        }
        if (userInfo.qqStatus) {
            qqBindStatus.setText(getString(R.string.has_bind_str));
            qqBindStatus.setTextColor(getResources().getColor(R.color.font_color_secondary));
        } else {
            qqBindStatus.setText(getString(R.string.click_bind));
            qqBindStatus.setTextColor(getResources().getColor(R.color.font_color_azure));
        }
        if (userInfo.wxStatus) {
            wechatBindStatus.setText(getString(R.string.has_bind_str));
            wechatBindStatus.setTextColor(getResources().getColor(R.color.font_color_secondary));
        } else {
            wechatBindStatus.setText(getString(R.string.click_bind));
            wechatBindStatus.setTextColor(getResources().getColor(R.color.font_color_azure));
        }
    }

    /**
     * Reads the platform's stored authorization data as a JSON string and maps it with Gson. An
     * empty export returns null, so the callers skip the bind.
     */
    private ThirdPlatformUserInfo exportThirdPlatformUserInfo(Platform platform) {
        String data = platform.getDb().exportData();
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        return GsonHelper.fromJson(ThirdPlatformUserInfo.class, data);
    }

    /**
     * The presenter reports a change to the user info, and the screen answers by refreshing again
     * so the rows match the new state.
     */
    @Override
    public void onChangedUserInfo(UserInfo userInfo) {
        if (presenter != null) {
            presenter.refreshUserInfo();
        }
    }
}
