/*
 * Gson model of a user's coin spending: a total coin count plus a list of TradesBean records
 * mapped from snake_case JSON keys. The total and each trade's coins both become text through
 * UserCoinAccount.formatDisplayCoins, so they share one format. TradesBean is Parcelable, and its
 * writeToParcel and Parcel constructor must visit the same ten fields in the same order.
 */
package net.caltarix.senior.user.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 用户消费历史
 */
@Keep
public class ConsumeHistoryBean {

    @SerializedName("coins")
    public int coins;
    @SerializedName("trades")
    public ArrayList<TradesBean> trades;

    public String getDisplayCoins() {
        return UserCoinAccount.formatDisplayCoins(coins);
    }

    @Keep
    public static class TradesBean implements Parcelable {

        @SerializedName("content")
        public String content;
        @SerializedName("pay_method")
        public int payMethod;
        @SerializedName("created_at")
        public long createdAt;
        @SerializedName("trade_id")
        public String tradeId;
        @SerializedName("coins")
        public int coins;
        @SerializedName("note")
        public String note;
        @SerializedName("ext_trade_id")
        public String extTradeId;
        /**
         * The JSON key "app" fills fromPlatform; the annotation, not the field name, decides which
         * key is read.
         */
        @SerializedName("app")
        public String fromPlatform;
        @SerializedName("valid_start_time")
        public String validStartTime;
        @SerializedName("valid_end_time")
        public String validEndTime;

        public String getPayCoins() {
            return UserCoinAccount.formatDisplayCoins(coins);
        }

        public boolean hasExtTradeId() {
            return !TextUtils.isEmpty(extTradeId);
        }

        /**
         * Returns null if either bound is null or empty; otherwise both are parsed from offset 0
         * by Gson's ISO8601Utils, printed as yyyy-MM-dd and joined with " 至 ". A new
         * SimpleDateFormat per call keeps that formatter unshared between threads, and the printed
         * day follows the JVM default time zone.
         */
        public final String getValidTimeShowStr(){
            if(TextUtils.isEmpty(validStartTime) || TextUtils.isEmpty(validEndTime)) {
                return null;
            }
            try {
                Date start = ISO8601Utils.parse(validStartTime, new ParsePosition(0));
                Date end = ISO8601Utils.parse(validEndTime, new ParsePosition(0));
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                return df.format(start) + " 至 " + df.format(end);
            } catch (ParseException e) {
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Writes ten fields in a fixed order that the Parcel constructor reads back one to one; a
         * field added on only one side shifts every later read.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.content);
            dest.writeInt(this.payMethod);
            dest.writeLong(this.createdAt);
            dest.writeString(this.tradeId);
            dest.writeInt(this.coins);
            dest.writeString(this.note);
            dest.writeString(this.extTradeId);
            dest.writeString(this.fromPlatform);
            dest.writeString(this.validStartTime);
            dest.writeString(this.validEndTime);
        }

        /**
         * Declared explicitly because the Parcel constructor would otherwise remove Java's
         * implicit no-argument constructor.
         */
        public TradesBean() {
        }

        protected TradesBean(Parcel in) {
            this.content = in.readString();
            this.payMethod = in.readInt();
            this.createdAt = in.readLong();
            this.tradeId = in.readString();
            this.coins = in.readInt();
            this.note = in.readString();
            this.extTradeId = in.readString();
            this.fromPlatform = in.readString();
            this.validStartTime = in.readString();
            this.validEndTime = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this static CREATOR by name to rebuild TradesBean instances and arrays
         * from a Parcel.
         */
        public static final Parcelable.Creator<TradesBean> CREATOR = new Parcelable.Creator<TradesBean>() {
            @Override
            public TradesBean createFromParcel(Parcel source) {
                return new TradesBean(source);
            }

            @Override
            public TradesBean[] newArray(int size) {
                return new TradesBean[size];
            }
        };
    }
}
