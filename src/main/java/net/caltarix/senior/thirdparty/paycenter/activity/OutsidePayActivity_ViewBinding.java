/*
 * Binds OutsidePayActivity's annotated fields to views found by resource id under a root view, and
 * routes clicks on the three payment rows to its onViewClicked method. The constructor fills every
 * field through the required-view helpers, which fail if a view is missing or has the wrong type.
 * unbind reverses this: it nulls the fields, removes the row listeners and marks the binding as
 * cleared.
 */
package net.caltarix.senior.thirdparty.paycenter.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class OutsidePayActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, and the null value marks the binding as cleared.
   */
  private OutsidePayActivity target;

  /**
   * The three row views are kept only so unbind can remove the click listeners it installed.
   */
  private View wechatPayView;
  private View alipayView;
  private View qqView;

  @UiThread
  public OutsidePayActivity_ViewBinding(final OutsidePayActivity target, View source) {
    this.target = target;

    target.tvPayValue = Utils.findRequiredViewAsType(source, R.id.tv_pay_value, "field 'tvPayValue'", TextView.class);
    target.ivWetchat = Utils.findRequiredViewAsType(source, R.id.iv_wetchat, "field 'ivWetchat'", ImageView.class);
    target.rbWechat = Utils.findRequiredViewAsType(source, R.id.rb_wechat, "field 'rbWechat'", RadioButton.class);
    View view;
    // One lookup serves both the field and the click handler, which is why the error description
    // names both.
    view = Utils.findRequiredView(source, R.id.rl_wechat_pay, "field 'rlWechatPay' and method 'onViewClicked'");
    target.rlWechatPay = Utils.castView(view, R.id.rl_wechat_pay, "field 'rlWechatPay'", RelativeLayout.class);
    wechatPayView = view;
    // ButterKnife's debouncing listener drops a repeat click that arrives before the previous one
    // is handled, so a fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivAlipay = Utils.findRequiredViewAsType(source, R.id.iv_alipay, "field 'ivAlipay'", ImageView.class);
    target.rbAlipay = Utils.findRequiredViewAsType(source, R.id.rb_alipay, "field 'rbAlipay'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.rl_alipay, "field 'rlAlipay' and method 'onViewClicked'");
    target.rlAlipay = Utils.castView(view, R.id.rl_alipay, "field 'rlAlipay'", RelativeLayout.class);
    alipayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivQQ = Utils.findRequiredViewAsType(source, R.id.iv_qq, "field 'ivQQ'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_qq, "field 'rlQQ' and method 'onViewClicked'");
    target.rlQQ = Utils.castView(view, R.id.rl_qq, "field 'rlQQ'", RelativeLayout.class);
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rbQQ = Utils.findRequiredViewAsType(source, R.id.rb_qq, "field 'rbQQ'", RadioButton.class);
    target.tvOk = Utils.findRequiredViewAsType(source, R.id.tv_ok, "field 'tvOk'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OutsidePayActivity target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPayValue = null;
    target.ivWetchat = null;
    target.rbWechat = null;
    target.rlWechatPay = null;
    target.ivAlipay = null;
    target.rbAlipay = null;
    target.rlAlipay = null;
    target.ivQQ = null;
    target.rlQQ = null;
    target.rbQQ = null;
    target.tvOk = null;

    // Removing the listeners drops their references to the activity held through target.
    wechatPayView.setOnClickListener(null);
    wechatPayView = null;
    alipayView.setOnClickListener(null);
    alipayView = null;
    qqView.setOnClickListener(null);
    qqView = null;
  }
}
