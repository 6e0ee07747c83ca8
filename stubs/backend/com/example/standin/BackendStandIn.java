package com.example.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (not the real server, which is not available here): one small
 * HTTP server on 127.0.0.1 serving both path families the app calls, this app's backend under
 * {@link #API} and the storefront API under {@code /api/v1/}. It keeps its state in memory while it
 * runs and computes every answer from the requests. Each area adds its endpoints in its own file
 * through {@link #route}; the shared helpers (form/query parsing, Bearer check, JSON replies) and
 * the accounts and sessions live here.
 */
public final class BackendStandIn {
    /** The path of BuildConfig.API_BASE_URL. */
    public static final String API = "/apiasankabinet/";
    private static BackendStandIn shared;

    public interface Handler { Reply handle(Call call) throws Exception; }

    /** A reply: status, content type and body. */
    public static final class Reply {
        final int status; final String type; final String body;
        Reply(int status, String type, String body) { this.status = status; this.type = type; this.body = body; }
    }

    /** Thrown by a check; becomes its reply. */
    public static final class Refused extends Exception {
        final Reply reply;
        public Refused(Reply reply) { super(reply.body); this.reply = reply; }
    }

    /** One account, keyed by its mobile; the areas keep what they need in it. */
    public static final class Account {
        public final String mobile;
        public String passwordHash = "";
        public boolean mobileVerified;
        public String googleSubject = "", email = "";
        public final Map<String, String> profile = new ConcurrentHashMap<>();
        public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
        Account(String mobile) { this.mobile = mobile; }
        public boolean hasPassword() { return !passwordHash.isEmpty(); }
    }

    /** A signed-in session: the account it belongs to and its expiry in epoch seconds. */
    public static final class Session {
        public final String token; public final Account account; public final long expiresAt;
        Session(String token, Account account, long expiresAt) { this.token = token; this.account = account; this.expiresAt = expiresAt; }
    }

    /** One request: method, path below the family's root, query, form body and headers. */
    public static final class Call {
        public final String method, path;
        public final Map<String, String> query, form;
        public final String body;
        final HttpExchange exchange;
        Call(HttpExchange exchange, String path, String body) {
            this.exchange = exchange; this.method = exchange.getRequestMethod(); this.path = path; this.body = body;
            query = parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded") ? parse(body) : new HashMap<>();
        }
        public String header(String name) { String v = exchange.getRequestHeaders().getFirst(name); return v == null ? "" : v; }
        public String field(String name) { String v = form.get(name); return v == null ? "" : v; }
        public String param(String name) { String v = query.get(name); return v == null ? "" : v; }
        /** The field, refused with 422 when missing or blank. */
        public String required(String name) throws Refused {
            String v = field(name);
            if (v.trim().isEmpty()) throw new Refused(error(422, "missing_field", "missing " + name));
            return v;
        }
    }

    final Map<String, Handler> routes = new ConcurrentHashMap<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final SmsGateway sms = new SmsGateway();
    public final GoogleSignInStandIn google = new GoogleSignInStandIn();
    public final UpdateArea updates;
    public final OrderStore orders = new OrderStore();
    public final SubscriptionArea subscriptions;
    public final StorefrontStore storefront = new StorefrontStore();
    public final MarketArea marketArea;
    public final CabinetAiArea cabinetAi;
    private final HttpServer server;
    private static final SecureRandom RANDOM = new SecureRandom();

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        AuthArea.register(this);
        ProfileArea.register(this);
        PushArea.register(this);
        updates = UpdateArea.register(this);
        OrdersArea.register(this);
        subscriptions = SubscriptionArea.register(this);
        CutMasterArea.register(this);
        marketArea = MarketArea.register(this);
        StorefrontArea.register(this);
        CutOrdersArea.register(this);
        cabinetAi = CabinetAiArea.register(this);
        server.start();
    }

    public static BackendStandIn start(int port) throws IOException { return new BackendStandIn(port); }

    /**
     * One stand-in per process (tests share it), with the app's setting asankabinet.api_host
     * pointed at it.
     */
    public static synchronized BackendStandIn shared() throws IOException {
        if (shared == null) shared = start(0);
        System.setProperty("asankabinet.api_host", shared.url());
        return shared;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** Adds an endpoint: a path such as API + "auth/logout.php" or "/api/v1/…". */
    public void route(String path, Handler handler) { routes.put(path, handler); }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            String path = exchange.getRequestURI().getPath();
            Handler handler = routes.get(path);
            reply = handler == null ? error(404, "not_found", "no endpoint " + path)
                    : handler.handle(new Call(exchange, path, bytes.toString(StandardCharsets.UTF_8)));
        } catch (Refused refused) {
            reply = refused.reply;
        } catch (Exception failure) {
            failure.printStackTrace();
            reply = error(500, "server_error", String.valueOf(failure));
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) { body.write(out); }
    }

    // ---- shared helpers for the areas ----

    public static Reply json(int status, JSONObject body) { return new Reply(status, "application/json", body.toString()); }
    public static Reply json(JSONObject body) { return json(200, body); }
    /** A JSON object of key, value pairs. */
    public static JSONObject object(Object... pairs) {
        try {
            JSONObject body = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) body.put((String) pairs[i], pairs[i + 1]);
            return body;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
    /** {"ok":true} with the given pairs. */
    public static Reply ok(Object... pairs) {
        Object[] all = new Object[pairs.length + 2];
        all[0] = "ok"; all[1] = true;
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        return json(object(all));
    }
    public static Reply text(String body) { return new Reply(200, "text/plain", body); }
    public static Reply error(int status, String code, String message) {
        return json(status, object("ok", false, "code", code, "message", message));
    }

    public static Map<String, String> parse(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    /** The live session named by "Authorization: Bearer …", or 401. */
    public Session bearer(Call call) throws Refused {
        String header = call.header("Authorization");
        Session session = header.startsWith("Bearer ") ? sessions.get(header.substring(7).trim()) : null;
        if (session == null || session.expiresAt <= now()) {
            throw new Refused(error(401, "unauthorized", "invalid or expired token"));
        }
        return session;
    }

    public Account account(String mobile) { return accounts.computeIfAbsent(mobile, Account::new); }

    public Session open(Account account) {
        Session session = new Session(hex(32), account, now() + 30L * 24 * 3600);
        sessions.put(session.token, session);
        return session;
    }

    public static long now() { return System.currentTimeMillis() / 1000L; }

    public static String hex(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        StringBuilder out = new StringBuilder();
        for (byte b : value) out.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        return out.toString();
    }

    public static String digits(int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) out.append(RANDOM.nextInt(10));
        return out.toString();
    }

    public static String hash(String value) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8)))
                out.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
