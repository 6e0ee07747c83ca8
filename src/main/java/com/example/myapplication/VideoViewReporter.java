/*
 * Records video view events in a persisted queue and delivers them one at a time to a server
 * endpoint, either from the app through Volley or from a WorkManager worker over
 * HttpURLConnection. record drops a replay of the same event by the same user within a cooldown,
 * appends an entry with a random token to SharedPreferences, and starts both delivery paths. flush
 * and flushFromWorker each claim the shared sending flag, post the first eligible entry, and hand
 * the outcome to finish. finish removes or delays the entry, clears the flag and posts the next
 * flush. All queue, listener and flag access is serialized on the class lock.
 */
package com.example.myapplication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VideoViewReporter {
    /**
     * One preferences file holds two JSON array strings: the pending queue under ITEMS and the
     * recent-playback log under RECENT_PLAYBACKS.
     */
    private static final String PREF = "parvaz_pending_video_views_v1";
    private static final String ITEMS = "events";
    private static final String RECENT_PLAYBACKS = "recent_playbacks_v1";
    /**
     * A replay of the same event by the same user less than 10 seconds after its logged playback
     * counts as a duplicate. Logged playbacks older than one hour are discarded, and at most 512
     * are kept.
     */
    private static final long PLAYBACK_COOLDOWN_MS = 10_000L;
    private static final long RECENT_MAX_AGE_MS = 60L * 60L * 1000L;
    private static final int MAX_RECENT_PLAYBACKS = 512;
    /**
     * Pending entries older than 48 hours, or without a positive created_at, are expired. They are
     * skipped by scans and dropped whenever the queue is rewritten.
     */
    private static final long MAX_AGE_MS = 48L * 60L * 60L * 1000L;
    /**
     * Listener callbacks and follow-up flushes are posted to the main thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Listeners are keyed by entry token and guarded by the class lock. Each is removed on a
     * settled send or 60 seconds after recording.
     */
    private static final Map<String, Listener> CALLBACKS = new HashMap<>();
    /**
     * Set while one report is in flight from either delivery path, so at most one request is
     * outstanding.
     */
    private static boolean sending;
    /**
     * Holds the latest credentials passed to record or flush. finish uses them for follow-up
     * flushes, so queued work continues under the most recent caller.
     */
    private static String currentUser = "";
    private static String currentKey = "";

    private VideoViewReporter() {}

    public interface Listener { void onConfirmed(long eventId, int weightedCount); }

    /**
     * Does nothing on a null context, an empty username or key, or a non-positive event id.
     */
    public static void record(Context context, String username, String apiKey, long eventId, Listener listener) {
        if (context == null || username == null || username.isEmpty() || apiKey == null || apiKey.isEmpty() || eventId <= 0) {
            return;
        }
        Context app = context.getApplicationContext();
        boolean duplicate = false;
        synchronized (VideoViewReporter.class) {
            long nowForCooldown = System.currentTimeMillis();
            JSONArray oldRecent = readRecent(app);
            JSONArray newRecent = new JSONArray();
            // Prunes the recent log while checking for a duplicate. Entries with a missing, future
            // or hour-old timestamp are dropped. A matching entry under 10 s old marks a duplicate
            // and is kept, and a matching entry 10 s or older is dropped so the new playback
            // replaces it. Example: played at t and replayed at t+4000 ms, the replay is a
            // duplicate; replayed at t+12000 ms, the old entry goes and a new one is logged.
            for (int i = 0; i < oldRecent.length(); i++) {
                JSONObject entry = oldRecent.optJSONObject(i);
                if (entry == null) continue;
                long playedAt = entry.optLong("at", 0L);
                long age = nowForCooldown - playedAt;
                if (playedAt <= 0 || age < 0 || age >= RECENT_MAX_AGE_MS) continue;
                boolean sameEvent = eventId == entry.optLong("event_id", -1L)
                    && username.equals(entry.optString("user", ""));
                if (sameEvent) {
                    if (age < PLAYBACK_COOLDOWN_MS) duplicate = true;
                    if (age >= PLAYBACK_COOLDOWN_MS) continue;
                }
                newRecent.put(entry);
            }
            // Credentials are updated even for a duplicate, so later follow-up flushes use them.
            currentUser = username;
            currentKey = apiKey;
            // A replay within the cooldown is neither queued nor recorded again.
            if (!duplicate) {
                // The token identifies this view in the request. It also keys the listener and the
                // entry's later removal from the queue.
                String token = UUID.randomUUID().toString();
                long now = nowForCooldown;
                // Expired entries are dropped while the queue is copied.
                JSONArray old = read(app);
                JSONArray next = new JSONArray();
                for (int i = 0; i < old.length(); i++) {
                    JSONObject entry = old.optJSONObject(i);
                    if (entry == null || expired(entry)) continue;
                    next.put(entry);
                }
                JSONObject entry = new JSONObject();
                JSONObject recentEntry = new JSONObject();
                try {
                    entry.put("token", token);
                    entry.put("event_id", eventId);
                    entry.put("user", username);
                    entry.put("created_at", now);
                    recentEntry.put("user", username);
                    recentEntry.put("event_id", eventId);
                    recentEntry.put("at", now);
                } catch (Exception ignored) {
                    // If building either JSON object fails, nothing is persisted and no delivery
                    // starts.
                    return;
                }
                next.put(entry);
                newRecent.put(recentEntry);
                JSONArray retained = new JSONArray();
                // Keeps only the newest 512 logged playbacks. With 513 entries, start is 1 and the
                // oldest is dropped.
                int start = Math.max(0, newRecent.length() - MAX_RECENT_PLAYBACKS);
                for (int i = start; i < newRecent.length(); i++) retained.put(newRecent.opt(i));
                // Both arrays are written in one synchronous commit. If it fails, the view is
                // neither queued nor logged, and no listener or delivery is set up.
                boolean saved = app.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                    .putString(ITEMS, next.toString())
                    .putString(RECENT_PLAYBACKS, retained.toString())
                    .commit();
                if (!saved) {
                    Log.e("VideoViewReporter", "Cannot persist pending video view");
                    return;
                }
                if (listener != null) {
                    CALLBACKS.put(token, listener);
                    // The listener is forgotten after 60 seconds, so a confirmation arriving later
                    // triggers no callback.
                    HANDLER.postDelayed(() -> {
                        synchronized (VideoViewReporter.class) { CALLBACKS.remove(token); }
                    }, 60_000L);
                }
            }
        }
        // Both delivery paths run outside the lock. KEEP leaves an already pending job alone, and
        // flush tries an immediate send.
        if (!duplicate) {
            scheduleBackgroundDelivery(app);
            flush(app, username, apiKey);
        }
    }

    private static JSONArray readRecent(Context context) {
        // A missing or unparsable value reads as an empty array.
        try { return new JSONArray(context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(RECENT_PLAYBACKS, "[]")); }
        catch (Exception ignored) { return new JSONArray(); }
    }

    /**
     * Enqueues a one-time job that needs a connected network, under a fixed unique name. Failed
     * runs back off exponentially from 20 seconds. Enqueue errors are only logged.
     */
    private static void scheduleBackgroundDelivery(Context context) {
        try {
            Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(VideoViewUploadWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 20, TimeUnit.SECONDS)
                .build();
            WorkManager.getInstance(context).enqueueUniqueWork(
                "parvaz_video_view_reports_v1", ExistingWorkPolicy.KEEP, request);
        } catch (Exception e) {
            Log.e("VideoViewReporter", "Cannot enqueue background delivery", e);
        }
    }

    /**
     * Sends at most one entry per call: the first one for this user whose retry_after has passed.
     * It returns early if a send is in flight or nothing is eligible, and relies on finish to post
     * the next flush.
     */
    public static void flush(Context context, String username, String apiKey) {
        if (context == null || username == null || username.isEmpty() || apiKey == null || apiKey.isEmpty()) {
            return;
        }
        Context app = context.getApplicationContext();
        JSONObject item;
        synchronized (VideoViewReporter.class) {
            currentUser = username;
            currentKey = apiKey;
            if (sending) return;
            item = firstForUser(read(app), username);
            if (item == null) return;
            // sending is set under the lock before the request is built, so a concurrent flush or
            // worker run backs off.
            sending = true;
        }
        String token = item.optString("token", "");
        long eventId = item.optLong("event_id", 0);
        // An entry without a token or a positive event id can never be sent. Finishing it as
        // invalid removes it from the queue.
        if (token.isEmpty() || eventId <= 0) {
            finish(app, token, username, false, true, eventId, 0);
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST,
            FeedInteractionEndpoints.seen(app),
            response -> {
                boolean ok = false;
                int weightedCount = 0;
                try {
                    JSONObject json = new JSONObject(response);
                    // Success needs status 1 in the JSON reply, and an unparsable body counts as
                    // failure. weighted_view_count falls back to view_count, then to 0.
                    ok = json.optInt("status") == 1;
                    weightedCount = json.optInt("weighted_view_count", json.optInt("view_count", 0));
                } catch (Exception ignored) { }
                finish(app, token, username, ok, false, eventId, weightedCount);
            },
            error -> finish(app, token, username, false, false, eventId, 0)) {
            @Override protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("api_key", apiKey);
                params.put("event_id", String.valueOf(eventId));
                params.put("view_token", token);
                return params;
            }
        };
        request.setShouldCache(false);
        // Sets a 10-second timeout and one Volley retry with backoff multiplier 1.5. Caching is
        // off because each POST reports a distinct view.
        request.setRetryPolicy(new DefaultRetryPolicy(10_000, 1, 1.5f));
        try {
            ParvazRequestQueue.get(app).add(request);
        } catch (Exception e) {
            finish(app, token, username, false, false, eventId, 0);
        }
    }

    /**
     * Settles one send. On success or an invalid entry, the entry and any expired ones are removed
     * and its listener is taken. On failure, the entry gets retry_after 15 s ahead and moves to
     * the end of the queue, so other entries are tried first.
     */
    private static void finish(Context context, String token, String username, boolean ok,
                               boolean invalid, long eventId, int weightedCount) {
        Listener listener = null;
        String nextUser;
        String nextKey;
        synchronized (VideoViewReporter.class) {
            long retryAfter = System.currentTimeMillis() + 15_000L;
            if (ok || invalid) {
                JSONArray next = new JSONArray();
                JSONArray old = read(context);
                for (int i = 0; i < old.length(); i++) {
                    JSONObject entry = old.optJSONObject(i);
                    if (entry == null || expired(entry) || token.equals(entry.optString("token"))) continue;
                    next.put(entry);
                }
                context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString(ITEMS, next.toString()).commit();
                listener = CALLBACKS.remove(token);
            } else {
                JSONArray next = new JSONArray();
                JSONObject retained = null;
                JSONArray old = read(context);
                for (int i = 0; i < old.length(); i++) {
                    JSONObject entry = old.optJSONObject(i);
                    if (entry == null || expired(entry)) continue;
                    if (token.equals(entry.optString("token"))) {
                        retained = entry;
                    } else {
                        next.put(entry);
                    }
                }
                if (retained != null) {
                    try { retained.put("retry_after", retryAfter); } catch (Exception ignored) { }
                    next.put(retained);
                }
                context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString(ITEMS, next.toString()).commit();
            }
            // Clearing the flag and reading the latest credentials under the same lock lets the
            // next flush start cleanly.
            sending = false;
            nextUser = currentUser;
            nextKey = currentKey;
        }
        // The listener fires only on success, on the main thread, with the count from the reply.
        if (ok && listener != null) {
            Listener confirmed = listener;
            HANDLER.post(() -> confirmed.onConfirmed(eventId, weightedCount));
        }
        // The immediate follow-up sends any other eligible entry. After a failure, the delayed one
        // at 16.5 s runs once the 15 s retry_after has passed. Example: a failure at t sets
        // retry_after to t+15000, the post at t skips the entry, and the post at t+16500 picks it
        // up.
        HANDLER.post(() -> flush(context, nextUser, nextKey));
        if (!ok && !invalid) {
            HANDLER.postDelayed(() -> flush(context, nextUser, nextKey), 16_500L);
        }
    }

    /**
     * Sends entries synchronously in queue order, up to 30 rounds per run. Returns true only when
     * no unexpired entry remains for the user. Returns false when a send is already in flight, a
     * send fails, or 30 rounds pass.
     */
    static boolean flushFromWorker(Context context, String username, String apiKey) {
        Context app = context.getApplicationContext();
        for (int guard = 0; guard < 30; guard++) {
            String token;
            long eventId;
            boolean ok;
            int weightedCount = 0;
            synchronized (VideoViewReporter.class) {
                if (sending) return false;
                JSONArray rows = read(app);
                // retry_after is ignored here, so an entry delayed by the app path is sent at
                // once.
                JSONObject item = firstForUser(rows, username, true);
                if (item == null) return true;
                sending = true;
                token = item.optString("token", "");
                eventId = item.optLong("event_id", 0);
            }
            // An invalid entry is removed and the loop moves on without a request.
            if (token.isEmpty() || eventId <= 0) {
                finish(app, token, username, false, true, eventId, 0);
                continue;
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(FeedInteractionEndpoints.seen(app)).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(12_000);
                connection.setReadTimeout(12_000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The form body carries the same fields as the Volley request's parameters. enc
                // URL-encodes each text value as UTF-8.
                String body = "username=" + enc(username)
                    + "&api_key=" + enc(apiKey)
                    + "&event_id=" + eventId
                    + "&view_token=" + enc(token);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // Any status other than 200 counts as failure.
                if (connection.getResponseCode() == 200) {
                    try (InputStream input = connection.getInputStream()) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int read;
                        // Reading stops at end of stream or once at least 65536 bytes have been
                        // collected, which bounds memory for an oversized reply.
                        while ((read = input.read(buffer)) > 0 && bytes.size() < 65536) {
                            bytes.write(buffer, 0, read);
                        }
                        JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                        ok = json.optInt("status", 0) == 1;
                        weightedCount = json.optInt("weighted_view_count", json.optInt("view_count", 0));
                    }
                } else ok = false;
            } catch (Exception e) {
                ok = false;
                Log.w("VideoViewReporter", "Background view report deferred: " + e.getClass().getSimpleName());
            } finally {
                if (connection != null) connection.disconnect();
            }
            // finish also posts main-thread flushes. A failure ends this run, and the caller turns
            // false into a WorkManager retry.
            finish(app, token, username, ok, false, eventId, weightedCount);
            if (!ok) return false;
        }
        return false;
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static JSONObject firstForUser(JSONArray rows, String username) {
        return firstForUser(rows, username, false);
    }

    /**
     * Returns the first unexpired entry owned by username whose retry_after (0 if absent) is not
     * in the future. With ignoreRetry, any unexpired entry of that user qualifies. Returns null if
     * none does.
     */
    private static JSONObject firstForUser(JSONArray rows, String username, boolean ignoreRetry) {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject item = rows.optJSONObject(i);
            if (item == null || expired(item) || !username.equals(item.optString("user"))) continue;
            if (ignoreRetry || item.optLong("retry_after", 0) <= System.currentTimeMillis()) {
                return item;
            }
        }
        return null;
    }

    private static boolean expired(JSONObject item) {
        long createdAt = item.optLong("created_at", 0);
        return createdAt <= 0 || System.currentTimeMillis() - createdAt > MAX_AGE_MS;
    }

    private static JSONArray read(Context context) {
        // A missing or unparsable queue reads as empty, so corrupt data is replaced on the next
        // write.
        try { return new JSONArray(context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(ITEMS, "[]")); }
        catch (Exception ignored) { return new JSONArray(); }
    }
}
