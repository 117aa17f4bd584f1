/*
 * Shows the personal center tab as the view side of UserCentreContract. UserCentrePresenter,
 * created in createView, reports the user and work-group status back through showUserInfo and
 * showStatus. Loading is driven by refreshRunnable, which asks the presenter for user info, the
 * account and level status. It is posted with a 2 second delay from onResume and when tab index 2
 * is selected. EventBus messages update the coin balance and re-fetch the group count outside that
 * cycle. onDestroyView drops the presenter, and each path that calls it checks for null first.
 */
package net.caltarix.senior.main.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.login.ui.LoginActivity;
import net.caltarix.senior.main.AppData;
import net.caltarix.senior.main.event.MainTabChanged;
import net.caltarix.senior.main.ui.activity.AboutActivity;
import net.caltarix.senior.main.ui.activity.SettingActivity;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.ui.view.AdmireImageView;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.system.UmengEventConst;
import net.caltarix.senior.thirdparty.qiyucs.QiyuCSBiz;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.contract.UserCentreContract;
import net.caltarix.senior.user.event.CoinBalanceChangedMessage;
import net.caltarix.senior.user.event.WorkGroupCountChanged;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.user.presenter.UserCentrePresenter;
import net.caltarix.senior.user.ui.activity.MyAccountAct;
import net.caltarix.senior.user.ui.activity.UserInfoSettingActivity;
import net.caltarix.senior.user.ui.activity.WorkGroupActivity;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;
import net.caltarix.senior.util.telephone.TelephoneUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心类
 */
public class TabPersonalFragment extends BaseTabFragment implements UserCentreContract.View {

    @BindView(R.id.app_bar_layout) AppBarLayout appBarLayout;
    @BindView(R.id.btn_login_regist_view) TextView btnLoginRegistView;
    private UserCentrePresenter presenter;

    @BindString(R.string.me_str)
    String meStr;

    @BindView(R.id.item_my_account_balance) TextView itemMyAccountBalance;
    @BindView(R.id.item_my_work_group_count) TextView myWorkGroupCount;

    @BindView(R.id.user_head_image_view) AdmireImageView userHeadImageView;
    @BindView(R.id.name_view) TextView nameView;
    @BindView(R.id.num_id_view) TextView numIdView;

    @BindView(R.id.group_count_red_dot) View groupCountRedDot;

    @BindView(R.id.login_regist_layout) RelativeLayout loginRegistLayout;
    @BindView(R.id.login_user_info_layout) View loginUserInfoLayout;
    @BindView(R.id.tv_app_version) TextView mAppVersionView;

    @BindView(R.id.define_header_bar_layout) View headerBarLayout;
    @BindView(R.id.head_shadow_view) View headShadowView;

    /**
     * Last group count delivered through showStatus; -1 means none has arrived yet, and the group
     * click only stores a value of 0 or more.
     */
    private int workGroupCount = -1;

    @Nullable
    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_user_centre, container, false);
        ButterKnife.bind(this, contentView);
        presenter = new UserCentrePresenter(this);
        // Collapse distance at which the compact header shows: 100dp in pixels minus the toolbar
        // height, so 300 px minus a 168 px toolbar gives 132 px.
        headerOffsetThreshold = ScreenUtil.dp2px(activity, 100f) - activity.getResources().getDimensionPixelSize(R.dimen.toolBarHeight);
        return contentView;
    }

    /**
     * The field initializer runs when the fragment is constructed, before createView, so the value
     * computed there is kept despite the declaration order.
     */
    private int headerOffsetThreshold = 0;

    @Override
    protected void initViews() {
        mAppVersionView.setText(getString(R.string.cur_app_version_label_str, TelephoneUtil.getVersionName(activity)));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                LogUtil.error("ViewHelper", "verticalOffset: " + verticalOffset
                        + "  ,  getTotalScrollRange:" + appBarLayout.getTotalScrollRange());
                // Offset is 0 when expanded and grows negative while collapsing; with a 132 px
                // threshold, -150 shows the compact header and shadow, and -50 hides them.
                if(- verticalOffset >= headerOffsetThreshold) {
                    headerBarLayout.setVisibility(View.VISIBLE);
                    headShadowView.setVisibility(View.VISIBLE);
                } else {
                    headShadowView.setVisibility(View.GONE);
                    headerBarLayout.setVisibility(View.GONE);
                }
            }
        });

        // The login button's click goes through ViewHelper's observer rather than the @OnClick
        // handler below.
        ViewHelper.setOnClickObserver(btnLoginRegistView, new SimpleObserver<Object>(){
            @Override
            public void onNext(Object o) {
                LoginActivity.start(activity);
                UmengEventConst.logEvent(activity, "personal_login");
            }
        });
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        // A null user resets the logged-out view: red dot hidden, default avatar, name and ID
        // cleared, and balance and group count shown as zero.
        if(userInfo != null) {
            userHeadImageView.setImage(userInfo.headImage);
            nameView.setText(userInfo.getDisplayName(activity));
            numIdView.setText("用户ID : " + userInfo.numId);
            loginRegistLayout.setVisibility(View.GONE);
            loginUserInfoLayout.setVisibility(View.VISIBLE);
        } else {
            groupCountRedDot.setVisibility(View.GONE);
            userHeadImageView.setImage(R.mipmap.headimg_default);
            nameView.setText(null);
            numIdView.setText(null);
            loginRegistLayout.setVisibility(View.VISIBLE);
            loginUserInfoLayout.setVisibility(View.GONE);
            itemMyAccountBalance.setText("0.00");
            myWorkGroupCount.setText("0个");
        }
    }

    @OnClick({R.id.user_info_view, R.id.item_my_account_ev, R.id.item_homework_group, R.id.item_helper
            , R.id.item_about, R.id.btn_setting_view, R.id.btn_setting_view_1, R.id.item_online_customer_service})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_info_view:
                UserInfoSettingActivity.openUserInfoSetting(activity);
                break;
            case R.id.item_my_account_ev:
                MyAccountAct.startMyAccount(activity);
                UmengEventConst.logEvent(activity, "personal_wallet");
                break;
            case R.id.item_homework_group:
                WorkGroupActivity.openWorkGroupList(activity);
                UmengEventConst.logEvent(activity, "personal_group");
                // Stores the last shown group count under AppData key 1L, the same key
                // onWorkGroupCountChanged writes, and only once a real count has arrived.
                if(workGroupCount >= 0) {
                    AppData.putIntegerValue(activity, 1L, workGroupCount);
                }
                break;
            case R.id.item_helper:
                // Appends the help-center path to the base page URL from ApiConst and opens it in
                // the in-app web view.
                WebViewActivity.startWithUrl(activity, ApiConst.getSmartFactoryH5Url2(activity) + "/helps/center");
                break;
            case R.id.item_about:
                AboutActivity.start(activity);
                break;
            case R.id.btn_setting_view:
            // Both settings buttons share this case and the same event.
            case R.id.btn_setting_view_1:
                SettingActivity.startSettingPage(activity);
                UmengEventConst.logEvent(activity, "personal_set");
                break;
            case R.id.item_online_customer_service:
                QiyuCSBiz.openService(activity, "", "个人中心", "个人中心-客服统一入口");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume restarts the 2 second timer, so resuming and switching tabs in quick
        // succession still yield one refresh.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 2000L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the presenter gone, onLoginUserInfo and refreshRunnable become no-ops instead of
        // pushing results to a destroyed view.
        presenter = null;
    }

    @Override
    public void onLoginUserInfo(UserInfo userInfo) {
        if(presenter != null) presenter.loadUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinBalanceChangedMessage(CoinBalanceChangedMessage msg) {
        // Ignores messages without an account; otherwise the account formats its own coin text.
        if(msg != null && msg.account != null) {
            itemMyAccountBalance.setText(msg.account.getDisplayCoins());
        }
    }

    @Override
    public void showStatus(final int count, final boolean needPrompt) {
        // Updates go through handler instead of touching views directly, so workGroupCount changes
        // only when the posted task runs; a group tap before then still sees the previous value.
        handler.post(new Runnable() {
            @Override
            public void run() {
                workGroupCount = count;
                groupCountRedDot.setVisibility(needPrompt ? View.VISIBLE : View.GONE);
                myWorkGroupCount.setText(count + "个");
            }
        });
    }

    /**
     * Hands the hosting activity to the presenter as a BaseActivity.
     */
    @Override
    public BaseActivity getActivity2() {
        return activity;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkGroupCountChanged(WorkGroupCountChanged event) {
        // Re-fetches the count from UserBiz; the emitted object must be a UserInfo, or the cast in
        // onNext throws.
        UserBiz.getInstance().loadGroupCount(activity, new SimpleObserver(){
            public void applyGroupCount(UserInfo userInfo){
                int count = userInfo.groupCount;
                // Passing false hides the red dot, and storing the count under key 1L matches what
                // a tap on the group item records.
                showStatus(count, false);
                AppData.putIntegerValue(activity, 1L, count);
            }

            @Override
            public void onNext(Object o) {
                applyGroupCount((UserInfo) o);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMainTabChanged(MainTabChanged data) {
        // Tab index 2 is this tab; other indices are ignored.
        if(2 == data.tabIndex){
            UmengEventConst.logEvent(activity, "personal");
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 2000L);
        }
    }

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing once onDestroyView has cleared the presenter.
            if(presenter != null) {
                presenter.loadUserInfo();
                presenter.refreshAccount();
                presenter.checkLevelStatus();
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels a refresh still pending so it does not run after detach.
        handler.removeCallbacks(refreshRunnable);
    }
}
