/*
 * Shows bought items as a grid: each row gets a BoughtBookGridViewHolder, and the item at that
 * position is bound to it.
 */
package net.caltarix.senior.user.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import net.caltarix.senior.main.ui.view.BaseRecyclerViewAdapter;
import net.caltarix.senior.user.model.BoughtProductInfoBean;

public class BoughtBookGridAdapter extends BaseRecyclerViewAdapter<BoughtProductInfoBean.BoughtItemInfo> {

    /**
     * Passed to each holder when it is created, so it must be set before the list creates holders;
     * holders made earlier keep the listener they were given.
     */
    private BoughtBookGridViewHolder.OptListener optListener;

    public void setOptListener(BoughtBookGridViewHolder.OptListener optListener) {
        this.optListener = optListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BoughtBookGridViewHolder.create(parent, optListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BoughtBookGridViewHolder bookViewHolder = (BoughtBookGridViewHolder) holder;
        bookViewHolder.bind(items.get(position));
    }
}
