/*
 * Carries a coin balance and a list of recharge orders as Gson parses them. Only the nested Order
 * is Parcelable, so single orders can be passed on their own while the outer bean cannot. Both the
 * balance and an order's paid amount are turned into text by UserCoinAccount.formatDisplayCoins,
 * which treats the stored int as hundredths. Two string constants name recharge channel codes, and
 * three int constants name order types.
 */
package net.caltarix.senior.user.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class RechargeHistoryBean {

    public static final String RECHARGE_TYPE_ALIPAY = "1";
    public static final String RECHARGE_TYPE_WEIXIN = "2";

    @SerializedName("coins")
    public int coins;
    @SerializedName("orders")
    public ArrayList<Order> orders;

    @Keep
    public static class Order implements Parcelable {

        /** 交易类型：充值 */
        public static final int TYPE_RECHARGE = 1;
        /** 交易类型：赠送 */
        public static final int TYPE_HANDSEL = 2;
        /** 交易类型：书籍订阅 */
        public static final int TYPE_BOOKS_SUBSCRIBE = 3;

        @SerializedName("uuid")
        public String uuid;
        @SerializedName("content")
        public String content;
        @SerializedName("type")
        //1：充值
        public int type;
        /** 实际支付的数额 */
        @SerializedName("actual_amount")
        public int actualAmount;
        @SerializedName("total_amount")
        public int totalAmount;
        @SerializedName("created_at")
        public long createdAt;
        @SerializedName("payment_sp_text")
        public String paymentSpText;//微信，支付宝
        @SerializedName("app")
        public String fromPlatform;

        /**
         * Formats actualAmount rather than totalAmount, so 1990 is shown as "19.90".
         */
        public final String getPayMoney() {
            return UserCoinAccount.formatDisplayCoins(actualAmount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write sequence must mirror the read sequence in the Parcel constructor exactly,
            // including which fields are int, long or String.
            dest.writeString(this.uuid);
            dest.writeString(this.content);
            dest.writeInt(this.type);
            dest.writeInt(this.actualAmount);
            dest.writeInt(this.totalAmount);
            dest.writeLong(this.createdAt);
            dest.writeString(this.paymentSpText);
            dest.writeString(this.fromPlatform);
        }

        public Order() {
        }

        protected Order(Parcel in) {
            this.uuid = in.readString();
            this.content = in.readString();
            this.type = in.readInt();
            this.actualAmount = in.readInt();
            this.totalAmount = in.readInt();
            this.createdAt = in.readLong();
            this.paymentSpText = in.readString();
            this.fromPlatform = in.readString();
        }

        public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
            @Override
            public Order createFromParcel(Parcel source) {
                return new Order(source);
            }

            @Override
            public Order[] newArray(int size) {
                return new Order[size];
            }
        };
    }

    /**
     * The balance is treated as hundredths and given two decimals, so 505 gives "5.05".
     */
    public String getDisplayCoins() {
        return UserCoinAccount.formatDisplayCoins(coins);
    }
}
