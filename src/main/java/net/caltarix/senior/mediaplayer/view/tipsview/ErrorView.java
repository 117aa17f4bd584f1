/*
 * Shows a playback error message with a single retry button and passes the press to an
 * OnRetryClickListener. updateTips records the error code and fills in the message. The retry
 * press then picks a listener method from the last recorded code, and does nothing while no
 * listener is set.
 */
package net.caltarix.senior.mediaplayer.view.tipsview;

import android.content.Context;
import android.view.View;

import com.alivc.player.AliyunErrorCode;

import net.caltarix.senior.R;

/**
 * 播放出错提示，带重试按钮
 */
public class ErrorView extends TipBoxView {
    private OnRetryClickListener retryClickListener;
    /**
     * Last code passed to updateTips; the retry button reads it to choose between the two
     * callbacks.
     */
    private int errorCode;

    public ErrorView(Context context) {
        super(context, R.string.alivc_tips_error);
        addButton(R.string.alivc_tips_retry, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryClickListener == null) {
                    return;
                }
                // A loading timeout is a network problem: retry as such.
                if (errorCode == AliyunErrorCode.ALIVC_ERROR_LOADING_TIMEOUT.getCode()) {
                    retryClickListener.onRetryClick();
                } else {
                    retryClickListener.onErrorRetryClick();
                }
            }
        });
    }

    public void setOnRetryClickListener(OnRetryClickListener l) {
        this.retryClickListener = l;
    }

    public void updateTips(int code, int extra, String msg) {
        this.errorCode = code;
        // The format string receives, in this order, the message (or the generic error text when
        // msg is null), the code and extra.
        messageView.setText(getContext().getString(R.string.alivc_tips_error_format,
                msg == null ? getContext().getString(R.string.alivc_tips_error) : msg, code, extra));
    }

    public interface OnRetryClickListener {
        void onRetryClick();

        void onErrorRetryClick();
    }
}
