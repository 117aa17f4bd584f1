package net.caltarix.senior.user.ui.view;

import net.caltarix.senior.user.model.ProductPayInfoBean;
import net.caltarix.senior.user.model.SettlementOnlineBookBean;

/**
 * Callbacks for the settlement board screen: loaded book data, pay info, refresh and loading
 * state.
 */
public interface ISettlementBoardView {
    void showOnlineBook(SettlementOnlineBookBean onlineBookBean);
    void showPayInfo(ProductPayInfoBean productPayInfoBean);
    void refreshBoard();
    void hideLoading();
    void showLoading();
}
