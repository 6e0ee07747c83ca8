/*
 * Lets the user report content or block a user through dialogs, then posts the choice to the
 * server with Volley. Each public entry point shows a dialog, and the chosen action calls a
 * private sender that builds a form POST to a URL from UgcEndpoints. Every request carries the
 * credentials from auth plus target_type and target_id. The server's JSON reply counts as success
 * only when status equals 1, and the outcome is shown as a toast. A block also runs the caller's
 * onBlocked callback, but only after a successful reply.
 */
package com.example.myapplication;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * مسیرهای گزارش و مسدودسازی کاربر در بیلد Play Store.
 */
public final class UgcSafety {

    private UgcSafety() {
    }

    /**
     * Returns true unconditionally, so in the guards below only targetId decides whether a dialog
     * appears.
     */
    public static boolean isPlayBuild() {
        return true;
    }

    public static void showReportDialog(Context context,
            RequestQueue queue,
            String username,
            String apiKey,
            String targetType,
            long targetId) {
        // Shows nothing for a zero or negative targetId, so no report is ever sent without a real
        // target.
        if (!isPlayBuild() || targetId <= 0) {
            return;
        }
        // Paired by position with reasonKeys below; both arrays hold nine entries, so the tapped
        // label's index selects the matching key.
        String[] labels = {
                "کلاهبرداری یا رفتار مشکوک",
                "هرزنامه یا تبلیغ آزاردهنده",
                "توهین، آزار یا مزاحمت",
                "محتوای جنسی نامناسب",
                "خشونت یا تهدید",
                "نفرت\u200cپراکنی",
                "فعالیت غیرقانونی",
                "اطلاعات گمراه\u200cکننده",
                "سایر موارد"
        };
        String[] reasonKeys = {
                "fraud",
                "spam",
                "harassment",
                "sexual",
                "violence",
                "hate",
                "illegal",
                "misinformation",
                "other"
        };
        new GlassAlertDialog.Builder(context)
                .setTitle("گزارش محتوا")
                .setItems(labels, (d, i) -> {
                    // Clamps the tapped index into 0..8 so an index outside the list cannot
                    // overrun reasonKeys; for example, tapping the third label (i = 2) sends
                    // "harassment".
                    int index = Math.max(0, Math.min(i, reasonKeys.length - 1));
                    sendReport(context, queue, username, apiKey, targetType, targetId, reasonKeys[index]);
                })
                .setNegativeButton("انصراف", null)
                .show();
    }

    /**
     * Posts one report asynchronously and reports the result only through toasts; nothing is
     * returned to the caller.
     */
    private static void sendReport(Context context,
            RequestQueue queue,
            String username,
            String apiKey,
            String targetType,
            long targetId,
            String reason) {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                UgcEndpoints.report(context),
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A missing or non-numeric status reads as 0 and so counts as failure; the
                        // fallback message is then picked by that result.
                        boolean ok = json.optInt("status", 0) == 1;
                        String message = json.optString(
                                "message",
                                ok ? "گزارش ثبت شد" : "ثبت گزارش انجام نشد");
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        // Reached when the body is not valid JSON, for example an HTML error page.
                        Toast.makeText(context, "ثبت گزارش انجام نشد", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(context,
                        "ارتباط با سرور برای ثبت گزارش انجام نشد",
                        Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                // auth returns a new mutable map, so adding the report fields here cannot affect
                // any other request.
                Map<String, String> params = auth(username, apiKey);
                params.put("target_type", targetType == null ? "" : targetType);
                params.put("target_id", String.valueOf(targetId));
                // A null reason falls back to "other", so the server always receives a reason
                // value.
                params.put("reason", reason == null ? "other" : reason);
                return params;
            }
        };
        // Turns off Volley's response cache for this request so an earlier stored reply is never
        // reused for a new report.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * @param onBlocked پس از مسدود شدن موفق اجرا می‌شود.
     */
    public static void confirmBlock(Context context,
            RequestQueue queue,
            String username,
            String apiKey,
            String targetType,
            long targetId,
            Runnable onBlocked) {
        // Uses the same guard as the report dialog: a non-positive targetId shows no confirmation
        // and sends nothing.
        if (!isPlayBuild() || targetId <= 0) {
            return;
        }
        new GlassAlertDialog.Builder(context)
                .setTitle("مسدود کردن کاربر")
                .setMessage("محتوای این کاربر دیگر برای شما نمایش داده نمی\u200cشود. ادامه می\u200cدهید؟")
                .setNegativeButton("انصراف", null)
                .setPositiveButton("مسدود کردن", (d, w) ->
                        sendBlock(context, queue, username, apiKey, targetType, targetId, onBlocked))
                .show();
    }

    private static void sendBlock(Context context,
            RequestQueue queue,
            String username,
            String apiKey,
            String targetType,
            long targetId,
            Runnable onBlocked) {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                UgcEndpoints.block(context),
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Only status 1 counts as success; any other value shows the server's
                        // message, or a default failure message, and skips onBlocked.
                        if (json.optInt("status", 0) == 1) {
                            Toast.makeText(context,
                                    json.optString("message", "کاربر مسدود شد"),
                                    Toast.LENGTH_LONG).show();
                            // onBlocked is optional; callers can pass null when there is nothing
                            // to update after a block.
                            if (onBlocked != null) {
                                onBlocked.run();
                            }
                        } else {
                            Toast.makeText(context,
                                    json.optString("message", "مسدود کردن انجام نشد"),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "مسدود کردن انجام نشد", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(context,
                        "ارتباط با سرور برای مسدود کردن انجام نشد",
                        Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Unlike a report, a block sends no reason, only the credentials and the target
                // fields.
                Map<String, String> params = auth(username, apiKey);
                params.put("target_type", targetType == null ? "" : targetType);
                params.put("target_id", String.valueOf(targetId));
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Converts null credentials to empty strings so getParams never puts a null value into the
     * form body.
     */
    private static Map<String, String> auth(String username, String apiKey) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username == null ? "" : username);
        params.put("api_key", apiKey == null ? "" : apiKey);
        return params;
    }
}
