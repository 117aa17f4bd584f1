/*
 * Lists payment methods, one row per PaymentMethodBean, each with a check background, a radio
 * button, an icon and a name. A tap does not change the bean. It asks the SettlementBoardPresenter
 * singleton to select that method's id, so a new selection shows only once the items are bound
 * again.
 */
package net.caltarix.senior.user.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.BaseRecyclerViewAdapter;
import net.caltarix.senior.user.model.PaymentMethodBean;
import net.caltarix.senior.user.presenter.SettlementBoardPresenter;

public class PaymentMethodAdapter extends BaseRecyclerViewAdapter<PaymentMethodBean> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return PaymentMethodHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PaymentMethodHolder holder = (PaymentMethodHolder) viewHolder;
        holder.bind(items.get(position));
    }

    /**
     * Keeps the bean bound last so that a click can report its id.
     */
    public static class PaymentMethodHolder extends BaseRecyclerViewAdapter.BaseViewHolder<PaymentMethodBean> {

        private PaymentMethodBean paymentMethod;
        CheckBox bgCheckBox;
        RadioButton radioButton;
        ImageView iconView;
        TextView nameView;

        public PaymentMethodHolder(View itemView) {
            super(itemView);
            bgCheckBox = (CheckBox) itemView.findViewById(R.id.is_checked_bg_view);
            radioButton = (RadioButton) itemView.findViewById(R.id.is_checked_view);
            iconView = (ImageView) itemView.findViewById(R.id.payment_method_icon_view);
            nameView = (TextView) itemView.findViewById(R.id.payment_method_name_view);
        }

        public static PaymentMethodHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_method_item_view, parent, false);
            return new PaymentMethodHolder(view);
        }

        public void clear() {
            bgCheckBox.setChecked(false);
            radioButton.setChecked(false);
            // Clears the icon through setBackground, to match bind, which sets the icon as a
            // background with setBackgroundResource rather than as the image.
            iconView.setBackground(null);
            nameView.setText(null);
        }

        /**
         * The item must not be null, since its fields are read directly. One selected flag drives
         * both the check background and the radio button, so the two always agree.
         */
        public void bind(PaymentMethodBean item) {
            clear();
            paymentMethod = item;

            bgCheckBox.setChecked(paymentMethod.selected);
            radioButton.setChecked(paymentMethod.selected);
            iconView.setBackgroundResource(paymentMethod.iconResId);
            nameView.setText(paymentMethod.name);
        }

        /**
         * Passes the context of the tapped view; a click before any bind would find paymentMethod
         * null.
         */
        @Override
        public void onItemClick(View itemView) {
            SettlementBoardPresenter.getInstance().selectPaymentMethod(itemView.getContext(), paymentMethod.id);
        }
    }

}
