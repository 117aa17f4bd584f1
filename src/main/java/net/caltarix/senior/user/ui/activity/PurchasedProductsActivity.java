/*
 * Lists the products the user has bought in a three-column grid, or an empty view with a button
 * back to the main screen when there are none. Each onResume reloads the list through DiscoveryBiz
 * behind a loading dialog, and showBoughtProducts switches between the grid and the empty view.
 * Tapping an item opens an audio player, a video player or a topic list, depending on the item's
 * content type. When a topic-list item has its new flag set, its entry, matched by purchase time,
 * is also removed from a per-user JSON list kept in preferences.
 */
package net.caltarix.senior.user.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.activity.MainActivity;
import net.caltarix.senior.main.ui.view.BaseRecyclerView;
import net.caltarix.senior.main.ui.view.HeadBarSimpleView;
import net.caltarix.senior.main.ui.view.NoFalshItemAnimator;
import net.caltarix.senior.mediaplayer.activity.PlayMainActivity;
import net.caltarix.senior.mediaplayer.activity.VideoPlayActivity;
import net.caltarix.senior.user.biz.DiscoveryBiz;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.BoughtProductInfoBean;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.user.ui.adapter.BoughtBookGridAdapter;
import net.caltarix.senior.user.ui.adapter.BoughtBookGridViewHolder;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.PreferenceUtil;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

/**
 * 我已购买的节目单
 */
@Route(path = "/needLogin/purchasedProducts")
public class PurchasedProductsActivity extends BaseActivity implements BoughtBookGridViewHolder.OptListener {

    public static final void start() {
        ARouter.getInstance().build("/needLogin/purchasedProducts").navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchased_products);
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        // headBarView has no @BindView, so it is set here by casting the base head bar; this
        // assumes the layout's head bar is a HeadBarSimpleView.
        headBarView = (HeadBarSimpleView) getHeadBar();
        headBarView.setHeadBackgroundColor(Color.TRANSPARENT);
        headBarView.findViewById(R.id.define_header_span_line).setVisibility(View.GONE);


        // The span count 3 is repeated in the item decoration below, so both must change together;
        // the decoration spaces items by 8dp.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        lvBought.setHasFixedSize(true);
        lvBought.setItemAnimator(new NoFalshItemAnimator());
        lvBought.setLayoutManager(layoutManager);
        lvBought.setAdapter(boughtAdapter = new BoughtBookGridAdapter());
        boughtAdapter.setOptListener(this);
        lvBought.addItemDecoration(new BaseRecyclerView.SimpleGridItemDecoration(this, ScreenUtil.dp2px(this, 8.0F), 3));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, not only on first creation, so returning from
        // another screen shows current purchases.
        loadBoughtProducts();
    }

    HeadBarSimpleView headBarView;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.lv_bought)
    RecyclerView lvBought;
    @BindView(R.id.tv_home)
    TextView tvHome;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;

    /**
     * 已购买产品列表
     */
    private BoughtBookGridAdapter boughtAdapter;

    public void loadBoughtProducts() {

        // Each showLoadingDialog is paired with hideLoadingDialog in both onNext and onError.
        showLoadingDialog();
        //获取已购课程列表
        DiscoveryBiz.getInstance().fetchBoughtProducts(this, new SimpleObserver<BoughtProductInfoBean>(this) {
            @Override
            public void onNext(BoughtProductInfoBean entry) {
                hideLoadingDialog();
                // products may be null; showBoughtProducts treats null like an empty list.
                showBoughtProducts(entry.products);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                hideLoadingDialog();
            }
        });
    }



    public void showBoughtProducts(ArrayList<BoughtProductInfoBean.BoughtItemInfo> products) {
        // Null and empty both show the empty view; the adapter keeps any earlier items, but the
        // grid is hidden.
        if (products == null || products.size() == 0) {
            llEmpty.setVisibility(View.VISIBLE);
            lvBought.setVisibility(View.GONE);
        } else {
            llEmpty.setVisibility(View.GONE);
            lvBought.setVisibility(View.VISIBLE);
            boughtAdapter.setItems(products);
            // Replaces all items and redraws the whole grid rather than notifying single changes.
            boughtAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onGlobalLayoutComplete(View rootView) {
        super.onGlobalLayoutComplete(rootView);

        // The collapsing head bar, titled with the bought string, is set up only once layout has
        // completed.
        ViewHelper.setupCollapsingHeadBar(appBarLayout, headBarView, getString(R.string.bought_str));
    }

    @OnClick(R.id.tv_home)
    public void onViewClicked() {
        MainActivity.start(this);
    }

    @Override
    public void onItemClick(View view, BoughtProductInfoBean.BoughtItemInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }

        // Content type 2 opens the audio player, 3 the video player, and any other value (such as
        // 1 or 0) the topic list.
        if (2 == itemInfo.salesPackContentType) {
            //音频
            PlayMainActivity.startWithProduct(this, itemInfo.product.id);
        } else if(3 == itemInfo.salesPackContentType) {
            //视频
            VideoPlayActivity.startByProductId(this, itemInfo.product.id, itemInfo.salesPackType);
        } else {

            //课程主题列表
            DiscoveryBiz.getInstance().openTopicList(this, itemInfo);

            // The stored-list cleanup runs only for topic-list items, after the list screen has
            // been opened.
            if (itemInfo.isNewIcon) {
                //有NEW标签时，清除NEW标签
                UserInfo userInfo = UserBiz.getInstance().getUserInfo(this);
                final String fileName = "GLOBAL_SETTING";
                // One list per user: a userId of 42 gives the key "bought_42" in the
                // GLOBAL_SETTING file.
                String key = "bought" + "_" + userInfo.userId;
                String json = PreferenceUtil.getString(this, fileName, key, "");
                ArrayList<BoughtProductInfoBean.BoughtItemInfo> infoBeanList = GsonHelper.fromJsonList(json, new TypeToken<ArrayList<BoughtProductInfoBean.BoughtItemInfo>>() {
                });
                // A missing or empty stored list leaves preferences untouched.
                if (infoBeanList == null || infoBeanList.size() == 0) {
                    return;
                }
                for (BoughtProductInfoBean.BoughtItemInfo bookInfo : infoBeanList) {
                    // Items are matched by boughtAt; only the first match is removed, and the
                    // break leaves the for-each loop right after the removal, before the iterator
                    // would step over the changed list.
                    if (itemInfo.boughtAt == bookInfo.boughtAt) {
                        infoBeanList.remove(bookInfo);
                        // The shortened list is serialised back under the same key, so the change
                        // persists across launches.
                        PreferenceUtil.putString(this, fileName, key, GsonHelper.toJson(infoBeanList));
                        break;
                    }
                }

            }
        }



    }

    @Override
    public boolean onItemLongClick(View view, BoughtProductInfoBean.BoughtItemInfo itemInfo) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }
}
