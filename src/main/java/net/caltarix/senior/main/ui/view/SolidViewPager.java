/*
 * A ViewPager whose swiping can be turned off: while canScroll is false it neither intercepts nor
 * handles touches, so swipes never change pages and children still get their events.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SolidViewPager extends ViewPager {

    /**
     * 不滚动为false，可以滚动是true，默认可以滚动
     */
    public boolean canScroll = true;

    public SolidViewPager(Context context) {
        this(context, null);
    }

    public SolidViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves page changes to code, such as setCurrentItem.
        if (!canScroll) return false;

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canScroll) return false;

        return super.onInterceptTouchEvent(event);
    }
}
