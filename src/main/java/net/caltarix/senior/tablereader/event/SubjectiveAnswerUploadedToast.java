/*
 * Event object that wraps one UploadAnswerResult; it has the same shape as
 * SubjectiveAnswerUploaded but is a separate type.
 */
package net.caltarix.senior.tablereader.event;

import net.caltarix.senior.tablereader.model.UploadAnswerResult;

public class SubjectiveAnswerUploadedToast {

    public UploadAnswerResult result;

    public SubjectiveAnswerUploadedToast(UploadAnswerResult result) {
        this.result = result;
    }
}
