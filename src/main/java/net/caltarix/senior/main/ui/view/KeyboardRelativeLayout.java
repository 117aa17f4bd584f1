/*
 * Works out whether the soft keyboard is up by comparing the window's visible frame with the root
 * view's height, treating a gap of more than a quarter of that height as the keyboard. The layout
 * uses this test in onMeasure to keep its pre-keyboard size. The nested watcher runs the same test
 * after each global layout and reports the result to registered listeners.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

public class KeyboardRelativeLayout extends RelativeLayout {


    private int rootHeight = 0;
    private int rootWidth = 0;
    private Rect visibleFrame = new Rect();
    private int savedWidthSpec;
    private int savedHeightSpec;

    public KeyboardRelativeLayout(Context context) {
        this(context, null);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getWindowVisibleDisplayFrame(visibleFrame);
        // The root size is captured once. If the root has not been laid out yet, both values are
        // still 0, and the capture is tried again on the next measure.
        if (rootWidth == 0 && rootHeight == 0) {
            rootWidth = getRootView().getWidth();
            rootHeight = getRootView().getHeight();
        }
        //现在认为visibleFrame的bottom～top即为当前窗口的高度,认为它是正确的吧
        int visibleFrameHeight = visibleFrame.bottom - visibleFrame.top;
        //但是，一般情况下它是小于实际的内容高度的，那就有可能是键盘升起了
        if (rootHeight - visibleFrameHeight > rootHeight / 4) {
            //当前可见区域的高度比整个内容稍微还要低点,说明键盘弹出了,那么就用原来的测量值来填充吧
            super.onMeasure(savedWidthSpec, savedHeightSpec);
        } else {
            //当前可见区域的高度和和整个内容相等，说明键盘没有弹出,那就用系统给我们分配的值填充
            savedWidthSpec = widthMeasureSpec;
            // Specs are saved only here, so the keyboard branch above always reuses the last specs
            // from a keyboard-down pass. For example, with rootHeight 1920 and a visible height of
            // 1100, the gap of 820 exceeds 480, so the layout measures with these saved
            // full-height specs instead of the shrunk ones.
            savedHeightSpec = heightMeasureSpec;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }


    /**
     * Registers itself as a global layout listener in the constructor, so it starts reporting at
     * once and keeps doing so until detach is called.
     */
    public static class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View view;

        private boolean keyboardShown;

        private int keyboardHeight;

        private final List<SoftKeyboardStateListener> listeners
                = new LinkedList<SoftKeyboardStateListener>();

        public SoftKeyboardStateWatcher(View activityRootView) {
            this(activityRootView, false);
        }

        public SoftKeyboardStateWatcher(View activityRootView, boolean isShowing) {
            this.view = activityRootView;
            this.keyboardShown = isShowing;
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);

            // For example, a root height of 2000 and a visible frame of 1200 give a delta of 800,
            // which is above 500, so listeners get onKeyboardShown(800). Listeners are called on
            // every layout pass, not only when the state flips.
            int screenHeight = view.getRootView().getHeight();
            int deltaHeight = screenHeight - (r.bottom - r.top);
            // 可见区域比根视图矮超过四分之一时认为键盘弹出
            if (deltaHeight > screenHeight / 4) {
                //认为键盘显示
                keyboardShown = true;
                //通知键盘显示状态改变
                notifyKeyboardShown(deltaHeight);
            } else {
                //认为键盘隐藏了
                keyboardShown = false;
                //通知键盘显示状态改变
                notifyKeyboardHidden();
            }
        }

        public final void detach() {
            if (view != null) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }

        /**
         * Listeners are kept in insertion order. Adding the same one twice makes it be called
         * twice, and null entries are skipped when notifying.
         */
        public void addListener(SoftKeyboardStateListener listener) {
            listeners.add(listener);
        }

        private void notifyKeyboardShown(int keyboardHeight) {
            this.keyboardHeight = keyboardHeight;
            for (SoftKeyboardStateListener listener : listeners) {
                if (listener != null) {
                    listener.onKeyboardShown(keyboardHeight);
                }
            }
        }


        private void notifyKeyboardHidden() {
            for (SoftKeyboardStateListener listener : listeners) {
                if (listener != null) {
                    listener.onKeyboardHidden();
                }
            }
        }

    }

    public interface SoftKeyboardStateListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

}
