/*
 * A RelativeLayout that takes part in vertical nested scrolling both as parent of an inner
 * scrolling view and as child of an outer parent. When the inner view starts a vertical nested
 * scroll, the layout accepts it and starts its own nested scroll toward the outer parent.
 * Pre-scrolls and pre-flings are passed straight up; leftover scroll is first absorbed by
 * scrolling this layout within the overflow of its first child, and the remainder is passed on.
 * Child-side calls delegate to a NestedScrollingChildHelper and parent bookkeeping to a
 * NestedScrollingParentHelper, both created in the constructor.
 */
package net.caltarix.senior.main.ui.view.nest;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class NestRelativeLayout extends RelativeLayout implements NestedScrollingChild, NestedScrollingParent {
    private final NestedScrollingChildHelper childHelper;
    private final NestedScrollingParentHelper parentHelper;

    public NestRelativeLayout(Context context) {
        this(context, null);
    }

    public NestRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        childHelper = new NestedScrollingChildHelper(this);
        parentHelper = new NestedScrollingParentHelper(this);
        ViewCompat.setChildrenDrawingOrderEnabled(this, true);
        // The child helper's startNestedScroll and dispatch calls do nothing while nested
        // scrolling is disabled, so nothing would reach the outer parent without this.
        setNestedScrollingEnabled(true);
    }

    /**
     * @return The maximum amount this scroll view will scroll in response to
     *         an outside fling.
     */
    int getScrollRange() {
        // Measures how far the first child overflows the padded content area, e.g. a 1500px child
        // in a 1000px view with 50px padding top and bottom gives 1500 - 900 = 600. Never
        // negative, and 0 with no children.
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scrollRange = Math.max(0,
                    child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
        }
        return scrollRange;
    }

    public void invalidateScroll(int velocityY) {
        if (getChildCount() > 0) {
            getHeight();
            getPaddingBottom();
            getPaddingTop();
            getChildAt(0).getHeight();
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * To re fling
     */
    private void dispatchEdgeFling(int targetVelocity) {
        int scrollY = getScrollY();
        // False only when the layout already sits at the edge the velocity points toward: scrollY
        // 0 with negative (upward) velocity, or scrollY at the range end with positive velocity.
        final boolean canFling = (scrollY > 0 || targetVelocity > 0) &&
                (scrollY < getScrollRange() || targetVelocity < 0);
        // The outer parent gets first claim on the fling; only when it declines is the fling
        // dispatched again, telling the parent whether this layout could move.
        if (!dispatchNestedPreFling(0, targetVelocity)) {
            dispatchNestedFling(0, targetVelocity, canFling);
            if (canFling) {
                invalidateScroll(targetVelocity);
            }
        }
    }


    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        parentHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
        // Starting its own nested scroll as a child joins the outer parent to the same gesture, so
        // the later dispatch calls reach it; onStopNestedScroll ends it.
        startNestedScroll(SCROLL_AXIS_VERTICAL);
    }

    @Override
    public void onStopNestedScroll(View target) {
        parentHelper.onStopNestedScroll(target);
        stopNestedScroll();
    }

     @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed) {
        final int oldScrollY = getScrollY();
        // Clamps the leftover dy to what this layout can still move: no higher than scrollY 0 and
        // no lower than the scroll range. E.g. scrollY 550, range 600 and dyUnconsumed 100 scroll
        // by 50.
        scrollBy(0, Math.max(-oldScrollY, Math.min(dyUnconsumed, getScrollRange() - oldScrollY)));
        // Consumption is measured from the actual scroll change, so in the example 50 is consumed
        // here and the other 50 is passed to the outer parent.
        final int myConsumed = getScrollY() - oldScrollY;
        final int myUnconsumed = dyUnconsumed - myConsumed;
        dispatchNestedScroll(0, myConsumed, 0, myUnconsumed, null);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Nothing is consumed here; the helper lets the outer parent take part of dy and records
        // its share in consumed for the inner view.
        dispatchNestedPreScroll(dx, dy, consumed, null);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // A fling the inner view did not use is passed on through dispatchEdgeFling, and true is
        // returned so the inner view treats it as consumed.
        if (!consumed) {
            dispatchEdgeFling((int) velocityY);
            return true;
        }
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX,
            float velocityY) {
        // The outer parent decides whether the inner view's fling is intercepted before it starts.
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only nested scrolls that include the vertical axis are accepted.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
