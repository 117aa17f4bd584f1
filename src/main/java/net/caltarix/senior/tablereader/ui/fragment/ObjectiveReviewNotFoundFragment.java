/*
 * Reuses the incomplete-review page when the objective content is not found. It hides the continue
 * button, and the relabelled back button starts a new table scan and finishes the current
 * activity.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import android.view.View;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.activity.MainScanActivity;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class ObjectiveReviewNotFoundFragment extends ObjectiveIncompleteFragment {
	@Override
	public void onLayoutReady() {
		super.onLayoutReady();

		continueRecognizeBtn.setVisibility(View.INVISIBLE);
		backToHome.setText(getString(R.string.good));
		titleView.setText(getString(R.string.objective_not_found_hint_str));
		ViewHelper.bindClick(backToHome, new SimpleObserver<Object>() {
			@Override
			public void onNext(Object o) {
				MainScanActivity.startTableScan();
				// finish closes the whole activity after the scan is started, rather than stepping
				// back with goBack.
				activity.finish();
			}
		});
	}
}
