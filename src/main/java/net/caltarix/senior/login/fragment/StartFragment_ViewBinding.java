/*
 * Binds StartFragment's annotated fields and click handlers to the inflated start layout. Required
 * views are looked up under source and cast to the field types. The QQ and WeChat rows share
 * onViewClicked(View), which dispatches on the view id, while the agreement text calls the
 * no-argument onViewClicked(). unbind() nulls the nine view fields, removes the three click
 * listeners, and throws if it is called twice.
 */
package net.caltarix.senior.login.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class StartFragment_ViewBinding implements Unbinder {
  /**
   * Nulled first in unbind(), which makes it the guard against a repeated unbind.
   */
  private StartFragment target;

  /**
   * The three clickable views are kept here because unbind() clears their listeners after the
   * target's fields are already null.
   */
  private View llQqView;

  private View llWechatView;

  private View tvAgreementView;

  @UiThread
  public StartFragment_ViewBinding(final StartFragment target, View source) {
    this.target = target;

    View view;
    target.btnStart = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'btnStart'", TextView.class);
    target.phoneNumberView = Utils.findRequiredViewAsType(source, R.id.phone_number_view, "field 'phoneNumberView'", EditText.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.ll_qq, "field 'llQq' and method 'onViewClicked'");
    target.llQq = Utils.castView(view, R.id.ll_qq, "field 'llQq'", LinearLayout.class);
    llQqView = view;
    // Passing the clicked view lets one handler tell the QQ and WeChat rows apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_wechat, "field 'llWechat' and method 'onViewClicked'");
    target.llWechat = Utils.castView(view, R.id.ll_wechat, "field 'llWechat'", LinearLayout.class);
    llWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'pbLoading'", ProgressBar.class);
    target.mask = Utils.findRequiredView(source, R.id.mask, "field 'mask'");
    view = Utils.findRequiredView(source, R.id.tv_agreement, "field 'tvAgreement' and method 'onViewClicked'");
    target.tvAgreement = Utils.castView(view, R.id.tv_agreement, "field 'tvAgreement'", TextView.class);
    tvAgreementView = view;
    // The agreement link uses the overload without a view, so its clicks never reach the id
    // switch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    // The checkbox gets no listener, and StartFragment only reads isChecked() when a login path
    // starts.
    target.cbAgreement = Utils.findRequiredViewAsType(source, R.id.cb_agreement, "field 'cbAgreement'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnStart = null;
    target.phoneNumberView = null;
    target.scrollView = null;
    target.llQq = null;
    target.llWechat = null;
    target.pbLoading = null;
    target.mask = null;
    target.tvAgreement = null;
    target.cbAgreement = null;

    // Listeners are removed through the saved views, not through the target fields nulled just
    // above.
    llQqView.setOnClickListener(null);
    llQqView = null;
    llWechatView.setOnClickListener(null);
    llWechatView = null;
    tvAgreementView.setOnClickListener(null);
    tvAgreementView = null;
  }
}
