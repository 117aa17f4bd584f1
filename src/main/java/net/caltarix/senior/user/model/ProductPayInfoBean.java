/*
 * Holds a product's payment details as Gson parses them from the JSON keys product, totalPrice and
 * salesPacks, and lets them pass between Android components as a Parcelable. The outer bean holds
 * a list of SalePack entries, and each SalePack holds a list of Catalog entries. At every level,
 * writeToParcel writes the fields and the protected Parcel constructor reads them back in the same
 * order; each CREATOR calls that constructor. calculatePayCoins clamps the reported total so
 * callers get no negative amount.
 */
package net.caltarix.senior.user.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class ProductPayInfoBean implements Parcelable {

    @SerializedName("product")
    public OnlineBookBean product;

    @SerializedName("totalPrice")
    public int totalPrice;

    @SerializedName("salesPacks")
    public ArrayList<SalePack> salesPacks;

    /**
     * A negative total becomes zero and anything else is returned unchanged: -5 gives 0, and 300
     * gives 300.
     */
    public int calculatePayCoins() {
        return totalPrice < 0 ? 0 : totalPrice;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (product, totalPrice, salesPacks) must match the read order in the
        // Parcel constructor; a change on only one side shifts every later read.
        dest.writeParcelable(this.product, flags);
        dest.writeInt(this.totalPrice);
        dest.writeTypedList(this.salesPacks);
    }

    public ProductPayInfoBean() {
    }

    protected ProductPayInfoBean(Parcel in) {
        // The class loader of OnlineBookBean is passed so the nested Parcelable's class can be
        // resolved while reading.
        this.product = in.readParcelable(OnlineBookBean.class.getClassLoader());
        this.totalPrice = in.readInt();
        // A list written as null by writeTypedList is read back as null here, and an empty list is
        // read back as empty.
        this.salesPacks = in.createTypedArrayList(SalePack.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ProductPayInfoBean> CREATOR = new Parcelable.Creator<ProductPayInfoBean>() {
        @Override
        public ProductPayInfoBean createFromParcel(Parcel source) {
            return new ProductPayInfoBean(source);
        }

        @Override
        public ProductPayInfoBean[] newArray(int size) {
            return new ProductPayInfoBean[size];
        }
    };

    /**
     * One sales pack: a type string, two display names and the catalogs it covers, written and
     * read in that field order.
     */
    public static class SalePack implements Parcelable {

        @SerializedName("salesPackType")
        public String salesPackType;

        @SerializedName("name")
        public String name;

        @SerializedName("detailName")
        public String detailName;

        /**
         * Each element is a Catalog object whose id comes from the JSON key id, not a bare string.
         */
        @SerializedName("catalogIds")
        public ArrayList<Catalog> catalogIds;

        public SalePack() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.salesPackType);
            dest.writeString(this.name);
            dest.writeString(this.detailName);
            dest.writeTypedList(this.catalogIds);
        }

        protected SalePack(Parcel in) {
            this.salesPackType = in.readString();
            this.name = in.readString();
            this.detailName = in.readString();
            this.catalogIds = in.createTypedArrayList(Catalog.CREATOR);
        }

        public static final Parcelable.Creator<SalePack> CREATOR = new Parcelable.Creator<SalePack>() {
            @Override
            public SalePack createFromParcel(Parcel source) {
                return new SalePack(source);
            }

            @Override
            public SalePack[] newArray(int size) {
                return new SalePack[size];
            }
        };
    }

    /**
     * Wraps a single catalog id, taken from the JSON key id.
     */
    public static class Catalog implements Parcelable {
        @SerializedName("id")
        public String catalogId;

        public Catalog() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.catalogId);
        }

        protected Catalog(Parcel in) {
            this.catalogId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Catalog> CREATOR = new Creator<Catalog>() {
            @Override
            public Catalog createFromParcel(Parcel source) {
                return new Catalog(source);
            }

            @Override
            public Catalog[] newArray(int size) {
                return new Catalog[size];
            }
        };
    }

}
