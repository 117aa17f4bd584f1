/*
 * Collects the answers a check marked wrong in three parallel lists that are filled together, so
 * position k in each list refers to the same answer. answerArray keeps the full answer JSON.
 */
package net.caltarix.senior.tablereader.model;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.opencv.Rect;

/**
 * 错题信息
 */
public class ErrorAnswer {

    public JsonArray answerArray;

    // 判定为错误的答案
    public List<CheckResult.AnswerBean> answerBeans = new ArrayList<>();
    // 判定为错误的答案的索引
    public List<Integer> indexes = new ArrayList<>();
    // 判定为错误的答案对应的图片矩形
    public List<Rect> rects = new ArrayList<>();

    public ErrorAnswer(JsonArray answerArray) {
        this.answerArray = answerArray;
    }

    public final boolean hasErrors() {
        return answerBeans.size() > 0;
    }

    /**
     * Maps position k in the error lists to that answer's index in the full answer list; a k
     * outside the list throws.
     */
    public int getIndex(int index) {
        return indexes.get(index);
    }
}
