/*
 * Fills the deal-history list with recharge orders. bindData hands the bean's orders to the
 * adapter, and the adapter builds recharge view holders. Each holder shows an order's amount,
 * content and time, and opens that order's detail screen on click.
 */
package net.caltarix.senior.user.ui.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.user.model.RechargeHistoryBean;
import net.caltarix.senior.user.ui.activity.RechargeDealDetailAct;
import net.caltarix.senior.util.DateFormatHelper;

public class RechargeDealHistoryFragment extends DealHistoryFragment<RechargeHistoryBean, RechargeHistoryBean.Order> {

    /**
     * adapter is set only in createAdapter, which the base initViews calls, so bindData must come
     * after initViews; it passes bean.orders to setItems.
     */
    @Override
    public void bindData(RechargeHistoryBean bean) {
        adapter.setItems(bean.orders);
    }

    @NonNull
    @Override
    protected DealHistoryAdapter createAdapter() {
        adapter = new ConsumeDealHistoryAdapter();
        return adapter;
    }

    public static class ConsumeDealHistoryAdapter extends DealHistoryAdapter<RechargeHistoryBean.Order> {

        @Override
        public DealHistoryViewHolder createViewHolder(View itemView) {
            return new RechargeDealHistoryViewHolder(itemView);
        }

        /**
         * The cast holds because createViewHolder above builds a RechargeDealHistoryViewHolder
         * every time.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RechargeDealHistoryViewHolder) holder).bind(items.get(position));
        }
    }

    public static class RechargeDealHistoryViewHolder extends DealHistoryViewHolder<RechargeHistoryBean.Order> {

        /**
         * The order last bound to this holder; onItemClick reads it, so a click before any bind
         * would find it null.
         */
        private RechargeHistoryBean.Order order;

        public RechargeDealHistoryViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemClick(View clickedView) {
            // 类型 3 的记录不打开详情
            if (3 == order.type) {
                return;
            }
            // The clicked view's context is cast to BaseActivity, so this list must be hosted by
            // one.
            RechargeDealDetailAct.startDetail((BaseActivity) clickedView.getContext(), order);
        }

        @Override
        public void bind(RechargeHistoryBean.Order order) {
            // super clears the three text views before they are refilled from this order.
            super.bind(order);
            this.order = order;
            // The amount gets a yuan-sign prefix; for example, a getPayMoney of 12.5 shows as
            // ￥12.5.
            sumConsumptionView.setText("￥" + order.getPayMoney());
            nameView.setText(order.content);
            timeView.setText(DateFormatHelper.formatChatTime(order.createdAt));
        }
    }
}
