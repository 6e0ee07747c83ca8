/*
 * Turns Volley request failures into short user-facing messages and shows them as long toasts.
 * show picks the text through message(), logs the failure with its HTTP status, and passes the
 * text to showMessage, which filters it and drops a repeat of the same text within 2.5 seconds.
 * message() tries error categories in a fixed order: offline, timeout, auth failure, a message
 * read from the server's JSON body, parse error, server or network error, then the caller's
 * fallback. The last-shown text and time are static, shared by every caller and guarded by the
 * class lock.
 */
package com.example.myapplication;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

public final class NetworkErrorUi {
    private static final String TAG = "ParvazNetwork";
    /**
     * Milliseconds from SystemClock.elapsedRealtime, so changes to the wall clock do not affect
     * the repeat window.
     */
    private static long lastShownAt;
    private static String lastShownMessage = "";

    private NetworkErrorUi() {}

    /**
     * The status is -1 when there is no response; any exception is swallowed so logging can never
     * stop the toast.
     */
    private static void log(VolleyError error) {
        if (error == null) return;
        try {
            int code = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
            Log.w(TAG, "Volley error, HTTP=" + code, error);
        } catch (Exception ignored) {
        }
    }

    public static void show(Context context, VolleyError error) {
        show(context, error, "ارتباط با سرور انجام نشد؛ دوباره تلاش کنید");
    }

    /**
     * A null context returns before the message is built or the error logged.
     */
    public static void show(Context context, VolleyError error, String fallback) {
        if (context == null) return;
        String message = message(error, fallback);
        log(error);
        showMessage(context, message);
    }

    public static void showMessage(Context context, String message) {
        if (context == null) return;
        String safe = sanitize(message);
        // Text that sanitize rejects, such as stack-trace-like or over-long text, is replaced by
        // the fixed default message.
        if (safe.isEmpty()) safe = "ارتباط با سرور انجام نشد؛ دوباره تلاش کنید";

        // Suppress the same message if it was shown less than 2.5 seconds ago
        long now = SystemClock.elapsedRealtime();
        // Check and update happen under one lock so two threads posting the same text cannot both
        // pass; a suppressed call does not refresh the time, so text shown at 1000 ms is dropped
        // at 3000 ms (2000 < 2500) but shown again at 3600 ms.
        synchronized (NetworkErrorUi.class) {
            if (safe.equals(lastShownMessage) && now - lastShownAt < 2500L) {
                return;
            }
            lastShownMessage = safe;
            lastShownAt = now;
        }

        Toast.makeText(context.getApplicationContext(), safe, Toast.LENGTH_LONG).show();
    }

    public static String message(VolleyError error) {
        return message(error, "ارتباط با سرور انجام نشد؛ دوباره تلاش کنید");
    }

    /**
     * Because AuthFailureError is tested before the body is read, an auth failure always gets the
     * fixed auth text; a ServerError whose body is {"message":"..."} shows that text instead of
     * the generic one.
     */
    public static String message(VolleyError error, String fallback) {
        if (isOffline(error)) {
            return "اتصال به اینترنت برقرار نیست";
        }

        if (error instanceof TimeoutError) {
            return "اتصال اینترنت کند است؛ دوباره تلاش کنید";
        }

        if (error instanceof AuthFailureError) {
            return "دسترسی شما منقضی شده است؛ دوباره وارد حساب شوید";
        }

        String server = safeServerMessage(error);
        if (!server.isEmpty()) return server;

        if (error instanceof ParseError) {
            return "پاسخ سرور قابل پردازش نیست؛ دوباره تلاش کنید";
        }

        if (error instanceof ServerError || error instanceof NetworkError) {
            return "ارتباط با سرور انجام نشد؛ دوباره تلاش کنید";
        }

        // The caller's fallback goes through the same filter; null or rejected text falls back to
        // the default.
        String safeFallback = sanitize(fallback);
        if (safeFallback.isEmpty()) safeFallback = "ارتباط با سرور انجام نشد؛ دوباره تلاش کنید";
        return safeFallback;
    }

    public static boolean isOffline(VolleyError error) {
        if (error == null) return false;
        if (error instanceof NoConnectionError) return true;

        // Walk at most 8 levels of the cause chain looking for connectivity failures
        Throwable current = error;
        int depth = 0;
        // The error itself counts as the first of the eight throwables checked, so at most seven
        // causes beyond it are examined, which also bounds the loop on a looping cause chain.
        while (current != null && depth++ < 8) {
            String name = current.getClass().getName();
            if (name.contains("UnknownHostException")
                    || name.contains("ConnectException")
                    || name.contains("NoRouteToHostException")) {
                return true;
            }
            current = current.getCause();
        }

        // A NetworkError that carries no HTTP response is treated as offline; one with a response
        // is not.
        return error.networkResponse == null && error instanceof NetworkError;
    }

    /**
     * Decodes the body as UTF-8, skips empty or HTML-looking bodies (leading "<"), and prefers
     * "message" over "error"; for example {"error":"x"} gives "x", while a non-object body or any
     * failure gives "".
     */
    private static String safeServerMessage(VolleyError error) {
        try {
            NetworkResponse response = error == null ? null : error.networkResponse;
            if (response == null || response.data == null) return "";

            String raw = new String(response.data, StandardCharsets.UTF_8).trim();
            if (raw.isEmpty() || raw.startsWith("<")) return "";

            JSONObject json = new JSONObject(raw);
            String message = json.optString("message", "").trim();
            if (message.isEmpty()) {
                message = json.optString("error", "").trim();
            }
            return sanitize(message);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Returns "" for text that looks like internal details or runs past 180 characters after
     * trimming; lowercasing with Locale.US keeps the keyword match independent of the device
     * locale.
     */
    private static String sanitize(String value) {
        if (value == null) return "";
        String text = value.trim();
        if (text.isEmpty()) return "";

        String lower = text.toLowerCase(Locale.US);
        if (lower.contains("exception")
                || lower.contains("com.android.volley")
                || lower.contains("java.net")
                || lower.contains("unknownhost")
                || lower.contains("stacktrace")
                || lower.contains("<html")
                || text.length() > 180) {
            return "";
        }
        return text;
    }
}
