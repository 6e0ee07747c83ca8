/*
 * Sends form-encoded POST requests through a Volley queue to two backends. ApiConfig endpoints are
 * authenticated with the app session token, and PARVAZ endpoints with a username and API key.
 * autoAccount gets that key by trading a bridge ticket from the first backend for an account on
 * the second. The key is kept in static fields that all instances share, guarded by the class
 * lock. Most calls fetch a fresh account or design ticket first and then post the real request
 * with it. Requests and replies are dropped once the session changes or the host activity ends.
 */
package com.example.asankabinet.market;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class OrderClient {
    /**
     * Credentials shared by every instance; ownerSession records which app session they belong to,
     * so connected() can discard them after a logout or a change of login.
     */
    private static String ownerSession = "", username = "", apiKey = "", mobile = "";
    private final Activity host;
    private final RequestQueue queue;
    /**
     * Token captured at construction; current() compares it with the stored token, so the client
     * stops working after any login change.
     */
    private final String asanSession;
    private boolean closed;

    public interface Reply { void done(JSONObject body); }
    public interface Failure { void fail(String message, String code); }

    public OrderClient(Activity host) {
        this.host = host;
        asanSession = SessionStore.token(host);
        queue = Volley.newRequestQueue(host.getApplicationContext());
    }

    /** A storefront API URL, on the storefront host's one home. */
    private String parvaz(String path) { return com.example.myapplication.ApiConfig.api(host, path); }

    public static synchronized void clear() { ownerSession = username = apiKey = mobile = ""; }
    /**
     * Wipes the cache and returns false when there is no login or the login token differs from
     * ownerSession; otherwise it returns true only when both username and key are non-empty.
     */
    public static synchronized boolean connected(Context context) {
        if (!SessionStore.hasLogin(context) || !ownerSession.equals(SessionStore.token(context))) {
            clear();
            return false;
        }
        return !username.isEmpty() && !apiKey.isEmpty();
    }
    /**
     * Returns an empty map, never null, when not connected; otherwise it returns username, api_key
     * and mobile.
     */
    static synchronized Map<String, String> storefrontCredentials(Context context) {
        if (!connected(context)) return Collections.emptyMap();
        return params("username", username, "api_key", apiKey, "mobile", mobile);
    }

    /**
     * Checked before each request and again in each callback; once it is false, posts fail with
     * session_changed and pending replies are ignored without calling either callback.
     */
    private boolean current() {
        return !closed && !host.isFinishing() && !host.isDestroyed()
                && SessionStore.hasLogin(host) && asanSession.equals(SessionStore.token(host));
    }

    /**
     * Requests are tagged with this instance, so cancelAll removes only this client's requests;
     * closed also makes current() false for any callback still delivered.
     */
    public void close() {
        closed = true;
        queue.cancelAll(this);
        queue.stop();
    }

    /**
     * Arguments are read as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * on the last key, and a repeated key keeps its later value.
     */
    public static Map<String, String> params(String... values) {
        Map<String, String> out = new HashMap<>();
        for (int i = 0; i < values.length; i += 2) out.put(values[i], values[i + 1]);
        return out;
    }

    private void post(String url, Map<String, String> fields, boolean asanAuth, Reply reply, Failure failure) {
        if (!current()) { failure.fail("نشست آسان کابینت تغییر کرده است.", "session_changed"); return; }
        // Copied so the access token can be added without changing the caller's map; this copy is
        // both the form body and the map passed to reportFailure.
        Map<String, String> body = new HashMap<>(fields);
        if (asanAuth) body.put("access_token", asanSession);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    if (!current()) return;
                    try {
                        JSONObject object = new JSONObject(response);
                        // Success depends on the backend: app-session endpoints need "ok": true,
                        // the others need "status": 1; anything else fails with message and then
                        // error_code, falling back to code and then "server".
                        boolean ok = asanAuth ? object.optBoolean("ok") : object.optInt("status") == 1;
                        if (ok) reply.done(object);
                        else reportFailure(url, body, object.optString("message", "عملیات انجام نشد."),
                                object.optString("error_code", object.optString("code", "server")), failure);
                    } catch (Exception error) {
                        // Catches bodies that are not JSON, and also any exception thrown from
                        // reply.done, which is then reported as invalid_response.
                        reportFailure(url, body, "پاسخ سرور قابل پردازش نیست.", "invalid_response", failure);
                    }
                },
                error -> {
                    if (!current()) return;
                    String message = "ارتباط کامل نشد؛ وضعیت سفارش را بررسی کنید و دوباره تلاش کنید.";
                    String code = "network";
                    try {
                        // The HTTP status sets a default code (404 endpoint_missing, 401
                        // session_changed, 500 and above server, any other status stays network);
                        // a JSON error body read afterwards can still replace both message and
                        // code.
                        if (error.networkResponse != null) {
                            int status = error.networkResponse.statusCode;
                            if (status == 404) code = "endpoint_missing";
                            else if (status == 401) code = "session_changed";
                            else if (status >= 500) code = "server";
                        }
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            JSONObject object = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                            message = object.optString("message", message);
                            code = object.optString("error_code", object.optString("code", code));
                        }
                    } catch (Exception ignored) { }
                    reportFailure(url, body, message, code, failure);
                }) {
            @Override protected Map<String, String> getParams() { return body; }
            @Override public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "no-store");
                // App-session calls carry the token twice, as a Bearer header and as access_token
                // in the form body.
                if (asanAuth) headers.put("Authorization", "Bearer " + asanSession);
                return headers;
            }
        };
        request.setTag(this);
        request.setShouldCache(false);
        // Account bridge calls get a 12 s timeout and others get 60 s; with zero retries, a
        // timed-out POST is never resent.
        boolean bridge = url.endsWith("auto_account.php") || "auto_account".equals(body.get("scope"));
        request.setRetryPolicy(new DefaultRetryPolicy(bridge ? 12000 : 60000, 0, 1f));
        queue.add(request);
    }

    /** Replaces failure messages of the account bridge calls with service-specific ones. */
    private void reportFailure(String url, Map<String, String> body, String message, String code,
                               Failure failure) {
        // Only failures from the two bridge endpoints are rewritten, and design-scope tickets from
        // submit are excluded, so they keep the server's own message.
        boolean bridge = url.endsWith("auto_account.php") || url.endsWith("bridge_ticket.php");
        if (bridge && !"design".equals(body.get("scope"))) {
            // The ticket endpoint is reported under the app's own name and auto_account.php under
            // the other service's name.
            String service = url.endsWith("bridge_ticket.php") ? "آسان کابینت" : "پرواز";
            if ("network".equals(code)) {
                message = "ارتباط با سرور " + service + " برقرار نشد؛ اینترنت را بررسی کنید.";
            } else if ("endpoint_missing".equals(code)) {
                message = "API اتصال " + service + " روی سرور یافت نشد؛ نسخه سرور را بررسی کنید.";
            } else if ("invalid_response".equals(code)) {
                message = "پاسخ سرور " + service + " برای اتصال معتبر نیست.";
            } else if ("server".equals(code) || message.contains("سرویس طراحی")) {
                message = "سرویس اتصال " + service + " فعلاً در دسترس نیست؛ تنظیمات سرور باید بررسی شود.";
            }
        }
        failure.fail(message, code);
    }

    private void account(Reply reply, Failure failure) {
        post(ApiConfig.base("cabinet_ai/bridge_ticket.php"), params("scope", "account"), true, reply, failure);
    }

    /**
     * The account is accepted only if its mobile equals the one from the bridge ticket,
     * mobile_verified is 1, api_key is exactly 64 lowercase hex characters and username is
     * non-empty.
     */
    private void acceptLogin(String expectedMobile, JSONObject object, Reply reply, Failure failure) {
        String key = object.optString("api_key"), name = object.optString("username");
        if (!expectedMobile.equals(object.optString("mobile")) || object.optInt("mobile_verified") != 1
                || !key.matches("[a-f0-9]{64}") || name.isEmpty()) {
            failure.fail("حساب پرواز باید با همین شماره تأیید شده باشد.", "account_mismatch");
            return;
        }
        synchronized (OrderClient.class) {
            // Checked again inside the lock: if the session changed while the request ran, nothing
            // is stored and no callback runs.
            if (!current()) return;
            ownerSession = asanSession;
            mobile = expectedMobile;
            username = name;
            apiKey = key;
        }
        reply.done(object);
    }

    /**
     * With write false the call only checks (intent check, consent 0) and returns the account
     * without storing it; with write true it connects with consent and stores the credentials
     * through acceptLogin.
     */
    public void autoAccount(boolean write, Reply reply, Failure failure) {
        post(ApiConfig.base("cabinet_ai/bridge_ticket.php"),
                params("scope", "auto_account", "intent", write ? "connect" : "check", "consent", write ? "1" : "0"),
                true,
                object -> {
                    String expectedMobile = object.optString("mobile");
                    // Requires an 11-digit number starting with 09 before the ticket is forwarded.
                    if (!expectedMobile.matches("09[0-9]{9}")) {
                        failure.fail("شماره حساب معتبر نیست.", "mobile");
                        return;
                    }
                    post(parvaz("cabinet_market/auto_account.php"),
                            params("ticket", object.optString("ticket")), false,
                            account -> {
                                if (write) acceptLogin(expectedMobile, account, reply, failure);
                                else reply.done(account);
                            }, failure);
                }, failure);
    }

    public void acceptTerms(int version, Reply reply, Failure failure) {
        // auth() returns a new map each time, so adding fields here leaves the shared credentials
        // unchanged.
        Map<String, String> data = auth();
        if (data == null) {
            failure.fail("ابتدا وارد حساب پرواز شوید.", "auth_required");
            return;
        }
        data.put("terms_version", String.valueOf(version));
        data.put("app_version", "asan-cabinet");
        post(parvaz("auth/accept_terms.php"), data, false, reply,
                (message, code) -> securedFailure(failure, message, code));
    }

    private Map<String, String> auth() {
        synchronized (OrderClient.class) {
            if (!connected(host)) return null;
            return params("username", username, "api_key", apiKey);
        }
    }

    /**
     * These three codes mean the stored credentials were rejected; clearing them makes connected()
     * false, and later calls fail with auth_required until autoAccount stores new ones.
     */
    private void securedFailure(Failure upstream, String message, String code) {
        if ("auth_required".equals(code)
                || "bridge_ticket_invalid".equals(code)
                || "invalid_customer_auth".equals(code)) clear();
        upstream.fail(message, code);
    }

    public void orders(Map<String, String> filter, Reply reply, Failure failure) {
        Map<String, String> data = auth();
        if (data == null) {
            failure.fail("ابتدا حساب پرواز را متصل کنید.", "auth_required");
            return;
        }
        // Filter entries are added after the credentials, so a filter key named username or
        // api_key replaces them.
        data.putAll(filter);
        // A new account ticket is fetched on every call, and the order request is sent only after
        // that ticket arrives.
        account(account -> {
            data.put("account_ticket", account.optString("ticket"));
            post(parvaz("cabinet_market/orders.php"), data, false, reply,
                    (message, code) -> securedFailure(failure, message, code));
        }, failure);
    }

    public void submit(
            String jobId, long businessId, long serviceId, String name, String address, String note,
            boolean includePlan, String notice, String paymentMode, String paymentChoice, Reply reply,
            Failure failure
    ) {
        Map<String, String> account = auth();
        if (account == null) {
            failure.fail("ابتدا حساب پرواز را متصل کنید.", "auth_required");
            return;
        }
        String accountMobile;
        // The mobile is read under the lock when the call is made, so the order uses the number
        // stored by the last successful connect.
        synchronized (OrderClient.class) { accountMobile = mobile; }
        // The design ticket request sends the job, shop and service ids with consent; its reply
        // supplies the ticket, image and plan for the order.
        post(ApiConfig.base("cabinet_ai/bridge_ticket.php"),
                params("scope", "design", "job", jobId, "business", String.valueOf(businessId),
                        "service", String.valueOf(serviceId), "consent", "1",
                        "include_plan", includePlan ? "1" : "0"), true, ticket -> {
                    // The quantity is always 1; only this second step's failures go through
                    // securedFailure, so a failed ticket request never clears the credentials.
                    post(parvaz("public/request_create.php"), params(
                            "business_id", String.valueOf(businessId), "request_type", "service",
                            "item_id", String.valueOf(serviceId), "quantity", "1",
                            "customer_name", name, "customer_mobile", accountMobile,
                            "customer_address", address, "customer_note", note,
                            "client_token", "asan-cabinet-bridge",
                            "customer_username", account.get("username"),
                            "customer_api_key", account.get("api_key"),
                            "cabinet_design_ticket", ticket.optString("ticket"),
                            "cabinet_image", ticket.optString("image"),
                            "cabinet_plan", ticket.optString("plan"),
                            "cabinet_notice", notice, "cabinet_consent", "1",
                            "cabinet_payment_mode", paymentMode,
                            "secure_payment_choice", paymentChoice), false, reply,
                            (message, code) -> securedFailure(failure, message, code));
                }, failure);
    }

    public void submitMaterial(
            long businessId, long itemId, int units, String clientToken, String name, String address,
            String note, String notice, String paymentMode, String paymentChoice, String priceCode,
            Reply reply, Failure failure
    ) {
        Map<String, String> account = auth();
        if (account == null) {
            failure.fail("ابتدا حساب پرواز را متصل کنید.", "auth_required");
            return;
        }
        String accountMobile;
        synchronized (OrderClient.class) { accountMobile = mobile; }
        // Material orders use a plain account ticket instead of a design ticket, with the caller's
        // units as the quantity and clientToken passed through.
        account(ticket -> post(parvaz("public/request_create.php"), params(
                "business_id", String.valueOf(businessId), "item_id", String.valueOf(itemId),
                "request_type", "product", "quantity", String.valueOf(units),
                "client_token", clientToken, "customer_name", name,
                "customer_mobile", accountMobile, "customer_address", address,
                "customer_note", note, "customer_username", account.get("username"),
                "customer_api_key", account.get("api_key"),
                "cabinet_material_ticket", ticket.optString("ticket"),
                "cabinet_notice", notice, "cabinet_consent", "1",
                "cabinet_payment_mode", paymentMode,
                "secure_payment_choice", paymentChoice,
                "material_price_code", priceCode), false, reply,
                (message, code) -> securedFailure(failure, message, code)), failure);
    }

    public void galleryShops(Reply reply, Failure failure) {
        Map<String, String> data = auth();
        if (data == null) {
            failure.fail("ابتدا حساب پرواز را متصل کنید.", "auth_required");
            return;
        }
        account(account -> {
            data.put("account_ticket", account.optString("ticket"));
            data.put("action", "mine");
            // Failures here reach the caller unchanged, so authentication codes leave the stored
            // credentials in place.
            post(parvaz("cabinet_market/gallery_shop.php"), data, false, reply, failure);
        }, failure);
    }

    public void galleryShopProof(String jobId, int businessId, Reply reply, Failure failure) {
        Map<String, String> data = auth();
        if (data == null) {
            failure.fail("ابتدا حساب پرواز را متصل کنید.", "auth_required");
            return;
        }
        account(account -> {
            data.put("account_ticket", account.optString("ticket"));
            data.put("action", "proof");
            data.put("business_id", String.valueOf(businessId));
            data.put("job_id", jobId);
            data.put("consent", "1");
            // The proof action adds the shop id, the job id and consent 1 to the account ticket
            // and credentials.
            post(parvaz("cabinet_market/gallery_shop.php"), data, false, reply, failure);
        }, failure);
    }

    public void attachment(long requestId, Reply reply, Failure failure) {
        Map<String, String> data = auth();
        if (data == null) {
            failure.fail("ابتدا حساب پرواز را متصل کنید.", "auth_required");
            return;
        }
        data.put("request_id", String.valueOf(requestId));
        // No account ticket is fetched here, unlike the other account calls; the credentials and
        // request_id are posted directly.
        post(parvaz("cabinet_market/attachment.php"), data, false, reply,
                (message, code) -> securedFailure(failure, message, code));
    }
}
