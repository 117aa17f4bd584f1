/*
 * An ImageView that draws a row of dots on top of its normal image, one per point, painting the
 * selected index white and the rest grey. Both setters store the value and call invalidate, so the
 * next onDraw redraws the row with the new count or selection.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.caltarix.senior.util.ScreenUtil;

public class IndicatorView extends ImageView {
    private Paint dotPaint;
    private Paint selDotPaint;
    private float dotRadius = 0;
    private float dotSpacing = 0;
    private int pointNumber = 0;
    private int selPointIndex = 0;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        dotPaint = new Paint();
        dotPaint.setColor(Color.parseColor("#8f9c9e"));
        dotPaint.setAntiAlias(true);

        selDotPaint = new Paint();
        selDotPaint.setColor(Color.WHITE);
        selDotPaint.setAntiAlias(true);

        // Radius and spacing are converted from dp once, so the dots keep the same physical size
        // on every screen density.
        dotRadius = ScreenUtil.dpToPx(getContext(),4.0F);
        dotSpacing = ScreenUtil.dpToPx(getContext(),16.0F);
    }

    public int getPointNumber() {
        return pointNumber;
    }

    public final void setPointNumber(int number) {
        this.pointNumber = number;
        invalidate();
    }

    public final void setSelPointIndex(int index) {
        this.selPointIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a count of zero or less, nothing is drawn beyond the image. An index outside 0 to
        // pointNumber - 1 leaves every dot grey.
        if (this.pointNumber > 0) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            float startCy = (h - dotRadius) / 2;
            float w0 = dotRadius * pointNumber + dotSpacing * (pointNumber - 1);
            float startCx = (w - w0) / 2;
            // Each dot's centre sits dotRadius + dotSpacing further right than the one before it.
            for (int i = 0; i < pointNumber; i++) {
                canvas.drawCircle(startCx + (dotRadius + dotSpacing) * i, startCy, dotRadius, selPointIndex == i ? selDotPaint : dotPaint);
            }
        }
    }
}
