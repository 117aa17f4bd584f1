/*
 * Declares a nested View interface whose single callback receives a UserInfo.
 */
package net.caltarix.senior.user.contract;

import net.caltarix.senior.user.model.UserInfo;

public interface AccountManagerContract {

    interface View {
        void showUserInfo(UserInfo userInfo);
    }
}
