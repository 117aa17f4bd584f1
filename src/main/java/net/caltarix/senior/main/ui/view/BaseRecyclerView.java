/*
 * An abstract RecyclerView base plus reusable item decorations and a small value holder.
 * SimpleListItemDecoration reserves divider space above or beside items according to a bit mask of
 * edges, and once enabled also paints a rect under each attached child. SimpleGridItemDecoration
 * splits a fixed spacing across the columns of a grid and puts spacing above each row after the
 * first; GridSpacingItemDecoration sets only left offsets by column.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import net.caltarix.senior.R;
import net.caltarix.senior.util.ScreenUtil;

public abstract class BaseRecyclerView extends RecyclerView {

    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static class SimpleListItemDecoration extends RecyclerView.ItemDecoration{

        /**
         * Offsets are applied regardless; this flag controls only painting, and enable turns it
         * on.
         */
        protected boolean drawEnabled = false;
        /**
         * Bits as read by the offset methods: 1 above the first item, 2 between items, 4 below the
         * last item for vertical lists; 8 left of the first item and 16 right of the last for
         * horizontal lists. The default 2 gives gaps only between items.
         */
        protected int edges = 2; // 4|2 = 6
        protected Paint dividerPaint;
        protected Context context;

        protected int dividerHeight = 0;
        /**
         * Extra pixels used only when painting: left and right offsets widen the painted rect,
         * topOffset moves it down and bottomOffset adds to its height; all stay 0 unless a
         * subclass sets them.
         */
        protected int topOffset;
        protected int bottomOffset;
        protected int leftOffset;
        protected int rightOffset;

        public SimpleListItemDecoration(Context context, float dpHeight) {
            this.context = context;
            this.dividerHeight = ScreenUtil.dpToPx(context, dpHeight);
            this.dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.dividerPaint.setColor(context.getResources().getColor(R.color.bg_color_line));
            this.dividerPaint.setStyle(Paint.Style.FILL);
            this.dividerPaint.setAntiAlias(true);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (drawEnabled) {
                drawDividers(canvas, parent);
            }
        }

        public SimpleListItemDecoration enable() {
            this.drawEnabled = true;
            return this;
        }

        public SimpleListItemDecoration setEdges(int edges) {
            this.edges = edges;
            return this;
        }

        private int orientation = LinearLayoutManager.VERTICAL;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            if (orientation == LinearLayoutManager.HORIZONTAL) {
                applyHorizontalOffsets(outRect, view, parent, state);
            } else {
                applyVerticalOffsets(outRect, view, parent, state);
            }
        }

        /**
         * Example with edges 7, a 2 px divider and 3 items: item 0 gets top 2, item 1 top 2, item
         * 2 top 2 and bottom 2. A single-item list takes only the first branch, so bit 4 adds
         * nothing there. A view being removed reports NO_POSITION (-1) and lands in the middle
         * branch.
         */
        public void applyVerticalOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int childPosition = parent.getChildAdapterPosition(view);
            if (childPosition == 0) {
                outRect.set(0, ((1 == (edges & 1)) ? dividerHeight : 0), 0, 0);
            } else if (childPosition == (parent.getAdapter().getItemCount() - 1) ) {
                outRect.set(0, ((2 == (edges & 2)) ? dividerHeight : 0), 0
                        , (( 4 == (edges & 4)) ? dividerHeight : 0));
            } else {
                outRect.set(0, ((2 == (edges & 2)) ? dividerHeight : 0), 0, 0);
            }
        }

        public void applyHorizontalOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int childPosition = parent.getChildAdapterPosition(view);
            if (childPosition == 0) {
                outRect.set(((8 == (edges & 8) ? dividerHeight : 0)), 0, 0, 0);
            } else if (childPosition == (parent.getAdapter().getItemCount() - 1) ) {
                outRect.set((( 2 == (edges & 2) ? dividerHeight : 0)), 0
                        , ((16 == (edges & 16)) ? dividerHeight : 0), 0);
            } else {
                outRect.set((( 2 == (edges & 2) ? dividerHeight : 0)),0 , 0, 0);
            }
        }

        /**
         * Paints a rect just below each attached child's bottom margin, across the parent width
         * inside its padding, the last child included; it lines up with the top offsets, which
         * open the gap above the next item.
         */
        protected void drawDividers(Canvas canvas, RecyclerView parent) {

            final int left = parent.getPaddingLeft() + leftOffset;
            final int right = parent.getMeasuredWidth() - parent.getPaddingRight() + rightOffset;
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + lp.bottomMargin + topOffset;
                final int bottom = top + dividerHeight + bottomOffset;

                final Paint paint = dividerPaint;
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }

    }

    /**
     * Plain holder pairing a value with a label and the position it came from; nothing here fills
     * the fields.
     */
    public static class SimpleTypeListItem<T, F> {
        public T value;
        public F label;

        public int position;
    }

    public static class SimpleGridItemDecoration extends RecyclerView.ItemDecoration {
        int spanCount;
        int spacing = 0;
        public SimpleGridItemDecoration(Context context, float space, int spanCount) {
            super();
            // Spacing is converted from dp to px once, at construction.
            this.spacing = ScreenUtil.dpToPx(context, space);
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);

            // The column comes from the position alone, so each item is assumed to take one span.
            // Each column gives up spacing*(n-1)/n in total, split between left and right so every
            // gap between neighbours is one full spacing: spacing 12 with 3 columns gives column 0
            // left 0/right 8, column 1 4/4, column 2 8/0.
            int column = itemPosition % spanCount;
            outRect.left = spacing * column / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Only rows after the first get top space; the first row stays flush.
            if (itemPosition >= spanCount) {
                outRect.top = spacing;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {


        }

    }

    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private boolean reverse;
        private int spacing;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int itemPosition = parent.getChildAdapterPosition(view);


            // Same integer split as the grid decoration above: with spacing 12 and 3 columns,
            // column 2 gets 8, or 4 with reverse.
            int column = itemPosition % spanCount;
            if(reverse) {
                outRect.left = spacing - column * spacing / spanCount;
            } else {
                outRect.left = column * spacing / spanCount;
            }
        }
    }
}
