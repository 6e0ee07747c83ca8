/*
 * Broadcasts a cards-changed event inside the app through LocalBroadcastManager, carrying a
 * business id and a reason string. Receivers register for ACTION_CARDS_CHANGED.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class CardsRefreshBus {
    public static final String ACTION_CARDS_CHANGED = "com.example.myapplication.CARDS_CHANGED";
    public static final String EXTRA_BUSINESS_ID = "business_id";
    public static final String EXTRA_REASON = "reason";

    private CardsRefreshBus() {}

    public static void notifyChanged(@Nullable Context context, int businessId, @Nullable String reason) {
        // A null context makes this a no-op.
        if (context == null) return;
        Intent intent = new Intent(ACTION_CARDS_CHANGED);
        intent.putExtra(EXTRA_BUSINESS_ID, businessId);
        // A null reason goes out as the empty string, so receivers reading the extra never get
        // null.
        intent.putExtra(EXTRA_REASON, reason == null ? "" : reason);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
