/*
 * Builds a centred vertical stack with a spinner above a white percentage label. Callers push
 * progress through updateLoadingPercent, and setOnlyLoading hides the label so only the spinner
 * remains.
 */
package net.caltarix.senior.mediaplayer.view.tipsview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caltarix.senior.R;

/**
 * 加载提示：转圈和加载百分比；setOnlyLoading后只转圈
 */
public class LoadingView extends LinearLayout {
    private final TextView percentView;

    public LoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        addView(new ProgressBar(context));
        percentView = new TextView(context);
        percentView.setTextColor(Color.WHITE);
        addView(percentView);
        // Starts the label at 0 so it is not blank before the first progress update.
        updateLoadingPercent(0);
    }

    public void updateLoadingPercent(int percent) {
        percentView.setText(getContext().getString(R.string.alivc_tips_loading_percent, percent));
    }

    public void setOnlyLoading() {
        // GONE rather than INVISIBLE, so the hidden label also gives up its space; later percent
        // updates still change its text.
        percentView.setVisibility(View.GONE);
    }
}
