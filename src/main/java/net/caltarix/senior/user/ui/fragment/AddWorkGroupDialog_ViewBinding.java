/*
 * Connects an AddWorkGroupDialog to the views in its inflated layout, looking up every field as
 * required. Taps on the close icon and the OK button go to onViewClicked, and each text input gets
 * a watcher that passes finished edits to afterTextChanged. Each listener and the view it sits on
 * are kept in fields so unbind can remove exactly those. unbind may be called only once, because a
 * second call finds the target cleared and throws.
 */
package net.caltarix.senior.user.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class AddWorkGroupDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. A null here marks the bindings as released.
   */
  private AddWorkGroupDialog target;

  private View closeView;

  /**
   * Kept together with numWatcher because removing a watcher needs both the view and the same
   * watcher instance.
   */
  private View numInputView;

  private TextWatcher numWatcher;

  private View nameInputView;

  private TextWatcher nameWatcher;

  private View okView;

  @UiThread
  public AddWorkGroupDialog_ViewBinding(final AddWorkGroupDialog target, View source) {
    this.target = target;

    View view;
    // Required lookup: a layout without this id fails here, with a message naming the field and
    // method, instead of failing later when the field is used.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    closeView = view;
    // Passes the tapped view on so onViewClicked can branch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_work_group_num, "field 'etWorkGroupNum' and method 'afterTextChanged'");
    target.etWorkGroupNum = Utils.castView(view, R.id.et_work_group_num, "field 'etWorkGroupNum'", EditText.class);
    numInputView = view;
    // Only the after-change callback forwards; the other two are empty, so the dialog sees each
    // edit once it has been applied.
    numWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(numWatcher);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    // The name input gets its own watcher that calls the same dialog method, so an edit in either
    // input rechecks the OK button.
    view = Utils.findRequiredView(source, R.id.et_name, "field 'etName' and method 'afterTextChanged'");
    target.etName = Utils.castView(view, R.id.et_name, "field 'etName'", EditText.class);
    nameInputView = view;
    nameWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(nameWatcher);
    target.lineName = Utils.findRequiredView(source, R.id.line_name, "field 'lineName'");
    target.tvNameTips = Utils.findRequiredViewAsType(source, R.id.tv_name_tips, "field 'tvNameTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tvOk' and method 'onViewClicked'");
    target.tvOk = Utils.castView(view, R.id.tv_ok, "field 'tvOk'", TextView.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.addCard = Utils.findRequiredViewAsType(source, R.id.add_card, "field 'addCard'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddWorkGroupDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Set to null before the fields are cleared so a repeated unbind throws instead of running on
    // cleared fields.
    this.target = null;

    target.ivClose = null;
    target.etWorkGroupNum = null;
    target.tvName = null;
    target.etName = null;
    target.lineName = null;
    target.tvNameTips = null;
    target.tvOk = null;
    target.addCard = null;

    // Listeners are removed from their views so those views no longer call back into the dialog
    // after this point.
    closeView.setOnClickListener(null);
    closeView = null;
    ((TextView) numInputView).removeTextChangedListener(numWatcher);
    numWatcher = null;
    numInputView = null;
    ((TextView) nameInputView).removeTextChangedListener(nameWatcher);
    nameWatcher = null;
    nameInputView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
