package net.caltarix.senior.mediaplayer.view.tipsview;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 重播提示（只用到其监听接口）
 */
public class ReplayView extends RelativeLayout {
    public ReplayView(Context context) {
        super(context);
    }

    public interface OnReplayClickListener {
        void onReplay();
    }
}
