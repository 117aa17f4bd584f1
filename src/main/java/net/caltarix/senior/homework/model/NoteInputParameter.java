/*
 * Carries twelve string fields describing one note entry. Gson fills them from JSON by the
 * @SerializedName keys, and the Parcelable methods let the object travel inside an Intent or
 * Bundle. writeToParcel and the Parcel constructor handle the fields in the same fixed order; that
 * order alone decides which value lands in which field.
 */
package net.caltarix.senior.homework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 笔记录入参数：由H5页面（事件22）传入，字段名即页面JSON的键名
 */
public class NoteInputParameter implements Parcelable {

    @SerializedName("id")
    public String id;
    @SerializedName("category")
    public String category;
    @SerializedName("quizId")
    public String quizId;
    @SerializedName("quizType")
    public String quizType;
    @SerializedName("extBookId")
    public String extBookId;
    @SerializedName("subject")
    public String subject;
    @SerializedName("coverUrl")
    public String coverUrl;
    @SerializedName("name")
    public String name;
    @SerializedName("parentQuizId")
    public String parentQuizId;
    @SerializedName("subQuizId")
    public String subQuizId;
    @SerializedName("questionNo")
    public String questionNo;
    @SerializedName("notes")
    public String notes;

    /**
     * Used when the fields are filled afterwards; Gson leaves a field null when its key is absent
     * from the JSON.
     */
    public NoteInputParameter() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both methods, or every later field shifts into the wrong slot.
     */
    protected NoteInputParameter(Parcel in) {
        id = in.readString();
        category = in.readString();
        quizId = in.readString();
        quizType = in.readString();
        extBookId = in.readString();
        subject = in.readString();
        coverUrl = in.readString();
        name = in.readString();
        parentQuizId = in.readString();
        subQuizId = in.readString();
        questionNo = in.readString();
        notes = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so absent fields come back as null after unparceling.
        dest.writeString(id);
        dest.writeString(category);
        dest.writeString(quizId);
        dest.writeString(quizType);
        dest.writeString(extBookId);
        dest.writeString(subject);
        dest.writeString(coverUrl);
        dest.writeString(name);
        dest.writeString(parentQuizId);
        dest.writeString(subQuizId);
        dest.writeString(questionNo);
        dest.writeString(notes);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android uses this to rebuild the object from a Parcel; newArray supplies typed arrays of the
     * right size.
     */
    public static final Creator<NoteInputParameter> CREATOR = new Creator<NoteInputParameter>() {
        @Override
        public NoteInputParameter createFromParcel(Parcel in) {
            return new NoteInputParameter(in);
        }

        @Override
        public NoteInputParameter[] newArray(int size) {
            return new NoteInputParameter[size];
        }
    };
}
