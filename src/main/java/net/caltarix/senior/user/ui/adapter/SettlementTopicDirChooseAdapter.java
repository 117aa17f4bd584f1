/*
 * Lists topic directories during settlement, one row per SettlementTopicDirBean, with its title,
 * total price and selected state. A tap changes no bean state here. It only posts
 * SettlementTopicDirChanged with the row position, so the selection shown changes only when the
 * bean is changed elsewhere and the row is bound again.
 */
package net.caltarix.senior.user.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.BaseRecyclerViewAdapter;
import net.caltarix.senior.user.event.SettlementTopicDirChanged;
import net.caltarix.senior.user.model.SettlementTopicDirBean;
import net.caltarix.senior.user.model.UserCoinAccount;
import net.caltarix.senior.util.EventBusHelper;

public class SettlementTopicDirChooseAdapter extends BaseRecyclerViewAdapter<SettlementTopicDirBean> {

    public SettlementTopicDirChooseAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SalePackChooseHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SalePackChooseHolder salePackHolder = (SalePackChooseHolder) holder;
        salePackHolder.bind(items.get(position));
    }

    public static class SalePackChooseHolder extends BaseRecyclerViewAdapter.BaseViewHolder<SettlementTopicDirBean> {

        private SettlementTopicDirBean topicDir;
        CheckBox bgCheckBox;
        RadioButton radioButton;
        TextView nameView;
        TextView priceView;

        public SalePackChooseHolder(View itemView) {
            super(itemView);
            bgCheckBox = (CheckBox) itemView.findViewById(R.id.is_checked_bg_view);
            radioButton = (RadioButton) itemView.findViewById(R.id.is_checked_view);

            nameView = (TextView) itemView.findViewById(R.id.item_name_view);
            priceView = (TextView) itemView.findViewById(R.id.item_price_view);
            // The arrow is hidden with GONE, since this list does not use the shared layout's
            // arrow.
            View rightArrowView = itemView.findViewById(R.id.right_arrow_view);
            rightArrowView.setVisibility(View.GONE);

            // With the radio button neither focusable nor clickable, taps on it fall through to
            // the row, which posts the event.
            radioButton.setFocusable(false);
            radioButton.setClickable(false);
        }

        public static SalePackChooseHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sale_pack_choose_item_view, parent, false);
            return new SalePackChooseHolder(view);
        }

        public void clear() {
            bgCheckBox.setChecked(false);
            radioButton.setChecked(false);
            nameView.setText(null);
            priceView.setText(null);
        }

        /**
         * The selected state drives the check background, the radio button and the enabled look of
         * the name and price.
         */
        public void bind(SettlementTopicDirBean item) {
            clear();
            topicDir = item;
            bgCheckBox.setChecked(topicDir.selected);
            radioButton.setChecked(topicDir.selected);
            nameView.setEnabled(topicDir.selected);
            priceView.setEnabled(topicDir.selected);

            nameView.setText(topicDir.title);
            priceView.setText(UserCoinAccount.formatDisplayCoins(topicDir.totalPrice));
        }

        /**
         * Reports the tapped row's adapter position, which is RecyclerView.NO_POSITION when the
         * row has no current position.
         */
        @Override
        public void onItemClick(View itemView) {
            // item 的操作
            EventBusHelper.post(new SettlementTopicDirChanged(getAdapterPosition()));
        }
    }
}
