/*
 * Draws lyric rows as a vertical list centred on the row at index, which is highlighted, with
 * earlier rows stacked above and later rows below. Dragging moves everything by a Y translation
 * held in matrix and clamped by topHeight and bottomHeight, which each frame recomputes from the
 * measured row heights. Two seconds after the finger lifts, animateReset slides the list back and
 * clears userScrolling, and until then setIndex ignores new positions. setLrcList must come before
 * drawing and index must lie within the rows, or onDraw stops at the exception it catches.
 */
package net.caltarix.senior.mediaplayer.lrc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import net.caltarix.senior.util.ScreenUtil;

public class LrcView extends View {

    private float width;    //歌词视图宽度
    private float height;    //歌词视图高度
    private Paint paint;    //绘制歌词画笔
    /**
     * Row drawn highlighted and centred; it has to be a valid position in lrcInfo.rows.
     */
    private int index;    //list的下标索引
    private LrcInfo lrcInfo;    //歌词列表

    TextPaint textPaint = new TextPaint();
    int highlightColor = Color.argb(210, 251, 248, 29);
    int normalColor = Color.argb(140, 255, 255, 255);
    /**
     * Heights from the first row through index and from index to the last, each row plus
     * lineSpacing; they bound the drag translation.
     */
    private float topHeight = 0f;
    private float bottomHeight = 0f;
    int totalHeight = 0;
    boolean moved = false;
    boolean userScrolling = false;
    float lastY = 0;
    VelocityTracker velocityTracker;
    float offsetX = 0;
    float lineSpacing = 0;
    Matrix matrix = new Matrix();
    /**
     * Message 1 triggers the reset animation; the handler is bound to the looper of the thread
     * that constructs the view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                animateReset();
            }
        }
    };

    public LrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LrcView(Context context) {
        super(context);
        init();
    }

    public void setLrcList(LrcInfo info) {
        lrcInfo = info;
    }

    /**
     * 初始化歌词配置
     */
    public void init() {
        setFocusable(true);
        // 20dp serves both as extra space added to each wrapped line inside a StaticLayout and as
        // the gap between rows.
        lineSpacing = ScreenUtil.dp2px(this.getContext(), 20f);
        velocityTracker = VelocityTracker.obtain();
        //画笔初始化
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(ScreenUtil.sp2px(this.getContext(), 15f));
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.SERIF);
    }

    public void setTextColor(int curColor, int normalColor) {
        this.highlightColor = curColor;
        this.normalColor = normalColor;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) {
            return;
        }
        try {
            canvas.save();
            canvas.concat(matrix);

            //画当前行
            textPaint.setColor(highlightColor);
            LrcRow currentRow = lrcInfo.rows.get(index);
            canvas.save();
            // The row wraps to the canvas width, so one lyric row can span several lines; its
            // layout height, not the text size, decides the spacing.
            StaticLayout sl = new StaticLayout(currentRow.text, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, lineSpacing, false);
            int contentHeight = sl.getHeight();
            canvas.translate(offsetX, height / 2 - contentHeight / 2);
            sl.draw(canvas);
            // Each drawn row's height is stored as a boxed Integer; the sums below cast it back,
            // and they run only after every row has been drawn and measured in this frame.
            currentRow.height = contentHeight;
            canvas.restore();
            int currentHeight = sl.getHeight() / 2;
            //画当前行之前的
            textPaint.setColor(normalColor);
            // topY starts a gap above the current row's top and moves up by each earlier row's
            // height before drawing it. With a 1000px view, a 100px current row and a 60px gap,
            // topY is 390, an 80px previous row is drawn at 310, and the next gap leaves 250.
            float topY = height / 2 - currentHeight - lineSpacing;
            for (int i = index - 1; i >= 0; i--) {
                LrcRow row = lrcInfo.rows.get(i);
                String text1 = row.text;
                StaticLayout sl1 = new StaticLayout(text1, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, lineSpacing, false);
                int contentHeight1 = sl1.getHeight();
                topY -= contentHeight1;
                row.height = contentHeight1;
                canvas.save();
                canvas.translate(offsetX, topY);
                sl1.draw(canvas);
                canvas.restore();

                topY = topY - lineSpacing;
            }
            //画当前行之后的
            float bottomY = height / 2 + currentHeight + lineSpacing;
            for (int i = index + 1; i < lrcInfo.rows.size(); i++) {
                LrcRow row = lrcInfo.rows.get(i);
                String text1 = row.text;
                StaticLayout sl1 = new StaticLayout(text1, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, lineSpacing, false);
                int contentHeight1 = sl1.getHeight();
                row.height = contentHeight1;
                canvas.save();
                canvas.translate(offsetX, bottomY);
                sl1.draw(canvas);
                canvas.restore();

                bottomY = bottomY + contentHeight1 + lineSpacing;
            }
            canvas.restore();
            if (totalHeight == 0) {
                if (lrcInfo == null) {
                    return;
                }
                for (LrcRow row : lrcInfo.rows) {
                    totalHeight += (Integer) row.height;
                }
                totalHeight += ScreenUtil.dp2px(this.getContext(), 20f);
            }

            // With rows of 80, 100 and 80px, a 60px gap and index 1, topHeight is 140+160 = 300
            // and bottomHeight is 160+140 = 300.
            topHeight = 0;
            for (int i = index; i >= 0; i--) {
                topHeight += (Integer) lrcInfo.rows.get(i).height;
                topHeight += lineSpacing;
            }
            bottomHeight = 0;
            for (int i = index; i < lrcInfo.rows.size(); i++) {
                bottomHeight += (Integer) lrcInfo.rows.get(i).height;
                bottomHeight += lineSpacing;
            }

        } catch (Exception e) {

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;//宽度
        height = h;//高度

        offsetX = 0;
    }

    /**
     * 设置歌词当前数值
     */
    public void setIndex(int index) {
        if (!userScrolling) {
            this.index = index;
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;
            case MotionEvent.ACTION_UP:
                onActionUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                onActionCancel(event);
            default:
                break;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view; invalidate redraws
        // with the updated matrix.
        return true;
    }

    private void onActionUp(MotionEvent event) {
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    private void onActionMove(MotionEvent event) {
        VelocityTracker velocityTracker = this.velocityTracker;
        float offset = event.getY() - lastY;
        moved = true;

        float[] values = new float[9];
        matrix.getValues(values);
        float currentY = values[Matrix.MTRANS_Y];
        // The current Y translation plus this move is clamped to between -bottomHeight and
        // topHeight. With topHeight 300, a translation of 280 and a 40px move, 320 exceeds the
        // limit, so the translation is set to exactly 300.
        float minTransY = -bottomHeight;
        float topTransY = topHeight;
        if (currentY + offset <= minTransY) {
            matrix.setTranslate(0, minTransY);
        } else if (currentY + offset > topTransY) {
            matrix.setTranslate(0, topTransY);
        } else {
            matrix.postTranslate(0, offset);
        }

        lastY = event.getY();

    }

    private void onActionDown(MotionEvent event) {
        // A new touch cancels a pending reset and takes lastY as the base, so the first move is
        // measured from where the finger landed.
        handler.removeMessages(1);
        userScrolling = true;
        lastY = event.getY();
    }

    private void onActionCancel(MotionEvent event) {
        onActionUp(event);
    }

    private void animateReset() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Animates from the current translation to 0 over 600 ms; the overshoot interpolator
        // carries it slightly past 0 before it settles, and the end listener lets setIndex move
        // the lyrics again.
        ValueAnimator animator = ValueAnimator.ofFloat(values[Matrix.MTRANS_Y], 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                matrix.setTranslate(0, value);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                matrix.reset();
                userScrolling = false;
                invalidate();
            }
        });
        animator.setDuration(600);
        animator.setInterpolator(new OvershootInterpolator(0.5f));
        animator.start();
    }


}
