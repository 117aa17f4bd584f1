/*
 * EditText that tells a listener when the back key arrives while an input method is active, before
 * that input method handles the key. The key then continues as usual.
 */
package net.caltarix.senior.homework.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextListenerKeyBack extends EditText {
    private IEditTextBackListener listener;

    public EditTextListenerKeyBack(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public EditTextListenerKeyBack(Context context){
        super(context);
    }

    public void setOnkeybackEventLisener(IEditTextBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
    /*监听返回键的事件（不需要KeyCodeBack监听也可），这边不仅处理了一个返回事件，系统键盘中还有很多键，所有的键会走这个方法*/
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // imm.isActive() : 输入法是否处于活动状态 ; KEYCODE_BACK : 键盘的返回键
        if (imm.isActive() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onKeyBack();
            }
        }
        // The event is never consumed here, so normal back handling still follows; the listener
        // runs for each back event reaching this point, key-down and key-up alike.
        return super.dispatchKeyEventPreIme(event);
    }

    public interface IEditTextBackListener {
        void onKeyBack();
    }
}
