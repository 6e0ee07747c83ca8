/*
 * Stores, per like target in SharedPreferences, the gap between the server's count and the count
 * the user last saw, so later server counts can be shifted by that gap. confirm writes the offset,
 * shown count and liked flag after an action, and has, liked, lastShown and display read them
 * back. All calls must pass the same kind, id, token and updatedAtMs to reach the same entry.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

/** Local offset between the server like count and the count last shown for a like/unlike action. */
public final class LocalLikeDisplayCache {
    private static final String PREFS = "parvaz_local_like_display_v1";
    private LocalLikeDisplayCache() {}

    /**
     * The entry key joins all four inputs with "|", so ("item", 7, "t", 1000) becomes
     * "item|7|t|1000". Any missing or non-positive part gives an empty key, which every method
     * treats as no entry.
     */
    private static String key(String kind, int targetId, String token, long updatedAtMs) {
        if (kind == null || kind.trim().isEmpty() || targetId <= 0 || updatedAtMs <= 0
                || token == null || token.isEmpty()) return "";
        return kind + "|" + targetId + "|" + token + "|" + updatedAtMs;
    }

    private static SharedPreferences prefs(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean has(Context c, String kind, int targetId, String token, long updatedAtMs) {
        String k = key(kind, targetId, token, updatedAtMs);
        // An entry exists once confirm has written its offset; callers can check this before
        // trusting display.
        return !k.isEmpty() && prefs(c).contains(k + ":offset");
    }

    public static boolean liked(Context c, String kind, int targetId, String token, long updatedAtMs, boolean server) {
        String k = key(kind, targetId, token, updatedAtMs);
        if (k.isEmpty() || !prefs(c).contains(k + ":liked")) return server;
        return prefs(c).getBoolean(k + ":liked", server);
    }

    public static int lastShown(Context c, String kind, int targetId, String token, long updatedAtMs, int fallback) {
        String k = key(kind, targetId, token, updatedAtMs);
        return k.isEmpty() || !prefs(c).contains(k + ":shown") ? fallback : prefs(c).getInt(k + ":shown", fallback);
    }

    public static int display(Context c, String kind, int targetId, String token, long updatedAtMs,
                              int server, boolean serverLiked) {
        int safeServer = Math.max(0, server);
        String k = key(kind, targetId, token, updatedAtMs);
        if (k.isEmpty()) return safeServer;
        SharedPreferences p = prefs(c);
        if (!p.contains(k + ":offset")) return safeServer;
        // When the stored liked state differs from the server's, the last shown count is returned
        // as is instead of applying the offset.
        if (p.getBoolean(k + ":liked", serverLiked) != serverLiked) {
            return Math.max(0, p.getInt(k + ":shown", safeServer));
        }
        // Otherwise the count is server minus offset, clamped to 0..Integer.MAX_VALUE; for
        // example, a stored offset of 2 with a server count of 12 shows 10.
        long display = (long) safeServer - p.getInt(k + ":offset", 0);
        return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, display));
    }

    public static void confirm(Context c, String kind, int targetId, String token, long updatedAtMs,
                               int server, int shown, boolean liked) {
        String k = key(kind, targetId, token, updatedAtMs);
        if (k.isEmpty()) return;
        int safeShown = Math.max(0, shown);
        // The offset is server minus shown, computed as a long and clamped to int range. Server 10
        // and shown 11 store -1, so a later server count of 10 with a matching liked flag displays
        // 11.
        long offset = (long) Math.max(0, server) - safeShown;
        prefs(c).edit()
                .putInt(k + ":offset", (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, offset)))
                .putInt(k + ":shown", safeShown)
                .putBoolean(k + ":liked", liked)
                .apply();
    }
}
