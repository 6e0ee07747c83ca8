/*
 * Marks a login as verified by keeping a SHA-256 hex digest of its access token in a private
 * preferences file, apart from SessionStore. save stores the login through SessionStore and
 * records the digest only if that succeeds. ready recomputes the digest of the current token and
 * compares. clear wipes the file, so ready is false until the next save.
 */
package com.example.asankabinet.auth;

import android.content.Context;

import com.example.asankabinet.data.api.SessionStore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class MobileAuthSession {
    private MobileAuthSession() {}

    private static String digest(String value) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder built = new StringBuilder();
            // Masking with 0xff stops negative bytes from sign-extending, so each byte prints as
            // exactly two lowercase hex digits, 64 characters in all.
            for (byte item : bytes) built.append(String.format(Locale.ROOT, "%02x", item & 0xff));
            return built.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean ready(Context context) {
        String token = SessionStore.token(context);
        return SessionStore.hasLogin(context)
                && digest(token).equals(context.getSharedPreferences("mobile_auth_v6", Context.MODE_PRIVATE)
                .getString("verified_session", ""));
    }

    public static boolean save(Context context, GoogleLoginFlow.Reply reply) {
        // When SessionStore rejects the reply, no digest is written and ready stays false.
        if (!SessionStore.saveLogin(context, reply)) return false;
        context.getSharedPreferences("mobile_auth_v6", Context.MODE_PRIVATE).edit()
                .putString("verified_session", digest(reply.accessToken)).apply();
        return true;
    }

    public static void clear(Context context) {
        context.getSharedPreferences("mobile_auth_v6", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
