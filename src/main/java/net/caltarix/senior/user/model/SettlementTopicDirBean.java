/*
 * Tracks one topic directory during settlement: its title, the chosen catalog and sales pack, a
 * selected flag, and a running price. setCurrentCatalog adds the catalog's price to totalPrice on
 * every call; setCurrentPack stores the pack without changing the total.
 */
package net.caltarix.senior.user.model;

public class SettlementTopicDirBean {

    public String title;
    private SettlementOnlineBookBean.CatalogBean currentCatalog;
    private SettlementOnlineBookBean.SalesPacksBean currentPack;

    /** 该专题目录目前总价格 */
    public int totalPrice;

    public SettlementOnlineBookBean.CatalogBean getCurrentCatalog() {
        return currentCatalog;
    }

    /**
     * The catalog must be non-null because its price is read.
     */
    public void setCurrentCatalog(SettlementOnlineBookBean.CatalogBean currentCatalog) {
        this.currentCatalog = currentCatalog;
        this.totalPrice += currentCatalog.price;
    }

    public SettlementOnlineBookBean.SalesPacksBean getCurrentPack() {
        return currentPack;
    }

    public void setCurrentPack(SettlementOnlineBookBean.SalesPacksBean currentPack) {
        this.currentPack = currentPack;
    }

    public boolean selected;

}
