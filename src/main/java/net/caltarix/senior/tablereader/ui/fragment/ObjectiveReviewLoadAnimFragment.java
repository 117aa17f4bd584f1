/*
 * Shows a full-screen loading animation. It inflates the load-animation layout and binds the
 * message view. Once layout is ready, it blocks touches on the board view and starts the animation
 * view.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AnswerReviewAnimView;
import net.caltarix.senior.util.ViewHelper;

public class ObjectiveReviewLoadAnimFragment extends BaseFragment {
  @BindView(R.id.message_view)
  TextView messageView;

  @Override
  public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    contentView = inflater.inflate(R.layout.fragment_review_load_anim, container, false);
    unbinder = ButterKnife.bind(this, contentView);
    return contentView;
  }

  @Override
  public void onLayoutReady() {
    super.onLayoutReady();

    // The animation view is looked up directly rather than bound. A missing or wrongly typed view
    // therefore fails here at layout time, not at bind time.
    ViewHelper.consumeTouch(contentView.findViewById(R.id.load_board_view));
    ((AnswerReviewAnimView)contentView.findViewById(R.id.anim_view)).startAnimation();
  }

  @Override
  protected boolean needsStatusBarPadding() {
    return false;
  }
}
