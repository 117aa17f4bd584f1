/*
 * Binds ObjectiveCompleteFragment's annotated fields to views in the given source view, connects
 * three clickable views to its handler methods, and loads topicStr from resources. The fragment
 * keeps this as its unbinder, and unbind reverses the binding. A second unbind throws an
 * IllegalStateException.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class ObjectiveCompleteFragment_ViewBinding implements Unbinder {
  private ObjectiveCompleteFragment target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View backToHomeView;

  private View resultInfoCardView;

  private View openWrongBookLayoutView;

  @UiThread
  public ObjectiveCompleteFragment_ViewBinding(final ObjectiveCompleteFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error when the id is missing or the view has the wrong
    // type; the quoted text names the field or method for that message.
    target.headInfoIconView = Utils.findRequiredViewAsType(source, R.id.head_info_icon_view, "field 'headInfoIconView'", ImageView.class);
    target.headInfoPrimaryTitleView = Utils.findRequiredViewAsType(source, R.id.head_info_primary_title_view, "field 'headInfoPrimaryTitleView'", TextView.class);
    target.headInfoSecondaryTitleView = Utils.findRequiredViewAsType(source, R.id.head_info_secondary_title_view, "field 'headInfoSecondaryTitleView'", TextView.class);
    target.anserResultCardTitle = Utils.findRequiredViewAsType(source, R.id.anser_result_card_title, "field 'anserResultCardTitle'", TextView.class);
    target.anserResultCardCountInfo = Utils.findRequiredViewAsType(source, R.id.anser_result_card_count_info, "field 'anserResultCardCountInfo'", TextView.class);
    target.anserResultCardError = Utils.findRequiredViewAsType(source, R.id.anser_result_card_error, "field 'anserResultCardError'", TextView.class);
    target.anserResultCardRight = Utils.findRequiredViewAsType(source, R.id.anser_result_card_right, "field 'anserResultCardRight'", TextView.class);
    target.anserResultCardNotRecognize = Utils.findRequiredViewAsType(source, R.id.anser_result_card_not_recognize, "field 'anserResultCardNotRecognize'", TextView.class);
    target.anserResultCardHint = Utils.findRequiredViewAsType(source, R.id.anser_result_card_hint, "field 'anserResultCardHint'", TextView.class);
    target.hintArrowView = Utils.findRequiredView(source, R.id.hint_arrow_view, "field 'hintArrowView'");
    view = Utils.findRequiredView(source, R.id.back_to_home, "method 'onBackToHomeClick'");
    backToHomeView = view;
    // DebouncingOnClickListener ignores clicks that come too quickly after one it has just
    // handled, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackToHomeClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.result_info_card_view, "method 'toHomeworkReportDetailPage'");
    resultInfoCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.toHomeworkReportDetailPage(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_wrong_book_layout, "method 'onOpenWrongBookLayoutClick'");
    openWrongBookLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // This handler takes no view argument, unlike the other two.
        target.onOpenWrongBookLayoutClick();
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    // The string comes from the resources of the source view's context.
    target.topicStr = res.getString(R.string.topic_str);
  }

  @Override
  @CallSuper
  public void unbind() {
    ObjectiveCompleteFragment target = this.target;
    // Clearing target before anything else makes a second call hit this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headInfoIconView = null;
    target.headInfoPrimaryTitleView = null;
    target.headInfoSecondaryTitleView = null;
    target.anserResultCardTitle = null;
    target.anserResultCardCountInfo = null;
    target.anserResultCardError = null;
    target.anserResultCardRight = null;
    target.anserResultCardNotRecognize = null;
    target.anserResultCardHint = null;
    target.hintArrowView = null;

    // Removing the listeners drops their references to the fragment held through target.
    backToHomeView.setOnClickListener(null);
    backToHomeView = null;
    resultInfoCardView.setOnClickListener(null);
    resultInfoCardView = null;
    openWrongBookLayoutView.setOnClickListener(null);
    openWrongBookLayoutView = null;
  }
}
