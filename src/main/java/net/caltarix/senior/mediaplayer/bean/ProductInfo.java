/*
 * Describes a product as Gson maps it from JSON, and carries it between components through a
 * Parcel. The parcel constructor and writeToParcel must handle the same twelve fields in the same
 * order and with the same types. A mismatch misreads every later field; for example, reading an
 * int where the long duration was written shifts all fields that follow.
 */
package net.caltarix.senior.mediaplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Product Information
 */
public class ProductInfo implements Parcelable {
    // Product ID
    @SerializedName("product_id")
    public String productId;
    // Cover Url
    @SerializedName("cover_url")
    public String coverUrl;
    // Title
    @SerializedName("title")
    public String title;
    // Total
    @SerializedName("total")
    public int total;
    // Duration
    @SerializedName("duration")
    public long duration;
    // Is online
    @SerializedName("is_online")
    public boolean isOnline;
    // Is purchased
    @SerializedName("is_purchased")
    public boolean isPurchased;
    // Version
    @SerializedName("version")
    public int version;
    // Sale pack type
    @SerializedName("salePackType")
    public int salePackType;
    // Sale pack ID
    @SerializedName("salePackId")
    public String salePackId;
    // Sale pack name
    @SerializedName("salePackName")
    public String salePackName;
    // Category type
    @SerializedName("categoryType")
    public int categoryType;

    /**
     * Gives an empty instance, with numbers 0, flags false and strings null, for Gson or callers
     * to fill.
     */
    public ProductInfo() {
    }

    /**
     * The read order mirrors writeToParcel field for field: three strings, int, long, two bytes,
     * two ints, two strings, int.
     */
    protected ProductInfo(Parcel in) {
        productId = in.readString();
        coverUrl = in.readString();
        title = in.readString();
        total = in.readInt();
        duration = in.readLong();
        // A boolean is read back from one byte, and any non-zero byte counts as true.
        isOnline = in.readByte() != 0;
        isPurchased = in.readByte() != 0;
        version = in.readInt();
        salePackType = in.readInt();
        salePackId = in.readString();
        salePackName = in.readString();
        categoryType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(coverUrl);
        dest.writeString(title);
        dest.writeInt(total);
        dest.writeLong(duration);
        // Parcel has no boolean writer used here, so each flag goes out as one byte, 1 for true
        // and 0 for false.
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeByte((byte) (isPurchased ? 1 : 0));
        dest.writeInt(version);
        dest.writeInt(this.salePackType);
        dest.writeString(salePackId);
        dest.writeString(salePackName);
        dest.writeInt(categoryType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel in) {
            return new ProductInfo(in);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };
}
