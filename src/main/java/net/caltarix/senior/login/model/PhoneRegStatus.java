/*
 * Gson model for the phone-registration check reply, holding one status number.
 */
package net.caltarix.senior.login.model;

import com.google.gson.annotations.SerializedName;

/**
 * 用户手机号 注册 状态
 */
public class PhoneRegStatus {
    @SerializedName(value = "status")
    public int status = 0;
}
