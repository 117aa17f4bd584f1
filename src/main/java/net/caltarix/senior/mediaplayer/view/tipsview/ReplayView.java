/*
 * Shows a playback-finished message with a single replay button. The press calls onReplay on the
 * listener given to setOnReplayClickListener, or does nothing while that listener is null.
 */
package net.caltarix.senior.mediaplayer.view.tipsview;

import android.content.Context;
import android.view.View;

import net.caltarix.senior.R;

/**
 * 播放结束提示：重播
 */
public class ReplayView extends TipBoxView {
    private OnReplayClickListener replayClickListener;

    public ReplayView(Context context) {
        super(context, R.string.alivc_tips_play_end);
        addButton(R.string.alivc_tips_replay, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replayClickListener != null) {
                    replayClickListener.onReplay();
                }
            }
        });
    }

    public void setOnReplayClickListener(OnReplayClickListener l) {
        this.replayClickListener = l;
    }

    public interface OnReplayClickListener {
        void onReplay();
    }
}
