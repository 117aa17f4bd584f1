/*
 * Holds the result of an order-id request to the payment server: an error text and an order id.
 * Gson fills both fields from any of the listed JSON names. The Parcelable methods let the object
 * travel in an Intent or Bundle by writing and reading the two strings in one fixed order.
 */
package net.caltarix.senior.thirdparty.paycenter.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OrderResultBean implements Parcelable {

    /**
     * Any of "error", "Error" or "err" fills this field. OutsideQQWalletPayManager treats any
     * non-empty value as a failed order request.
     */
    @SerializedName(
            value = "error",
            alternate = {"Error", "err"}
    )
    public String error;
    @SerializedName(
            value = "orderId",
            alternate = {"order_id", "id"}
    )
    public String orderId;

    public OrderResultBean() {
    }

    /**
     * Reads in the same order that writeToParcel writes, error then orderId. Changing the order on
     * only one side would swap the two values.
     */
    protected OrderResultBean(Parcel in) {
        this.error = in.readString();
        this.orderId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.error);
        dest.writeString(this.orderId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderResultBean> CREATOR = new Creator<OrderResultBean>() {
        @Override
        public OrderResultBean createFromParcel(Parcel source) {
            return new OrderResultBean(source);
        }

        @Override
        public OrderResultBean[] newArray(int size) {
            return new OrderResultBean[size];
        }
    };
}
