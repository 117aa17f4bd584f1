/*
 * Connects AccountManagerActivity's annotated fields and click handlers to views in a source view
 * tree, and undoes that in unbind. The constructor looks up each required view by id, stores the
 * TextViews in the target's fields and installs listeners that forward clicks to the matching
 * handler. The clickable views are also kept here so unbind can detach their listeners. unbind
 * clears everything once; a second call throws IllegalStateException.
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

public class AccountManagerActivity_ViewBinding implements Unbinder {
    /**
     * Set for the binding's whole life; unbind resets it to null, and that null is the "already
     * cleared" check.
     */
    private AccountManagerActivity target;

    /**
     * References to the clickable views, kept only so unbind can remove their listeners.
     */
    private View phoneBindStatusView;
    private View qqBindStatusView;
    private View wechatBindStatusView;
    private View modifyPasswordView;

    @UiThread
    public AccountManagerActivity_ViewBinding(final AccountManagerActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an exception if the id is missing from the layout; the
        // description string names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.phone_bind_status, "field 'phoneBindStatus' and method 'onPhoneBindStatusClick'");
        target.phoneBindStatus = Utils.castView(view, R.id.phone_bind_status, "field 'phoneBindStatus'", TextView.class);
        phoneBindStatusView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap starts at most one
        // bind or navigation.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPhoneBindStatusClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.qq_bind_status, "field 'qqBindStatus' and method 'onQqBindStatusClick'");
        target.qqBindStatus = Utils.castView(view, R.id.qq_bind_status, "field 'qqBindStatus'", TextView.class);
        qqBindStatusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQqBindStatusClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.wechat_bind_status, "field 'wechatBindStatus' and method 'onWechatBindStatusClick'");
        target.wechatBindStatus = Utils.castView(view, R.id.wechat_bind_status, "field 'wechatBindStatus'", TextView.class);
        wechatBindStatusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWechatBindStatusClick(v);
            }
        });

        // phone_number_view only fills a field and takes no clicks, so no listener or reference is
        // kept for it.
        target.phoneNumberView = Utils.findRequiredViewAsType(source, R.id.phone_number_view, "field 'phoneNumberView'", TextView.class);

        // The password row has a click handler but no field, so only its listener and reference
        // are set up.
        view = Utils.findRequiredView(source, R.id.item_modify_password, "method 'onItemModifyPasswordClick'");
        modifyPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemModifyPasswordClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // The target is copied and cleared first, so any later unbind call hits the null check and
        // throws.
        AccountManagerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.phoneBindStatus = null;
        target.qqBindStatus = null;
        target.wechatBindStatus = null;
        target.phoneNumberView = null;

        // Removing the listeners stops the views from keeping the forwarding closures, which
        // reference the activity.
        this.phoneBindStatusView.setOnClickListener(null);
        this.phoneBindStatusView = null;
        this.qqBindStatusView.setOnClickListener(null);
        this.qqBindStatusView = null;
        this.wechatBindStatusView.setOnClickListener(null);
        this.wechatBindStatusView = null;
        this.modifyPasswordView.setOnClickListener(null);
        this.modifyPasswordView = null;
    }
}
