/*
 * Tracks open activities on a static stack and wraps starting and finishing them with slide
 * animations. Callers add activities with push and drop them with removeActivity; the stack top is
 * the latest pushed. findActivity matches by a substring of BaseActivity.pageName.
 * finishActivitiesUntil and finishAllToMain pop and finish activities from the top until they
 * reach a stop point, removing each from the stack themselves.
 */
package net.caltarix.senior.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Stack;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.activity.MainActivity;

public class ActivityUtil {
    /**
     * Static, so it lives as long as the process and is shared by every caller.
     */
    private static Stack<Activity> activityStack = new Stack<>();

    public static void push(Activity activity) {
        activityStack.push(activity);
    }

    public static void removeActivity(Activity activity) {
        if(activity != null) {
            activityStack.remove(activity);
        }

    }

    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public static void startActivity(Activity fromActivity, Class<?> toActivity, Bundle bundle, int requestCode) {
        startActivityWithAnim(fromActivity, toActivity, bundle, requestCode, -1, R.anim.in_from_right, R.anim.out_to_left, false);
    }

    public static void startActivity(Activity fromActivity, Class<?> toActivity, boolean isFinish) {
        startActivityWithAnim(fromActivity, toActivity, null, -1, -1, R.anim.in_from_right, R.anim.out_to_left, isFinish);
    }

    public static void startActivity(Activity fromActivity, Class<?> toActivity, Bundle bundle, int requestCode, boolean isFinish) {
        startActivityWithAnim(fromActivity, toActivity, bundle, requestCode, -1, R.anim.in_from_right, R.anim.out_to_left, isFinish);
    }

    /**
     * A flags value of -1 leaves the intent's flags untouched, and a negative requestCode starts
     * without expecting a result. The transition override follows the start so it applies to this
     * switch; with isFinish the caller finishes after launching.
     */
    public static void startActivityWithAnim(Activity fromActivity, Class<?> toActivity, Bundle bundle, int requestCode, int flags, int anim_in, int anim_out, boolean isFinish) {
        Intent intent = new Intent(fromActivity, toActivity);
        if(bundle != null) {
            intent.putExtras(bundle);
        }

        if(flags != -1) {
            intent.setFlags(flags);
        }

        if(requestCode < 0) {
            fromActivity.startActivity(intent);
        } else {
            fromActivity.startActivityForResult(intent, requestCode);
        }

        fromActivity.overridePendingTransition(anim_in, anim_out);
        if(isFinish) {
            fromActivity.finish();
        }

    }

    public static void finishActivity(Activity activity) {
        finishWithAnim(activity, R.anim.in_from_left, R.anim.out_to_right);
    }

    public static void finishWithAnim(Activity activity, int inAnim, int outAnim) {
        activity.finish();
        activity.overridePendingTransition(inAnim, outAnim);
    }

    /**
     * The result is set before finish so that it reaches the caller; the animations are then
     * overridden for the closing transition.
     */
    public static void setResultAndFinish(Activity activity, int resultCode, Bundle bundle, int inAnim, int outAnim) {
        Intent intent = new Intent();
        if(bundle != null) {
            intent.putExtras(bundle);
        }

        activity.setResult(resultCode, intent);
        activity.finish();
        activity.overridePendingTransition(inAnim, outAnim);
    }

    public static void setResultAndFinish(Activity activity, int resultCode, Bundle bundle) {
        setResultAndFinish(activity, resultCode, bundle, R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Walks from the bottom of the stack, so the oldest matching activity is returned. Matching is
     * pageName.contains(identify), so identify "Order" matches pageName "OrderDetail". Returns
     * null when nothing matches or the stack is empty.
     */
    public static final Activity findActivity(String identify) {
        Stack<Activity> activityStack = getActivityStack();
        if(activityStack != null && !activityStack.isEmpty()) {
            for (Activity activity : activityStack) {
                if(activity instanceof BaseActivity) {
                    BaseActivity currentEntityActivity = (BaseActivity)activity;
                    if(!TextUtils.isEmpty(currentEntityActivity.pageName) && currentEntityActivity.pageName.contains(identify)) {
                        return activity;
                    }
                }
            }

            return null;
        } else {
            return null;
        }
    }

    public static final boolean finishActivitiesUntil(String identify) {
        Activity isbackActivity = findActivity(identify);
        if(isbackActivity == null) {
            return false;
        } else {
            Stack<Activity> activityStack = getActivityStack();
            if(activityStack != null && !activityStack.isEmpty()) {
                // Pops from the top, finishing each activity, until the top is a MainActivity or a
                // match, which stays open. Example: with stack Main, A, B, C and A matching, C and
                // then B are finished. Each one is removed here because finish alone would not
                // shrink the stack, and the loop would keep peeking the same top.
                while(!activityStack.isEmpty()) {
                    Activity activity = activityStack.peek();
                    if(activity instanceof MainActivity) {
                        break;
                    }

                    if(activity instanceof BaseActivity) {
                        BaseActivity currentEntityActivity = (BaseActivity)activity;
                        if(!TextUtils.isEmpty(currentEntityActivity.pageName) && currentEntityActivity.pageName.contains(identify)) {
                            break;
                        }
                    }

                    activityStack.remove(activity);
                    activity.finish();
                }
            } else {
                return false;
            }

            return true;
        }
    }

    /**
     * Finishes from the top down to the first MainActivity; if none is on the stack, every tracked
     * activity is finished. Returns false only when the stack was already empty.
     */
    public static final boolean finishAllToMain() {
        Stack<Activity> activityStack = getActivityStack();
        if(activityStack != null && !activityStack.isEmpty()) {
            while(!activityStack.isEmpty()) {
                Activity activity = activityStack.peek();
                if(activity instanceof MainActivity) {
                    break;
                }

                activityStack.remove(activity);
                activity.finish();
            }

            return true;
        } else {
            return false;
        }
    }
}
