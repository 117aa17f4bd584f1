/*
 * Installs listeners on views: throttled clicks passed to an RxJava Observer, touch swallowing,
 * status-bar padding, edit locking and a head-bar title tied to an AppBarLayout's collapse. It
 * also measures a view before layout. Every other public method is an alias that forwards to
 * setThrottledOnClick, consumeTouch or bindTitleToAppBar, and fills in DEFAULT_WINDOW_MS when no
 * window is given. Each call sets a new click or touch listener, which replaces any earlier one on
 * that view.
 */
package net.caltarix.senior.util;

import android.support.design.widget.AppBarLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import io.reactivex.Observer;

import net.caltarix.senior.main.ui.view.HeadBarSimpleView;

/**
 * View helpers. The click helpers hand the tapped view to observer.onNext, ignoring taps that
 * follow the last accepted one within the window (in ms).
 */
public class ViewHelper {
    private static final long DEFAULT_WINDOW_MS = 500L;

    public static void setThrottledOnClick(View view, final long windowMs, final Observer observer) {
        view.setOnClickListener(new View.OnClickListener() {
            // Each listener keeps its own timestamp, so every view is throttled separately; 0
            // means no tap has been accepted yet.
            private long lastClick;

            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // With a 500 ms window, taps at 1000, 1300 and 1500 ms accept the first and third;
                // the one at 1300 is dropped and does not restart the window, because lastClick
                // changes only on acceptance.
                if (lastClick == 0 || now - lastClick >= windowMs) {
                    lastClick = now;
                    // Only onNext is ever called; the observer never gets onSubscribe, onError or
                    // onComplete from here.
                    observer.onNext(v);
                }
            }
        });
    }

    public static void setThrottledClickObserver(View view, long windowMs, Observer observer) {
        setThrottledOnClick(view, windowMs, observer);
    }

    public static void throttleClicks(View view, long windowMs, Observer observer) {
        setThrottledOnClick(view, windowMs, observer);
    }

    public static void bindClick(View view, long windowMs, Observer observer) {
        setThrottledOnClick(view, windowMs, observer);
    }

    public static void bindClick(View view, Observer observer) {
        setThrottledOnClick(view, DEFAULT_WINDOW_MS, observer);
    }

    public static void clicks(View view, Observer observer) {
        setThrottledOnClick(view, DEFAULT_WINDOW_MS, observer);
    }

    public static void throttleClick(View view, Observer observer) {
        setThrottledOnClick(view, DEFAULT_WINDOW_MS, observer);
    }

    public static void setClickObserver(View view, Observer observer) {
        setThrottledOnClick(view, DEFAULT_WINDOW_MS, observer);
    }

    public static void setOnClick(View view, Observer observer) {
        setThrottledOnClick(view, DEFAULT_WINDOW_MS, observer);
    }

    public static void setOnClickObserver(View view, Observer observer) {
        setThrottledOnClick(view, DEFAULT_WINDOW_MS, observer);
    }

    /** Makes view swallow the touches its children leave, so nothing beneath it gets them. */
    public static void consumeTouch(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Because this returns true, the view's own onTouchEvent never runs, so its own
                // click and long-click handling are skipped as well.
                return true;
            }
        });
    }

    public static void interceptTouch(View view) {
        consumeTouch(view);
    }

    public static void consumeClicks(View view) {
        consumeTouch(view);
    }

    public static void setupSlidingContent(View view) {
        consumeTouch(view);
    }

    /** Adds the status bar height to the view's top padding. */
    public static void fitStatusBar(View view) {
        // The system dimension is looked up by name; if it is not found the id is 0 and no padding
        // is added.
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
        // The height is added to the current top padding, so a second call adds it again.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setEditable(EditText editText, boolean editable) {
        // Clearing both focus flags stops taps from focusing the field; enabling again does not
        // request focus.
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
        if (!editable) {
            // clearFocus also drops any focus the field already holds when it is locked.
            editText.clearFocus();
        }
    }

    /** Shows title in the head bar only while the app bar is fully collapsed. */
    public static void bindTitleToAppBar(AppBarLayout appBarLayout, final HeadBarSimpleView headBar, final String title) {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            /** The state the title was last set for; the callback runs in every layout pass. */
            private Boolean wasCollapsed;

            @Override
            public void onOffsetChanged(AppBarLayout bar, int verticalOffset) {
                // Offsets run from 0 down to minus the total scroll range. With a range of 300, an
                // offset of -300 counts as collapsed and -299 does not, and a bar with range 0
                // never counts as collapsed.
                boolean collapsed = bar.getTotalScrollRange() > 0 && -verticalOffset >= bar.getTotalScrollRange();
                // wasCollapsed starts as null, so the first callback always sets the title; after
                // that setTitle runs only when the state flips.
                if (!Boolean.valueOf(collapsed).equals(wasCollapsed)) {
                    wasCollapsed = collapsed;
                    headBar.setTitle(collapsed ? title : "");
                }
            }
        });
    }

    public static void setupAppBar(AppBarLayout appBarLayout, HeadBarSimpleView headBar, String title) {
        bindTitleToAppBar(appBarLayout, headBar, title);
    }

    public static void setupCollapsingHeadBar(AppBarLayout appBarLayout, HeadBarSimpleView headBar, String title) {
        bindTitleToAppBar(appBarLayout, headBar, title);
    }

    /** Measures view at the screen width, unbounded in height, so getMeasured* work before layout. */
    public static void measure(View view) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        // AT_MOST lets the view be narrower than the screen, and UNSPECIFIED lets it take whatever
        // height its content needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
}
