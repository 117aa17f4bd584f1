/*
 * Connects SubjectiveCompleteFragment to its inflated layout through ButterKnife. The constructor
 * looks up each annotated view by id in source and stores it on the fragment. It attaches a
 * DebouncingOnClickListener to four click targets, each forwarding to the matching fragment
 * method, and reads topicStr from the resources of source's context. unbind may run once; it
 * clears the fragment's view fields and the click listeners so the fragment no longer holds the
 * detached views.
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

public class SubjectiveCompleteFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private SubjectiveCompleteFragment target;

  /**
   * The four click targets are kept here only so unbind can remove their listeners, since the
   * fragment has no field for them.
   */
  private View viewBackToHome;

  private View viewContinueScanBtn;

  private View viewResultInfoCard;

  private View viewOpenWrongBook;

  @UiThread
  public SubjectiveCompleteFragment_ViewBinding(final SubjectiveCompleteFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class; the quoted text names the field in that error.
    target.headInfoIconView = Utils.findRequiredViewAsType(source, R.id.head_info_icon_view, "field 'headInfoIconView'", ImageView.class);
    target.headInfoPrimaryTitleView = Utils.findRequiredViewAsType(source, R.id.head_info_primary_title_view, "field 'headInfoPrimaryTitleView'", TextView.class);
    target.headInfoSecondaryTitleView = Utils.findRequiredViewAsType(source, R.id.head_info_secondary_title_view, "field 'headInfoSecondaryTitleView'", TextView.class);
    target.anserResultCardTitle = Utils.findRequiredViewAsType(source, R.id.anser_result_card_title, "field 'anserResultCardTitle'", TextView.class);
    target.anserResultCardCountInfo = Utils.findRequiredViewAsType(source, R.id.anser_result_card_count_info, "field 'anserResultCardCountInfo'", TextView.class);
    target.anserResultCardError = Utils.findRequiredViewAsType(source, R.id.anser_result_card_error, "field 'anserResultCardError'", TextView.class);
    target.anserResultCardRight = Utils.findRequiredViewAsType(source, R.id.anser_result_card_right, "field 'anserResultCardRight'", TextView.class);
    target.anserResultCardNotRecognize = Utils.findRequiredViewAsType(source, R.id.anser_result_card_not_recognize, "field 'anserResultCardNotRecognize'", TextView.class);
    // These two cards are only shown or hidden, so they are bound as plain View without a type
    // check.
    target.syncInfoCardView = Utils.findRequiredView(source, R.id.sync_info_card_view, "field 'syncInfoCardView'");
    target.syncInfoView = Utils.findRequiredViewAsType(source, R.id.sync_info_view, "field 'syncInfoView'", TextView.class);
    target.continueScanHintView = Utils.findRequiredViewAsType(source, R.id.continue_scan_hint_view, "field 'continueScanHintView'", TextView.class);
    target.continueScanCardView = Utils.findRequiredView(source, R.id.continue_scan_card_view, "field 'continueScanCardView'");
    view = Utils.findRequiredView(source, R.id.back_to_home, "method 'onBackToHomeClick'");
    viewBackToHome = view;
    // The debouncing listener drops repeated clicks that come in quick succession, then calls the
    // fragment method with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackToHomeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.continue_scan_btn_view, "method 'onContinueScanBtnViewClick'");
    viewContinueScanBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinueScanBtnViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.result_info_card_view, "method 'toHomeworkReportDetailPage'");
    viewResultInfoCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toHomeworkReportDetailPage(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_wrong_book_layout, "method 'onOpenWrongBookLayoutClick'");
    viewOpenWrongBook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // onOpenWrongBookLayoutClick takes no parameter, so the clicked view is not passed on.
        target.onOpenWrongBookLayoutClick();
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    // Fills the @BindString field from the resources of the bound view's context.
    target.topicStr = res.getString(R.string.topic_str);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubjectiveCompleteFragment target = this.target;
    // A second unbind fails here with this exception instead of calling setOnClickListener on
    // references that were already nulled.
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
    target.syncInfoCardView = null;
    target.syncInfoView = null;
    target.continueScanHintView = null;
    target.continueScanCardView = null;

    // Removing each listener drops the link from the view back to the fragment that the anonymous
    // listener holds.
    viewBackToHome.setOnClickListener(null);
    viewBackToHome = null;
    viewContinueScanBtn.setOnClickListener(null);
    viewContinueScanBtn = null;
    viewResultInfoCard.setOnClickListener(null);
    viewResultInfoCard = null;
    viewOpenWrongBook.setOnClickListener(null);
    viewOpenWrongBook = null;
  }
}
