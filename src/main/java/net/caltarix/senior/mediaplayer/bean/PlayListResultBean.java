/*
 * Models a play-list response as Gson reads it from JSON: the product, a play list grouped into
 * catalogs, and the audio currently playing. The outer class is a plain holder. Its nested
 * PlayListBean and CatalogInfo can also be passed in a Parcel, and each of them must read its
 * fields in the same order it writes them.
 */
package net.caltarix.senior.mediaplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.caltarix.mediaplayer.model.AudioInfo;

import java.util.List;

/**
 * Media Info
 */
public class PlayListResultBean {
    // Product
    @SerializedName("product")
    public ProductInfo product;

    // Play List
    @SerializedName("play_list")
    public PlayListBean playList;

    // Current Media Info
    @SerializedName("current_playing")
    public AudioInfo currentPlaying;


    /**
     * Wraps the catalog list so the whole play list can be placed in a Parcel.
     */
    public static class PlayListBean implements Parcelable {
        // Catalog List
        @SerializedName("catalogs")
        public List<CatalogInfo> catalogs;

        protected PlayListBean(Parcel in) {
            // Reads the count and then each catalog through CatalogInfo.CREATOR, mirroring
            // writeTypedList; a null list written out comes back as null.
            catalogs = in.createTypedArrayList(CatalogInfo.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(catalogs);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PlayListBean> CREATOR = new Creator<PlayListBean>() {
            @Override
            public PlayListBean createFromParcel(Parcel in) {
                return new PlayListBean(in);
            }

            @Override
            public PlayListBean[] newArray(int size) {
                return new PlayListBean[size];
            }
        };
    }

    /**
     * One catalog in the play list, with two title lines, an id and the audios that belong to it.
     */
    public static class CatalogInfo implements Parcelable {
        // 标题1
        @SerializedName("title01")
        public String firstTitle;
        // 标题2
        @SerializedName("title02")
        public String secondTitle;
        // 目录ID
        @SerializedName("catalogId")
        public String catalogId;
        // 目录下的音频列表
        @SerializedName("audios")
        public List<AudioInfo> audios;

        /**
         * Reads the three strings in the order writeToParcel writes them; audios is not read here,
         * so it starts as null.
         */
        protected CatalogInfo(Parcel in) {
            firstTitle = in.readString();
            secondTitle = in.readString();
            catalogId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel carries only the two titles and the catalog id, and any change in this
            // order must be made in the constructor too.
            dest.writeString(firstTitle);
            dest.writeString(secondTitle);
            dest.writeString(catalogId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CatalogInfo> CREATOR = new Creator<CatalogInfo>() {
            @Override
            public CatalogInfo createFromParcel(Parcel in) {
                return new CatalogInfo(in);
            }

            @Override
            public CatalogInfo[] newArray(int size) {
                return new CatalogInfo[size];
            }
        };
    }
}
