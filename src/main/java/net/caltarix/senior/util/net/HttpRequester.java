/*
 * Builds URLs and headers for calls to the app's HTTP API and turns responses into strings and a
 * small JSON envelope. The static get, post, put, delete, patch and putBody methods fill path
 * placeholders, choose the default host when none is given, and hand the request to HttpManger.
 * The instance string methods and postJson add the standard headers and pass the raw response to
 * parseResponse, which decodes 2xx bodies and posts an event for every response. Callers then use
 * parseMessage to read the code, message, error and data fields of the returned JSON.
 */
package net.caltarix.senior.util.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.event.NetReqCommCheck;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.StringUtil;
import net.caltarix.senior.util.SystemVal;

import xyz.talsadex.netlib.KeyValuePair;
import xyz.talsadex.netlib.helper.HttpManger;
import xyz.talsadex.netlib.http.HttpResponse;

public class HttpRequester {

    /**
     * Held softly, so the garbage collector may clear it under memory pressure. getInstance then
     * makes a new one, which does no harm because the class keeps no instance state.
     */
    private static SoftReference<HttpRequester> instance;
    private static final Object lock = new Object();

    /**
     * Builds a new map on every call, so each request reflects the currently stored user. The
     * session header is added only when user info is available.
     */
    public static final HashMap<String, String> buildHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<>();

        headers.put("User-Agent", SystemVal.getUserAgent(context));
        headers.put("Yqj-User-Agent", SystemVal.getUserAgent(context));
        headers.put("X-APP-KEY", "YOUR_APP_KEY");
        headers.put("X-WitWork-Product", "yqj-app");

        UserInfo user = UserBiz.getInstance().getUserInfo(context);
        if (user != null) {
            headers.put("YQJ-APP-USER-SESSION-ID", user.sessionId);
        }
        headers.put("YQJ-APP-BUSINESS-AGENT", "official");

        return headers;
    }

    private HttpRequester() {

    }

    /**
     * The lock makes the cleared-or-missing check and the replacement one step, so concurrent
     * callers share one object while it is alive.
     */
    public static HttpRequester getInstance() {
        synchronized (lock) {
            if (instance == null || instance.get() == null) {
                HttpRequester requester = new HttpRequester();
                instance = new SoftReference<>(requester);
            }
            return instance.get();
        }
    }

    /**
     * Returns a new empty list on every call; mergeParams then fills it.
     */
    public static final List<KeyValuePair<String, String>> createParamList(Context context) {
        List<KeyValuePair<String, String>> res = new ArrayList<>();
        return res;
    }

    /**
     * Copies the caller's params into a fresh list so the request never adds to the caller's list;
     * null gives an empty list.
     */
    public static final List<KeyValuePair<String, String>> mergeParams(Context context, List<KeyValuePair<String, String>> params) {
        List<KeyValuePair<String, String>> res = createParamList(context);
        if (params != null) {
            res.addAll(params);
        }
        return res;
    }

    public static final HashMap<String, String> getHeaders(Context context) {
        return buildHeaders(context);
    }

    // 将参数填入路径中的 {key} 占位符并拼接Url
    public static final String buildUrl(Context context, String host, String path, List<KeyValuePair<String, String>> params) {

        // Each pair replaces every "{key}" in the path, e.g. "/orders/{id}/items" with id=7
        // becomes "/orders/7/items". A null value removes the placeholder, and keys with no
        // placeholder leave the path unchanged.
        if (params != null && !TextUtils.isEmpty(path)) {
            for (KeyValuePair<String, String> entry : params) {
                path = path.replace(String.format("{%s}", entry.key), entry.value == null ? "" : entry.value);
            }
        }
        StringBuilder url = new StringBuilder();
        // A null or empty host falls back to ApiConst.getApiUrl2. The path is appended directly
        // with no separator inserted.
        if (TextUtils.isEmpty(host)) {
            url.append(ApiConst.getApiUrl2(context));
        } else {
            url.append(host);
        }
        url.append(path);
        return url.toString();
    }

    /**
     * params only fill path placeholders; the body list is what HttpManger receives as request
     * data.
     */
    public static HttpResponse<byte[]> get(Context context, String host, String path, HashMap<String, String> headers, List<KeyValuePair<String, String>> params, List<KeyValuePair<String, String>> body) {
        String url = buildUrl(context, host, path, params);
        return HttpManger.getInstance().get(url, headers, body);
    }

    public static HttpResponse<byte[]> post(Context context, String host, String path, HashMap<String, String> headers, List<KeyValuePair<String, String>> params, List<KeyValuePair<String, String>> body) {
        String url = buildUrl(context, host, path, params);
        return HttpManger.getInstance().post(url, headers, body);
    }

    public static HttpResponse<byte[]> put(Context context, String host, String path, HashMap<String, String> headers, List<KeyValuePair<String, String>> params, List<KeyValuePair<String, String>> body) {
        String url = buildUrl(context, host, path, params);
        return HttpManger.getInstance().put(url, headers, body);
    }

    public static HttpResponse<byte[]> delete(Context context, String host, String path, HashMap<String, String> headers, List<KeyValuePair<String, String>> params, List<KeyValuePair<String, String>> body) {
        String url = buildUrl(context, host, path, params);
        return HttpManger.getInstance().delete(url, headers, body);
    }

    public static HttpResponse<byte[]> patch(Context context, String host, String path, HashMap<String, String> headers, List<KeyValuePair<String, String>> params, List<KeyValuePair<String, String>> body) {
        String url = buildUrl(context, host, path, params);
        return HttpManger.getInstance().patch(url, headers, body);
    }

    public static HttpResponse<byte[]> putBody(Context context, String host, String path, HashMap<String, String> headers, List<KeyValuePair<String, String>> params, String body) {
        String url = buildUrl(context, host, path, params);
        return HttpManger.getInstance().putBody(url, headers, body);
    }

    /**
     * These overloads pass a null host, so buildUrl uses the default API address.
     */
    public String getAsString(Activity context, String path, List<KeyValuePair<String, String>> params, List<KeyValuePair<String, String>> body) {
        return parseResponse(get(context, null, path, getHeaders(context), params, mergeParams(context, body)));
    }

    public String postAsString(Activity context, String path, List<KeyValuePair<String, String>> params, List<KeyValuePair<String, String>> body) {
        return parseResponse(post(context, null, path, getHeaders(context), params, mergeParams(context, body)));
    }

    public String putAsString(Activity context, String path, List<KeyValuePair<String, String>> params, List<KeyValuePair<String, String>> body) {
        return parseResponse(put(context, null, path, getHeaders(context), params, mergeParams(context, body)));
    }

    public String deleteAsString(Activity context, String path, List<KeyValuePair<String, String>> params, List<KeyValuePair<String, String>> body) {
        return parseResponse(delete(context, null, path, getHeaders(context), params, mergeParams(context, body)));
    }

    public String getAsString(Activity context, String host, String path, List<KeyValuePair<String, String>> params, List<KeyValuePair<String, String>> body) {
        return parseResponse(get(context, host, path, getHeaders(context), params, mergeParams(context, body)));
    }

    public String postAsString(Activity context, String host, String path, List<KeyValuePair<String, String>> params, List<KeyValuePair<String, String>> body) {
        return parseResponse(post(context, host, path, getHeaders(context), params, mergeParams(context, body)));
    }

    public String putAsString(Activity context, String host, String path, List<KeyValuePair<String, String>> params, List<KeyValuePair<String, String>> body) {
        return parseResponse(put(context, host, path, getHeaders(context), params, mergeParams(context, body)));
    }

    public String deleteAsString(Activity context, String host, String path, List<KeyValuePair<String, String>> params, List<KeyValuePair<String, String>> body) {
        return parseResponse(delete(context, host, path, getHeaders(context), params, mergeParams(context, body)));
    }

    /**
     * Accepts any Context rather than an Activity, for callers that have no activity.
     */
    public String getAsString(Context context, String host, String path, List<KeyValuePair<String, String>> params, List<KeyValuePair<String, String>> body) {
        return parseResponse(get(context, host, path, getHeaders(context), params, mergeParams(context, body)));
    }

    public String putBodyAsString(Context context, String host, String path, List<KeyValuePair<String, String>> params, String body) {
        return parseResponse(putBody(context, host, path, getHeaders(context), params, body));
    }

    /**
     * POSTs json as an application/json body.
     */
    public String postJson(Context context, String host, String path, List<KeyValuePair<String, String>> params, String json) {
        // The JSON string goes to HttpManger.postBody as it is, without passing through
        // mergeParams.
        return parseResponse(HttpManger.getInstance().postBody(buildUrl(context, host, path, params), getHeaders(context), json));
    }

    public static String parseResponse(HttpResponse<byte[]> response) {
        // A null response yields null; any non-null response yields a string, which may be empty.
        if (response == null) { return null; }
        String responseStr = "";
        LogUtil.info("response_code:" + response.code);
        // Only 2xx responses with a body are decoded with StringUtil.CHARSET; for example, a 404,
        // or a 200 without a body, gives "".
        if (response.body != null && response.code >= 200 && response.code < 300) {
            responseStr = new String(response.body, StringUtil.CHARSET);
        }

        // Posted for every non-null response, failures included, with the code, decoded string and
        // URL, so subscribers see each outcome before the caller gets the string.
        EventBusHelper.post(new NetReqCommCheck(response.code, responseStr, response.url));
        return responseStr;
    }

    public final static HttpOptMessage parseMessage(String responseStr) {
        // Empty or null input gives a default message whose code stays Integer.MIN_VALUE, so
        // isSuccess returns false.
        if (TextUtils.isEmpty(responseStr)) {
            return new HttpOptMessage();
        }
        return GsonHelper.fromJson(HttpOptMessage.class, responseStr);
    }

    public static class HttpOptMessage {

        /**
         * Integer.MIN_VALUE marks a code the JSON did not supply; Gson keeps this initial value
         * when the field is absent.
         */
        @SerializedName("code")
        public int code = Integer.MIN_VALUE;

        @SerializedName("message")
        public String message;

        @SerializedName("error")
        public JsonElement error;

        @SerializedName("data")
        public JsonElement data;

        /**
         * Only code 0 counts as success.
         */
        public boolean isSuccess() {
            return code == 0;
        }

        public boolean hasError() {
            return !TextUtils.isEmpty(getErrorMessage());
        }

        public String getDataString() {
            // toString on a JsonElement gives its compact JSON text, e.g. {"a":1}; absent data
            // gives "".
            return data == null ? "" : data.toString();
        }

        public int getStatusCode() {
            // Reads data.status as an int, e.g. {"status":3} gives 3. If data is not an object,
            // lacks status, or holds a non-number, the call throws inside the try and the method
            // returns Integer.MIN_VALUE.
            if (data != null) {
                try {
                    return data.getAsJsonObject().get("status").getAsInt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return Integer.MIN_VALUE;
        }

        public final String getErrorMessage() {
            // With no error field the message is used, and a null message becomes "".
            if (error == null) {
                return message == null ? "" : message;
            }
            String errorMessage = null;
            try {
                // getAsString works for a JSON string or number. An object or array throws, the
                // exception is ignored, and message is returned instead, which may be null here.
                errorMessage = error.getAsString();
            } catch (Exception ignored) { }
            return TextUtils.isEmpty(errorMessage) ? message : errorMessage;
        }

    }

}
