/*
 * Connects SettlementCompletedFragment's back button, icon, title and label fields to views in its
 * layout by id, and nulls them on unbind.
 */
package net.caltarix.senior.user.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class SettlementCompletedFragment_ViewBinding implements Unbinder {
  private SettlementCompletedFragment target;

  @UiThread
  public SettlementCompletedFragment_ViewBinding(SettlementCompletedFragment target,
      View source) {
    this.target = target;

    // Plain findRequiredView is used where the field is a View; only the title is cast to
    // TextView. A missing id throws while binding, naming the field in the quoted text.
    target.defineBtnBackView = Utils.findRequiredView(source, R.id.define_btn_back, "field 'defineBtnBackView'");
    target.completeIconView = Utils.findRequiredView(source, R.id.complete_icon_view, "field 'completeIconView'");
    target.titleView = Utils.findRequiredViewAsType(source, R.id.define_title, "field 'titleView'", TextView.class);
    target.completeLabelView = Utils.findRequiredView(source, R.id.complete_label_view, "field 'completeLabelView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SettlementCompletedFragment target = this.target;
    // Unbinding twice throws because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.defineBtnBackView = null;
    target.completeIconView = null;
    target.titleView = null;
    target.completeLabelView = null;
  }
}
