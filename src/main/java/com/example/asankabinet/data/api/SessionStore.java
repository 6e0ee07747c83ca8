/*
 * Keeps the signed-in session in a private preferences file: the mobile number, access token,
 * expiry in epoch seconds and profile-complete flag. saveLogin writes them only after checking the
 * reply, and hasLogin checks the stored values again. authorizationHeader reads the token that
 * ApiClient stamps on API requests. clear removes the token, expiry and flag but keeps the mobile
 * number.
 */
package com.example.asankabinet.data.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.asankabinet.auth.GoogleLoginFlow;
import com.example.asankabinet.auth.MobileNumber;

import java.util.Collections;
import java.util.Map;

public final class SessionStore {
    private static final String PREF = "MyPref";
    private static final String KEY_TOKEN = "access_token";

    private SessionStore() {
    }

    /**
     * Reading through getAll means a value stored under the key with another type gives "" instead
     * of a ClassCastException; strings come back trimmed.
     */
    private static String string(SharedPreferences prefs, String key) {
        Object value = prefs.getAll().get(key);
        return value instanceof String ? ((String) value).trim() : "";
    }

    public static String token(Context context) {
        return string(context.getSharedPreferences(PREF, Context.MODE_PRIVATE), KEY_TOKEN);
    }

    public static boolean hasLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Object expires = prefs.getAll().get("session_expires_at");
        // All four must hold: a non-empty normalized mobile, a 64-hex-digit token, an expiry
        // stored as a long, and that expiry later than the current time in whole seconds.
        return !MobileNumber.normalize(string(prefs, "mobile")).isEmpty()
                && string(prefs, KEY_TOKEN).matches("[A-Fa-f0-9]{64}")
                && expires instanceof Long
                && (long) expires > System.currentTimeMillis() / 1000L;
    }

    public static boolean saveLogin(Context context, GoogleLoginFlow.Reply reply) {
        if (reply == null
                || !reply.validSession(System.currentTimeMillis() / 1000L)) {
            return false;
        }
        String mobile = MobileNumber.normalize(reply.mobile);
        String token = reply.accessToken == null ? "" : reply.accessToken.trim();
        if (mobile.isEmpty() || !token.matches("[A-Fa-f0-9]{64}")
                || reply.expiresAt <= System.currentTimeMillis() / 1000L) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A different account must not inherit the previous account's cached ids
        if (!mobile.equals(string(prefs, "mobile"))) {
            editor.remove("idcut").remove("idmap");
        }
        // apply updates the in-memory preferences at once and writes to disk later, so a token()
        // call right after saveLogin already sees the new token.
        editor.putString("mobile", mobile)
                .putString(KEY_TOKEN, token)
                .putBoolean("profile_complete", reply.profileComplete)
                .putLong("session_expires_at", reply.expiresAt)
                .apply();
        return true;
    }

    public static void clear(Context context) {
        // The mobile and the idcut/idmap entries survive, so signing in again with the same number
        // keeps the cached ids.
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                .remove(KEY_TOKEN)
                .remove("session_expires_at")
                .remove("profile_complete")
                .apply();
    }

    public static boolean needsProfileCompletion(Context context) {
        Object value = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getAll()
                .get("profile_complete");
        // Only an explicit false means incomplete; a missing key, as after clear, returns false.
        return Boolean.FALSE.equals(value);
    }

    public static void markProfileComplete(Context context) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                .putBoolean("profile_complete", true)
                .apply();
    }

    public static Map<String, String> authorizationHeader(Context context) {
        String token = token(context);
        // When signed out the map is empty; ApiClient compares snapshots by equality, so a request
        // queued while signed out fails if a token is stored before it is sent.
        return token.isEmpty() ? Collections.emptyMap()
                : Collections.singletonMap("Authorization", "Bearer " + token);
    }
}
