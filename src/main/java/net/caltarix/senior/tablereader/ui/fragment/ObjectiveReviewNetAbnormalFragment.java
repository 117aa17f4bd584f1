/*
 * Reuses the incomplete-review page for a network failure: the back button becomes retry and the
 * continue button becomes close. Retry posts a RetryReviewEvent whose code depends on the hosting
 * activity. Close leaves through activity.goBack.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import net.caltarix.senior.R;
import net.caltarix.senior.tablereader.event.RetryReviewEvent;
import net.caltarix.senior.tablereader.ui.activity.ObjectiveScanResultAct;
import net.caltarix.senior.tablereader.ui.activity.SubjectiveScanResultAct;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class ObjectiveReviewNetAbnormalFragment extends ObjectiveIncompleteFragment {
	@Override
	public void onLayoutReady() {
		super.onLayoutReady();

		iconView.setImageResource(R.mipmap.empty_page_wifi);
		backToHome.setText(getString(R.string.retry_str));
		continueRecognizeBtn.setText(getString(R.string.close_str));
		titleView.setText(getString(R.string.objective_review_net_abnormal_hint_str));
		ViewHelper.bindClick(backToHome, new SimpleObserver<Object>() {
			@Override
			public void onNext(Object o) {
				// 1: objective review, 2: subjective review
				if(activity instanceof ObjectiveScanResultAct) {
					// Only these two activity types get a retry event. Hosted anywhere else, the
					// retry click does nothing.
					EventBusHelper.post(new RetryReviewEvent(1));
				} else if(activity instanceof SubjectiveScanResultAct) {
					EventBusHelper.post(new RetryReviewEvent(2));
				}
			}
		});

		ViewHelper.bindClick(continueRecognizeBtn, new SimpleObserver<Object>() {
			@Override
			public void onNext(Object o) {
				activity.goBack();
			}
		});
	}
}
