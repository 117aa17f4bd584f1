package xyz.talsadex.netlib.http;

/**
 * Left with code 0 and null fields when execute catches an exception.
 */
public class HttpResponse<R> {
    /**
     * status code
     * */
    public int code;
    /**
     * body
     * */
    public R body;
    /**
     * message
     * */
    public String message;
    /**
     * request url
     * */
    public String url;
}
