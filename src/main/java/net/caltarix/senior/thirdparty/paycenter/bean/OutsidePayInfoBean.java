/*
 * Payment request for an external order, filled by Gson from snake_case JSON keys or rebuilt from
 * a Parcel so it can pass between Android components. The Parcel constructor and writeToParcel
 * must handle the four fields in the same order: amount, extOrderId, goodsName, fromId.
 * getDisplayAmount turns the integer amount into a two-decimal string.
 */
package net.caltarix.senior.thirdparty.paycenter.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@Keep
public class OutsidePayInfoBean implements Parcelable {
    @SerializedName(value = "amount")
    public int amount;

    @SerializedName(value = "ext_order_id")
    public String extOrderId;

    @SerializedName(value = "goods_name")
    public String goodsName;

    @SerializedName(value = "from_id")
    public String fromId;

    private OutsidePayInfoBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one side without the
     * other shifts every value into the wrong field.
     */
    protected OutsidePayInfoBean(Parcel in) {
        amount = in.readInt();
        extOrderId = in.readString();
        goodsName = in.readString();
        fromId = in.readString();
    }

    public static final Creator<OutsidePayInfoBean> CREATOR = new Creator<OutsidePayInfoBean>() {
        @Override
        public OutsidePayInfoBean createFromParcel(Parcel in) {
            return new OutsidePayInfoBean(in);
        }

        @Override
        public OutsidePayInfoBean[] newArray(int size) {
            return new OutsidePayInfoBean[size];
        }
    };

    public static List<OutsidePayInfoBean> arrayOutsidePayInfoBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<OutsidePayInfoBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amount);
        dest.writeString(extOrderId);
        dest.writeString(goodsName);
        dest.writeString(fromId);
    }

    /**
     * Treats amount as hundredths of the unit: 1234 becomes "12.34" and 5 becomes "0.05", since
     * the pattern 0.00 forces a leading digit and exactly two decimals.
     */
    public String getDisplayAmount() {
        DecimalFormat df = new DecimalFormat("0.00");
        float f = amount;
        String desc = df.format(f / 100);
        return desc;
    }
}
