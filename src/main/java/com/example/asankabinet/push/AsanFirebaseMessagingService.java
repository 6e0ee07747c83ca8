/*
 * Receives FCM messages and routes them by the "screen" data field. Market and design screens go
 * to their own handlers, and everything else goes to order notifications, followed by an order
 * change event. New tokens are passed to PushManager for registration.
 */
package com.example.asankabinet.push;

import androidx.annotation.NonNull;

import com.example.asankabinet.cabinetai.CabinetDesignNotifications;
import com.example.asankabinet.market.CabinetMarketNotifications;
import com.example.asankabinet.orders.OrderEvents;
import com.example.asankabinet.orders.OrderNotifications;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class AsanFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(@NonNull final String token) {
        super.onNewToken(token);
        PushManager.onNewToken(this, token);
    }

    @Override
    public void onMessageReceived(@NonNull final RemoteMessage message) {
        super.onMessageReceived(message);
        final Map<String, String> data = message.getData();
        // These two screens return early, so they raise no order notification and no
        // OrderEvents.changed.
        if ("cabinet_market_order".equals(data.get("screen"))) {
            CabinetMarketNotifications.show(this, data);
            return;
        }
        if ("cabinet_design".equals(data.get("screen"))) {
            CabinetDesignNotifications.show(this, data);
            return;
        }
        String title = data.get("title");
        String body = data.get("body");
        // Data fields take precedence. The notification payload's title or body is used only when
        // the matching data field is missing or blank.
        if (message.getNotification() != null) {
            if (title == null || title.trim().isEmpty()) {
                title = message.getNotification().getTitle();
            }
            if (body == null || body.trim().isEmpty()) {
                body = message.getNotification().getBody();
            }
        }
        // Fixed default texts are used when neither source gives a non-blank title or body.
        OrderNotifications.show(this, data,
                title == null || title.trim().isEmpty() ? "آسان کابینت" : title,
                body == null || body.trim().isEmpty()
                        ? "یک تغییر جدید در سفارش شما ثبت شد."
                        : body);
        // Fires even when show posted nothing, for example for an already seen revision.
        OrderEvents.changed();
    }
}
