/*
 * Connects SubjectiveSelfEvaluationFragment to its layout through ButterKnife. The constructor
 * finds each annotated view by id in source and assigns it to the fragment, checking the type
 * where a class is given. It also makes the help icon both a field and a debounced click target
 * for toHelpPage. unbind may run once; it clears all ten fields and removes that click listener.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.CustomWebView;

public class SubjectiveSelfEvaluationFragment_ViewBinding implements Unbinder {
  private SubjectiveSelfEvaluationFragment target;

  private View viewBoardHelpIcon;

  @UiThread
  public SubjectiveSelfEvaluationFragment_ViewBinding(
      final SubjectiveSelfEvaluationFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing or is not a CustomWebView; the quoted text names the field in
    // the error.
    target.webView = Utils.findRequiredViewAsType(source, R.id.define_sliding_desc_layout, "field 'webView'", CustomWebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.headInfoIconView = Utils.findRequiredViewAsType(source, R.id.head_info_icon_view, "field 'headInfoIconView'", ImageView.class);
    target.headInfoPrimaryTitleView = Utils.findRequiredViewAsType(source, R.id.head_info_primary_title_view, "field 'headInfoPrimaryTitleView'", TextView.class);
    target.headInfoSecondaryTitleView = Utils.findRequiredViewAsType(source, R.id.head_info_secondary_title_view, "field 'headInfoSecondaryTitleView'", TextView.class);
    // The three evaluation buttons are bound as plain View; the fragment sets their clicks, not
    // this class.
    target.btnEvaluationRight = Utils.findRequiredView(source, R.id.evaluation_right, "field 'btnEvaluationRight'");
    target.btnEvaluationError = Utils.findRequiredView(source, R.id.evaluation_error, "field 'btnEvaluationError'");
    target.btnEvaluationNotSure = Utils.findRequiredView(source, R.id.evaluation_not_sure, "field 'btnEvaluationNotSure'");
    target.headerInfoBoardLayout = Utils.findRequiredView(source, R.id.header_info_board_layout, "field 'headerInfoBoardLayout'");
    // The help icon is looked up once and castView then checks that it is an ImageView, so one
    // lookup serves both the field and the click.
    view = Utils.findRequiredView(source, R.id.board_help_icon_view, "field 'boardHelpIconView' and method 'toHelpPage'");
    target.boardHelpIconView = Utils.castView(view, R.id.board_help_icon_view, "field 'boardHelpIconView'", ImageView.class);
    // Kept so unbind can still remove the listener after the fragment's field has been cleared.
    viewBoardHelpIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toHelpPage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubjectiveSelfEvaluationFragment target = this.target;
    // A second call fails here instead of calling setOnClickListener on the view reference that
    // was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressBar = null;
    target.headInfoIconView = null;
    target.headInfoPrimaryTitleView = null;
    target.headInfoSecondaryTitleView = null;
    target.btnEvaluationRight = null;
    target.btnEvaluationError = null;
    target.btnEvaluationNotSure = null;
    target.headerInfoBoardLayout = null;
    target.boardHelpIconView = null;

    viewBoardHelpIcon.setOnClickListener(null);
    viewBoardHelpIcon = null;
  }
}
