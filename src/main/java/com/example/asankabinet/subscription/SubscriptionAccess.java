package com.example.asankabinet.subscription;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Cut Master's access gate. Asks subscription/status.php for the project and calls back with the
 * status only when the project may be used; otherwise it handles the refusal itself (purchase
 * screen, plan dialog or message) and does not call back.
 */
public final class SubscriptionAccess {
    private SubscriptionAccess() {}

    public static void check(Activity activity, String projectId, Consumer<JSONObject> allowed) {
        String url = ApiConfig.subscription("status.php") + "?project_id=" + Uri.encode(projectId);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (!response.optBoolean("ok", false)) {
                Toast.makeText(activity, response.optString("message", "وضعیت اشتراک قابل دریافت نیست."), Toast.LENGTH_LONG).show();
            } else if (response.optBoolean("requires_purchase", false)) {
                openPlans(activity, projectId, true);
            } else if (response.optBoolean("can_use", false)) {
                allowed.accept(response);
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle("سهمیه رایگان Cut Master تمام شده")
                        .setMessage("برای ادامه و ساخت پروژه جدید، یکی از اشتراک‌های ۱ ماهه، ۳ ماهه، ۶ ماهه یا یک‌ساله را انتخاب کنید.")
                        .setNegativeButton("بستن", null)
                        .setPositiveButton("انتخاب پلن", (d, w) -> openPlans(activity, projectId, false))
                        .show();
            }
        }, error -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            String message = "";
            try {
                // The server's non-blank message is preferred when the error body is JSON.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    message = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8))
                            .optString("message", "").trim();
                }
            } catch (Exception ignored) {}
            Toast.makeText(activity, message.isEmpty() ? "بررسی اشتراک انجام نشد. اتصال اینترنت را بررسی کنید." : message,
                    Toast.LENGTH_LONG).show();
        }) {
            @Override public Map<String, String> getHeaders() {
                return SessionStore.authorizationHeader(activity);
            }
        };
        ApiClient.get(activity).add(request);
    }

    /**
     * The gate for outputs (PDFs, labels, panel-saw files). Users without an active subscription
     * first see the Parvaz promo; the output goes on when its countdown ends.
     */
    public static void checkForOutput(Activity activity, String projectId, Consumer<JSONObject> allowed) {
        check(activity, projectId, body -> {
            if (!ParvazPromoDialog.showIfEligible(activity, body,
                    () -> openPlans(activity, projectId, false), () -> allowed.accept(body))) {
                allowed.accept(body);
            }
        });
    }

    private static void openPlans(Activity activity, String projectId, boolean requiredPurchase) {
        activity.startActivity(new Intent(activity, SubscriptionActivity.class)
                .putExtra(SubscriptionActivity.EXTRA_PROJECT_ID, projectId)
                .putExtra(SubscriptionActivity.EXTRA_REQUIRED_PURCHASE, requiredPurchase));
    }
}
