/*
 * Covers two rules. Captured navigation targets open only for the account that is signed in, open
 * at most once, and wait through a sign-out. OrderCounts reports the received and sent counts, and
 * while doing so it removes a notification for an order that was marked seen on the server.
 */
package com.example.asankabinet.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.asankabinet.HomeStandInTest;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.srecive;
import com.example.asankabinet.ssend;
import com.example.standin.OrderStore;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderRoutingRulesTest extends HomeStandInTest {
    /**
     * Builds a target carrying the screen key and the account it belongs to, in the same extras a
     * push uses.
     */
    private static Intent target(String screen, String account) {
        return new Intent().putExtra("screen", screen).putExtra("account_mobile", account);
    }

    @Test
    public void navigationOpensTheCapturedScreenOnceOnlyForItsSignedInAccount() {
        String me = account("Reza", "7");
        signIn(me);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        OrderNavigation.capture(home, target("cabinet_design", me));
        OrderNavigation.capture(home, target("sent_orders", "09120000000"));
        // After these two captures nothing starts, so neither the cabinet_design target nor the
        // target for another number opens.
        OrderNavigation.openPending(home);
        assertNull(shadowOf(home).getNextStartedActivity());

        OrderNavigation.capture(home, target("sent_orders", me));
        OrderNavigation.openPending(home);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ssend.class.getName(), opened.getComponent().getClassName());
        // The flags must equal exactly CLEAR_TOP and SINGLE_TOP, so an existing sent-orders screen
        // is reused rather than stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, opened.getFlags());
        // Opening again starts nothing, because the first open consumed the pending target.
        OrderNavigation.openPending(home);
        assertNull(shadowOf(home).getNextStartedActivity());

        // A target captured while signed out is kept rather than dropped. It opens as soon as the
        // same account signs in again.
        SessionStore.clear(app);
        OrderNavigation.capture(home, target("received_orders", me));
        OrderNavigation.openPending(home);
        assertNull(shadowOf(home).getNextStartedActivity());
        signIn(me);
        OrderNavigation.openPending(home);
        assertEquals(srecive.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countsShowBothDirectionsAndClearANotificationReadElsewhere() throws Exception {
        String me = account("Reza", "7");
        OrderStore.Order received = send(account("Ali", "7"), me, "1");
        // The order this account sent gets status revision 1. The received order is marked seen at
        // revision 1 below, so the expected counts are 0 received and 1 sent.
        send(me, account("Hadi", "7"), "1").statusRevision = 1;
        signIn(me);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Map<String, String> push = new HashMap<>();
        push.put("screen", "received_orders");
        push.put("order_id", received.idsend);
        push.put("revision", "1");
        // A notification is posted directly for revision 1 of the received order. The server then
        // records that revision as seen, as if it had been read elsewhere.
        OrderNotifications.show(app, push, "t", "b");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        server.orders.seen(received, "received", 1);

        // -1 means no report yet. The callback receives the received count first and the sent
        // count second.
        int[] shown = {-1, -1};
        OrderCounts counts = new OrderCounts(app, (r, s) -> { shown[0] = r; shown[1] = s; });
        counts.resume();
        await(() -> shown[0] >= 0);
        counts.pause();
        assertEquals(0, shown[0]);
        assertEquals(1, shown[1]);
        // The refresh of the counts also removed the notification for the order that was seen
        // elsewhere.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
