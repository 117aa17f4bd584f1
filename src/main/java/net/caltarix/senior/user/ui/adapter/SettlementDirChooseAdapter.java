/*
 * Lists a book's directory entries during settlement, one row per SettlementBookDirBean, with the
 * current catalog's name, the entry's total price and its selected state. Tapping a row flips the
 * selection of the current catalog and of all the entry's catalogs together. It then posts
 * SettlementDirChanged with the row position on the event bus. The holder does not rebind itself,
 * so the row shows the change only after the adapter is refreshed.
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
import net.caltarix.senior.user.event.SettlementDirChanged;
import net.caltarix.senior.user.model.SettlementBookDirBean;
import net.caltarix.senior.user.model.SettlementOnlineBookBean;
import net.caltarix.senior.user.model.UserCoinAccount;
import net.caltarix.senior.util.EventBusHelper;

public class SettlementDirChooseAdapter extends BaseRecyclerViewAdapter<SettlementBookDirBean> {

    public SettlementDirChooseAdapter() {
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

    public static class SalePackChooseHolder extends BaseRecyclerViewAdapter.BaseViewHolder<SettlementBookDirBean> {

        private SettlementBookDirBean dirBean;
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
            // The shared row layout has an arrow that the sale pack list uses; these rows hide it
            // with GONE, so it takes no space.
            View rightArrowView = itemView.findViewById(R.id.right_arrow_view);
            rightArrowView.setVisibility(View.GONE);

            // Here the radio button only mirrors the state; because it is neither focusable nor
            // clickable, taps go to the row's click handler.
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

        public void bind(SettlementBookDirBean item) {
            clear();
            dirBean = item;
            // getCurrentCatalog must return a catalog, since its fields are read without a null
            // check.
            SettlementOnlineBookBean.CatalogBean catalogBean = dirBean.getCurrentCatalog();
            bgCheckBox.setChecked(catalogBean.selected);
            radioButton.setChecked(catalogBean.selected);
            // Name and price are enabled only when selected, so an unselected row shows them in
            // the disabled look.
            nameView.setEnabled(catalogBean.selected);
            priceView.setEnabled(catalogBean.selected);

            nameView.setText(catalogBean.name);
            priceView.setText(UserCoinAccount.formatDisplayCoins(dirBean.totalPrice));
        }

        @Override
        public void onItemClick(View itemView) {
            // item 的操作
            boolean flag = !dirBean.getCurrentCatalog().selected;

            // The new value is the inverse of the current catalog's flag, applied to it and then
            // to every catalog, so a mixed set becomes uniform. For example, if the current
            // catalog is false, all the catalogs become true.
            dirBean.getCurrentCatalog().selected = flag;
            for (SettlementOnlineBookBean.CatalogBean catalog : dirBean.getCatalogs()) {
                catalog.selected = flag;
            }

            // getAdapterPosition returns RecyclerView.NO_POSITION while the row has no current
            // adapter position.
            EventBusHelper.post(new SettlementDirChanged(getAdapterPosition()));
        }
    }
}
