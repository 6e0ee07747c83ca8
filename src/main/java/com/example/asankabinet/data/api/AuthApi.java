/*
 * Sends form-encoded POSTs to the auth endpoints and reports each outcome through a Callback as
 * JSON or as an error code with a Persian message. Every public method except logout builds a
 * field map and hands it to post. post tags the request, sets a timeout without retries and queues
 * it on the shared ApiClient. A reply counts as success only when it parses as a JSON object whose
 * ok is true. Unparsable replies, ok false and Volley failures all end in onError, with codes from
 * errorInfo or describeError. logout ignores its result.
 */
package com.example.asankabinet.data.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthApi {

    /**
     * For a request sent through post at most one of these is called, and none if the request is
     * cancelled by its tag first.
     */
    public interface Callback {
        void onSuccess(JSONObject json);

        void onError(String code, String message);
    }

    /**
     * Pairs the code that callers can branch on with the text to display.
     */
    public static final class ErrorInfo {
        public final String code;
        public final String message;

        ErrorInfo(String code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    private AuthApi() {}

    /**
     * The caller's map is posted unchanged; this endpoint alone gets the 40-second timeout in
     * post.
     */
    public static void mobileFlow(
            Context context,
            Object tag,
            Map<String, String> fields,
            Callback callback) {
        post(context, tag, "mobile_flow.php", fields, callback);
    }

    public static void googleLogin(
            Context context,
            Object tag,
            String idToken,
            Callback callback) {
        Map<String, String> fields = new HashMap<>();
        fields.put("id_token", idToken);
        post(context, tag, "google_login.php", fields, callback);
    }

    public static void registerGoogle(
            Context context,
            Object tag,
            String mobile,
            String idToken,
            Callback callback) {
        Map<String, String> fields = new HashMap<>();
        fields.put("mobile", mobile);
        fields.put("id_token", idToken);
        post(context, tag, "register_google.php", fields, callback);
    }

    public static void passwordLogin(
            Context context,
            Object tag,
            String identifier,
            String password,
            Callback callback) {
        Map<String, String> fields = new HashMap<>();
        fields.put("identifier", identifier);
        fields.put("password", password);
        post(context, tag, "password_login.php", fields, callback);
    }

    /**
     * The mobile number goes in the identifier field, the same field passwordLogin uses for a
     * username or number.
     */
    public static void requestOtp(
            Context context,
            Object tag,
            String mobile,
            Callback callback) {
        Map<String, String> fields = new HashMap<>();
        fields.put("identifier", mobile);
        post(context, tag, "request_otp.php", fields, callback);
    }

    public static void verifyOtp(
            Context context,
            Object tag,
            String token,
            String code,
            Callback callback) {
        Map<String, String> fields = new HashMap<>();
        fields.put("verification_token", token);
        fields.put("code", code);
        post(context, tag, "verify_otp.php", fields, callback);
    }

    public static void setPassword(
            Context context,
            Object tag,
            String resetToken,
            String loginUsername,
            String newPassword,
            Callback callback) {
        Map<String, String> fields = new HashMap<>();
        fields.put("reset_token", resetToken);
        fields.put("login_username", loginUsername);
        fields.put("password", newPassword);
        post(context, tag, "set_password.php", fields, callback);
    }

    /**
     * token must not be null; an empty token sends nothing.
     */
    public static void logout(Context context, String token) {
        if (token.isEmpty()) {
            return;
        }
        StringRequest request = new StringRequest(
                Request.Method.POST,
                ApiConfig.auth("logout.php"),
                response -> {
                },
                error -> {
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // The bearer header is built from the given token, so the call does not depend on
                // what the store still holds.
                return Collections.singletonMap("Authorization", "Bearer " + token);
            }
        };
        // Timeout of 5000 ms with zero retries; the backoff multiplier has no effect without
        // retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        ApiClient.get(context).add(request);
    }

    private static void post(
            Context context,
            Object tag,
            String endpoint,
            Map<String, String> fields,
            Callback callback) {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                ApiConfig.auth(endpoint),
                response -> {
                    JSONObject json;
                    // The body must be a JSON object; an array, plain text or an empty body
                    // becomes invalid_response.
                    try {
                        json = new JSONObject(response);
                    } catch (JSONException error) {
                        callback.onError(
                                "invalid_response",
                                "پاسخ سرور معتبر نیست. دوباره تلاش کنید.");
                        return;
                    }
                    // A missing ok counts as failure, so a JSON body without it is routed to
                    // deliverError.
                    if (json.optBoolean("ok", false)) {
                        callback.onSuccess(json);
                    } else {
                        deliverError(json, callback);
                    }
                },
                error -> handleError(error, callback)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                return fields;
            }
        };
        // Lets ApiClient.cancel(tag) drop all pending requests that share this tag.
        request.setTag(tag);
        boolean registration = "mobile_flow.php".equals(endpoint);
        // mobile_flow.php waits 40000 ms and every other endpoint 20000 ms; with zero retries
        // Volley's retry policy never resends the POST.
        request.setRetryPolicy(new DefaultRetryPolicy(registration ? 40000 : 20000, 0, 1f));
        ApiClient.get(context).add(request);
    }

    private static void handleError(VolleyError error, Callback callback) {
        ErrorInfo info = describeError(error);
        callback.onError(info.code, info.message);
    }

    /**
     * error must not be null. A body that parses as a JSON object wins over the status, so a 500
     * with {"code":"x"} yields code x. Otherwise 401 and 403 map to unauthorized, 404 to
     * service_unavailable, 429 to rate_limited, 500 and above to server_error, and any other
     * status to request_failed. With no response at all, a TimeoutError becomes timeout and
     * anything else network_error.
     */
    public static ErrorInfo describeError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null && response.data != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
            } catch (JSONException ignored) {
            }
            if (json != null) {
                return errorInfo(json);
            }
        }
        if (response != null) {
            int status = response.statusCode;
            if (status == 401 || status == 403) {
                return new ErrorInfo(
                        "unauthorized",
                        "دسترسی به حساب تأیید نشد. دوباره وارد شوید.");
            }
            if (status == 404) {
                return new ErrorInfo(
                        "service_unavailable",
                        "سرویس موردنظر در دسترس نیست. با پشتیبانی تماس بگیرید.");
            }
            if (status == 429) {
                return new ErrorInfo(
                        "rate_limited",
                        "تعداد تلاش\u200cها زیاد است. کمی صبر کنید و دوباره تلاش کنید.");
            }
            if (status >= 500) {
                return new ErrorInfo(
                        "server_error",
                        "سرور موقتاً پاسخ\u200cگو نیست. کمی بعد دوباره تلاش کنید.");
            }
            return new ErrorInfo(
                    "request_failed",
                    "درخواست انجام نشد. دوباره تلاش کنید.");
        } else if (error instanceof TimeoutError) {
            return new ErrorInfo(
                    "timeout",
                    "زمان دریافت پاسخ تمام شد. دوباره تلاش کنید.");
        } else {
            return new ErrorInfo(
                    "network_error",
                    "ارتباط برقرار نشد. اینترنت را بررسی و دوباره تلاش کنید.");
        }
    }

    private static void deliverError(JSONObject json, Callback callback) {
        ErrorInfo error = errorInfo(json);
        callback.onError(error.code, error.message);
    }

    private static ErrorInfo errorInfo(JSONObject json) {
        // The code falls back to message and then to server_error, so {"message":"wrong_password"}
        // yields code wrong_password.
        String code = json.optString("code", json.optString("message", "server_error"));
        String message = json.optString("message", "");
        // Server messages without Persian text are replaced by a localized one
        boolean persian = message.matches("(?s).*[\u0600-\u06ff].*");
        if (!persian) {
            // Without Persian text the message is chosen by code, and any code not listed gets the
            // generic text, so a non-Persian server message never reaches the user.
            if ("invalid_credentials".equals(code) || "wrong_password".equals(code)) {
                message = "نام کاربری یا رمز عبور درست نیست.";
            } else if ("username_exists".equals(code)) {
                message = "این نام کاربری قبلاً استفاده شده است.";
            } else if ("google_token_invalid".equals(code)) {
                message = "تأیید Google منقضی شده است. دوباره حساب خود را انتخاب کنید.";
            } else if ("account_link_required".equals(code)) {
                message = "این شماره حساب قبلی دارد. با نام کاربری وارد شوید یا از بازیابی رمز استفاده کنید.";
            } else if ("rate_limited".equals(code) || "too_many_requests".equals(code)) {
                message = "تعداد تلاش\u200cها زیاد است. کمی صبر کنید و دوباره تلاش کنید.";
            } else {
                message = "عملیات انجام نشد. دوباره تلاش کنید؛ اگر مشکل ادامه داشت با پشتیبانی تماس بگیرید.";
            }
        }
        return new ErrorInfo(code, message);
    }
}
