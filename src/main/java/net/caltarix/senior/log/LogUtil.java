/*
 * Static logging helper in which each level has a tagged form and a form that builds the tag from
 * the calling frame. A message reaches android.util.Log only when its level number is at least
 * logLevel. The lazily created instance exists just to supply getCallerInfo.
 */
package net.caltarix.senior.log;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class LogUtil {

    /**
     * Log.WARN is 5, so with this value debug (1), info (2) and error (4) all return before
     * calling Log.
     */
    private static int logLevel = Log.WARN;

    private static boolean enabled;
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    private static LogUtil instance = null;

    private static LogUtil getInstance() {
        if (instance == null)
            instance = new LogUtil();
        return instance;
    }

    private String getCallerInfo() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements == null)
            return null;

        String className;
        int lineNumber;
        String methodName;

        for (StackTraceElement stackTraceElement : stackTraceElements) {
            // Skips native frames, Thread.getStackTrace itself and all LogUtil frames, so the
            // first frame left is the caller. A result looks like "[ main: MainActivity.java:42
            // onCreate ]", using the file name rather than the class name.
            if (!stackTraceElement.isNativeMethod()
                    && !stackTraceElement.getClassName().equals(Thread.class.getName())
                    && !stackTraceElement.getClassName().equals(getClass().getName())) {
                className = stackTraceElement.getFileName();
                lineNumber = stackTraceElement.getLineNumber();
                methodName = stackTraceElement.getMethodName();
                return "[ " + Thread.currentThread().getName() + ": "
                        + className + ":" + lineNumber + " "
                        + methodName + " ]";
            }
        }

        return null;
    }

    public static void debug(String tag, String msg) {
        if (1 < logLevel) return;
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        debug(getInstance().getCallerInfo(), msg);
    }

    public static void info(String tag, String msg) {
        if (2 < logLevel) return;
        Log.i(tag, msg);
    }

    public static void info(String msg) {
        info(getInstance().getCallerInfo(), msg);
    }

    public static void error(String tag, String msg) {
        if (4 < logLevel) return;
        Log.e(tag, msg);
    }

    public static void error(String msg) {
        error(getInstance().getCallerInfo(), msg);
    }
}
