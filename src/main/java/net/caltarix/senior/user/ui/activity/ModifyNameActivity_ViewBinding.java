/*
 * Connects ModifyNameActivity's name field to the activity. The constructor finds and casts the
 * EditText, then attaches a TextWatcher that calls textChange on each text change, and unbind
 * reverses both steps. The view and its watcher are kept in fields so that unbind can remove
 * exactly the listener it added.
 */
package net.caltarix.senior.user.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class ModifyNameActivity_ViewBinding implements Unbinder {
    private ModifyNameActivity target;

    private View nameView;
    private TextWatcher nameWatcher;

    @UiThread
    public ModifyNameActivity_ViewBinding(ModifyNameActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.et_name_view, "field 'etNameView' and method 'textChange'");
        target.etNameView = Utils.castView(view, R.id.et_name_view, "field 'etNameView'", EditText.class);
        nameView = view;
        nameWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // Only onTextChanged forwards to the activity, and the before and after callbacks
                // do nothing, so textChange runs once per edit.
                target.textChange();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(nameWatcher);
    }

    @Override
    @CallSuper
    public void unbind() {
        ModifyNameActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etNameView = null;

        ((TextView) nameView).removeTextChangedListener(nameWatcher);
        nameWatcher = null;
        nameView = null;
    }
}
