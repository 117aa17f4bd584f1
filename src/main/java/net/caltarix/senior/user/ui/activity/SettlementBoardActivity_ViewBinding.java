/*
 * Binds SettlementBoardActivity to its inflated view: it looks up the required
 * settlement_root_view and forwards its clicks, debounced against rapid repeats, to
 * onOutSideViewClicked. unbind may run only once, and it releases the listener and the stored
 * view.
 */
package net.caltarix.senior.user.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class SettlementBoardActivity_ViewBinding implements Unbinder {
    private SettlementBoardActivity target;

    /**
     * Kept only so unbind can detach the click listener installed on it.
     */
    private View settlementRootView;
    
    @UiThread
    public SettlementBoardActivity_ViewBinding(final SettlementBoardActivity target, View view) {
        this.target = target;

        View view2;
        view2 = Utils.findRequiredView(view, R.id.settlement_root_view, "method 'onOutSideViewClicked'");
        settlementRootView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOutSideViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SettlementBoardActivity target = this.target;
        // A second unbind fails here, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        settlementRootView.setOnClickListener(null);
        settlementRootView = null;
    }
}
