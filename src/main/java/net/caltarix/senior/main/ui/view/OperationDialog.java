/*
 * The dialog's content is one vertical LinearLayout built in the constructor. addOperation appends
 * a centred text row to it, and onCreate sets it as the content and pins the window to the bottom
 * at full width.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caltarix.senior.R;

/**
 * Bottom dialog listing operations, one tappable row each, in the order they were added.
 */
public class OperationDialog extends BaseDialog {

    /**
     * Built in the constructor rather than in onCreate, so addOperation works before the dialog is
     * first shown.
     */
    private final LinearLayout container;

    public OperationDialog(Context context) {
        super(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(context.getResources().getColor(R.color.white));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(container);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The window fills the screen width, and its height wraps the rows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void addOperation(String label, View.OnClickListener listener) {
        TextView item = new TextView(getContext());
        // 16dp in pixels: at a density of 3 each side gets 48 px of padding.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(16);
        item.setTextColor(getContext().getResources().getColor(R.color.font_color_primary));
        item.setText(label);
        // Only the listener runs on a tap; the dialog is not dismissed here, so a listener that
        // wants it closed must call dismiss itself.
        item.setOnClickListener(listener);
        container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
