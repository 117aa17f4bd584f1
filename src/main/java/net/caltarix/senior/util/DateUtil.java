/*
 * Turns seconds, ISO 8601 strings and millisecond timestamps into short display text.
 * formatIsoDate and formatTimestamp both build a Date and pass it to formatRelativeDate. That
 * method picks a pattern by comparing year and day-of-year with now, while formatFullDate always
 * prints the full date.
 */
package net.caltarix.senior.util;

import android.text.TextUtils;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 格式化时间 60秒 以下 显示 ss 秒， 60秒以上， 显示 mm 分钟
     *
     * @param timeInSeconds 要格式化的秒数
     */
    public static String formatDuration(long timeInSeconds) {
        StringBuilder builder = new StringBuilder();

        // Negative inputs also take this branch. At 60 and above the minutes are truncated, so 119
        // seconds shows 1 minute.
        if (timeInSeconds < 60) {
            return builder.append(timeInSeconds).append("  秒,").toString();
        }

        return builder.append(((int) (timeInSeconds / 60))).append(" 分钟").toString();
    }

    /**
     * 解析 ISO 8601 日期字符串，格式化成相对日期。
     *
     * @param isoString ISO 8601 时间字符串。
     */
    public static String formatIsoDate(String isoString) {

        if (TextUtils.isEmpty(isoString)) {
            return "";
        }

        Date parsedDate;
        try {
            // Uses Gson's internal ISO 8601 parser. A malformed string is logged and yields an
            // empty string, the same as null or empty input.
            parsedDate = ISO8601Utils.parse(isoString, new ParsePosition(0));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        return formatRelativeDate(parsedDate);
    }

    /**
     * 格式化时间时间戳，输出相对时间。
     *
     * @param timestamp 毫秒时间戳。
     */
    public static String formatTimestamp(long timestamp) {
        Date parsedDate;

        parsedDate = new Date();
        parsedDate.setTime(timestamp);

        return formatRelativeDate(parsedDate);
    }

    /**
     * 格式化时间
     */
    public static String formatRelativeDate(Date parsedDate) {
        if (null == parsedDate) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(parsedDate);
        int yearOfDate = cal.get(Calendar.YEAR);
        int dayOfYearOfDate = cal.get(Calendar.DAY_OF_YEAR);

        cal = Calendar.getInstance();
        int yearOfNow = cal.get(Calendar.YEAR);
        int dayOfYearNow = cal.get(Calendar.DAY_OF_YEAR);

        SimpleDateFormat format;
        // Today shows HH:mm, other days of this year show MM/dd whether past or future, and other
        // years show yyyy/MM/dd, all in the default time zone.
        if (yearOfDate == yearOfNow) {
            if (dayOfYearOfDate == dayOfYearNow) {
                format = new SimpleDateFormat("HH:mm");
            } else {
                format = new SimpleDateFormat("MM/dd");
            }
        } else {
            format = new SimpleDateFormat("yyyy/MM/dd");
        }

        return format.format(parsedDate);
    }

    public static String formatFullDate(long timestamp) {
        Date parsedDate = new Date();
        parsedDate.setTime(timestamp);

        SimpleDateFormat format;
        // The pattern does not depend on how far the timestamp lies from now.
        format = new SimpleDateFormat("yyyy/MM/dd");

        return format.format(parsedDate);
    }
}
