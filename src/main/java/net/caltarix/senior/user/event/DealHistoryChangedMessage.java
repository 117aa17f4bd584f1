/*
 * Bundles a RechargeHistoryBean and a ConsumeHistoryBean into one message; the constructor stores
 * both references as given without null checks, so receivers must handle either being null.
 */
package net.caltarix.senior.user.event;

import net.caltarix.senior.user.model.ConsumeHistoryBean;
import net.caltarix.senior.user.model.RechargeHistoryBean;

// 用户资金交易历史发生变化时的通知事件
public class DealHistoryChangedMessage {

    public DealHistoryChangedMessage(RechargeHistoryBean rechargeHistory, ConsumeHistoryBean consumeHistory) {
        this.rechargeHistory = rechargeHistory;
        this.consumeHistory = consumeHistory;
    }

    public RechargeHistoryBean rechargeHistory;
    public ConsumeHistoryBean consumeHistory;
}
