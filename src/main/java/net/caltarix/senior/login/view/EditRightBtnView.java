/*
 * An edit text with a tappable icon at its right end that cycles through a list of drawable
 * resources. setRightBtnRes installs the list and shows the first icon; each touch released over
 * the icon strip advances to the next one, wrapping to the start, and reports the new resource id
 * to OptListener. Until a list is set, rightBtnDrawable stays null and touches never cycle. A back
 * key reaching this focused view before the input method reports the current text to
 * ImeEventListener and drops focus.
 */
package net.caltarix.senior.login.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import net.caltarix.senior.R;
import net.caltarix.senior.util.ScreenUtil;

public class EditRightBtnView extends AppCompatEditText {

    private ImeEventListener imeEventListener;
    private OptListener optListener;
    private Drawable rightBtnDrawable = null;
    private int[] rightBtnResIds;

    /**
     * 记录当前是第某项
     */
    private int currentIndex = 0;
    /**
     * Right padding in pixels from a dimension resource; it overrides any right padding set in
     * layout XML.
     */
    private final int rightPadding;
    /**
     * Icon width and height in pixels, 18dp converted for the screen.
     */
    private final int iconSize;

    public EditRightBtnView(Context context) {
        this(context, null);
    }

    public EditRightBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditRightBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        iconSize = ScreenUtil.dp2px(getContext(), 18.0F);
        rightPadding = getResources().getDimensionPixelSize(R.dimen.space_20px);
        // Only the right padding is replaced; left, top and bottom keep their current values.
        setPadding(getPaddingLeft(),
                getPaddingTop(),
                rightPadding,
                getPaddingBottom());
    }

    /**
     * 右侧浮动按钮
     *
     * @param res 图片
     */
    public final void setRightBtnRes(int[] res) {
        // A null or empty array leaves the current list and icon untouched.
        if (res == null) return;
        if (res.length == 0) return;
        rightBtnResIds = res;
        // Every new list starts again from its first resource.
        currentIndex = 0;
        applyRightBtnRes(currentIndex);
    }

    private synchronized int applyRightBtnRes(int index) {
        // index must lie within rightBtnResIds; both callers keep it in range.
        int resID = rightBtnResIds[index];
        rightBtnDrawable = getResources().getDrawable(resID);
        // Bounds are required because setCompoundDrawables, unlike its intrinsic-bounds variant,
        // draws with the drawable's own bounds.
        rightBtnDrawable.setBounds(0, 0, iconSize, iconSize);

        Drawable[] d = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(d[0], d[1], rightBtnDrawable, d[3]);
        return resID;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motion) {
        // Only ACTION_UP counts, so one tap cycles once.
        if (motion.getAction() == MotionEvent.ACTION_UP) {
            if (rightBtnDrawable != null) {
                Rect rect = rightBtnDrawable.getBounds();
                int eventX = (int) motion.getX();
                int eventY = (int) motion.getY();

                Rect buttonRect = new Rect();
                // The hit area is a full-height strip at the right: icon width plus right padding
                // plus drawable padding. With width 600, icon 54, padding 20 and drawable padding
                // 0, left is 526, so a release at x 530 cycles.
                buttonRect.left = getWidth() - rect.width() - getPaddingRight() - getCompoundDrawablePadding();
                buttonRect.right = getWidth();
                buttonRect.top = 0;
                buttonRect.bottom = getHeight();

                if (buttonRect.contains(eventX, eventY))
                    cycleRightBtn();
            }
        }
        // The event is always passed on, so focus and cursor handling still happen.
        return super.onTouchEvent(motion);
    }

    private void cycleRightBtn() {
        // Wraps around: with three resources, index 2 goes back to 0.
        currentIndex++;
        if (currentIndex >= rightBtnResIds.length)
            currentIndex = 0;

        // The listener receives the resource id, not the index.
        int index = applyRightBtnRes(currentIndex);
        if (optListener != null) {
            optListener.onOpt(this, index);
        }
    }

    /* ---------------------- 重写 返回键，回调当前输入的内容 -------------------------*/

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (imeEventListener != null) {
                imeEventListener.onImeEvent(this, getText().toString());
            }
            // Runs after the listener, so the listener still sees the view focused.
            clearFocus();
        }
        // The key is not consumed here, so normal back handling continues.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setImeEventListener(ImeEventListener imeEventListener) {
        this.imeEventListener = imeEventListener;
    }

    public void setOptListener(OptListener optListener) {
        this.optListener = optListener;
    }

    public interface ImeEventListener {
        void onImeEvent(EditText editText, String text);
    }

    public interface OptListener {
        void onOpt(View view, int resID);
    }
}
