/*
 * Gson model of a group with fullname, "_id" as groupId and a TeacherBean, plus a leaveType string
 * whose sample value is "applied".
 */
package net.caltarix.senior.user.model;

import com.google.gson.annotations.SerializedName;

public class LeaveGroupInfo {
    @SerializedName("fullname")public String fullname;//"二年级六班",
    @SerializedName("_id")public String groupId;//"test02",
    @SerializedName("teacher")public TeacherBean teacher;
    @SerializedName("leaveType")public String leaveType;//"applied"
}
