/*
 * Binds the player view and the web view of a VideoPlayActivity layout to its fields by resource
 * id, failing at bind time if either is missing, and clears both on unbind. A second unbind
 * throws, because the first call nulls the target reference.
 */
package net.caltarix.senior.mediaplayer.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.CustomWebView;
import net.caltarix.senior.mediaplayer.view.AliyunPlayerView;

public class VideoPlayActivity_ViewBinding implements Unbinder {
  private VideoPlayActivity target;

  @UiThread
  public VideoPlayActivity_ViewBinding(VideoPlayActivity target, View source) {
    this.target = target;

    target.aliyunPlayerView = Utils.findRequiredViewAsType(source, R.id.aliyunPlayerView, "field 'aliyunPlayerView'", AliyunPlayerView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", CustomWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first marks the binding as cleared.
    this.target = null;

    target.aliyunPlayerView = null;
    target.webView = null;
  }
}
