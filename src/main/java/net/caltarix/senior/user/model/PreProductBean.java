/*
 * Gson model of a product trade: title, product id, price as text, a list of SalePack entries and
 * a comma-joined cardbagId string, plus sourcePoint and addFrom ints. Unlike ProductPayBean,
 * payCoins is a String and each SalePack carries a name and a string pack type. Bean and packs are
 * Parcelable: the packs are flattened with writeTypedList and rebuilt with this class's own
 * SalePack.CREATOR.
 */
package net.caltarix.senior.user.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class PreProductBean implements Parcelable {

    /**
     * tradeTitle : 顺顺周周练系列：一元二次方程的认识及解法 想素作业包
     * productId : 1520577405001001001
     * payCoins : 7.00
     * salesPacks : [{"catalogIds":[ "M30","M31","M53"],"name":"全文翻译","salesPackType":"2"},
     * {"catalogIds":["M11~M20","M24","M52","MB"],"name":"全部资料","salesPackType":"0"}]
     * cardbagId : 1520577405001001001,1520577405001001002,1520577405001001003
     */

    @SerializedName("tradeTitle")
    public String tradeTitle;
    @SerializedName("productId")
    public String productId;
    /**
     * Kept as the text the server sends, such as "7.00" in the sample, so no number parsing or
     * rounding happens here; ProductPayBean holds payCoins as an int instead.
     */
    @SerializedName("payCoins")
    public String payCoins;
    @SerializedName("salesPacks")
    public ArrayList<SalePack> salesPacks;
    /**
     * Several ids arrive joined by commas in one string, as in the sample, and are stored without
     * splitting.
     */
    @SerializedName("cardbagId")
    public String cardbagId;

    @SerializedName("sourcePoint")
    public int sourcePoint;
    @SerializedName("add_from")
    public int addFrom;

    public static class SalePack implements Parcelable {
        /**
         * catalogIds : ["M11~M20","M24","M52"]
         * name : 听力播放
         * salesPackType : 3
         */

        @SerializedName("salesPackType")
        public String salesPackType;
        @SerializedName("name")
        public String name;
        /**
         * Entries may be single ids or "~" ranges such as "M11~M20"; they are stored verbatim and
         * never expanded here.
         */
        @SerializedName("catalogIds")
        public ArrayList<String> catalogIds;

        /**
         * Kept because the Parcel constructor below would otherwise remove Java's implicit
         * no-argument constructor.
         */
        public SalePack() {

        }

        /**
         * Writes salesPackType, name, catalogIds; the Parcel constructor reads back in that order,
         * and a null catalogIds list returns as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.salesPackType);
            dest.writeString(this.name);
            dest.writeStringList(this.catalogIds);
        }

        protected SalePack(Parcel in) {
            this.salesPackType = in.readString();
            this.name = in.readString();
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
        dest.writeString(this.tradeTitle);
        dest.writeString(this.productId);
        dest.writeString(this.payCoins);
        // writeTypedList writes the element count and then each SalePack's own fields, with no
        // class names, so the reader must supply the matching CREATOR; a null list is written as
        // -1 and reads back as null.
        dest.writeTypedList(this.salesPacks);
        dest.writeString(this.cardbagId);
        dest.writeInt(this.sourcePoint);
        dest.writeInt(this.addFrom);
    }

    public PreProductBean() {
    }

    protected PreProductBean(Parcel in) {
        this.tradeTitle = in.readString();
        this.productId = in.readString();
        this.payCoins = in.readString();
        // Must use this class's SalePack.CREATOR, not ProductPayBean.SalePack's, because the two
        // nested classes write different fields.
        this.salesPacks = in.createTypedArrayList(SalePack.CREATOR);
        this.cardbagId = in.readString();
        this.sourcePoint = in.readInt();
        this.addFrom = in.readInt();
    }

    public static final Parcelable.Creator<PreProductBean> CREATOR = new Parcelable.Creator<PreProductBean>() {
        @Override
        public PreProductBean createFromParcel(Parcel source) {
            return new PreProductBean(source);
        }

        @Override
        public PreProductBean[] newArray(int size) {
            return new PreProductBean[size];
        }
    };
}
