package net.caltarix.senior.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scrolls a RecyclerView (with a LinearLayoutManager) so that an item ends up at the top.
 * scrollListener must be added to the same RecyclerView: when the item is below the visible
 * range, the first scroll only brings it into view and the listener then moves it to the top.
 */
public class RecyclerViewHelper {
    private boolean move;
    private int targetIndex;

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (move && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                move = false;
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int n = targetIndex - lm.findFirstVisibleItemPosition();
                if (n >= 0 && n < recyclerView.getChildCount()) {
                    recyclerView.scrollBy(0, recyclerView.getChildAt(n).getTop());
                }
            }
        }
    };

    public void scrollToPosition(RecyclerView recyclerView, int index) {
        if (index < 0 || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        targetIndex = index;
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = lm.findFirstVisibleItemPosition();
        int last = lm.findLastVisibleItemPosition();
        if (index <= first) {
            recyclerView.scrollToPosition(index);
        } else if (index <= last) {
            recyclerView.scrollBy(0, recyclerView.getChildAt(index - first).getTop());
        } else {
            recyclerView.scrollToPosition(index);
            move = true;
        }
    }
}
