package net.caltarix.senior;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import net.caltarix.senior.main.event.UserLoginSuccess;
import net.caltarix.senior.main.ui.view.IHeadbarView;
import net.caltarix.senior.main.ui.view.LoadingDialog;
import net.caltarix.senior.mediaplayer.FloatingDragger;
import net.caltarix.senior.mediaplayer.event.MediaSessionTokenMessage;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.event.UserInfoChanged;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.ToastHelper;
import net.caltarix.senior.util.net.HttpRequester;

/**
 * Base of every screen: keeps it on ActivityUtil's stack and on the EventBus while it lives,
 * wraps its layout in the floating mini player, wires the head bar's back button to goBack, and
 * offers loading, toasts and fragment helpers that may be called from any thread.
 */
public class BaseActivity extends AppCompatActivity {
    /** Tag searched by ActivityUtil.findActivity and finishActivitiesUntil. */
    public String pageName;

    protected Handler handler = new Handler(Looper.getMainLooper());
    protected BaseFragment currentFragment;
    protected FloatingDragger floatingDragger;
    /** Token of the playback session, as last announced by MediaSessionTokenMessage. */
    protected MediaSessionCompat.Token mediaToken;

    /** Set by setFullscreen; fragments then pad their content below the status bar. */
    boolean fullscreen;
    private LoadingDialog loadingDialog;
    private boolean layoutCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.push(this);
        EventBusHelper.register(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!layoutCompleted) {
                    layoutCompleted = true;
                    onGlobalLayoutComplete(getContentChild());
                }
            }
        });
    }

    /**
     * The layout goes inside a FloatingDragger, whose second child is the mini player.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        floatingDragger = new FloatingDragger(this, layoutResID);
        super.setContentView(floatingDragger.getView());
        View back = findViewById(R.id.define_btn_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (floatingDragger != null) {
            AppSenior app = (AppSenior) getApplication();
            if (app.mediaPlaying) {
                floatingDragger.showCloseView();
                floatingDragger.attachSession(app.sessionToken);
            } else {
                floatingDragger.hideCloseView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        handler.removeCallbacksAndMessages(null);
        EventBusHelper.unregister(this);
        ActivityUtil.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /** Called once, after the first layout of the content; contentView is the screen's own layout. */
    public void onGlobalLayoutComplete(View contentView) {
    }

    /** Called after a login with the logged-in user. */
    public void onLoginUserInfo(UserInfo userInfo) {
    }

    /** Called when the stored user changed. */
    public void onChangedUserInfo(UserInfo userInfo) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginSuccess(UserLoginSuccess event) {
        onLoginUserInfo(UserBiz.getInstance().getUserInfo(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfoChanged event) {
        onChangedUserInfo(UserBiz.getInstance().getUserInfo(this));
    }

    /** A new playback session: the mini player of this screen follows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaSessionToken(MediaSessionTokenMessage message) {
        mediaToken = message.token;
        if (floatingDragger != null && message.token != null) {
            floatingDragger.attachSession(message.token);
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /** The screen's own layout root, inside the mini player wrapper. */
    public View getContentChild() {
        if (floatingDragger != null) {
            return ((ViewGroup) floatingDragger.getView()).getChildAt(0);
        }
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        return content == null ? null : content.getChildAt(0);
    }

    public IHeadbarView getHeadBar() {
        return (IHeadbarView) findViewById(R.id.define_head_bar_layout);
    }

    public void setHeadTitle(String title) {
        IHeadbarView headBar = getHeadBar();
        if (headBar != null) {
            headBar.setTitle(title);
        }
    }

    public void goBack() {
        ActivityUtil.finishActivity(this);
    }

    /** Hides the floating mini player of this screen. */
    protected void stopFloating(boolean wait) {
        if (floatingDragger != null) {
            floatingDragger.hideCloseView();
        }
    }

    public void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.create(BaseActivity.this);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    public void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void showToast(String text) {
        ToastHelper.show(this, text);
    }

    /** Shows the error of a failed request, or a generic network error when it carries none. */
    public void handleHttpMessage(HttpRequester.HttpOptMessage message) {
        if (message != null && message.hasError()) {
            showToast(message.getErrorMessage());
        } else {
            showToast(getString(R.string.net_client_exception));
        }
    }

    public void replaceFragment(int containerId, BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /** Adds fragment on top of the container, on the back stack when addToBackStack is set. */
    public void addFragment(int containerId, BaseFragment fragment, boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().add(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /** Call before setContentView: the content is laid out under a translucent status bar. */
    public void setFullscreen() {
        fullscreen = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void hideSoftKeyboard() {
        ScreenUtil.hideKeyboard(this);
    }

    /** Devices on which the video screen keeps the system bars in landscape. */
    public boolean isSpecialDevice() {
        return false;
    }
}
