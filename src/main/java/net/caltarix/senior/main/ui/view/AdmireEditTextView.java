/*
 * EditText subclass that only forwards the three standard constructors; its nested
 * SimpleTextWatcher gives every TextWatcher callback an empty body.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText of the app. SimpleTextWatcher lets a listener override only the callback it needs.
 */
public class AdmireEditTextView extends EditText {

    public AdmireEditTextView(Context context) {
        super(context);
    }

    public AdmireEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdmireEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Subclass it, override one method such as afterTextChanged, and pass it to
     * addTextChangedListener; the other two callbacks then do nothing.
     */
    public static class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
