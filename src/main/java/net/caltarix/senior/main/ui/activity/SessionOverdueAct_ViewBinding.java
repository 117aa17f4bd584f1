/*
 * Sets SessionOverdueAct.btnNegative from the inflated source view and clears it again on unbind.
 * A missing view with that id, or one that is not a TextView, makes the constructor throw, and
 * calling unbind twice throws IllegalStateException.
 */
package net.caltarix.senior.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class SessionOverdueAct_ViewBinding implements Unbinder {
    private SessionOverdueAct target;


    @UiThread
    public SessionOverdueAct_ViewBinding(SessionOverdueAct target, View source) {
        this.target = target;

        target.btnNegative = Utils.findRequiredViewAsType(source, R.id.btn_negative, "field 'btnNegative'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SessionOverdueAct target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnNegative = null;
    }
}
