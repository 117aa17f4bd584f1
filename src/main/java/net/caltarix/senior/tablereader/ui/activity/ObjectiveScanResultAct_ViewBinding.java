/*
 * Butter Knife binding for ObjectiveScanResultAct. The constructor finds the three views by id,
 * assigns them to the activity's fields, and routes debounced clicks on the hint view to
 * clickNotRecognizeHelp. unbind nulls those fields and removes the listener.
 */
package net.caltarix.senior.tablereader.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.tablereader.ui.view.ScanResultView;

public class ObjectiveScanResultAct_ViewBinding implements Unbinder {
  private ObjectiveScanResultAct target;

  @UiThread
  public ObjectiveScanResultAct_ViewBinding(ObjectiveScanResultAct target, View source) {
    this.target = target;

    target.scanResultCommentView = Utils.findRequiredViewAsType(source, R.id.scan_result_comment_view, "field 'scanResultCommentView'", ScanResultView.class);
    // One lookup serves both the field and the click handler, so the error message names both.
    View view = Utils.findRequiredView(source, R.id.can_not_read_hint_view, "field 'canNotReadHintView' and method 'clickNotRecognizeHelp'");
    target.canNotReadHintView = Utils.castView(view, R.id.can_not_read_hint_view, "field 'canNotReadHintView'", TextView.class);
    // Kept so unbind can remove the click listener after the target's fields are cleared.
    view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNotRecognizeHelp(v);
      }
    });
    target.answerSyncView = Utils.findRequiredViewAsType(source, R.id.answer_sync_view, "field 'answerSyncView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ObjectiveScanResultAct target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanResultCommentView = null;
    target.canNotReadHintView = null;
    target.answerSyncView = null;

    view2.setOnClickListener(null);
    view2 = null;
  }

  private View view2;
}
