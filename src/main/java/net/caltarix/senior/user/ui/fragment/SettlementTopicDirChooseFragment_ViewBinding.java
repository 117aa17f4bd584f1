/*
 * Fills the fragment's list and title fields from the inflated layout when ButterKnife.bind
 * creates it, and nulls them again on unbind. findRequiredViewAsType throws if either id is
 * missing or holds a view of another type.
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

public class SettlementTopicDirChooseFragment_ViewBinding implements Unbinder {
  private SettlementTopicDirChooseFragment target;

  @UiThread
  public SettlementTopicDirChooseFragment_ViewBinding(SettlementTopicDirChooseFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", AdmireListView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.define_title, "field 'titleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettlementTopicDirChooseFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.titleView = null;
  }
}
