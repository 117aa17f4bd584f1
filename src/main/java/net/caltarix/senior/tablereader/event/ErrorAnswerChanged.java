/*
 * Event object carrying one answer index, fixed when it is constructed.
 */
package net.caltarix.senior.tablereader.event;

public class ErrorAnswerChanged {

    public int answerIndex;

    public ErrorAnswerChanged(int answerIndex) {
        this.answerIndex = answerIndex;
    }
}
