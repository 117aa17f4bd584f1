/*
 * Holds the two lines of a play-list header row, filled by Gson from title1 and title2 or rebuilt
 * from a Parcel. PlayTitleViewHolder hides whichever line is empty.
 */
package net.caltarix.senior.mediaplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Title Info
 */
public class PlayTitleBean implements Parcelable {
    @SerializedName("title1")
    public String title1;
    @SerializedName("title2")
    public String title2;

    public PlayTitleBean() {
    }

    /**
     * Reads title1 and then title2, the order writeToParcel uses; swapping either side would swap
     * the lines.
     */
    protected PlayTitleBean(Parcel in) {
        title1 = in.readString();
        title2 = in.readString();
    }

    /**
     * Lets Android rebuild the bean, or an array of them, from a Parcel.
     */
    public static final Creator<PlayTitleBean> CREATOR = new Creator<PlayTitleBean>() {
        @Override
        public PlayTitleBean createFromParcel(Parcel in) {
            return new PlayTitleBean(in);
        }

        @Override
        public PlayTitleBean[] newArray(int size) {
            return new PlayTitleBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title1);
        dest.writeString(title2);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
