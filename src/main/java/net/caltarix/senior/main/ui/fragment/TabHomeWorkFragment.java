/*
 * Shows the homework home tab: a collapsing header, scan and history entry points, and a list of
 * wrong-book entries for the logged-in user. refreshUserInfo is the central step. It reads the
 * current user, updates both avatar views, and then either loads the books or shows the empty
 * state. It runs from initViews, from onLoginUserInfo and from refreshRunnable. Selecting tab 0
 * posts refreshRunnable with a 2 second delay, and onDetach cancels it. Each book returned by
 * WrongBookBiz becomes one row built by createWrongBookView, whose icon and card color come from
 * three parallel subject tables.
 */
package net.caltarix.senior.main.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.List;

import net.caltarix.senior.R;
import net.caltarix.senior.homework.ui.activity.CheckHistoryActivity;
import net.caltarix.senior.homework.ui.activity.WrongBookSubjectListActivity;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.biz.WrongBookBiz;
import net.caltarix.senior.main.event.MainTabChanged;
import net.caltarix.senior.main.model.WrongBookBean;
import net.caltarix.senior.main.ui.activity.MainScanActivity;
import net.caltarix.senior.main.ui.view.AdmireImageView;
import net.caltarix.senior.system.UmengEventConst;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.user.ui.activity.UserInfoSettingActivity;
import net.caltarix.senior.util.DateUtil;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabHomeWorkFragment extends BaseTabFragment {

    /**
     * Collapse distance in pixels past which the compact header and its shadow appear; createView
     * sets it from 70dp through ScreenUtil.dp2px.
     */
    private int shadowOffsetThreshold = 0;

    @BindView(R.id.btn_code_scan) ImageView btnCodeScan;
    @BindView(R.id.app_bar_layout) AppBarLayout appBarLayout;
    @BindView(R.id.define_header_bar_layout) View headerBarLayout;
    @BindView(R.id.iv_head) AdmireImageView ivHead;
    @BindView(R.id.ll_check_history) LinearLayout llCheckHistory;
    @BindView(R.id.ll_wrong_book) LinearLayout llWrongBook;
    @BindView(R.id.card_objective) CardView cardObjective;
    @BindView(R.id.card_subjective) CardView cardSubjective;
    @BindView(R.id.ll_wrong_book_empty) LinearLayout llWrongBookEmpty;
    @BindView(R.id.title_code_scan) ImageView titleCodeScan;
    @BindView(R.id.title_iv_head) AdmireImageView titleIvHead;
    @BindView(R.id.head_shadow_view) View headShadowView;
    @BindView(R.id.tv_not_login) TextView tvNotLogin;

    /**
     * Handle returned by ButterKnife.bind; onDestroyView unbinds through it, which nulls every
     * bound view field of this fragment.
     */
    Unbinder unbinder4;

    @Nullable
    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.tab_home_work, container, false);
        unbinder4 = ButterKnife.bind(this, contentView);
        shadowOffsetThreshold = ScreenUtil.dp2px(activity, 70f);
        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshUserInfo();

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                LogUtil.error("ViewHelper", "verticalOffset: " + verticalOffset
                        + "  ,  getTotalScrollRange:" + appBarLayout.getTotalScrollRange());
                // AppBarLayout reports 0 when fully expanded and a negative offset as it
                // collapses, so negating gives the collapsed distance. With a 210 px threshold, an
                // offset of -250 shows the compact header and shadow, while -100 hides them.
                if(- verticalOffset >= shadowOffsetThreshold) {
                    headerBarLayout.setVisibility(View.VISIBLE);
                    headShadowView.setVisibility(View.VISIBLE);
                } else {
                    headerBarLayout.setVisibility(View.GONE);
                    headShadowView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Snapshot from the last refreshUserInfo call; onViewClicked reads it to decide whether an
     * avatar tap counts as a login event, so it can lag behind the real login state until the next
     * refresh.
     */
    UserInfo userInfo;

    private void showEmptyState(boolean showEmptyState){
        // Skips all visibility changes once the hosting activity is finishing.
        if(activity.isFinishing()) return;
        if(showEmptyState) {
            llWrongBookEmpty.setVisibility(View.VISIBLE);
            llWrongBook.setVisibility(View.GONE);
        } else {
            llWrongBookEmpty.setVisibility(View.GONE);
            llWrongBook.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A logged-in user gets their avatar on both the expanded and the compact header plus a
     * wrong-book load; without a user, the default avatar, the not-logged-in hint and the empty
     * state are shown and no load is started.
     */
    private void refreshUserInfo() {
        userInfo = UserBiz.getInstance().getUserInfo((Context) activity);
        if(userInfo != null) {
            ivHead.setImage(userInfo.headImage);
            titleIvHead.setImage(userInfo.headImage);
            tvNotLogin.setVisibility(View.GONE);
            loadWrongBooks();
        } else {
            ivHead.setImage(R.mipmap.headimg_default);
            titleIvHead.setImage(R.mipmap.headimg_default);
            tvNotLogin.setVisibility(View.VISIBLE);
            showEmptyState(true);
        }
    }

    @Override
    public void onLoginUserInfo(UserInfo userInfo) {
        // Re-reads the user right away when login info arrives, rather than waiting for the
        // delayed tab refresh.
        refreshUserInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound field through the binding; the wrong-book callback checks llWrongBook
        // for null to notice this.
        unbinder4.unbind();
    }

    @OnClick({R.id.iv_head, R.id.ll_check_history, R.id.card_objective, R.id.card_subjective
            , R.id.title_code_scan, R.id.title_iv_head, R.id.btn_code_scan})
    public void onViewClicked(View view) {
        // The title-bar and body scan buttons share one case, as do the two avatar views, so both
        // copies of each control behave the same; each case also logs a Umeng event named for its
        // entry point.
        switch (view.getId()) {
            case R.id.title_code_scan:
            case R.id.btn_code_scan:
                MainScanActivity.launchCodeScan(activity);
                UmengEventConst.logEvent(activity, "index_scan");
                break;
            case R.id.card_objective:
                MainScanActivity.startTableScan();
                UmengEventConst.logEvent(activity, "index_objective");
                break;
            case R.id.card_subjective:
                MainScanActivity.startSubjectiveScan();
                UmengEventConst.logEvent(activity, "index_subjective");
                break;
            case R.id.iv_head:
            case R.id.title_iv_head:
                UserInfoSettingActivity.openUserInfoSetting(activity);
                // Counts the tap as a login event only when the last refresh found no user, since
                // the settings screen opens either way.
                if(userInfo == null) UmengEventConst.logEvent(activity, "index_login");
                break;
            case R.id.ll_check_history:
                CheckHistoryActivity.openCheckHistory(activity);
                UmengEventConst.logEvent(activity, "index_history");
                break;
        }
    }

    //加载错题本
    private void loadWrongBooks() {
        // Results arrive in onNext, and each delivery replaces the whole list of rows.
        WrongBookBiz.getInstance().loadWrongBooks(activity, new SimpleObserver<List<WrongBookBean>>(activity) {
            @Override
            public void onNext(List<WrongBookBean> wrongBookBeans) {
                super.onNext(wrongBookBeans);
                // The response can land after the activity finishes or after onDestroyView has
                // unbound the views; in that case llWrongBook is null and the result is dropped.
                if(activity.isFinishing() || llWrongBook == null) return;

                // A null or empty list falls through to the empty state, the same view a
                // logged-out user sees.
                if(wrongBookBeans != null && wrongBookBeans.size() != 0) {
                    showEmptyState(false);
                    // Clears rows from a previous load first, so repeated refreshes do not append
                    // duplicates.
                    llWrongBook.removeAllViews();
                    for(int i = 0, size = wrongBookBeans.size(); i < size; i++) {
                        llWrongBook.addView(createWrongBookView(wrongBookBeans.get(i)));
                    }
                } else {
                    showEmptyState(true);
                }
            }
        });
    }

    /**
     * Parallel tables: position i in subjectNames selects subjectIcons[i] and subjectColors[i].
     * All three hold nine entries. A new subject must go in at the same position in each table,
     * since the lookup loop is bounded by subjectNames.length alone.
     */
    private static final String[] subjectNames = {
            "语文", "数学", "英语", "物理", "化学", "生物", "思想政治", "历史", "地理"
    };

    private static final int[] subjectIcons = {
            R.mipmap.icon_wrongbook_chinese, R.mipmap.icon_wrongbook_math,
            R.mipmap.icon_wrongbook_english, R.mipmap.icon_wrongbook_physics,
            R.mipmap.icon_wrongbook_chemistry, R.mipmap.icon_wrongbook_biology,
            R.mipmap.icon_wrongbook_politics, R.mipmap.icon_wrongbook_history, R.mipmap.icon_wrongbook_geography
    };

    private static final int[] subjectColors = {
            R.color.wrong_book_chinese, R.color.wrong_book_math, R.color.wrong_book_english,
            R.color.wrong_book_physics, R.color.wrong_book_chemistry, R.color.wrong_book_biology,
            R.color.wrong_book_politics, R.color.wrong_book_history, R.color.wrong_book_geography
    };

    /**
     * Builds one clickable row for a book; a subject not found in subjectNames, including a null
     * quizSubject, keeps the universal icon and color.
     */
    private View createWrongBookView(WrongBookBean wrongBookBean) {
        View view = getLayoutInflater().inflate(R.layout.item_wrong_book_layout, null);
        TextView tvSubject = (TextView) view.findViewById(R.id.tv_subject);
        TextView tvCount = (TextView) view.findViewById(R.id.tv_count);
        TextView tvLastTime = (TextView) view.findViewById(R.id.tv_last_time);
        ImageView ivBookCover = (ImageView) view.findViewById(R.id.iv_book_cover);
        CardView cardView = (CardView) view.findViewById(R.id.card_count);

        int iconRes = R.mipmap.icon_wrongbook_universal;
        int color = R.color.wrong_book_universal;
        // The loop does not break, but the names are distinct, so at most one index matches. A
        // subject equal to subjectNames[1] picks subjectIcons[1] and subjectColors[1].
        for(int i = 0, length = subjectNames.length; i < length; i++){
            if(subjectNames[i].equalsIgnoreCase(wrongBookBean.quizSubject)) {
                iconRes = subjectIcons[i];
                color = subjectColors[i];
            }
        }
        ivBookCover.setImageResource(iconRes);
        tvSubject.setText(wrongBookBean.quizSubject);
        // Counts above 999 are capped in the label: 1200 shows 999+, while 42 shows 42, each
        // followed by the same unit suffix.
        tvCount.setText(wrongBookBean.count > 999 ? "999+ 题" : wrongBookBean.count + " 题");
        cardView.setCardBackgroundColor(getResources().getColor(color));
        tvLastTime.setText(DateUtil.formatTimestamp(wrongBookBean.latest));
        // The bean rides on the view as its tag, so the click handler reads the subject from the
        // tapped row itself.
        view.setTag(wrongBookBean);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WrongBookBean wrongBookBean1 = (WrongBookBean) view.getTag();
                WrongBookSubjectListActivity.start(activity, wrongBookBean1.quizSubject);
            }
        });
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMainTabChanged(MainTabChanged data) {
        // Tab index 0 is this tab. Removing any pending refresh before posting means several
        // switches within two seconds produce a single refresh, 2 seconds after the last switch.
        if(data.tabIndex == 0) {
            UmengEventConst.logEvent(activity, "index");
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 2000L);
        }
    }

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshUserInfo();
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops a refresh still queued so it cannot touch views or the activity after the fragment
        // is detached.
        handler.removeCallbacks(refreshRunnable);
    }
}
