/*
 * Lists the sale packs on offer during settlement, one row per SalesPacksBean, with the name, the
 * selected price, a count of chosen directories and an arrow. A pack can change in two ways.
 * Tapping the radio button flips its selection and posts SettlementSalePackChanged. Tapping the
 * row either posts SettlementOpenDirChooseMessage to open directory choice or, when directories
 * cannot be chosen, clicks the radio button. Holders only post events and never rebind, so the new
 * state shows after the list is refreshed.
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
import net.caltarix.senior.user.event.SettlementOpenDirChooseMessage;
import net.caltarix.senior.user.event.SettlementSalePackChanged;
import net.caltarix.senior.user.model.SettlementOnlineBookBean;
import net.caltarix.senior.user.model.UserCoinAccount;
import net.caltarix.senior.util.EventBusHelper;

public class SettlementSalePackChooseAdapter extends BaseRecyclerViewAdapter<SettlementOnlineBookBean.SalesPacksBean> {

    public SettlementSalePackChooseAdapter() {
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

    /**
     * Unlike the other choose holders, this one gives its radio button a click listener, so the
     * button stays tappable even on rows that open directory choice.
     */
    public static class SalePackChooseHolder extends BaseRecyclerViewAdapter.BaseViewHolder<SettlementOnlineBookBean.SalesPacksBean> {

        private SettlementOnlineBookBean.SalesPacksBean salePack;
        CheckBox bgCheckBox;
        RadioButton radioButton;
        TextView nameView;
        TextView priceView;
        TextView desView;
        View arrowView;

        public SalePackChooseHolder(View itemView) {
            super(itemView);
            bgCheckBox = (CheckBox) itemView.findViewById(R.id.is_checked_bg_view);
            radioButton = (RadioButton) itemView.findViewById(R.id.is_checked_view);

            nameView = (TextView) itemView.findViewById(R.id.item_name_view);
            priceView = (TextView) itemView.findViewById(R.id.item_price_view);
            desView = (TextView) itemView.findViewById(R.id.item_des_view);
            arrowView = itemView.findViewById(R.id.right_arrow_view);

            // toggles the sale pack's selection
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // salePack is set by bind, so this tap works only after the row has been
                    // bound.
                    salePack.setSelected(!salePack.isSelected());
                    EventBusHelper.post(new SettlementSalePackChanged());
                }
            });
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
            desView.setText(null);
            // clear makes the arrow visible again, and bind then decides whether it stays shown.
            arrowView.setVisibility(View.VISIBLE);
        }

        public void bind(SettlementOnlineBookBean.SalesPacksBean item) {
            clear();
            salePack = item;

            bgCheckBox.setChecked(salePack.isSelected());
            radioButton.setChecked(salePack.isSelected());
            nameView.setEnabled(item.isSelected());
            priceView.setEnabled(item.isSelected());

            nameView.setText(salePack.name);
            priceView.setText(UserCoinAccount.formatDisplayCoins(salePack.getSelectedPrice()));
            // INVISIBLE, unlike GONE in the directory lists, keeps the arrow's space, so rows keep
            // the same layout whether or not it shows.
            arrowView.setVisibility(canChooseDir() ? View.VISIBLE : View.INVISIBLE);

            // The directory count shows only for packs with catalogs that have at least one
            // top-level entry selected. With a count of 3, the text is "(3" plus the unit string
            // plus ")". Otherwise the description stays empty from clear.
            if (item.hasCatalogs()) {
                final int count = item.countSelectedTopLevel();
                if (count > 0) {
                    desView.setText("(" + count + itemView.getContext().getString(R.string.dir_unit_str) + ")");
                }
            }
        }

        @Override
        public void onItemClick(View itemView) {
            if (canChooseDir()) {
                EventBusHelper.post(new SettlementOpenDirChooseMessage(salePack));
            } else {
                // Goes through the radio button's own listener, so the toggle and the event are
                // the same as tapping the button directly.
                radioButton.performClick();
            }
        }

        /**
         * Directory choice is open only to packs that have catalogs and no fixed price; the same
         * test decides whether the arrow shows.
         */
        private final boolean canChooseDir() {
            return salePack.hasCatalogs() && !salePack.hasFixedPrice();
        }
    }
}
