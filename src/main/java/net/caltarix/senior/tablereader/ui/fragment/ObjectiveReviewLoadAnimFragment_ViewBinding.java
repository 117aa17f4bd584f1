/*
 * Binds the single message view of ObjectiveReviewLoadAnimFragment by id and throws if it is
 * missing or not a TextView. unbind clears it, and a second unbind throws because target is
 * already null.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class ObjectiveReviewLoadAnimFragment_ViewBinding implements Unbinder {
  private ObjectiveReviewLoadAnimFragment target;

  @UiThread
  public ObjectiveReviewLoadAnimFragment_ViewBinding(ObjectiveReviewLoadAnimFragment target,
      View source) {
    this.target = target;

    target.messageView = Utils.findRequiredViewAsType(source, R.id.message_view, "field 'messageView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ObjectiveReviewLoadAnimFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later call fail the null check above.
    this.target = null;

    target.messageView = null;
  }
}
