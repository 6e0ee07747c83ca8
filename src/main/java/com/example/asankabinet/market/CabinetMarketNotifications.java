/*
 * Posts a private order notification from a key-value payload. It only posts when a signed-in
 * account has consented to the connection and the payload's account_mobile matches
 * OrderNotifications.mobile. The payload's cabinet_role chooses seller or buyer wording, the tap
 * target and the notification tag. Tapping opens CabinetOrdersActivity with the request id, mobile
 * and role as extras.
 */
package com.example.asankabinet.market;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.example.asankabinet.R;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.orders.OrderNotifications;

import java.util.Map;

/** Shows order notifications for the signed-in account once it has consented to the connection. */
public final class CabinetMarketNotifications {
    private static final String CHANNEL = "asan_cabinet_market_order";

    private CabinetMarketNotifications() { }

    public static void show(Context ctx, Map<String, String> data) {
        if (!SessionStore.hasLogin(ctx) || !AutoConnection.hasConsent(ctx)) return;
        String mobile = data.get("account_mobile");
        String id = data.get("cabinet_request_id");
        // The id must be 1 to 18 digits with no leading zero, which always fits in a long. Because
        // && binds tighter than ||, the permission clause only applies from API 33.
        if (mobile == null || mobile.isEmpty()
                || !mobile.equals(OrderNotifications.mobile(ctx))
                || id == null || !id.matches("[1-9][0-9]{0,17}")
                || Build.VERSION.SDK_INT >= 33
                && ContextCompat.checkSelfPermission(ctx,
                        Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) return;
        NotificationManager m = (NotificationManager) ctx.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (m == null) return;
        // Creating a channel that already exists is harmless, so this runs on every call.
        if (Build.VERSION.SDK_INT >= 26) {
            m.createNotificationChannel(new NotificationChannel(CHANNEL,
                    "سفارش بازار کابینت", NotificationManager.IMPORTANCE_DEFAULT));
        }
        boolean recipient = "seller".equals(data.get("cabinet_role"));
        // This is true only for a buyer notification whose cabinet_specialized is exactly "0"; a
        // missing value counts as false.
        boolean clientOrder = !recipient && "0".equals(data.get("cabinet_specialized"));
        // Every order shares request code 0, so the per-order data URI is what keeps
        // PendingIntents for different orders apart. FLAG_UPDATE_CURRENT refreshes the extras for
        // the same order.
        PendingIntent pi = PendingIntent.getActivity(ctx, 0,
                new Intent(ctx, CabinetOrdersActivity.class)
                        .setData(Uri.parse("asan-cabinet-market://order/"
                                + (recipient ? "seller/" : "buyer/") + id))
                        .putExtra("cabinet_request_id", id)
                        .putExtra("account_mobile", mobile)
                        .putExtra("cabinet_role", recipient ? "seller" : "buyer")
                        .putExtra("cabinet_ordinary", clientOrder),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The tag includes both role and id. A repeat update for the same order replaces its
        // notification, while seller and buyer notices for one id coexist.
        m.notify("cabinet-order:" + (recipient ? "seller:" : "buyer:") + id, 1,
                new NotificationCompat.Builder(ctx, CHANNEL)
                        .setSmallIcon(R.mipmap.ic_launcher_cutting)
                        .setContentTitle(recipient ? "سفارش دریافتی پرواز"
                                : "تغییر وضعیت سفارش شما")
                        .setContentText("برای مشاهده و پیگیری سفارش، اعلان را لمس کنید.")
                        .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                        .setContentIntent(pi).setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT).build());
    }
}
