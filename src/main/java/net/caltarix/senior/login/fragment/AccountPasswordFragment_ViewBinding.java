/*
 * Wires an AccountPasswordFragment to its inflated layout with ButterKnife. The constructor looks
 * up each required view under source, casts it and stores it on the target's fields. It also
 * attaches a debounced click listener to the verify button, adds text watchers to the code and
 * password fields that both call target.textChange(), and copies three string resources onto the
 * target. unbind() reverses this by nulling every view field on the target and detaching the
 * listeners. The constructor is meant for the UI thread once the layout exists, and a second
 * unbind() on the same instance throws.
 */
package net.caltarix.senior.login.fragment;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.login.view.EditRightBtnView;

public class AccountPasswordFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. unbind() sets it to null, and that null is also how a repeated unbind()
   * is detected.
   */
  private AccountPasswordFragment target;

  /**
   * Kept so unbind() can clear the click listener on the verify button after the target's own
   * field has been nulled.
   */
  private View btnVerifyView;

  /**
   * Raw view of the verify-code field, paired with verifyTextWatcher so unbind() can remove
   * exactly the watcher added here.
   */
  private View etVerifyView;

  private TextWatcher verifyTextWatcher;

  /**
   * Raw view of the password field, paired with pwdTextWatcher for the same removal in unbind().
   */
  private View etPwdView;

  private TextWatcher pwdTextWatcher;

  @UiThread
  public AccountPasswordFragment_ViewBinding(final AccountPasswordFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the quoted description names the field and
    // method in the message, so a layout missing any of these ids fails at bind time rather than
    // later.
    view = Utils.findRequiredView(source, R.id.btn_verify, "field 'btnVerify' and method 'onClick'");
    target.btnVerify = Utils.castView(view, R.id.btn_verify, "field 'btnVerify'", TextView.class);
    btnVerifyView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a burst of taps reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_verify, "field 'etVerifyView' and method 'textChange'");
    target.etVerifyView = Utils.castView(view, R.id.et_verify, "field 'etVerifyView'", EditText.class);
    etVerifyView = view;
    // Only onTextChanged forwards to the fragment, and textChange() takes no arguments, so the
    // fragment must read the current text from its fields itself.
    verifyTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.textChange();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(verifyTextWatcher);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", TextView.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'pbLoading'", ProgressBar.class);
    target.pageTitleView = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitleView'", TextView.class);
    target.phoneNumberView = Utils.findRequiredViewAsType(source, R.id.phone_number_view, "field 'phoneNumberView'", TextView.class);
    target.phoneNumberHintView = Utils.findRequiredViewAsType(source, R.id.phone_number_hint_view, "field 'phoneNumberHintView'", TextView.class);
    target.llPasswordView = Utils.findRequiredView(source, R.id.ll_password, "field 'llPasswordView'");
    view = Utils.findRequiredView(source, R.id.et_pwd_view, "field 'etPwdView' and method 'textChange'");
    // The view is stored as EditRightBtnView, but the watcher is added through a TextView cast
    // below, so this type has to be a TextView subclass or the cast fails at bind time.
    target.etPwdView = Utils.castView(view, R.id.et_pwd_view, "field 'etPwdView'", EditRightBtnView.class);
    etPwdView = view;
    // Uses the same forwarding as the verify watcher, so an edit in either field produces one
    // textChange() call.
    pwdTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.textChange();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(pwdTextWatcher);
    target.llVerifyView = Utils.findRequiredView(source, R.id.ll_verify, "field 'llVerifyView'");
    target.subFunLayoutView = Utils.findRequiredView(source, R.id.sub_fun_layout, "field 'subFunLayoutView'");
    target.subFunTvLeftView = Utils.findRequiredViewAsType(source, R.id.sub_fun_tv_left, "field 'subFunTvLeftView'", TextView.class);
    target.subFunTvRightView = Utils.findRequiredViewAsType(source, R.id.sub_fun_tv_right, "field 'subFunTvRightView'", TextView.class);
    target.verifyLine = Utils.findRequiredView(source, R.id.verify_line, "field 'verifyLine'");
    target.pwdLine = Utils.findRequiredView(source, R.id.pwd_line, "field 'pwdLine'");
    target.mask = Utils.findRequiredView(source, R.id.mask, "field 'mask'");
    target.codeFaqHintView = Utils.findRequiredViewAsType(source, R.id.code_faq_hint_view, "field 'codeFaqHintView'", TextView.class);
    target.btnOkHintView = Utils.findRequiredViewAsType(source, R.id.btn_ok_hint_view, "field 'btnOkHintView'", TextView.class);
    // The strings are resolved once from the source view's context at bind time and stored as
    // plain values on the target.
    Resources res = source.getContext().getResources();
    target.reacquire = res.getString(R.string.reacquire);
    target.getVerifyStr = res.getString(R.string.get_verify);
    target.helpPhone = res.getString(R.string.help_phone);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so any later unbind() call hits the
    // exception above.
    this.target = null;

    target.btnVerify = null;
    target.etVerifyView = null;
    target.btnOk = null;
    target.pbLoading = null;
    target.pageTitleView = null;
    target.phoneNumberView = null;
    target.phoneNumberHintView = null;
    target.llPasswordView = null;
    target.etPwdView = null;
    target.llVerifyView = null;
    target.subFunLayoutView = null;
    target.subFunTvLeftView = null;
    target.subFunTvRightView = null;
    target.verifyLine = null;
    target.pwdLine = null;
    target.mask = null;
    target.codeFaqHintView = null;
    target.btnOkHintView = null;

    // Listeners are detached through this class's own view references, because the target's fields
    // were nulled just above.
    btnVerifyView.setOnClickListener(null);
    btnVerifyView = null;
    ((TextView) etVerifyView).removeTextChangedListener(verifyTextWatcher);
    // removeTextChangedListener needs the same watcher instance that was added, so the watcher is
    // removed before this reference is cleared.
    verifyTextWatcher = null;
    etVerifyView = null;
    ((TextView) etPwdView).removeTextChangedListener(pwdTextWatcher);
    pwdTextWatcher = null;
    etPwdView = null;
  }
}
