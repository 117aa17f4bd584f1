/*
 * Connects WrongBookSubjectListActivity to its layout. The constructor looks up each view by id
 * from a root view, stores it in the activity's field, and routes the five clickable views to
 * onViewClicked through debouncing listeners. It then loads the three string arrays from
 * resources. unbind undoes this by clearing every view field and click listener, and it must be
 * called at most once per binding.
 */
package net.caltarix.senior.homework.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.CustomWebView;
import net.caltarix.senior.main.ui.view.SlidingView;

public class WrongBookSubjectListActivity_ViewBinding implements Unbinder {
    private WrongBookSubjectListActivity target;

    /**
     * Clickable views are held here as well, so unbind can still detach their listeners after it
     * has nulled the activity's fields; the back button has no activity field at all.
     */
    private View tvTypeView;
    private View ivTypeResetView;
    private View tvStarView;
    private View ivStarResetView;
    private View backButtonView;

    @UiThread
    public WrongBookSubjectListActivity_ViewBinding(final WrongBookSubjectListActivity target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.define_sliding_desc_layout, "field 'webView'", CustomWebView.class);
        target.slidingView = Utils.findRequiredViewAsType(source, R.id.slidingdrawer, "field 'slidingView'", SlidingView.class);
        target.headerInfoBoardLayout = Utils.findRequiredViewAsType(source, R.id.header_info_board_layout, "field 'headerInfoBoardLayout'", LinearLayout.class);
        target.llHeaderInfo = Utils.findRequiredViewAsType(source, R.id.ll_header_info, "field 'llHeaderInfo'", LinearLayout.class);
        target.headChooseBoardView = Utils.findRequiredViewAsType(source, R.id.head_choose_board_view, "field 'headChooseBoardView'", RelativeLayout.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.define_title, "field 'titleView'", TextView.class);
        target.headTitleView = Utils.findRequiredViewAsType(source, R.id.head_title_view, "field 'headTitleView'", TextView.class);

        // Clickable views are found once, cast into the field, kept locally and given a listener,
        // so the field and the listener share one view instance.
        View tvType = Utils.findRequiredView(source, R.id.tv_type, "field 'tvType' and method 'onViewClicked'");
        target.tvType = Utils.castView(tvType, R.id.tv_type, "field 'tvType'", TextView.class);
        tvTypeView = tvType;
        // Rapid repeated clicks are dropped before they reach onViewClicked, so a double tap opens
        // one dialog, not two.
        tvType.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onViewClicked(source);
            }
        });

        View ivTypeReset = Utils.findRequiredView(source, R.id.iv_type_reset, "field 'ivTypeReset' and method 'onViewClicked'");
        target.ivTypeReset = Utils.castView(ivTypeReset, R.id.iv_type_reset, "field 'ivTypeReset'", ImageView.class);
        ivTypeResetView = ivTypeReset;
        ivTypeReset.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onViewClicked(source);
            }
        });

        target.rlType = Utils.findRequiredViewAsType(source, R.id.rl_type, "field 'rlType'", RelativeLayout.class);

        View tvStar = Utils.findRequiredView(source, R.id.tv_star, "field 'tvStar' and method 'onViewClicked'");
        target.tvStar = Utils.castView(tvStar, R.id.tv_star, "field 'tvStar'", TextView.class);
        tvStarView = tvStar;
        tvStar.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onViewClicked(source);
            }
        });

        View ivStarReset = Utils.findRequiredView(source, R.id.iv_star_reset, "field 'ivStarReset' and method 'onViewClicked'");
        target.ivStarReset = Utils.castView(ivStarReset, R.id.iv_star_reset, "field 'ivStarReset'", ImageView.class);
        ivStarResetView = ivStarReset;
        ivStarReset.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onViewClicked(source);
            }
        });

        target.rlStar = Utils.findRequiredViewAsType(source, R.id.rl_star, "field 'rlStar'", RelativeLayout.class);
        // shadow is only shown or hidden, so it is bound as a plain View with no cast.
        target.shadow = Utils.findRequiredView(source, R.id.shadow, "field 'shadow'");
        target.slidingBarLayout = Utils.findRequiredViewAsType(source, R.id.define_sliding_bar_layout, "field 'slidingBarLayout'", RelativeLayout.class);

        // The back button is bound only for its click; onViewClicked matches it by id and calls
        // goBack.
        View defaultBtnBack = Utils.findRequiredView(source, R.id.default_btn_back, "method 'onViewClicked'");
        backButtonView = defaultBtnBack;
        defaultBtnBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onViewClicked(source);
            }
        });

        // The arrays come from the root view's context, so they follow that context's resource
        // configuration.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.subjectTypeArray = res.getStringArray(R.array.subjectTypeArray);
        target.subjectValueArray = res.getStringArray(R.array.subjectValueArray);
        target.starTextArray = res.getStringArray(R.array.starTextArray);
    }

    @Override
    @CallSuper
    public void unbind() {
        WrongBookSubjectListActivity target = this.target;
        // A second call throws, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail instead of running twice.
        this.target = null;

        target.webView = null;
        target.slidingView = null;
        target.headerInfoBoardLayout = null;
        target.llHeaderInfo = null;
        target.headChooseBoardView = null;
        target.titleView = null;
        target.headTitleView = null;
        target.tvType = null;
        target.ivTypeReset = null;
        target.rlType = null;
        target.tvStar = null;
        target.ivStarReset = null;
        target.rlStar = null;
        target.shadow = null;
        target.slidingBarLayout = null;

        // Listeners are removed through the stored views, since the activity fields are already
        // null and the back button was never stored on the activity.
        tvTypeView.setOnClickListener(null);
        tvTypeView = null;
        ivTypeResetView.setOnClickListener(null);
        ivTypeResetView = null;
        tvStarView.setOnClickListener(null);
        tvStarView = null;
        ivStarResetView.setOnClickListener(null);
        ivStarResetView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
