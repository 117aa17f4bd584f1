/*
 * Connects MyAccountAct's view fields and its recharge click handler to the views found in a
 * source view, and undoes this in unbind. The constructor looks up each required view by id and
 * casts it to the field's type. unbind nulls the fields and removes the click listener; it may run
 * once, and a second call throws.
 */
package net.caltarix.senior.user.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.HeadBarSimpleView;
import net.caltarix.senior.main.ui.view.SolidViewPager;

public class MyAccountAct_ViewBinding implements Unbinder {
  private MyAccountAct target;

  /**
   * Kept so unbind can remove the click listener from the recharge button.
   */
  private View viewGoToPay;

  @UiThread
  public MyAccountAct_ViewBinding(final MyAccountAct target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout or the view has another type; the quoted field
    // name is used in that message.
    target.myAccountBalance = Utils.findRequiredViewAsType(source, R.id.my_account_balance, "field 'myAccountBalance'", TextView.class);
    target.dealHistoryTab = Utils.findRequiredViewAsType(source, R.id.deal_history_tab, "field 'dealHistoryTab'", TabLayout.class);
    target.dealHistoryVp = Utils.findRequiredViewAsType(source, R.id.deal_history_vp, "field 'dealHistoryVp'", SolidViewPager.class);
    target.headBarSimpleView = Utils.findRequiredViewAsType(source, R.id.define_head_bar_layout, "field 'headBarSimpleView'", HeadBarSimpleView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    view = Utils.findRequiredView(source, R.id.go_to_pay, "method 'onClickEvent'");
    viewGoToPay = view;
    // The debouncing listener filters rapid repeat taps before forwarding the click to
    // onClickEvent with the clicked view, whose id the handler switches on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickEvent(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyAccountAct target = this.target;
    // A null target marks the bindings as already cleared, which is why a second unbind fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myAccountBalance = null;
    target.dealHistoryTab = null;
    target.dealHistoryVp = null;
    target.headBarSimpleView = null;
    target.appBarLayout = null;

    viewGoToPay.setOnClickListener(null);
    viewGoToPay = null;
  }
}
