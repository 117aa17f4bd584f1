/*
 * Sends HTTP requests through one shared OkHttp client. Integer method codes map to verbs: 1 GET,
 * 2 POST, 3 PUT, 4 DELETE, 5 PATCH. Each public call builds the URL, then the body, then the
 * request, and runs it synchronously in execute. Failures are caught there, so callers always get
 * a response object and must check its fields.
 */
package xyz.talsadex.netlib.http;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import xyz.talsadex.netlib.KeyValuePair;
import xyz.talsadex.netlib.Util;

public final class OkhttpImpl implements HttpRequest {
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client per instance is reused by every call, with 30-second connect, read and write
     * timeouts.
     */
    private OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).build();

    @Override
    public HttpResponse<byte[]> requestWithForm(int method, String url, HashMap<String, String> headers, List<KeyValuePair<String, String>> form) {
        // The form goes into both the URL and a form body; for code 1 only the URL copy is used,
        // because buildRequest calls get() and drops the body.
        Request request = buildRequest(method, buildUrl(method, url, form), headers, buildBody(null, form));
        return execute(request);
    }

    @Override
    public HttpResponse<byte[]> requestWithBody(int method, String url, HashMap<String, String> headers, String body) {
        Request request = buildRequest(method, buildUrl(method, url, null), headers, buildBody(body, null));
        return execute(request);
    }

    /**
     * Fields are filled in order, so if an exception is thrown, the fields not yet reached stay at
     * their defaults: code 0 and null for the rest.
     */
    private HttpResponse<byte[]> execute(Request request) {
        HttpResponse<byte[]> rValue = new HttpResponse<>();
        try {
            Response response = client.newCall(request).execute();
            rValue.code = response.code();
            rValue.body = response.body().bytes();
            rValue.message = response.message();
            rValue.url = request.url().toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rValue;
    }

    /**
     * Only code 1 puts form data on the URL; every other code returns the URL unchanged.
     */
    private String buildUrl(int method, String url, List<KeyValuePair<String, String>> form) {
        switch (method) {
            case 1:
                // form 数据拼接到url上
                return url + Util.toURLParam(form);
            default:
                return url;
        }
    }

    /**
     * A null form gives a JSON body, with a null body sent as empty text; otherwise a form-encoded
     * body is built, with null values sent as "".
     */
    private RequestBody buildBody(String body, List<KeyValuePair<String, String>> form) {
        if (form == null) {
            //忽略form中的数据
            return RequestBody.create(jsonMediaType, body == null ? "" : body);
        }
        //根据form数据构造body
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (form != null) {
            for (KeyValuePair<String, String> pair : form) {
                bodyBuilder.add(pair.key, pair.value == null ? "" :pair.value);
            }
        }
        return bodyBuilder.build();
    }

    private Request buildRequest(int method, String url, HashMap<String, String> headers, RequestBody body) {
        Request.Builder requestBuilder = new Request.Builder();
        // Codes outside 1–5 call no verb method, so the builder keeps its default of GET.
        switch (method) {
            case 1:
                requestBuilder.get();
                break;
            case 2:
                requestBuilder.post(body);
                break;
            case 3:
                requestBuilder.put(body);
                break;
            case 4:
                requestBuilder.delete(body);
                break;
            case 5:
                requestBuilder.patch(body);
                break;
        }
        //添加url
        requestBuilder.url(url);
        //添加headers
        if (headers != null) {
            Set<String> keys = headers.keySet();
            if (keys != null) {
                for (String key : keys) {
                    // addHeader appends rather than replaces, so a name already set by OkHttp can
                    // end up with two values.
                    requestBuilder.addHeader(key, headers.get(key));
                }
            }
        }
        return requestBuilder.build();
    }
}
