/*
 * Holds two shared key strings, one for data and one for a URL.
 */
package net.caltarix.senior.util;

public class IntentKey {
    public static String dataKey = "_data";
    public static String urlKey = "_url";
}
