/*
 * Base for transaction history lists. It inflates a list layout, binds it with ButterKnife, adds a
 * divider decoration and installs the adapter that a subclass supplies. T is the bean passed to
 * bindData, and D is the item type the adapter holds. The nested view holder and adapter share one
 * item layout with amount, name and time views, and subclasses override createViewHolder and bind
 * to fill the rows.
 */
package net.caltarix.senior.user.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireListView;
import net.caltarix.senior.main.ui.view.BaseRecyclerView;
import net.caltarix.senior.main.ui.view.BaseRecyclerViewAdapter;

/**
 * 交易记录列表
 */
public abstract class DealHistoryFragment<T, D> extends BaseFragment {

    @BindView(R.id.list_view)
    public AdmireListView rootListView;
    /**
     * Not assigned here; subclasses store it in createAdapter so that bindData can reach it.
     */
    public DealHistoryAdapter<D> adapter;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.view_deal_history_list, container, false);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the list fills the width and takes the
        // height of its content.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        unbinder = ButterKnife.bind(this, contentView);

        return contentView;
    }

    @Override
    protected void initViews() {
        rootListView.addItemDecoration(new BaseRecyclerView.SimpleListItemDecoration(activity, 0.5f).enable().setEdges(2));
        // The list uses whatever createAdapter returns, and initViews calls it once each time it
        // runs.
        rootListView.setAdapter(createAdapter());
    }

    @NonNull
    protected abstract DealHistoryAdapter createAdapter();

    /**
     * 绑定数据
     */
    public abstract void bindData(T bean);

    public static class DealHistoryViewHolder<T> extends BaseRecyclerViewAdapter.BaseViewHolder<T> {

        public TextView sumConsumptionView;
        public TextView nameView;
        public TextView timeView;

        public DealHistoryViewHolder(View itemView) {
            super(itemView);
            sumConsumptionView = (TextView) itemView.findViewById(R.id.sum_consumption_view);
            nameView = (TextView) itemView.findViewById(R.id.name_view);
            timeView = (TextView) itemView.findViewById(R.id.time_view);
        }

        /**
         * Blanks all three texts so a recycled row shows none of its old data before new data is
         * set.
         */
        public void clearViews() {
            sumConsumptionView.setText(null);
            nameView.setText(null);
            timeView.setText(null);
        }

        /**
         * The base bind only clears the views; subclasses call super first and then fill them.
         */
        public void bind(T t) {
            clearViews();
        }
    }

    public static abstract class DealHistoryAdapter<T> extends BaseRecyclerViewAdapter<T> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated against the parent without attaching it, then handed to
            // createViewHolder so subclasses can swap the holder type.
            View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_account_deal_history_item, parent, false);
            return createViewHolder(newView);
        }

        public DealHistoryViewHolder createViewHolder(View itemView) {
            return new DealHistoryViewHolder<>(itemView);
        }
    }
}
