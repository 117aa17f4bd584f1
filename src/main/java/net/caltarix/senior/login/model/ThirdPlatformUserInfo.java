/*
 * Gson model for a user profile fetched from a third-party login platform.
 */
package net.caltarix.senior.login.model;

import com.google.gson.annotations.SerializedName;

/**
 * 第三方登录平台  获取用户信息
 */
public class ThirdPlatformUserInfo {
    /**
     * type has no SerializedName, so Gson matches it by the field name itself under its default
     * naming.
     */
    public int type;

    @SerializedName(value = "icon")
    public String icon;

    @SerializedName(value = "nickname")
    public String nickname;

    @SerializedName(value = "unionid")
    public String unionId;
}
