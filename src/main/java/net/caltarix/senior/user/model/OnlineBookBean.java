/*
 * Describes one online book parsed by Gson from server JSON, with int codes for online status and
 * category and a list of sales pack type strings. The constants name those codes, and
 * getSalespacktypeFlagIcon maps a pack type string to a tag icon resource. historyUrl and
 * appUserReadTime have no @SerializedName and are written last in the Parcel form. Identity rests
 * on id alone: equals compares ids, while toString dumps the whole bean as JSON.
 */
package net.caltarix.senior.user.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import net.caltarix.senior.R;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.annotate.ObjectFieldExclude;

/**
 * 书籍信息
 */

@Keep
public class OnlineBookBean implements Parcelable {

    public static final int STATUS_NOT_ONLINE = 0;// 未上线
    public static final int STATUS_WAIT_ONLINE = 1;// 待上线
    public static final int STATUS_ONLINE = 2;// 已上线

    public static final int CATEGORY_TYPE_OTHER = 0;// 其它书籍
    public static final int CATEGORY_TYPE_TEACHING = 1;// 教辅
    public static final int CATEGORY_TYPE_PAPER = 3;// 期末测试卷

    public static final int SALESPACKCONTENTTYPE_TEXT = 1;
    public static final int SALESPACKCONTENTTYPE_AUDIO = 2;
    public static final int SALESPACKCONTENTTYPE_VIDEO = 3;

    public static final String SALESPACKTYPE_PRINT_STR = "print"; // SALESPACKTYPE_PRINT 的字符串
    /**
     * Pack types are the strings "0" to "4"; getSalespacktypeFlagIcon compares against the same
     * literals rather than these constants.
     */
    public static final String SALESPACKTYPE_PRINT = "0";
    public static final String SALESPACKTYPE_ANSWER = "1";
    public static final String SALESPACKTYPE_ANALYSIS = "2";
    public static final String SALESPACKTYPE_EXAMINATION_PAPER = "3";
    public static final String SALESPACKTYPE_LISTENING = "4";

    /**
     * createdAt : 1471487534
     * id : 1472016332001001001
     * hasCatalog : true
     * psn : 1472016332001001001
     * hasAnalysis : true
     * hasAudio : true
     * categoryType : 0
     * virtualCatalog : default
     * online : 2
     * onlineTip : 1
     * salesPackTypesList : [0,"1","2","3"]
     */

    @SerializedName("_id")
    public String id;
    @SerializedName("hasCatalog")
    public boolean hasCatalog;
    @SerializedName("psn")
    public String psn;
    @SerializedName("basicInfo")
    public BasicInfoBean basicInfo;
    @SerializedName("hasAnalysis")
    public boolean hasAnalysis;
    @SerializedName("hasAudio")
    public boolean hasAudio;
    @SerializedName("categoryType")
    public int categoryType;
    @SerializedName("virtualCatalog")
    public String virtualCatalog;
    @SerializedName("online")
    public int online; // 0 未上架，1 待上架，2 已上架
    @SerializedName("onlineTip")
    public int onlineTip;
    /**
     * Gson reads a bare JSON number into a String element as its text, so a sample list like
     * [0,"1"] becomes "0" and "1", matching the SALESPACKTYPE_* strings.
     */
    @SerializedName("salesPackTypesList")
    public ArrayList<String> salesPackTypesList;

    @Expose @ObjectFieldExclude
    public String historyUrl;// 最近访问的资源 url
    @Expose @ObjectFieldExclude
    public long appUserReadTime;// 用户阅读这本书的时间戳

    /**
     * For another OnlineBookBean only the ids are compared, so beans with equal ids count as equal
     * whatever their other fields; that bean's id must be non-null. For null or any other type it
     * defers to Object.equals, which returns false because o cannot be this object.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof OnlineBookBean)) {
            return super.equals(o);
        } else {
            return ((OnlineBookBean) o).id.equals(id);
        }
    }

    @Override
    public String toString() {
        // Output depends on the Gson setup inside GsonHelper, including how the two local fields
        // are treated.
        return GsonHelper.toJson(this);
    }

    /**
     * Comparing the literal first lets a null packType fall through instead of throwing. "0" to
     * "4" map to the print, answer, teacher, paper and voice tag icons, and anything else returns
     * -1, which names no resource, so callers check for it before showing an image.
     */
    public static final int getSalespacktypeFlagIcon(String packType) {
        if("1".equals(packType)) {
            return R.mipmap.icon_sp_tag_answer;
        } else if ("2".equals(packType)) {
            return R.mipmap.icon_sp_tag_teacher;
        } else if ("3".equals(packType)) {
            return R.mipmap.icon_sp_tag_paper;
        } else if ("4".equals(packType)) {
            return R.mipmap.icon_sp_tag_voice;
        } else if ("0".equals(packType)) {
            return R.mipmap.icon_sp_tag_print;
        } else {
            return -1;
        }
    }

    /**
     * Maps only coverUrl and title, so the other keys in the sample comment are skipped by Gson;
     * both go into the Parcel in that order.
     */
    public static class BasicInfoBean implements Parcelable {

        /**
         * categoryTop : 0
         * publisher :
         * title : 测试用册
         * states : 0
         * description :
         */

        @SerializedName("coverUrl")
        public String coverUrl;
        @SerializedName("title")
        public String title;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.coverUrl);
            dest.writeString(this.title);
        }

        public BasicInfoBean() {
        }

        protected BasicInfoBean(Parcel in) {
            this.coverUrl = in.readString();
            this.title = in.readString();
        }

        public static final Parcelable.Creator<BasicInfoBean> CREATOR = new Parcelable.Creator<BasicInfoBean>() {
            @Override
            public BasicInfoBean createFromParcel(Parcel source) {
                return new BasicInfoBean(source);
            }

            @Override
            public BasicInfoBean[] newArray(int size) {
                return new BasicInfoBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as one byte, 1 or 0, and the Parcel constructor reads all thirteen values
     * back in this exact order. writeParcelable also records basicInfo's class name, and a null
     * basicInfo is written so that it reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeByte(this.hasCatalog ? (byte) 1 : (byte) 0);
        dest.writeString(this.psn);
        dest.writeParcelable(this.basicInfo, flags);
        dest.writeByte(this.hasAnalysis ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasAudio ? (byte) 1 : (byte) 0);
        dest.writeInt(this.categoryType);
        dest.writeString(this.virtualCatalog);
        dest.writeInt(this.online);
        dest.writeInt(this.onlineTip);
        // A null list is written as length -1, and createStringArrayList returns null for it, so
        // null survives the round trip.
        dest.writeStringList(this.salesPackTypesList);
        dest.writeLong(this.appUserReadTime);
        dest.writeString(this.historyUrl);
    }

    public OnlineBookBean() {
    }

    protected OnlineBookBean(Parcel in) {
        this.id = in.readString();
        // Any non-zero byte reads back as true.
        this.hasCatalog = in.readByte() != 0;
        this.psn = in.readString();
        // readParcelable resolves the class name written by writeParcelable, so it is given the
        // loader that loaded BasicInfoBean.
        this.basicInfo = in.readParcelable(BasicInfoBean.class.getClassLoader());
        this.hasAnalysis = in.readByte() != 0;
        this.hasAudio = in.readByte() != 0;
        this.categoryType = in.readInt();
        this.virtualCatalog = in.readString();
        this.online = in.readInt();
        this.onlineTip = in.readInt();
        this.salesPackTypesList = in.createStringArrayList();
        this.appUserReadTime = in.readLong();
        this.historyUrl = in.readString();
    }

    /**
     * Android finds this static CREATOR by name to rebuild OnlineBookBean instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<OnlineBookBean> CREATOR = new Parcelable.Creator<OnlineBookBean>() {
        @Override
        public OnlineBookBean createFromParcel(Parcel source) {
            return new OnlineBookBean(source);
        }

        @Override
        public OnlineBookBean[] newArray(int size) {
            return new OnlineBookBean[size];
        }
    };
}
