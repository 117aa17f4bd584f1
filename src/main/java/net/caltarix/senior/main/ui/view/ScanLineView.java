/*
 * Places a scan line at a height proportional to the time since construction, taken modulo the
 * sweep duration. It draws a scaled bitmap or a plain bar ending at that height and requests
 * another frame after every draw.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

/**
 * Full-size overlay whose scan light sweeps from top to bottom again and again. Without a bitmap a
 * plain line is drawn.
 */
public class ScanLineView extends View {

    /**
     * One sweep over the full view height takes 2.5 seconds, then the line jumps back to the top.
     */
    private static final long SWEEP_DURATION = 2500L;

    private Bitmap scanLineBitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private final long startTime = SystemClock.uptimeMillis();

    public ScanLineView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#7fca27"));
    }

    public void setScanLineBitmap(Bitmap bitmap) {
        this.scanLineBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // Example: 3000 ms after construction gives a remainder of 500 of 2500, so progress is
        // 0.2, and on an 1800 px view the line ends at 360 px.
        float progress = ((SystemClock.uptimeMillis() - startTime) % SWEEP_DURATION) / (float) SWEEP_DURATION;
        int top = (int) (height * progress);
        if (scanLineBitmap != null && scanLineBitmap.getWidth() > 0) {
            // The height is scaled by the same factor that stretches the bitmap's width across the
            // view; the bitmap is drawn above top, so early in a sweep part of it lies above the
            // view.
            int lineHeight = scanLineBitmap.getHeight() * width / scanLineBitmap.getWidth();
            dst.set(0, top - lineHeight, width, top);
            canvas.drawBitmap(scanLineBitmap, null, dst, paint);
        } else {
            // The fallback bar is 2dp tall, ends at the line and uses the green set in the
            // constructor.
            canvas.drawRect(0, top - 2 * getResources().getDisplayMetrics().density, width, top, paint);
        }
        postInvalidateOnAnimation();
    }
}
