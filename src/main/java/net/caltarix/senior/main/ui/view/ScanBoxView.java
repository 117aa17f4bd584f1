/*
 * All drawing happens in onDraw. It sizes the frame from the view, paints four mask bands, an
 * optional white border, eight corner bars and the scan line, then posts another frame, so the
 * view keeps redrawing while it is shown. The line position comes from the time since
 * construction, not from a stored counter, so the setters change how the overlay looks without
 * restarting the sweep.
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
 * Code-scan overlay: a dark mask around a frame that sits topOffset below the top, corner marks,
 * and a scan line moving down the frame. With reverse set the line bounces back up, otherwise it
 * starts again at the top. A barcode frame is half as tall as it is wide, a QR frame is square.
 */
public class ScanBoxView extends View {

    /**
     * One pass from the top of the frame to the bottom takes two seconds; with reverse on, a full
     * down-and-up cycle takes four.
     */
    private static final long SWEEP_DURATION = 2000L;

    private boolean isBarcode;
    private int borderSize;
    private int scanLineColor = Color.WHITE;
    private boolean scanLineReverse;
    private int topOffset;
    private Bitmap scanLineBitmap;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect frame = new Rect();
    private final Rect dst = new Rect();
    /**
     * Fixed at construction; every frame measures elapsed time from here.
     */
    private final long startTime = SystemClock.uptimeMillis();

    public ScanBoxView(Context context) {
        super(context);
    }

    public void setIsBarcode(boolean isBarcode) {
        this.isBarcode = isBarcode;
        invalidate();
    }

    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
        invalidate();
    }

    public void setScanLineColor(int scanLineColor) {
        this.scanLineColor = scanLineColor;
        invalidate();
    }

    public void setScanLineReverse(boolean scanLineReverse) {
        // No invalidate here; the redraw that onDraw keeps posting picks up the change on the next
        // frame.
        this.scanLineReverse = scanLineReverse;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        invalidate();
    }

    public void setScanLineBitmap(Bitmap scanLineBitmap) {
        this.scanLineBitmap = scanLineBitmap;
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
        float density = getResources().getDisplayMetrics().density;
        // The frame is 70% of the view width: a 1080 px view gives 756 px with its left edge at
        // 162, and a barcode frame is then 378 px tall.
        int frameWidth = (int) (width * 0.7f);
        int frameHeight = isBarcode ? frameWidth / 2 : frameWidth;
        int left = (width - frameWidth) / 2;
        // The frame sits at topOffset but is pulled up so it never passes the bottom edge, and
        // never above 0: with height 1000, frame 756 and topOffset 400, the top becomes 244.
        int top = Math.min(topOffset, Math.max(0, height - frameHeight));
        frame.set(left, top, left + frameWidth, top + frameHeight);

        // Mask outside the frame.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // The four bands cover the areas above, left of, right of and below the frame, leaving the
        // frame itself clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // Only a positive size draws a border; the stroke is centred on the frame edge.
        if (borderSize > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderSize);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
        }

        // Corner marks.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(scanLineColor);
        // Each corner is two bars, 20dp long and 3dp thick, in the scan line colour.
        int len = (int) (20 * density);
        int thick = (int) (3 * density);
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);

        // Scan line.
        long elapsed = SystemClock.uptimeMillis() - startTime;
        float progress;
        if (scanLineReverse) {
            // p runs from 0 to 2 over twice the sweep, and values above 1 fold back as 2 minus p,
            // giving a triangle wave: 2600 ms elapsed gives p 1.3 and progress 0.7.
            float p = (elapsed % (2 * SWEEP_DURATION)) / (float) SWEEP_DURATION;
            progress = p <= 1f ? p : 2f - p;
        } else {
            progress = (elapsed % SWEEP_DURATION) / (float) SWEEP_DURATION;
        }
        // The line moves between the corner bars: at progress 0 it lies thick below the top, and
        // at 1 thick above the bottom.
        int lineY = frame.top + thick + (int) ((frame.height() - 2 * thick) * progress);
        if (scanLineBitmap != null && scanLineBitmap.getWidth() > 0) {
            // The bitmap height is scaled by the factor that stretches its width to the frame,
            // with a minimum of 1 px: a 600 by 20 bitmap on a 756 px frame is 25 px tall.
            int lineHeight = Math.max(1, scanLineBitmap.getHeight() * frame.width() / scanLineBitmap.getWidth());
            // The bitmap ends at the line, so capping its height at the distance from the frame
            // top keeps it from rising above the frame.
            lineHeight = Math.min(lineHeight, lineY - frame.top);
            dst.set(frame.left, lineY - lineHeight, frame.right, lineY);
            canvas.drawBitmap(scanLineBitmap, null, dst, paint);
        } else {
            // Without a bitmap, a bar about 2dp tall and centred on lineY is drawn between the
            // corner bars.
            canvas.drawRect(frame.left + thick, lineY - density, frame.right - thick, lineY + density, paint);
        }
        // The next frame is requested every time, so the animation never stops on its own.
        postInvalidateOnAnimation();
    }
}
