/*
 * Connects DealHistoryFragment's rootListView to list_view in the inflated layout, and clears it
 * again on unbind.
 */
package net.caltarix.senior.user.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireListView;

public class DealHistoryFragment_ViewBinding implements Unbinder {
  private DealHistoryFragment target;

  @UiThread
  public DealHistoryFragment_ViewBinding(DealHistoryFragment target, View source) {
    this.target = target;

    // Throws if list_view is missing or is not an AdmireListView.
    target.rootListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'rootListView'", AdmireListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DealHistoryFragment target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootListView = null;
  }
}
