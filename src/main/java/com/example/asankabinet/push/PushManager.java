/*
 * Registers and unregisters this device's FCM token with the backend for the signed-in mobile
 * number. start asks for notification permission and forces a sync. syncToken and onNewToken both
 * end in registerToken, which sends the token and, on success, records the token and mobile pair
 * in SharedPreferences. unregister clears that pair and tells the server, then runs its callback.
 * ensureFirebase must succeed before a token is requested.
 */
package com.example.asankabinet.push;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class PushManager {
    /**
     * Request code passed to requestPermissions.
     */
    private static final int REQUEST_NOTIFICATIONS = 5142;
    private static final String PREF = "push_state";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_MOBILE = "mobile";

    private PushManager() {
    }

    /**
     * The token is synced right after the permission request is issued, without waiting for the
     * user's answer.
     */
    public static void start(@NonNull final Activity activity) {
        requestPermission(activity);
        syncToken(activity.getApplicationContext(), true);
    }

    /**
     * The token is fetched asynchronously. A RuntimeException from FirebaseMessaging, for example
     * when Firebase is unusable, is swallowed so callers are not affected.
     */
    public static void syncToken(@NonNull final Context context, final boolean force) {
        final Context appContext = context.getApplicationContext();
        if (!SessionStore.hasLogin(appContext) || !ensureFirebase(appContext)) return;
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful() || task.getResult() == null) return;
                registerToken(appContext, task.getResult(), force);
            });
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Always forced, because a new token must reach the server even if a registration was recorded
     * earlier.
     */
    public static void onNewToken(@NonNull final Context context, @NonNull final String token) {
        registerToken(context.getApplicationContext(), token, true);
    }

    /**
     * Uses an existing or resource-configured FirebaseApp first. Otherwise it builds options
     * manually, and only when all four values are non-blank.
     */
    public static boolean ensureFirebase(@NonNull final Context context) {
        try {
            if (!FirebaseApp.getApps(context).isEmpty() || FirebaseApp.initializeApp(context) != null) {
                return true;
            }
        } catch (RuntimeException ignored) {
        }
        final String appId = value("");
        final String apiKey = value("");
        final String projectId = value("");
        final String senderId = value("YOUR_GCM_SENDER_ID");
        if (apiKey.isEmpty() || appId.isEmpty() || projectId.isEmpty() || senderId.isEmpty()) {
            return false;
        }
        try {
            final FirebaseOptions options = new FirebaseOptions.Builder()
                    .setApplicationId(appId)
                    .setApiKey(apiKey)
                    .setProjectId(projectId)
                    .setGcmSenderId(senderId)
                    .build();
            FirebaseApp.initializeApp(context, options);
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * The stored pair is removed before any request, even when none is sent, so the next
     * registration is not skipped as unchanged. {@code then} runs once the server has answered, or
     * at once when nothing is sent.
     */
    public static void unregister(@NonNull final Context context, @Nullable final String accessToken,
                                  @NonNull final Runnable then) {
        final Context appContext = context.getApplicationContext();
        final SharedPreferences pref = appContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        final String token = pref.getString(KEY_TOKEN, "");
        pref.edit().remove(KEY_TOKEN).remove(KEY_MOBILE).apply();
        if (token == null || token.trim().isEmpty()
                || accessToken == null || accessToken.trim().isEmpty()) {
            then.run();
            return;
        }
        // The stored token and the access token are trimmed once and captured for the anonymous
        // request below.
        final String finalToken = token.trim();
        final String bearer = accessToken.trim();
        final StringRequest request = new StringRequest(Request.Method.POST,
                ApiConfig.base("push/unregister_token.php"),
                response -> then.run(),
                error -> then.run()) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<>();
                params.put("token", finalToken);
                params.put("access_token", bearer);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + bearer);
                return headers;
            }
        };
        // 5 s timeout, no retries. Response and errors only run then.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        request.setTag(PushManager.class.getName() + "_logout");
        ApiClient.get(appContext).add(request);
    }

    /**
     * Sends the token with the current session token. A token shorter than 20 characters after
     * trimming, a missing login or a blank mobile stops it early.
     */
    private static void registerToken(@NonNull final Context appContext,
                                      @Nullable final String token,
                                      final boolean force) {
        if (token == null) return;
        final String finalToken = token.trim();
        if (finalToken.length() < 20 || !SessionStore.hasLogin(appContext)) return;
        final String mobile = appContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .getString("mobile", "");
        if (mobile == null || mobile.trim().isEmpty()) return;
        final SharedPreferences pref = appContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Without force, a token and mobile pair already recorded as registered is not sent again.
        if (!force
                && finalToken.equals(pref.getString(KEY_TOKEN, ""))
                && mobile.equals(pref.getString(KEY_MOBILE, ""))) {
            return;
        }
        final String session = SessionStore.token(appContext);
        final StringRequest request = new StringRequest(Request.Method.POST,
                ApiConfig.base("push/register_token.php"),
                response -> {
                    try {
                        // The pair is recorded only if the server replies ok and the session has
                        // not changed since the request was built. A sign-out or switch during the
                        // request therefore leaves the next registration unskipped.
                        if (new JSONObject(response).optBoolean("ok", false)
                                && session.equals(SessionStore.token(appContext))) {
                            pref.edit()
                                    .putString(KEY_TOKEN, finalToken)
                                    .putString(KEY_MOBILE, mobile)
                                    .apply();
                        }
                    } catch (Exception ignored) {
                    }
                },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<>();
                params.put("token", finalToken);
                params.put("platform", "android_cabinet_market_v4");
                params.put("access_token", session);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Authorization", "Bearer " + session);
            }
        };
        // 12 s timeout, no retries. Failures are ignored, and because nothing is recorded, the
        // next sync sends the token again.
        request.setRetryPolicy(new DefaultRetryPolicy(12000, 0, 1f));
        // The tag differs from unregister's "_logout" tag, so the two kinds of request can be told
        // apart in the queue.
        request.setTag(PushManager.class.getName());
        ApiClient.get(appContext).add(request);
    }

    /**
     * The permission exists only from API 33, and it is not requested again once granted.
     */
    private static void requestPermission(@NonNull final Activity activity) {
        if (Build.VERSION.SDK_INT < 33) return;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                REQUEST_NOTIFICATIONS);
    }

    /**
     * Maps null to an empty string and trims, so the blank checks in ensureFirebase also catch
     * whitespace-only values.
     */
    private static String value(@Nullable final String value) {
        return value == null ? "" : value.trim();
    }
}
