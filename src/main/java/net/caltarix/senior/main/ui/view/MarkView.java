package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a frozen camera frame stretched over the view and highlights the marker centres found in
 * it. The highlight rings shrink onto the markers after reset(). Nothing is drawn without a bitmap.
 */
public class MarkView extends View {

    private static final long HIGHLIGHT_DURATION = 600L;

    private Bitmap bitmap;
    private int[][] marks;
    private long highlightStart;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect dst = new Rect();

    public MarkView(Context context) {
        this(context, null);
    }

    public MarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3 * density);
        markPaint.setColor(Color.parseColor("#7fca27"));
        dotPaint.setColor(Color.parseColor("#7fca27"));
    }

    /**
     * A null bitmap clears the view, its marks included.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap == null) {
            marks = null;
        }
    }

    /**
     * Marker centres as [x, y] pairs in bitmap pixels.
     */
    public void setMarks(int[][] marks) {
        this.marks = marks;
    }

    /**
     * Restarts the highlight animation.
     */
    public void reset() {
        highlightStart = SystemClock.uptimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        dst.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, null, dst, bitmapPaint);

        if (marks == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        float sx = getWidth() / (float) bitmap.getWidth();
        float sy = getHeight() / (float) bitmap.getHeight();
        float density = getResources().getDisplayMetrics().density;
        float progress = Math.min(1f, (SystemClock.uptimeMillis() - highlightStart) / (float) HIGHLIGHT_DURATION);
        // The ring starts at 40dp and settles at 12dp around each marker.
        float radius = (12 + 28 * (1 - progress)) * density;
        for (int[] mark : marks) {
            if (mark == null || mark.length < 2) {
                continue;
            }
            float x = mark[0] * sx;
            float y = mark[1] * sy;
            canvas.drawCircle(x, y, radius, markPaint);
            canvas.drawCircle(x, y, 3 * density, dotPaint);
        }
        if (progress < 1f) {
            postInvalidateOnAnimation();
        }
    }
}
