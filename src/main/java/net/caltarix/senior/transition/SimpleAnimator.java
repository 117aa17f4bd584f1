package net.caltarix.senior.transition;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callbacks all do nothing; callers override only the ones they need.
 */
public class SimpleAnimator extends AnimatorListenerAdapter {
}
