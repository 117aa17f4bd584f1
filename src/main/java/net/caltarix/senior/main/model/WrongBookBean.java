/*
 * Gson record of a quizSubject with a count and a latest long value.
 */
package net.caltarix.senior.main.model;

import com.google.gson.annotations.SerializedName;

public class WrongBookBean {
    @SerializedName("quizSubject")
    public String quizSubject;

    @SerializedName("count")
    public int count;

    @SerializedName("latest")
    public long latest;
}
