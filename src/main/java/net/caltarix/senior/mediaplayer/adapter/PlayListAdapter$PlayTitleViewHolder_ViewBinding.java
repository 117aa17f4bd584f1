/*
 * Fills the two title TextViews of a play-list header row on a PlayTitleViewHolder from the
 * inflated view by id, and nulls them again on unbind. There is no click handling, so unbinding
 * only clears fields, and it works once per binding.
 */
package net.caltarix.senior.mediaplayer.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class PlayListAdapter$PlayTitleViewHolder_ViewBinding implements Unbinder {
    private PlayListAdapter.PlayTitleViewHolder target;

    @UiThread
    public PlayListAdapter$PlayTitleViewHolder_ViewBinding(PlayListAdapter.PlayTitleViewHolder target, View view) {
        this.target = target;
        target.tvTitle1 = Utils.findRequiredViewAsType(view, R.id.tv_title1, "field 'tvTitle1'", TextView.class);
        target.tvTitle2 = Utils.findRequiredViewAsType(view, R.id.tv_title2, "field 'tvTitle2'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PlayListAdapter.PlayTitleViewHolder target = this.target;
        // Calling unbind twice throws, because the first call already set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tvTitle1 = null;
            target.tvTitle2 = null;
        }
    }
}
