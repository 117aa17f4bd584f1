/*
 * Shows the objective review loading animation with the subjective hint text, set after the
 * parent's layout step and skipped when messageView is not bound.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import net.caltarix.senior.R;

public class SubjectiveReviewLoadAnimFragment extends ObjectiveReviewLoadAnimFragment {
    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        if (messageView == null) {
            return;
        }
        messageView.setText(activity.getString(R.string.subjective_review_hint_str));
    }
}
