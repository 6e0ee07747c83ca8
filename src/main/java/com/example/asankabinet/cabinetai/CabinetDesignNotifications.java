/*
 * Posts a tap-to-open notification when a cabinet design job is ready, driven by a push data map
 * carrying account_mobile and cabinet_job_id. show silently drops the message unless a login
 * exists, the account equals the signed-in mobile, the job id is 32 hex characters and, on API 33
 * and later, notification permission is granted.
 */
package com.example.asankabinet.cabinetai;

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

public final class CabinetDesignNotifications {
    private static final String CHANNEL = "asan_cabinet_design";

    private CabinetDesignNotifications() {}

    public static void show(Context context, Map<String, String> data) {
        if (!SessionStore.hasLogin(context)) return;
        String account = data.get("account_mobile");
        String job = data.get("cabinet_job_id");
        // && binds tighter than ||, so the permission check applies only on API 33 and later; on
        // older releases it never blocks.
        if (account == null || account.isEmpty() || !account.equals(OrderNotifications.mobile(context))
                || job == null || !job.matches("[a-fA-F0-9]{32}")
                || Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(
                        context, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // Channels exist only from API 26, and re-creating an existing channel is harmless, so
        // this runs on every call.
        if (Build.VERSION.SDK_INT >= 26) manager.createNotificationChannel(new NotificationChannel(
                CHANNEL, "طراحی هوشمند کابینت", NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent(context, CabinetAiActivity.class)
                .setData(Uri.parse("asan-design://" + job))
                .putExtra("cabinet_job_id", job).putExtra("account_mobile", account);
        PendingIntent pending = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The tag plus the fixed id 1 gives one notification per job: a repeat for the same job
        // replaces it, while different jobs stack.
        manager.notify("cabinet-design:" + job, 1, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher_cutting)
                .setContentTitle("طرح کابینت آماده شد")
                .setContentText("برای مشاهده طرح، اعلان را لمس کنید.")
                .setContentIntent(pending).setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT).build());
    }
}
