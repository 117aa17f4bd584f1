/*
 * Shows a not-purchased message with buy and retry buttons. Both presses go to the one
 * OnBuyClickListener and are dropped while none is set.
 */
package net.caltarix.senior.mediaplayer.view.tipsview;

import android.content.Context;
import android.view.View;

import net.caltarix.senior.R;

/**
 * 未购买提示：购买或重试
 */
public class NotPurchaseView extends TipBoxView {
    private OnBuyClickListener buyClickListener;

    public NotPurchaseView(Context context) {
        super(context, R.string.alivc_tips_not_purchase);
        addButton(R.string.alivc_tips_buy, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyClickListener != null) {
                    buyClickListener.onBuyClick();
                }
            }
        });
        // Added after buy, so it appears to its right in the row; it calls onRetryClick on the
        // same listener that receives buy presses.
        addButton(R.string.alivc_tips_retry, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyClickListener != null) {
                    buyClickListener.onRetryClick();
                }
            }
        });
    }

    public void setOnBuyClickListener(OnBuyClickListener l) {
        this.buyClickListener = l;
    }

    public interface OnBuyClickListener {
        void onBuyClick();

        void onRetryClick();
    }
}
