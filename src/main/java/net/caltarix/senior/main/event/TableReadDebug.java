/*
 * Holds a single public long field, debugTime, and nothing else.
 */
package net.caltarix.senior.main.event;

public class TableReadDebug {
    public long debugTime;
}
