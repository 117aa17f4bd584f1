/*
 * Connects PurchasedProductsActivity's view fields and its home-button click to the views found in
 * a source view, and clears them in unbind. tv_home is both a field and the click target, so it is
 * looked up once and then cast. headBarView is not set here; the activity assigns it itself.
 */
package net.caltarix.senior.user.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class PurchasedProductsActivity_ViewBinding implements Unbinder {
  private PurchasedProductsActivity target;

  /**
   * Kept so unbind can remove the home button's click listener.
   */
  private View viewTvHome;

  @UiThread
  public PurchasedProductsActivity_ViewBinding(final PurchasedProductsActivity target,
      View source) {
    this.target = target;

    View view;
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.lvBought = Utils.findRequiredViewAsType(source, R.id.lv_bought, "field 'lvBought'", RecyclerView.class);
    // Looked up as a plain View first because the listener needs it as a View; castView then
    // checks that it is a TextView for the field.
    view = Utils.findRequiredView(source, R.id.tv_home, "field 'tvHome' and method 'onViewClicked'");
    target.tvHome = Utils.castView(view, R.id.tv_home, "field 'tvHome'", TextView.class);
    viewTvHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The handler takes no arguments, so the clicked view is not passed on.
        target.onViewClicked();
      }
    });
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchasedProductsActivity target = this.target;
    // A null target means unbind has already run; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.lvBought = null;
    target.tvHome = null;
    target.llEmpty = null;

    viewTvHome.setOnClickListener(null);
    viewTvHome = null;
  }
}
