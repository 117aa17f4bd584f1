/*
 * Marker event with no fields, so only its type carries meaning.
 */
package net.caltarix.senior.tablereader.event;

public class ErrorAnswerReviewComplete {}
