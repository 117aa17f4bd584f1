/*
 * Shows one subject's wrong-question list as a web page in a CustomWebView, beneath a header that
 * collapses as the page scrolls and that holds two filter chips, one for question type and one for
 * importance. The subject comes from the launch extra. All setup (title, header measurements,
 * WebViewHelper, scroll listener, page load) happens in onGlobalLayoutComplete. The chips, their
 * bottom-sheet dialogs and the reset icons change subjectName, topicType and importance.
 * pushFilterToWeb then sends all three to the page, and it is called again whenever the page URL
 * changes. webViewHelper is null until onGlobalLayoutComplete has run, so pushFilterToWeb must not
 * be reached before then.
 */
package net.caltarix.senior.homework.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.model.FilterItemBean;
import net.caltarix.senior.main.ui.view.BottomSheetDialog;
import net.caltarix.senior.main.ui.view.CustomWebView;
import net.caltarix.senior.main.ui.view.SlidingView;
import net.caltarix.senior.main.webengine.H5Json;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.main.webengine.WebViewHelper;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.ViewHelper;

/**
 * Views and string arrays are filled in by ButterKnife.bind in onCreate, so none of the annotated
 * fields may be used before that call.
 */
public class WrongBookSubjectListActivity extends BaseActivity {
    @BindView(R.id.define_sliding_desc_layout)
    CustomWebView webView;
    @BindView(R.id.slidingdrawer)
    SlidingView slidingView;
    /**
     * Stays null until onGlobalLayoutComplete creates it, which is why onActivityResult checks it.
     */
    private WebViewHelper webViewHelper;
    @BindView(R.id.header_info_board_layout)
    LinearLayout headerInfoBoardLayout;
    @BindView(R.id.ll_header_info)
    LinearLayout llHeaderInfo;
    @BindView(R.id.head_choose_board_view)
    RelativeLayout headChooseBoardView;
    @BindView(R.id.define_title)
    TextView titleView;
    @BindView(R.id.head_title_view)
    TextView headTitleView;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.iv_type_reset)
    ImageView ivTypeReset;
    @BindView(R.id.rl_type)
    RelativeLayout rlType;
    @BindView(R.id.tv_star)
    TextView tvStar;
    @BindView(R.id.iv_star_reset)
    ImageView ivStarReset;
    @BindView(R.id.rl_star)
    RelativeLayout rlStar;
    @BindView(R.id.shadow)
    View shadow;
    @BindView(R.id.define_sliding_bar_layout)
    RelativeLayout slidingBarLayout;

    @BindArray(R.array.subjectTypeArray)
    String[] subjectTypeArray;

    @BindArray(R.array.subjectValueArray)
    String[] subjectValueArray;

    @BindArray(R.array.starTextArray)
    String[] starTextArray;

    /**
     * Full measured height of the header board in pixels; it is also used, divided by the web view
     * scale, as the page's top padding.
     */
    private int headerInfoHeight;
    /**
     * Scroll distance at which the header stops moving and pins; only the choose board and sliding
     * bar stay visible below that point.
     */
    private int slidingThreshold;

    /**
     * Filter state sent to the page; an empty topicType and an importance of -1 mean no filter has
     * been picked.
     */
    private String subjectName = "";
    private String topicType = "";
    private int importance = -1;


    /**
     * The subject travels under the key "subject_type", which onGlobalLayoutComplete reads back as
     * subjectName.
     */
    public static void start(BaseActivity baseActivity, String subjectType) {
        Bundle bundle = new Bundle();
        bundle.putString("subject_type", subjectType);
        ActivityUtil.startActivity(baseActivity, WrongBookSubjectListActivity.class, bundle, -1, false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_book_subject_list);
        ButterKnife.bind(this);
    }


    /**
     * Runs after layout rather than in onCreate, so the measured heights of the choose board and
     * sliding bar are already known when the threshold is computed.
     */
    @Override
    public void onGlobalLayoutComplete(View view) {
        super.onGlobalLayoutComplete(view);
        final Intent intent = getIntent();
        // Without the extra, subjectName stays "", and the title shows only the wrong-book string.
        if (intent.hasExtra("subject_type")) {
            subjectName = intent.getStringExtra("subject_type");
        }
        StringBuilder topTitle = new StringBuilder(subjectName).append(getString(R.string.wrong_book_str));
        titleView.setText(topTitle.toString());
        titleView.setVisibility(View.GONE);
        headTitleView.setText(topTitle.toString());
        ViewHelper.measure(headerInfoBoardLayout);
        headerInfoHeight = headerInfoBoardLayout.getMeasuredHeight();
        // For example, a header of 300 px with a 60 px choose board and a 50 px sliding bar gives
        // a threshold of 300 - 60 - 50 = 190.
        slidingThreshold = headerInfoHeight - headChooseBoardView.getMeasuredHeight() - slidingBarLayout.getMeasuredHeight();
        webViewHelper = new WebViewHelper(this, webView);
        webViewHelper.setUiHandler(new WebViewContract.IEventUIHandler() {
            @Override
            public void onTitleInfoChanged(WebViewContract.TitleInfo info) {
                setHeadTitle(info.title);
            }

            @Override
            public void onUrlChanged(String currPageUrl) {
                // Each new page gets the current filters and a top padding so its content starts
                // below the header; a 300 px header at scale 2.0 gives 150.
                if (webView != null) {
                    pushFilterToWeb();
                    CustomWebView.setContentTopPadding(webView, (int) (headerInfoHeight / webView.getScale()));
                }
            }

            @Override
            public BaseFragment getFragment() {
                return null;
            }

            @Override
            public String handleEvent(int eid, JsonObject param) {
                return null;
            }
        });
        slidingView.setScrollListener(new SlidingView.ScrollListener() {
            @Override
            public void onPositionChanged(int scrolledY) {
                LogUtil.error("onScroll: " + scrolledY);
            }

            @Override
            public void onDescScrolled(int scrolledY) {
                // From the threshold on, the header is pinned at -slidingThreshold and turns
                // opaque white; otherwise it moves one to one with the scroll.
                if (scrolledY >= slidingThreshold) {
                    slidingBarLayout.setBackgroundColor(Color.WHITE);
                    llHeaderInfo.setBackgroundColor(Color.WHITE);
                    shadow.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);

                    // Only chips with no selection (reset icon gone) switch between the grey and
                    // white backgrounds; a selected chip keeps its blue oval.
                    if (ivTypeReset.getVisibility() == View.GONE) {
                        rlType.setBackgroundResource(R.drawable.bg_rectangle_f8f8f8);
                    }
                    if (ivStarReset.getVisibility() == View.GONE) {
                        rlStar.setBackgroundResource(R.drawable.bg_rectangle_f8f8f8);
                    }
                    // With a 190 threshold, scrolling to 250 or 400 leaves the header at -190.
                    if (headerInfoBoardLayout.getTranslationY() != -slidingThreshold) {
                        headerInfoBoardLayout.setTranslationY(-slidingThreshold);
                    }
                } else {
                    titleView.setVisibility(View.GONE);
                    shadow.setVisibility(View.GONE);


                    if (ivTypeReset.getVisibility() == View.GONE) {
                        rlType.setBackgroundResource(R.drawable.bg_rectangle_white);
                    }
                    if (ivStarReset.getVisibility() == View.GONE) {
                        rlStar.setBackgroundResource(R.drawable.bg_rectangle_white);
                    }

                    llHeaderInfo.setBackgroundColor(getResources().getColor(R.color.bg_color_empty));
                    slidingBarLayout.setBackgroundColor(0);
                    // With a 190 threshold, scrolling to 100 moves the header up by 100 px.
                    headerInfoBoardLayout.setTranslationY(-scrolledY);
                }
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onClosed() {
            }
        });
        String url = ApiConst.getSmartFactoryH5Url2(this) + "/wrong-question/list";
        webViewHelper.loadUrl(url);
    }

    /**
     * Pairs display names with values by index, so every index of subjectTypeArray needs an entry
     * in subjectValueArray; the values are Strings.
     */
    public ArrayList<FilterItemBean> getSubjectTypeFilters() {
        int length = subjectTypeArray.length;
        ArrayList<FilterItemBean> list = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            FilterItemBean bean = new FilterItemBean();
            bean.name = subjectTypeArray[i];
            bean.value = subjectValueArray[i];
            list.add(bean);
        }
        return list;
    }

    /**
     * Each value is the boxed index (0 for the first star text), which is the Integer that
     * onSelected reads back as importance.
     */
    public ArrayList<FilterItemBean> getStarFilters() {
        int length = starTextArray.length;
        ArrayList<FilterItemBean> list = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            FilterItemBean bean = new FilterItemBean();
            bean.name = starTextArray[i];
            bean.value = i;
            list.add(bean);
        }
        return list;
    }

    /**
     * @param type 0：表示学科分类，1：表示重要性
     */
    public void showFilterDialog(final ArrayList<FilterItemBean> filterList, final int type) {
        // Adds one menu item per filter entry, carrying that entry as its tag, plus a bottom
        // cancel item. A selection casts value to Integer when type is 1 and to String when type
        // is 0, matching the two list builders; any other type changes nothing but still pushes
        // and dismisses.
        final BottomSheetDialog dialog = BottomSheetDialog.newInstance(this);
        for (int i = 0; i < filterList.size(); i++) {
            final FilterItemBean bean = filterList.get(i);
            BottomSheetDialog.MenuItem item = new BottomSheetDialog.MenuItem<FilterItemBean>() {

                @Override
                public void onSelected(FilterItemBean item) {
                    if (1 == type) {
                        importance = (Integer) item.value;
                        tvStar.setText(item.name);
                        tvStar.setTextColor(Color.WHITE);
                        ivStarReset.setVisibility(View.VISIBLE);
                        rlStar.setBackgroundResource(R.drawable.bg_oval_blue);
                    } else if (0 == type) {
                        topicType = (String) item.value;
                        tvType.setText(item.name);
                        tvType.setTextColor(Color.WHITE);
                        ivTypeReset.setVisibility(View.VISIBLE);
                        rlType.setBackgroundResource(R.drawable.bg_oval_blue);
                    }

                    // The page is updated before the dialog closes; every pick, even a repeat of
                    // the current one, triggers a push.
                    pushFilterToWeb();
                    dialog.dismiss();
                }
            };
            item.title = bean.name;
            item.tag = bean;
            dialog.addItem(item);
        }
        // Cancel only closes the sheet and leaves the filters and chips unchanged.
        BottomSheetDialog.MenuItem item = new BottomSheetDialog.MenuItem<Object>() {

            @Override
            public void onSelected(Object item) {
                dialog.dismiss();
            }
        };
        item.title = getString(R.string.cancel);
        item.textColor = Color.parseColor("#A0ABB5");
        dialog.bindBottomItem(item);
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Sends all three fields every time, with "" and -1 for unset filters, so the page always
     * receives the full filter state rather than a change. The message id passed with it is fixed
     * at 31.
     */
    private void pushFilterToWeb() {
        H5Json json = new H5Json();
        json.put("subject", subjectName);
        json.put("topicType", topicType);
        json.put("importance", Integer.valueOf(importance));

        webViewHelper.callJs(31, json.toString());
    }

    @OnClick({R.id.default_btn_back, R.id.iv_type_reset, R.id.tv_type, R.id.iv_star_reset, R.id.tv_star})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.default_btn_back:
                goBack();
                break;
            case R.id.iv_star_reset:
                // Resetting restores the same defaults as the field initializers and the chip's
                // unselected look, then pushes the cleared filter to the page.
                importance = -1;
                tvStar.setText(R.string.importance_str);
                tvStar.setTextColor(getResources().getColor(R.color.font_color_secondary));
                ivStarReset.setVisibility(View.GONE);
                rlStar.setBackgroundResource(R.drawable.bg_rectangle_white);

                pushFilterToWeb();
                break;
            case R.id.iv_type_reset:
                topicType = "";
                tvType.setText(R.string.subject_type);
                tvType.setTextColor(getResources().getColor(R.color.font_color_secondary));
                ivTypeReset.setVisibility(View.GONE);
                rlType.setBackgroundResource(R.drawable.bg_rectangle_white);

                pushFilterToWeb();
                break;
            case R.id.tv_star:
                // The filter lists are rebuilt from the bound arrays on every tap.
                ArrayList<FilterItemBean> starList = getStarFilters();
                showFilterDialog(starList, 1);
                break;
            case R.id.tv_type:
                ArrayList<FilterItemBean> typeList = getSubjectTypeFilters();
                showFilterDialog(typeList, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before the helper exists are not forwarded.
        if (webViewHelper != null) {
            webViewHelper.onActivityResult(requestCode, resultCode, data);
        }
    }
}
