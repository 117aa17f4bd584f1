package net.caltarix.senior.util;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.regex.PatternSyntaxException;

import net.caltarix.senior.system.ConfigBiz;
import net.caltarix.senior.system.HotfixConfigBean;

public class StringUtil {
    public static final Charset CHARSET = Charset.forName("UTF-8");

    /** Used while no remote tel_regex is stored: 11 digits starting with 1. */
    private static final String DEFAULT_TEL_REGEX = "^1\\d{10}$";

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * True when version matches pattern as a regular expression (a pattern that is not a valid
     * expression must equal version). An empty pattern or version never matches.
     */
    public static boolean versionMatches(String pattern, String version) {
        if (TextUtils.isEmpty(pattern) || TextUtils.isEmpty(version)) {
            return false;
        }
        try {
            return version.matches(pattern);
        } catch (PatternSyntaxException e) {
            return pattern.equals(version);
        }
    }

    /**
     * Checks the number against the remote config's tel_regex, or against the default rule while
     * no config is stored.
     */
    public static boolean isPhoneNumber(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        HotfixConfigBean config = ConfigBiz.getConfig(context);
        if (config != null && !TextUtils.isEmpty(config.telRegex)) {
            return config.isValidTel(phone);
        }
        return phone.matches(DEFAULT_TEL_REGEX);
    }

    public static boolean isValidPhoneNumber(Context context, String phone) {
        return isPhoneNumber(context, phone);
    }

    /** "13812345678" becomes "138 1234 5678"; spaces already present are normalised. */
    public static String toFriendlyPhone(String phone) {
        String digits = fromFriendlyPhone(phone);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /** Removes the spaces that toFriendlyPhone inserts. */
    public static String fromFriendlyPhone(String phone) {
        return phone == null ? "" : phone.replace(" ", "");
    }

    /** The number as shown for an account: its digits, without a "+86" prefix. */
    public static String getPhoneText(Context context, String phone) {
        String s = fromFriendlyPhone(phone);
        return s.startsWith("+86") ? s.substring(3) : s;
    }

    /** Masks the middle of an 11-digit number: "138****5678". Other text is returned unchanged. */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone == null ? "" : phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static String formatPhone(Context context, String phone) {
        return formatPhone(getPhoneText(context, phone));
    }

    public static String formatPhoneNumber(String phone) {
        return formatPhone(phone);
    }

    public static String join(String[] values) {
        return TextUtils.join(",", values);
    }

    public static String join(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /** Replaces every occurrence of target; a null s gives "". */
    public static String replace(String s, String target, String replacement) {
        return s == null ? "" : s.replace(target, replacement);
    }
}
