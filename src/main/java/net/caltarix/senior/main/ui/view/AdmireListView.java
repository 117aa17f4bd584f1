/*
 * A vertical RecyclerView whose three constructors all run the same setup: fixed size, no
 * over-scroll glow, a vertical LinearLayoutManager kept in a field, and the NoFalshItemAnimator.
 * The kept manager is what the overridden getter returns and what the position helpers query, so
 * callers get the concrete LinearLayoutManager type. The nested FullyLinearLayoutManager sizes
 * itself by measuring every adapter item, and NoMoreViewHolder is a holder type for Void data with
 * no item view of its own.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AdmireListView extends BaseRecyclerView {

    public AdmireListView(Context context) {
        super(context);
        initLayout();
    }

    public AdmireListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public AdmireListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private LinearLayoutManager layoutManager;

    /**
     * Called from each constructor after super, so it replaces any layout manager or animator set
     * earlier. setHasFixedSize tells RecyclerView that adapter content changes do not alter this
     * view's own size, letting it skip a full relayout. The over-scroll call is guarded to API 9
     * and above.
     */
    protected void initLayout() {
        this.setHasFixedSize(true);
        if (Build.VERSION.SDK_INT >= 9) {
            this.setOverScrollMode(OVER_SCROLL_NEVER);
        }
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.setLayoutManager(layoutManager);
        this.setItemAnimator(new NoFalshItemAnimator());
    }

    /**
     * Returns the field rather than the parent's stored manager; it is null until initLayout has
     * run, and stays the original manager even if setLayoutManager is later called with another
     * one.
     */
    @Override
    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Takes the last attached child view, which in this vertical list is normally the lowest row
     * on screen, and maps it to its holder; returns null when nothing is attached, e.g. before the
     * first layout or with an empty adapter.
     */
    public ViewHolder getLastShowViewHolder() {
        int count = getChildCount();
        if (count > 0) {
            View view = getChildAt(count - 1);
            return getChildViewHolder(view);
        }
        return null;
    }

    /**
     * Falls back to 0 when no child is attached, so an empty list and a list whose last shown row
     * is item 0 give the same result; getAdapterPosition can also yield NO_POSITION (-1) while an
     * adapter update is pending.
     */
    public int getLastShowViewHolderPosition() {
        ViewHolder holder = getLastShowViewHolder();
        return holder == null ? 0 : ((ViewHolder) holder).getAdapterPosition();
    }

    /**
     * Delegates to the kept manager, which returns NO_POSITION when nothing is visible.
     */
    public final int getFirstVisibleItemPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public static class NoMoreViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder<Void> {
        protected NoMoreViewHolder() {
            super(null);
        }
    }

    /**
     * Reports a size equal to the sum of its items instead of the space offered, so the list can
     * wrap its content even when the parent passes an unbounded spec.
     */
    public static class FullyLinearLayoutManager extends LinearLayoutManager {
        /**
         * Scratch buffer reused by each measureChild call: index 0 receives the child width plus
         * horizontal margins, index 1 the height plus vertical margins; values persist between
         * calls.
         */
        private int[] childSize = new int[2];

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            final int widthMode = View.MeasureSpec.getMode(widthSpec);
            final int heightMode = View.MeasureSpec.getMode(heightSpec);
            final int widthSize = View.MeasureSpec.getSize(widthSpec);
            final int heightSize = View.MeasureSpec.getSize(heightSpec);
            int width = 0;
            int height = 0;
            // Every adapter item is created and measured, not only the visible ones, so cost grows
            // with item count. Along the orientation sizes add up; across it only item 0 counts.
            // Example, vertical with items 40, 60 and 50 px tall and item 0 300 px wide: height
            // 150, width 300.
            for (int i = 0; i < getItemCount(); i++) {
                measureChild(recycler, i,
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED)
                        , childSize);
                // measure
                if (getOrientation() == HORIZONTAL) {
                    // calculate width
                    width = width + childSize[0];
                    if (i == 0) {
                        height = childSize[1];
                    }
                } else {
                    // calculate height
                    height = height + childSize[1];
                    if (i == 0) {
                        width = childSize[0];
                    }
                }
            }
            // An EXACTLY spec wins over the computed total; AT_MOST and UNSPECIFIED both take the
            // summed size.
            setMeasuredDimension(widthMode == View.MeasureSpec.EXACTLY ? widthSize : width
                    , heightMode == View.MeasureSpec.EXACTLY ? heightSize : height);
        }

        /**
         * Gets the view for the position from the recycler, measures it against the given specs
         * minus this manager's padding and the child's layout params, writes the margin-inclusive
         * size into measuredDimension, then returns the view with recycleView. Any exception is
         * printed and leaves measuredDimension as it was.
         */
        private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                  int heightSpec, int[] measuredDimension) {

            try {
                View view = recycler.getViewForPosition(position);
                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                            getPaddingLeft() + getPaddingRight(), p.width);
                    final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                            getPaddingTop() + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected FullyLinearLayoutManager() {
            super(null);
        }
    }
}
