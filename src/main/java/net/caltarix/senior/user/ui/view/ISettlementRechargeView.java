/*
 * Single callback that hands the implementing view new balance and point values.
 */
package net.caltarix.senior.user.ui.view;

public interface ISettlementRechargeView {
    void updateBalance(int balance, int point);
}
