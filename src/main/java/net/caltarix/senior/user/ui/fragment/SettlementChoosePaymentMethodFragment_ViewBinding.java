/*
 * Connects SettlementChoosePaymentMethodFragment's list, title and coin fields to the views of its
 * inflated layout by id, and clears them again on unbind.
 */
package net.caltarix.senior.user.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireListView;

public class SettlementChoosePaymentMethodFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment between binding and unbind; null afterwards.
   */
  private SettlementChoosePaymentMethodFragment target;

  @UiThread
  public SettlementChoosePaymentMethodFragment_ViewBinding(SettlementChoosePaymentMethodFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the given
    // class; the quoted text names the field in that error.
    target.paymentMethodListView = Utils.findRequiredViewAsType(source, R.id.payment_method_list_view, "field 'paymentMethodListView'", AdmireListView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.define_title, "field 'titleView'", TextView.class);
    target.coinInfoView = Utils.findRequiredViewAsType(source, R.id.coin_info_view, "field 'coinInfoView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettlementChoosePaymentMethodFragment target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paymentMethodListView = null;
    target.titleView = null;
    target.coinInfoView = null;
  }
}
