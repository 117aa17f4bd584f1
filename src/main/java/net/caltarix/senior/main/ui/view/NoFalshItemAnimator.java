package net.caltarix.senior.main.ui.view;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator without change animations, so notifyItemChanged does not make a row flash.
 */
public class NoFalshItemAnimator extends DefaultItemAnimator {

    public NoFalshItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
