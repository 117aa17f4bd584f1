/*
 * Connects the views of a MainScanActivity layout to the activity's fields through ButterKnife.
 * Clicks on four of them (close, help, flashlight tips and light) go to the single target method
 * onViewClicked, which has to tell them apart by view id. The constructor runs on the UI thread
 * once the layout exists. unbind undoes that work by nulling every field on the target and
 * detaching the four listeners, using the target reference and the four saved click views that
 * both steps share.
 */
package net.caltarix.senior.main.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.cameraview.CameraView;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.CarouselPicker;
import net.caltarix.senior.main.ui.view.MarkView;

public class MainScanActivity_ViewBinding implements Unbinder {
    private MainScanActivity target;

    /**
     * Held apart from the activity's fields so unbind can still reach the clicked views and detach
     * their listeners after it has already nulled those fields.
     */
    private View closeView;
    private View helpView;
    private View flashlightTipsView;
    private View lightView;

    @UiThread
    public MainScanActivity_ViewBinding(MainScanActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent from source or the view has the wrong
        // class, and the quoted description names the field in that error. A layout edit that
        // drops or retypes one of these ids therefore fails here at bind time rather than later
        // with a null field.
        target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera, "field 'mCameraView'", CameraView.class);
        target.markView = Utils.findRequiredViewAsType(source, R.id.mark_view, "field 'markView'", MarkView.class);
        target.flScan = Utils.findRequiredViewAsType(source, R.id.fl_scan, "field 'flScan'", FrameLayout.class);
        target.carouselPicker = Utils.findRequiredViewAsType(source, R.id.carousel, "field 'carouselPicker'", CarouselPicker.class);
        View view;
        // For views that are both a field and a click source, the view is looked up untyped once,
        // cast for the field and reused for the listener, so both refer to the same object.
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
        target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        closeView = view;
        // DebouncingOnClickListener ignores further clicks on any debounced view until a runnable
        // it posts to the main thread has run, so a rapid double tap does not call onViewClicked
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_help, "field 'ivHelp' and method 'onViewClicked'");
        target.ivHelp = Utils.castView(view, R.id.iv_help, "field 'ivHelp'", ImageView.class);
        helpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvFlashlightTips = Utils.findRequiredViewAsType(source, R.id.tv_flashlight_tips, "field 'tvFlashlightTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.fl_flashlight_tips, "field 'flFlashlightTips' and method 'onViewClicked'");
        target.flFlashlightTips = Utils.castView(view, R.id.fl_flashlight_tips, "field 'flFlashlightTips'", FrameLayout.class);
        flashlightTipsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_light, "field 'ivLight' and method 'onViewClicked'");
        target.ivLight = Utils.castView(view, R.id.iv_light, "field 'ivLight'", ImageView.class);
        lightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.ivTips = Utils.findRequiredViewAsType(source, R.id.iv_tips, "field 'ivTips'", ImageView.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
        target.llTips = Utils.findRequiredViewAsType(source, R.id.ll_tips, "field 'llTips'", LinearLayout.class);
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", FrameLayout.class);
        // Bound as a plain View with no type check, since only its presence is required.
        target.point = Utils.findRequiredView(source, R.id.point, "field 'point'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MainScanActivity target = this.target;
        // A second unbind call lands here and throws, because the first call cleared target before
        // touching anything else.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCameraView = null;
        target.markView = null;
        target.flScan = null;
        target.carouselPicker = null;
        target.ivClose = null;
        target.ivHelp = null;
        target.tvFlashlightTips = null;
        target.flFlashlightTips = null;
        target.ivLight = null;
        target.ivTips = null;
        target.tvTips = null;
        target.llTips = null;
        target.root = null;
        target.point = null;

        // The listeners capture the target activity, so removing them from the saved views stops
        // the view tree from keeping the activity reachable through them.
        closeView.setOnClickListener(null);
        closeView = null;
        helpView.setOnClickListener(null);
        helpView = null;
        flashlightTipsView.setOnClickListener(null);
        flashlightTipsView = null;
        lightView.setOnClickListener(null);
        lightView = null;
    }
}
