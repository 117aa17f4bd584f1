/*
 * Gson model holding a product id, an int payCoins, a list of SalePack entries with int pack types
 * and catalog id lists, and a comma-joined cardbagId. Bean and packs are Parcelable, each writing
 * and reading its fields in one fixed order, with the pack list flattened by writeTypedList.
 */
package net.caltarix.senior.user.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class ProductPayBean implements Parcelable {
    /**
     * productId : 15234541001001
     * payCoins : 10.00
     * salesPacks : [{"catalogIds":["M11~M20","M24","M52"],"salesPackType":3},{"catalogIds":["M11","M15","M52"],"salesPackType":1},
     * {"catalogIds":["M11~M20","M24","M52"],"salesPackType":1}]
     * cardbagId : 15234541001001,15234541001002
     */

    @SerializedName("productId")
    public String productId;
    /**
     * An int, unlike PreProductBean's String payCoins; Gson reads a JSON number with a zero
     * fraction such as 10.00 as 10 but fails on one like 10.50.
     */
    @SerializedName("payCoins")
    public int payCoins;
    @SerializedName("salesPacks")
    public ArrayList<SalePack> salesPacks;
    @SerializedName("cardbagId")
    public String cardbagId;

    public static class SalePack implements Parcelable {
        /**
         * catalogIds : ["M11~M20","M24","M52"]
         * salesPackType : 3
         */

        @SerializedName("salesPackType")
        public int salesPackType;
        @SerializedName("catalogIds")
        public ArrayList<String> catalogIds;

        public SalePack() {

        }

        /**
         * Writes salesPackType then catalogIds; the Parcel constructor reads them back in that
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.salesPackType);
            dest.writeStringList(this.catalogIds);
        }

        protected SalePack(Parcel in) {
            this.salesPackType = in.readInt();
            this.catalogIds = in.createStringArrayList();
        }

        @Override
        public int describeContents() {
            return 0;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
        dest.writeInt(this.payCoins);
        // Packs are written without class names, so the reader must rebuild them with this class's
        // SalePack.CREATOR; a null list is written as -1 and reads back as null.
        dest.writeTypedList(this.salesPacks);
        dest.writeString(this.cardbagId);
    }

    public ProductPayBean() {
    }

    protected ProductPayBean(Parcel in) {
        this.productId = in.readString();
        this.payCoins = in.readInt();
        // Uses ProductPayBean.SalePack.CREATOR, whose int-and-list layout matches what
        // writeToParcel wrote above.
        this.salesPacks = in.createTypedArrayList(SalePack.CREATOR);
        this.cardbagId = in.readString();
    }

    public static final Parcelable.Creator<ProductPayBean> CREATOR = new Parcelable.Creator<ProductPayBean>() {
        @Override
        public ProductPayBean createFromParcel(Parcel source) {
            return new ProductPayBean(source);
        }

        @Override
        public ProductPayBean[] newArray(int size) {
            return new ProductPayBean[size];
        }
    };
}
