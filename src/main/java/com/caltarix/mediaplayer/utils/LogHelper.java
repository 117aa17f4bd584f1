/*
 * Wraps android.util.Log with prefixed tags and varargs messages. Tags come from buildTag or
 * buildTagForClass. The info, warn, error and exception methods all funnel into logWithLevel,
 * which checks Log.isLoggable for the tag and priority before building any text, so suppressed
 * levels skip the string work. Verbose calls are discarded.
 */
package com.caltarix.mediaplayer.utils;

import android.util.Log;

public class LogHelper {

    private static final int PREFIX_LENGTH = 12;

    public static String buildTag(String tag) {
        //限制TAG最长23个字符
        if (tag.length() > 23 - PREFIX_LENGTH) {
            return "mediaplayer_" + tag.substring(0, 23 - PREFIX_LENGTH - 1);
        }
        return "mediaplayer_" + tag;
    }

    public static String buildTagForClass(Class clazz) {
        return buildTag(clazz.getSimpleName());
    }

    public static void logVerbose(String tag, Object... info) {
        // Intentionally does nothing.
    }

    public static void logInfo(String tag, Object... info) {
        logWithLevel(tag, Log.INFO, null, info);
    }

    public static void logWarn(String tag, Object... info) {
        logWithLevel(tag, Log.WARN, null, info);
    }

    public static void logError(String tag, Object... info) {
        logWithLevel(tag, Log.ERROR, null, info);
    }

    public static void logException(String tag, Throwable exception, Object... info) {
        logWithLevel(tag, Log.ERROR, exception, info);
    }

    public static void logWithLevel(String tag, int priority, Throwable exception, Object... info) {
        if (Log.isLoggable(tag, priority)) {
            String infoStr;
            // A lone argument with no exception is logged through its own toString. Otherwise the
            // pieces are joined with no separator, so ("pos=", 5) becomes pos=5, and an exception
            // adds a newline and its stack trace.
            if (exception == null && info != null && info.length == 1) {
                infoStr = info[0].toString();
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                if (info != null) {
                    for (Object o : info) {
                        stringBuilder.append(o);
                    }
                }
                if (exception != null) {
                    stringBuilder.append("\n");
                    stringBuilder.append(Log.getStackTraceString(exception));
                }
                infoStr = stringBuilder.toString();
            }
            Log.println(priority, tag, infoStr);
        }
    }

}
