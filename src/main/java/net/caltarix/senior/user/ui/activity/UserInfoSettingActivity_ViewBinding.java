/*
 * Connects UserInfoSettingActivity to its inflated layout. Five required views are looked up and
 * stored in the activity's fields, and four row views are wired so their debounced clicks all
 * reach the activity's single onClick, which switches on the view id. The row views are kept here
 * so unbind can later detach their listeners. unbind may run only once; it nulls the activity's
 * fields and these references so neither keeps the view tree alive.
 */
package net.caltarix.senior.user.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireImageView;

public class UserInfoSettingActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a null value marks the binding as already cleared.
     */
    private UserInfoSettingActivity target;

    private View headImageItem;
    private View nickNameItem;
    private View customerServiceItem;
    private View gradeItem;

    @UiThread
    public UserInfoSettingActivity_ViewBinding(final UserInfoSettingActivity target, View view) {
        this.target = target;

        View view2;
        // Each lookup throws if the id is missing or the view has a different type; the quoted
        // text names the field in that error.
        target.userHeadImageView = Utils.findRequiredViewAsType(view, R.id.user_head_image_view, "field 'userHeadImageView'", AdmireImageView.class);
        target.nickNameView = Utils.findRequiredViewAsType(view, R.id.nick_name_view, "field 'nickNameView'", TextView.class);
        target.tvGrade = Utils.findRequiredViewAsType(view, R.id.tv_grade, "field 'tvGrade'", TextView.class);
        target.hwGroupNameView = Utils.findRequiredViewAsType(view, R.id.hw_group_name_view, "field 'hwGroupNameView'", TextView.class);
        target.hwGroupInfoCardLayout = Utils.findRequiredView(view, R.id.hw_group_info_card_layout, "field 'hwGroupInfoCardLayout'");
        // view2 is reused for each row in turn, while the separate fields keep each row for
        // unbind.
        view2 = Utils.findRequiredView(view, R.id.item_my_head_image, "method 'onClick'");
        headImageItem = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view2 = Utils.findRequiredView(view, R.id.item_nick_name, "method 'onClick'");
        nickNameItem = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view2 = Utils.findRequiredView(view, R.id.item_online_customer_service, "method 'onClick'");
        customerServiceItem = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view2 = Utils.findRequiredView(view, R.id.item_grade, "method 'onClick'");
        gradeItem = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserInfoSettingActivity target = this.target;
        // Calling unbind twice throws here instead of touching views that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userHeadImageView = null;
        target.nickNameView = null;
        target.tvGrade = null;
        target.hwGroupNameView = null;
        target.hwGroupInfoCardLayout = null;

        // Listeners are removed before the references are dropped, so the rows no longer call into
        // the activity.
        headImageItem.setOnClickListener(null);
        headImageItem = null;
        nickNameItem.setOnClickListener(null);
        nickNameItem = null;
        customerServiceItem.setOnClickListener(null);
        customerServiceItem = null;
        gradeItem.setOnClickListener(null);
        gradeItem = null;
    }
}
