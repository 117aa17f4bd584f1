/*
 * Models a book offered for settlement as Gson parses it: an id, a title and sales packs, each
 * pack holding a flat list of catalogs with level, leaf flag, price and selection flag. A pack
 * with saleStyle 1 reports its own totalPrice; any other pack sums the prices of its leaf
 * catalogs. Selection is stored on the pack and on every catalog, and selectAll sets both. The
 * copy methods serialize to JSON through GsonHelper and parse the result back into a new object.
 */
package net.caltarix.senior.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import net.caltarix.senior.util.GsonHelper;

public class SettlementOnlineBookBean {

    @SerializedName("_id")
    public String bookId;

    @SerializedName("basicInfo")
    public BasicInfoBean basicInfo;

    @SerializedName("salesPacks")
    public ArrayList<SalesPacksBean> salesPacks;

    public static class BasicInfoBean {
        @SerializedName("title")
        public String title;
    }

    /**
     * Null or empty salesPacks are skipped; otherwise every pack and every catalog inside it is
     * marked selected.
     */
    public synchronized void selectAll() {
        if (this.salesPacks != null && this.salesPacks.size() > 0) {
            for (SalesPacksBean salesPacksBean : this.salesPacks) {
                salesPacksBean.setSelected(true);
                salesPacksBean.setCatalogsSelected(true);
            }
        }
    }

    public static class SalesPacksBean {
        @SerializedName("type")
        public int type;

        /** 销售金额类型，1：固定价格 */
        @SerializedName("saleStyle")
        public int saleStyle;

        @SerializedName("name")
        public String name;

        @SerializedName("catalogs")
        public ArrayList<CatalogBean> catalogs;

        /** 固定价格时售卖包的价格 */
        @SerializedName("totalPrice")
        public int totalPrice;

        /** 是否选择整个售卖包 */
        @SerializedName("isSelected")
        private boolean selected;

        /** 是否使用固定价格 */
        public final boolean hasFixedPrice() {
            return 1 == saleStyle;
        }

        public final boolean hasCatalogs() {
            return catalogs != null && catalogs.size() > 0;
        }

        /**
         * A fixed-price pack returns its totalPrice whatever is selected. Otherwise only catalogs
         * that are both selected and leaf are summed: selected leaves priced 100 and 250 plus a
         * selected non-leaf priced 300 give 350. A null catalogs list throws here unless the pack
         * has a fixed price.
         */
        public int getSelectedPrice() {
            if (hasFixedPrice()) {
                return totalPrice;
            }
            int price = 0;
            for (CatalogBean catalog : catalogs) {
                if (catalog.selected && catalog.leaf) {
                    price += catalog.price;
                }
            }
            return price;
        }

        /**
         * The pack's full price, ignoring selection: the fixed price, or the sum of every leaf
         * catalog.
         */
        public int getLeafPrice() {
            if (hasFixedPrice()) {
                return totalPrice;
            }
            int price = 0;
            for (CatalogBean catalog : catalogs) {
                if (catalog.leaf) {
                    price += catalog.price;
                }
            }
            return price;
        }

        /**
         * Counts level-1 catalogs. Unlike countSelectedTopLevel, it does not check hasCatalogs
         * first, so catalogs must be non-null.
         */
        public int countTopLevelCatalogs() {
            int count = 0;
            for (CatalogBean catalog : catalogs) {
                if (1 == catalog.level) {
                    count++;
                }
            }
            return count;
        }

        public int countSelectedTopLevel() {
            int count = 0;
            if (hasCatalogs()) {
                for (CatalogBean catalog : catalogs) {
                    if (1 == catalog.level && catalog.selected) {
                        count++;
                    }
                }
            }
            return count;
        }

        /**
         * Returns a new list holding the same selected leaf catalogs that getSelectedPrice sums;
         * the elements are the pack's own CatalogBean objects.
         */
        public synchronized ArrayList<CatalogBean> getSelectedCatalogs() {
            ArrayList<CatalogBean> selectedCatalogs = new ArrayList<>();
            for (CatalogBean catalog : catalogs) {
                if (catalog.selected && catalog.leaf) {
                    selectedCatalogs.add(catalog);
                }
            }
            return selectedCatalogs;
        }

        public boolean isSelected() {
            return selected;
        }

        public synchronized void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Sets only the catalog flags; the pack's own flag is changed separately through
         * setSelected.
         */
        public synchronized void setCatalogsSelected(boolean selected) {
            if (hasCatalogs()) {
                for (CatalogBean catalog : catalogs) {
                    catalog.selected = selected;
                }
            }
        }

        /**
         * Because the private selected field is serialized too, the copy keeps the pack's
         * selection state along with its catalogs.
         */
        public final SalesPacksBean copy() {
            return GsonHelper.fromJson(SalesPacksBean.class, GsonHelper.toJson(this));
        }

        public SalesPacksBean() {
        }
    }

    public static class CatalogBean {
        @SerializedName("id")
        public String catalogId;

        /** 目录名称 */
        @SerializedName("name")
        public String name;

        @SerializedName("serialLvl1")
        public int serialLevel1;

        /** 等级 */
        @SerializedName("level")
        public int level;

        @SerializedName("isLeaf")
        public boolean leaf;

        /** 销售金额 */
        @SerializedName("price")
        public int price;

        /** 是否被选择 */
        @SerializedName("isSelected")
        public boolean selected;

        @Override
        public boolean equals(Object o) {
            // Equality rests only on catalogId, and two null ids count as equal. hashCode uses the
            // same id, so equal beans hash alike in sets and maps.
            if (o instanceof CatalogBean) {
                String otherId = ((CatalogBean) o).catalogId;
                return this.catalogId == null ? otherId == null : this.catalogId.equals(otherId);
            }
            // For an argument that is not a CatalogBean, this falls back to Object identity, which
            // returns false for anything other than this instance.
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return catalogId == null ? 0 : catalogId.hashCode();
        }

        public final CatalogBean copy() {
            return GsonHelper.fromJson(CatalogBean.class, GsonHelper.toJson(this));
        }

    }

}
