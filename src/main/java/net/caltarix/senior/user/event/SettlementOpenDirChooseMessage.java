/*
 * Wraps one SettlementOnlineBookBean.SalesPacksBean reference, stored unchanged by the constructor
 * in a public field that readers access directly.
 */
package net.caltarix.senior.user.event;

import net.caltarix.senior.user.model.SettlementOnlineBookBean;

/**
 * 在提交订单界面中开通了目录选择的通知事件
 */
public class SettlementOpenDirChooseMessage {

    public SettlementOpenDirChooseMessage(SettlementOnlineBookBean.SalesPacksBean salesPack) {
        this.salesPack = salesPack;
    }

    public SettlementOnlineBookBean.SalesPacksBean salesPack;
}
