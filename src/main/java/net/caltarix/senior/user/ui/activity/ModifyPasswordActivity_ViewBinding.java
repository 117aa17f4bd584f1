/*
 * Binds ModifyPasswordActivity's views and two string resources, and sends text changes in both
 * the verify code and password fields to the activity's textChange. The constructor looks each
 * required view up by id, casting it where a type is needed. It keeps each watched view together
 * with its TextWatcher so they can be removed later, and it reads the reacquire and get-verify
 * strings from the root view's resources. unbind clears every bound view field, detaches both
 * watchers and throws if called a second time.
 */
package net.caltarix.senior.user.ui.activity;

import android.content.Context;
import android.content.res.Resources;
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
import net.caltarix.senior.login.view.EditRightBtnView;

public class ModifyPasswordActivity_ViewBinding implements Unbinder {
    private ModifyPasswordActivity target;

    private View verifyCodeView;
    private TextWatcher verifyCodeWatcher;
    private View pwdView;
    private TextWatcher pwdWatcher;

    @UiThread
    public ModifyPasswordActivity_ViewBinding(ModifyPasswordActivity target, View source) {
        this.target = target;

        View view;
        target.phoneNumberView = Utils.findRequiredViewAsType(source, R.id.phone_number_view, "field 'phoneNumberView'", EditText.class);
        target.btnGetVerifyCode = Utils.findRequiredViewAsType(source, R.id.btn_get_verify_code, "field 'btnGetVerifyCode'", TextView.class);
        // The same textChange handles both fields, so an edit to either one refreshes the whole
        // done-button state.
        view = Utils.findRequiredView(source, R.id.et_verify_code, "field 'etVerifyCode' and method 'textChange'");
        target.etVerifyCode = Utils.castView(view, R.id.et_verify_code, "field 'etVerifyCode'", EditText.class);
        verifyCodeView = view;
        verifyCodeWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.textChange();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(verifyCodeWatcher);
        view = Utils.findRequiredView(source, R.id.et_pwd_view, "field 'etPwdView' and method 'textChange'");
        target.etPwdView = Utils.castView(view, R.id.et_pwd_view, "field 'etPwdView'", EditRightBtnView.class);
        pwdView = view;
        pwdWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.textChange();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(pwdWatcher);
        target.passwordLabelView = Utils.findRequiredViewAsType(source, R.id.password_label_view, "field 'passwordLabelView'", TextView.class);
        // inputPwdLayoutView is kept as a plain View, so no type cast is done for it.
        target.inputPwdLayoutView = Utils.findRequiredView(source, R.id.input_pwd_layout, "field 'inputPwdLayoutView'");

        Context context = source.getContext();
        Resources res = context.getResources();
        // The strings are read from the resources of the root view's context. They fill the
        // activity's two BindString fields, which unbind leaves set because it clears only view
        // fields.
        target.reacquire = res.getString(R.string.reacquire);
        target.getVerifyStr = res.getString(R.string.get_verify);
    }

    @Override
    @CallSuper
    public void unbind() {
        ModifyPasswordActivity target = this.target;
        // target is set to null first, so a repeated unbind throws before touching any view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.phoneNumberView = null;
        target.btnGetVerifyCode = null;
        target.etVerifyCode = null;
        target.etPwdView = null;
        target.passwordLabelView = null;
        target.inputPwdLayoutView = null;

        ((TextView) verifyCodeView).removeTextChangedListener(verifyCodeWatcher);
        verifyCodeWatcher = null;
        verifyCodeView = null;
        ((TextView) pwdView).removeTextChangedListener(pwdWatcher);
        pwdWatcher = null;
        pwdView = null;
    }
}
