/*
 * Reuses the incomplete-review page to report a scan error. It swaps the icon and title, hides the
 * continue button, relabels the back button and makes it leave through activity.goBack.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import android.view.View;

import net.caltarix.senior.R;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class ObjectiveReviewAbnormalFragment extends ObjectiveIncompleteFragment {
	@Override
	public void onLayoutReady() {
		super.onLayoutReady();

		iconView.setImageResource(R.mipmap.empty_page_scanerror);
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
		continueRecognizeBtn.setVisibility(View.INVISIBLE);
		backToHome.setText(getString(R.string.good));
		titleView.setText(getString(R.string.objective_review_abnormal_hint_str));
		ViewHelper.bindClick(backToHome, new SimpleObserver<Object>() {
			@Override
			public void onNext(Object o) {
				activity.goBack();
			}
		});
	}
}
