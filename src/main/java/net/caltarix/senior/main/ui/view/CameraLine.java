/*
 * Draws a camera-style guide grid: four vertical and four horizontal translucent light-gray lines,
 * 1dp wide, that split the screen into five columns and five rows.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import net.caltarix.senior.util.ScreenUtil;

public class CameraLine extends View {
    private Paint paint;
    public CameraLine(Context context) {
        super(context);
        initPaint();
    }

    public CameraLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CameraLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Every constructor builds the one shared Paint, so onDraw allocates nothing.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#60E0E0E0"));
        paint.setStrokeWidth(ScreenUtil.dp2px(getContext(), 1.0F));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Spacing comes from the screen size, not this view's size, so the grid follows the screen
        // even when the view is smaller.
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        int screenHeight = ScreenUtil.getScreenHeight(getContext());
        int xStep = screenWidth/5;
        int yStep = screenHeight/5;
        int xCount = 0;
        int yCount = 0;

        // The count cap keeps the rounding remainder from adding a fifth line: at width 1083,
        // xStep is 216 and lines fall at 216, 432, 648 and 864, while 1080 is skipped although it
        // is under 1083.
        for (int i = xStep; i < screenWidth && xCount < 4; i=i+xStep,xCount++) {
            canvas.drawLine(i, 0, i, screenHeight, paint);
        }

        for (int i = yStep; i < screenHeight && yCount < 4; i=i+yStep,yCount++) {
            canvas.drawLine(0, i, screenWidth, i, paint);
        }
    }
}
