/*
 * Turns a Volley failure into a Persian message for the user. No response means a connection
 * problem, and a body that is exactly active_order gets its own text. A JSON message with
 * characters other than ASCII letters, digits, underscore, space and hyphen is shown as it is.
 * Otherwise the HTTP status chooses a fixed text.
 */
package com.example.asankabinet.data.api;

import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class ApiErrors {
    private ApiErrors() {
    }

    public static String message(VolleyError error) {
        if (error == null || error.networkResponse == null) {
            return "ارتباط با سرور برقرار نشد؛ اینترنت را بررسی و دوباره تلاش کنید.";
        }
        int status = error.networkResponse.statusCode;
        String raw = error.networkResponse.data == null
                ? ""
                : new String(error.networkResponse.data, StandardCharsets.UTF_8).trim();
        if ("active_order".equals(raw)) {
            return "این سفارش به کارگاه ارسال شده و در حال پردازش است؛ امکان حذف آن وجود ندارد.";
        }

        // Only show server messages that are not plain machine codes
        try {
            JSONObject json = new JSONObject(raw);
            String message = json.optString("message", "");
            // For example "not_found" is taken as a machine code and skipped, while a Persian
            // sentence is returned.
            if (!message.isEmpty() && !message.matches("[a-zA-Z0-9_ -]+")) {
                return message;
            }
        } catch (Exception ignored) {
        }

        if (status == 401) {
            return "نشست شما پایان یافته است؛ دوباره وارد حساب شوید.";
        }
        if (status == 403) {
            return "اجازه انجام این عملیات را ندارید.";
        }
        if (status == 409) {
            return "وضعیت سفارش اجازه انجام این عملیات را نمی\u200cدهد؛ فهرست را تازه کنید.";
        }
        if (status == 422) {
            return "اطلاعات واردشده معتبر نیست؛ مقادیر را بررسی کنید.";
        }
        return "سرور انجام درخواست را تأیید نکرد؛ دوباره تلاش کنید.";
    }
}
