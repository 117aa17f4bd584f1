/*
 * Plays a view animation backwards by mapping progress t to |t − 1|, so 0 gives 1 and 1 gives 0.
 */
package net.caltarix.senior.util.animation;

import android.view.animation.Interpolator;

/**
 * 描    述: View动画反转插值器
 */
public class ReverseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input){
        return Math.abs(input - 1.0f);//绝对值
    }

}
