/*
 * onTouch feeds each event to a tap detector and to a scale/drag detector. Their callbacks edit
 * the user matrix, and each edit ends in applyMatrix, which pulls the image back into place and
 * sets base-then-user as the view's matrix. update has to run again after any drawable or size
 * change, because the fitted matrix depends on both; it also clears the zoom.
 */
package net.caltarix.senior.picturepreview.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Zoom and pan for an ImageView in MATRIX scale type: the image is fitted to the view (base
 * matrix) and the user's pinch, drag and fling move it within [1, 3] times that size (supp
 * matrix). A single tap goes to the OnViewTapListener, a double tap toggles 1x/2x. While the image
 * is not zoomed, the parent (a pager) may take horizontal drags.
 */
public class PhotoViewAttacher implements View.OnTouchListener, VersionedGestureDetector.OnGestureListener {
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final VersionedGestureDetector scaleDragDetector;
    private final GestureDetector tapDetector;
    private final OverScroller scroller;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private OnViewTapListener viewTapListener;

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        scaleDragDetector = VersionedGestureDetector.create(imageView.getContext(), this);
        scroller = new OverScroller(imageView.getContext());
        tapDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Example: at scale 1.4 the target is 2 and the factor about 1.43; at 2.5 the
                // target is 1 and the factor 0.4, so any zoom of 2 or more goes back to fit.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    /** Fits a new drawable or view size and drops the user's zoom. */
    public void update() {
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        // Without a drawable, a laid-out view and a positive intrinsic size, the base stays
        // identity and the image is drawn at its natural size.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // Reading scale x alone is enough because the user matrix only receives uniform scales and
        // translations, so the x and y scales agree.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (imageView.getDrawable() == null) {
            // Without a drawable the event is not consumed, so it goes on to other handlers.
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new finger stops a running fling, which would otherwise keep moving the image
            // during the new gesture.
            scroller.forceFinished(true);
        }
        tapDetector.onTouchEvent(ev);
        scaleDragDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Clamping example: at scale 2.5 a factor of 1.5 would give 3.75, so the factor becomes 3
        // / 2.5 = 1.2 and the result is exactly 3.
        float target = getScale() * scaleFactor;
        if (target < MIN_SCALE) {
            scaleFactor = MIN_SCALE / getScale();
        } else if (target > MAX_SCALE) {
            scaleFactor = MAX_SCALE / getScale();
        }
        suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        applyMatrix();
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags reported while isInProgress is true are ignored.
        if (scaleDragDetector.isInProgress()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
        ViewParent parent = imageView.getParent();
        RectF rect = getDisplayRect();
        // At a horizontal edge (or unzoomed) the pager may take the drag.
        boolean atEdge = rect == null || rect.left >= 0 && dx > 0 || rect.right <= imageView.getWidth() && dx < 0;
        if (parent != null) {
            // The parent is barred from intercepting only when the image is zoomed in and not at
            // the edge it is being dragged toward. For example, zoomed to 2 with rect.left clamped
            // to 0, a right drag (dx > 0) lets the pager take over.
            parent.requestDisallowInterceptTouchEvent(!(atEdge || getScale() <= MIN_SCALE));
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        final RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        // Scroller positions are the negated image offset: an image whose left edge is at -300
        // starts at scroll x 300.
        final int startLeft = Math.round(-rect.left);
        final int startTop = Math.round(-rect.top);
        // The range is how far the image overflows the view, and 0 when it fits, so the fling
        // cannot carry an edge past the view.
        int maxX = Math.max(0, Math.round(rect.width() - imageView.getWidth()));
        int maxY = Math.max(0, Math.round(rect.height() - imageView.getHeight()));
        // Velocities are negated because the scroll offset grows when the image moves the opposite
        // way.
        scroller.fling(startLeft, startTop, -Math.round(velocityX), -Math.round(velocityY), 0, maxX, 0, maxY);
        imageView.postOnAnimation(new Runnable() {
            private int lastX = startLeft;
            private int lastY = startTop;

            @Override
            public void run() {
                if (!scroller.computeScrollOffset()) {
                    return;
                }
                // Each frame moves the image by the scroll change with its sign reversed: scroll
                // going from 300 to 320 shifts the image 20 px left.
                suppMatrix.postTranslate(lastX - scroller.getCurrX(), lastY - scroller.getCurrY());
                lastX = scroller.getCurrX();
                lastY = scroller.getCurrY();
                applyMatrix();
                imageView.postOnAnimation(this);
            }
        });
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The image's on-screen rectangle is its intrinsic bounds mapped through the fitted base
        // and then the user matrix.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    /** Keeps the image centred when smaller than the view and its edges on screen when larger. */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            suppMatrix.postTranslate(fix(rect.left, rect.right, imageView.getWidth()),
                    fix(rect.top, rect.bottom, imageView.getHeight()));
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private static float fix(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            // Centring example: a 600 px image at left 100 in a 1000 px view gives (1000 - 600) /
            // 2 - 100 = 100, so it moves to 200..800.
            return (viewSize - size) / 2 - start;
        }
        // A larger image with a gap on the start side is pulled back by that gap: a 1500 px image
        // at left 50 shifts by -50.
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            // Gap on the end side: with left -600 and right 900 in a 1000 px view, the shift is
            // 100.
            return viewSize - end;
        }
        return 0;
    }
}
