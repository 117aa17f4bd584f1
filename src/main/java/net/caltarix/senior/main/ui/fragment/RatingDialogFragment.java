/*
 * Dialog fragment with one RatingBar whose star count, starting rating and change listener come
 * from fields that onCreateView reads once, so all three must be set before the view is created.
 */
package net.caltarix.senior.main.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;

import net.caltarix.senior.R;

/**
 * Dialog with a single rating bar of whole stars. The page sets the star count and the current
 * rating; the listener gets every change.
 */
public class RatingDialogFragment extends DialogFragment {

    private int total = 3;
    private int activeNum = 0;
    private RatingBar.OnRatingBarChangeListener ratingChangeListener;

    public void setRatingConfig(int total, int activeNum) {
        // A zero or negative total falls back to three stars; activeNum is stored as given and not
        // clamped to total.
        this.total = total > 0 ? total : 3;
        this.activeNum = activeNum;
    }

    public void setRatingChangeListener(RatingBar.OnRatingBarChangeListener listener) {
        this.ratingChangeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Removes the dialog's title bar; window features must be requested before the dialog
            // gets its content, which happens after this method returns.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_rating, container, false);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        ratingBar.setNumStars(total);
        // Max equals the star count and the step is 1: with a total of 5 the listener reports
        // values from 0 to 5 in whole steps.
        ratingBar.setMax(total);
        ratingBar.setStepSize(1);
        ratingBar.setRating(activeNum);
        ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
        return view;
    }
}
