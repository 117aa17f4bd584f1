/*
 * Hosts content in a SlidingView under a header bar: initViews finds the shared bar, title,
 * shadow, sliding and arrow views, and onLayoutReady attaches a scroll listener and places the
 * arrow. Opening or closing the sliding view flips the arrow, and dragging dims the background.
 * Scrolling the description toggles the head shadow, which runs a 300 ms animation that moves and
 * shrinks the arrow and fades the bar title in. Subclasses receive each description offset through
 * onSlideOffset.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.ui.view.SlidingView;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.animation.ReverseInterpolator;

public abstract class BaseSlidingFragment extends BaseFragment {

    /**
     * Set through setExpanded before onLayoutReady, this makes the content start fully open with
     * the arrow flipped and the background already dimmed.
     */
    protected boolean expanded = false;

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    protected SlidingView slidingView;
    protected ImageView slideArrowView;
    protected RelativeLayout barLayout;
    protected TextView barTitleView;
    protected boolean shadowVisible;

    protected View headShadowView;
    private int collapsedMargin;
    private int expandedMargin;

    @Override
    protected void initViews() {
        super.initViews();
        barLayout = contentView.findViewById(R.id.define_sliding_bar_layout);
        barTitleView = contentView.findViewById(R.id.bar_title_view);
        headShadowView = contentView.findViewById(R.id.head_shadow_view);
        slidingView = contentView.findViewById(R.id.slidingdrawer);
        slideArrowView = contentView.findViewById(R.id.slide_arrow_view);
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        slidingView.setScrollListener(new SlidingView.ScrollListener() {

            @Override
            public void onOpened() {
                slideArrowView.setScaleY(-1);
            }

            @Override
            public void onClosed() {
                slideArrowView.setScaleY(1);
            }

            @Override
            public void onPositionChanged(int top) {
                // dim the background by how far the content is pulled open
                int alphaInt = (int) ((1 - (float) top / slidingView.getDragRange()) * 102);
                // The alpha falls from 102 at top 0 to 0 at the full drag range, e.g. half the
                // range gives 51, colour 0x33000000; only the top byte is set, so the tint is
                // black, and 102 matches the 0x66000000 of the expanded start.
                int color = (alphaInt << 24);
                contentView.setBackgroundColor(color);
            }

            @Override
            public void onDescScrolled(int top) {
                LogUtil.error("onContentScroll: " + top);
                // Offset 0 hides the shadow and any other offset shows it; setShadowVisible drops
                // repeats, so the animation runs only on a change.
                if (top == 0) {
                    setShadowVisible(false);
                } else {
                    setShadowVisible(true);
                }
                onSlideOffset(top);
            }
        });
        // arrow margins for the centred and the title-aligned position
        collapsedMargin = (int) ((barLayout.getMeasuredWidth() - slideArrowView.getMeasuredWidth()) * 0.5f);
        // Measured widths are 0 until measuring, hence this runs here. A 360 px bar and 40 px
        // arrow centre the arrow at 160; expandedMargin adds 0.65 × half the arrow width (13 px
        // for 40) to 8 dp in pixels.
        expandedMargin = (int) (ScreenUtil.dip2px(getContext(), 8) + slideArrowView.getMeasuredWidth() * 0.65f * 0.5f);

        setArrowLeftMargin(collapsedMargin);
        // The title stays hidden until animateSlide fades it in.
        barTitleView.setAlpha(0);
        if (expanded) {
            slidingView.setContentTop(0);
            slideArrowView.setScaleY(-1);
            contentView.requestLayout();
            contentView.setBackgroundColor(0x66000000);
        }
    }

    public void onSlideOffset(int offset) {
        // 子类重写
    }

    /**
     * The stored flag makes repeated calls with the same value do nothing; the visible value is
     * passed on as animateSlide's linear choice.
     */
    protected synchronized void setShadowVisible(boolean visible) {
        if (shadowVisible == visible)
            return;
        shadowVisible = visible;
        headShadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        animateSlide(visible);
    }

    protected void setArrowLeftMargin(int start) {
        if (slideArrowView == null || barLayout == null)
            return;
        // The cast requires the arrow's parent to be a RelativeLayout; setting the params back
        // applies the margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slideArrowView.getLayoutParams();
        layoutParams.leftMargin = start;
        slideArrowView.setLayoutParams(layoutParams);
    }

    /**
     * Always runs collapsed to expanded margin, scale 1 to 0.55 and title alpha 0 to 1 together;
     * the flag only picks LinearInterpolator or ReverseInterpolator.
     */
    protected void animateSlide(boolean linear) {
        ValueAnimator anim1 = ValueAnimator.ofInt(collapsedMargin, expandedMargin);
        anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setArrowLeftMargin((Integer) valueAnimator.getAnimatedValue());
            }
        });

        ValueAnimator anim2 = ValueAnimator.ofFloat(1, 0.55f);
        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (slideArrowView == null)
                    return;
                float value = (float) valueAnimator.getAnimatedValue();
                // The sign of scaleY is kept, so an arrow flipped by onOpened stays flipped while
                // it shrinks.
                slideArrowView.setScaleY(value * (slideArrowView.getScaleY() < 0 ? -1 : 1));
                slideArrowView.setScaleX(value);
            }
        });

        ValueAnimator anim3 = ValueAnimator.ofFloat(0, 1);
        anim3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (barTitleView == null)
                    return;
                barTitleView.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });

        AnimatorSet animset = new AnimatorSet();
        animset.setDuration(300);
        animset.playTogether(anim1, anim2, anim3);
        if (linear)
            animset.setInterpolator(new LinearInterpolator());
        else
            animset.setInterpolator(new ReverseInterpolator());
        animset.start();

    }


}
