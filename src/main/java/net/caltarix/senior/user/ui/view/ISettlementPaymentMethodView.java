/*
 * Single callback asking the implementing view to refresh its payment methods.
 */
package net.caltarix.senior.user.ui.view;

public interface ISettlementPaymentMethodView {
    void refreshPaymentMethods();
}
