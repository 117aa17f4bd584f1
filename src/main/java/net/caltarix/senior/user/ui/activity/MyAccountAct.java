/*
 * Shows the user's coin balance above two tabbed deal-history pages (orders and spending), with
 * buttons for recharging and for a help page. onCreate binds the views and builds the head bar,
 * tab strip and pager. Once the global layout completes, it adds the app bar shadow listener and
 * asks MyAccountBiz to refresh the history. Balance and history arrive as EventBus messages on the
 * main thread: balance messages update the text, and history messages go through
 * HistoryPagerAdapter to whichever fragment instance currently holds each page.
 */
package net.caltarix.senior.user.ui.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.ui.view.HeadBarSimpleView;
import net.caltarix.senior.main.ui.view.IHeadbarView;
import net.caltarix.senior.main.ui.view.SolidViewPager;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.system.UmengEventConst;
import net.caltarix.senior.thirdparty.paycenter.activity.RechargeCenterActivity;
import net.caltarix.senior.user.biz.MyAccountBiz;
import net.caltarix.senior.user.event.CoinBalanceChangedMessage;
import net.caltarix.senior.user.event.DealHistoryChangedMessage;
import net.caltarix.senior.user.model.ConsumeHistoryBean;
import net.caltarix.senior.user.model.RechargeHistoryBean;
import net.caltarix.senior.user.ui.fragment.ConsumeDealHistoryFragment;
import net.caltarix.senior.user.ui.fragment.DealHistoryFragment;
import net.caltarix.senior.user.ui.fragment.RechargeDealHistoryFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的账户
 * 有2个fragment
 * 订单记录: @see RechargeDealHistoryFragment
 * 消费记录: @see ConsumeDealHistoryFragment
 */
@Route(path = "/needLogin/myAccount")
public class MyAccountAct extends BaseActivity {

    @BindView(R.id.my_account_balance)
    TextView myAccountBalance;
    @BindView(R.id.deal_history_tab)
    TabLayout dealHistoryTab;
    @BindView(R.id.deal_history_vp)
    SolidViewPager dealHistoryVp;
    @BindView(R.id.define_head_bar_layout)
    HeadBarSimpleView headBarSimpleView;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;

    /**
     * Assigned in initHeadBar; the history event handler reaches both pages' fragments only
     * through this adapter.
     */
    private HistoryPagerAdapter historyAdapter;

    public static void startMyAccount(BaseActivity activity) {
        ARouter.getInstance().build("/needLogin/myAccount").navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        // Must follow setContentView, because binding looks the annotated views up in the inflated
        // layout; before it every @BindView field is null.
        ButterKnife.bind(this);
        setHeadTitle(getString(R.string.my_account_str));

        initHeadBar();
    }

    /**
     * Besides the head bar, this also builds the pager and tab strip, so it must run after
     * binding.
     */
    private void initHeadBar() {
        IHeadbarView headbarView = getHeadBar();
        headbarView.setRightBtnVisibility(View.GONE);
        // The head bar's menu button is reused as a help button: the right button is hidden and
        // this view is shown with a help icon.
        ImageView ivHelp = (ImageView) headbarView.findHeaderChildView(R.id.define_btn_menu);
        ivHelp.setVisibility(View.VISIBLE);
        ivHelp.setImageResource(R.mipmap.help_icon_1);

        headbarView.setClickListener(new int[]{R.id.define_btn_menu}, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The help URL is the base returned by ApiConst plus a fixed help path carrying
                // this screen's tag name.
                WebViewActivity.startWithUrl(MyAccountAct.this, ApiConst.getSmartFactoryH5Url2(MyAccountAct.this) + "/helps/tag?name=我的账户");
            }
        });

        // The adapter has to be set before setupWithViewPager, which builds the tabs from the
        // adapter's count and page titles.
        dealHistoryVp.setAdapter(historyAdapter = new HistoryPagerAdapter(getSupportFragmentManager()));
        dealHistoryTab.setSelectedTabIndicatorColor(getResources().getColor(R.color.bg_color_primary));
        dealHistoryTab.setTabTextColors(getResources().getColor(R.color.bg_font_sys_hint), getResources().getColor(R.color.black));

        dealHistoryTab.setTabMode(TabLayout.MODE_FIXED);
        dealHistoryTab.setTabGravity(TabLayout.GRAVITY_CENTER);

        // add line
        LinearLayout linearLayout = (LinearLayout) dealHistoryTab.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.divider_width_50dp));

        // Creates one tab per adapter page, in page order: tab 0 shows orders and tab 1 shows
        // spending.
        dealHistoryTab.setupWithViewPager(dealHistoryVp);
    }

    @Override
    public void onGlobalLayoutComplete(View rootView) {
        appBarLayout.addOnOffsetChangedListener(
                new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // The offset is 0 only while the app bar is fully expanded; any collapse
                        // gives a negative offset, which shows the shadow under the head bar.
                        if(verticalOffset == 0) {
                            headBarSimpleView.setHeaderShadowVisibility(View.GONE);
                        } else {
                            headBarSimpleView.setHeaderShadowVisibility(View.VISIBLE);
                        }
                    }
                });

        // The history refresh starts only after the first layout pass has completed, not in
        // onCreate.
        MyAccountBiz.getInstance().refreshDealHistory(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinBalanceChangedMessage(CoinBalanceChangedMessage message) {
        // Messages without an account are ignored, so the last shown balance stays.
        if(message == null || message.account == null) { return; }
        myAccountBalance.setText(message.account.getDisplayCoins());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDealHistoryChangedMessage(DealHistoryChangedMessage message) {
        // Either part of the message may be null; each non-null part is bound to its own page, so
        // one message can update one or both tabs.
        if(message.rechargeHistory != null) {
            historyAdapter.addRechargeHistory(message.rechargeHistory);
        }
        if(message.consumeHistory != null) {
            historyAdapter.addConsumeHistory(message.consumeHistory);
        }
    }

    @OnClick(R.id.go_to_pay)
    public void onClickEvent(View view) {
        // Only go_to_pay is bound to this handler, so the switch has a single case.
        switch (view.getId()) {
            case R.id.go_to_pay:
                RechargeCenterActivity.start(this);

                // The click event is logged after the recharge screen is started, each time the
                // button is tapped.
                UmengEventConst.logEvent(this, "click_recharge");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Serves two fixed pages: position 0 is the order (recharge) history and position 1 the
     * spending (consume) history. The two fragment fields start as fresh instances but are
     * replaced in instantiateItem by whatever the fragment manager actually attaches.
     */
    public static class HistoryPagerAdapter extends FragmentPagerAdapter {
        private DealHistoryFragment consumeFragment = new ConsumeDealHistoryFragment();
        private DealHistoryFragment rechargeFragment = new RechargeDealHistoryFragment();

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Any position other than 0 or 1 yields null; getCount keeps the pager to those two.
            if(position == 1) {
                fragment = consumeFragment;
            } else if(position == 0) {
                fragment = rechargeFragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the fragment manager may return restored fragments instead of getItem's.
            Object item = super.instantiateItem(container, position);
            // Storing the attached instance makes addConsumeHistory and addRechargeHistory bind
            // data into the fragment the user sees, not into an unattached one created at
            // construction.
            if(position == 1) {
                consumeFragment = (DealHistoryFragment) item;
            } else if(position == 0) {
                rechargeFragment = (DealHistoryFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence titleString = "";
            // Titles follow the same position mapping as getItem: 0 is orders, 1 is spending.
            if(position == 1) {
                titleString = "消费记录";
            } else if(position == 0) {
                titleString = "订单记录";
            }
            return titleString;
        }

        /**
         * Delegates to the spending page's bindData; what "add" means for paging is decided by the
         * fragment.
         */
        public void addConsumeHistory(ConsumeHistoryBean paging) {
            consumeFragment.bindData(paging);
        }

        public void addRechargeHistory(RechargeHistoryBean paging) {
            rechargeFragment.bindData(paging);
        }
    }
}
