/*
 * Keeps the received and sent order counts on screen while it is active. It refreshes on resume,
 * on every OrderEvents signal and every 30 seconds. Each refresh posts the current notification
 * snapshot to counts.php. On success it shows both counts, applies the notifications the server
 * reports as read, and clears older notifications once the counts allow it. Only one request runs
 * at a time: a refresh asked for during a load is remembered and run once after it. pause bumps
 * the generation and cancels requests tagged with this object, so late replies are ignored.
 */
package com.example.asankabinet.orders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.example.asankabinet.data.api.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class OrderCounts {

    public interface View {
        void show(int received, int sent);
    }

    private final Context context;
    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is kept so the same object can be removed from OrderEvents in
     * pause.
     */
    private final Runnable changed = this::refresh;
    private boolean active;
    private boolean loading;
    private boolean pending;
    /**
     * Incremented on every refresh and on pause. A reply applies only if it carries the latest
     * value.
     */
    private int generation;
    /**
     * The poll reschedules itself only while active, so after pause the chain stops even if a run
     * was already queued.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (active) {
                refresh();
                handler.postDelayed(this, 30_000);
            }
        }
    };

    public OrderCounts(Context context, View view) {
        this.context = context.getApplicationContext();
        this.view = view;
    }

    /**
     * Repeated resume calls while active do nothing, which avoids double registration and two poll
     * chains.
     */
    public void resume() {
        if (active) {
            return;
        }
        active = true;
        OrderEvents.add(changed);
        refresh();
        handler.postDelayed(poll, 30_000);
    }

    public void pause() {
        active = false;
        generation++;
        loading = false;
        pending = false;
        OrderEvents.remove(changed);
        // Passing null removes every queued callback on this handler, including the pending poll.
        handler.removeCallbacksAndMessages(null);
        ApiClient.get(context).cancel(this);
    }

    public void refresh() {
        if (!active) {
            return;
        }
        // While a request is in flight, calls are merged into one follow-up run through pending.
        if (loading) {
            pending = true;
            return;
        }
        loading = true;
        pending = false;
        // Each request is numbered here. For example, if pause moves generation from 4 to 5, a
        // reply for request 4 fails the check below and is dropped.
        int generationSent = ++generation;
        // Older notifications are captured before sending, so clearing is judged against what
        // existed when the counts were asked for.
        List<StatusBarNotification> legacy =
                OrderNotifications.legacySnapshot(context);
        Map<String, String> values = new HashMap<>();
        values.put("notifications",
                OrderNotifications.activeSnapshot(context).toString());
        OrderApi.post(context, this, "counts.php", values, new OrderApi.Reply() {
            @Override
            public void success(JSONObject response) {
                if (!active || generationSent != generation) {
                    return;
                }
                try {
                    JSONObject counts = response.getJSONObject("counts");
                    int received = counts.getInt("received");
                    int sent = counts.getInt("sent");
                    view.show(received, sent);
                    OrderNotifications.applyReadNotifications(context,
                            response.optJSONArray("read_notifications"));
                    OrderNotifications.clearLegacyIfRead(context, legacy, received, sent);
                } catch (Exception ignored) {
                }
                done(generationSent);
            }

            @Override
            public void error(String message) {
                done(generationSent);
            }
        });
    }

    private void done(int generationSent) {
        // A stale reply returns without touching loading, because pause already reset it.
        if (!active || generationSent != generation) {
            return;
        }
        loading = false;
        if (pending) {
            refresh();
        }
    }
}
