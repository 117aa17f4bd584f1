/*
 * Maps one entry of the histories array: a title and book name plus a list of checked items. Each
 * item carries page and topic counts, a category, a status, an update time and group and sync
 * flags. Gson fills every field from the JSON key named in its SerializedName annotation, so
 * renaming a field leaves parsing unchanged.
 */
package net.caltarix.senior.homework.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 作业点评
 */

public class HistoryBean {

    @SerializedName("title")
    public String title;
    @SerializedName("bookName")
    public String bookName;
    @SerializedName("items")
    public List<ItemsBean> items;

    public static class ItemsBean {

        @SerializedName("_id")
        public String itemId;
        @SerializedName("totalPages")
        public int totalPages;
        @SerializedName("alreadyCheckPages")
        public int alreadyCheckPages;
        @SerializedName("category")
        public String category;
        @SerializedName("hasGroup")
        public boolean hasGroup;
        @SerializedName("updatedAt")
        public String updatedAt;
        @SerializedName("status")
        public String status;
        @SerializedName("totalTopics")
        public int totalTopics;
        @SerializedName("mistakeTopics")
        public int mistakeTopics;
        @SerializedName("needSync")
        public boolean needSync;
    }
}
