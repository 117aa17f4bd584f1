/*
 * Connects CheckHistoryActivity's annotated fields to views found in a source view, and wires the
 * home text's click to onViewClicked. The constructor looks up each view by id and fails if one is
 * missing or of the wrong type. unbind clears the fields and the click listener, and it may run
 * only once.
 */
package net.caltarix.senior.homework.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireListView;

public class CheckHistoryActivity_ViewBinding implements Unbinder {
  private CheckHistoryActivity target;

  private View tvHomeView;

  @UiThread
  public CheckHistoryActivity_ViewBinding(final CheckHistoryActivity target, View source) {
    this.target = target;

    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.content, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    // The home view is also kept in tvHomeView, so unbind can remove its listener after the
    // target's field has been nulled.
    View view = Utils.findRequiredView(source, R.id.tv_home, "field 'tvHome' and method 'onViewClicked'");
    target.tvHome = Utils.castView(view, R.id.tv_home, "field 'tvHome'", TextView.class);
    tvHomeView = view;
    // ButterKnife's debouncing listener drops clicks that follow too closely on an accepted one,
    // so rapid taps finish the screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    target.lvCheckHistory = Utils.findRequiredViewAsType(source, R.id.lv_check_history, "field 'lvCheckHistory'", AdmireListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckHistoryActivity target = this.target;
    // A second call finds target already null and throws, so each binding must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.appBarLayout = null;
    target.tvHome = null;
    target.llEmpty = null;
    target.lvCheckHistory = null;

    // Removing the listener drops the reference to the activity that the anonymous click handler
    // holds.
    tvHomeView.setOnClickListener(null);
    tvHomeView = null;
  }
}
