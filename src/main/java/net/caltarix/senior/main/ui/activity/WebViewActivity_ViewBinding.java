/*
 * Assigns WebViewActivity's web view and head bar fields from the inflated source view, throwing
 * at bind time if either id is missing or has another class. unbind nulls both fields and throws
 * IllegalStateException on a second call. No click listeners are set, so there is no other view
 * state to release.
 */
package net.caltarix.senior.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.CustomWebView;
import net.caltarix.senior.main.ui.view.HeadBarSimpleView;

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;

    @UiThread
    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.define_h5_webview, "field 'webView'", CustomWebView.class);
        target.headBarLayoutView = Utils.findRequiredViewAsType(source, R.id.define_head_bar_layout, "field 'headBarLayoutView'", HeadBarSimpleView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WebViewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.headBarLayoutView = null;
    }
}
