/*
 * Gson-mapped teacher profile with only a real name and an avatar address.
 */
package net.caltarix.senior.user.model;

import com.google.gson.annotations.SerializedName;

public class TeacherBean {

    /** 老师的真实姓名 */
    @SerializedName("realName")
    public String realName;

    /** 老师的头像地址 */
    @SerializedName("headImage")
    public String headImage;
}
