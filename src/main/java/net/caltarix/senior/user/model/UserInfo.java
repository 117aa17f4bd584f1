/*
 * Holds the logged-in user's profile and session as Gson parses them, and builds display strings
 * from that data. toString renders the whole object as JSON through GsonHelper. getDisplayName
 * falls back to the formatted phone number when no nickname is set. getGradeText maps the grade
 * numbers 10 to 12 to string resources.
 */
package net.caltarix.senior.user.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import net.caltarix.senior.R;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.StringUtil;

public class UserInfo {

    /** 登录的session id */
    @SerializedName("sessionId")
    public String sessionId;

    /** 用户昵称 */
    @SerializedName("name")
    public String name;

    /** 用户真实名 */
    @SerializedName("realName")
    public String realName;

    /** 用户的id */
    @SerializedName("id")
    public String userId;

    /** 用户的编号id */
    @SerializedName("numId")
    public String numId;

    /** 用户的手机号 */
    @SerializedName("phone")
    public String phone;

    /** 用户的头像地址 */
    @SerializedName("headImage")
    public String headImage;

    //各种state字段
    @SerializedName("phoneStatus")
    public boolean phoneStatus;
    @SerializedName("wxStatus")
    public boolean wxStatus;
    @SerializedName("qqStatus")
    public boolean qqStatus;

    @SerializedName("groupCount")
    public int groupCount;

    /** 年级 */
    @SerializedName("gradeNumber")
    public int gradeNumber = -1;

    @Override
    public String toString() {
        return GsonHelper.toJson(this);
    }

    /**
     * 获取用户显示名称，若有昵称则显示昵称，没有则显示手机号
     */
    public final String getDisplayName(Context context) {
        // isEmpty treats both a null and an empty name as missing, so a name of "" with a phone
        // set returns the formatted phone.
        if (TextUtils.isEmpty(name)) {
            return StringUtil.formatPhone(context, phone);
        }
        return name;
    }

    public final String getGradeText(Context context) {
        String gradeText = "";
        // Only 10, 11 and 12 produce text; any other value, including the default -1, returns the
        // empty string.
        switch (gradeNumber) {
            case 10: {
                gradeText = context.getString(R.string.grade_1);
                break;
            }
            case 11: {
                gradeText = context.getString(R.string.grade_2);
                break;
            }
            case 12: {
                gradeText = context.getString(R.string.grade_3);
                break;
            }
        }
        return gradeText;
    }
}
