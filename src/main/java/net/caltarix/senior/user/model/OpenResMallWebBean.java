/*
 * Parcelable holder of a url, a values string, a name and a refresh flag, each read by Gson from
 * the key of the same name.
 */
package net.caltarix.senior.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OpenResMallWebBean implements Parcelable {
    /**
     * values : ["bear","solid"]
     * name : web/web.html
     * refresh : true
     */

    @SerializedName("url")
    public String url;
    @SerializedName("values")
    public String values;
    @SerializedName("name")
    public String name;
    @SerializedName("refresh")
    public boolean refresh;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order url, values, name, refresh must stay identical in the Parcel constructor, since a
     * mismatch shifts every later read; refresh goes out as one byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.values);
        dest.writeString(this.name);
        dest.writeByte(this.refresh ? (byte) 1 : (byte) 0);
    }

    public OpenResMallWebBean() {
    }

    protected OpenResMallWebBean(Parcel in) {
        this.url = in.readString();
        this.values = in.readString();
        this.name = in.readString();
        // Any non-zero byte reads back as true.
        this.refresh = in.readByte() != 0;
    }

    public static final Parcelable.Creator<OpenResMallWebBean> CREATOR = new Parcelable.Creator<OpenResMallWebBean>() {
        @Override
        public OpenResMallWebBean createFromParcel(Parcel source) {
            return new OpenResMallWebBean(source);
        }

        @Override
        public OpenResMallWebBean[] newArray(int size) {
            return new OpenResMallWebBean[size];
        }
    };
}
