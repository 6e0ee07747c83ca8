package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.ContentMetadata;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The reels' local store. Video bytes go to one disk cache shared by every player, keyed by event,
 * so a clip watched once plays, shares and exports from the phone. Per user it keeps each event's
 * last known card (Entry), the events dropped as expired, and the followed business ids. Only one
 * player plays at a time (claimPlayback).
 */
public final class ParvazVideoCache {
    private static final long MAX_BYTES = 512L * 1024 * 1024;
    private static final String PREFS = "parvaz_video_cache";

    private static SimpleCache cache;
    private static WeakReference<ExoPlayer> playing = new WeakReference<>(null);

    /** One event's card as last seen, for filling what a feed page leaves out. */
    public static final class Entry {
        public long eventId;
        public int businessId, entityId, likeCount, commentCount, viewCount;
        public String businessName = "", businessLogoUrl = "", caption = "", sourceVideoUrl = "", posterUrl = "";
        public boolean liked, saved;
    }

    private ParvazVideoCache() {}

    private static synchronized Cache cache(Context context) {
        if (cache == null) {
            Context app = context.getApplicationContext();
            cache = new SimpleCache(new File(app.getCacheDir(), "parvaz_video"),
                    new LeastRecentlyUsedCacheEvictor(MAX_BYTES), new StandaloneDatabaseProvider(app));
        }
        return cache;
    }

    private static String key(long eventId) {
        return "event_" + eventId;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A player that reads through the shared cache and fills it while streaming. */
    public static ExoPlayer newPlayer(Context context) {
        CacheDataSource.Factory source = new CacheDataSource.Factory()
                .setCache(cache(context))
                .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory());
        return new ExoPlayer.Builder(context)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(source))
                .build();
    }

    /** The clip at url, cached under its event whatever the url, so a fallback url reuses it. */
    public static MediaItem mediaItem(String username, long eventId, String url) {
        return new MediaItem.Builder()
                .setMediaId(username + ":" + eventId)
                .setUri(url)
                .setCustomCacheKey(key(eventId))
                .build();
    }

    /** Pauses whichever other player was playing; player becomes the one that plays. */
    public static synchronized void claimPlayback(ExoPlayer player, long eventId) {
        ExoPlayer previous = playing.get();
        if (previous != null && previous != player) previous.pause();
        playing = new WeakReference<>(player);
    }

    public static synchronized void releasePlayback(ExoPlayer player) {
        if (playing.get() == player) playing = new WeakReference<>(null);
    }

    public static void evictEventBytes(Context context, long eventId) {
        try {
            cache(context).removeResource(key(eventId));
        } catch (Exception ignored) { }
    }

    public static boolean isFullyCached(Context context, long eventId) {
        Cache store = cache(context);
        long length = ContentMetadata.getContentLength(store.getContentMetadata(key(eventId)));
        return length != C.LENGTH_UNSET && store.isCached(key(eventId), 0, length);
    }

    /** Copies the cached clip to out; false when it is not fully cached or the copy fails. */
    public static boolean copyFullyCachedToStream(Context context, long eventId, OutputStream out) {
        if (!isFullyCached(context, eventId)) return false;
        DataSpec spec = new DataSpec.Builder()
                .setUri(Uri.parse("parvaz://video/" + eventId))
                .setKey(key(eventId))
                .build();
        // No upstream: a byte missing from the cache fails the copy instead of downloading.
        try (InputStream in = new DataSourceInputStream(new CacheDataSource(cache(context), null), spec)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Writes the cached clip into the shared cache folder the FileProvider serves; null on failure. */
    public static File materializeForShare(Context context, long eventId) {
        File dir = new File(context.getCacheDir(), "parvaz_share");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        File file = new File(dir, "Parvaz_" + eventId + ".mp4");
        boolean ok;
        try (OutputStream out = new FileOutputStream(file)) {
            ok = copyFullyCachedToStream(context, eventId, out);
        } catch (Exception e) {
            ok = false;
        }
        if (!ok) file.delete();
        return ok ? file : null;
    }

    public static Entry getEntry(Context context, String username, long eventId) {
        String raw = prefs(context).getString("entry:" + username + ":" + eventId, null);
        if (raw == null) return null;
        try {
            JSONObject json = new JSONObject(raw);
            Entry entry = new Entry();
            entry.eventId = eventId;
            entry.businessId = json.optInt("business_id");
            entry.entityId = json.optInt("entity_id");
            entry.likeCount = json.optInt("like_count");
            entry.commentCount = json.optInt("comment_count");
            entry.viewCount = json.optInt("view_count");
            entry.businessName = json.optString("business_name");
            entry.businessLogoUrl = json.optString("business_logo_url");
            entry.caption = json.optString("caption");
            entry.sourceVideoUrl = json.optString("source_video_url");
            entry.posterUrl = json.optString("poster_url");
            entry.liked = json.optBoolean("liked");
            entry.saved = json.optBoolean("saved");
            return entry;
        } catch (Exception e) {
            return null;
        }
    }

    public static void updateEntrySocialState(Context context, String username, Entry entry) {
        try {
            JSONObject json = new JSONObject()
                    .put("business_id", entry.businessId)
                    .put("entity_id", entry.entityId)
                    .put("like_count", entry.likeCount)
                    .put("comment_count", entry.commentCount)
                    .put("view_count", entry.viewCount)
                    .put("business_name", entry.businessName)
                    .put("business_logo_url", entry.businessLogoUrl)
                    .put("caption", entry.caption)
                    .put("source_video_url", entry.sourceVideoUrl)
                    .put("poster_url", entry.posterUrl)
                    .put("liked", entry.liked)
                    .put("saved", entry.saved);
            prefs(context).edit().putString("entry:" + username + ":" + entry.eventId, json.toString()).apply();
        } catch (Exception ignored) { }
    }

    /** Drops the event's card and bytes and remembers it, so later pages skip it (isEventDeleted). */
    public static void forgetEntryAndBytes(Context context, String username, long eventId) {
        prefs(context).edit()
                .remove("entry:" + username + ":" + eventId)
                .putBoolean("deleted:" + username + ":" + eventId, true)
                .apply();
        evictEventBytes(context, eventId);
    }

    public static boolean isEventDeleted(Context context, String username, long eventId) {
        return prefs(context).getBoolean("deleted:" + username + ":" + eventId, false);
    }

    public static Set<Integer> getFollowingBusinessIds(Context context, String username) {
        Set<Integer> ids = new HashSet<>();
        for (String id : prefs(context).getStringSet("following:" + username, new HashSet<>())) {
            try {
                ids.add(Integer.parseInt(id));
            } catch (NumberFormatException ignored) { }
        }
        return ids;
    }

    public static void updateFollowingBusinessIds(Context context, String username, Set<Integer> ids) {
        Set<String> values = new HashSet<>();
        for (Integer id : ids) values.add(String.valueOf(id));
        prefs(context).edit().putStringSet("following:" + username, values).apply();
    }

    /**
     * Epoch seconds or milliseconds as digits, or a "yyyy-MM-dd HH:mm:ss" local time; 0 when blank
     * or unreadable.
     */
    public static long parseExpiryMillis(String value) {
        String text = value == null ? "" : value.trim();
        if (text.isEmpty()) return 0L;
        try {
            if (text.matches("\\d+")) {
                long number = Long.parseLong(text);
                return number < 100_000_000_000L ? number * 1000L : number;
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static boolean isExpiryReached(long expiresAtMillis) {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
