/*
 * Lets the user drag the first child vertically between fully open at the top and a collapsed
 * position that leaves collapsedHeight pixels of this view's bottom uncovered, using a
 * ViewDragHelper. Touch handling decides per gesture whether the helper sees events: gestures
 * starting above the content go to default ViewGroup handling, and downward drags wait while the
 * desc layout is scrolled. On release the content settles fully open or fully closed. contentTop
 * is shared by layout, touch and drag callbacks, and a ScrollListener receives desc scrolls,
 * positions and open or closed events.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import net.caltarix.senior.R;

public class SlidingView extends ViewGroup {

    private final ViewDragHelper dragHelper;
    /**
     * Uncovered height in pixels when collapsed; the default of 200dp becomes 400px at a density
     * of 2.
     */
    private final int collapsedHeight;
    private boolean slidingEnabled;
    /**
     * Top of the content in pixels; -1 means unset, so the first layout places the content
     * collapsed.
     */
    private int contentTop = -1;

    private View descLayout;
    private View contentView;

    private int downY = 0;
    private ScrollListener scrollListener;
    /**
     * Height minus collapsedHeight, recomputed on each layout: height 1000 and collapsed 400 give
     * 600, the top of the closed content.
     */
    private int dragRange;
    /**
     * contentTop divided by dragRange, so 0 when open and 1 when closed; the release decision
     * reads it.
     */
    private float slideOffset;

    public SlidingView(Context context) {
        this(context, null);
    }

    public SlidingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingView);
        try {
            slidingEnabled = array.getBoolean(0, true);
            collapsedHeight = array.getDimensionPixelSize(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                200, context.getResources().getDisplayMetrics()));
        } finally {
            array.recycle();
        }

        dragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A descendant with this id must exist, because its scroll listener is registered here and
        // removed on detach.
        descLayout = findViewById(R.id.define_sliding_desc_layout);
        // Only child 0 is dragged and laid out; any other children are measured but never
        // positioned.
        contentView = getChildAt(0);

        // The listener is kept in a field so onDetachedFromWindow can unregister the same
        // instance.
        descLayout.getViewTreeObserver().addOnScrollChangedListener(
                scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {
                        if (scrollListener != null) {
                            scrollListener.onDescScrolled(descLayout.getScrollY());
                        }
                    }
                });
    }

    /**
     * A value set before the first layout replaces the collapsed default; a later layout also
     * keeps it.
     */
    public void setContentTop(int bottom) {
        contentTop = bottom;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.scrollListener = null;
        descLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
    }

    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    // 当滑动的时候， 反复调用，从而实现动画连贯
    @Override
    public void computeScroll() {
        // continueSettling returns true while a settle is still moving the view, so each frame
        // schedules the next.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }


    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                // Stores the down position so later moves can tell the drag direction.
                downY = (int) getPointerY(event, activePointerId);
                // Touches above the content are left to default ViewGroup interception and never
                // reach the drag helper.
                if (event.getY() < contentTop) {
                    return super.onInterceptTouchEvent(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (activePointerId == MotionEvent.INVALID_POINTER_ID) return false;

                // A positive offset means the finger has moved down since the down event.
                int offsetY = (int) (getPointerY(event, activePointerId) - downY);
                // While the desc layout is scrolled, a downward move is not intercepted, leaving
                // the child to scroll back first.
                if (sign(offsetY) == +1
                    && descLayout.getScrollY() > 0) {
                    return super.onInterceptTouchEvent(event);
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                return false;
        }

        // Remaining events go to the helper, which starts intercepting once it detects a drag of
        // the content.
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    public static int sign(int x) {
        return x > 0 ? 1 : x < 0 ? -1 : 0;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down above the content gets default handling; every other event feeds the helper, and
        // returning true keeps the gesture coming here.
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN
            && event.getY() < contentTop) {
            return super.onTouchEvent(event);
        }

        dragHelper.processTouchEvent(event);

        return true;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get the parent's specs unchanged, and this view takes the full spec size in
        // both directions.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(
            resolveSizeAndState(width, widthMeasureSpec, 0),
            resolveSizeAndState(height, heightMeasureSpec, 0));
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (slidingEnabled) {
            dragRange = getHeight() - collapsedHeight;
            // First layout: content starts collapsed, so with dragRange 600 its top sits at 600.
            if (-1 == contentTop) {
                contentTop = dragRange;
            }
            contentView.layout(0, contentTop, r - l, contentTop + contentView.getMeasuredHeight());
        } else {
            contentView.layout(0, 0, r - l, contentView.getMeasuredHeight());
        }
    }


    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == contentView;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Saving the dragged top lets later layout passes keep the content where it was
            // dragged.
            contentTop = top;
            slideOffset = (float) top / dragRange;
            if (scrollListener != null) {
                scrollListener.onPositionChanged(contentTop);
                // Open and closed fire only on exact ends, which clamping and settling both reach.
                if (contentTop == dragRange) {
                    scrollListener.onClosed();
                } else if (contentTop == 0) {
                    scrollListener.onOpened();
                }
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top = 0;
            // Downward velocity closes; with no velocity the nearer end wins, so top 400 of 600
            // (offset 0.67) closes and top 200 opens.
            if (yvel > 0
                || (yvel == 0 && slideOffset > 0.5f)) {
                top += dragRange;
            }
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return dragRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = getPaddingTop();
            final int bottomBound = dragRange;

            // Example with zero padding and dragRange 600: a requested top of -50 becomes 0, and
            // 700 becomes 600.
            final int newTop = Math.min(Math.max(top, topBound), bottomBound);

            return newTop;
        }
    }

    public static float getPointerY(MotionEvent event, int activePointerId) {
        int activePointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
        // Returns -1 when the pointer id is not in this event.
        if (activePointerIndex < 0) {
            return -1;
        }

        return MotionEventCompat.getY(event, activePointerIndex);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public final int getDragRange() {
        return dragRange;
    }


    public interface ScrollListener {
        void onDescScrolled(int scrollY);

        void onPositionChanged(int top);

        void onClosed();

        void onOpened();
    }

}
