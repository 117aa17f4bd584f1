/*
 * Shows the student's check history as a list, or an empty view when there is none. onCreate binds
 * the views and sets up the header, and onGlobalLayoutComplete places the header into the app bar
 * with the title. Every onStart reloads the histories through CheckHistoryBiz behind a loading
 * dialog. Results are copied into the histories list, and refreshList creates the adapter on the
 * first non-empty load and afterwards only notifies it.
 */
package net.caltarix.senior.homework.ui.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.homework.biz.CheckHistoryBiz;
import net.caltarix.senior.homework.model.HistoryBean;
import net.caltarix.senior.homework.ui.adapter.CheckHistoryListAdapter;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.ui.view.AdmireListView;
import net.caltarix.senior.main.ui.view.HeadBarSimpleView;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

@Route(path = "/needLogin/checkHistory")
public class CheckHistoryActivity extends BaseActivity {
    /**
     * Not bound by ButterKnife; it is filled in initHeadBar from the BaseActivity header.
     */
    HeadBarSimpleView headBar;

    @BindView(R.id.content) CoordinatorLayout coordinatorLayout;
    @BindView(R.id.app_bar_layout) AppBarLayout appBarLayout;
    @BindView(R.id.tv_home) TextView tvHome;
    @BindView(R.id.ll_empty) LinearLayout llEmpty;
    @BindView(R.id.lv_check_history) AdmireListView lvCheckHistory;

    private ArrayList<HistoryBean> histories = new ArrayList<>();
    private CheckHistoryListAdapter adapter;

    /**
     * Navigates through ARouter by the same path declared in the Route annotation above, so the
     * two strings must stay equal.
     */
    public static final void openCheckHistory(BaseActivity activity) {
        ARouter.getInstance()
                .build("/needLogin/checkHistory")
                .navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_history);
        // bind must follow setContentView, because it looks the views up by id in the layout just
        // inflated.
        ButterKnife.bind(this);
        initHeadBar();
    }

    private void initHeadBar() {
        headBar = (HeadBarSimpleView) getHeadBar();
        headBar.setHeadBackgroundColor(Color.TRANSPARENT);
        headBar.findViewById(R.id.define_header_span_line).setVisibility(View.GONE);
        headBar.setRightBtnVisibility(View.GONE);
        // The header's menu slot is reused as a help button that opens the H5 help page tagged
        // with this screen's name.
        ImageView btnHelp = (ImageView) headBar.findHeaderChildView(R.id.define_btn_menu);
        btnHelp.setVisibility(View.VISIBLE);
        btnHelp.setImageResource(R.mipmap.help_icon_1);
        headBar.setClickListener(new int[]{R.id.define_btn_menu}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.startWithUrl(CheckHistoryActivity.this, ApiConst.getSmartFactoryH5Url2(CheckHistoryActivity.this) + "/helps/tag?name=诊断历史");
            }
        });
    }

    @OnClick(R.id.tv_home)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onGlobalLayoutComplete(View contentView) {
        super.onGlobalLayoutComplete(contentView);
        // The app bar is arranged here with the check-history title, after BaseActivity's layout
        // callback, rather than in onCreate.
        ViewHelper.setupAppBar(appBarLayout, headBar, getString(R.string.check_history_str));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart instead of onCreate refetches the list each time the screen becomes
        // visible again, for example after returning from another screen.
        loadHistories();
    }
    private void loadHistories() {
        showLoadingDialog();
        //获取历史记录数据
        CheckHistoryBiz.getInstance().loadHistories(this, new SimpleObserver<List<HistoryBean>>() {
            @Override
            public void onNext(List<HistoryBean> historyBeens) {
                super.onNext(historyBeens);

                hideLoadingDialog();
                //控制页面显示内容
                if (historyBeens == null || historyBeens.size() == 0) {
                    // A null or empty result only swaps in the empty view; the histories list
                    // keeps any items from an earlier load, and the background colour is left
                    // unchanged.
                    llEmpty.setVisibility(View.VISIBLE);
                    lvCheckHistory.setVisibility(View.GONE);
                } else {
                    coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.bg_color_empty));
                    llEmpty.setVisibility(View.GONE);
                    lvCheckHistory.setVisibility(View.VISIBLE);
                    lvCheckHistory.requestLayout();
                    // The same list object is cleared and refilled rather than replaced, because
                    // it is the one handed to adapter.setItems on the first load.
                    histories.clear();
                    histories.addAll(historyBeens);
                    refreshList();
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                // On error only the dialog closes, and the list and empty views keep whatever
                // state they had.
                hideLoadingDialog();
            }

        });
    }

    //列表开始加载数据
    private void refreshList() {
        // Setup runs once, on the first non-empty load; later loads reach the else branch, which
        // relies on histories having just been refilled.
        if (adapter == null) {
            adapter = new CheckHistoryListAdapter(this);
            lvCheckHistory.setHasFixedSize(true);
            lvCheckHistory.setItemAnimator(new DefaultItemAnimator());
            adapter.setItems(histories);
            lvCheckHistory.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
