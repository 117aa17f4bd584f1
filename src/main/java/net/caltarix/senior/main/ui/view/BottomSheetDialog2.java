/*
 * Shows a caller-supplied view as a full-width dialog pinned to the bottom of the screen, closed
 * by a touch outside it or by back. Subclasses fill contentView before the fragment builds its
 * dialog and menuItems before it is dismissed. On dismissal onDismiss tells each item the dialog
 * closed and then drops the list.
 */
package net.caltarix.senior.main.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.caltarix.senior.R;

/**
 * 底部弹出框，点击Dialog以外的区域可以关闭
 */
public class BottomSheetDialog2 extends DialogFragment implements android.content.DialogInterface.OnDismissListener {
    protected View contentView;
    protected List<MenuItem> menuItems;
    private MenuItem closeItem;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // contentView is read here, when the framework builds the dialog, so it must be set before
        // the fragment is shown.
        Dialog dialog = new SelectorDialog(getActivity(), contentView);
        ((Dialog) dialog).setOnDismissListener(this);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Items are notified in list order, with closeItem last when it is set.
        for (MenuItem item : menuItems) {
            item.onDismissed();
        }
        if (closeItem != null) {
            closeItem.onDismissed();
        }

        // The list is emptied and released after one dismissal, so a subclass has to give
        // menuItems a new list before the fragment is shown again.
        menuItems.clear();
        menuItems = null;
        closeItem = null;
    }

    protected class SelectorDialog extends Dialog {
        private View contentView;

        public SelectorDialog(Context context, View contentView) {
            super(context, R.style.Theme_dialog);
            this.contentView = contentView;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(contentView);
            // Width MATCH_PARENT with BOTTOM gravity makes the window span the screen and sit on
            // the bottom edge at its content's height.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Hook for menu entries; onDismissed does nothing unless a subclass overrides it.
     */
    public static abstract class MenuItem<T> {
        public void onDismissed() {
        }
    }
}
