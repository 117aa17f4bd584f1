/*
 * A RecyclerView adapter base holding a list of items, plus a holder base that routes clicks and
 * long clicks on the item view to overridable hooks.
 */
package net.caltarix.senior.main.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public static abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener{

        public BaseViewHolder(View itemView) {

            super(itemView);
            // The holder registers itself on the whole item view, so subclasses handle taps by
            // overriding onItemClick and onItemLongClick; the long-click default returns false,
            // leaving the event unconsumed.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            this.onItemClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            return this.onItemLongClick(v);
        }

        public void onItemClick(View v) {}
        public boolean onItemLongClick(View v) {return false;}
    }

    protected List<T> items = new ArrayList<T>();

    /**
     * Keeps the caller's list itself and refreshes all rows; null is accepted and counts as zero
     * items.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {return this.items;}

    @Override
    public int getItemCount() {
        return this.items == null ? 0: this.items.size();
    }

}
