/*
 * Feeds the user-centre view: loadUserInfo caches the stored UserInfo and shows it, and
 * refreshAccount and checkLevelStatus act only once that cache is non-null. Each method gets its
 * activity from the view and returns quietly when the view or the activity is missing.
 */
package net.caltarix.senior.user.presenter;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.main.AppData;
import net.caltarix.senior.user.biz.MyAccountBiz;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.contract.UserCentreContract;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class UserCentrePresenter {
    private UserCentreContract.View view;
    private UserInfo userInfo;

    public UserCentrePresenter(UserCentreContract.View view) {
        this.view = view;
    }

    public void loadUserInfo() {
        if (null == view) return;
        BaseActivity activity = view.getActivity2();
        if (null == activity) return;
        userInfo = UserBiz.getInstance().getUserInfo(activity);
        view.showUserInfo(userInfo);
    }

    public void refreshAccount() {
        if (null == view) return;
        BaseActivity activity = view.getActivity2();
        if (null == activity) return;
        if (null != userInfo) {
            // This call's result is not handled in this class.
            MyAccountBiz.getInstance().refreshCoinBalance(activity);
        }
    }

    public void checkLevelStatus() {
        if (null == view) return;
        final BaseActivity activity = view.getActivity2();
        if (null == activity) return;
        if (null != userInfo) {
            UserBiz.getInstance().loadGroupCount(activity, new SimpleObserver<UserInfo>() {
                @Override
                public void onNext(UserInfo info2) {
                    // Compares the server's group count with the one saved in AppData; for
                    // example, 3 against a saved 5 shows the reduced flag as true. The saved value
                    // is never updated here.
                    int activeGroupCount = info2.groupCount;
                    int originalGroupCount = AppData.getIntegerValue(activity, 1L);
                    if (null != view)
                        view.showStatus(activeGroupCount, activeGroupCount < originalGroupCount);
                }
            });
        }
    }
}
