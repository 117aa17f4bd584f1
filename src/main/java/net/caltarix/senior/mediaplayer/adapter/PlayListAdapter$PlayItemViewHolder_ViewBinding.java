/*
 * Connects the views of one audio row in the play list to a PlayItemViewHolder, and later releases
 * them through the ButterKnife Unbinder contract. The constructor looks up each view by id, casts
 * it to its field type and stores it on the holder. It also gives the status icon a debounced
 * click that calls the holder's click method. unbind nulls the same fields and removes that
 * listener, and it can succeed only once per binding.
 */
package net.caltarix.senior.mediaplayer.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class PlayListAdapter$PlayItemViewHolder_ViewBinding implements Unbinder {
    private PlayListAdapter.PlayItemViewHolder target;
    /**
     * Kept so unbind can still reach the status view and remove its listener after target.ivStatus
     * has been nulled.
     */
    private View statusView;

    @UiThread
    public PlayListAdapter$PlayItemViewHolder_ViewBinding(final PlayListAdapter.PlayItemViewHolder target, View view) {
        this.target = target;
        target.rlRoot = Utils.findRequiredViewAsType(view, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
        target.ivLeft = Utils.findRequiredViewAsType(view, R.id.iv_left, "field 'ivLeft'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvDuration = Utils.findRequiredViewAsType(view, R.id.tv_duration, "field 'tvDuration'", TextView.class);
        // Looked up once as a plain View so the same instance can be cast into ivStatus and also
        // receive the click listener, which is why the description names both uses.
        View view2 = Utils.findRequiredView(view, R.id.iv_status, "field 'ivStatus' and method 'click'");
        target.ivStatus = Utils.castView(view2, R.id.iv_status, "field 'ivStatus'", ImageView.class);
        statusView = view2;
        // The debouncing listener drops a rapid second tap, so a double tap calls target.click()
        // only once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.click();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        PlayListAdapter.PlayItemViewHolder target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.rlRoot = null;
            target.ivLeft = null;
            target.tvTitle = null;
            target.tvDuration = null;
            target.ivStatus = null;
            statusView.setOnClickListener(null);
            statusView = null;
        }
    }
}
