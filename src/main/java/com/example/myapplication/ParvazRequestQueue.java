package com.example.myapplication;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The storefront's one app-wide Volley queue, created on first use from the application context.
 */
public final class ParvazRequestQueue {
    private static RequestQueue queue;

    private ParvazRequestQueue() {}

    public static synchronized RequestQueue get(Context context) {
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }
}
