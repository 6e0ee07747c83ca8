/*
 * Sends authenticated form POSTs to the orders endpoints through the shared Volley queue and turns
 * each reply into a Reply callback. The session token read at call time goes into the access_token
 * field, next to a copy of the authorization headers. Both the success and the error callback do
 * nothing if the stored token has changed by the time the reply arrives. A body counts as success
 * only when it is JSON with a true ok flag. HTTP errors are mapped by status code to a message, a
 * non-empty server message replaces it, and status 402 is routed to purchaseRequired.
 */
package com.example.asankabinet.orders;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class OrderApi {

    /**
     * Callbacks arrive on the thread Volley delivers responses on. At most one of them runs per
     * post, and none runs if the session token has changed or the request is cancelled.
     */
    public interface Reply {
        void success(JSONObject response);
        void error(String message);

        /**
         * Callers that do not override this get 402 replies as plain errors.
         */
        default void purchaseRequired(String message) {
            error(message);
        }
    }

    private OrderApi() {}

    public static void post(Context context, Object tag, String endpoint,
            Map<String, String> fields, Reply reply) {
        // The request and its lambdas hold the application context, not the caller's.
        Context app = context.getApplicationContext();
        String expectedToken = SessionStore.token(app);
        // The caller's map is copied, so adding access_token never changes the map the caller
        // passed in.
        Map<String, String> values = new HashMap<>(fields);
        values.put("access_token", expectedToken);
        Map<String, String> headers =
                new HashMap<>(SessionStore.authorizationHeader(app));
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiConfig.base("orders/" + endpoint),
                response -> {
                    // Drop replies that arrive after the session changed.
                    if (!expectedToken.equals(SessionStore.token(app))) {
                        return;
                    }
                    JSONObject result;
                    try {
                        result = new JSONObject(response);
                        // getBoolean throws when ok is missing or not a boolean, so that case
                        // falls into the invalid-response branch.
                        if (!result.getBoolean("ok")) {
                            reply.error(
                                    "عملیات انجام نشد. دوباره تلاش کنید.");
                            return;
                        }
                    } catch (Exception e) {
                        reply.error(
                                "پاسخ سرور معتبر نیست. دوباره تلاش کنید.");
                        return;
                    }
                    reply.success(result);
                },
                error -> {
                    if (!expectedToken.equals(SessionStore.token(app))) {
                        return;
                    }
                    String message =
                            "ارتباط با سرور برقرار نشد. دوباره تلاش کنید.";
                    // A null networkResponse, as with a timeout or no connection, keeps the
                    // generic connection message.
                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 401) {
                            message = "نشست شما پایان یافته است. دوباره وارد حساب شوید.";
                        } else if (error.networkResponse.statusCode == 402) {
                            message = "سهمیه رایگان یا اعتبار اشتراک پایان یافته است. برای ادامه اشتراک را فعال کنید.";
                        } else if (error.networkResponse.statusCode == 409) {
                            message = "این سفارش در حال پردازش است و اکنون قابل حذف نیست.";
                        } else if (error.networkResponse.statusCode >= 500) {
                            message = "سرور موقتاً پاسخ‌گو نیست. دوباره تلاش کنید.";
                        }
                        // A message from the server body takes precedence.
                        try {
                            // If the body is not JSON or has no message, the exception is
                            // swallowed and the status-based message stays.
                            String raw = new String(error.networkResponse.data,
                                    StandardCharsets.UTF_8);
                            String serverMessage = new JSONObject(raw)
                                    .optString("message", "").trim();
                            if (!serverMessage.isEmpty()) {
                                message = serverMessage;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // A 402 goes to purchaseRequired even when the server replaced the message
                    // text.
                    if (error.networkResponse != null
                            && error.networkResponse.statusCode == 402) {
                        reply.purchaseRequired(message);
                    } else {
                        reply.error(message);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return values;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        // The tag lets callers cancel all of their requests with ApiClient.get(...).cancel(tag),
        // as the order screens do with their own instance.
        request.setTag(tag);
        // A 30-second timeout and zero retries, so a POST is sent only once by Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30_000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ApiClient.get(app).add(request);
    }
}
