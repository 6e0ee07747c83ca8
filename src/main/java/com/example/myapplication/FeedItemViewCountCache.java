/*
 * Keeps a JSON map of product and service view counters for each account in shared preferences,
 * keyed as type:business:entity. A caller opens a Session, passes server items through observe or
 * the count methods, reads them back through overlay, bestKnown or freshKeysCsv, and calls commit
 * to persist; until commit, changes live only in that Session. The static report methods use the
 * same rows to stamp a send time, and each opens and commits its own Session.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Caches product/service view counters per account, keeping one row per
 * content item.
 */
public final class FeedItemViewCountCache {
    private static final String PREFS = "feed_item_view_counts_v1";
    private static final int MAX_ENTRIES = 800;
    /**
     * 15 × 60 × 1000 = 900000 ms; a stored count younger than this is not replaced by saveCount,
     * and freshKeysCsv lists only rows within it.
     */
    private static final long FRESH_MS = 15 * 60 * 1000L;
    /**
     * Rows whose at stamp is older than this are no longer overlaid onto items or returned by
     * bestKnown.
     */
    private static final long RETAIN_MS = 90L * 24 * 60 * 60 * 1000L;
    private static final long REPORT_GAP_MS = 10_000L;

    private FeedItemViewCountCache() {}

    public static final class Session {
        private final SharedPreferences prefs;
        private final String accountKey;
        private final JSONObject rows;
        private boolean dirty;

        /**
         * Reads the account's whole map once; stored text that is not valid JSON starts an empty
         * map, which the next commit overwrites.
         */
        private Session(Context context, String userId) {
            prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            accountKey = "account:" + userId;
            JSONObject parsed;
            try { parsed = new JSONObject(prefs.getString(accountKey, "{}")); }
            catch (Exception e) { parsed = new JSONObject(); }
            rows = parsed;
        }

        /**
         * Returns the live row when one exists, else a detached empty object that takes effect
         * only once a caller puts it into rows.
         */
        private JSONObject row(String key) {
            JSONObject item = rows.optJSONObject(key);
            return item != null ? item : new JSONObject();
        }

        /**
         * The action_ fields win over the plain entity fields, so an item that refers to another
         * entity is counted under that entity.
         */
        private static String identity(JSONObject item) {
            return key(
                    item.optString("action_entity_type", item.optString("entity_type", "")),
                    item.optInt("business_id", 0),
                    item.optInt("action_entity_id", item.optInt("entity_id", 0)));
        }

        public void observe(JSONObject item, boolean authoritative) {
            if (identity(item).isEmpty()) return;
            // Only counts the server has not marked as cached are stored; a missing count arrives
            // as -1, which saveCount skips.
            if (authoritative && item.optInt("view_count_cached", 0) != 1
                    && (item.has("view_count") || item.has("weighted_view_count"))) {
                observeCount(
                        item.optString("action_entity_type", item.optString("entity_type", "")),
                        item.optInt("business_id", 0),
                        item.optInt("action_entity_id", item.optInt("entity_id", 0)),
                        item.optInt("view_count", -1),
                        item.optInt("weighted_view_count", -1));
            }
            // The item is always overlaid, so while the stored row is still fresh it ends up
            // showing the cached numbers rather than the server's.
            overlay(item);
        }

        private void saveCount(String key, int rawCount, int weightedCount, boolean confirmed) {
            JSONObject old = row(key);
            int oldRaw = old.optInt("raw", -1);
            int oldWeighted = old.optInt("weighted", -1);
            try {
                long now = System.currentTimeMillis();
                long oldRawAt = old.optLong("raw_at", old.optLong("at", 0L));
                long oldWeightedAt = old.optLong("weighted_at", old.optLong("at", 0L));
                // A field may be replaced only when its own stamp is missing, zero, in the future,
                // or at least FRESH_MS old; rows with only an at stamp use it for both fields.
                boolean rawExpired = !old.has("raw") || oldRawAt <= 0L || now < oldRawAt
                        || now - oldRawAt >= FRESH_MS;
                boolean weightedExpired = !old.has("weighted") || oldWeightedAt <= 0L
                        || now < oldWeightedAt || now - oldWeightedAt >= FRESH_MS;
                boolean changed = false;
                // Example: cached raw 12 written 20 minutes ago; a new 0 is dropped because zero
                // never replaces a positive count, a new 15 is stored, and the same 15 arriving 5
                // minutes after a write is dropped.
                if (rawExpired && rawCount >= 0 && (rawCount > 0 || oldRaw <= 0)) {
                    old.put("raw", rawCount); old.put("raw_at", now); changed = true;
                }
                if (weightedExpired && weightedCount >= 0
                        && (weightedCount > 0 || oldWeighted <= 0)) {
                    old.put("weighted", weightedCount); old.put("weighted_at", now);
                    changed = true;
                }
                // at records the latest change to either field and drives retention in overlay and
                // bestKnown and trimming in commit.
                if (changed) {
                    old.put("at", now);
                    rows.put(key, old); dirty = true;
                }
            } catch (Exception ignored) {}
        }

        public void observeCount(String entityType, int businessId, int entityId,
                                 int rawCount, int weightedCount) {
            String key = key(entityType, businessId, entityId);
            if (key.isEmpty()) return;
            saveCount(key, rawCount, weightedCount, false);
        }

        public void primeIfAbsent(String entityType, int businessId, int entityId,
                                  int rawCount, int weightedCount) {
            String key = key(entityType, businessId, entityId);
            if (key.isEmpty()) return;
            JSONObject old = row(key);
            // Any cached count, fresh or expired, blocks priming; a row holding only a sent stamp
            // does not.
            if (old.has("raw") || old.has("weighted")) return;
            saveCount(key, rawCount, weightedCount, false);
        }

        public void overlay(JSONObject item) {
            String key = identity(item);
            if (key.isEmpty()) return;
            JSONObject old = rows.optJSONObject(key);
            if (old == null) return;
            long age = System.currentTimeMillis() - old.optLong("at", 0L);
            // Rows stamped in the future or older than RETAIN_MS leave the item untouched;
            // negative cached numbers are written as 0.
            if (age < 0L || age > RETAIN_MS) return;
            try {
                if (old.has("raw")) {
                    int cached = Math.max(0, old.optInt("raw", 0));
                    item.put("view_count", cached);
                    item.put("real_view_count", cached);
                }
                if (old.has("weighted")) {
                    item.put("weighted_view_count",
                            Math.max(0, old.optInt("weighted", 0)));
                }
            } catch (Exception ignored) {}
        }

        /**
         * Example: cached raw 40 written yesterday with fallback 55 gives 40; an invalid key, a
         * row without raw, or an expired row gives the fallback clamped at 0.
         */
        public int bestKnown(String entityType, int businessId, int entityId, int fallback) {
            String key = key(entityType, businessId, entityId);
            if (key.isEmpty()) return Math.max(0, fallback);
            JSONObject old = rows.optJSONObject(key);
            if (old == null || !old.has("raw")) return Math.max(0, fallback);
            long age = System.currentTimeMillis() - old.optLong("at", 0L);
            return age < 0L || age > RETAIN_MS
                    ? Math.max(0, fallback)
                    : Math.max(0, old.optInt("raw", 0));
        }

        public String freshKeysCsv() {
            long now = System.currentTimeMillis();
            List<String> fresh = new ArrayList<>();
            Iterator<String> keys = rows.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject row = rows.optJSONObject(key);
                if (row == null || !row.has("raw") || !row.has("weighted")) continue;
                long rawAt = row.optLong("raw_at", row.optLong("at", 0L));
                long weightedAt = row.optLong("weighted_at", row.optLong("at", 0L));
                // Both counts must be fresh by their own stamps, and the pattern rejects keys
                // whose IDs are zero or start with 0.
                if (rawAt > 0L && weightedAt > 0L && now >= rawAt && now >= weightedAt
                        && now - rawAt < FRESH_MS && now - weightedAt < FRESH_MS
                        && key.matches("(product|service):[1-9][0-9]*:[1-9][0-9]*")) {
                    fresh.add(key);
                }
            }
            // Sorting is by string, so product:10:1 comes before product:2:1, and only the first
            // 256 keys are joined.
            Collections.sort(fresh);
            return TextUtils.join(",", fresh.subList(0, Math.min(256, fresh.size())));
        }

        public void commit() {
            if (!dirty) return;
            // Trimming happens only on a dirty commit and keeps the 800 rows with the newest at,
            // or sent where at is absent; rows with neither sort as 0 and are dropped first.
            if (rows.length() > MAX_ENTRIES) {
                List<String> keys = new ArrayList<>();
                Iterator<String> it = rows.keys();
                while (it.hasNext()) keys.add(it.next());
                // Newest first, so the oldest rows past MAX_ENTRIES are dropped.
                Collections.sort(keys, (a,b)-> Long.compare(
                        row(b).optLong("at", row(b).optLong("sent", 0L)),
                        row(a).optLong("at", row(a).optLong("sent", 0L))));
                for (int i = MAX_ENTRIES; i < keys.size(); i++) rows.remove(keys.get(i));
            }
            // apply writes asynchronously and replaces the account's whole map, so when two
            // Sessions are open on one account the one committed last wins.
            prefs.edit().putString(accountKey, rows.toString()).apply();
            dirty = false;
        }
    }

    /**
     * Example: key("product", 7, 42) gives product:7:42; any other type or a business or entity ID
     * of 0 or below gives an empty key, which every caller treats as "ignore".
     */
    public static String key(String entityType, int businessId, int entityId) {
        return ("product".equals(entityType) || "service".equals(entityType))
                && businessId > 0 && entityId > 0
                ? entityType + ":" + businessId + ":" + entityId
                : "";
    }

    /**
     * A null user ID is treated as empty; every call builds a new Session from what is on disk at
     * that moment.
     */
    public static synchronized Session open(Context context, String userId) {
        String account = userId == null ? "" : userId.trim();
        return new Session(context.getApplicationContext(), account);
    }

    /** Marks an item as submitted unless it was already reported within REPORT_GAP_MS. */
    public static synchronized boolean beginReport(
            Context context, String userId, String entityType, int businessId, int entityId) {
        String id = key(entityType, businessId, entityId);
        if (id.isEmpty()) return false;
        Session s = open(context, userId);
        long now = System.currentTimeMillis();
        JSONObject old = s.row(id);
        long sent = old.optLong("sent", 0L);
        // Example: stamped at t, a call at t+4000 ms returns false and one at t+10000 ms returns
        // true and restamps; a clock set back before the stamp also lets the call through. The
        // stamp is committed at once.
        if (sent > 0L && now >= sent && now - sent < REPORT_GAP_MS) return false;
        try { old.put("sent", now); s.rows.put(id, old); s.dirty = true; s.commit(); }
        catch (Exception ignored) {}
        return true;
    }
    public static synchronized void reportFailed(
            Context context, String userId, String entityType, int businessId, int entityId) {
        // Clearing the stamp lets the next beginReport for this item pass immediately; a missing
        // row is stored back as an empty one.
        String id = key(entityType, businessId, entityId);
        if (id.isEmpty()) return;
        Session s = open(context, userId);
        JSONObject old = s.row(id);
        try { old.remove("sent"); s.rows.put(id, old); s.dirty = true; s.commit(); }
        catch (Exception ignored) {}
    }
    public static synchronized void confirm(
            Context context, String userId, String entityType,
            int businessId, int entityId, int total, int weighted) {
        String id = key(entityType, businessId, entityId);
        if (id.isEmpty()) return;
        // Intentionally stores nothing.
    }
}
