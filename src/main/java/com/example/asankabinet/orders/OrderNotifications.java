/*
 * Posts, tracks and clears Android notifications for order changes, and keeps them tied to the
 * signed-in account. Each order gets a tag derived from account, direction and order id.
 * SharedPreferences keep the highest revision seen and shown per tag, and OrderRevisions decides
 * from these whether to post or cancel. show posts from push data, while acknowledge and
 * applyReadNotifications clear what has been read. legacySnapshot and clearLegacyIfRead act as a
 * pair: take the snapshot first, then clear only what is still unchanged.
 */
package com.example.asankabinet.orders;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.example.asankabinet.R;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.start;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderNotifications {
    /**
     * Channel id used both to create the channel and to recognise this app's order notifications
     * in legacySnapshot.
     */
    public static final String CHANNEL = "asan_orders";
    private static final String PREF = "order_notification_revisions";
    /**
     * Every order notification tag starts with this, so untagged or differently tagged
     * notifications can be told apart.
     */
    private static final String PREFIX = "order:";

    private OrderNotifications() {
    }

    /**
     * Reads the stored mobile number, defaulting to an empty string. Every account comparison in
     * this class is made against it.
     */
    public static String mobile(final Context context) {
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("mobile", "");
    }

    private static NotificationManager manager(final Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Hashes the three parts, joined by newlines, with SHA-256 and returns the prefix plus 64
     * lowercase hex characters, 70 characters in all. The "& 0xff" turns a signed byte such as -1
     * into 255, so it formats as "ff" rather than a negative value. SHA-256 is a required JDK
     * algorithm, so the catch only rethrows as an unchecked error.
     */
    private static String key(final String account, final String direction, final String orderId) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final byte[] bytes = digest.digest((account + '\n' + direction + '\n' + orderId).getBytes(StandardCharsets.UTF_8));
            final StringBuilder text = new StringBuilder(PREFIX);
            for (final byte item : bytes) {
                text.append(String.format(Locale.ROOT, "%02x", item & 0xff));
            }
            return text.toString();
        } catch (final NoSuchAlgorithmException error) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * Synchronized with acknowledge so that reading and writing the seen and shown revisions for a
     * tag cannot interleave.
     */
    public synchronized static void show(final Context context,
                                         final Map<String, String> data,
                                         final String title,
                                         final String body) {
        if (!SessionStore.hasLogin(context)) return;
        final String screen = data.get("screen");
        // Only the two order screens map to a direction; any other screen leaves it empty, and the
        // check below drops the message.
        final String direction = "received_orders".equals(screen)
                ? "received"
                : "sent_orders".equals(screen) ? "sent" : "";
        final String orderId = data.get("order_id");
        final String account = data.get("account_mobile");
        if (direction.isEmpty() || orderId == null || orderId.isEmpty()) return;
        // A message addressed to another account is ignored. A message with no account_mobile is
        // accepted for whoever is signed in.
        if (account != null && !account.isEmpty() && !account.equals(mobile(context))) return;

        final String currentAccount = mobile(context);
        long revision = 0;
        // A missing or non-numeric revision becomes 0. The first such message for an order is
        // shown, since 0 > -1, but a second one is suppressed, because shown is then 0.
        try { revision = Long.parseLong(data.get("revision")); } catch (final Exception ignored) {}
        final String notificationKey = key(currentAccount, direction, orderId);
        final SharedPreferences preferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Posts only when the revision is newer than both the last acknowledged and the last shown
        // one. For example, seen 3 and shown 5 let revision 6 through but block revision 5.
        if (!OrderRevisions.shouldShow(revision,
                preferences.getLong(notificationKey + ":seen", -1),
                preferences.getLong(notificationKey + ":shown", -1))) return;
        // From API 33 posting needs the runtime permission, and without it the message is dropped
        // without recording a shown revision.
        if (Build.VERSION.SDK_INT >= 33
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) return;

        final NotificationManager manager = manager(context);
        if (manager == null) return;
        // Creating a channel that already exists is harmless, so it is created on every call from
        // API 26 on.
        if (Build.VERSION.SDK_INT >= 26) {
            final NotificationChannel channel = new NotificationChannel(
                    CHANNEL, "سفارش\u200cهای آسان کابینت", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("سفارش جدید و تغییر وضعیت سفارش");
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
        }
        // The data URI carries the hash part of the tag. Intents that differ only in extras
        // compare equal, so with request code 0 FLAG_UPDATE_CURRENT would otherwise overwrite the
        // PendingIntent of other orders.
        final Intent intent = new Intent(context, start.class)
                .setData(Uri.parse("asan-order://" + notificationKey.substring(PREFIX.length())));
        intent.putExtra("screen", screen);
        intent.putExtra("account_mobile", currentAccount);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // These extras let acknowledge and activeSnapshot read the order and its revision back
        // from the active notification.
        final Bundle extras = new Bundle();
        extras.putString("order_account", currentAccount);
        extras.putString("order_direction", direction);
        extras.putString("order_id", orderId);
        extras.putLong("order_revision", revision);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher_cutting)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setExtras(extras)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setNumber(1)
                .setContentIntent(pending)
                .setDefaults(NotificationCompat.DEFAULT_ALL);
        // The tag identifies the order, and the id is always 1, so a newer revision replaces the
        // existing notification for that order.
        manager.notify(notificationKey, 1, builder.build());
        // Recorded only after posting, so a message dropped by the checks above does not block a
        // later attempt at the same revision.
        preferences.edit().putLong(notificationKey + ":shown", revision).apply();
    }

    /**
     * Raises the stored seen revision to the highest acknowledged value, then cancels active
     * notifications for the same order whose revision is covered.
     */
    public synchronized static void acknowledge(final Context context, final String account,
                                                final String direction, final String orderId,
                                                final long revision) {
        if (!account.equals(mobile(context))) return;
        final String notificationKey = key(account, direction, orderId);
        final SharedPreferences preferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // For example, seen 3 and revision 5 store 5. A later acknowledge with revision 2 keeps 5.
        preferences.edit().putLong(notificationKey + ":seen", OrderRevisions.acknowledge(
                preferences.getLong(notificationKey + ":seen", -1), revision)).apply();
        final NotificationManager manager = manager(context);
        if (manager == null) return;
        for (final StatusBarNotification active : manager.getActiveNotifications()) {
            if (!notificationKey.equals(active.getTag())) continue;
            final long activeRevision = active.getNotification().extras
                    .getLong("order_revision", -1);
            // A notification at revision 4 is cleared by an acknowledge of revision 5, while one
            // at revision 6 stays.
            if (OrderRevisions.canClear(activeRevision, revision)) {
                manager.cancel(notificationKey, active.getId());
            }
        }
    }

    /**
     * Collects notifications on the order channel or the FCM fallback channel, or any notification
     * before API 26, whose tag lacks the order prefix. These are the ones show did not post.
     */
    public static List<StatusBarNotification> legacySnapshot(final Context context) {
        final List<StatusBarNotification> result = new ArrayList<>();
        final NotificationManager manager = manager(context);
        if (manager == null) return result;
        for (final StatusBarNotification active : manager.getActiveNotifications()) {
            final boolean legacyChannel = Build.VERSION.SDK_INT < 26
                    || CHANNEL.equals(active.getNotification().getChannelId())
                    || "fcm_fallback_notification_channel".equals(active.getNotification().getChannelId());
            if (legacyChannel && (active.getTag() == null || !active.getTag().startsWith(PREFIX))) {
                result.add(active);
            }
        }
        return result;
    }

    /**
     * Does nothing unless both counts are zero. The counts are supplied by the caller.
     */
    public synchronized static void clearLegacyIfRead(final Context context,
                                                      final List<StatusBarNotification> snapshot,
                                                      final int generalBefore,
                                                      final int commentsBefore) {
        if (generalBefore != 0 || commentsBefore != 0) return;
        final NotificationManager manager = manager(context);
        if (manager == null) return;
        for (final StatusBarNotification current : manager.getActiveNotifications()) {
            for (final StatusBarNotification original : snapshot) {
                // Both the key and the post time must match the snapshot, so a notification
                // reposted after the snapshot was taken is kept.
                if (current.getKey().equals(original.getKey())
                        && current.getPostTime() == original.getPostTime()) {
                    manager.cancel(current.getTag(), current.getId());
                }
            }
        }
    }

    /**
     * Lists the current account's tagged order notifications as JSON rows with order_id, direction
     * and revision. A missing revision is reported as 0.
     */
    public synchronized static JSONArray activeSnapshot(final Context context) {
        final JSONArray result = new JSONArray();
        final NotificationManager manager = manager(context);
        if (manager == null) return result;
        for (final StatusBarNotification active : manager.getActiveNotifications()) {
            if (active.getTag() == null || !active.getTag().startsWith(PREFIX)) continue;
            final Bundle extras = active.getNotification().extras;
            // Notifications still showing for a previously signed-in account are skipped.
            if (!mobile(context).equals(extras.getString("order_account"))) continue;
            try {
                result.put(new JSONObject()
                        .put("order_id", extras.getString("order_id"))
                        .put("direction", extras.getString("order_direction"))
                        .put("revision", extras.getLong("order_revision", 0)));
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    /**
     * Acknowledges each row for the current account. A row with no revision passes -1, which
     * leaves the seen value unchanged and clears nothing, because canClear needs revision ≥ 0.
     */
    public static void applyReadNotifications(final Context context, final JSONArray notifications) {
        if (notifications == null) return;
        for (int index = 0; index < notifications.length(); index++) {
            final JSONObject row = notifications.optJSONObject(index);
            if (row == null) continue;
            acknowledge(context, mobile(context), row.optString("direction"),
                    row.optString("order_id"), row.optLong("revision", -1));
        }
    }

    /**
     * Removes every notification this app has posted, not only order ones, and then clears the
     * order navigation state.
     */
    public synchronized static void signOut(final Context context) {
        final NotificationManager manager = manager(context);
        if (manager != null) manager.cancelAll();
        OrderNavigation.clear(context);
    }
}
