/*
 * Connects a LeaveViewHolder to its row views: it fills the close icon and message fields and
 * sends close taps to the holder's click method. In unbind it clears both fields and the listener,
 * and it throws if called a second time.
 */
package net.caltarix.senior.user.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class WorkGroupListAdapter$LeaveViewHolder_ViewBinding implements Unbinder {
  private WorkGroupListAdapter.LeaveViewHolder target;

  private View closeView;

  @UiThread
  public WorkGroupListAdapter$LeaveViewHolder_ViewBinding(final WorkGroupListAdapter.LeaveViewHolder target,
      View source) {
    this.target = target;

    View view;
    // A row without this id gets no listener, and closeView stays null, so unbind skips it.
    view = source.findViewById(R.id.iv_close);
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    if (view != null) {
      closeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked();
        }
      });
    }
    target.tvExitMsg = Utils.findOptionalViewAsType(source, R.id.tv_exit_msg, "field 'tvExitMsg'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkGroupListAdapter.LeaveViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes any later unbind throw instead of clearing twice.
    this.target = null;

    target.ivClose = null;
    target.tvExitMsg = null;

    if (closeView != null) {
      closeView.setOnClickListener(null);
      closeView = null;
    }
  }
}
