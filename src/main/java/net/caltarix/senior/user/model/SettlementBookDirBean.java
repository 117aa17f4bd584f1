/*
 * Collects the catalogs picked from one book directory and keeps a running price for them.
 * totalPrice only grows: each setCurrentCatalog or addCatalog call adds that catalog's price, and
 * no method here subtracts it.
 */
package net.caltarix.senior.user.model;

import java.util.ArrayList;
import java.util.List;

public class SettlementBookDirBean {

    private SettlementOnlineBookBean.CatalogBean currentCatalog;
    private List<SettlementOnlineBookBean.CatalogBean> catalogs;

    /** 该目录目前总价格 */
    public int totalPrice;

    public SettlementOnlineBookBean.CatalogBean getCurrentCatalog() {
        return currentCatalog;
    }

    /**
     * The catalog must be non-null because its price is read. Setting catalogs priced 100 and then
     * 200 leaves totalPrice at 300, even though only the second stays current.
     */
    public synchronized void setCurrentCatalog(SettlementOnlineBookBean.CatalogBean currentCatalog) {
        this.currentCatalog = currentCatalog;
        this.totalPrice += currentCatalog.price;
    }

    public List<SettlementOnlineBookBean.CatalogBean> getCatalogs() {
        return catalogs;
    }

    public synchronized void addCatalog(SettlementOnlineBookBean.CatalogBean catalog) {
        catalogs.add(catalog);
        this.totalPrice += catalog.price;
    }

    public SettlementBookDirBean() {
        this.catalogs = new ArrayList<>();
    }
}
