/*
 * Gson model of a group: JSON keys map through @SerializedName, with "_id" landing in groupId,
 * plus a nested TeacherBean and a list of BookBean.
 */
package net.caltarix.senior.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActiveGroupInfo {
    @SerializedName("fullname")public String fullname;//"二年级六班",
    @SerializedName("_id")public String groupId;//"test02",
    @SerializedName("identityNo")public int identityNo;//1,
    @SerializedName("teacher")public TeacherBean teacher;
    @SerializedName("books")public List<BookBean> books;
}
