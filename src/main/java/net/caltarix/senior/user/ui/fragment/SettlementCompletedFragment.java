/*
 * Plays a short success animation and then closes the hosting activity. initViews puts the icon at
 * half size and the label nearly transparent and hides the back button. onLayoutReady then runs
 * playEnterAnimation with a listener that posts activity.finish() one second after the icon
 * animation ends.
 */
package net.caltarix.senior.user.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.transition.SimpleAnimator;

/**
 * 结算完成
 */
public class SettlementCompletedFragment extends BaseFragment {

    @BindView(R.id.define_btn_back)
    View defineBtnBackView;
    @BindView(R.id.complete_icon_view)
    View completeIconView;
    @BindView(R.id.define_title)
    TextView titleView;
    @BindView(R.id.complete_label_view)
    View completeLabelView;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_settlement_completed, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // These start values equal the animators' from values, so nothing jumps when the animation
        // begins.
        completeIconView.setScaleX(0.5f);
        completeIconView.setScaleY(0.5f);
        completeLabelView.setAlpha(0.2f);
        // No back button is shown on this page; it closes itself after the animation.
        defineBtnBackView.setVisibility(View.GONE);
        titleView.setText(getString(R.string.complete));
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        // 动画结束一秒后关闭页面
        SimpleAnimator finishListener = new SimpleAnimator() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Waits 1000 ms on the fragment's handler after the icon animation ends, then
                // finishes the whole activity rather than popping this fragment.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, 1000);
            }
        };
        playEnterAnimation(finishListener);
    }

    /**
     * Scales the icon from 0.5 to 1 on both axes together and fades the label from 0.2 to 1, both
     * over 500 ms. The listener, if given, is attached only to the icon set, so its end callback
     * follows the icon animation.
     */
    public void playEnterAnimation(SimpleAnimator listener) {
        ObjectAnimator iconAnimX = ObjectAnimator.ofFloat(completeIconView, View.SCALE_X, 0.5f, 1f);
        ObjectAnimator iconAnimY = ObjectAnimator.ofFloat(completeIconView, View.SCALE_Y, 0.5f, 1f);
        ObjectAnimator labelAlpha = ObjectAnimator.ofFloat(completeLabelView, View.ALPHA, 0.2f, 1f);
        labelAlpha.setDuration(500);
        labelAlpha.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        // The set's duration applies to both icon animators; OvershootInterpolator lets the icon
        // grow slightly past full size before settling at 1.
        set.setDuration(500).setInterpolator(new OvershootInterpolator());
        set.play(iconAnimX).with(iconAnimY);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
        // The label fade runs on its own with an accelerate-decelerate curve, started right after
        // the icon set, so both animations play side by side.
        labelAlpha.start();
    }

}
