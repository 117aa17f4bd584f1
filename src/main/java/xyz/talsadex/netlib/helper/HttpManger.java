/*
 * Gives one shared entry point for blocking HTTP calls whose responses carry the body as bytes.
 * Each public verb method passes a fixed integer code and either a form list or a raw string body
 * to one of two private request overloads. Those overloads hand the call to a new OkhttpImpl each
 * time. The shared instance is held only through a soft reference, so the garbage collector may
 * clear it, and a later getInstance then builds a new one.
 */
package xyz.talsadex.netlib.helper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

import xyz.talsadex.netlib.KeyValuePair;
import xyz.talsadex.netlib.http.HttpResponse;
import xyz.talsadex.netlib.http.OkhttpImpl;

public final class HttpManger {

    private static SoftReference<HttpManger> instanceRef;

    private HttpManger() {
    }

    private static final Object lock = new Object();

    public static HttpManger getInstance() {

        // The lock makes the check and the rebuild one step, so concurrent callers do not both
        // create an instance over the same cleared reference.
        synchronized (lock) {
            if (instanceRef == null || instanceRef.get() == null) {
                HttpManger instance = new HttpManger();
                instanceRef = new SoftReference<HttpManger>(instance);
            }
            return instanceRef.get();
        }
    }

    private HttpResponse<byte[]> request(
            int method,
            String url,
            HashMap<String, String> headers,
            List<KeyValuePair<String, String>> form) {
        // No client object is kept between calls; every request builds its OkhttpImpl afresh.
        OkhttpImpl http = new OkhttpImpl();
        return http.requestWithForm(method, url, headers, form);
    }

    private HttpResponse<byte[]> request(
            int method,
            String url,
            HashMap<String, String> headers,
            String body) {
        OkhttpImpl http = new OkhttpImpl();
        return http.requestWithBody(method, url, headers, body);
    }

    public HttpResponse<byte[]> get(
            String url,
            HashMap<String, String> headers,
            List<KeyValuePair<String, String>> form) {
        // get, post, put, delete and patch pass codes 1 to 5 in that order.
        return this.request(
                1,
                url,
                headers,
                form);
    }

    public HttpResponse<byte[]> post(
            String url,
            HashMap<String, String> headers,
            List<KeyValuePair<String, String>> form) {
        return this.request(
                2,
                url,
                headers,
                form);
    }

    public HttpResponse<byte[]> put(
            String url,
            HashMap<String, String> headers,
            List<KeyValuePair<String, String>> form) {
        return this.request(
                3,
                url,
                headers,
                form);
    }

    public HttpResponse<byte[]> delete(
            String url,
            HashMap<String, String> headers,
            List<KeyValuePair<String, String>> form) {
        return this.request(
                4,
                url,
                headers,
                form);
    }

    public HttpResponse<byte[]> patch(
            String url,
            HashMap<String, String> headers,
            List<KeyValuePair<String, String>> form) {
        return this.request(
                5,
                url,
                headers,
                form);
    }

    /**
     * POST (code 2) with body as a raw JSON string.
     */
    public HttpResponse<byte[]> postBody(
            String url,
            HashMap<String, String> headers,
            String body) {
        // The overload is picked at compile time from the declared String type of body, so even a
        // null body takes the raw-body path, just as a null form list takes the form path.
        return this.request(
                2,
                url,
                headers,
                body);
    }

    public HttpResponse<byte[]> putBody(
            String url,
            HashMap<String, String> headers,
            String body) {
        return this.request(
                3,
                url,
                headers,
                body);
    }
}
