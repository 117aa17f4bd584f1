/*
 * A loading dialog whose content view is inflated in the constructor and attached in onCreate,
 * where the window is also sized and styled. The create factory only calls the constructor.
 */
package net.caltarix.senior.main.ui.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;

public class LoadingDialog extends Dialog {
    protected BaseActivity activity;
    protected View contentView;

    private boolean cancelable = true;

    public static LoadingDialog create(BaseActivity activity) {
        LoadingDialog dialog = new LoadingDialog(activity);
        return dialog;
    }

    public LoadingDialog(BaseActivity activity) {
        super(activity, R.style.Theme_dialog);
        this.activity = activity;

        // Inflated without a parent; onCreate attaches it with setContentView.
        this.contentView = LayoutInflater.from(activity).inflate(R.layout.view_loading_layout, null, false);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentView);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.3f;
        dialogWindow.setAttributes(lp);

        DisplayMetrics d = new DisplayMetrics(); // 获取屏幕尺寸
        activity.getWindowManager().getDefaultDisplay().getMetrics(d);
        int screenWidth = d.widthPixels;
        // The window width is 90% of the screen width in pixels, so 1080 becomes 972, while the
        // height wraps the content.
        dialogWindow.setLayout((int) (screenWidth * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);

        // cancelable stays true in the code shown, so both touching outside and the back key
        // dismiss the dialog.
        setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);
    }

    @Override
    public void show() {
        super.show();
    }
}
