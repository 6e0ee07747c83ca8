/*
 * Sends save/unsave and other catalog feedback actions for a business item to the server as a
 * Volley POST, then reports the outcome through a Result callback. Both public methods go through
 * send, which reads the stored username and api key, builds the form fields and queues the
 * request. When a callback is given, it is called exactly once: on missing login, on a server
 * reply, or on a network error.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CatalogFeedbackClient {
    private CatalogFeedbackClient() {}

    public interface Result {
        void done(boolean success, String message);
    }

    public static void save(Context context, int businessId, String type, int itemId,
                            boolean saved, @Nullable Result callback) {
        // The boolean becomes the action "save" or "unsave", and legacySave selects the item_*
        // field names.
        send(context, ApiConfig.api(context, "item_social/save.php"), businessId, type, itemId,
                saved ? "save" : "unsave", callback, true);
    }

    public static void feedback(Context context, int businessId, String entityType, int entityId,
                                String action, @Nullable Result callback) {
        send(context, FollowEndpoints.catalogFeedback(context), businessId, entityType, entityId,
                action, callback, false);
    }

    private static void send(Context context, String url, int businessId, String type, int itemId,
                             String action, @Nullable Result callback, boolean legacySave) {
        SharedPreferences prefs = StorefrontSession.user(context);
        String username = prefs.getString("username", "");
        String apiKey = prefs.getString("api_key", "");
        // Unless both credentials are present, no request is made and the callback reports failure
        // at once, on the calling thread.
        if (username == null || username.isEmpty() || apiKey == null || apiKey.isEmpty()) {
            if (callback != null) callback.done(false, "برای این کار وارد حساب شوید");
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    boolean ok = false;
                    String message = "تغییر ذخیره نشد";
                    try {
                        JSONObject json = new JSONObject(response);
                        // Success needs status to be exactly 1 in the JSON reply. An unparsable
                        // body keeps ok false along with the default failure message, and a
                        // missing message gets a default text that matches the outcome.
                        ok = json.optInt("status", 0) == 1;
                        message = json.optString("message",
                                ok ? "انجام شد" : "تغییر ذخیره نشد");
                    } catch (Exception ignored) {}
                    if (callback != null) callback.done(ok, message);
                },
                error -> {
                    if (callback != null) callback.done(false, "اتصال به سرور برقرار نشد");
                }) {
            @Override protected Map<String,String> getParams() {
                HashMap<String,String> params = new HashMap<>();
                params.put("username", username);
                params.put("api_key", apiKey);
                params.put("business_id", String.valueOf(businessId));
                // The legacy save endpoint expects item_* names, the feedback endpoint entity_* names.
                params.put(legacySave ? "item_type" : "entity_type", type);
                params.put(legacySave ? "item_id" : "entity_id", String.valueOf(itemId));
                params.put("action", action);
                return params;
            }
        };
        // Disables Volley's response cache for this request, so every action reaches the server.
        request.setShouldCache(false);
        ParvazRequestQueue.get(context).add(request);
    }
}
