/*
 * Announces feed changes through a process-local broadcast and also sets a flag persisted in
 * shared preferences. Both notify methods set the flag before broadcasting, so a screen that was
 * not registered at that moment can call consumePendingRefresh later. That method reads and clears
 * the flag under the same lock that sets it, so callers in this process cannot both see one
 * marking.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts feed changes locally. A persisted pending flag covers receivers
 * that register after the broadcast, and the deleted video's event ID is
 * attached when known.
 */
public final class FeedRefreshBus {
    public static final String ACTION_FEED_CHANGED =
            "com.example.myapplication.FEED_CHANGED";
    public static final String EXTRA_DELETED_VIDEO_EVENT_ID = "deleted_video_event_id";
    private static final String PREFS = "parvaz_feed_refresh_bus_v1";
    private static final String KEY_PENDING_REFRESH = "pending_refresh";
    private static final Object PENDING_LOCK = new Object();

    private FeedRefreshBus() {}

    /**
     * A null context is ignored. The flag stays set after the broadcast, so a receiver that
     * handled the broadcast should still consume it, or the next consumePendingRefresh returns
     * true again.
     */
    public static void notifyChanged(Context context) {
        if (context == null) return;
        Context appContext = context.getApplicationContext();
        markPending(appContext);
        LocalBroadcastManager.getInstance(appContext)
                .sendBroadcast(new Intent(ACTION_FEED_CHANGED));
    }

    public static boolean consumePendingRefresh(Context context) {
        if (context == null) return false;
        Context appContext = context.getApplicationContext();
        synchronized (PENDING_LOCK) {
            boolean pending = appContext
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getBoolean(KEY_PENDING_REFRESH, false);
            if (pending) {
                appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                        .edit()
                        .remove(KEY_PENDING_REFRESH)
                        .apply();
            }
            return pending;
        }
    }

    private static void markPending(Context context) {
        synchronized (PENDING_LOCK) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(KEY_PENDING_REFRESH, true)
                    .apply();
        }
    }

    /**
     * The extra is added only for positive IDs; an ID of 0 or below sends the same intent as
     * notifyChanged.
     */
    public static void notifyVideoDeleted(Context context, long eventId) {
        if (context == null) return;
        Context appContext = context.getApplicationContext();
        markPending(appContext);
        Intent intent = new Intent(ACTION_FEED_CHANGED);
        if (eventId > 0L) {
            intent.putExtra(EXTRA_DELETED_VIDEO_EVENT_ID, eventId);
        }
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }
}
