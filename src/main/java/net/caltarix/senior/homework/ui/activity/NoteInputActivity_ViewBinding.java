/*
 * Binds NoteInputActivity's send button, counter and editor by id, and wires two callbacks. A text
 * watcher forwards before- and after-change events to the activity, and a debounced click on the
 * root layout calls onBackgroundClick. A lookup fails when a view is missing or of the wrong type.
 * unbind undoes each step: it nulls the fields, removes the watcher and the click listener, and
 * throws if it is called a second time.
 */
package net.caltarix.senior.homework.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.homework.ui.view.EditTextListenerKeyBack;

public class NoteInputActivity_ViewBinding implements Unbinder {
  private NoteInputActivity target;

  private View rootView;

  private View contentView;

  /**
   * Kept so unbind can remove the very same watcher instance that was added.
   */
  private TextWatcher contentViewTextWatcher;

  @UiThread
  public NoteInputActivity_ViewBinding(final NoteInputActivity target, View source) {
    this.target = target;

    target.layoutSend = Utils.findRequiredViewAsType(source, R.id.layout_send, "field 'layoutSend'", TextView.class);
    target.textNumberOverView = Utils.findRequiredViewAsType(source, R.id.text_number_over_view, "field 'textNumberOverView'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.et_input_content, "field 'etInputContent', method 'beforeTextChanged', and method 'afterTextChanged'");
    target.etInputContent = Utils.castView(view, R.id.et_input_content, "field 'etInputContent'", EditTextListenerKeyBack.class);
    contentView = view;
    contentViewTextWatcher = new TextWatcher() {
      // The activity declares handlers only for before- and after-change events, so this middle
      // callback does nothing.
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        target.beforeTextChanged(s, start, count, after);
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(contentViewTextWatcher);
    // rl_root has no field in the activity; only its view is kept here, so unbind can clear its
    // listener.
    view = Utils.findRequiredView(source, R.id.rl_root, "method 'onBackgroundClick'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackgroundClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteInputActivity target = this.target;
    // A second call finds target already null and throws, so each binding must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutSend = null;
    target.textNumberOverView = null;
    target.etInputContent = null;

    ((TextView) contentView).removeTextChangedListener(contentViewTextWatcher);
    contentViewTextWatcher = null;
    contentView = null;

    // Clearing the listener releases the click handler that refers to the activity.
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
