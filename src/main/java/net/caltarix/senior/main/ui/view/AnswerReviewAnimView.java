/*
 * Draws one green rounded bar, half the view height and vertically centered, whose x offset and
 * width are driven by two looping animators played together. startAnimation builds both from the
 * current view width and replaces any earlier set; the set is cancelled on detach and restarted on
 * reattach. The offset animator also triggers redraws, while the width animator only updates the
 * field read at the next draw.
 */
package net.caltarix.senior.main.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnswerReviewAnimView extends View {

    private Paint paint;
    //矩形宽度
    private float rectWidth, baseWidth, minWidth;
    //矩形偏移
    private float offsetX = 0;
    //当前动画
    private AnimatorSet animatorSet;

    /**
     * A plain ValueAnimator subclass with no added behavior.
     */
    public static class CustomAnimator extends ValueAnimator{}

    public AnswerReviewAnimView(Context context) {
        this(context, null);
    }

    public AnswerReviewAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerReviewAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#3BE38B"));

        // Widths are in pixels; the bar is drawn at the 100 dp base width until an animation runs.
        baseWidth = dpToPx(getResources(), 100);
        minWidth = dpToPx(getResources(), 50);

        rectWidth = baseWidth;
    }
    //dp转px
    private final int dpToPx(Resources res, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division: a 41 px canvas gives a 20 px bar and radius 10 (also integer-divided
        // before becoming float), so the bar ends are full semicircles.
        int height = canvas.getHeight() / 2;
        float radius = height / 2;

        float rectY = (canvas.getHeight() - height) / 2f;

        RectF rectF = new RectF(offsetX, rectY, offsetX + rectWidth, rectY + height);
        canvas.drawRoundRect(rectF, radius, radius, paint);
    }

    /**
     * Must run after layout, because getWidth() fixes the offset range at call time; at width 0
     * the range runs from 0 to minus minWidth. Both animators last 1000 ms, repeat in REVERSE and
     * share the set's AccelerateDecelerate easing, so the bar sweeps right while its width holds
     * at base, narrows to 1.5 times min, then min, and all of it plays back.
     */
    public final void startAnimation() {
        //矩形偏移动画
        CustomAnimator offsetAnimator = new CustomAnimator();
        offsetAnimator.setRepeatCount(ValueAnimator.INFINITE);
        offsetAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // The offset ends at width minus minWidth, reached together with the narrowest width, so
        // at that moment the bar's right edge meets the view's right edge.
        offsetAnimator.setFloatValues(0, getWidth() - minWidth);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        offsetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        offsetAnimator.setDuration(1000);

        //矩形变换动画
        CustomAnimator whAnimator = new CustomAnimator();
        whAnimator.setRepeatCount(ValueAnimator.INFINITE);
        whAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // Four keyframes spread evenly over the duration; the repeated baseWidth holds the width
        // unchanged for the first third.
        whAnimator.setFloatValues(baseWidth, baseWidth, minWidth * 1.5f, minWidth);

        whAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // No invalidate here: the redraw comes from the offset listener's invalidate on
                // the same frames.
                rectWidth = (Float) animation.getAnimatedValue();
            }
        });

        whAnimator.setDuration(1000);

        // Cancelling first keeps a second call from leaving an older set still writing the same
        // fields.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(offsetAnimator, whAnimator);

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animatorSet.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only a set built earlier that is not running, e.g. after detach cancelled it;
        // it reuses the offset range computed from the width at the original startAnimation call.
        if (animatorSet != null && !animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }
}
