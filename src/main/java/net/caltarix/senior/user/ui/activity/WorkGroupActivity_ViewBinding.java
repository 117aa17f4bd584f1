/*
 * Connects WorkGroupActivity to its layout. Three required views are stored in the activity's
 * fields, tv_add clicks are forwarded debounced to onViewClicked, and workGroupStr is read from
 * the resources of the view's context. unbind may run only once; it clears those fields and
 * detaches the button's listener.
 */
package net.caltarix.senior.user.ui.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireListView;

public class WorkGroupActivity_ViewBinding implements Unbinder {
    private WorkGroupActivity target;

    private View addButton;

    @UiThread
    public WorkGroupActivity_ViewBinding(final WorkGroupActivity target, View view) {
        this.target = target;

        View view2;
        target.cardEmpty = Utils.findRequiredViewAsType(view, R.id.card_empty, "field 'cardEmpty'", CardView.class);
        target.appBarLayout = Utils.findRequiredViewAsType(view, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
        target.lvWorkGroup = Utils.findRequiredViewAsType(view, R.id.lv_work_group, "field 'lvWorkGroup'", AdmireListView.class);
        view2 = Utils.findRequiredView(view, R.id.tv_add, "method 'onViewClicked'");
        addButton = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });

        // The string comes from the view's context, so it follows that context's resources and
        // configuration.
        android.content.Context context = view.getContext();
        Resources res = context.getResources();
        target.workGroupStr = res.getString(R.string.work_group_str);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkGroupActivity target = this.target;
        // A second call throws, because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cardEmpty = null;
        target.appBarLayout = null;
        target.lvWorkGroup = null;

        // The button is kept in its own field so that its listener can be removed here.
        addButton.setOnClickListener(null);
        addButton = null;
    }
}
