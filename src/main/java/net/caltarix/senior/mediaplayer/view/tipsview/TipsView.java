/*
 * Shows centred overlay prompts over the player: an error, a network-change notice, a progress
 * loader, a plain loader, a replay prompt and a not-purchased prompt. Each prompt is built the
 * first time it is shown and added to this RelativeLayout. Afterwards only its visibility changes;
 * hiding sets INVISIBLE, so the child stays attached and keeps its listener. Clicks on the prompts
 * pass through private listener fields to one OnTipClickListener, which is read when the click
 * happens. The error and network-change prompts interact: showing an error hides the network
 * notice, and the notice is not made visible while an error is showing.
 */
package net.caltarix.senior.mediaplayer.view.tipsview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.VcPlayerLog;

import net.caltarix.senior.mediaplayer.theme.ITheme;
import net.caltarix.senior.mediaplayer.view.AliyunPlayerView;

public class TipsView extends RelativeLayout implements ITheme{
    private static final String logTag = "TipsView";

    private ErrorView errorView = null;
    private NotPurchaseView notPurchaseView = null;
    private LoadingView onlyLoadingView = null;
    private NetChangeView netChangeView = null;
    private LoadingView loadingView = null;
    private ReplayView replayView = null;
    /**
     * Last code given to showErrorView; hideNetErrorView compares it to decide whether the error
     * may be dismissed.
     */
    private int errorCode;
    /**
     * Null until setTheme is called; addCenteredView passes whatever value is here to each newly
     * created prompt.
     */
    private AliyunPlayerView.Theme theme;

    public TipsView(Context context) {
        super(context);
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 是否购买对话框
     */
    public void showNotPurchaseView() {
        // Built on first call only; its buy and retry buttons forward to onBuy and onRetry of the
        // tip listener.
        if (notPurchaseView == null) {
            notPurchaseView = new NotPurchaseView(getContext());
            notPurchaseView.setOnBuyClickListener(new NotPurchaseView.OnBuyClickListener() {
                @Override
                public void onBuyClick() {
                    tipClickListener.onBuy();
                }

                /**
                 * 重试当前视频
                 */
                @Override
                public void onRetryClick() {
                    tipClickListener.onRetry();
                }
            });
            addCenteredView(notPurchaseView);
        }
        if (notPurchaseView == null || notPurchaseView.getVisibility() != VISIBLE) {
            notPurchaseView.setVisibility(VISIBLE);
        }
    }

    /**
     * （网络变化对话框），错误对话框显示时不显示
     */
    public void showNetChangeView() {
        // Created and added on first call; the visibility step below still depends on the error
        // prompt's state.
        if (netChangeView == null) {
            netChangeView = new NetChangeView(getContext());
            netChangeView.setOnNetChangeClickListener(netChangeClickListener);
            addCenteredView(netChangeView);
        }
        // The network notice is made visible only when no error prompt exists or the error prompt
        // is not visible.
        if (errorView == null || errorView.getVisibility() != VISIBLE) {
            netChangeView.setVisibility(VISIBLE);
        }
    }

    /**
     * 显示错误对话框，并隐藏网络变化对话框。
     */
    public void showErrorView(int errorCode, int errorExtra, String errorMsg) {
        if (errorView == null) {
            errorView = new ErrorView(getContext());
            errorView.setOnRetryClickListener(retryClickListener);
            addCenteredView(errorView);
        }
        // The network notice is hidden before the error is shown, so the two never stay visible
        // together through this path.
        hideNetChangeView();
        // Stored before updating the view so hideNetErrorView can later check which error is on
        // screen.
        this.errorCode = errorCode;
        errorView.updateTips(errorCode, errorExtra, errorMsg);
        errorView.setVisibility(VISIBLE);
        Log.d(logTag, " errorCode = " + this.errorCode);
    }

    /**
     * 显示加载条对话框，注意与onlyLoadingView是不同的。
     */
    public void showLoadingView() {
        if (loadingView == null) {
            loadingView = new LoadingView(getContext());
            addCenteredView(loadingView);
        }
        if (loadingView.getVisibility() != VISIBLE) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    /**
     * Calls showLoadingView first, so callers need not show the loader beforehand; the view exists
     * before its percent is updated.
     */
    public void showLoadingProgress(int percent) {
        showLoadingView();
        loadingView.updateLoadingPercent(percent);
    }

    /**
     * （只是显示一个加载条，没有参数的，显示比较简单的对话框）
     */
    public void showOnlyLoadingView() {
        // A second, separate LoadingView switched by setOnlyLoading; neither show method hides the
        // other loader, so both can be visible at once.
        if (onlyLoadingView == null) {
            onlyLoadingView = new LoadingView(getContext());
            onlyLoadingView.setOnlyLoading();
            addCenteredView(onlyLoadingView);
        }
        if (onlyLoadingView.getVisibility() != VISIBLE) {
            onlyLoadingView.setVisibility(VISIBLE);
        }
    }

    /**
     * 将这个对话框居中添加到这个相对布局（RelativeLayout）里面去，并应用当前主题。
     */
    private void addCenteredView(View view) {
        // Each prompt wraps its content and is centred in this layout; the current theme is
        // applied only if the prompt implements ITheme.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        addView(view, layoutParams);
        if (view instanceof ITheme) {
            ((ITheme) view).setTheme(theme);
        }
    }

    /**
     * 隐藏所有提示
     */
    public void hideAllTips() {
        // Each hide method returns without effect when its prompt was never created, so this is
        // safe to call at any time.
        hideNetChangeView();
        hideErrorView();
        hideReplayView();
        hideLoadingView();
        hideOnlyLoadingView();
        hideNotPurchaseView();
    }

    public void hideNotPurchaseView() {
        if (notPurchaseView != null && notPurchaseView.getVisibility() == VISIBLE) {
            notPurchaseView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 显示重播对话框（播放结束时）
     */
    public void showReplayView() {
        // Unlike the other show methods, this sets VISIBLE without first checking the current
        // state.
        if (replayView == null) {
            replayView = new ReplayView(getContext());
            replayView.setOnReplayClickListener(replayClickListener);
            addCenteredView(replayView);
        }
        replayView.setVisibility(VISIBLE);
    }

    public void hideReplayView() {
        if (replayView != null && replayView.getVisibility() == VISIBLE) {
            replayView.setVisibility(INVISIBLE);
        }
    }

    public void hideLoadingView() {
        if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
            loadingView.setVisibility(INVISIBLE);
        }
    }

    public void hideOnlyLoadingView() {
        if (onlyLoadingView != null && onlyLoadingView.getVisibility() == VISIBLE) {
            onlyLoadingView.setVisibility(INVISIBLE);
        }
    }

    public void hideNetChangeView() {
        if (netChangeView != null && netChangeView.getVisibility() == VISIBLE) {
            netChangeView.setVisibility(INVISIBLE);
        }
    }

    public void hideErrorView() {
        if (errorView != null && errorView.getVisibility() == VISIBLE) {
            errorView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns false when the error prompt has never been created, as well as when it is hidden.
     */
    public boolean isErrorViewShowing() {
        if (errorView != null) {
            if (errorView.getVisibility() == VISIBLE) {
                return true;
            }
        }
        return false;
    }

    public void hideNetErrorView() {
        VcPlayerLog.d(logTag, " hideNetErrorTipView errorCode = " + errorCode);
        if (errorView != null && errorView.getVisibility() == VISIBLE) {
            // Only a loading-timeout error is cleared here: after showErrorView with that code,
            // this hides the prompt; after any other code, the error stays on screen.
            if (errorCode == AliyunErrorCode.ALIVC_ERROR_LOADING_TIMEOUT.getCode()) {
                errorView.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void setTheme(AliyunPlayerView.Theme theme) {
        // Saved so prompts created later get the same theme; the loop re-themes the prompts
        // already added, skipping children that are not ITheme.
        this.theme = theme;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof ITheme) {
                ((ITheme) child).setTheme(theme);
            }
        }
    }

    /**
     * Null until setOnTipClickListener is called; the forwarders below read this field at click
     * time, not when a prompt is built.
     */
    private OnTipClickListener tipClickListener = null;

    /**
     * Shared with the NetChangeView; maps its retry, settings and continue buttons to onRetry,
     * onNetSettingClick and onNetContinue.
     */
    private NetChangeView.OnNetChangeClickListener netChangeClickListener = new NetChangeView.OnNetChangeClickListener() {
        @Override
        public void onRetryClick() {
            tipClickListener.onRetry();
        }

        @Override
        public void onSettingClick() {
            if (tipClickListener != null) {
                tipClickListener.onNetSettingClick();
            }
        }

        @Override
        public void onContinuePlay() {
            if (tipClickListener != null) {
                tipClickListener.onNetContinue();
            }
        }
    };

    /**
     * Maps the error prompt's two buttons to separate callbacks: onRetryClick to onRetry and
     * onErrorRetryClick to onErrorRetry.
     */
    private ErrorView.OnRetryClickListener retryClickListener = new ErrorView.OnRetryClickListener() {
        @Override
        public void onRetryClick() {
            tipClickListener.onRetry();
        }

        @Override
        public void onErrorRetryClick() {
            if (tipClickListener != null) {
                tipClickListener.onErrorRetry();
            }
        }
    };

    /**
     * Forwards the replay prompt's button to onReplay when a listener is set.
     */
    private ReplayView.OnReplayClickListener replayClickListener = new ReplayView.OnReplayClickListener() {
        @Override
        public void onReplay() {
            if (tipClickListener != null) {
                tipClickListener.onReplay();
            }
        }
    };

    /**
     * 监听方法类
     * setOnTipClickListener时候调用到。
     */
    public interface OnTipClickListener {
        /**
         * 重试
         */
        void onRetry();

        /**
         * 重播
         */
        void onReplay();

        /**
         * 网络变化后继续播放
         */
        void onNetContinue();

        void onErrorRetry();

        /**
         * 网络设置点击事件
         */
        void onNetSettingClick();

        /**
         * 购买事件
         */
        void onBuy();
    }

    /**
     * Can be set before or after prompts are shown, because the forwarders look up this field on
     * each click.
     */
    public void setOnTipClickListener(OnTipClickListener l) {
        this.tipClickListener = l;
    }
}
