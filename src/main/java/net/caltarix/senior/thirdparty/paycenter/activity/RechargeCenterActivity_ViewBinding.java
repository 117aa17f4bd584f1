/*
 * Connects each view field of RechargeCenterActivity to the view with the matching id under a
 * source view, and routes clicks on the WeChat, Alipay and QQ rows to the activity's
 * onViewClicked. The constructor does all the lookups, so a missing or wrongly typed view fails
 * right there, with the field name in the message. unbind clears every field and the three row
 * listeners, and may be called only once.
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

import com.google.android.flexbox.FlexboxLayout;

import net.caltarix.senior.R;

public class RechargeCenterActivity_ViewBinding implements Unbinder {
  private RechargeCenterActivity target;

  /**
   * Row views are kept only so that unbind can remove their click listeners.
   */
  private View wechatPayView;

  private View alipayView;

  private View qqView;

  @UiThread
  public RechargeCenterActivity_ViewBinding(final RechargeCenterActivity target, View source) {
    this.target = target;

    View view;
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
    target.flexboxAmount = Utils.findRequiredViewAsType(source, R.id.flexbox_amount, "field 'flexboxAmount'", FlexboxLayout.class);
    target.ivWetchat = Utils.findRequiredViewAsType(source, R.id.iv_wetchat, "field 'ivWetchat'", ImageView.class);
    target.rbWechat = Utils.findRequiredViewAsType(source, R.id.rb_wechat, "field 'rbWechat'", RadioButton.class);
    // The lookup and the cast are separate steps so the same view can fill rlWechatPay and also
    // receive the listener. The description string names both the field and the method if the id
    // is absent.
    view = Utils.findRequiredView(source, R.id.rl_wechat_pay, "field 'rlWechatPay' and method 'onViewClicked'");
    target.rlWechatPay = Utils.castView(view, R.id.rl_wechat_pay, "field 'rlWechatPay'", RelativeLayout.class);
    wechatPayView = view;
    // DebouncingOnClickListener ignores a click that comes right after another, so a fast double
    // tap on a row reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivAlipay = Utils.findRequiredViewAsType(source, R.id.iv_alipay, "field 'ivAlipay'", ImageView.class);
    target.rbAlipay = Utils.findRequiredViewAsType(source, R.id.rb_alipay, "field 'rbAlipay'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.rl_alipay, "field 'rlAlipay' and method 'onViewClicked'");
    target.rlAlipay = Utils.castView(view, R.id.rl_alipay, "field 'rlAlipay'", RelativeLayout.class);
    alipayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivQQ = Utils.findRequiredViewAsType(source, R.id.iv_qq, "field 'ivQQ'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_qq, "field 'rlQQ' and method 'onViewClicked'");
    target.rlQQ = Utils.castView(view, R.id.rl_qq, "field 'rlQQ'", RelativeLayout.class);
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rbQQ = Utils.findRequiredViewAsType(source, R.id.rb_qq, "field 'rbQQ'", RadioButton.class);
    target.tvOk = Utils.findRequiredViewAsType(source, R.id.tv_ok, "field 'tvOk'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeCenterActivity target = this.target;
    // A second unbind call throws, because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBalance = null;
    target.flexboxAmount = null;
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

    // Listeners are removed so the row views no longer hold a reference back to the activity.
    wechatPayView.setOnClickListener(null);
    wechatPayView = null;
    alipayView.setOnClickListener(null);
    alipayView = null;
    qqView.setOnClickListener(null);
    qqView = null;
  }
}
