/*
 * Stores the last accepted plain and weighted view counts of video posts and stories for each
 * account, keyed by event ID in a JSON map kept in shared preferences. Callers open a Session,
 * pass server items to observe, which may store their counts and then rewrites the item from the
 * cache, and read through overlay, bestKnown, isFresh and freshIdsCsv; commit prunes old rows and
 * persists. Both counts share one at stamp, so writing either one renews the freshness and
 * retention of the other.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Caches one view-count snapshot per video event and account, holding both
 * the plain and the weighted count.
 */
public final class FeedVideoViewCountCache {
    private static final String PREF_NAME = "parvaz_video_view_counts_v1";
    private static final int MAX_ENTRIES = 800;
    /**
     * 15 minutes; while a row is younger than this, observe keeps the cached counts instead of the
     * server's.
     */
    public static final long FRESH_MS = 15 * 60 * 1000L;
    private static final long RETAIN_MS = 90L * 24 * 60 * 60 * 1000L;
    /**
     * Upper bound on the number of IDs freshIdsCsv returns.
     */
    private static final int MAX_SKIP_IDS = 256;

    private FeedVideoViewCountCache() {}

    public static final class Session {
        private final SharedPreferences prefs;
        private final JSONObject rows;
        private final String key;
        private boolean dirty;

        private Session(Context context, String userId) {
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            key = "account:" + userId;
            JSONObject parsed;
            try { parsed = new JSONObject(prefs.getString(key, "{}")); }
            catch (Exception e) { parsed = new JSONObject(); }
            rows = parsed;
        }

        private static boolean isVideo(JSONObject item) {
            String type = item.optString("event_type", "");
            return "video_post".equals(type) || "video_story".equals(type);
        }
        private static long eventId(JSONObject item) {
            // id wins over event_id; a missing or negative ID becomes 0, which observe rejects.
            return Math.max(0L, item.optLong("id", item.optLong("event_id", 0L)));
        }

        public void observe(JSONObject item, boolean hasFreshServerCount) {
            if (item == null || !isVideo(item)) return;
            long id = eventId(item);
            if (id <= 0L) return;
            if (hasFreshServerCount
                    && item.optInt("view_count_cached", 0) != 1
                    && (item.has("view_count") || item.has("weighted_view_count"))) {
                JSONObject old = rows.optJSONObject(Long.toString(id));
                if (old == null) old = new JSONObject();
                long savedAt = old.optLong("at", 0L);
                long now = System.currentTimeMillis();
                // A row written less than 15 minutes ago blocks the whole server update, and the
                // item is only overlaid with the cached values.
                if (savedAt > 0L && now >= savedAt && now - savedAt < FRESH_MS) {
                    overlay(item);
                    return;
                }
                int previousRaw = old.optInt("raw", -1);
                int previousWeighted = old.optInt("weighted", -1);
                try {
                    boolean changed = false;
                    if (item.has("view_count")) {
                        int raw = item.optInt("view_count", -1);
                        // Zero never replaces a positive cached plain count; a view_count that
                        // cannot be read as a number gives -1 and is skipped.
                        if (raw >= 0 && (raw > 0 || previousRaw <= 0)) {
                            old.put("raw", raw); changed = true;
                        }
                    }
                    if (item.has("weighted_view_count")) {
                        int weighted = item.optInt("weighted_view_count", -1);
                        int raw = item.optInt("view_count", 0);
                        // A zero weighted count is stored only when nothing positive is cached and
                        // the item's plain count is also zero or absent. Example: weighted 0 with
                        // view_count 5 is dropped, leaving any earlier weighted value.
                        if (weighted >= 0
                                && (weighted > 0 || (previousWeighted <= 0 && raw <= 0))) {
                            old.put("weighted", weighted); changed = true;
                        }
                    }
                    if (changed) {
                        // One stamp covers both fields, even when only one of them changed.
                        old.put("at", System.currentTimeMillis());
                        rows.put(Long.toString(id), old);
                        dirty = true;
                    }
                } catch (Exception ignored) {}
            }
            overlay(item);
        }

        public void overlay(JSONObject item) {
            if (item == null || !isVideo(item)) return;
            JSONObject old = rows.optJSONObject(Long.toString(eventId(item)));
            if (old == null) return;
            long age = System.currentTimeMillis() - old.optLong("at", 0L);
            // The row must be within RETAIN_MS and not stamped in the future; otherwise the item
            // keeps the server values.
            if (age < 0L || age > RETAIN_MS) return;
            try {
                if (old.has("raw")) {
                    item.put("view_count", Math.max(0, old.optInt("raw", 0)));
                    item.put("real_view_count", Math.max(0, old.optInt("raw", 0)));
                }
                // Example: cached raw 30 and weighted 0 on an item carrying weighted_like_count
                // give weighted_view_count 30; without that field the result is 0.
                if (old.has("weighted") && old.optInt("weighted", 0) > 0) {
                    item.put("weighted_view_count", old.optInt("weighted", 0));
                } else if (item.has("weighted_like_count") && old.optInt("raw", 0) > 0) {
                    // Without a positive cached weighted count, use the cached plain count.
                    item.put("weighted_view_count", old.optInt("raw", 0));
                } else if (old.has("weighted")) {
                    item.put("weighted_view_count", Math.max(0, old.optInt("weighted", 0)));
                }
            } catch (Exception ignored) {}
        }

        /**
         * Falls back from the requested kind to weighted, then raw, then the server value, each
         * clamped at 0. Example: weighted requested, row holds only raw 9, result 9.
         */
        public int bestKnown(long eventId, int serverValue, boolean weighted) {
            JSONObject old = rows.optJSONObject(Long.toString(eventId));
            if (old == null) return Math.max(0, serverValue);
            long age = System.currentTimeMillis() - old.optLong("at", 0L);
            if (age < 0L || age > RETAIN_MS) return Math.max(0, serverValue);
            String picked = weighted ? "weighted" : "raw";
            if (old.has(picked)) return Math.max(0, old.optInt(picked, serverValue));
            if (old.has("weighted")) return Math.max(0, old.optInt("weighted", 0));
            if (old.has("raw")) return Math.max(0, old.optInt("raw", 0));
            return Math.max(0, serverValue);
        }

        /** Whether the cached count of the requested kind is younger than FRESH_MS. */
        public boolean isFresh(long eventId, boolean weighted) {
            if (eventId <= 0L) return false;
            JSONObject old = rows.optJSONObject(Long.toString(eventId));
            String required = weighted ? "weighted" : "raw";
            if (old == null || !old.has(required)) return false;
            // The stamp is shared, so a plain-count write also makes an older weighted value count
            // as fresh.
            long savedAt = old.optLong("at", 0L);
            long now = System.currentTimeMillis();
            return savedAt > 0L && now >= savedAt && now - savedAt < FRESH_MS;
        }

        public String freshIdsCsv() {
            long now = System.currentTimeMillis();
            List<long[]> rows2 = new ArrayList<>();
            Iterator<String> keys = rows.keys();
            while (keys.hasNext()) {
                String rawKey = keys.next();
                JSONObject row = rows.optJSONObject(rawKey);
                if (row == null || (!row.has("raw") && !row.has("weighted"))) continue;
                long at = row.optLong("at", 0L);
                long age = now - at;
                // Rows need at least one count, a stamp younger than FRESH_MS, and a positive
                // numeric key.
                if (at <= 0L || age < 0L || age >= FRESH_MS) continue;
                try {
                    long id = Long.parseLong(rawKey);
                    if (id > 0L) rows2.add(new long[]{id, at});
                } catch (NumberFormatException ignored) {}
            }
            // Newest first, so when more than 256 rows qualify the oldest are left out.
            Collections.sort(rows2, (left, right) -> Long.compare(right[1], left[1]));
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < rows2.size() && i < MAX_SKIP_IDS; i++) {
                if (ids.length() > 0) ids.append(',');
                ids.append(rows2.get(i)[0]);
            }
            return ids.toString();
        }

        /**
         * Keeps the larger of total and the cached value, ignores totals of 0 or below, and
         * restamps the row even when the value does not change.
         */
        private void confirm(long eventId, int total, boolean weighted) {
            if (total <= 0) return;
            String rowKey = Long.toString(eventId);
            JSONObject old = rows.optJSONObject(rowKey);
            if (old == null) old = new JSONObject();
            String field = weighted ? "weighted" : "raw";
            try {
                old.put(field, Math.max(total, old.optInt(field, 0)));
                old.put("at", System.currentTimeMillis());
                rows.put(rowKey, old);
                dirty = true;
            } catch (Exception ignored) {}
        }

        public void commit() {
            if (!dirty) return;
            long now = System.currentTimeMillis();
            List<long[]> ids = new ArrayList<>();
            Iterator<String> iterator = rows.keys();
            while (iterator.hasNext()) {
                String rawKey = iterator.next();
                JSONObject row = rows.optJSONObject(rawKey);
                long at = row == null ? 0L : row.optLong("at", 0L);
                long age = now - at;
                // Rows without a stamp, stamped in the future, older than RETAIN_MS, or with a
                // non-numeric key are removed before the size limit applies.
                if (at <= 0L || age < 0L || age > RETAIN_MS) {
                    iterator.remove(); continue;
                }
                try { ids.add(new long[]{Long.parseLong(rawKey), at}); }
                catch (NumberFormatException ignored) { iterator.remove(); }
            }
            if (ids.size() > MAX_ENTRIES) {
                // Oldest first, so the first size minus 800 entries are the ones removed.
                Collections.sort(ids, Comparator.comparingLong(a -> a[1]));
                for (int i = 0; i < ids.size() - MAX_ENTRIES; i++) {
                    rows.remove(Long.toString(ids.get(i)[0]));
                }
            }
            // apply writes asynchronously and replaces the account's whole map, so the Session
            // committed last wins.
            prefs.edit().putString(key, rows.toString()).apply();
            dirty = false;
        }
    }

    /**
     * A null user ID is treated as empty; each call builds a new Session from what is on disk at
     * that moment.
     */
    public static synchronized Session open(Context context, String userId) {
        String clean = userId == null ? "" : userId.trim();
        return new Session(context.getApplicationContext(), clean);
    }

    public static synchronized void confirm(Context context, String userId,
                                            long eventId, int total, boolean weighted) {
        // Intentionally stores nothing.
    }
}
