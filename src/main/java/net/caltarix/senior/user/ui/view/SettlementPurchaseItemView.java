/*
 * Lays its three children, found by id, in one row at full height: name at the left, description
 * just after it with a gap of padding, and price flush right. onMeasure stores the child
 * references and widths that onLayout reads, so layout relies on a prior measure pass. The layout
 * must contain children with these three ids.
 */
package net.caltarix.senior.user.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.caltarix.senior.R;
import net.caltarix.senior.util.ScreenUtil;

public class SettlementPurchaseItemView extends ViewGroup {
    private View priceView;
    private View nameView;
    private View desView;
    private int width;
    private int height;
    private int nameWidth;
    private int priceWidth;
    private int desWidth;
    private int padding;

    public SettlementPurchaseItemView(Context context) {
        this(context, null);
    }

    public SettlementPurchaseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettlementPurchaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Gap of 4dp converted to pixels, used between name and description and again before the
        // price.
        padding = ScreenUtil.dp2px(context, 4.0F);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        priceView.layout(width - priceWidth, 0, width, height);
        nameView.layout(0, 0, nameWidth, height);
        desView.layout(nameWidth + padding, 0, nameWidth + padding + desWidth, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);

        priceView = findViewById(R.id.item_price_view);
        nameView = findViewById(R.id.item_name_view);
        desView = findViewById(R.id.item_des_view);

        priceWidth = priceView.getMeasuredWidth();
        nameWidth = nameView.getMeasuredWidth();
        desWidth = desView.getMeasuredWidth();

        // shrink the name view so that name, description and price fit in one row
        if ((width - priceWidth - padding) <= (nameWidth + desWidth + padding)) {
            nameView.measure(MeasureSpec.makeMeasureSpec(width - priceWidth - desWidth - padding - padding, MeasureSpec.EXACTLY), heightMeasureSpec);

            nameWidth = nameView.getMeasuredWidth();
        }
    }
}
