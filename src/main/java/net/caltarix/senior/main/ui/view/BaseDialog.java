/*
 * A dialog with the app's dialog theme that dismisses on the first back-key press unless
 * dismissMode is 3, and shows only when its context is a FragmentActivity that is not finishing.
 */
package net.caltarix.senior.main.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import net.caltarix.senior.R;

public class BaseDialog extends Dialog {

    // 3: the back key does not dismiss the dialog
    private int dismissMode = 2;

    protected Context context;

    public BaseDialog(Context context) {
        super(context, R.style.Theme_dialog);
        this.context = context;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 limits this to the initial press; the event is consumed in both cases, so
        // the default back handling never runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            if (dismissMode != 3) {
                dismiss();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void show() {
        // Any other context, such as an Application or a plain Activity, makes show do nothing.
        if(this.context != null && this.context instanceof FragmentActivity){
            if(!((FragmentActivity)this.context).isFinishing()){
                super.show();
            }
        }
    }
}
