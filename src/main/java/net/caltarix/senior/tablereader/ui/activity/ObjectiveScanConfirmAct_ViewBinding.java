/*
 * Connects ObjectiveScanConfirmAct to its layout: the result view and the hint text view are
 * stored in the activity's fields, and hint clicks are routed to clickNotRecognizeHelp through a
 * debouncing listener. unbind clears the fields and the listener, and it throws if called a second
 * time.
 */
package net.caltarix.senior.tablereader.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.tablereader.ui.view.ScanResultView;

public class ObjectiveScanConfirmAct_ViewBinding implements Unbinder {
  private ObjectiveScanConfirmAct target;

  private View hintView;

  @UiThread
  public ObjectiveScanConfirmAct_ViewBinding(final ObjectiveScanConfirmAct target, View source) {
    this.target = target;

    View view;
    target.scanResultCommentView = Utils.findRequiredViewAsType(source, R.id.scan_result_comment_view, "field 'scanResultCommentView'", ScanResultView.class);
    // One lookup serves both the field and the click handler; the view is then cast to TextView
    // for the field.
    view = Utils.findRequiredView(source, R.id.can_not_read_hint_view, "field 'canNotReadHintView' and method 'clickNotRecognizeHelp'");
    target.canNotReadHintView = Utils.castView(view, R.id.can_not_read_hint_view, "field 'canNotReadHintView'", TextView.class);
    hintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNotRecognizeHelp(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ObjectiveScanConfirmAct target = this.target;
    // target is null once unbind has run, which makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanResultCommentView = null;
    target.canNotReadHintView = null;

    hintView.setOnClickListener(null);
    hintView = null;
  }
}
