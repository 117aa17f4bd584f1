/*
 * Draws a shadow bitmap over the top and bottom edges of a NestedScrollView's visible area while
 * there is content hidden past that edge. onSizeChanged builds two matrices that stretch the
 * bitmap to the view width, one mirrored vertically for the top edge, and draw paints them after
 * the normal content at the current scroll offset. The bitmap is decoded in the constructor,
 * recycled and cleared on detach, and decoded again on reattach, so draw first checks that it
 * exists and is not recycled. The scroll range comes from NestedScrollView's non-public
 * getScrollRange through reflection.
 */
package net.caltarix.senior.main.ui.view.nest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.caltarix.senior.R;

public class EdgeNestedScrollView extends NestedScrollView {
    private Bitmap shadowBitmap;
    private final Paint shadowPaint;
    private Matrix topMatrix;
    private Matrix bottomMatrix;
    private int viewWidth;
    private int viewHeight;

    public EdgeNestedScrollView(Context context) {
        this(context, null);
    }

    public EdgeNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EdgeNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_bar_shadow);
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        topMatrix = new Matrix();
        bottomMatrix = new Matrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        topMatrix.setTranslate(0, 0);
        // The x factor stretches the bitmap to the view width, e.g. a 10px wide bitmap in a 400px
        // view gives 40; the -1 y factor around half the bitmap height flips it in place, so the
        // top shadow fades downward while staying within the bitmap's own height.
        topMatrix.postScale(viewWidth / (float) shadowBitmap.getWidth(), -1f, 0, shadowBitmap.getHeight() / 2f);
        bottomMatrix.setTranslate(0, 0);
        // Same horizontal stretch without the flip, for the bottom edge.
        bottomMatrix.postScale(viewWidth / (float) shadowBitmap.getWidth(), 1f, 0, shadowBitmap.getHeight() / 2f);
    }

    @Override
    public void draw(Canvas canvas) {
        // Shadows are drawn after the content so they lie on top of the children.
        super.draw(canvas);
        //getScrollRange()可以通过反射获取

        int sy = getScrollY();
        int ry = getScrollRangeValue();

        Rect local = new Rect();
        // Gives the on-screen height of the view, used to place the bottom shadow at the lower
        // edge of what is visible.
        getLocalVisibleRect(local);
        if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
            canvas.save();
            // The canvas is in content coordinates, so translating by the scroll offset puts the
            // top shadow at the visible top; it only appears once content has moved away from the
            // top.
            if (getScrollY() > 0) {
                canvas.translate(getPaddingLeft(), Math.max(0, sy));
                canvas.drawBitmap(shadowBitmap, topMatrix, shadowPaint);
            }
            canvas.restore();
            canvas.save();
            // A range of 0 means there is nothing to scroll or the reflection failed, and then no
            // bottom shadow is drawn. E.g. sy 100, ry 300, visible height 800 and bitmap height 20
            // place the shadow at y 880.
            if (sy < ry && ry != 0) {
                canvas.translate(getPaddingLeft(), Math.max(0, sy) + local.height() - shadowBitmap.getHeight());
                canvas.drawBitmap(shadowBitmap, bottomMatrix, shadowPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shadowBitmap == null) {
            shadowBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_bar_shadow);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is nulled after recycling so onAttachedToWindow decodes a fresh copy instead
        // of keeping a bitmap that can no longer be drawn.
        if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
            shadowBitmap.recycle();
        }
        shadowBitmap = null;
    }

    /**
     * getScrollRange 不是公开方法，通过反射调用
     *
     * @return 可滚动范围，失败时为0
     */
    public int getScrollRangeValue() {
        // Stays 0 when the method cannot be found or invoked, which turns off the bottom shadow in
        // draw.
        int scrollRange = 0;
        try {
            Method method = NestedScrollView.class.getDeclaredMethod("getScrollRange");
            method.setAccessible(true);
            scrollRange = (Integer)method.invoke(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return scrollRange;
    }

}
