/*
 * Connects AboutActivity to its inflated views. The constructor looks up each required view,
 * stores two of them in the activity's fields, and wires three clickable rows to the activity's
 * onClick methods through debouncing listeners. It keeps its own references to the clicked views
 * so unbind can detach their listeners, then it nulls everything.
 */
package net.caltarix.senior.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View officialWebsiteView;

  private View checkUpdateView;

  private View agreementView;

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    target.mTvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'mTvAppVersion'", TextView.class);
    target.red_dot = Utils.findRequiredView(source, R.id.red_dot, "field 'red_dot'");
    // findRequiredView throws if the id is absent, so the layout must contain every bound id.
    view = Utils.findRequiredView(source, R.id.ll_official_website, "method 'onClick'");
    officialWebsiteView = view;
    // The debouncing listener drops a click that comes right after another one, so a quick double
    // tap makes a single handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The website row calls the no-argument onClick; the other two rows pass the clicked view
        // so the activity can switch on its id.
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.check_update, "method 'onClick'");
    checkUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_agreement, "method 'onClick'");
    agreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvAppVersion = null;
    target.red_dot = null;

    officialWebsiteView.setOnClickListener(null);
    officialWebsiteView = null;
    checkUpdateView.setOnClickListener(null);
    checkUpdateView = null;
    agreementView.setOnClickListener(null);
    agreementView = null;
  }
}
