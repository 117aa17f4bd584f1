/*
 * Shows the study-resource tab: a web page in a web view inside a sliding view under a header
 * board, plus purchased-product and code-scan buttons with red-dot badges. ButterKnife binds the
 * views in createView. onLayoutReady then wires the web view helper, computes the sliding offset
 * that drives header collapse and content padding, loads the page, and fetches purchased products
 * when a user is known. Each fetched product list is compared with the copy saved in preferences
 * under a per-user key to decide whether the badges show. Login changes and the retry button
 * reload the page through a shared runnable posted on the handler; tab-change events drive the
 * grade dialog and the offline empty state.
 */
package net.caltarix.senior.main.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.event.MainTabChanged;
import net.caltarix.senior.main.ui.activity.MainScanActivity;
import net.caltarix.senior.main.ui.view.CustomWebView;
import net.caltarix.senior.main.ui.view.SlidingView;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.main.webengine.WebViewHelper;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.system.UmengEventConst;
import net.caltarix.senior.user.biz.DiscoveryBiz;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.BoughtProductInfoBean;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.user.ui.activity.PurchasedProductsActivity;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.PreferenceUtil;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.net.NetworkUtil;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabStudyResourceFragment extends BaseTabFragment {

    Unbinder unbinder5;

    /**
     * Set from MainTabChanged events. onResume offers the grade dialog only while this is true.
     */
    private boolean tabSelected = false;

    @BindView(R.id.tv_bought)
    TextView tvBought;
    @BindView(R.id.tv_retry)
    TextView tvRetry;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.tv_code_scan)
    TextView tvCodeScan;
    @BindView(R.id.iv_dot)
    ImageView ivDot;
    @BindView(R.id.define_sliding_desc_layout)
    CustomWebView wvContent;
    @BindView(R.id.title_iv_bought)
    ImageView titleIvBought;
    @BindView(R.id.title_code_scan)
    ImageView titleCodeScan;
    @BindView(R.id.title_iv_dot)
    ImageView titleIvDot;
    @BindView(R.id.define_title)
    TextView defineTitle;
    @BindView(R.id.define_header_bar_layout)
    RelativeLayout headerBarLayout;
    @BindView(R.id.head_shadow_view)
    View headShadowView;
    @BindView(R.id.head_title_view)
    TextView headTitleView;
    @BindView(R.id.sliding_content_layout)
    RelativeLayout slidingContentLayout;
    @BindView(R.id.header_info_board_layout)
    RelativeLayout headerInfoBoardLayout;
    @BindView(R.id.slidingdrawer)
    SlidingView slidingView;

    private UserInfo userInfo;
    private WebViewHelper webViewHelper;
    /**
     * Distance in pixels the header board slides up before the header bar takes over. It also sets
     * the web content's top padding.
     */
    private int slidingOffset;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.tab_study_resource, container, false);
        // Binding must follow inflation because ButterKnife looks the ids up inside contentView.
        unbinder5 = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        // May be null when nobody is logged in; in that case no purchased products are fetched
        // below.
        userInfo = UserBiz.getInstance().getUserInfo((Context) activity);

        webViewHelper = new WebViewHelper(activity, wvContent);
        webViewHelper.setPageLoadListener(pageLoadListener);
        webViewHelper.setUiHandler(new WebViewContract.IEventUIHandler() {
            @Override
            public BaseFragment getFragment() {
                return null;
            }

            @Override
            public void onUrlChanged(String url) {
                if (wvContent != null) {
                    // The padding is divided by the web view's scale so that, once scaled, it
                    // spans slidingOffset pixels. For example, an offset of 240 at scale 2.0 gives
                    // a padding of 120. The null check covers URL changes that arrive after
                    // unbind.
                    CustomWebView.setContentTopPadding(wvContent, (int) (slidingOffset / wvContent.getScale()));
                }
            }

            @Override
            public String handleEvent(int eventCode, JsonObject eventData) {
                return "";
            }
        });

        // Header board height minus 20 dp. For example, a 300 px board on a 3.0-density screen
        // gives 300 - 60 = 240. The scroll listener and onUrlChanged both read this value.
        slidingOffset = headerInfoBoardLayout.getMeasuredHeight() - ScreenUtil.dpToPx(activity, 20);
        slidingView.setScrollListener(new SlidingView.ScrollListener() {
            @Override
            public void onDescScrolled(int offset) {
                // Past the threshold, the board is pinned at -slidingOffset and the opaque header
                // bar and shadow appear. Below it, the bar is hidden and the board moves up one
                // pixel per pixel scrolled. With slidingOffset 240, an offset of 100 gives
                // translationY -100, and an offset of 260 pins the board at -240.
                if (offset >= slidingOffset) {
                    headerBarLayout.setBackgroundColor(Color.WHITE);
                    headerBarLayout.setVisibility(View.VISIBLE);
                    headShadowView.setVisibility(View.VISIBLE);
                    // Skips redundant setTranslationY calls while the content keeps scrolling past
                    // the threshold.
                    if (headerInfoBoardLayout.getTranslationY() != -slidingOffset) {
                        headerInfoBoardLayout.setTranslationY(-slidingOffset);
                    }
                } else {
                    headerBarLayout.setVisibility(View.GONE);
                    headShadowView.setVisibility(View.GONE);
                    headerBarLayout.setBackgroundColor(Color.TRANSPARENT);
                    headerInfoBoardLayout.setTranslationY(-offset);
                }
            }

            @Override
            public void onPositionChanged(int position) {
                LogUtil.error("onScroll: " + position);
            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onOpened() {

            }
        });

        // The page address is the H5 base URL plus "/discover". refreshRunnable builds the same
        // address, so the two must change together.
        webViewHelper.loadUrl(ApiConst.getSmartFactoryH5Url2(activity)+"/discover");


        if (userInfo != null) {
            loadBoughtProducts();
        }
    }

    WebViewContract.PageLoadListener pageLoadListener = new WebViewContract.PageLoadListener() {
        @Override
        public void onLoadUrl(String url) {
            // Each URL load passes the URL to setHeadTitle.
            setHeadTitle(url);
        }

        @Override
        public void onLoadProgress(int progress) {

        }
    };

    @Override
    public void onLoginUserInfo(UserInfo newUserInfo) {
        userInfo = newUserInfo;
        // Products are fetched only once onLayoutReady has created webViewHelper. A login that
        // happens earlier is covered by the fetch in onLayoutReady itself.
        if (userInfo != null && webViewHelper != null) {
            loadBoughtProducts();
        }
        // Removing any pending run first means back-to-back login callbacks queue only one reload.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // webViewHelper is null until onLayoutReady, so a reload that runs before then does
            // nothing.
            if (webViewHelper != null)
                webViewHelper.loadUrl(ApiConst.getSmartFactoryH5Url2(activity) +"/discover");
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (tabSelected) {
            showGradeSelectDialogIfNeeded();
        }
    }

    private void showGradeSelectDialogIfNeeded() {
        UserInfo userInfo = UserBiz.getInstance().getUserInfo((Context) activity);
        // Reads the user fresh from UserBiz rather than from the field. The dialog appears only
        // for a logged-in user whose gradeNumber is 0, and it appears again on each resume or tab
        // selection while that value stays 0.
        if (userInfo != null && userInfo.gradeNumber == 0) {
            GradeSelectDialogFragment dialog = new GradeSelectDialogFragment();
            dialog.show(getActivity().getFragmentManager(), "");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMainTabChanged(MainTabChanged event) {

        // Only index 1 sets tabSelected; any other index clears it. Without network, the web view
        // is swapped for the empty layout, whose retry button reverses the swap.
        if (1 == event.tabIndex) {
            tabSelected = true;
            UmengEventConst.logEvent(activity, "materials");
            showGradeSelectDialogIfNeeded();
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                llEmpty.setVisibility(View.VISIBLE);
                wvContent.setVisibility(View.GONE);
            }
        } else {
            tabSelected = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and their click listeners. Because the binding throws on a second
        // unbind, this must run once per createView.
        unbinder5.unbind();
    }


    @OnClick({R.id.title_code_scan, R.id.title_iv_bought, R.id.tv_code_scan, R.id.tv_bought, R.id.tv_retry})
    public void onViewClicked(View view) {
        // Both purchased-product views share one branch, and both scan views share another, so the
        // title and body copies behave alike.
        switch (view.getId()) {
            case R.id.tv_bought:
            case R.id.title_iv_bought:
                if (null != userInfo) {
                    String userId = userInfo.userId;
                    // Records that this user has opened purchased products. updateBoughtDot reads
                    // this flag to keep the badge hidden while the saved list is unchanged.
                    PreferenceUtil.putBoolean(activity, "GLOBAL_SETTING", "bought_dot_" + userId, true);
                }

                // The dots are hidden even with no logged-in user, although in that case the flag
                // is not saved.
                ivDot.setVisibility(View.GONE);
                titleIvDot.setVisibility(View.GONE);
                PurchasedProductsActivity.start();
                UmengEventConst.logEvent(activity, "materials_purchase");
                break;
            case R.id.title_code_scan:
            case R.id.tv_code_scan:
                MainScanActivity.launchCodeScan((BaseActivity) getActivity());
                UmengEventConst.logEvent(activity, "materials_scan");
                break;
            case R.id.tv_retry:
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    // The reload, the product re-fetch and the view swap happen only when a
                    // network is available. Otherwise the empty layout stays and a toast is shown.
                    handler.post(refreshRunnable);

                    if (null != userInfo)
                        loadBoughtProducts();

                    llEmpty.setVisibility(View.GONE);
                    wvContent.setVisibility(View.VISIBLE);
                } else {
                    activity.showToast(getString(R.string.net_client_no_network));
                }
                break;
        }
    }

    ////////////////////// 已购买商品处理 ////////////////////////////

    private void loadBoughtProducts() {
        // The response is handled in onNext; the other observer callbacks keep SimpleObserver's
        // behaviour.
        DiscoveryBiz.getInstance().fetchBoughtProducts(activity, new SimpleObserver<BoughtProductInfoBean>(activity) {
            @Override
            public void onNext(BoughtProductInfoBean data) {
                handleBoughtProducts(data);
            }

        });
    }

    private void handleBoughtProducts(BoughtProductInfoBean data) {
        // userInfo is checked again here because onLoginUserInfo can replace it while the request
        // is in flight. A missing or empty product list leaves both the saved copy and the dots
        // untouched.
        if (data == null || userInfo == null) {
            return;
        }
        ArrayList<BoughtProductInfoBean.BoughtItemInfo> products = data.products;
        if (products == null || products.size() == 0) {
            return;
        }

        checkBoughtChanges(products);
    }

    private void checkBoughtChanges(ArrayList<BoughtProductInfoBean.BoughtItemInfo> newProducts) {
        // The saved-list key is "bought_" plus the user id, so user 42 gets "bought_42" and each
        // user has a separate baseline.
        StringBuilder builder = new StringBuilder("bought");
        builder.append("_");
        builder.append(userInfo.userId);
        String oldContent = PreferenceUtil.getString(activity, "GLOBAL_SETTING", builder.toString(), "");
        // The full list, flagged or not, is serialized and saved. Only items with isNewIcon take
        // part in the size and membership comparisons below.
        String newContent = GsonHelper.toJson(newProducts);

        ArrayList<BoughtProductInfoBean.BoughtItemInfo> newArray = filterEnabledItems(newProducts);
        int newSize = newArray.size();

        // On the first fetch for this user, the baseline is stored and the dots are shown if any
        // item is flagged, ignoring the clicked flag.
        if (TextUtils.isEmpty(oldContent)) {
            //保存数据
            PreferenceUtil.putString(activity, "GLOBAL_SETTING", builder.toString(), GsonHelper.toJson(newProducts));

            if (newSize > 0) {
                updateBoughtDot(false);
            }
            return;
        }

        // A case-insensitive match of the JSON strings counts as no change. In that case the dots
        // show only if the user has not yet tapped purchased products.
        if (oldContent.equalsIgnoreCase(newContent)) {
            //没有变化
            if (newSize > 0)
                updateBoughtDot(true);
            return;
        }

        //保存新数据
        PreferenceUtil.putString(activity, "GLOBAL_SETTING", builder.toString(), GsonHelper.toJson(newProducts));

        // The old saved list is parsed back and filtered the same way as the new one, so both
        // sides are compared as flagged-only lists.
        ArrayList<BoughtProductInfoBean.BoughtItemInfo> oldArray = filterEnabledItems(GsonHelper.fromJsonList(oldContent, new TypeToken<ArrayList<BoughtProductInfoBean.BoughtItemInfo>>() {
        }));

        int oldSize = oldArray.size();

        // With no flagged items, the dots keep their current state.
        if (newSize == 0)
            return;

        // A different count of flagged items forces the dots on, whatever the clicked flag says.
        if (oldSize != newSize) {
            //有变化
            updateBoughtDot(false);
            return;
        }

        // With equal counts, each old flagged item is looked up in the new flagged list by equals,
        // and the first miss forces the dots on. For example, old [A, B] against new [A, C] fails
        // at B. If every item is found, the dots are left as they are.
        for (int i = 0; i < newSize; i++) {
            if (!newArray.contains(oldArray.get(i))) {
                //有变化
                updateBoughtDot(false);
                return;
            }
        }
    }

    // 只保留带新标记的条目
    private ArrayList<BoughtProductInfoBean.BoughtItemInfo> filterEnabledItems(ArrayList<BoughtProductInfoBean.BoughtItemInfo> ideas) {

        // Keeps the input order and includes only items whose isNewIcon is true. An empty input
        // gives an empty list.
        ArrayList<BoughtProductInfoBean.BoughtItemInfo> enabled = new ArrayList<>();
        for (BoughtProductInfoBean.BoughtItemInfo idea : ideas) {
            if (idea.isNewIcon)
                enabled.add(idea);
        }
        return enabled;
    }

    private void updateBoughtDot(boolean showTopDot) {
        // Returns early when the fragment is detached or its views were unbound, since the product
        // response can arrive after onDestroyView.
        if (isDetached() || ivDot == null || titleIvDot == null) return;
        // Passing false forces both dots on. Passing true shows them only while the user's
        // bought_dot flag is unset.
        if (!showTopDot) {
            ivDot.setVisibility(View.VISIBLE);
            titleIvDot.setVisibility(View.VISIBLE);
        } else {

            // Every call reaches this point through handleBoughtProducts, which returns early when
            // userInfo is null.
            String userId = userInfo.userId;
            boolean hasClicked = PreferenceUtil.getBoolean(activity, "GLOBAL_SETTING", "bought_dot_" + userId, false);
            if (hasClicked) {
                ivDot.setVisibility(View.GONE);
                titleIvDot.setVisibility(View.GONE);
            } else {
                ivDot.setVisibility(View.VISIBLE);
                titleIvDot.setVisibility(View.VISIBLE);
            }
        }
    }


}
