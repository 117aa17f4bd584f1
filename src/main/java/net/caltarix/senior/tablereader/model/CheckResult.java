/*
 * Gson-mapped result of an answer check, holding book and catalog details, a question count and
 * one correctness entry per answer. It adds a null-safe lookup of the last catalog name and a
 * toString that renders the object as JSON.
 */
package net.caltarix.senior.tablereader.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.caltarix.senior.util.GsonHelper;

public class CheckResult {

    /**
     * One checked answer; ObjectiveAnalysisPresenter treats correct == 1 as right and any other
     * value as wrong.
     */
    public static class AnswerBean {
        @SerializedName("correct")
        public int correct;
    }

    @SerializedName("name")
    public String bookName;
    @SerializedName("category")
    public String category;

    @SerializedName("subject")
    public List<String> subjects;

    @SerializedName("catalogId")
    public String catalogId;
    @SerializedName("catalogNames")
    public List<String> catalogNames;

    /*
     * 题目数量
     */
    @SerializedName("questionCount")
    public int questionCount;

    @SerializedName("answers")
    public List<AnswerBean> answers;

    // 书的ID
    @SerializedName("extBookId")
    public String extBookId;

    @SerializedName("coverUrl")
    public String coverUrl;

    /**
     * Returns the last catalog name, or "" when the list is null or empty; e.g. ["Unit 1", "Lesson
     * 3"] gives "Lesson 3".
     */
    public final String getLastCatalogName() {
        if (catalogNames != null) {
            int size = catalogNames.size();
            return size > 0 ? catalogNames.get(size - 1) : "";
        }
        return "";
    }

    @Override
    public String toString() {
        return GsonHelper.toJson(this);
    }
}
