/*
 * Formats times for display. The static formatChatTime picks a pattern by how far a timestamp lies
 * from today, and formatDuration turns milliseconds into a clock string. formatDuration reuses one
 * StringBuilder and Formatter per instance, and getInstance shares that instance through a weak
 * reference.
 */
package net.caltarix.senior.util;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class DateFormatHelper {

    private final StringBuilder formatBuilder;

    private final Formatter formatter;

    /**
     * Weak, so the shared instance can be collected when no caller holds it; getInstance then
     * builds a new one.
     */
    private static WeakReference<DateFormatHelper> instanceRef;

    private static final Object lock = new Object();

    public DateFormatHelper() {
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    public static String formatChatTime(long timeMs) {
        if (0 == timeMs) {
            return "";
        }

        SimpleDateFormat sdf = null;

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(timeMs);
        int mIYear = mCalendar.get(Calendar.YEAR);
        int mIDay = mCalendar.get(Calendar.DAY_OF_YEAR);

        Calendar currentCalendar = Calendar.getInstance();
        int currentIYear = currentCalendar.get(Calendar.YEAR);
        int currentIDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
        // Same day gives the time with a today prefix and the previous day a yesterday prefix. Two
        // to six days earlier gives the weekday name, and anything else month and day; another
        // year gives the date without time. Because day-of-year is compared, 31 December seen on 1
        // January takes the full-date branch.
        if (mIYear == currentIYear) {
            if (mIDay == currentIDay) {
                sdf = new SimpleDateFormat("今天 HH:mm");
            } else {
                if (mIDay == currentIDay - 1) {
                    sdf = new SimpleDateFormat("昨天 HH:mm");
                } else {
                    int sp = currentIDay - mIDay;
                    if (sp < 7 && sp > 1) {
                        sdf = new SimpleDateFormat("E HH:mm");
                    } else {
                        sdf = new SimpleDateFormat("MM月dd日 HH:mm");
                    }
                }
            }
        } else {
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
        }

        return sdf.format(timeMs);
    }

    public static DateFormatHelper getInstance() {
        DateFormatHelper ins;

        synchronized (lock) {

            ins = instanceRef == null ? null : instanceRef.get();
            if (ins == null) {
                ins = new DateFormatHelper();
                instanceRef = new WeakReference<>(ins);

            }
        }

        return ins;
    }

    public String formatDuration(long time) {
        // unset time marker (Long.MIN_VALUE + 1) counts as zero
        if (time == -9223372036854775807L) {
            time = 0;
        }

        // Adding 500 rounds to the nearest second. Example: 3,725,400 ms gives 3725 s, so 1:02:05;
        // 59,600 ms gives 60 s and 01:00.
        long totalSeconds = (time + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // Formatter appends to formatBuilder, so it is emptied first; otherwise the result would
        // carry earlier output.
        formatBuilder.setLength(0);
        return hours > 0
            ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
            : formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
