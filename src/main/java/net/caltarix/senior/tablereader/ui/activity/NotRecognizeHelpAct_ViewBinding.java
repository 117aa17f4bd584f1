/*
 * Connects NotRecognizeHelpAct to its layout: the title text view is stored in the activity's
 * field, and OK button clicks are routed to clickOkBtn. unbind undoes both and may run only once.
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

public class NotRecognizeHelpAct_ViewBinding implements Unbinder {
  private NotRecognizeHelpAct target;

  private View okBtnView;

  @UiThread
  public NotRecognizeHelpAct_ViewBinding(final NotRecognizeHelpAct target, View source) {
    this.target = target;

    View view;
    target.tableReadHelpTitleView = Utils.findRequiredViewAsType(source, R.id.table_read_help_title_view, "field 'tableReadHelpTitleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ok_btn, "method 'clickOkBtn'");
    okBtnView = view;
    // Debouncing listener, so rapid repeated taps do not each reach clickOkBtn.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOkBtn(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NotRecognizeHelpAct target = this.target;
    // A second unbind fails here, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableReadHelpTitleView = null;

    okBtnView.setOnClickListener(null);
    okBtnView = null;
  }
}
