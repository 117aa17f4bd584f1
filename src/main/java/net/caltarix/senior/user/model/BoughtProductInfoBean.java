/*
 * Gson model of purchased products, where each BoughtItemInfo pairs an OnlineBookBean with
 * boughtAt and expiration longs, a string pack type, an int pack content type and a new-content
 * flag.
 */
package net.caltarix.senior.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 获取已购的作业信息
 */
public class BoughtProductInfoBean {
    @SerializedName("products") public ArrayList<BoughtItemInfo> products;

    public static class BoughtItemInfo {
        @SerializedName("boughtAt") public long boughtAt;
        @SerializedName("expiration") public long expiration;// 过期时间
        /**
         * A string here, in the same form as OnlineBookBean's SALESPACKTYPE_* values, while the
         * content type beside it is an int.
         */
        @SerializedName("salesPackType") public String salesPackType;
        @SerializedName("salesPackContentType") public int salesPackContentType;
        @SerializedName("isNewIcon") public boolean isNewIcon; // 是否有新内容图标
        @SerializedName("product") public OnlineBookBean product;
    }
}
