/*
 * ButterKnife binding for LoginActivity: the constructor fills rootView from R.id.rl_root in the
 * source view, and unbind clears it again.
 */
package net.caltarix.senior.login.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class LoginActivity_ViewBinding implements Unbinder {

    private LoginActivity target;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        // findRequiredView fails with the field name in its message when no view has this id.
        target.rootView = Utils.findRequiredView(source, R.id.rl_root, "field 'rootView'");
    }

    @CallSuper
    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // target is nulled on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
    }
}
