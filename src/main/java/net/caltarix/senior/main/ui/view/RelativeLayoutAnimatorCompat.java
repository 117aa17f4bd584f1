/*
 * A RelativeLayout that can cap its own measured height and has width and height setters that
 * write straight into its layout params, so an animator can change its size. The cap comes from
 * the first attribute of its styleable or from setMaxHeight. A value of 0 or less turns the cap
 * off. onMeasure narrows the parent's height spec to the cap before normal RelativeLayout
 * measuring.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.caltarix.senior.R;

/**
 * 使RelativeLayout高度改变动画生效
 */
public class RelativeLayoutAnimatorCompat extends RelativeLayout {

    /**
     * Measured in pixels; it is read from XML in the three-argument constructor and stays 0 when
     * no attributes are given.
     */
    private int maxHeight;


    public RelativeLayoutAnimatorCompat(Context context) {
        this(context, null);
    }

    public RelativeLayoutAnimatorCompat(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public RelativeLayoutAnimatorCompat(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RelativeLayoutAnimatorCompat);
            try {
                maxHeight = ta.getDimensionPixelSize(0, 0);
            } finally {
                ta.recycle();
            }
        }
    }


    public void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Layout params are null before the view is added to a parent, and in that case the call
        // does nothing.
        if (lp != null) {
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = width;
            setLayoutParams(lp);
        }
    }

    public void setMaxHeight(int maxHeight) {
        // No relayout is requested here, so the new cap applies at the next measure pass.
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (maxHeight > 0) {

            int hMode = MeasureSpec.getMode(heightMeasureSpec);
            int hSize = MeasureSpec.getSize(heightMeasureSpec);

            int height = hSize;

            // Every mode is clamped the same way and keeps its mode: AT_MOST 800 with maxHeight
            // 500 becomes AT_MOST 500, while AT_MOST 300 is left unchanged.
            switch (hMode) {
                case MeasureSpec.EXACTLY:
                    if (hSize > maxHeight)
                        height = maxHeight;
                    break;
                case MeasureSpec.AT_MOST:
                    if (hSize > maxHeight)
                        height = maxHeight;
                    break;
                case MeasureSpec.UNSPECIFIED:
                    if (hSize > maxHeight)
                        height = maxHeight;
                    break;
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, hMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
