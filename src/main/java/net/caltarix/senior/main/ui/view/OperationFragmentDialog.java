/*
 * Shows a caller-inflated view inside a dimmed dialog hosted by a DialogFragment, sized to a
 * fraction of the screen width. The caller builds it with newInstance, then inflateContent and the
 * chained setters, and then shows it. The content view and options live in fields of the fragment,
 * and the inner SelectorDialog reads them when it is created. onStart runs after the dialog is
 * shown and resizes its window. Dismissal passes through this fragment to an optional caller
 * listener.
 */
package net.caltarix.senior.main.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;

/**
 * 操作对话框
 */
public class OperationFragmentDialog extends DialogFragment implements DialogInterface.OnDismissListener {

    protected View contentView;

    /**
     * Optional caller listener, called after the fragment's own dismiss handling; when it is null,
     * nothing is forwarded.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Fraction of the screen width applied in onStart; for example, 0.9 on a 1080 px wide screen
     * gives a 972 px window.
     */
    private float widthRatio = 0.9F;
    /**
     * The default of 0 leaves the dialog centred; any other value is passed to Window.setGravity.
     */
    private int gravity;
    /**
     * Defaults to false, so unless setCancelableOption(true) is called, the dialog is created
     * non-cancelable.
     */
    private boolean cancelable;


    public static OperationFragmentDialog newInstance() {
        return new OperationFragmentDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system (e.g. rotation): the content and the listeners the caller set
        // are gone, so the dialog is removed instead of shown.
        if (contentView == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built from the current contentView, so inflateContent must have run before
        // the fragment is shown.
        SelectorDialog dialog = new SelectorDialog(getActivity(), contentView);
        dialog.setOnDismissListener(this);
        return dialog;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment removes itself before the caller's listener sees the
        // dismissal.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog == null) return;
        Window dialogView = dialog.getWindow();

        WindowManager.LayoutParams lp = dialogView.getAttributes();
        lp.dimAmount = 0.3f;
        dialogView.setAttributes(lp);

        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Replaces the MATCH_PARENT width set in SelectorDialog.onCreate, which ran when
            // super.onStart showed the dialog; the height stays as wrap content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * widthRatio), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(true);
        }
        // Applied last, after touch-outside cancelling was switched on above, so the fragment's
        // cancelable option is the final cancelable setting.
        setCancelable(cancelable);
    }

    /**
     * 设置内容
     */
    public OperationFragmentDialog inflateContent(BaseActivity activity, @LayoutRes int layoutId) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout_ attributes on the layout's root are not applied, so the
        // dialog window's own sizing decides the size.
        View contentView = layoutInflater.inflate(layoutId, null, false);
        this.contentView = contentView;
        return this;
    }

    public OperationFragmentDialog setWidthRatio(float widthRation) {
        this.widthRatio = widthRation;
        return this;
    }

    public OperationFragmentDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public OperationFragmentDialog setCancelableOption(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Returns null until inflateContent has been called; after that, it searches only the inflated
     * content.
     */
    public View findContentViewById(@IdRes int id) {
        if (contentView != null) {
            return contentView.findViewById(id);
        }
        return null;
    }

    protected class SelectorDialog extends Dialog {

        private View dialogContent;

        public SelectorDialog(Context context, View dialogContent) {
            super(context, R.style.Theme_dialog);
            this.dialogContent = dialogContent;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Uses the same view instance the fragment holds, so views found through
            // findContentViewById are the ones displayed.
            setContentView(dialogContent);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A gravity of 0 means setGravity was never called, so the dialog is centred.
            if (gravity != 0) {
                getWindow().setGravity(gravity);
            } else {
                getWindow().setGravity(Gravity.CENTER);
            }
            setCancelable(cancelable);
            setCanceledOnTouchOutside(cancelable);
        }
    }


}
