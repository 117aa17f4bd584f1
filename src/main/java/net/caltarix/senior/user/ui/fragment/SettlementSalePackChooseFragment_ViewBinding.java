/*
 * Connects SettlementSalePackChooseFragment's list, title and ok fields to views in its layout by
 * id, and nulls them on unbind.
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

public class SettlementSalePackChooseFragment_ViewBinding implements Unbinder {
  private SettlementSalePackChooseFragment target;

  @UiThread
  public SettlementSalePackChooseFragment_ViewBinding(SettlementSalePackChooseFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", AdmireListView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.define_title, "field 'titleView'", TextView.class);
    target.defineBtnOkView = Utils.findRequiredViewAsType(source, R.id.define_btn_ok, "field 'defineBtnOkView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettlementSalePackChooseFragment target = this.target;
    // A second unbind throws since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.titleView = null;
    target.defineBtnOkView = null;
  }
}
