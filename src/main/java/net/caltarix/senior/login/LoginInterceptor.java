/*
 * Lets every ARouter navigation continue unless its route group is "needLogin" and UserBiz has no
 * user info. In that case it interrupts the navigation and opens LoginActivity. LoginActivity is
 * started from the top BaseActivity of ActivityUtil's stack when there is one, otherwise from the
 * postcard's context as a new task.
 */
package net.caltarix.senior.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.login.ui.LoginActivity;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.util.ActivityUtil;

/**
 * Screens of the route group "needLogin" open the login screen instead while nobody is logged in.
 */
@Interceptor(priority = 1)
public class LoginInterceptor implements IInterceptor {

    /**
     * Nothing to set up; login state is read again on each navigation.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void process(final Postcard postcard, InterceptorCallback callback) {
        // The login check runs on every navigation, so once user info exists the next attempt
        // passes straight through.
        if (!"needLogin".equals(postcard.getGroup()) || UserBiz.getInstance().getUserInfo(postcard.getContext()) != null) {
            callback.onContinue(postcard);
            return;
        }
        // Interrupting cancels the requested screen, so it is not reopened after login.
        callback.onInterrupt(null);
        // Interceptors run on ARouter's threads; the login screen starts on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An empty stack, or a top activity that is not a BaseActivity, sends control to
                // the else branch.
                Activity top = ActivityUtil.getActivityStack().isEmpty() ? null : ActivityUtil.getActivityStack().peek();
                if (top instanceof BaseActivity) {
                    LoginActivity.start((BaseActivity) top);
                } else {
                    Context context = postcard.getContext();
                    // FLAG_ACTIVITY_NEW_TASK is required because the postcard's context need not
                    // be an activity.
                    context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
    }
}
