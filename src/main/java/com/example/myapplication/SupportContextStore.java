/*
 * Keeps a single most-recent storefront context record with a timestamp in one app-wide
 * preferences file. Each record() replaces the previous one and clear() removes it. getRecent()
 * returns it only while it is younger than the caller's limit. Strings are trimmed, null becomes
 * empty, and the JSON is capped at 8000 characters.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the latest storefront context in shared preferences so it can be
 * read back while it is still recent.
 */
public final class SupportContextStore {

    private static final String PREFS = "parvaz_support_context";

    private SupportContextStore() {
    }

    /**
     * An immutable value returned by getRecent; its strings are never null.
     */
    public static final class ContextSnapshot {
        public final String source;
        public final String contextType;
        public final long contextId;
        public final String contextJson;

        ContextSnapshot(String source, String contextType, long contextId,
                        String contextJson) {
            this.source = source;
            this.contextType = contextType;
            this.contextId = contextId;
            this.contextJson = contextJson;
        }
    }

    /**
     * Uses the application context, so every caller reaches the same file. A negative id is stored
     * as 0, and apply() writes asynchronously.
     */
    public static void record(Context context, String source, String contextType,
                              long contextId, String contextJson) {
        if (context == null) return;
        context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putLong("saved_at", System.currentTimeMillis())
                .putString("source", safe(source))
                .putString("context_type", safe(contextType))
                .putLong("context_id", Math.max(0, contextId))
                .putString("context_json", trimContext(contextJson))
                .apply();
    }

    /**
     * A saved_at of 0 means nothing was recorded or the store was cleared. A limit below 1 ms is
     * raised to 1. For example, a record saved 10000 ms ago with maxAgeMs 5000 returns null. If
     * the clock moved backwards, the age is negative and the record is still returned.
     */
    public static ContextSnapshot getRecent(Context context, long maxAgeMs) {
        if (context == null) return null;
        SharedPreferences p = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long savedAt = p.getLong("saved_at", 0);
        if (savedAt <= 0
                || System.currentTimeMillis() - savedAt > Math.max(1, maxAgeMs)) {
            return null;
        }
        return new ContextSnapshot(
                safe(p.getString("source", "")),
                safe(p.getString("context_type", "")),
                p.getLong("context_id", 0),
                safe(p.getString("context_json", "")));
    }

    public static void clear(Context context) {
        if (context == null) return;
        context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    /**
     * Caps the trimmed JSON at 8000 UTF-16 characters by cutting off the tail.
     */
    private static String trimContext(String json) {
        String value = safe(json);
        return value.length() > 8000 ? value.substring(0, 8000) : value;
    }

    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
