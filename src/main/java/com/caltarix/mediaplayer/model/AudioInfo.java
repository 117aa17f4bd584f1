package com.caltarix.mediaplayer.model;

import com.google.gson.annotations.SerializedName;

/**
 * One audio of a product's play list, as the server sends it (Gson both ways). catalogId,
 * productId and productTitle are stamped by the client when the list is built.
 */
public class AudioInfo {
    @SerializedName(value = "audioId", alternate = {"_id", "id"})
    public String audioId;

    @SerializedName("title")
    public String title;

    // 媒体地址
    @SerializedName(value = "audioUrl", alternate = {"url"})
    public String audioUrl;

    // 时长，单位秒
    @SerializedName("duration")
    public long duration;

    // 歌词，[mm:ss.xx]文本
    @SerializedName("lrcContent")
    public String lrcContent;

    @SerializedName("topicId")
    public String topicId;

    // 未购买时为true
    @SerializedName("isLock")
    public boolean isLock;

    @SerializedName("catalogId")
    public String catalogId;

    @SerializedName("productId")
    public String productId;

    @SerializedName("productTitle")
    public String productTitle;
}
