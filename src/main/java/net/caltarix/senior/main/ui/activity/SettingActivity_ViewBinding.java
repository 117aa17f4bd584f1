/*
 * Binds SettingActivity's switch field and attaches debounced click listeners to the account
 * manager and logout rows. Both rows call the same onClick, which picks the action by view id. The
 * two row views are not fields on the activity, so they are kept here only so unbind can detach
 * their listeners. unbind nulls the switch field first and throws if called a second time.
 */
package net.caltarix.senior.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    private View accountManagerView;
    private View loginOutView;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        target.switchOpenLightAuto = Utils.findRequiredViewAsType(source, R.id.switch_open_light_auto, "field 'switchOpenLightAuto'", Switch.class);
        View view;
        // Looked up without a cast because the row is only a click source; a missing id still
        // throws, with the description naming onClick.
        view = Utils.findRequiredView(source, R.id.item_account_manager, "method 'onClick'");
        accountManagerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_login_out, "method 'onClick'");
        loginOutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.switchOpenLightAuto = null;

        accountManagerView.setOnClickListener(null);
        accountManagerView = null;
        loginOutView.setOnClickListener(null);
        loginOutView = null;
    }
}
