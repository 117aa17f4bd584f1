/*
 * Reuses the objective incomplete page for a sheet with no subjective question. After the parent
 * sets up its layout, it hides the continue-recognize button but keeps its space. It relabels the
 * home button as continue scan and changes that button's click so it goes back and then starts a
 * subjective scan.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import android.view.View;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.activity.MainScanActivity;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class SubjectiveReviewAbnormalFragment extends ObjectiveIncompleteFragment {
    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        continueRecognizeBtn.setVisibility(View.INVISIBLE);
        backToHome.setText(getString(R.string.continue_scan_str));
        titleView.setText(getString(R.string.this_page_has_not_subjective_hint_str));
        ViewHelper.setOnClick(backToHome, new SimpleObserver<Object>() {
            @Override
            public void onNext(Object o) {
                activity.goBack();
                MainScanActivity.startSubjectiveScan();
            }
        });
    }
}
