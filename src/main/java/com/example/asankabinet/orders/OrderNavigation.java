/*
 * Remembers which order screen an incoming intent asked for and opens it later, once the user is
 * logged in with a complete profile. capture stores the screen and account in private preferences.
 * openPending reads them, clears them, and opens the received or sent list only for a matching or
 * blank account. clear drops any saved destination.
 */
package com.example.asankabinet.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.srecive;
import com.example.asankabinet.ssend;

public final class OrderNavigation {

    private static final String PREF = "order_destination";

    private OrderNavigation() {
    }

    public static void capture(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String screen = intent.getStringExtra("screen");
        // Only the two order-list screens are remembered; other values are ignored.
        if (!"received_orders".equals(screen)
                && !"sent_orders".equals(screen)) {
            return;
        }
        String account = intent.getStringExtra("account_mobile");
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                .putString("screen", screen)
                .putString("account", account == null ? "" : account)
                .apply();
        // Removing the extra stops the same intent from being captured again if it is handled a
        // second time.
        intent.removeExtra("screen");
    }

    public static void openPending(Activity activity) {
        // Before login finishes, the destination is kept for a later call.
        if (!SessionStore.hasLogin(activity) || SessionStore.needsProfileCompletion(activity)) {
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String screen = preferences.getString("screen", "");
        String account = preferences.getString("account", "");
        if (screen.isEmpty()) {
            return;
        }
        // The saved value is cleared before the account check, so a destination for another
        // account is dropped, not kept for later.
        preferences.edit().clear().apply();
        // Only open the screen for the account it was captured for.
        if (!account.isEmpty()
                && !account.equals(OrderNotifications.mobile(activity))) {
            return;
        }
        Intent intent = new Intent(activity,
                "received_orders".equals(screen) ? srecive.class : ssend.class);
        // Together these flags reuse an existing instance of the list and clear what is above it,
        // instead of stacking a copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void clear(Context context) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
