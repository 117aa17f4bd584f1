/*
 * Connects TabHomeWorkFragment's view fields and click handler to its inflated layout. The
 * constructor looks up each required view by id, casts it to the field's type and stores it
 * directly in the fragment's package-private fields. Seven of these views also get a debounced
 * listener that forwards to onViewClicked. unbind reverses this by nulling the fragment's fields
 * and detaching the listeners, and it can succeed only once per binding.
 */
package net.caltarix.senior.main.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireImageView;

public class TabHomeWorkFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being filled; unbind sets it to null, which is how a second unbind is detected.
   */
  private TabHomeWorkFragment target;

  /**
   * Clickable views kept only so unbind can remove their listeners later.
   */
  private View btnCodeScanView;
  private View ivHeadView;
  private View llCheckHistoryView;
  private View cardObjectiveView;
  private View cardSubjectiveView;
  private View titleCodeScanView;
  private View titleIvHeadView;

  @UiThread
  public TabHomeWorkFragment_ViewBinding(TabHomeWorkFragment target, View source) {
    this.target = target;

    // Reused for each clickable lookup; a view missing from the layout makes findRequiredView
    // throw, with the quoted description naming the field and method that needed it.
    View view;
    view = Utils.findRequiredView(source, R.id.btn_code_scan, "field 'btnCodeScan' and method 'onViewClicked'");
    // castView throws if the view is not of the declared field type, so the layout and the field
    // types must agree.
    target.btnCodeScan = Utils.castView(view, R.id.btn_code_scan, "field 'btnCodeScan'", ImageView.class);
    btnCodeScanView = view;
    // The debouncing listener lets a rapid double tap reach onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without click handlers are only looked up and assigned.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.headerBarLayout = Utils.findRequiredView(source, R.id.define_header_bar_layout, "field 'headerBarLayout'");
    view = Utils.findRequiredView(source, R.id.iv_head, "field 'ivHead' and method 'onViewClicked'");
    target.ivHead = Utils.castView(view, R.id.iv_head, "field 'ivHead'", AdmireImageView.class);
    ivHeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_check_history, "field 'llCheckHistory' and method 'onViewClicked'");
    target.llCheckHistory = Utils.castView(view, R.id.ll_check_history, "field 'llCheckHistory'", LinearLayout.class);
    llCheckHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_objective, "field 'cardObjective' and method 'onViewClicked'");
    target.cardObjective = Utils.castView(view, R.id.card_objective, "field 'cardObjective'", CardView.class);
    cardObjectiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_subjective, "field 'cardSubjective' and method 'onViewClicked'");
    target.cardSubjective = Utils.castView(view, R.id.card_subjective, "field 'cardSubjective'", CardView.class);
    cardSubjectiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llWrongBookEmpty = Utils.findRequiredViewAsType(source, R.id.ll_wrong_book_empty, "field 'llWrongBookEmpty'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.title_code_scan, "field 'titleCodeScan' and method 'onViewClicked'");
    target.titleCodeScan = Utils.castView(view, R.id.title_code_scan, "field 'titleCodeScan'", ImageView.class);
    titleCodeScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_iv_head, "field 'titleIvHead' and method 'onViewClicked'");
    target.titleIvHead = Utils.castView(view, R.id.title_iv_head, "field 'titleIvHead'", AdmireImageView.class);
    titleIvHeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.headShadowView = Utils.findRequiredView(source, R.id.head_shadow_view, "field 'headShadowView'");
    target.tvNotLogin = Utils.findRequiredViewAsType(source, R.id.tv_not_login, "field 'tvNotLogin'", TextView.class);
    // llWrongBook gets no listener here; the fragment attaches listeners to each row it adds.
    target.llWrongBook = Utils.findRequiredViewAsType(source, R.id.ll_wrong_book, "field 'llWrongBook'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabHomeWorkFragment target = this.target;
    // A second unbind throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields is what lets callbacks in the fragment detect a destroyed view with a
    // null check.
    target.btnCodeScan = null;
    target.appBarLayout = null;
    target.headerBarLayout = null;
    target.ivHead = null;
    target.llCheckHistory = null;
    target.cardObjective = null;
    target.cardSubjective = null;
    target.llWrongBookEmpty = null;
    target.titleCodeScan = null;
    target.titleIvHead = null;
    target.headShadowView = null;
    target.tvNotLogin = null;
    target.llWrongBook = null;

    // Each listener reaches the fragment through its forwarding call, so the listeners are removed
    // before the view references are dropped.
    btnCodeScanView.setOnClickListener(null);
    btnCodeScanView = null;
    ivHeadView.setOnClickListener(null);
    ivHeadView = null;
    llCheckHistoryView.setOnClickListener(null);
    llCheckHistoryView = null;
    cardObjectiveView.setOnClickListener(null);
    cardObjectiveView = null;
    cardSubjectiveView.setOnClickListener(null);
    cardSubjectiveView = null;
    titleCodeScanView.setOnClickListener(null);
    titleCodeScanView = null;
    titleIvHeadView.setOnClickListener(null);
    titleIvHeadView = null;
  }
}
