/*
 * Draws one bought item in the grid: its cover, title, a type icon, a new-item badge and, for one
 * content type, an expiration date. create inflates the row layout and the constructor looks up
 * its views. bind always calls clear first, so a recycled row never keeps values from an earlier
 * item, and then fills in what the item provides. The bound item is kept so that taps and long
 * presses can hand it to the optional OptListener.
 */
package net.caltarix.senior.user.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireImageView;
import net.caltarix.senior.main.ui.view.BaseRecyclerViewAdapter;
import net.caltarix.senior.user.model.BoughtProductInfoBean;
import net.caltarix.senior.util.DateUtil;

public class BoughtBookGridViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder<BoughtProductInfoBean.BoughtItemInfo> {

    public AdmireImageView coverView;
    public TextView nameView;
    public ImageView iconView;
    public ImageView newIconView;
    public TextView expirationView;

    private OptListener optListener;
    /**
     * Item last passed to bind; it is null before the first bind or after null was bound, and then
     * null is what the listener receives.
     */
    private BoughtProductInfoBean.BoughtItemInfo boughtItem;

    public static final BoughtBookGridViewHolder create(ViewGroup parent, OptListener optListener) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_grid_book_item, parent, false);
        return new BoughtBookGridViewHolder(view, optListener);
    }

    public BoughtBookGridViewHolder(View itemView, OptListener listener) {
        super(itemView);
        optListener = listener;

        itemView.setBackgroundColor(Color.WHITE);
        coverView = (AdmireImageView) itemView.findViewById(R.id.book_cover_view);
        nameView = (TextView) itemView.findViewById(R.id.book_name_view);
        iconView = (ImageView) itemView.findViewById(R.id.item_icon_view);
        newIconView = (ImageView) itemView.findViewById(R.id.item_new_icon_view);
        expirationView = (TextView) itemView.findViewById(R.id.tv_expiration);
    }

    /**
     * Resets every view to its blank state: no text, no icon, and the badge and expiration hidden.
     */
    public void clear() {
        boughtItem = null;
        coverView.clearImage();
        nameView.setText(null);
        iconView.setImageDrawable(null);
        newIconView.setVisibility(View.GONE);
        expirationView.setText("");
        expirationView.setVisibility(View.GONE);
    }

    public void bind(BoughtProductInfoBean.BoughtItemInfo boughtItem) {
        clear();
        this.boughtItem = boughtItem;

        // A null item or product leaves the row blank, as clear made it. A missing basicInfo
        // leaves only the cover and title blank, while the badge and icon still show.
        if (null != boughtItem && null != boughtItem.product) {
            if (null != boughtItem.product.basicInfo) {
                coverView.setImage(boughtItem.product.basicInfo.coverUrl);
                nameView.setText(boughtItem.product.basicInfo.title);
            }

            newIconView.setVisibility(boughtItem.isNewIcon ? View.VISIBLE : View.GONE);
            showIconForType(boughtItem.salesPackContentType);
        }
    }

    /**
     * Only types 2 and 3 get an icon; any other value keeps the empty icon set by clear. This
     * reads boughtItem, so it relies on bind having stored the item first.
     */
    private void showIconForType(int salesPackContentType) {
        if (2 == salesPackContentType) {
            iconView.setImageResource(R.mipmap.icon_book_voice);
        } else if (3 == salesPackContentType) {
            iconView.setImageResource(R.mipmap.icon_book_play);
            // DateUtil formats the expiration and a fixed suffix is appended; the label is shown
            // only for type 3.
            expirationView.setText(DateUtil.formatFullDate(boughtItem.expiration) + "到期");
            expirationView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View itemView) {
        if (null != optListener) {
            optListener.onItemClick(itemView, boughtItem);
        }
    }

    /**
     * Returns true whatever the listener returns, and also when no listener is set.
     */
    @Override
    public boolean onItemLongClick(View itemView) {
        if (null != optListener) {
            optListener.onItemLongClick(itemView, boughtItem);
        }
        return true;
    }

    public interface OptListener {
        void onItemClick(View itemView, BoughtProductInfoBean.BoughtItemInfo boughtItem);

        boolean onItemLongClick(View itemView, BoughtProductInfoBean.BoughtItemInfo boughtItem);
    }
}
