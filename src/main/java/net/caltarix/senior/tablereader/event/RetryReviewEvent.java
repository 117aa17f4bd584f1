/*
 * Event object carrying one retry index, set once by its constructor.
 */
package net.caltarix.senior.tablereader.event;

public class RetryReviewEvent {

    public int retryIndex;

    public RetryReviewEvent(int retryIndex) {
        this.retryIndex = retryIndex;
    }
}
