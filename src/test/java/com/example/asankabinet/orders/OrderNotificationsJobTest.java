/*
 * A push for a received order, handed to the Firebase messaging service, raises one order event
 * and posts a notification with the push's title. Tapping the notification opens the launcher
 * activity, which forwards to the received-orders screen. Opening that screen removes the
 * notification and records that the workshop has seen revision 1 of the order. The device token is
 * registered first, so the account holds a push token before the push is handled.
 */
package com.example.asankabinet.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.asankabinet.HomeStandInTest;
import com.example.asankabinet.push.AsanFirebaseMessagingService;
import com.example.asankabinet.srecive;
import com.example.asankabinet.start;
import com.example.standin.OrderStore;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderNotificationsJobTest extends HomeStandInTest {
    @Test
    public void pushShowsANotificationWhoseTapOpensTheReceivedListWhichClearsIt() throws Exception {
        String me = account("Ali", "7");
        OrderStore.Order order = send(account("Reza", "7"), me, "1");
        signIn(me);
        // Posting notifications needs this permission on recent Android versions, and the get(0)
        // below expects one notification to be there.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AsanFirebaseMessagingService service = Robolectric.setupService(AsanFirebaseMessagingService.class);
        service.onNewToken("fcm-device-token-0123456789");
        // The token must reach the server under the signed-in account before the push is
        // delivered.
        await(() -> server.account(me).pushTokens.containsKey("fcm-device-token-0123456789"));

        int[] events = {0};
        Runnable listener = () -> events[0]++;
        OrderEvents.add(listener);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("screen", "received_orders")
                .addData("order_id", order.idsend).addData("revision", "1").addData("account_mobile", me)
                .addData("title", "سفارش جدید").build());
        // One event shows the push was handled. Listeners are registered through static methods,
        // so this one is removed here to keep it from firing in later tests.
        await(() -> events[0] == 1);
        OrderEvents.remove(listener);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("سفارش جدید", shown.extras.getString(Notification.EXTRA_TITLE));

        // The saved Intent is what the notification's PendingIntent would launch, so building the
        // start activity with it stands for a tap.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        start home = Robolectric.buildActivity(start.class, tap).setup().get();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(srecive.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(srecive.class, opened).setup();
        // The notification disappears once the received list is open, and workshopSeen equals the
        // revision "1" carried by the push.
        await(() -> shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(1, order.workshopSeen);
    }
}
