/*
 * Parcelable pair of a content string and an int position, with no Gson annotations, so any JSON
 * mapping uses the raw field names.
 */
package net.caltarix.senior.user.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品付款界面内容详情的每一项
 */

public class PayDetailContentItem implements Parcelable {
    public String content;
    public int position;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes content then position; the Parcel constructor reads them in the same order, and
     * swapping either side would mix up the string and the int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeInt(this.position);
    }

    public PayDetailContentItem() {
    }

    protected PayDetailContentItem(Parcel in) {
        this.content = in.readString();
        this.position = in.readInt();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild items and item arrays from a Parcel.
     */
    public static final Parcelable.Creator<PayDetailContentItem> CREATOR = new Parcelable.Creator<PayDetailContentItem>() {
        @Override
        public PayDetailContentItem createFromParcel(Parcel source) {
            return new PayDetailContentItem(source);
        }

        @Override
        public PayDetailContentItem[] newArray(int size) {
            return new PayDetailContentItem[size];
        }
    };
}
