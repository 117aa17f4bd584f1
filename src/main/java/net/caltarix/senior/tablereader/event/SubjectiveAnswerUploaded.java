/*
 * Event object that wraps one UploadAnswerResult and stores it as given in a public field.
 */
package net.caltarix.senior.tablereader.event;

import net.caltarix.senior.tablereader.model.UploadAnswerResult;

public class SubjectiveAnswerUploaded {
    public UploadAnswerResult result;

    public SubjectiveAnswerUploaded(UploadAnswerResult result) {
        this.result = result;
    }
}
