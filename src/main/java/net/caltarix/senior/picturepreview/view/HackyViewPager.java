/*
 * The pager's touch check uses raw screen coordinates from isTouchInView, so it still works when
 * the pager is offset inside its parents. When one of the two caught exceptions occurs, it is
 * logged and the event is treated as not intercepted, which leaves it with the child.
 */
package net.caltarix.senior.picturepreview.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that only intercepts touches inside its own bounds and ignores the
 * IllegalArgumentException / ArrayIndexOutOfBoundsException thrown while intercepting.
 */
public class HackyViewPager extends ViewPager {
    public HackyViewPager(Context context) {
        super(context);
        init();
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if(isTouchInView(this, ev)){
                return super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 是否在 View 范围内（矩形区域内）
     * 是返回：true
     * 否返回：false
     *
     */
    public static boolean isTouchInView(View view, MotionEvent event) {
        // Edges count as inside. Example: a view at screen (0,100) sized 720×1000 accepts a raw y
        // of 1100 but rejects 1100.5.
        int[] viewXY = new int[2];
        view.getLocationOnScreen(viewXY);// 获取应用中某个控件位置的方法。调用后， 其左上角的坐标分别被存到了 两个元素的 int 型数组中
        int minX = viewXY[0], minY = viewXY[1];
        int maxX = minX + view.getWidth(), maxY = minY + view.getHeight();

        float eventX = event.getRawX();
        float eventY = event.getRawY();

        return !(eventX < minX) && !(eventX > maxX) && !(eventY < minY) && !(eventY > maxY);
    }
}
