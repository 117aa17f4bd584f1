/*
 * Connects SettlementDirChooseFragment's list, title, hint, select-all button and ok fields to
 * views in its layout, and routes clicks on the select-all layout to onBtnSelectAllViewClick.
 * unbind reverses both steps: it nulls the fields and removes the click listener.
 */
package net.caltarix.senior.user.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireListView;

public class SettlementDirChooseFragment_ViewBinding implements Unbinder {
  private SettlementDirChooseFragment target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View selectAllLayoutView;

  @UiThread
  public SettlementDirChooseFragment_ViewBinding(final SettlementDirChooseFragment target,
      View source) {
    this.target = target;

    View view;
    // Each field lookup throws if the id is missing or the view is not of the given class; the
    // quoted text names the field in that error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", AdmireListView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.define_title, "field 'titleView'", TextView.class);
    target.hintView = Utils.findRequiredViewAsType(source, R.id.hint_view, "field 'hintView'", TextView.class);
    target.btnSelectAllView = Utils.findRequiredViewAsType(source, R.id.btn_select_all_view, "field 'btnSelectAllView'", RadioButton.class);
    target.defineBtnOkView = Utils.findRequiredViewAsType(source, R.id.define_btn_ok, "field 'defineBtnOkView'", TextView.class);
    // The click is taken on the layout around the button, not on the button itself; the quoted
    // text names the handler in the error thrown if the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_select_all_layout, "method 'onBtnSelectAllViewClick'");
    selectAllLayoutView = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so one tap toggles select-all once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnSelectAllViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettlementDirChooseFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.titleView = null;
    target.hintView = null;
    target.btnSelectAllView = null;
    target.defineBtnOkView = null;

    // Removing the listener drops its reference to the fragment.
    selectAllLayoutView.setOnClickListener(null);
    selectAllLayoutView = null;
  }
}
