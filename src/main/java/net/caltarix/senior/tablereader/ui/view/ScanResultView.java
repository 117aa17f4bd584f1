/*
 * Draws a scanned page bitmap scaled to fit the view width, then overlays underline strokes, dot
 * markers and a round magnifier on one chosen region. All of these are placed from rectangles
 * given in source-bitmap pixels. Callers pass rectangle lists through the setters. onDraw paints
 * in a fixed order (bitmap, optional shade, lines, points, magnifier), so later layers sit on top,
 * and the scale found while drawing the bitmap is reused by every later pass. startScanAnimation
 * rebuilds the line list one rectangle at a time while a handler repaints every 100 ms until the
 * sequence ends or clearAll stops it.
 */
package net.caltarix.senior.tablereader.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.R;

public class ScanResultView extends View {
    /**
     * Top inset in pixels. With attributes present but the attribute unset it defaults to 16dp;
     * with no attributes it stays 0 and the constructor then uses 45dp.
     */
    private int topMargin = 0;

    private Bitmap sourceBitmap;
    /**
     * Ratio of content width to source bitmap width, used to map every rectangle into view pixels.
     * For example, a 960 px content width over a 1920 px bitmap gives 0.5. It keeps its last value
     * when no bitmap is drawn.
     */
    private float scale = 1;

    /**
     * Position in magnifierRects of the region to magnify; onDraw copies the matching rectangle
     * into selectedRect on each frame.
     */
    private int magnifierIndex = 0;

    private List<net.caltarix.opencv.Rect> lineRects = new ArrayList<>();
    private List<net.caltarix.opencv.Rect> pointRects = new ArrayList<>();
    private List<net.caltarix.opencv.Rect> magnifierRects = new ArrayList<>();

    /**
     * Half the side of magnifierBitmap in source pixels. It starts at 15dp and becomes the tallest
     * magnifier rectangle's height.
     */
    private int magnifierSize = 0;
    private int magnifierRadius = 0;
    private float magnifierZoom = 1.2f;
    private int lineInset;
    private net.caltarix.opencv.Rect selectedRect;

    private Paint paint;
    private final Matrix shaderMatrix = new Matrix();
    private Bitmap magnifierBitmap;
    private ShapeDrawable magnifierDrawable;

    private AnimatorSet scanAnimator;
    private boolean drawShadow = false;
    private int magnifierColor = Color.RED;
    private int lineColor = Color.RED;
    private int pointColor = Color.YELLOW;
    /**
     * Message 1 repaints and posts itself again 100 ms later, forming a loop that runs until
     * removeMessages(1) is called.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                invalidate();
                sendEmptyMessageDelayed(1, 100);
            }
        }
    };

    /**
     * Carries the growing line rectangle and its final width, so the end listener can set the
     * exact width whatever value the last frame produced.
     */
    public static class CustomAnimator extends ValueAnimator {
        net.caltarix.opencv.Rect rect;
        int targetWidth;
    }

    /**
     * Gap between the view edges and the drawn content; each drawing pass translates by left and
     * top first.
     */
    private Rect padding = new Rect();


    public ScanResultView(Context context) {
        this(context, null);
    }

    public ScanResultView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (null != attrs) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ScanResultView);
            topMargin = a.getDimensionPixelSize(0, dpToPx(getResources(), 16));
            a.recycle();
        }

        magnifierSize = dpToPx(getResources(), 15);
        // Provisional value; drawMagnifier recomputes it with the current scale.
        magnifierRadius = (int) (magnifierSize * magnifierZoom);
        paint = new Paint();
        paint.setAntiAlias(true);
        lineInset = dpToPx(getResources(), 2);

        padding.left = dpToPx(getResources(), 16);
        padding.top = topMargin == 0 ? dpToPx(getResources(), 45) : topMargin;
        padding.right = padding.left;
        padding.bottom = 0;
    }

    private final int dpToPx(Resources resources, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public void setDrawShadow(boolean drawShadow) {
        this.drawShadow = drawShadow;
        this.invalidate();
    }

    public void setMagnifierColor(int magnifierColor) {
        this.magnifierColor = magnifierColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
    }

    /**
     * CLAMP tiling repeats edge pixels when the magnifier window crosses the bitmap border. No
     * magnifier is drawn until this has been called, because drawMagnifier returns early while
     * sourceBitmap is null.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        BitmapShader bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        magnifierDrawable = new ShapeDrawable(new OvalShape());
        magnifierDrawable.getPaint().setShader(bitmapShader);
        magnifierDrawable.setBounds(0, 0, magnifierSize * 2, magnifierSize * 2);
        invalidate();
    }

    /**
     * Indices at or past the list size are ignored. A negative index is stored, but onDraw then
     * leaves selectedRect unchanged.
     */
    public void setMagnifierIndex(int index) {
        if (null == magnifierRects || index >= magnifierRects.size()) {
            return;
        }
        this.magnifierIndex = index;
        invalidate();
    }

    /**
     * A null or empty list keeps the previous rectangles. The magnifier square is sized to the
     * tallest rectangle: heights 20, 34 and 28 give magnifierSize 34 and a 68×68 bitmap. If no
     * height is positive, the method returns with no new bitmap, and drawMagnifier skips because
     * magnifierSize is not positive.
     */
    public void setMagnifierRectList(List<net.caltarix.opencv.Rect> from) {
        if (null == from || 0 == from.size()) return;
        magnifierRects.clear();
        magnifierRects.addAll(from);
        int max = 0;
        for (net.caltarix.opencv.Rect rect : magnifierRects) {
            if (rect.height > max) {
                max = rect.height;
            }
        }
        magnifierSize = max;
        if (null != magnifierBitmap && !magnifierBitmap.isRecycled()) {
            magnifierBitmap.recycle();
        }
        if (magnifierSize <= 0) return;
        magnifierBitmap = Bitmap.createBitmap(magnifierSize * 2, magnifierSize * 2, Bitmap.Config.ARGB_8888);
        invalidate();
    }

    /**
     * A null or empty list is ignored, so only clearAll empties the points.
     */
    public synchronized void setPointRects(List<net.caltarix.opencv.Rect> from) {
        if (null == from || 0 == from.size()) return;
        this.pointRects.clear();
        this.pointRects.addAll(from);
        invalidate();
    }

    /**
     * Same rule as setPointRects: only clearAll can empty the lines.
     */
    public synchronized void setLineRects(List<net.caltarix.opencv.Rect> from) {
        if (null == from || 0 == from.size()) return;
        this.lineRects.clear();
        this.lineRects.addAll(from);
        invalidate();
    }

    /**
     * Plays one 100 ms animator per rectangle in sequence, so n rectangles take about n×100 ms.
     * When each animator starts, it adds a zero-width clone, shifted right by lineInset, to
     * lineRects and then widens it. The target width is width − 2×lineInset; for example, width
     * 100 with a 5 px inset grows to 90.
     */
    public synchronized void startScanAnimation(List<net.caltarix.opencv.Rect> from) {
        if (null == from || 0 == from.size()) return;
        // Starts the repaint loop, because animator updates only change rectangle widths and do
        // not invalidate the view.
        refreshHandler.sendEmptyMessageDelayed(1, 0);
        lineRects.clear();
        // Saved so the paint colour is put back once the whole sequence finishes.
        int scanColor = paint.getColor();
        List<Animator> animatorList = new ArrayList<>();
        int max = 0;
        for (net.caltarix.opencv.Rect rect : from) {
            CustomAnimator customAnimator = new CustomAnimator();
            customAnimator.targetWidth = rect.width - lineInset * 2;
            customAnimator.setIntValues(0, customAnimator.targetWidth);
            customAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (null != customAnimator.rect) {
                        customAnimator.rect.width = (Integer) animation.getAnimatedValue();
                    }
                }
            });
            customAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    net.caltarix.opencv.Rect clone = rect.clone();
                    clone.width = 0;
                    clone.x += lineInset;
                    lineRects.add(clone);
                    customAnimator.rect = clone;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    CustomAnimator backAnimator = (CustomAnimator) animation;
                    if (null != customAnimator.rect && null != backAnimator) {
                        customAnimator.rect.width = backAnimator.targetWidth;
                    }
                }
            });

            customAnimator.setDuration(100);
            animatorList.add(customAnimator);
            if (rect.height > max) {
                max = rect.height;
            }
        }
        scanAnimator = new AnimatorSet();
        scanAnimator.playSequentially(animatorList);
        // Set on the AnimatorSet, so the interpolator applies to each child animator.
        scanAnimator.setInterpolator(new AccelerateInterpolator());
        scanAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                paint.setColor(scanColor);
                // Ends the refresh loop, and the final invalidate draws the widths set by the end
                // listeners.
                refreshHandler.removeMessages(1);
                invalidate();
            }
        });

        scanAnimator.start();
    }

    public synchronized void clearAll() {
        // Stops the repaint loop and the running sequence before the lists are emptied, so no
        // animator start adds a clone afterwards.
        refreshHandler.removeMessages(1);
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        lineRects.clear();
        pointRects.clear();
        magnifierRects.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (magnifierRects != null && magnifierRects.size() > 0 && this.magnifierIndex >= 0 && this.magnifierIndex < magnifierRects.size()) {
            selectedRect = magnifierRects.get(magnifierIndex);
        }
        drawSourceBitmap(canvas, sourceBitmap);
        // Draws a translucent shade over the bitmap but beneath the overlays.
        if (drawShadow) canvas.drawColor(Color.parseColor("#4c3C4144"));
        drawLines(canvas);
        drawPoints(canvas);
        drawMagnifier(canvas);
    }

    private void drawSourceBitmap(Canvas canvas, Bitmap source) {
        if (null == source || source.isRecycled()) return;
        int layerId;
        int contentWidth = canvas.getWidth() - padding.left - padding.right;
        int contentHeight = canvas.getHeight();
        // Only width sets the scale, and height follows proportionally. The lines, points and
        // magnifier drawn after this reuse the value.
        scale = (float) contentWidth / source.getWidth();
        // The layer bounds the translate, which restoreToCount undoes before the next pass.
        layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        canvas.translate(padding.left, padding.top);
        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), new Rect(0, 0, contentWidth, (int) (source.getHeight() * scale)), null);
        canvas.restoreToCount(layerId);
    }

    private void drawLines(Canvas canvas) {
        if (null == lineRects || lineRects.size() == 0) return;
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        canvas.translate(padding.left, padding.top);
        paint.setColor(lineColor);
        paint.setStrokeWidth(5);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        for (net.caltarix.opencv.Rect rect : lineRects) {
            if (null == rect || rect.empty()) continue;
            // The rectangle shown in the magnifier is skipped so the overlay does not cover it.
            if (null != selectedRect && !selectedRect.empty() && selectedRect.equals(rect)) continue;
            // Draws the stroke along the rectangle's bottom edge, trimmed by a sixth of its width
            // on each side. For example, x 60, width 90 and scale 0.5 give an inset of 15, startX
            // 37.5 and a length of 30.
            int tmpInset = rect.width / 6;
            float startX = (rect.x + tmpInset) * scale;
            float startY = (rect.y + rect.height) * scale;
            canvas.drawLine(startX, startY, startX + (rect.width - tmpInset * 2) * scale, startY, paint);
        }
        canvas.restoreToCount(layerId);
    }

    private void drawPoints(Canvas canvas) {
        if (null == pointRects || pointRects.size() == 0) return;
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        canvas.translate(padding.left, padding.top);
        paint.setColor(pointColor);
        paint.setStrokeWidth(1);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setStyle(Paint.Style.FILL);
        for (net.caltarix.opencv.Rect rect : pointRects) {
            if (null == rect || rect.empty()) continue;
            if (null != selectedRect && !selectedRect.empty() && selectedRect.equals(rect)) continue;
            float startX = rect.x * scale;
            float startY = (rect.y + rect.height) * scale;
            // Each dot is centred on the bottom midpoint. Its radius is a fixed 5dp and does not
            // change with scale.
            canvas.drawCircle(startX + rect.width * scale / 2, startY, dpToPx(getResources(), 5), paint);
        }
        canvas.restoreToCount(layerId);
    }

    private void drawMagnifier(Canvas canvas) {
        if (magnifierSize <= 0 || null == selectedRect || selectedRect.empty() || null == sourceBitmap || sourceBitmap.isRecycled())
            return;
        // Radius in view pixels. For example, 34 × 0.5 × 1.2 = 20.4, which truncates to 20, giving
        // a 40 px circle.
        magnifierRadius = (int) (magnifierSize * scale * magnifierZoom);
        int startX = (int) ((selectedRect.x + selectedRect.width / 2f) * scale);
        int startY = (int) (selectedRect.y * scale);
        canvas.save();
        // Shifts the shader so the selected rectangle's top-centre lands at the centre of
        // magnifierBitmap. The bitmap therefore holds a 2×magnifierSize source square around that
        // point.
        shaderMatrix.setTranslate(magnifierSize - (selectedRect.x + selectedRect.width / 2f), magnifierSize - selectedRect.y);
        magnifierDrawable.getPaint().getShader().setLocalMatrix(shaderMatrix);
        magnifierDrawable.setBounds(0, 0, magnifierSize * 2, magnifierSize * 2);
        // Renders the oval-clipped source patch into the offscreen bitmap, which is then scaled
        // onto the view.
        Canvas shaderCanvas = new Canvas(magnifierBitmap);
        magnifierDrawable.draw(shaderCanvas);
        // Centres the magnifier circle on the selected rectangle's top-centre in view coordinates.
        canvas.translate(startX - magnifierRadius + padding.left, startY - magnifierRadius + padding.top);
        // Maps 2×magnifierSize source pixels onto 2×radius view pixels. Content therefore appears
        // magnifierZoom times larger than in the scaled page.
        canvas.drawBitmap(magnifierBitmap, new Rect(0, 0, magnifierBitmap.getWidth(), magnifierBitmap.getHeight()),
                new Rect(0, 0, magnifierRadius * 2, magnifierRadius * 2), null);
        paint.setColor(magnifierColor);
        paint.setStrokeWidth(6);
        // STROKE stays set on the shared paint after this pass; drawPoints sets FILL again itself
        // before drawing.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(magnifierRadius, magnifierRadius, magnifierRadius, paint);
        canvas.restore();
    }
}
