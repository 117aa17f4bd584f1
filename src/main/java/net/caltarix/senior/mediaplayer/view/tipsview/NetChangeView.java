/*
 * Shows a network-change message with two buttons, continue and network settings. Each button
 * passes its press to the OnNetChangeClickListener set through setOnNetChangeClickListener, and
 * presses before a listener is set do nothing.
 */
package net.caltarix.senior.mediaplayer.view.tipsview;

import android.content.Context;
import android.view.View;

import net.caltarix.senior.R;

/**
 * 网络变化提示：继续播放或打开网络设置
 */
public class NetChangeView extends TipBoxView {
    private OnNetChangeClickListener netChangeClickListener;

    public NetChangeView(Context context) {
        super(context, R.string.alivc_tips_net_change);
        addButton(R.string.alivc_tips_continue_play, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netChangeClickListener != null) {
                    netChangeClickListener.onContinuePlay();
                }
            }
        });
        // Added second, so it sits to the right of the continue button in the horizontal button
        // row.
        addButton(R.string.alivc_tips_net_setting, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netChangeClickListener != null) {
                    netChangeClickListener.onSettingClick();
                }
            }
        });
    }

    public void setOnNetChangeClickListener(OnNetChangeClickListener l) {
        this.netChangeClickListener = l;
    }

    public interface OnNetChangeClickListener {
        void onRetryClick();

        void onSettingClick();

        void onContinuePlay();
    }
}
