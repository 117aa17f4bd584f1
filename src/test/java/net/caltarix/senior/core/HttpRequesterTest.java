/*
 * Each test starts its own HttpServer on a free loopback port. Every request is recorded as
 * "METHOD URI body session=<header>", and the reply is always the same JSON with code 0 and
 * data.status 3, sent with 404 when the path contains "missing". The tests drive HttpRequester's
 * blocking string calls and check the verbs, the {id} path keys, the query and form bodies, and
 * the session header taken from the stored user. They also check how replies are parsed and that a
 * failing status reaches NetReqCommCheck subscribers on the EventBus.
 */
package net.caltarix.senior.core;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import net.caltarix.senior.main.event.NetReqCommCheck;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.net.HttpRequester;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.talsadex.netlib.KeyValuePair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The HTTP layer (HttpRequester, HttpManger, OkhttpImpl) against a local server that records each request. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    private HttpServer server;
    /**
     * Synchronized because the server's handler adds entries on its own threads while the test
     * thread reads them.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled by onCheck for each NetReqCommCheck posted while this test is registered, from setUp
     * to tearDown.
     */
    private final List<NetReqCommCheck> checks = new ArrayList<>();
    private String host;
    private Activity activity;

    @Subscribe
    public void onCheck(NetReqCommCheck check) {
        checks.add(check);
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the body byte by byte until -1, so form bodies such as "name=a" appear
            // verbatim in the record.
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            // A missing session header makes getFirst return null, which concatenates as
            // "session=null". That is what the last check of the first test relies on.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body
                    + " session=" + exchange.getRequestHeaders().getFirst("YQJ-APP-USER-SESSION-ID"));
            // The reply body is the same for both statuses; only the status code tells a "missing"
            // path apart.
            boolean missing = exchange.getRequestURI().getPath().contains("missing");
            byte[] reply = "{\"code\":0,\"message\":\"\",\"data\":{\"status\":3}}".getBytes("UTF-8");
            // The fixed length is the reply's byte count, so the client reads exactly this JSON.
            exchange.sendResponseHeaders(missing ? 404 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        // A plain Activity serves as the context that HttpRequester and UserBiz need.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering here and unregistering in tearDown makes onCheck see only this test's
        // requests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    /**
     * Builds a one-entry list, used both for path keys and for query or body pairs.
     */
    private static List<KeyValuePair<String, String>> pairs(String key, String value) {
        List<KeyValuePair<String, String>> list = new ArrayList<>();
        list.add(new KeyValuePair<>(key, value));
        return list;
    }

    @Test
    public void hostVariantsSendTheirOwnVerbWithPathKeysFilledAndTheSession() {
        UserInfo user = new UserInfo();
        user.sessionId = "s-42";
        // The stored user's sessionId is what every following request is expected to send in its
        // session header.
        UserBiz.getInstance().saveUserInfo(activity, user);
        HttpRequester requester = HttpRequester.getInstance();

        // The first list fills {id} in the path, so "/v1/users/{id}" with id 7 becomes
        // "/v1/users/7". The second list becomes the form body for POST and PUT, and the query
        // string for GET, as in "/v1/users/10?q=c".
        requester.postAsString(activity, host, "/v1/users/{id}", pairs("id", "7"), pairs("name", "a"));
        requester.putAsString(activity, host, "/v1/users/{id}", pairs("id", "8"), pairs("name", "b"));
        requester.deleteAsString(activity, host, "/v1/users/{id}", pairs("id", "9"), null);
        String reply = requester.getAsString(activity, host, "/v1/users/{id}", pairs("id", "10"), pairs("q", "c"));

        assertEquals("POST /v1/users/7 name=a session=s-42", requests.get(0));
        assertEquals("PUT /v1/users/8 name=b session=s-42", requests.get(1));
        // DELETE gets no pairs, so only its verb and path are checked.
        assertTrue(requests.get(2), requests.get(2).startsWith("DELETE /v1/users/9 "));
        assertTrue(requests.get(3), requests.get(3).startsWith("GET /v1/users/10?q=c "));
        // Code 0 parses as success without error, and data.status 3 becomes the status code.
        HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(reply);
        assertTrue(message.isSuccess());
        assertFalse(message.hasError());
        assertEquals(3, message.getStatusCode());

        // Once the user is cleared, the next request carries no session header at all.
        UserBiz.getInstance().clearUserInfo(activity);
        // The cast to List picks one getAsString overload for the null argument.
        requester.getAsString(activity, host, "/v1/public", null, (List<KeyValuePair<String, String>>) null);
        assertTrue(requests.get(4), requests.get(4).endsWith("session=null"));
    }

    @Test
    public void nonSuccessStatusGivesAnEmptyBodyAndIsReportedToTheCommonCheck() {
        // A 404 yields "" instead of the body the server sent. It also posts one NetReqCommCheck
        // carrying the status code.
        String reply = HttpRequester.getInstance().getAsString(activity, host, "/missing", null, (List<KeyValuePair<String, String>>) null);

        assertEquals("", reply);
        assertEquals(1, checks.size());
        assertEquals(404, checks.get(0).code);
        HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(reply);
        assertFalse(message.isSuccess());
        // Parsing "" gives a failed message whose status code is Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, message.getStatusCode());
    }

    @Test
    public void errorTextWinsOverMessageAndAnObjectErrorFallsBackToMessage() {
        // A string "error" wins over "message". When "error" is an object, "message" is used
        // instead. An empty "error" with no "message" gives null.
        assertEquals("bad code", HttpRequester.parseMessage("{\"code\":1004,\"message\":\"m\",\"error\":\"bad code\"}").getErrorMessage());
        assertEquals("m", HttpRequester.parseMessage("{\"code\":1004,\"message\":\"m\",\"error\":{\"x\":1}}").getErrorMessage());
        assertNull(HttpRequester.parseMessage("{\"code\":1,\"error\":\"\"}").getErrorMessage());
    }
}
