/*
 * Gson-mapped input for confirming objective answers: one answer id, plus each quiz's id,
 * position, cell size and type, the uploaded image URL and the option count. findAnswerIndex finds
 * the position of the quiz whose id matches answerId.
 */
package net.caltarix.senior.tablereader.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 客观题选择/判断填图矫正
 */
public class ObjectiveConfirmParameter {

    public static class AnswerBean {

        // 答案ID
        @SerializedName("answersId")
        public String answersId;
        //横坐标
        @SerializedName("positionX")
        public int positionX;
        //纵坐标
        @SerializedName("positionY")
        public int positionY;
        //框宽度
        @SerializedName("cellWidth")
        public int cellWidth;
        //框高度
        @SerializedName("cellHeight")
        public int cellHeight;
        // 题目类型
        @SerializedName("quizType")
        public String quizType;
    }

    @SerializedName("answerId")
    public String answerId;

    // 题目附加信息
    @SerializedName("quizesInfo")
    public List<AnswerBean> quizzes;

    // 上传照片的url
    @SerializedName("imgUrl")
    public String imgUrl;

    // 选项数量
    @SerializedName("optionsCount")
    public int optionsCount;

    /**
     * 寻找答案所在的索引
     */
    public final int findAnswerIndex() {
        // Returns 0 when answerId is empty or there are no quizzes, which is also the value
        // returned for no match and for a match at position 0.
        if (TextUtils.isEmpty(answerId) || quizzes == null || quizzes.size() == 0) {
            return 0;
        }

        int size = quizzes.size();
        for (int i = 0; i < size; i++) {
            AnswerBean answerInfo = quizzes.get(i);
            // Null entries and entries without an id are skipped, and ids compare
            // case-insensitively; e.g. answerId "ab" with ids [null entry, "x", "AB"] gives 2.
            if (answerInfo == null || TextUtils.isEmpty(answerInfo.answersId)) {
                continue;
            }

            if (answerId.equalsIgnoreCase(answerInfo.answersId)) {
                return i;
            }
        }

        // 如果没有找到
        return 0;
    }
}
