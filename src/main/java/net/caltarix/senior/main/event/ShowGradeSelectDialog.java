/*
 * Carries no data; only its type tells it apart from other classes.
 */
package net.caltarix.senior.main.event;

public class ShowGradeSelectDialog {
}
