/*
 * Nested View interface that pairs a UserInfo callback and an int-plus-boolean status callback
 * with a getter returning BaseActivity.
 */
package net.caltarix.senior.user.contract;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.user.model.UserInfo;

public interface UserCentreContract {

    interface View {
        void showUserInfo(UserInfo userInfo);
        void showStatus(int index, boolean noData);
        BaseActivity getActivity2();
    }
}
