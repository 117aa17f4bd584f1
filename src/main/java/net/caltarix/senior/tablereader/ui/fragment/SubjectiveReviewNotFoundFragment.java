/*
 * Keeps the objective not-found page, but after the parent's layout step it rebinds the home
 * button so it starts a new subjective scan and then finishes the host activity.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import net.caltarix.senior.main.ui.activity.MainScanActivity;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class SubjectiveReviewNotFoundFragment extends ObjectiveReviewNotFoundFragment {
    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        ViewHelper.setOnClick(backToHome, new SimpleObserver<Object>() {
            @Override
            public void onNext(Object o) {
                MainScanActivity.startSubjectiveScan();
                activity.finish();
            }
        });
    }
}
