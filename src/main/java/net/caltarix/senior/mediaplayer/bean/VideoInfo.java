/*
 * Holds one video's id, name, URL, resume position, play permission and related ids. Gson maps it
 * from JSON and accepts alternate key names for the first three fields. It is Serializable, so it
 * can be passed whole between components, and toString returns it as JSON.
 */
package net.caltarix.senior.mediaplayer.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.caltarix.senior.util.GsonHelper;

public class VideoInfo implements Serializable {
    /**
     * Gson also fills this from _id or id, but writes it out as videoId.
     */
    @SerializedName(value = "videoId", alternate = {"_id", "id"})
    public String videoId;

    @SerializedName(value = "videoName", alternate = {"name"})
    public String videoName;

    /**
     * Reads either videoUrl or url from JSON; output always uses videoUrl.
     */
    @SerializedName(value = "videoUrl", alternate = {"url"})
    public String videoUrl;

    @SerializedName("lastPosition")
    public int lastPosition;

    /**
     * 可以观看
     */
    @SerializedName("canPlay")
    public boolean canPlay;

    /**
     * 产品ID
     */
    @SerializedName("productId")
    public String productId;

    /**
     * 课程ID
     */
    @SerializedName("catalogId")
    public String catalogId;


    /**
     * 销售包类型
     */
    @SerializedName("salesPackType")
    public int salesPackType;

    @SerializedName("referer")
    public String referer;

    @Override
    public String toString() {
        // Returns the JSON that GsonHelper produces for this object, so logs show every field
        // rather than an object hash.
        return GsonHelper.toJson(this);
    }
}
