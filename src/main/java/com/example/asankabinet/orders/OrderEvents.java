package com.example.asankabinet.orders;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells the open order screens that an order changed. changed() may come from any thread (the
 * FCM service); listeners run on the main thread, and one removed before then does not run.
 */
public final class OrderEvents {
    private static final Set<Runnable> listeners = new CopyOnWriteArraySet<>();

    private OrderEvents() {
    }

    public static void add(Runnable listener) {
        listeners.add(listener);
    }

    public static void remove(Runnable listener) {
        listeners.remove(listener);
    }

    public static void changed() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Runnable listener : listeners) {
                if (listeners.contains(listener)) {
                    listener.run();
                }
            }
        });
    }
}
