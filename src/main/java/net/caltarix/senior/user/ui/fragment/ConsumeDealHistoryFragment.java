/*
 * Shows a list of consumption trades using the DealHistoryFragment base class. bindData hands the
 * trades from a ConsumeHistoryBean to the adapter, whose holders fill each row and open a detail
 * screen when tapped. Each holder keeps the trade it last bound so the tap handler can pass it on.
 */
package net.caltarix.senior.user.ui.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.user.model.ConsumeHistoryBean;
import net.caltarix.senior.user.ui.activity.ConsumeDealDetailAct;
import net.caltarix.senior.util.DateFormatHelper;

public class ConsumeDealHistoryFragment extends DealHistoryFragment<ConsumeHistoryBean, ConsumeHistoryBean.TradesBean> {
    @Override
    public void bindData(ConsumeHistoryBean m) {
        // Replaces the adapter's items with the trades from this response.
        adapter.setItems(m.trades);
    }

    @NonNull
    @Override
    protected DealHistoryAdapter createAdapter() {
        // Also stored in the inherited adapter field, which bindData uses.
        adapter = new ConsumeDealHistoryAdapter();
        return adapter;
    }

    public static class ConsumeDealHistoryAdapter extends DealHistoryAdapter<ConsumeHistoryBean.TradesBean> {
        @Override
        public DealHistoryViewHolder createViewHolder(View view) {
            return new ConsumeDealHistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ConsumeDealHistoryViewHolder) holder).bind(items.get(position));
        }
    }

    public static class ConsumeDealHistoryViewHolder extends DealHistoryViewHolder<ConsumeHistoryBean.TradesBean> {
        private ConsumeHistoryBean.TradesBean bean;

        public ConsumeDealHistoryViewHolder(View view) {
            super(view);
        }

        @Override
        public void onItemClick(View v) {
            // The row's context is cast to BaseActivity, so the list must be shown inside one for
            // the tap to open the detail screen.
            ConsumeDealDetailAct.launch((BaseActivity) v.getContext(), bean);
        }

        @Override
        public void bind(ConsumeHistoryBean.TradesBean bean) {
            super.bind(bean);

            this.bean = bean;

            // Shows the pay coins with a leading minus sign; for example, a value of 30 shows as
            // -30.
            sumConsumptionView.setText(new StringBuilder().append("-").append(bean.getPayCoins()));
            // Puts a fixed text prefix and a space before the trade's content.
            nameView.setText(new StringBuilder().append("购买 ").append(bean.content));
            timeView.setText(DateFormatHelper.formatChatTime(bean.createdAt));
        }


    }
}
