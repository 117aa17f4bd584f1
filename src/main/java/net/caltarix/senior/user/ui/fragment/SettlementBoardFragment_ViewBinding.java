/*
 * Binds SettlementBoardFragment's view and string fields from its inflated layout and resources,
 * and wires the pay-way row's click to onPayWayItemClick. The constructor fills every field at
 * once, so every listed id must exist in the source view. unbind then clears the view fields and
 * the click listener. target and itemPayWayClickView are the state the two methods share, and
 * unbind may run only once per binding.
 */
package net.caltarix.senior.user.ui.fragment;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class SettlementBoardFragment_ViewBinding implements Unbinder {
  private SettlementBoardFragment target;

  /**
   * Kept separately so that unbind can detach the listener after target has been cleared.
   */
  private View itemPayWayClickView;

  @UiThread
  public SettlementBoardFragment_ViewBinding(final SettlementBoardFragment target, View source) {
    this.target = target;

    // Each findRequiredView call throws if the id is absent, and the AsType variants also throw
    // when the view is not of the given class; the description string names the field in that
    // error.
    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.define_title, "field 'titleView'", TextView.class);
    target.buyHintView = Utils.findRequiredViewAsType(source, R.id.buy_hint_view, "field 'buyHintView'", TextView.class);
    target.purchaseItemContentView = Utils.findRequiredViewAsType(source, R.id.purchase_item_content_view, "field 'purchaseItemContentView'", LinearLayoutCompat.class);
    target.purchaseItemContentLayout = Utils.findRequiredView(source, R.id.purchase_item_content_layout, "field 'purchaseItemContentLayout'");
    target.tvGoodDesView = Utils.findRequiredViewAsType(source, R.id.tv_good_des, "field 'tvGoodDesView'", TextView.class);
    target.tvPayWayView = Utils.findRequiredViewAsType(source, R.id.tv_pay_way, "field 'tvPayWayView'", TextView.class);
    target.couponInfoView = Utils.findRequiredViewAsType(source, R.id.tv_discount, "field 'couponInfoView'", TextView.class);
    target.couponItemArrow = Utils.findRequiredView(source, R.id.coupon_item_arrow, "field 'couponItemArrow'");
    target.needPayNumberLabelView = Utils.findRequiredViewAsType(source, R.id.need_pay_number_label_view, "field 'needPayNumberLabelView'", TextView.class);
    target.needPayNumberDesView = Utils.findRequiredViewAsType(source, R.id.need_pay_number_des_view, "field 'needPayNumberDesView'", TextView.class);
    target.itemCouponView = Utils.findRequiredView(source, R.id.item_coupon_view, "field 'itemCouponView'");
    target.spChooseFlagView = Utils.findRequiredView(source, R.id.sp_choose_flag_view, "field 'spChooseFlagView'");
    target.btnPayView = Utils.findRequiredView(source, R.id.btn_pay_view, "field 'btnPayView'");
    target.settlementLoadingView = Utils.findRequiredView(source, R.id.settlement_loading_view, "field 'settlementLoadingView'");
    // This row serves both as a field and as the click source for onPayWayItemClick.
    view = Utils.findRequiredView(source, R.id.item_pay_way_view, "field 'itemPayWayView' and method 'onPayWayItemClick'");
    target.itemPayWayView = view;
    itemPayWayClickView = view;
    // The debouncing listener drops taps that arrive before it re-enables itself, which limits
    // duplicate chooser fragments from rapid taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPayWayItemClick(clickedView);
      }
    });
    target.payWayRightArrow = Utils.findRequiredView(source, R.id.pay_way_right_arrow, "field 'payWayRightArrow'");
    target.defineBtnBack = Utils.findRequiredViewAsType(source, R.id.define_btn_back, "field 'defineBtnBack'", ImageView.class);
    target.disableClickLayerView = Utils.findRequiredView(source, R.id.disable_click_layer_view, "field 'disableClickLayerView'");
    // Strings are read from the source context's resources once, at bind time, so they follow the
    // configuration current then.
    Context context = source.getContext();
    target.totalLabelStr = context.getResources().getString(R.string.total_label_str);
    target.discountLabelStr = context.getResources().getString(R.string.discount_label_str);
    target.totalPriceLabelStr = context.getResources().getString(R.string.total_price_label_str);
    target.coinsLabelStr = context.getResources().getString(R.string.coins_label_str);
    target.voucherStr = context.getResources().getString(R.string.voucher_str);
    target.discountNoAvailable = context.getResources().getString(R.string.discount_no_available);
    target.nonUseCouponStr = context.getResources().getString(R.string.non_use_coupon_str);
    target.hasSelectedDirCountHintStr = context.getResources().getString(R.string.has_selected_dir_count_hint_str);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettlementBoardFragment target = this.target;
    // Calling unbind twice throws, because target is nulled here on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; the string fields keep their values.
    target.titleView = null;
    target.buyHintView = null;
    target.purchaseItemContentView = null;
    target.purchaseItemContentLayout = null;
    target.tvGoodDesView = null;
    target.tvPayWayView = null;
    target.couponInfoView = null;
    target.couponItemArrow = null;
    target.needPayNumberLabelView = null;
    target.needPayNumberDesView = null;
    target.itemCouponView = null;
    target.spChooseFlagView = null;
    target.btnPayView = null;
    target.settlementLoadingView = null;
    target.itemPayWayView = null;
    target.payWayRightArrow = null;
    target.defineBtnBack = null;
    target.disableClickLayerView = null;

    // Removing the listener drops its hold on the fragment, which it captured through target.
    itemPayWayClickView.setOnClickListener(null);
    itemPayWayClickView = null;
  }
}
