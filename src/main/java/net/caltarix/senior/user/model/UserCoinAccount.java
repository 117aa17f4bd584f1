/*
 * Holds a coin account as Gson parses it, with the coin amount stored as an int in hundredths, and
 * passes it between Android components as a Parcelable. formatDisplayCoins is a static formatter
 * that the other beans in this package call to turn such amounts into two-decimal text.
 */
package net.caltarix.senior.user.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;

/**
 * 对应后台的金币账户信息
 */
@Keep
public class UserCoinAccount implements Parcelable {

    /** 后台给出的金币账户值，精确到分 */
    @SerializedName("coins")
    public int coins;

    @SerializedName("card_count")
    public int cardCount;//卡券

    @SerializedName("latest_date")
    public long latestDate;

    public UserCoinAccount() {
    }

    /**
     * Sets cardCount and latestDate to -1 rather than leaving them at the default 0.
     */
    public UserCoinAccount(int coins) {
        this.coins = coins;
        this.cardCount = -1;
        this.latestDate = -1;
    }

    public String getDisplayCoins() {
        return formatDisplayCoins(coins);
    }

    public static final String formatDisplayCoins(int coins) {
        // Divides by 100 in float, then keeps two decimals with leading zeros: 1234 gives "12.34",
        // 5 gives "0.05", and -250 gives "-2.50".
        return new DecimalFormat("0.00").format(coins / 100.0f);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeInt(this.coins);
        dest.writeInt(this.cardCount);
        dest.writeLong(this.latestDate);
    }

    protected UserCoinAccount(Parcel in) {
        this.coins = in.readInt();
        this.cardCount = in.readInt();
        this.latestDate = in.readLong();
    }

    public static final Parcelable.Creator<UserCoinAccount> CREATOR = new Parcelable.Creator<UserCoinAccount>() {
        @Override
        public UserCoinAccount createFromParcel(Parcel source) {
            return new UserCoinAccount(source);
        }

        @Override
        public UserCoinAccount[] newArray(int size) {
            return new UserCoinAccount[size];
        }
    };
}
