/*
 * Connects SettlementPrecautionsFragment's web view, title and progress bar fields to views in its
 * layout by id, and nulls them on unbind.
 */
package net.caltarix.senior.user.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.CustomWebView;

public class SettlementPrecautionsFragment_ViewBinding implements Unbinder {
  private SettlementPrecautionsFragment target;

  @UiThread
  public SettlementPrecautionsFragment_ViewBinding(SettlementPrecautionsFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class; the quoted
    // text names the field.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", CustomWebView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.define_title, "field 'titleView'", TextView.class);
    target.pbWebLoadStates = Utils.findRequiredViewAsType(source, R.id.pb_web_load_states, "field 'pbWebLoadStates'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettlementPrecautionsFragment target = this.target;
    // Calling unbind a second time throws because target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.titleView = null;
    target.pbWebLoadStates = null;
  }
}
