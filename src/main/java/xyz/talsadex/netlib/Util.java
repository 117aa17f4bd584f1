package xyz.talsadex.netlib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class Util {

    /**
     * Builds the query part "?k1=v1&k2=v2", URL-encoded as UTF-8. A null or empty list gives "",
     * and a null value is sent as "".
     */
    public static String toURLParam(List<KeyValuePair<String, String>> form) {
        if (form == null || form.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (KeyValuePair<String, String> pair : form) {
            sb.append(sb.length() == 0 ? '?' : '&').append(encode(pair.key)).append('=').append(encode(pair.value));
        }
        return sb.toString();
    }

    private static String encode(Object value) {
        try {
            return value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
