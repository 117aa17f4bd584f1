/*
 * Binds four views of the deal detail screen into fields of DealDetailAct and later clears them.
 * The constructor looks each view up by id in the given root and casts it to the field's type, and
 * fails at once if a view is absent or of the wrong type. unbind nulls the same four fields and
 * can run only once.
 */
package net.caltarix.senior.user.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.caltarix.senior.R;

public class DealDetailAct_ViewBinding implements Unbinder {
    private DealDetailAct target;

    @UiThread
    public DealDetailAct_ViewBinding(DealDetailAct target, View source) {
        this.target = target;

        target.balanceHintView = Utils.findRequiredViewAsType(source, R.id.balance_hint_view, "field 'balanceHintView'", TextView.class);
        target.myAccountBalance = Utils.findRequiredViewAsType(source, R.id.my_account_balance, "field 'myAccountBalance'", TextView.class);
        target.dealDetailInfoBoard = Utils.findRequiredViewAsType(source, R.id.deal_detail_info_board, "field 'dealDetailInfoBoard'", LinearLayout.class);
        target.contactCustomerHintView = Utils.findRequiredViewAsType(source, R.id.contact_customer_hint_view, "field 'contactCustomerHintView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DealDetailAct target = this.target;
        // A second unbind finds target already null and throws, so the binding must be unbound
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.balanceHintView = null;
        target.myAccountBalance = null;
        target.dealDetailInfoBoard = null;
        target.contactCustomerHintView = null;
    }
}
