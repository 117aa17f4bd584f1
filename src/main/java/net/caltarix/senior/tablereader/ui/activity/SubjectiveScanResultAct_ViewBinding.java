/*
 * Butter Knife binding for SubjectiveScanResultAct. The constructor assigns the scan view and sync
 * icon to the activity's fields, and forwards debounced clicks on show_big_image to
 * onShowBigImageClick. unbind clears the fields and the listener, and throws if it is called
 * twice.
 */
package net.caltarix.senior.tablereader.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.tablereader.ui.view.ScanResultView;

public class SubjectiveScanResultAct_ViewBinding implements Unbinder {
  private SubjectiveScanResultAct target;

  private View view2;

  @UiThread
  public SubjectiveScanResultAct_ViewBinding(SubjectiveScanResultAct target, View source) {
    this.target = target;

    target.scanResultCommentView = Utils.findRequiredViewAsType(source, R.id.scan_result_comment_view, "field 'scanResultCommentView'", ScanResultView.class);
    target.answerSyncView = Utils.findRequiredViewAsType(source, R.id.answer_sync_view, "field 'answerSyncView'", ImageView.class);
    View view;
    // This view gets no field, only a listener, so it is kept in view2 for unbind to detach.
    view = Utils.findRequiredView(source, R.id.show_big_image, "method 'onShowBigImageClick'");
    view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowBigImageClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubjectiveScanResultAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanResultCommentView = null;
    target.answerSyncView = null;

    view2.setOnClickListener(null);
    view2 = null;
  }
}
