/*
 * Carries one UserCoinAccount reference, set by the constructor and held in a public, reassignable
 * field.
 */
package net.caltarix.senior.user.event;

import net.caltarix.senior.user.model.UserCoinAccount;

// 期币发生变化时的通知事件
public class CoinBalanceChangedMessage {

    public CoinBalanceChangedMessage(UserCoinAccount account) {
        this.account = account;
    }

    public UserCoinAccount account;
}
