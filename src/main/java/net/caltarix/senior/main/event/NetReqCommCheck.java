package net.caltarix.senior.main.event;

/**
 * Posted after every HttpRequester response: the HTTP code (0 on a network failure), the body
 * ("" unless 2xx) and the request URL.
 */
public class NetReqCommCheck {
    public int code;
    public String response;
    public String url;

    public NetReqCommCheck(int code, String response, String url) {
        this.code = code;
        this.response = response;
        this.url = url;
    }
}
