/*
 * Binds and releases the views of ObjectiveReviewErrorAnswerFragment for ButterKnife. The
 * constructor looks up seven required views by id in the inflated source, casts them and assigns
 * them to the fragment's fields. unbind sets every one of them back to null. No click listeners
 * are wired here, because the fragment attaches its button action through ViewHelper in initViews.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.CustomWebView;

public class ObjectiveReviewErrorAnswerFragment_ViewBinding implements Unbinder {
  private ObjectiveReviewErrorAnswerFragment target;

  @UiThread
  public ObjectiveReviewErrorAnswerFragment_ViewBinding(
      ObjectiveReviewErrorAnswerFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type. A layout change must
    // therefore keep all these ids and their types.
    target.webView = Utils.findRequiredViewAsType(source, R.id.define_sliding_desc_layout, "field 'webView'", CustomWebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.headInfoIconView = Utils.findRequiredViewAsType(source, R.id.head_info_icon_view, "field 'headInfoIconView'", ImageView.class);
    target.headInfoPrimaryTitleView = Utils.findRequiredViewAsType(source, R.id.head_info_primary_title_view, "field 'headInfoPrimaryTitleView'", TextView.class);
    target.headInfoSecondaryTitleView = Utils.findRequiredViewAsType(source, R.id.head_info_secondary_title_view, "field 'headInfoSecondaryTitleView'", TextView.class);
    target.nextAnswerBtn = Utils.findRequiredViewAsType(source, R.id.next_answer, "field 'nextAnswerBtn'", TextView.class);
    // This view is kept as a plain View, so no cast or type check applies.
    target.headerInfoBoardLayout = Utils.findRequiredView(source, R.id.header_info_board_layout, "field 'headerInfoBoardLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ObjectiveReviewErrorAnswerFragment target = this.target;
    // unbind works only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are nulled, the fragment's own null checks, such as the one in its
    // progress listener, are what keep late callbacks from failing.
    target.webView = null;
    target.progressBar = null;
    target.headInfoIconView = null;
    target.headInfoPrimaryTitleView = null;
    target.headInfoSecondaryTitleView = null;
    target.nextAnswerBtn = null;
    target.headerInfoBoardLayout = null;
  }
}
