/*
 * Builds each screen's view through one fixed path. onCreateView stores the root returned by
 * createView in contentView, pads it for the status bar when needed and attaches a one-shot layout
 * listener. Only then does it call initViews, so initViews always runs before the first layout
 * pass. onAttach casts the host context to BaseActivity. onDestroyView drops every pending post on
 * handler and releases the binding stored in unbinder.
 */
package net.caltarix.senior;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import butterknife.Unbinder;

import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.ViewHelper;

/**
 * Base of every fragment: onCreateView calls createView and then initViews, onLayoutReady
 * follows the first layout. A fragment with @Subscribe methods is on the EventBus while it is
 * attached.
 */
public class BaseFragment extends Fragment {
    /**
     * Set in onAttach; the cast there throws ClassCastException when the host context is not a
     * BaseActivity.
     */
    protected BaseActivity activity;
    protected View contentView;
    /**
     * Bound to the main looper; onDestroyView removes all of its pending posts so delayed work
     * does not reach a destroyed view.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Subclasses store their view binding here so onDestroyView can unbind it and clear the
     * reference.
     */
    protected Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
        // The isRegistered check prevents a second registration if onAttach runs while the
        // fragment is still registered.
        if (hasSubscribers(getClass()) && !EventBusHelper.isRegistered(this)) {
            EventBusHelper.register(this);
        }
    }

    @Override
    public void onDetach() {
        if (EventBusHelper.isRegistered(this)) {
            EventBusHelper.unregister(this);
        }
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = createView(inflater, container, savedInstanceState);
        if (contentView != null) {
            // Only screens laid out under the status bar (BaseActivity.setFullscreen) need room for it.
            if (needsStatusBarPadding() && activity != null && activity.fullscreen) {
                ViewHelper.fitStatusBar(contentView);
            }
            final View view = contentView;
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes it one-shot: later layout passes never
                    // call onLayoutReady again.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Skips the hook when the fragment was removed between creating its view and
                    // the first layout.
                    if (isAdded()) {
                        onLayoutReady();
                    }
                }
            });
            // No layout has happened yet, so view sizes are not known here; size-dependent work
            // belongs in onLayoutReady.
            initViews();
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    /**
     * The default null makes onCreateView skip padding, the layout listener and initViews, leaving
     * the fragment without a view.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void initViews() {
    }

    /** Called once after the first layout of contentView. */
    public void onLayoutReady() {
    }

    /**
     * Subclasses return false to keep their root unpadded even when the host activity is
     * fullscreen.
     */
    protected boolean needsStatusBarPadding() {
        return true;
    }

    /**
     * Delegates back navigation to the host and reports it as handled (true) even when no activity
     * is attached.
     */
    public boolean goBack() {
        if (activity != null) {
            activity.goBack();
        }
        return true;
    }

    private static boolean hasSubscribers(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != BaseFragment.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
