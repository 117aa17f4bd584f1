/*
 * Drives a lyrics panel: it parses an LRC string into timed rows, highlights the row that matches
 * playback progress, and slides the panel in and out by animating its top margin inside a
 * RelativeLayout. resetTopMargin must run after the view is measured, so collapsedTop holds the
 * panel height. expand and collapse then animate between that height and 0.
 */
package net.caltarix.senior.mediaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.caltarix.senior.R;
import net.caltarix.senior.mediaplayer.lrc.LrcInfo;
import net.caltarix.senior.mediaplayer.lrc.LrcParse;
import net.caltarix.senior.mediaplayer.lrc.LrcView;
import net.caltarix.senior.util.ViewHelper;

public class LrcViewHelper {
    private Context context;
    private View view;
    private LrcView lrcView;
    private TextView titleView;
    private LrcInfo lrcInfo;
    private OptListener optListener;
    /**
     * Set before the animation starts, so it reports the target state even mid-slide.
     */
    private volatile boolean expanded = false;
    /**
     * Top margin that hides the panel. It stays 0 until resetTopMargin runs.
     */
    private int collapsedTop;

    public LrcViewHelper(View view) {
        this.view = view;
        context = view.getContext();
        ViewHelper.consumeClicks(view);
        lrcView = (LrcView) view.findViewById(R.id.lrc_list_view);
        titleView = (TextView) view.findViewById(R.id.lrc_content_title_view);
        // Passes two colors to the lyric view, from font_color_azure and black.
        lrcView.setTextColor(context.getResources().getColor(R.color.font_color_azure), context.getResources().getColor(R.color.black));
        view.findViewById(R.id.nav_lrc_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close taps do nothing until a listener is set.
                if (optListener != null) {
                    optListener.onClose();
                }
            }
        });
    }

    /**
     * This method will reset the top margin value based on the view's height.
     */
    public void resetTopMargin() {
        // Setting the top margin to the panel's own height pushes it out of view. Before
        // measurement the height is 0, so the panel stays in place.
        collapsedTop = view.getMeasuredHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = collapsedTop;
        view.setLayoutParams(layoutParams);
    }

    public void setOptListener(OptListener optListener) {
        this.optListener = optListener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLrc(String lrc) {
        // An empty or null string gives the view a null list. Any non-empty string is parsed into
        // rows.
        if (TextUtils.isEmpty(lrc)) {
            lrcView.setLrcList(null);
        } else {
            LrcParse lrcParse = new LrcParse(lrc);
            lrcInfo = lrcParse.parse();
            lrcView.setLrcList(lrcInfo);
        }
    }

    public void updateProgress(long progress) {
        // Maps the playback position to a row index and hands it to the view.
        lrcView.setIndex(findLrcIndex(progress));
    }

    /**
     * Returns the last row whose time is at or below progress. A progress before the first row, or with
     * no rows, gives 0. For rows at 0, 5000 and 9000 ms, progress 6000 gives 1 and progress 9500
     * gives 2.
     */
    private int findLrcIndex(long progress) {
        if (lrcInfo == null || lrcInfo.rows == null) {
            return 0;
        }
        int index = 0;
        for (int i = 0; i < lrcInfo.rows.size(); i++) {
            if (i < lrcInfo.rows.size() - 1) {
                if (progress < lrcInfo.rows.get(i).time && i == 0) {
                    index = i;
                }
                if (progress >= lrcInfo.rows.get(i).time && progress < lrcInfo.rows.get(i + 1).time) {
                    index = i;
                }
            }
            // The last row has no following row to bound it, so any progress at or after its time
            // selects it.
            if (i == lrcInfo.rows.size() - 1 && progress >= lrcInfo.rows.get(i).time) {
                index = i;
            }
        }
        return index;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Slides the panel from collapsedTop down to a top margin of 0.
     */
    public void expand() {
        expanded = true;
        animateTopMargin(collapsedTop, 0);
    }

    public void collapse() {
        expanded = false;
        // Slides the panel from 0 back to collapsedTop.
        animateTopMargin(0, collapsedTop);
    }

    private void animateTopMargin(int from, int to) {
        // Each frame writes the animated value into the top margin: with collapsedTop at 800,
        // expanding runs 800→0 over 300 ms, easing in and out.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.topMargin = value;
                view.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.start();
    }

    /**
     * Lets the owner respond to taps on the panel's close button.
     */
    public interface OptListener {
        void onClose();
    }

}
