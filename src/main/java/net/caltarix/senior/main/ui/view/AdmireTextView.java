/*
 * A TextView that turns its text into a Spannable with AdmireLinkify links and link movement, both
 * at construction and on setAdmireText, and colors links from a resource. When the styleable's
 * first attribute is true, drawing is shifted so a left compound drawable and its text sit
 * centered together. CustomClickableSpan is a separate span that paints its text in a given color
 * without underline and forwards taps to a listener.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.caltarix.senior.R;

public class AdmireTextView extends TextView {

    private boolean centerDrawable = false;

    public AdmireTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs before the styleable is read, so text set in XML is already converted to links when
        // the centering flag is loaded.
        setAdmireStyle(this.getText());
        setLinkTextColor(getResources().getColor(R.color.font_color_azure));
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AdmireTextView);
            // Index 0 of the AdmireTextView styleable is read as the centering flag; it defaults
            // to false and stays false when the view is built without attributes.
            centerDrawable = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }
    }

    public AdmireTextView(Context context) {
        this(context, null);
    }

    public AdmireTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setAdmireText(String text) {
        setAdmireStyle(text);
    }

    /**
     * Wraps the text in a new Spannable, adds links, and installs LinkMovementMethod so taps reach
     * the spans; without the movement method the links would draw but not respond. A null text
     * clears the view and leaves the movement method untouched.
     */
    private void setAdmireStyle(CharSequence text) {
        if (null == text) {
            super.setText(null);
            return;
        }

        Spannable spannable = Spannable.Factory.getInstance().
                newSpannable(text);
        AdmireLinkify.addLinks(spannable, 3);
        setMovementMethod(LinkMovementMethod.getInstance());
        // Goes through super.setText, so a plain setText call from outside skips this link
        // processing.
        super.setText(spannable);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The width is measured from the hint when the text is empty. The canvas moves right by
        // half the spare width: a 300 px view with 100 px of text, a 24 px drawable and 8 px
        // padding shifts by (300 - 132) / 2 = 84 px.
        if (centerDrawable == true) { //居中 textView drawableLeft and textView
            Drawable[] drawables = getCompoundDrawables();
            if (null != drawables) {
                Drawable drawableLeft = drawables[0];
                if (drawableLeft != null) {
                    float textWidth = getPaint().measureText(
                            TextUtils.isEmpty(getText()) ? getHint().toString() : getText().toString()
                    );
                    int drawablePadding = getCompoundDrawablePadding();
                    int drawableWidth = drawableLeft.getIntrinsicWidth();
                    float bodyWidth = textWidth + drawableWidth + drawablePadding;
                    canvas.translate((getWidth() - bodyWidth) / 2, 0);

                }
            }
        }

        super.onDraw(canvas);
    }

    public static class CustomClickableSpan extends ClickableSpan {

        public interface OptListener {
            void onOptionClick(View view);
        }

        private int color;
        private OptListener listener;

        public CustomClickableSpan(int color, OptListener listener) {
            this.color = color;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onOptionClick(view);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides the link color set on the view and removes the default underline.
            ds.setColor(this.color);
            ds.setUnderlineText(false);
        }
    }
}
