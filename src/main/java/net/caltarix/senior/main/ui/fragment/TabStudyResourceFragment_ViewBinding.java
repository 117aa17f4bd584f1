/*
 * Binds sixteen views of TabStudyResourceFragment from a root view into its fields under
 * ButterKnife's Unbinder contract, and routes clicks on five of them to onViewClicked. The five
 * clickable views are stored both in the fragment and privately here, so that unbind can detach
 * their listeners. The other eleven are only assigned. unbind, allowed once, nulls all sixteen
 * fields on the fragment, and the fragment's null checks after onDestroyView rely on that.
 */
package net.caltarix.senior.main.ui.fragment;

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

public class TabStudyResourceFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind sees the null and throws.
   */
  private TabStudyResourceFragment target;

  /**
   * Private copies of the clickable views, so their listeners can still be cleared after the
   * fragment's own fields are nulled.
   */
  private View tvBoughtView;

  private View tvRetryView;

  private View tvCodeScanView;

  private View titleIvBoughtView;

  private View titleCodeScanView;

  @UiThread
  public TabStudyResourceFragment_ViewBinding(final TabStudyResourceFragment target, View source) {
    this.target = target;

    View view;
    // For a view that is both a field and a click target, the view is found once and then cast. A
    // missing id or a wrong type throws here, and the description names both uses.
    view = Utils.findRequiredView(source, R.id.tv_bought, "field 'tvBought' and method 'onViewClicked'");
    target.tvBought = Utils.castView(view, R.id.tv_bought, "field 'tvBought'", TextView.class);
    tvBoughtView = view;
    // Debounced: a click is dropped if another debounced click, on any view, happened before the
    // main thread ran its next queued task. Tapping the title and body buttons in quick succession
    // therefore reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_retry, "field 'tvRetry' and method 'onViewClicked'");
    target.tvRetry = Utils.castView(view, R.id.tv_retry, "field 'tvRetry'", TextView.class);
    tvRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_code_scan, "field 'tvCodeScan' and method 'onViewClicked'");
    target.tvCodeScan = Utils.castView(view, R.id.tv_code_scan, "field 'tvCodeScan'", TextView.class);
    tvCodeScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivDot = Utils.findRequiredViewAsType(source, R.id.iv_dot, "field 'ivDot'", ImageView.class);
    // The web view field is bound from the id define_sliding_desc_layout, not from an id named
    // after the field.
    target.wvContent = Utils.findRequiredViewAsType(source, R.id.define_sliding_desc_layout, "field 'wvContent'", CustomWebView.class);
    view = Utils.findRequiredView(source, R.id.title_iv_bought, "field 'titleIvBought' and method 'onViewClicked'");
    target.titleIvBought = Utils.castView(view, R.id.title_iv_bought, "field 'titleIvBought'", ImageView.class);
    titleIvBoughtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_code_scan, "field 'titleCodeScan' and method 'onViewClicked'");
    target.titleCodeScan = Utils.castView(view, R.id.title_code_scan, "field 'titleCodeScan'", ImageView.class);
    titleCodeScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.titleIvDot = Utils.findRequiredViewAsType(source, R.id.title_iv_dot, "field 'titleIvDot'", ImageView.class);
    target.defineTitle = Utils.findRequiredViewAsType(source, R.id.define_title, "field 'defineTitle'", TextView.class);
    target.headerBarLayout = Utils.findRequiredViewAsType(source, R.id.define_header_bar_layout, "field 'headerBarLayout'", RelativeLayout.class);
    target.headShadowView = Utils.findRequiredView(source, R.id.head_shadow_view, "field 'headShadowView'");
    target.headTitleView = Utils.findRequiredViewAsType(source, R.id.head_title_view, "field 'headTitleView'", TextView.class);
    target.slidingContentLayout = Utils.findRequiredViewAsType(source, R.id.sliding_content_layout, "field 'slidingContentLayout'", RelativeLayout.class);
    target.headerInfoBoardLayout = Utils.findRequiredViewAsType(source, R.id.header_info_board_layout, "field 'headerInfoBoardLayout'", RelativeLayout.class);
    // The fragment reads headerInfoBoardLayout's measured height and sets slidingView's scroll
    // listener, so both must stay bound for onLayoutReady to work.
    target.slidingView = Utils.findRequiredViewAsType(source, R.id.slidingdrawer, "field 'slidingView'", SlidingView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabStudyResourceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBought = null;
    target.tvRetry = null;
    target.llEmpty = null;
    target.tvCodeScan = null;
    target.ivDot = null;
    target.wvContent = null;
    target.titleIvBought = null;
    target.titleCodeScan = null;
    target.titleIvDot = null;
    target.defineTitle = null;
    target.headerBarLayout = null;
    target.headShadowView = null;
    target.headTitleView = null;
    target.slidingContentLayout = null;
    target.headerInfoBoardLayout = null;
    target.slidingView = null;

    // Listeners come off after the fields are nulled, using the private copies. Each anonymous
    // listener captures the fragment, so leaving one attached would keep the fragment reachable
    // from its view.
    tvBoughtView.setOnClickListener(null);
    tvBoughtView = null;
    tvRetryView.setOnClickListener(null);
    tvRetryView = null;
    tvCodeScanView.setOnClickListener(null);
    tvCodeScanView = null;
    titleIvBoughtView.setOnClickListener(null);
    titleIvBoughtView = null;
    titleCodeScanView.setOnClickListener(null);
    titleCodeScanView = null;
  }
}
