// Stand-in for the app's backend servers (api, order/payment, discovery, static H5, remote config, OSS uploads):
// a small in-memory replacement used by tests, seeded from stubs/server/data.json. It is not the real service.
//
// Layout under url() = {base}:  {base}/api/v1/...  {base}/order/...  {base}/discovery/app/...  {base}/static/...
// {base}/config/android_config  {base}/<bucket>/<object> (OSS, path style, or as the proxy of <bucket>.<oss host>/<object>)  {base}/_test/... (test control calls).
// Envelope {"code":0,"message":"","error":"","data":...}. Session header YQJ-APP-USER-SESSION-ID; an unknown session
// id gets HTTP 401 with code 401 (expired), a call that needs a user and has no header gets code 401 "请先登录".
// The route list in routes() maps every backend call of the app (gap files §9) to its handler. Test calls:
// GET /_test/sms?phone= (last SMS code, plain text), /_test/orders/{id}/paid (only way an order becomes paid),
// /_test/channel?applied=true|false (payment channels answer "applied" instead of SDK parameters), /_test/reset,
// /_test/appversion?minimumVersion=&maximumVersion=&alert=&url= (the update check's answer), /_test/statistics (last report),
// /_test/removed?phone=&group= (the teacher takes the user out of a group).
// Data file: system property stubserver.data, default stubs/server/data.json (relative to the working directory).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All routes and in-memory state belong to one instance. serve parses each request outside any
 * lock, then runs dispatch while holding the instance's monitor, so handlers read and change the
 * maps and JSON trees one at a time. reset(), also synchronized, throws all state away and
 * rebuilds it from the seed file.
 */
public class StubServer {

    /** A handler's error answer: envelope with this code (and HTTP status). */
    static class ApiError extends RuntimeException {
        /**
         * code is what lands in the envelope's code field and http is the status line. The
         * two-argument constructor keeps HTTP 200, so most business errors reach the client as a
         * successful response whose code is not 0; only calls that pass a status, such as an
         * expired session, change it.
         */
        final int code, http;
        ApiError(int code, String message) { this(code, message, 200); }
        ApiError(int code, String message, int http) { super(message); this.code = code; this.http = http; }
    }

    /** A raw reply (no envelope). */
    static class Raw {
        /**
         * dispatch passes a Raw through untouched and wraps anything else in an envelope, and send
         * casts every reply to Raw, so every path out of dispatch has to end as one; envelope()
         * returns a Raw for that reason.
         */
        final int status; final String type; final byte[] body;
        Raw(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Raw text(int status, String type, String s) { return new Raw(status, type, s.getBytes(StandardCharsets.UTF_8)); }
    }

    /**
     * A handler returns plain data (a JsonElement or any object Gson can convert) to be wrapped
     * with code 0, returns a Raw to answer without an envelope, or throws ApiError to answer with
     * an error code; any other exception becomes a code 500 envelope in dispatch.
     */
    interface Handler { Object handle(Req r) throws Exception; }

    private static class Route {
        /**
         * methods is a space-separated list of upper-case HTTP verbs, or "*" for any. The pattern
         * is tested with matches(), so it must cover the whole path after the host prefix:
         * "v1/students/groups/7/exit" cannot reach the plain "v1/students/groups" route.
         */
        final String methods; final Pattern pattern; final Handler handler;
        Route(String methods, String regex, Handler handler) {
            this.methods = methods; this.pattern = Pattern.compile(regex); this.handler = handler;
        }
    }

    /** One request: method, path after the host prefix (no leading/trailing slash), params (query + form), JSON body. */
    class Req {
        /**
         * method is upper-cased by serve; path has the first segment (api, order, discovery, ...)
         * already removed. m is set by dispatch to the matcher of the chosen route just before its
         * handler runs.
         */
        String method, path;
        Matcher m;
        /**
         * Query parameters are put here first and url-encoded form fields after them, so a form
         * field wins over a query parameter of the same name; JSON bodies never land here and are
         * read through json instead.
         */
        final Map<String, String> params = new HashMap<>();
        /**
         * Null whenever the body is not a JSON object, form posts included, so handlers that need
         * JSON check for null first.
         */
        JsonObject json;
        byte[] body;
        /**
         * The raw YQJ-APP-USER-SESSION-ID header, or null when the request has none.
         */
        String session;

        /**
         * Missing keys give "" and values are trimmed, so handlers test isEmpty() rather than
         * null; only params.containsKey tells an absent key from one sent empty, which
         * updateProfile and the app-version test call rely on.
         */
        String p(String key) { String v = params.get(key); return v == null ? "" : v.trim(); }
        /**
         * Group numbers follow the regex of the matched route, e.g. group 1 of
         * "v1/students/groups/([^/]+)/exit" is the group id; only usable inside a handler, since m
         * is set just before the handler is called.
         */
        String g(int i) { return m.group(i); }

        /** The logged-in user, or an error: no header → code 401, unknown session → HTTP 401. */
        JsonObject user() {
            // Two different failures: with no header, or an empty one, the answer is HTTP 200 with
            // code 401, while a header whose id is not in sessions, or maps to an id no longer in
            // users, also gets HTTP 401.
            JsonObject u = optUser();
            if (u == null) {
                if (session == null || session.isEmpty()) throw new ApiError(401, "请先登录");
                throw new ApiError(401, "登录已过期，请重新登录", 401);
            }
            return u;
        }

        /**
         * Null rather than an error when there is no header, the session is unknown, or its user
         * id is not in users; medias and videos use it so guests still get a list, with locked
         * entries.
         */
        JsonObject optUser() {
            String uid = session == null ? null : sessions.get(session);
            return uid == null ? null : users.get(uid);
        }
    }

    private static final Gson GSON = new Gson();
    /**
     * Source of the four-digit SMS codes; it is not seeded, so codes differ from run to run.
     */
    private static final Random RANDOM = new Random();

    private final HttpServer http;
    /**
     * Fixed once the socket is bound, from the port actually taken, and substituted for every
     * {base} in the seed text on each reset.
     */
    private final String url;
    /**
     * Filled once by routes() in registration order; dispatch takes the first route whose pattern
     * and method both fit.
     */
    private final List<Route> routes = new ArrayList<>();

    // In-memory state.
    private JsonObject seed;
    /**
     * Keyed by user id and kept in insertion order (seed users first, then new ones), which is
     * also the order the phone and unionid lookups scan in, so the first account with a given
     * phone wins.
     */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /**
     * Session id to user id. Entries are only added, one per login, and dropped only by reset, so
     * every session a user ever got stays valid until then.
     */
    private final Map<String, String> sessions = new HashMap<>();
    /**
     * Phone to the last code sent there; a new send replaces it and a successful check removes it.
     */
    private final Map<String, String> smsCodes = new HashMap<>();
    /**
     * Groups and products hold the seed's own parsed objects, keyed by _id; the seed tree is
     * parsed anew on each reset.
     */
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    /**
     * Purchase records in the order they were made, seed ones first. Each holds userId, productId,
     * salesPackType, catalogIds (empty meaning the whole pack), isNewIcon and boughtAt.
     */
    private final List<JsonObject> purchases = new ArrayList<>();
    /**
     * Answer uploads of all users in upload order; lookups filter by userId, and several scan
     * backwards or keep the last match so the newest record wins.
     */
    private final List<JsonObject> histories = new ArrayList<>();
    private final List<JsonObject> notes = new ArrayList<>();
    /**
     * When true, channelPayment answers {"applied": true} instead of channel SDK parameters; set
     * through /_test/channel and cleared by reset.
     */
    private boolean channelApplied;
    /**
     * Text of the last statistics call, read back by /_test/statistics; reset does not clear it.
     */
    private String lastStatistics = "";
    /**
     * One counter feeds user numbers and the ids of answers, histories, notes, trades and orders,
     * so consecutive ids of one kind can have gaps; reset leaves it as it is, so ids keep growing
     * across resets.
     */
    private int counter = 1000;

    private StubServer(int port) throws IOException {
        // Bound to the loopback address only; port 0 asks the system for a free port, which url
        // then reads back.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        // One context for "/" sends every path to serve, which splits off the prefix itself.
        http.createContext("/", this::serve);
        // Worker threads are daemon threads, so they alone do not keep the JVM running.
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        // routes() must be filled before any request, and reset() needs url for {base}, which is
        // why both come after the socket is bound; a missing seed file makes construction fail
        // with IllegalStateException.
        routes();
        reset();
    }

    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            // The constructor only binds the socket; requests are served from this call on.
            server.http.start();
            return server;
        } catch (IOException e) {
            // An IOException, such as a port already taken, becomes an unchecked error, so callers
            // need no throws clause.
            throw new IllegalStateException("stub server cannot start", e);
        }
    }

    public String url() { return url; }

    /**
     * A delay of 0 stops without waiting for exchanges still in progress.
     */
    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        // The first argument, if any, is the port, 8123 otherwise; the printed URL is the {base}
        // of every route.
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println(server.url());
    }

    // ---------------------------------------------------------------- seed

    /** Loads data.json (system property stubserver.data, else stubs/server/data.json) and rebuilds all state. */
    synchronized void reset() {
        try {
            // Read relative to the working directory unless the stubserver.data property names
            // another file.
            File file = new File(System.getProperty("stubserver.data", "stubs/server/data.json"));
            // The replacement happens on the raw text before parsing, so every seed value
            // containing {base}, such as a media or H5 URL, ends up pointing at this server's own
            // address and port.
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", url);
            seed = new JsonParser().parse(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stub server seed data missing", e);
        }
        // All collections and the channel flag are cleared; counter and lastStatistics are left as
        // they were.
        users.clear(); sessions.clear(); smsCodes.clear(); groups.clear(); products.clear(); orders.clear();
        objects.clear(); purchases.clear(); histories.clear(); notes.clear(); channelApplied = false;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            // Seed users are deep-copied and given empty trades and plays, replacing whatever the
            // seed holds under those keys, so trade lists and play positions always start empty.
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.add("trades", new JsonArray());
            u.add("plays", new JsonObject());
            users.put(u.get("id").getAsString(), u);
        }
        // Seed sessions map a fixed session id to a user id, so a request can be logged in without
        // any login call.
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("sessions").entrySet()) sessions.put(e.getKey(), e.getValue().getAsString());
        for (JsonElement e : seed.getAsJsonArray("groups")) groups.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("products")) products.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("purchases")) purchases.add(e.getAsJsonObject().deepCopy());
        // This is the same version object that /_test/appversion edits and appConfig serves under
        // android.updateInfo.version; an empty md5Verify is filled with the MD5 of the APK bytes,
        // so it matches what any static/apk/ download returns.
        JsonObject version = seed.getAsJsonObject("appConfig").getAsJsonObject("android").getAsJsonObject("updateInfo").getAsJsonObject("version");
        if (str(version, "md5Verify").isEmpty()) version.addProperty("md5Verify", md5(APK));
    }

    // ---------------------------------------------------------------- routes

    private void route(String methods, String regex, Handler h) { routes.add(new Route(methods, regex, h)); }

    /**
     * Paths are relative to the host prefix and the table is shared: dispatch searches it for each
     * of the prefixes api, order and discovery, so every route answers under all three.
     */
    private void routes() {
        // --- accounts and sessions (api)
        route("PUT POST", "v1/students/valid_code", this::sendCode);
        // The captured digits are the phone; status 0 means an account with that phone exists, 1
        // that none does, and no login is needed.
        route("GET", "v1/students/sessions/(\\d+)", r -> status(users(r.g(1)) != null ? 0 : 1));
        route("PUT POST", "v1/students/sessions/phone", this::loginPassword);
        route("PUT POST", "v1/students/sessions/code", this::loginCode);
        // The captured "qq" or "wx" doubles as the name of the user field that stores the unionid,
        // here and in the other (qq|wx) routes.
        route("PUT POST", "v1/students/sessions/(qq|wx)", this::loginThird);
        route("PUT POST", "v1/students/sessions/phone/(\\d+)/password", this::resetPassword);
        route("PUT", "v1/students/users", this::register);
        route("POST", "v1/students/users", this::updateProfile);
        route("GET", "v1/students/users", this::getUsers);
        route("PUT POST", "v1/students/users/(qq|wx)", this::bindThird);
        route("DELETE", "v1/students/users/(qq|wx)", this::unbindThird);
        // PUT binds a phone and may also set a password; POST only changes the phone (see
        // changePhone).
        route("PUT", "v1/students/users/phone", r -> changePhone(r, true));
        route("POST", "v1/students/users/phone", r -> changePhone(r, false));
        route("POST PUT", "v1/students/users/password", this::changePassword);
        // --- work groups (api)
        route("GET", "v1/students/groups", this::listGroups);
        route("PUT POST", "v1/students/groups/([^/]+)/join_by_no", this::joinGroup);
        route("PUT POST", "v1/students/groups/([^/]+)/confirm_leave", this::confirmLeave);
        route("PUT POST", "v1/students/groups/([^/]+)/exit", this::exitGroup);
        // --- app config, statistics, OSS token (api)
        route("GET", "v1/students/configs/([^/]+)", this::appConfig);
        // Any method, no login: the method, the params map and the JSON body (null when there is
        // none) are joined into one line, kept for /_test/statistics and printed; the answer is an
        // empty data object.
        route("*", "v1/public/statistics", r -> { lastStatistics = r.method + " " + r.params + " " + r.json; System.out.println("[stubserver] statistics " + lastStatistics); return new JsonObject(); });
        route("GET", "v1/public/ossuser", this::ossUser);
        // --- answers, histories, mistakes (api)
        route("GET", "v1/students/answers/selfcheck", this::selfCheck);
        route("PUT POST", "v1/students/answers", this::uploadAnswers);
        route("POST PUT", "v1/students/answers/([^/]+)", this::correctAnswer);
        route("GET", "v1/students/histories", this::listHistories);
        route("DELETE", "v1/students/histories/([^/]+)", this::cancelHistory);
        route("GET", "v1/students/histories/([^/]+)/sync_text", this::syncText);
        route("GET", "v1/students/mistakes/history_group", this::mistakeGroups);
        route("PUT POST", "v1/students/mistakes", this::saveNote);
        // --- discovery (products, media, purchases, evaluation, QR codes)
        route("GET", "app/user-action/buys-produce", this::boughtProducts);
        route("PUT POST DELETE PATCH", "app/user-action/buys-produce/([^/]+)/new_clear", this::clearNew);
        route("GET", "app/v2/products/([^/]+)/medias", this::medias);
        // Group 1 is the product id and group 2 the media id remembered as last played; four
        // methods are accepted.
        route("PATCH DELETE PUT POST", "app/v2/products/([^/]+)/medias/([^/]+)", this::recordPlay);
        route("GET", "app/v2/products/([^/]+)/videos", this::videos);
        route("GET", "app/v2/products/([^/]+)", this::shoppingProduct);
        // Same handler twice: sales-packs/info only prices the choice, sales-packs pays for it
        // with coins.
        route("PUT POST", "app/v2/buy/sales-packs/info", r -> buy(r, false));
        route("PUT POST", "app/v2/buy/sales-packs", r -> buy(r, true));
        route("GET", "app/v2/markers/evaluation", this::evaluate);
        route("*", "app/qrcodes/dispatcher", this::qrDispatch);
        // --- payment host
        route("GET", "users/coins", this::coins);
        route("GET", "users/orders", this::orderHistory);
        route("GET", "users/trades", this::tradeHistory);
        // The seed's goods array is returned as stored; channelPayment looks goods up in the same
        // array by id.
        route("GET", "goods/list", r -> { JsonObject d = new JsonObject(); d.add("goods", seed.getAsJsonArray("goods")); return d; });
        route("GET POST", "payment/order/id", this::newOrder);
        // The captured channel name is stored on the order and decides the shape of the SDK
        // parameters returned.
        route("PUT POST", "channel/(alipay|weixin|qqwallet)/payment", this::channelPayment);
        route("GET", "order/status/paid", this::paidStatus);
        route("GET POST", "order/client_back", this::clientBack);
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            // Upper-cased so it compares with the upper-case verb lists of the routes.
            r.method = ex.getRequestMethod().toUpperCase();
            r.session = ex.getRequestHeaders().getFirst("YQJ-APP-USER-SESSION-ID");
            // The whole body is read first; OSS uploads store these exact bytes, and the JSON and
            // form parsers below read the same array.
            r.body = readAll(ex.getRequestBody());
            String rawQuery = ex.getRequestURI().getRawQuery();
            // Query parameters go in before the form body, so same-named form fields overwrite
            // them.
            if (rawQuery != null) parseForm(rawQuery, r.params);
            // String.valueOf turns a missing header into the text "null", so the contains() tests
            // below need no null check.
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(r.body, StandardCharsets.UTF_8).trim();
            // A body is tried as JSON when the type mentions json or the text starts with "{";
            // anything that does not parse as a JSON object leaves json null without an error, and
            // in this branch the body is never read as a form.
            if (type.contains("json") || text.startsWith("{")) {
                try { r.json = new JsonParser().parse(text).getAsJsonObject(); } catch (RuntimeException ignored) { }
            } else if (type.contains("form") && !text.isEmpty()) {
                parseForm(text, r.params);
            }
            // Repeated slashes collapse and the outer ones go, so "//api/v1/students/groups/"
            // becomes "api/v1/students/groups".
            String full = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            // OSS requests sent to this server as their proxy name the bucket in the host (virtual-host style)
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            // For such a host the first label is the bucket and is put in front of the path,
            // giving the key a path-style request would: "/a/b.jpg" sent to host
            // "pics.<...>.aliyuncs.com" becomes "pics/a/b.jpg".
            if (host.contains(".aliyuncs.com")) full = host.substring(0, host.indexOf('.')) + "/" + full;
            // Example: "api/v1/students/groups" gives prefix "api" and path "v1/students/groups";
            // a single segment such as "_test" gives path "", and "/" gives prefix "" too.
            int slash = full.indexOf('/');
            String prefix = slash < 0 ? full : full.substring(0, slash);
            r.path = slash < 0 ? "" : full.substring(slash + 1);
            Object reply;
            // Only dispatch runs under the lock; reading the body before it and writing the reply
            // after it happen without it, so a slow client does not hold up other requests.
            synchronized (this) {
                reply = dispatch(prefix, r);
            }
            send(ex, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, envelope(500, e.toString(), null, 500));
        } finally {
            // The exchange is closed on every path, so the connection is released even after a
            // failure.
            ex.close();
        }
    }

    private Object dispatch(String prefix, Req r) {
        try {
            switch (prefix) {
                // The three backend hosts share one route table; see routes().
                case "api": case "order": case "discovery":
                    for (Route route : routes) {
                        Matcher m = route.pattern.matcher(r.path);
                        // "*" accepts any method; otherwise the verb must be one of the
                        // space-separated names, so a HEAD request does not match a GET-only
                        // route.
                        if (m.matches() && (route.methods.equals("*") || Arrays.asList(route.methods.split(" ")).contains(r.method))) {
                            r.m = m;
                            Object data = route.handler.handle(r);
                            // Anything but a Raw goes into a code 0 envelope with HTTP 200, so a
                            // handler that returns null gives "data": null.
                            return data instanceof Raw ? data : envelope(0, "", data, 200);
                        }
                    }
                    // No route fits: code 404 and HTTP 404, naming the method and path tried.
                    return envelope(404, "no such call: " + r.method + " " + r.path, null, 404);
                case "static": return staticFile(r);
                // The seed's androidConfig is served as it is, without an envelope.
                case "config": return Raw.text(200, "application/json; charset=utf-8", seed.get("androidConfig").toString());
                case "_test": return testControl(r);
                case "": return Raw.text(200, "text/plain; charset=utf-8", "stub server");
                // Any other first segment is taken as an OSS bucket name, so a mistyped prefix
                // ends up in oss() rather than in the 404 above.
                default: return oss(prefix, r);
            }
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), null, e.http);
        } catch (Exception e) {
            e.printStackTrace();
            return envelope(500, e.toString(), null, 500);
        }
    }

    private static Raw envelope(int code, String message, Object data, int http) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        // The same text goes under both message and error, so clients reading either field see it.
        o.addProperty("error", message);
        // null gives JSON null, a JsonElement is used as it is, and anything else is converted by
        // Gson.
        o.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return Raw.text(http, "application/json; charset=utf-8", o.toString());
    }

    private static void send(HttpExchange ex, Object reply) throws IOException {
        // Every reply built in serve and dispatch is a Raw, so this cast holds.
        Raw raw = (Raw) reply;
        ex.getResponseHeaders().set("Content-Type", raw.type);
        // The ETag is the quoted lowercase MD5 hex of the reply body, for OSS and API replies
        // alike, and x-oss-request-id is added to every reply.
        ex.getResponseHeaders().set("ETag", "\"" + md5(raw.body) + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", "stub");
        if ("HEAD".equals(ex.getRequestMethod())) {
            // -1 declares no body, as HEAD needs, and the body is not written.
            ex.sendResponseHeaders(raw.status, -1);
            return;
        }
        // HttpExchange reads a length of 0 as unknown length sent chunked, so an empty body is
        // declared as -1, meaning no body.
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(raw.body); }
    }

    // ---------------------------------------------------------------- test control, static pages, OSS

    /** /_test/sms?phone= (text: last code), /_test/orders/{id}/paid, /_test/channel?applied=true|false, /_test/reset, /_test/removed?phone=&group=. */
    private Object testControl(Req r) {
        Matcher m;
        if (r.path.equals("sms")) {
            // Codes are removed when a check succeeds, so this answers 404 with an empty body both
            // before any send and after the code was used.
            String code = smsCodes.get(r.p("phone"));
            return code == null ? Raw.text(404, "text/plain", "") : Raw.text(200, "text/plain; charset=utf-8", code);
        } else if ((m = Pattern.compile("orders/([^/]+)/paid").matcher(r.path)).matches()) {
            JsonObject order = orders.get(m.group(1));
            // An unknown order id is an ApiError with code 404 but HTTP 200, like the other
            // business errors.
            if (order == null) throw new ApiError(404, "订单不存在");
            // markPaid credits the coins once; calling this again returns the order unchanged.
            markPaid(order);
            return envelope(0, "", order, 200);
        } else if (r.path.equals("channel")) {
            // Boolean.parseBoolean is true only for "true" in any letter case; any other value, or
            // none, switches applied mode off.
            channelApplied = Boolean.parseBoolean(r.p("applied"));
            return envelope(0, "", null, 200);
        } else if (r.path.equals("reset")) {
            // Also reloads the data file, so edits to it take effect without a restart.
            reset();
            return envelope(0, "", null, 200);
        } else if (r.path.equals("appversion")) {
            // Edits the seed's version object in place, the one appConfig returns, so the change
            // shows in the next config call and lasts until the next reset; only keys that were
            // sent change, as strings, while alert is always written and becomes false when it is
            // missing.
            JsonObject v = seed.getAsJsonObject("appConfig").getAsJsonObject("android").getAsJsonObject("updateInfo").getAsJsonObject("version");
            for (String k : new String[]{"minimumVersion", "maximumVersion", "url"}) if (r.params.containsKey(k)) v.addProperty(k, r.p(k));
            v.addProperty("alert", Boolean.parseBoolean(r.p("alert")));
            return envelope(0, "", v, 200);
        } else if (r.path.equals("removed")) {
            // the teacher takes the user out of a group, outside the app: a leave entry of type "applied"
            JsonObject u = users(r.p("phone")), entry = new JsonObject();
            // Removal compares by value, so a group the user is not in leaves groups unchanged
            // while a leave entry is still added.
            u.getAsJsonArray("groups").remove(new JsonPrimitive(r.p("group")));
            entry.addProperty("_id", r.p("group"));
            entry.addProperty("leaveType", "applied");
            // The entry then shows in listGroups under leaveGroups until confirmLeave or a rejoin
            // removes it.
            u.getAsJsonArray("leaveGroups").add(entry);
            return envelope(0, "", null, 200);
        } else if (r.path.equals("statistics")) {
            return Raw.text(200, "text/plain; charset=utf-8", lastStatistics);
        }
        // Unknown test calls get HTTP 404 as well as code 404.
        throw new ApiError(404, "no such test call", 404);
    }

    /**
     * Served for every static/apk/ path and hashed into md5Verify by reset, so the two always
     * agree.
     */
    private static final byte[] APK = "stand-in apk".getBytes(StandardCharsets.UTF_8);

    /** H5 pages as minimal HTML; media/*.wav a generated second of silence, media/* other small bytes; apk/*. */
    private Object staticFile(Req r) {
        if (r.path.startsWith("media/")) {
            // 8000 samples is one second at the fixed 8000 Hz rate of silentWav; every name ending
            // in .wav gets the same silence.
            if (r.path.endsWith(".wav")) return new Raw(200, "audio/wav", silentWav(8000));
            // Other media get 16 zero bytes, typed video/mp4 when the name ends in .mp4.
            return new Raw(200, r.path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", new byte[16]);
        }
        if (r.path.startsWith("apk/")) return new Raw(200, "application/vnd.android.package-archive", APK);
        // Every img/ path returns the same embedded PNG bytes, whatever the name.
        if (r.path.startsWith("img/")) return new Raw(200, "image/png", PNG);
        // Any other path, "" included, is an H5 page: the path (or "index") becomes title and
        // heading, and the params map's toString() is printed in the body.
        String page = r.path.isEmpty() ? "index" : r.path;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page + "</title></head>"
                + "<body><h1>" + page + "</h1><p>" + r.params + "</p></body></html>";
        return Raw.text(200, "text/html; charset=utf-8", html);
    }

    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private static byte[] silentWav(int samples) {
        // 16-bit mono samples take 2 bytes each, so 8000 samples give 16000 data bytes and a
        // 16044-byte file after the 44-byte header.
        int dataLen = samples * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataLen).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8 (36 + data); the fmt chunk has size 16, format
        // 1 (PCM), 1 channel, 8000 samples a second, 16000 bytes a second (8000 × 2), block align
        // 2 and 16 bits.
        b.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLen);
        // allocate() zero-fills, and zero samples in 16-bit PCM are silence, so nothing needs
        // writing after the header.
        return b.array();
    }

    /** OSS, path style (or proxied, see serve): PUT {base}/<bucket>/<object> stores the body, GET/HEAD returns it. */
    private Object oss(String bucket, Req r) {
        // Bucket "pics" and path "a/b.jpg" give the key "pics/a/b.jpg"; a proxied virtual-host
        // request arrives with the same key, so either form reads what the other stored.
        String key = bucket + "/" + r.path;
        if (r.method.equals("PUT") || r.method.equals("POST")) {
            // PUT and POST both store the raw body, replacing any object under the same key; a
            // multipart POST is stored undecoded.
            objects.put(key, r.body);
            System.out.println("[stubserver] OSS stored " + key + " (" + r.body.length + " bytes)");
            return new Raw(200, "text/plain", new byte[0]);
        }
        // Every other method, GET and HEAD included, reads; nothing deletes an object before
        // reset.
        byte[] data = objects.get(key);
        if (data == null) return Raw.text(404, "text/plain", "not found");
        return new Raw(200, key.endsWith(".jpg") ? "image/jpeg" : key.endsWith(".png") ? "image/png" : "application/octet-stream", data);
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject users(String phone) {
        // Linear scan in insertion order; accounts made through QQ or WeChat have phone "", so an
        // empty phone finds the first such account.
        for (JsonObject u : users.values()) if (phone.equals(str(u, "phone"))) return u;
        return null;
    }

    /**
     * Many account calls report their outcome as {"status": n} inside a code 0 envelope rather
     * than as an error.
     */
    private static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    /**
     * Only these fields leave the server: password, coins, group ids and the unionids themselves
     * are never sent, only whether each login kind is set.
     */
    private JsonObject publicUser(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "numId", "phone", "name", "realName", "headImage"}) o.addProperty(k, str(u, k));
        o.addProperty("phoneStatus", !str(u, "phone").isEmpty());
        o.addProperty("wxStatus", !str(u, "wx").isEmpty());
        o.addProperty("qqStatus", !str(u, "qq").isEmpty());
        // Needs groups and gradeNumber on every user; newUser sets both and the seed users must
        // carry them.
        o.addProperty("groupCount", u.getAsJsonArray("groups").size());
        o.addProperty("gradeNumber", u.get("gradeNumber").getAsInt());
        return o;
    }

    private JsonObject login(JsonObject u) {
        // Each login issues a fresh id of 32 hex characters (a UUID without dashes); the user's
        // earlier sessions stay valid.
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, str(u, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("sessionId", sid);
        o.add("user", publicUser(u));
        return o;
    }

    /** True and forgets the code when it is the last one sent to the phone. */
    private boolean checkCode(String phone, String code) {
        // A code works once and only for the phone it was sent to; a wrong or empty code leaves
        // the stored one in place, so a retry with the right one still passes.
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    private JsonObject newUser(String phone, String password) {
        JsonObject u = new JsonObject();
        // Numbers come from the shared counter and skip any "u<N>" already taken: with counter
        // 1000 and a seed user u1001, the new account is u1002.
        int num = ++counter;
        while (users.containsKey("u" + num)) num = ++counter;
        u.addProperty("id", "u" + num);
        u.addProperty("numId", String.valueOf(num));
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        // A phone of 13912345678 gives the name "用户5678"; a phone-less account gets "用户" plus its
        // number.
        u.addProperty("name", phone.isEmpty() ? "用户" + num : "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        u.addProperty("realName", "");
        u.addProperty("headImage", "");
        u.addProperty("gradeNumber", 0);
        u.addProperty("coins", 0);
        u.addProperty("wx", "");
        u.addProperty("qq", "");
        // Every key read elsewhere is set here, so handlers can read them without a presence
        // check.
        u.add("groups", new JsonArray());
        u.add("leaveGroups", new JsonArray());
        u.add("trades", new JsonArray());
        u.add("plays", new JsonObject());
        users.put(str(u, "id"), u);
        return u;
    }

    private Object sendCode(Req r) {
        String phone = r.p("phone");
        // Eleven digits starting with 1; there is no check that the phone is registered.
        if (!phone.matches("1\\d{10}")) throw new ApiError(1000, "手机号格式不正确");
        // Zero-padded, so 42 becomes "0042"; a new send replaces any code still pending for that
        // phone.
        String code = String.format("%04d", RANDOM.nextInt(10000));
        smsCodes.put(phone, code);
        // Printed for manual runs; tests read the same code from /_test/sms.
        System.out.println("[stubserver] SMS to " + phone + ": " + code);
        return status(0);
    }

    private Object loginPassword(Req r) {
        JsonObject u = users(r.p("phone"));
        // 1001 for an unknown phone comes before the password check (1002); the sent password is
        // compared after trimming, since p() trims.
        if (u == null) throw new ApiError(1001, "该手机号未注册");
        if (!str(u, "password").equals(r.p("password"))) throw new ApiError(1002, "密码错误");
        return login(u);
    }

    private Object loginCode(Req r) {
        JsonObject u = users(r.p("phone"));
        // The account is checked before the code, so a code sent to an unregistered phone is not
        // used up here.
        if (u == null) throw new ApiError(1001, "该手机号未注册");
        if (!checkCode(r.p("phone"), r.p("code"))) throw new ApiError(1004, "验证码错误");
        return login(u);
    }

    private Object register(Req r) {
        String phone = r.p("phone");
        // The checks run in this order with the code last, so it is consumed only when the account
        // is actually created.
        if (!phone.matches("1\\d{10}")) throw new ApiError(1000, "手机号格式不正确");
        if (users(phone) != null) throw new ApiError(1003, "该手机号已注册");
        if (r.p("password").length() < 6) throw new ApiError(1005, "密码至少6位");
        if (!checkCode(phone, r.p("code"))) throw new ApiError(1004, "验证码错误");
        return login(newUser(phone, r.p("password")));
    }

    private Object resetPassword(Req r) {
        // The phone comes from the path, not a parameter; as in register the code is checked last,
        // so a too-short password leaves it usable.
        JsonObject u = users(r.g(1));
        if (u == null) throw new ApiError(1001, "该手机号未注册");
        if (r.p("password").length() < 6) throw new ApiError(1005, "密码至少6位");
        if (!checkCode(r.g(1), r.p("code"))) throw new ApiError(1004, "验证码错误");
        u.addProperty("password", r.p("password"));
        return login(u);
    }

    private JsonObject byUnion(String platform, String unionid) {
        // An empty unionid never matches, so accounts with nothing bound on that platform are
        // never found this way.
        for (JsonObject u : users.values()) if (!unionid.isEmpty() && unionid.equals(str(u, platform))) return u;
        return null;
    }

    private Object loginThird(Req r) {
        String unionid = r.p("unionid");
        if (unionid.isEmpty()) throw new ApiError(1006, "授权信息缺失");
        JsonObject u = byUnion(r.g(1), unionid);
        // An unknown unionid creates a new account with no phone and no password, named after
        // userName when one is sent; the same unionid then logs into that account.
        if (u == null) {
            u = newUser("", "");
            u.addProperty(r.g(1), unionid);
            if (!r.p("userName").isEmpty()) u.addProperty("name", r.p("userName"));
            u.addProperty("headImage", r.p("headImage"));
        }
        return login(u);
    }

    private Object bindThird(Req r) {
        JsonObject u = r.user();
        String platform = r.g(1), unionid = r.p("unionid");
        if (unionid.isEmpty()) throw new ApiError(1006, "授权信息缺失");
        JsonObject other = byUnion(platform, unionid);
        // Only another account holding the unionid blocks; rebinding the id the user already has
        // goes straight through.
        if (other != null && other != u) {
            // Without isMust=true the answer is status 100 and nothing changes; with it the
            // unionid moves, and the other account loses that login.
            if (!"true".equals(r.p("isMust"))) return status(100);
            other.addProperty(platform, "");
        }
        // Any unionid the user had for this platform before is overwritten.
        u.addProperty(platform, unionid);
        return status(0);
    }

    private Object unbindThird(Req r) {
        JsonObject u = r.user();
        // Status 100 when nothing is bound on that platform or when the account has no phone;
        // otherwise the unionid is cleared.
        if (str(u, r.g(1)).isEmpty() || str(u, "phone").isEmpty()) return status(100);
        u.addProperty(r.g(1), "");
        return status(0);
    }

    /** Bind (with password) or change the phone: status 0 done, 100 phone used by another account, 102 wrong code. */
    private Object changePhone(Req r, boolean bind) {
        JsonObject u = r.user();
        String phone = r.p("phone");
        JsonObject other = users(phone);
        // The user's own current phone passes this check.
        if (other != null && other != u) return status(100);
        // The code must have been sent to the new phone; a wrong one gives status 102 and leaves
        // the pending code usable.
        if (!checkCode(phone, r.p("code"))) return status(102);
        u.addProperty("phone", phone);
        // Only binding (PUT) with a non-empty password replaces the password.
        if (bind && !r.p("password").isEmpty()) u.addProperty("password", r.p("password"));
        return status(0);
    }

    /** Status 0 done, 101 the account has no phone, 201 wrong code (sent to the account's phone). */
    private Object changePassword(Req r) {
        JsonObject u = r.user();
        // The code is checked against the account's own phone, not against a parameter.
        if (str(u, "phone").isEmpty()) return status(101);
        if (!checkCode(str(u, "phone"), r.p("code"))) return status(201);
        u.addProperty("password", r.p("password"));
        return status(0);
    }

    private Object updateProfile(Req r) {
        JsonObject u = r.user();
        // Only fields that were sent are written, and an empty value does clear the field.
        for (String k : new String[]{"name", "realName", "headImage"}) if (r.params.containsKey(k)) u.addProperty(k, r.p(k));
        // The grade must equal a gradeNumber in the seed's grades. Name fields are already written
        // by then, so a 1007 answer still keeps them, and a value that is not a number ends in
        // code 500.
        if (!r.p("gradeNumber").isEmpty()) {
            JsonPrimitive grade = new JsonPrimitive(Integer.parseInt(r.p("gradeNumber")));
            boolean known = false;
            for (JsonElement g : seed.getAsJsonArray("grades")) known |= g.getAsJsonObject().get("gradeNumber").equals(grade);
            if (!known) throw new ApiError(1007, "年级不正确");
            u.add("gradeNumber", grade);
        }
        JsonObject o = new JsonObject();
        o.add("user", publicUser(u));
        return o;
    }

    private Object getUsers(Req r) {
        JsonArray list = new JsonArray();
        // With ids (comma-separated, spaces allowed, unknown ones skipped) no login is needed;
        // without them the caller's own profile is returned, which needs a session.
        if (!r.p("ids").isEmpty()) {
            for (String id : r.p("ids").split(",")) if (users.containsKey(id.trim())) list.add(publicUser(users.get(id.trim())));
        } else {
            list.add(publicUser(r.user()));
        }
        JsonObject o = new JsonObject();
        o.add("users", list);
        return o;
    }

    // ---------------------------------------------------------------- work groups

    private Object listGroups(Req r) {
        JsonObject u = r.user();
        JsonArray active = new JsonArray(), leave = new JsonArray();
        // Active groups are the stored group objects in full, in the order of the user's groups
        // list.
        for (JsonElement id : u.getAsJsonArray("groups")) active.add(groups.get(id.getAsString()));
        for (JsonElement e : u.getAsJsonArray("leaveGroups")) {
            // Each leave entry is joined with its group's name and teacher and keeps its own
            // leaveType.
            JsonObject g = groups.get(str(e.getAsJsonObject(), "_id"));
            JsonObject o = new JsonObject();
            o.addProperty("_id", str(g, "_id"));
            o.addProperty("fullname", str(g, "fullname"));
            o.add("teacher", g.get("teacher"));
            o.addProperty("leaveType", str(e.getAsJsonObject(), "leaveType"));
            leave.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("activeGroups", active);
        o.add("leaveGroups", leave);
        return o;
    }

    private Object joinGroup(Req r) {
        JsonObject u = r.user();
        JsonObject group = null;
        // The class code is compared with the decimal text of identityNo, so "0123" does not find
        // identityNo 123; if two groups share a number the later one wins.
        for (JsonObject g : groups.values()) if (String.valueOf(g.get("identityNo").getAsInt()).equals(r.g(1))) group = g;
        if (group == null) throw new ApiError(1101, "班级不存在，请核对班级码");
        // A real name is needed once, either sent now or already on the account; a sent one
        // replaces the stored one.
        if (r.p("realName").isEmpty() && str(u, "realName").isEmpty()) throw new ApiError(1102, "请填写真实姓名");
        if (!r.p("realName").isEmpty()) u.addProperty("realName", r.p("realName"));
        JsonPrimitive id = new JsonPrimitive(str(group, "_id"));
        // Joining twice does not add the id twice, and a leave entry for the group is removed on
        // rejoin.
        if (!u.getAsJsonArray("groups").contains(id)) u.getAsJsonArray("groups").add(id);
        JsonObject left = leaveEntry(u, str(group, "_id"));
        if (left != null) u.getAsJsonArray("leaveGroups").remove(left);
        JsonObject o = new JsonObject();
        o.addProperty("joined", true);
        o.addProperty("fullname", str(group, "fullname"));
        return o;
    }

    private JsonObject leaveEntry(JsonObject u, String groupId) {
        // First entry for that group; confirmLeave removes one entry per call.
        for (JsonElement e : u.getAsJsonArray("leaveGroups")) if (groupId.equals(str(e.getAsJsonObject(), "_id"))) return e.getAsJsonObject();
        return null;
    }

    private Object confirmLeave(Req r) {
        JsonObject u = r.user();
        JsonObject entry = leaveEntry(u, r.g(1));
        if (entry == null) throw new ApiError(1103, "没有该班级的退出记录");
        u.getAsJsonArray("leaveGroups").remove(entry);
        return new JsonObject();
    }

    private Object exitGroup(Req r) {
        JsonObject u = r.user();
        // Only the membership goes, and no leave entry is added (that happens only through
        // /_test/removed); an id the user does not have gives 1104.
        if (!u.getAsJsonArray("groups").remove(new JsonPrimitive(r.g(1)))) throw new ApiError(1104, "你不在该班级中");
        return new JsonObject();
    }

    private JsonArray syncedGroups(JsonObject u) {
        // The user's current groups, each reduced to {"fullname"}; an id missing from groups gives
        // "".
        JsonArray list = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("groups")) {
            JsonObject o = new JsonObject();
            o.addProperty("fullname", str(groups.get(id.getAsString()), "fullname"));
            list.add(o);
        }
        return list;
    }

    // ---------------------------------------------------------------- config, OSS token

    private Object appConfig(Req r) {
        // The captured key picks a child of the seed's appConfig, such as "android", returned by
        // reference, so /_test/appversion edits appear here.
        JsonElement config = seed.getAsJsonObject("appConfig").get(r.g(1));
        if (config == null) throw new ApiError(404, "没有该配置");
        return config;
    }

    private Object ossUser(Req r) {
        JsonObject o = new JsonObject();
        // Fixed values; oss() checks no credentials.
        o.addProperty("accessKeyId", "STS.stub");
        o.addProperty("accessKeySecret", "stub-secret");
        o.addProperty("securityToken", "stub-token");
        // iso() ends in ".SSSZ"; the first 19 characters drop the milliseconds and "Z" is put
        // back, giving a time one hour from now in UTC.
        o.addProperty("expiration", iso(System.currentTimeMillis() + 3600_000L).substring(0, 19) + "Z");
        return o;
    }

    // ---------------------------------------------------------------- evaluation, answers, histories

    private static String letters(String s) {
        // Keeps letters only, upper-cased and sorted, so "c, a" and "AC" both become "AC" and
        // answers compare regardless of order, case or separators; an answer with no letters
        // becomes "".
        char[] c = s.replaceAll("[^A-Za-z]", "").toUpperCase().toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    /** Objective (codes + answers) or subjective (codes only) evaluation against the answer key of the marker codes. */
    private Object evaluate(Req r) {
        // The codes, without spaces, are the exact key into answerKeys, so "a, b" finds "a,b" but
        // "b,a" does not.
        String codes = r.p("codes").replace(" ", "");
        // Empty codes give 901 and unknown codes 1600, with the same message.
        if (codes.isEmpty()) throw new ApiError(901, "试卷不存在");
        JsonObject key = seed.getAsJsonObject("answerKeys").getAsJsonObject(codes);
        if (key == null) throw new ApiError(1600, "试卷不存在");
        JsonArray right = key.getAsJsonArray("answers");
        // Sending answers or questionCount makes the call objective; with codes only, every given
        // answer is "" and so marked not correct.
        boolean objective = r.params.containsKey("answers") || r.params.containsKey("questionCount");
        // The -1 limit keeps trailing empty slots, so "A,,B," gives four slots, the second and
        // fourth empty.
        String[] slots = r.p("answers").split(",", -1);
        int n = right.size();
        // questionCount can only shorten the list, never lengthen it: a key of 10 answers with
        // questionCount 5 yields 5.
        if (objective && !r.p("questionCount").isEmpty()) n = Math.min(n, Integer.parseInt(r.p("questionCount")));
        // The reply starts as a copy of the key object, so other key fields are returned too; its
        // answers array is replaced below.
        JsonObject o = key.deepCopy();
        o.addProperty("codes", codes);
        o.addProperty("questionCount", n);
        JsonArray answers = new JsonArray();
        for (int i = 0; i < n; i++) {
            String rightAnswer = right.get(i).getAsString();
            JsonObject a = new JsonObject();
            // Each evaluation draws new answer ids from the shared counter; correctAnswer later
            // finds an answer by this _id inside uploaded answer data.
            a.addProperty("_id", "ans" + (++counter));
            // Codes "a,b" and the first question give "a-b-q1".
            a.addProperty("quizId", codes.replace(",", "-") + "-q" + (i + 1));
            a.addProperty("questionNo", i + 1);
            a.addProperty("rightAnswer", rightAnswer);
            // A subjective key marks every question unrecognized and not correct, whatever was
            // sent.
            if ("subjective".equals(str(key, "category"))) {
                a.addProperty("quizType", "subjective");
                a.addProperty("correct", 0);
                a.addProperty("notRecognize", 1);
            } else {
                // A missing slot counts as unanswered; correct needs a non-empty answer with the
                // same letters, so key "AC" with given "c,a" gives 1.
                String given = objective && i < slots.length ? slots[i].trim() : "";
                // multiChoice whenever the key answer has more than one character.
                a.addProperty("quizType", rightAnswer.length() > 1 ? "multiChoice" : "singleChoice");
                a.addProperty("answer", given);
                a.addProperty("correct", !given.isEmpty() && letters(given).equals(letters(rightAnswer)) ? 1 : 0);
            }
            answers.add(a);
        }
        o.add("answers", answers);
        return o;
    }

    private JsonObject historyView(JsonObject h) {
        JsonObject o = new JsonObject();
        // Only these keys are shown, when present; codes, userId and the stored answer data stay
        // inside.
        for (String k : new String[]{"_id", "needSync", "synced", "updatedAt", "pages", "category", "status"}) if (h.has(k)) o.add(k, h.get(k));
        return o;
    }

    /** Stores the uploaded check result as a history item (a subjective re-upload for the same codes updates it). */
    private Object uploadAnswers(Req r) {
        JsonObject u = r.user();
        // The upload must be a JSON object; a form post is refused with 1201.
        if (r.json == null) throw new ApiError(1201, "缺少答题数据");
        JsonObject data = r.json;
        String codes = str(data, "codes");
        String category = str(data, "category").isEmpty() ? "objective" : str(data, "category");
        JsonObject h = null;
        // Objective uploads, and any with empty codes, always make a new history; others reuse the
        // newest non-canceled history of the user with the same codes and category.
        if (!"objective".equals(category) && !codes.isEmpty()) h = findHistory(u, codes, category);
        if (h == null) {
            h = new JsonObject();
            h.addProperty("_id", "h" + (++counter));
            h.addProperty("userId", str(u, "id"));
            h.addProperty("codes", codes);
            h.addProperty("category", category);
            h.add("pages", new JsonArray());
            histories.add(h);
        }
        // Group membership at upload time decides sync; joining later does not change an existing
        // history until it is uploaded again.
        boolean hasGroup = u.getAsJsonArray("groups").size() > 0;
        JsonObject page = new JsonObject();
        page.addProperty("imgUrl", str(data, "imgUrl"));
        JsonArray pages = new JsonArray();
        pages.add(page);
        // Each upload replaces the pages with a single page holding the new imgUrl.
        h.add("pages", pages);
        h.addProperty("needSync", hasGroup);
        h.addProperty("synced", hasGroup);
        h.addProperty("hasGroup", hasGroup);
        h.addProperty("status", hasGroup ? "synced" : "unsynced");
        // updatedAtMs feeds the latest value of mistakeGroups; updatedAt is the ISO form shown to
        // the client.
        h.addProperty("updatedAtMs", System.currentTimeMillis());
        h.addProperty("updatedAt", iso(System.currentTimeMillis()));
        // The whole uploaded object is kept; selfCheck, correctAnswer, listHistories and
        // mistakeGroups read its answers, name and subject fields.
        h.add("answerData", data);
        JsonObject o = new JsonObject();
        o.add("history", historyView(h));
        // All groups the user is in now, not only those at an earlier upload.
        o.add("syncedGroups", hasGroup ? syncedGroups(u) : new JsonArray());
        return o;
    }

    private JsonObject findHistory(JsonObject u, String codes, String category) {
        // Scanning the whole list and keeping the last match returns the newest history with those
        // codes and category, skipping canceled ones.
        JsonObject found = null;
        for (JsonObject h : histories)
            if (str(h, "userId").equals(str(u, "id")) && codes.equals(str(h, "codes")) && category.equals(str(h, "category"))
                    && !"canceled".equals(str(h, "status"))) found = h;
        return found;
    }

    private JsonObject historyById(JsonObject u, String id) {
        // Canceled histories are found too; another user's history id gives 1202, like an unknown
        // one.
        for (JsonObject h : histories) if (str(h, "userId").equals(str(u, "id")) && id.equals(str(h, "_id"))) return h;
        throw new ApiError(1202, "记录不存在");
    }

    private Object selfCheck(Req r) {
        JsonObject u = r.user();
        // markerId, spaces removed, is matched against the codes of a subjective upload.
        JsonObject h = findHistory(u, r.p("markerId").replace(" ", ""), "subjective");
        JsonObject o = new JsonObject();
        o.addProperty("started", h != null);
        if (h == null) {
            o.addProperty("finished", false);
            return o;
        }
        JsonObject data = h.getAsJsonObject("answerData");
        int total = 0, wrong = 0, right = 0, unsure = 0, open = 0;
        for (JsonElement e : data.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            total++;
            // An unrecognized answer counts only toward total; correct 1 is right, 2 unsure, and
            // anything else, a missing value included, wrong.
            if (a.has("notRecognize") && a.get("notRecognize").getAsInt() == 1) { open++; continue; }
            int c = a.has("correct") ? a.get("correct").getAsInt() : 0;
            if (c == 1) right++; else if (c == 2) unsure++; else wrong++;
        }
        // Three answers, one unrecognized, one with correct 1 and one with correct 0, give total
        // 3, right 1, wrong 1 and finished false.
        o.addProperty("finished", open == 0);
        o.addProperty("totalTopics", total);
        o.addProperty("wrongTopics", wrong);
        o.addProperty("rightTopics", right);
        o.addProperty("unsureTopics", unsure);
        o.add("answerData", data);
        o.add("history", historyView(h));
        // hasGroup as stored at upload decides whether groups are listed; the list itself is the
        // user's current groups.
        o.add("syncedGroups", h.get("hasGroup").getAsBoolean() ? syncedGroups(u) : new JsonArray());
        return o;
    }

    /** The student corrects a misread objective answer: the given letters replace it and it is marked again. */
    private Object correctAnswer(Req r) {
        JsonObject u = r.user();
        // Searches all of the user's histories, canceled ones included, and changes the first
        // answer with that id in place.
        for (JsonObject h : histories) {
            if (!str(h, "userId").equals(str(u, "id"))) continue;
            for (JsonElement e : h.getAsJsonObject("answerData").getAsJsonArray("answers")) {
                JsonObject a = e.getAsJsonObject();
                if (!r.g(1).equals(str(a, "_id"))) continue;
                a.addProperty("answer", r.p("text"));
                // notRecognize 0 makes the answer count in mistakes and in selfCheck's totals.
                a.addProperty("notRecognize", 0);
                // Text "b a" against right answer "AB" gives correct 1.
                a.addProperty("correct", letters(r.p("text")).equals(letters(str(a, "rightAnswer"))) ? 1 : 0);
                return new JsonObject();
            }
        }
        throw new ApiError(1203, "题目不存在");
    }

    private Object listHistories(Req r) {
        JsonObject u = r.user();
        Map<String, JsonObject> books = new LinkedHashMap<>();
        // Walking backwards gives newest uploads first, and the LinkedHashMap orders books by
        // their newest item: uploads A (book X), B (book Y), C (book X) give X: [C, A], then Y:
        // [B].
        for (int i = histories.size() - 1; i >= 0; i--) {
            JsonObject h = histories.get(i);
            if (!str(h, "userId").equals(str(u, "id"))) continue;
            JsonObject data = h.getAsJsonObject("answerData");
            String bookName = str(data, "name");
            JsonObject book = books.get(bookName);
            if (book == null) {
                book = new JsonObject();
                book.addProperty("title", bookName);
                book.addProperty("bookName", bookName);
                book.add("items", new JsonArray());
                books.put(bookName, book);
            }
            JsonObject item = historyView(h);
            int total = data.getAsJsonArray("answers").size();
            // Page counts are fixed at 1, matching the single page each upload keeps; canceled
            // histories are listed too, with status "canceled".
            item.addProperty("totalPages", 1);
            item.addProperty("alreadyCheckPages", 1);
            item.addProperty("hasGroup", h.get("hasGroup").getAsBoolean());
            item.addProperty("totalTopics", total);
            item.addProperty("mistakeTopics", mistakes(data).size());
            book.getAsJsonArray("items").add(item);
        }
        JsonArray list = new JsonArray();
        for (JsonObject b : books.values()) list.add(b);
        JsonObject o = new JsonObject();
        o.add("histories", list);
        return o;
    }

    private static List<JsonObject> mistakes(JsonObject data) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            // Recognized means notRecognize absent or 0; only correct exactly 0 counts, so unsure
            // answers (2) and answers without correct are left out.
            boolean recognized = !a.has("notRecognize") || a.get("notRecognize").getAsInt() == 0;
            if (recognized && a.has("correct") && a.get("correct").getAsInt() == 0) list.add(a);
        }
        return list;
    }

    private Object cancelHistory(Req r) {
        JsonObject h = historyById(r.user(), r.g(1));
        // The history stays in place: listHistories and historyById still show it, while
        // findHistory and mistakeGroups skip it from now on.
        h.addProperty("status", "canceled");
        h.addProperty("synced", false);
        return new JsonObject();
    }

    private Object syncText(Req r) {
        JsonObject u = r.user();
        JsonObject h = historyById(u, r.g(1));
        StringBuilder names = new StringBuilder();
        // Names of the user's current groups, joined with "、".
        for (JsonElement g : syncedGroups(u)) names.append(names.length() > 0 ? "、" : "").append(str(g.getAsJsonObject(), "fullname"));
        JsonObject o = new JsonObject();
        // A canceled history wins over everything else; otherwise hasGroup as stored at upload
        // picks the message.
        o.addProperty("message", "canceled".equals(str(h, "status")) ? "已撤回同步"
                : h.get("hasGroup").getAsBoolean() ? "已同步给班级：" + names : "你还没有加入班级，诊断结果未同步");
        return o;
    }

    /** Wrong-book summary: recognized wrong answers of the user's live histories, per subject. */
    private Object mistakeGroups(Req r) {
        JsonObject u = r.user();
        Map<String, JsonObject> bySubject = new LinkedHashMap<>();
        for (JsonObject h : histories) {
            if (!str(h, "userId").equals(str(u, "id")) || "canceled".equals(str(h, "status"))) continue;
            JsonObject data = h.getAsJsonObject("answerData");
            JsonArray subjects = data.getAsJsonArray("subject");
            // The first subject of the upload, or "数学" when it has none.
            String subject = subjects == null || subjects.size() == 0 ? "数学" : subjects.get(0).getAsString();
            int count = mistakes(data).size();
            // Histories without mistakes add no subject entry, so a subject appears only with a
            // count above 0.
            if (count == 0) continue;
            JsonObject g = bySubject.computeIfAbsent(subject, s -> {
                JsonObject n = new JsonObject();
                n.addProperty("quizSubject", s);
                n.addProperty("count", 0);
                n.addProperty("latest", 0L);
                return n;
            });
            // Counts add up over histories and latest keeps the newest updatedAtMs; subjects
            // appear in the order first met, oldest upload first.
            g.addProperty("count", g.get("count").getAsInt() + count);
            g.addProperty("latest", Math.max(g.get("latest").getAsLong(), h.get("updatedAtMs").getAsLong()));
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : bySubject.values()) list.add(g);
        JsonObject o = new JsonObject();
        o.add("subjectHistoryGroup", list);
        return o;
    }

    private Object saveNote(Req r) {
        JsonObject u = r.user();
        JsonObject note = null;
        // An id only finds a note of the same user; the last match is kept.
        for (JsonObject n : notes) if (!r.p("id").isEmpty() && r.p("id").equals(str(n, "id")) && str(n, "userId").equals(str(u, "id"))) note = n;
        if (note == null) {
            // A sent id that is not found gives 1204 rather than creating a note.
            if (!r.p("id").isEmpty()) throw new ApiError(1204, "笔记不存在");
            note = new JsonObject();
            note.addProperty("id", "n" + (++counter));
            note.addProperty("userId", str(u, "id"));
            notes.add(note);
        }
        // Every parameter except id is stored as a string, replacing earlier values under the same
        // key; a JSON body is not read.
        for (Map.Entry<String, String> e : r.params.entrySet()) if (!e.getKey().equals("id")) note.addProperty(e.getKey(), e.getValue());
        JsonObject o = new JsonObject();
        o.addProperty("id", str(note, "id"));
        return o;
    }

    // ---------------------------------------------------------------- products, media, purchases

    private JsonObject product(String id) {
        JsonObject p = products.get(id);
        // 1300 for an unknown product id; recordPlay calls it only for this check.
        if (p == null) throw new ApiError(1300, "产品不存在");
        return p;
    }

    private static JsonObject pack(JsonObject product, int type) {
        // First sales pack with that type, null when there is none.
        for (JsonElement e : product.getAsJsonArray("salesPacks")) if (e.getAsJsonObject().get("type").getAsInt() == type) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject packByContent(JsonObject product, int contentType) {
        // By content type instead: this code uses 2 for the audio pack and 3 for the video pack.
        for (JsonElement e : product.getAsJsonArray("salesPacks")) if (e.getAsJsonObject().get("contentType").getAsInt() == contentType) return e.getAsJsonObject();
        return null;
    }

    private static int packPrice(JsonObject product, JsonObject pack, List<String> catalogIds) {
        // saleStyle 1 is a fixed price for the whole pack and ignores catalogIds; otherwise the
        // price sums catalog prices, all catalogs when catalogIds is null. Catalogs c1 at 300 and
        // c2 at 500 give 800 for null and 500 for [c2].
        if (pack.get("saleStyle").getAsInt() == 1) return pack.get("totalPrice").getAsInt();
        int sum = 0;
        for (JsonElement e : product.getAsJsonArray("catalogs")) {
            JsonObject c = e.getAsJsonObject();
            if (catalogIds == null || catalogIds.contains(str(c, "id"))) sum += c.get("price").getAsInt();
        }
        return sum;
    }

    /** Whether the user bought this catalog (or the whole pack) of the product's pack with that content type. */
    private boolean owns(JsonObject u, String productId, int contentType, String catalogId) {
        // Guests own nothing, and a product without a pack of that content type is never owned.
        if (u == null) return false;
        JsonObject pack = packByContent(product(productId), contentType);
        if (pack == null) return false;
        for (JsonObject b : purchases) {
            // A purchase counts when user, product and pack type all match.
            if (!str(b, "userId").equals(str(u, "id")) || !str(b, "productId").equals(productId)
                    || b.get("salesPackType").getAsInt() != pack.get("type").getAsInt()) continue;
            JsonArray ids = b.getAsJsonArray("catalogIds");
            // An empty catalogIds list is the whole pack; a null catalogId asks whether any
            // purchase of the pack exists, so with [c1] bought, catalog c2 is not owned but null
            // answers true.
            if (ids.size() == 0 || catalogId == null || ids.contains(new JsonPrimitive(catalogId))) return true;
        }
        return false;
    }

    private JsonObject onlineBook(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", str(p, "_id"));
        o.addProperty("hasCatalog", true);
        o.addProperty("psn", str(p, "psn"));
        JsonObject basic = new JsonObject();
        basic.addProperty("coverUrl", str(p, "coverUrl"));
        basic.addProperty("title", str(p, "title"));
        o.add("basicInfo", basic);
        // hasAnalysis is false when the product lacks the key; hasAudio is true when there is an
        // audio pack (content type 2).
        o.addProperty("hasAnalysis", p.has("hasAnalysis") && p.get("hasAnalysis").getAsBoolean());
        o.addProperty("hasAudio", packByContent(p, 2) != null);
        o.addProperty("categoryType", p.get("categoryType").getAsInt());
        o.addProperty("virtualCatalog", "");
        o.addProperty("online", 2);
        o.addProperty("onlineTip", 0);
        JsonArray types = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("salesPacks")) types.add(String.valueOf(e.getAsJsonObject().get("type").getAsInt()));
        o.add("salesPackTypesList", types);
        return o;
    }

    private Object boughtProducts(Req r) {
        JsonObject u = r.user();
        JsonArray list = new JsonArray();
        // Newest purchase first; each purchase record is its own entry, so a product bought as two
        // packs appears twice.
        for (int i = purchases.size() - 1; i >= 0; i--) {
            JsonObject b = purchases.get(i);
            if (!str(b, "userId").equals(str(u, "id"))) continue;
            JsonObject p = product(str(b, "productId"));
            JsonObject pack = pack(p, b.get("salesPackType").getAsInt());
            JsonObject o = new JsonObject();
            o.addProperty("boughtAt", b.get("boughtAt").getAsLong());
            // One year after buying: 365 × 24 × 3600 × 1000 = 31,536,000,000 ms.
            o.addProperty("expiration", b.get("boughtAt").getAsLong() + 365L * 24 * 3600 * 1000);
            o.addProperty("salesPackType", String.valueOf(b.get("salesPackType").getAsInt()));
            // Content type 1 is reported when the product no longer has a pack of the bought type.
            o.addProperty("salesPackContentType", pack == null ? 1 : pack.get("contentType").getAsInt());
            o.addProperty("isNewIcon", b.get("isNewIcon").getAsBoolean());
            o.add("product", onlineBook(p));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("products", list);
        return o;
    }

    /**
     * Clears isNewIcon on the user's purchases of the product, of one pack type when salesPackType
     * is sent and of all otherwise; matching nothing is not an error.
     */
    private Object clearNew(Req r) {
        JsonObject u = r.user();
        for (JsonObject b : purchases)
            if (str(b, "userId").equals(str(u, "id")) && str(b, "productId").equals(r.g(1))
                    && (r.p("salesPackType").isEmpty() || r.p("salesPackType").equals(String.valueOf(b.get("salesPackType").getAsInt()))))
                b.addProperty("isNewIcon", false);
        return new JsonObject();
    }

    private JsonObject audio(JsonObject u, JsonObject p, JsonObject catalog, JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("audioId", str(a, "audioId"));
        o.addProperty("title", str(a, "title"));
        o.addProperty("duration", a.get("duration").getAsLong());
        o.addProperty("lrcContent", str(a, "lrcContent"));
        o.addProperty("topicId", str(a, "topicId"));
        o.addProperty("catalogId", str(catalog, "id"));
        o.addProperty("productId", str(p, "_id"));
        o.addProperty("productTitle", str(p, "title"));
        // Locked unless free or its catalog was bought under the audio pack (content type 2).
        o.addProperty("isLock", !a.get("free").getAsBoolean() && !owns(u, str(p, "_id"), 2, str(catalog, "id")));
        // Every audio URL points to the static media path, which serves one second of silence for
        // .wav.
        o.addProperty("audioUrl", url + "/static/media/" + str(a, "audioId") + ".wav");
        return o;
    }

    /** Play list of a product's audios; locked audios are those neither free nor bought. */
    private Object medias(Req r) {
        // Guests are allowed: with no user every audio that is not free is locked and nothing is
        // current.
        JsonObject u = r.optUser();
        JsonObject p = product(r.g(1));
        JsonObject pack = packByContent(p, 2);
        if (pack == null) throw new ApiError(1301, "该产品没有音频");
        JsonArray catalogs = new JsonArray();
        JsonObject current = null;
        // plays holds one audio id per product, the last one recordPlay stored; "" when none.
        String played = u == null ? "" : str(u.getAsJsonObject("plays"), str(p, "_id"));
        int total = 0;
        long duration = 0;
        for (JsonElement ce : p.getAsJsonArray("catalogs")) {
            JsonObject c = ce.getAsJsonObject();
            JsonObject cat = new JsonObject();
            cat.addProperty("title01", str(c, "name"));
            cat.addProperty("title02", "");
            cat.addProperty("catalogId", str(c, "id"));
            JsonArray audios = new JsonArray();
            for (JsonElement ae : c.getAsJsonArray("audios")) {
                JsonObject a = audio(u, p, c, ae.getAsJsonObject());
                // current_playing is that audio's entry if it still exists in the catalogs, else
                // null.
                if (str(a, "audioId").equals(played)) current = a;
                audios.add(a);
                total++;
                duration += a.get("duration").getAsLong();
            }
            cat.add("audios", audios);
            catalogs.add(cat);
        }
        JsonObject info = new JsonObject();
        info.addProperty("product_id", str(p, "_id"));
        info.addProperty("cover_url", str(p, "coverUrl"));
        info.addProperty("title", str(p, "title"));
        info.addProperty("total", total);
        info.addProperty("duration", duration);
        info.addProperty("is_online", true);
        // True as soon as any purchase of the audio pack exists, even of a single catalog.
        info.addProperty("is_purchased", owns(u, str(p, "_id"), 2, null));
        info.addProperty("version", 1);
        info.addProperty("salePackType", pack.get("type").getAsInt());
        // Product "p1" with pack type 2 gives "p1-2".
        info.addProperty("salePackId", str(p, "_id") + "-" + pack.get("type").getAsInt());
        info.addProperty("salePackName", str(pack, "name"));
        info.addProperty("categoryType", p.get("categoryType").getAsInt());
        JsonObject list = new JsonObject();
        list.add("catalogs", catalogs);
        JsonObject o = new JsonObject();
        o.add("product", info);
        o.add("play_list", list);
        o.add("current_playing", current == null ? JsonNull.INSTANCE : current);
        return o;
    }

    private Object recordPlay(Req r) {
        JsonObject u = r.user();
        // Checks only that the product exists (1300 otherwise); the media id replaces the previous
        // one for this product and is not itself checked.
        product(r.g(1));
        u.getAsJsonObject("plays").addProperty(r.g(1), r.g(2));
        return new JsonObject();
    }

    private Object videos(Req r) {
        JsonObject u = r.optUser();
        JsonObject p = product(r.g(1));
        // pack may be null; salesPackType is then 0 and videos that are not free cannot be played.
        JsonObject pack = packByContent(p, 3);
        JsonArray list = new JsonArray();
        for (JsonElement ce : p.getAsJsonArray("catalogs")) {
            JsonObject c = ce.getAsJsonObject();
            for (JsonElement ve : c.getAsJsonArray("videos")) {
                JsonObject v = ve.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("videoId", str(v, "videoId"));
                o.addProperty("videoName", str(v, "videoName"));
                o.addProperty("videoUrl", url + "/static/media/" + str(v, "videoId") + ".mp4");
                o.addProperty("lastPosition", 0);
                // The reverse of audio's isLock: free, or its catalog bought under the video pack
                // (content type 3).
                o.addProperty("canPlay", v.get("free").getAsBoolean() || owns(u, str(p, "_id"), 3, str(c, "id")));
                o.addProperty("productId", str(p, "_id"));
                o.addProperty("catalogId", str(c, "id"));
                o.addProperty("salesPackType", pack == null ? 0 : pack.get("type").getAsInt());
                o.addProperty("referer", url);
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("videos", list);
        return o;
    }

    /** The settlement view of a product (type=shopping): its sales packs with their catalogs and prices. */
    private Object shoppingProduct(Req r) {
        JsonObject p = product(r.g(1));
        JsonObject o = new JsonObject();
        o.addProperty("_id", str(p, "_id"));
        JsonObject basic = new JsonObject();
        basic.addProperty("title", str(p, "title"));
        o.add("basicInfo", basic);
        JsonArray packs = new JsonArray();
        boolean first = true;
        for (JsonElement pe : p.getAsJsonArray("salesPacks")) {
            JsonObject pk = pe.getAsJsonObject();
            JsonObject s = new JsonObject();
            s.addProperty("type", pk.get("type").getAsInt());
            s.addProperty("saleStyle", pk.get("saleStyle").getAsInt());
            s.addProperty("name", str(pk, "name"));
            // The listed price is for the whole pack, every catalog when it is sold per catalog.
            s.addProperty("totalPrice", packPrice(p, pk, null));
            // Only the first pack starts selected, and no catalog is.
            s.addProperty("isSelected", first);
            JsonArray catalogs = new JsonArray();
            for (JsonElement ce : p.getAsJsonArray("catalogs")) {
                JsonObject c = ce.getAsJsonObject();
                JsonObject cat = new JsonObject();
                cat.addProperty("id", str(c, "id"));
                cat.addProperty("name", str(c, "name"));
                cat.addProperty("serialLvl1", c.get("serialLvl1").getAsInt());
                cat.addProperty("level", 1);
                cat.addProperty("isLeaf", true);
                // Catalog prices belong to the product, so every pack lists the same catalogs at
                // the same prices.
                cat.addProperty("price", c.get("price").getAsInt());
                cat.addProperty("isSelected", false);
                catalogs.add(cat);
            }
            s.add("catalogs", catalogs);
            packs.add(s);
            first = false;
        }
        o.add("salesPacks", packs);
        return o;
    }

    /** Prices a choice of sales packs (info) or buys it with coins (pay: payCoins must equal the total). */
    private Object buy(Req r, boolean pay) {
        JsonObject u = r.user();
        if (r.json == null) throw new ApiError(1400, "缺少购买信息");
        JsonObject p = product(str(r.json, "productId"));
        // Each chosen entry names a salesPackType and, for packs sold per catalog, a catalogIds
        // array.
        JsonArray chosen = r.json.getAsJsonArray("salesPacks");
        if (chosen == null || chosen.size() == 0) throw new ApiError(1401, "请选择要购买的内容");
        int total = 0;
        JsonArray packs = new JsonArray();
        List<JsonObject> bought = new ArrayList<>();
        StringBuilder content = new StringBuilder(str(p, "title"));
        for (JsonElement e : chosen) {
            JsonObject c = e.getAsJsonObject();
            JsonObject pack = pack(p, c.get("salesPackType").getAsInt());
            if (pack == null) throw new ApiError(1402, "销售包不存在");
            List<String> ids = new ArrayList<>();
            if (c.has("catalogIds") && c.get("catalogIds").isJsonArray())
                for (JsonElement id : c.getAsJsonArray("catalogIds")) ids.add(id.getAsString());
            // After the next check whole is true exactly for saleStyle 1, since a per-catalog pack
            // with no ids is refused with 1401.
            boolean whole = pack.get("saleStyle").getAsInt() == 1 || ids.isEmpty();
            if (pack.get("saleStyle").getAsInt() != 1 && ids.isEmpty()) throw new ApiError(1401, "请选择要购买的章节");
            // Ids that match no catalog add nothing to the price and are left out of the reply's
            // list, but the purchase record keeps them as sent.
            total += packPrice(p, pack, whole ? null : ids);
            JsonObject s = new JsonObject();
            s.addProperty("salesPackType", String.valueOf(pack.get("type").getAsInt()));
            s.addProperty("name", str(pack, "name"));
            JsonArray catalogIds = new JsonArray();
            StringBuilder detail = new StringBuilder();
            for (JsonElement ce : p.getAsJsonArray("catalogs")) {
                JsonObject cat = ce.getAsJsonObject();
                if (!whole && !ids.contains(str(cat, "id"))) continue;
                JsonObject id = new JsonObject();
                id.addProperty("id", str(cat, "id"));
                catalogIds.add(id);
                detail.append(detail.length() > 0 ? "、" : "").append(str(cat, "name"));
            }
            // "全部" for a whole pack, else the chosen catalog names in product order joined with
            // "、".
            s.addProperty("detailName", whole ? "全部" : detail.toString());
            s.add("catalogIds", catalogIds);
            packs.add(s);
            // The trade content is the product title followed by each chosen pack's name.
            content.append(" ").append(str(pack, "name"));
            JsonObject b = new JsonObject();
            b.addProperty("userId", str(u, "id"));
            b.addProperty("productId", str(p, "_id"));
            b.addProperty("salesPackType", pack.get("type").getAsInt());
            JsonArray kept = new JsonArray();
            if (!whole) for (String id : ids) kept.add(id);
            b.add("catalogIds", kept);
            b.addProperty("isNewIcon", true);
            bought.add(b);
        }
        // info stops here: the price and the priced packs are returned, and nothing is stored or
        // charged.
        if (!pay) {
            JsonObject o = new JsonObject();
            o.add("product", onlineBook(p));
            o.addProperty("totalPrice", total);
            o.add("salesPacks", packs);
            return o;
        }
        // payCoins must equal the total just computed: a total of 800 with payCoins 700 gives
        // 1403, so a price that changed since the info call is not charged.
        if (!r.json.has("payCoins") || r.json.get("payCoins").getAsInt() != total) throw new ApiError(1403, "价格已变化，请重新确认");
        int coins = u.get("coins").getAsInt();
        // The balance is checked and charged only after every other check passed, and all
        // purchases of the call get the same boughtAt.
        if (coins < total) throw new ApiError(1404, "学币余额不足");
        u.addProperty("coins", coins - total);
        long now = System.currentTimeMillis();
        for (JsonObject b : bought) {
            b.addProperty("boughtAt", now);
            purchases.add(b);
        }
        JsonObject t = new JsonObject();
        t.addProperty("content", content.toString());
        t.addProperty("pay_method", 0);
        t.addProperty("created_at", now);
        // Trade ids come from the shared counter, e.g. "T1043".
        t.addProperty("trade_id", "T" + (++counter));
        t.addProperty("coins", total);
        t.addProperty("note", "");
        t.addProperty("ext_trade_id", "");
        t.addProperty("app", "senior");
        t.addProperty("valid_start_time", iso(now));
        // Validity runs one year from now in ISO form, the same span boughtProducts reports.
        t.addProperty("valid_end_time", iso(now + 365L * 24 * 3600 * 1000));
        u.getAsJsonArray("trades").add(t);
        JsonObject o = new JsonObject();
        o.addProperty("tradeId", str(t, "trade_id"));
        // The answer carries the balance after the charge.
        o.addProperty("coins", coins - total);
        return o;
    }

    private Object qrDispatch(Req r) {
        // The QR text is the exact key into the seed's qrcodes, and the stored value is returned
        // as it is.
        JsonElement qr = seed.getAsJsonObject("qrcodes").get(r.p("rawContent"));
        if (qr == null) throw new ApiError(1500, "无法识别的二维码");
        return qr;
    }

    // ---------------------------------------------------------------- coins, orders, payment

    private Object coins(Req r) {
        JsonObject u = r.user();
        JsonObject o = new JsonObject();
        o.addProperty("coins", u.get("coins").getAsInt());
        o.addProperty("card_count", 0);
        long latest = 0;
        // latest_date is the newest trade's created_at, 0 with no trades; card_count is always 0.
        for (JsonElement t : u.getAsJsonArray("trades")) latest = Math.max(latest, t.getAsJsonObject().get("created_at").getAsLong());
        o.addProperty("latest_date", latest);
        return o;
    }

    private Object orderHistory(Req r) {
        JsonObject u = r.user();
        JsonArray list = new JsonArray();
        for (JsonObject order : orders.values()) {
            // Only this user's paid orders, in creation order; amount is in hundredths of a yuan,
            // as channelPayment formats it, and created_at is the payment time.
            if (!str(order, "userId").equals(str(u, "id")) || !order.get("paid").getAsBoolean()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("uuid", str(order, "orderId"));
            o.addProperty("content", str(order, "content"));
            o.addProperty("type", 1);
            o.addProperty("actual_amount", order.get("amount").getAsInt());
            o.addProperty("total_amount", order.get("coins").getAsInt());
            o.addProperty("created_at", order.get("paidAt").getAsLong());
            o.addProperty("payment_sp_text", str(order, "channelText"));
            o.addProperty("app", "senior");
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("coins", u.get("coins").getAsInt());
        o.add("orders", list);
        return o;
    }

    private Object tradeHistory(Req r) {
        JsonObject u = r.user();
        JsonArray list = new JsonArray();
        JsonArray trades = u.getAsJsonArray("trades");
        // Newest trade first; the stored trade objects are returned as they are.
        for (int i = trades.size() - 1; i >= 0; i--) list.add(trades.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("coins", u.get("coins").getAsInt());
        o.add("trades", list);
        return o;
    }

    /** A new, unpaid recharge order id. */
    private Object newOrder(Req r) {
        JsonObject u = r.user();
        JsonObject order = new JsonObject();
        // "O", the current milliseconds and the counter; amount and coins stay 0 until
        // channelPayment fills them.
        String id = "O" + System.currentTimeMillis() + (++counter);
        order.addProperty("orderId", id);
        order.addProperty("userId", str(u, "id"));
        order.addProperty("paid", false);
        order.addProperty("amount", 0);
        order.addProperty("coins", 0);
        order.addProperty("content", "");
        order.addProperty("channelText", "");
        orders.put(id, order);
        JsonObject o = new JsonObject();
        o.addProperty("orderId", id);
        o.addProperty("error", "");
        o.addProperty("result", "ok");
        return o;
    }

    private JsonObject order(String id) {
        JsonObject order = orders.get(id);
        if (order == null) throw new ApiError(1700, "订单不存在");
        return order;
    }

    /** Fills the order with what is bought (goods or an amount) and answers the channel's SDK parameters (or applied). */
    private Object channelPayment(Req r) {
        JsonObject u = r.user();
        JsonObject order = order(r.p("out_trade_no"));
        // An order can only be filled by the user who created it, 1701 otherwise.
        if (!str(order, "userId").equals(str(u, "id"))) throw new ApiError(1701, "订单不属于当前用户");
        String channel = r.g(1);
        order.addProperty("channel", channel);
        order.addProperty("channelText", channel.equals("alipay") ? "支付宝" : channel.equals("weixin") ? "微信" : "QQ钱包");
        order.addProperty("goodsFrom", r.p("goods_from"));
        order.addProperty("extOrderIds", r.p("ext_order_ids"));
        JsonObject goods = null;
        // goods_id is compared with the decimal text of each goods id; the last match wins.
        for (JsonElement g : seed.getAsJsonArray("goods")) if (r.p("goods_id").equals(String.valueOf(g.getAsJsonObject().get("id").getAsInt()))) goods = g.getAsJsonObject();
        // An explicit amount wins over goods, and coins equal the amount: amount 1250 gives
        // content "充值12.50元" and 1250 coins.
        if (!r.p("amount").isEmpty()) {
            int amount = Integer.parseInt(r.p("amount"));
            order.addProperty("amount", amount);
            order.addProperty("coins", amount);
            order.addProperty("content", "充值" + String.format("%d.%02d", amount / 100, amount % 100) + "元");
        } else if (goods != null) {
            order.addProperty("amount", goods.get("price").getAsInt());
            order.addProperty("coins", goods.get("coins").getAsInt());
            order.addProperty("content", str(goods, "name"));
        } else if (r.p("ext_order_ids").isEmpty()) {
            throw new ApiError(1702, "商品不存在");
        }
        JsonObject o = new JsonObject();
        // In applied mode the order is filled all the same but no SDK parameters are returned; an
        // order becomes paid only through /_test/orders/{id}/paid.
        if (channelApplied) {
            o.addProperty("amount", 0);
            o.addProperty("applied", true);
            return o;
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        // Seconds, the unit the WeChat and QQ parameters carry.
        long ts = System.currentTimeMillis() / 1000;
        if (channel.equals("alipay")) {
            // The amount goes into the string as the stored integer, unconverted.
            o.addProperty("orderStr", "out_trade_no=" + str(order, "orderId") + "&total_amount=" + order.get("amount").getAsInt() + "&sign=stub");
        } else if (channel.equals("weixin")) {
            o.addProperty("appid", "wxstub");
            o.addProperty("partnerid", "stub");
            o.addProperty("prepayid", "prepay" + str(order, "orderId"));
            o.addProperty("noncestr", nonce);
            o.addProperty("timestamp", String.valueOf(ts));
            o.addProperty("package", "Sign=WXPay");
            o.addProperty("sign", "stub");
        } else {
            // tokenId, nonce, bargainorId, sig, sigType and a positive timeStamp are the fields
            // PayApi.checkParams tests beyond those of BaseApi.
            o.addProperty("appId", "qqstub");
            o.addProperty("tokenId", "token" + str(order, "orderId"));
            o.addProperty("nonce", nonce);
            o.addProperty("timeStamp", ts);
            o.addProperty("bargainorId", "stub");
            o.addProperty("sig", "stub");
            o.addProperty("sigType", "HMAC-SHA1");
        }
        return o;
    }

    /** Unpaid until a test calls /_test/orders/{id}/paid. */
    private Object paidStatus(Req r) {
        JsonObject o = new JsonObject();
        // Unknown orders give 1700; no login is needed.
        o.addProperty("paid", order(r.p("out_trade_no")).get("paid").getAsBoolean());
        return o;
    }

    private Object clientBack(Req r) {
        JsonObject order = order(r.p("out_trade_no"));
        // Only records the failure parameter on the order; paid is not touched and no login is
        // needed.
        order.addProperty("clientBack", r.p("failure"));
        return new JsonObject();
    }

    private void markPaid(JsonObject order) {
        // A paid order is left as it is, so coins are credited once however often this runs.
        if (order.get("paid").getAsBoolean()) return;
        order.addProperty("paid", true);
        order.addProperty("paidAt", System.currentTimeMillis());
        JsonObject u = users.get(str(order, "userId"));
        // The coins fixed by channelPayment are added to the owner's balance; an order that was
        // never filled credits 0.
        u.addProperty("coins", u.get("coins").getAsInt() + order.get("coins").getAsInt());
        System.out.println("[stubserver] order " + str(order, "orderId") + " paid: +" + order.get("coins").getAsInt() + " coins");
    }

    // ---------------------------------------------------------------- helpers

    private static String str(JsonObject o, String key) {
        // Null objects, missing keys and JSON null all give ""; primitives come back as text, so
        // the number 5 gives "5".
        if (o == null) return "";
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String iso(long ms) {
        // A new formatter each call, since SimpleDateFormat is not thread-safe; the output is UTC
        // with milliseconds and a literal Z.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static void parseForm(String s, Map<String, String> into) {
        // Splitting before decoding keeps an encoded %26 inside its value.
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            // A pair without "=" is a key with value ""; both parts are URL-decoded ("+" becomes a
            // space), a pair that fails to decode is skipped, and a later pair replaces an earlier
            // one, so "a=1&b&a=2" gives a=2 and b="".
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) { }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            // Lowercase hex, two digits per byte, 32 characters in all; used for ETags and
            // md5Verify.
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
