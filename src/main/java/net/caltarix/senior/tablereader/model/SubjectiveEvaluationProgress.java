/*
 * Gson-mapped progress of subjective answer evaluation: start and finish flags, counts of total,
 * wrong, right and unsure topics, and the answer data kept as raw JSON.
 */
package net.caltarix.senior.tablereader.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * 主观题收卷进度
 */
public class SubjectiveEvaluationProgress {

    @SerializedName("started")
    public boolean started;
    @SerializedName("finished")
    public boolean finished;

    @SerializedName("totalTopics")
    public int totalTopics;
    @SerializedName("wrongTopics")
    public int wrongTopics;
    @SerializedName("rightTopics")
    public int rightTopics;
    @SerializedName("unsureTopics")
    public int unsureTopics;

    @SerializedName("answerData")
    public JsonElement answerData;
}
