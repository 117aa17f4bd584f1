package net.caltarix.senior.user.event;

/**
 * 结算时发生某项专题包选择切换的通知事件
 */
public class SettlementSalePackChanged { }
