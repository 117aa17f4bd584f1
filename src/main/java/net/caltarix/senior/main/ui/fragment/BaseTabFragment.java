package net.caltarix.senior.main.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.event.UserInfoChanged;
import net.caltarix.senior.user.model.UserInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the pages hosted by MainActivity's bottom tabs. Each page hears of login, logout and
 * changes of the stored user through onLoginUserInfo.
 */
public abstract class BaseTabFragment extends BaseFragment {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfoChanged event) {
        if (activity != null) {
            onLoginUserInfo(UserBiz.getInstance().getUserInfo((Context) activity));
        }
    }

    /**
     * Called when the stored user changes; null once logged out.
     */
    public void onLoginUserInfo(UserInfo userInfo) {
    }

    /**
     * Shows the title in the page's own head bar (R.id.define_title), if it has one.
     */
    public void setHeadTitle(String title) {
        View titleView = contentView == null ? null : contentView.findViewById(R.id.define_title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }
}
