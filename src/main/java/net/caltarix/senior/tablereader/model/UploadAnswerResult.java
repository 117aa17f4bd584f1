/*
 * Gson-mapped reply to an answer-image upload, holding the upload history record and the groups
 * the upload was synced to. HistoryBean adds helpers that read its raw page JSON and its
 * timestamp, and the outer class gives null-safe access to the group list.
 */
package net.caltarix.senior.tablereader.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.List;

/**
 * 上传答案图返回
 */
public class UploadAnswerResult {

    public static class SyncedGroupsBean {
        @SerializedName("fullname")
        public String fullName;
    }

    public static class HistoryBean {

        @SerializedName("_id")
        public String historyId;

        @SerializedName("needSync")
        public boolean needSync;
        // 最后更新时间
        @SerializedName("updatedAt")
        public String updatedAt;

        // 答题信息
        @SerializedName("pages")
        public JsonElement pages;

        /**
         * Parses updatedAt as ISO 8601 with Gson's ISO8601Utils; any exception, whether a parse
         * error or another kind, falls back to the current time.
         */
        public long getUpdatedTimeMillis() {
            long timeMillis = 0;
            try {
                timeMillis = ISO8601Utils.parse(updatedAt, new ParsePosition(0)).getTime();
            } catch (ParseException e) {
                timeMillis = System.currentTimeMillis();
            } catch (Exception e) {
                timeMillis = System.currentTimeMillis();
            }

            return timeMillis;
        }

        // 图片张数
        public int getPageCount() {
            // A missing or JSON-null pages value counts as zero pages; any other value that is not
            // an array makes getAsJsonArray throw.
            if (pages == null || pages.isJsonNull()) {
                return 0;
            }
            JsonArray img = pages.getAsJsonArray();
            if (img == null || img.isJsonNull()) {
                return 0;
            }

            return img.size();
        }

        // 没有url地址的图片张数
        public int countPagesWithoutImage() {
            if (pages == null || pages.isJsonNull()) {
                return 0;
            }
            JsonArray img = pages.getAsJsonArray();
            if (img == null || img.isJsonNull()) {
                return 0;
            }

            // Counts pages whose imgUrl key is missing, JSON null or an empty string; e.g.
            // [{imgUrl:"u"}, {imgUrl:""}, {}] gives 2.
            int count = 0;
            int size = img.size();
            for (int i = 0; i < size; i++) {
                JsonElement element = img.get(i);
                JsonObject object = element.getAsJsonObject();
                if (object == null || object.isJsonNull()) {
                    continue;
                }
                if (object.has("imgUrl")) {
                    JsonElement urlElement = object.get("imgUrl");
                    if (urlElement == null || urlElement.isJsonNull()) {
                        count++;
                    } else {
                        String string = urlElement.getAsString();
                        if (TextUtils.isEmpty(string)) {
                            count++;
                        }
                    }
                } else {
                    count++;
                }
            }

            return count;
        }
    }

    /*
     * 上传记录
     */
    @SerializedName("history")
    public HistoryBean history;

    /**
     * 收卷结果
     */
    @SerializedName("syncedGroups")
    public List<SyncedGroupsBean> syncedGroups;

    /**
     *
     * @return : 返回第一个分组的名称
     */
    public final String getFirstGroupName() {
        // The count is read first, so a null or empty group list yields ""; the first group's
        // fullName is returned as is, even when it is null.
        return getSyncedGroupCount() == 0 ? "" : syncedGroups.get(0).fullName;
    }

    public final int getSyncedGroupCount() {
        // A null list counts as zero groups.
        return syncedGroups == null ? 0 : syncedGroups.size();
    }
}
