/*
 * Base activity for one direction of the order list; subclasses supply orderDirection and
 * renderOrders. While visible, it loads list.php on resume, on new intents, on OrderEvents signals
 * and on a 30-second poll. It re-renders only when the visible fields change, then reports each
 * order's revision to seen.php in batches and updates local notifications to match. A generation
 * counter and the loading, mutating and refreshPending flags keep one refresh chain, list plus all
 * seen batches, running at a time. A refresh asked for meanwhile runs after the chain completes,
 * and pausing or starting a mutation makes older replies stale. mutateOrder posts status changes
 * or deletions behind a progress dialog that cannot be cancelled.
 */
package com.example.asankabinet.orders;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.asankabinet.MainActivity;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.start;
import com.example.asankabinet.subscription.SubscriptionActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class OrderListActivity extends AppCompatActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable event = this::refreshOrders;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!visible) {
                return;
            }
            refreshOrders();
            handler.postDelayed(this, 30_000);
        }
    };
    /**
     * Set once in onCreate. When false, the activity is already finishing and onResume and
     * refreshOrders do nothing, so subclasses can check it before building their UI.
     */
    protected boolean ordersReady;
    private boolean visible;
    private boolean loading;
    private boolean refreshPending;
    private boolean mutating;
    /**
     * Limits failure toasts to one until a list load succeeds, so repeated poll failures do not
     * pile up.
     */
    private boolean errorShown;
    private int generation;
    /**
     * Null at first, so the first successful load always renders.
     */
    private String renderedSignature;
    private ProgressDialog mutationDialog;
    /**
     * The order ids and revisions from the last successful list. A delete uses it to acknowledge
     * the removed order.
     */
    private JSONArray lastSnapshot = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ordersReady = SessionStore.hasLogin(this)
                && !SessionStore.needsProfileCompletion(this);
        // Without a login or with an incomplete profile, the user is sent to the start screen.
        if (!ordersReady) {
            startActivity(new Intent(this, start.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ordersReady) {
            return;
        }
        // The login can end while the activity is in the background. In that case the user goes to
        // MainActivity instead of loading.
        if (!SessionStore.hasLogin(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        visible = true;
        OrderEvents.add(event);
        refreshOrders();
        handler.postDelayed(poll, 30_000);
    }

    @Override
    protected void onPause() {
        visible = false;
        OrderEvents.remove(event);
        handler.removeCallbacksAndMessages(null);
        // Bumping the generation and cancelling tagged requests makes any reply to a list, seen or
        // mutation request unable to apply.
        generation++;
        ApiClient.get(this).cancel(this);
        loading = false;
        refreshPending = false;
        // The mutation request is cancelled with the others, so its dialog is closed and the flag
        // cleared, and a later mutation can start.
        mutating = false;
        dismissMutation();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new extras. If the activity is not yet visible, the
        // refresh returns early and onResume loads instead.
        setIntent(intent);
        refreshOrders();
    }

    protected final void refreshOrders() {
        if (!visible || !ordersReady || isFinishing()) {
            return;
        }
        // loading stays true through the whole list-plus-seen chain, until completed or fail. A
        // mutation also blocks refreshes, which are then queued.
        if (loading || mutating) {
            refreshPending = true;
            return;
        }
        loading = true;
        refreshPending = false;
        int generationSent = ++generation;
        // The account and older notifications are captured at send time, so acknowledgements go to
        // the account that was logged in when the list was asked for.
        String account = OrderNotifications.mobile(this);
        List<StatusBarNotification> legacy =
                OrderNotifications.legacySnapshot(this);
        Map<String, String> values = new HashMap<>();
        values.put("direction", orderDirection());
        OrderApi.post(this, this, "list.php", values, new OrderApi.Reply() {
            @Override
            public void success(JSONObject response) {
                if (!current(generationSent)) {
                    return;
                }
                try {
                    JSONArray items = response.getJSONArray("items");
                    JSONArray snapshot = new JSONArray();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        JSONObject value = new JSONObject();
                        value.put("order_id", item.getString("idsend"));
                        // The received direction tracks received_revision and any other direction
                        // tracks status_revision. A missing or non-numeric value throws and fails
                        // the whole load.
                        value.put("revision", item.getLong(
                                "received".equals(orderDirection())
                                        ? "received_revision"
                                        : "status_revision"));
                        snapshot.put(value);
                    }
                    // Re-render only when the visible fields changed.
                    JSONArray rendered = new JSONArray();
                    // Only these fields are used to decide on a re-render. A change in any other
                    // field, such as a revision, does not re-render the list.
                    String[] fields = {"idsend", "kind", "shopnamef",
                            "mobilepishfarz", "mobilemine", "name", "nameproject",
                            "date2", "hourse", "state", "id", "can_delete",
                            "workshop_deleted"};
                    for (int i = 0; i < items.length(); i++) {
                        JSONArray row = new JSONArray();
                        for (String field : fields) {
                            row.put(items.getJSONObject(i).optString(field));
                        }
                        rendered.put(row);
                    }
                    // The signature is stored only after renderOrders returns. If rendering
                    // throws, the next success tries to render again.
                    String signature = rendered.toString();
                    if (!signature.equals(renderedSignature)) {
                        renderOrders(items);
                        renderedSignature = signature;
                    }
                    // The snapshot is replaced even when nothing was re-rendered, so deletes
                    // acknowledge the latest revisions.
                    lastSnapshot = snapshot;
                    errorShown = false;
                    // Acknowledging is posted to a later main-thread pass and checks current
                    // again, because a pause or mutation may happen before it runs.
                    getWindow().getDecorView().post(
                            () -> {
                                if (current(generationSent)) {
                                    acknowledge(snapshot, 0, generationSent,
                                            account, legacy);
                                }
                            });
                } catch (Exception e) {
                    fail(generationSent,
                            "فهرست سفارش‌ها کامل دریافت نشد. دوباره تلاش کنید.");
                }
            }

            @Override
            public void error(String message) {
                fail(generationSent, message);
            }
        });
    }

    /**
     * A reply is current only while the activity is visible, not finishing, and its generation is
     * still the latest.
     */
    private boolean current(int generationSent) {
        return visible && !isFinishing() && generation == generationSent;
    }

    // Marks the snapshot as seen on the server in batches of 500.
    private void acknowledge(JSONArray snapshot, int start, int generationSent,
            String account, List<StatusBarNotification> legacy) {
        // Each call sends snapshot items from start up to 500 of them. An empty list still sends
        // one empty batch, so the counts are read and the chain completes.
        JSONArray batch = new JSONArray();
        for (int i = start;
                i < Math.min(start + 500, snapshot.length());
                i++) {
            batch.put(snapshot.opt(i));
        }
        Map<String, String> values = new HashMap<>();
        values.put("direction", orderDirection());
        values.put("items", batch.toString());
        OrderApi.post(this, this, "seen.php", values, new OrderApi.Reply() {
            @Override
            public void success(JSONObject response) {
                if (!current(generationSent)) {
                    return;
                }
                try {
                    for (int i = 0; i < batch.length(); i++) {
                        JSONObject value = batch.getJSONObject(i);
                        OrderNotifications.acknowledge(OrderListActivity.this,
                                account, orderDirection(),
                                value.getString("order_id"),
                                value.getLong("revision"));
                    }
                    // The next batch is started from this success. For example, 1200 orders go out
                    // as 500, 500 and 200, and the counts are read only from the third reply.
                    if (start + batch.length() < snapshot.length()) {
                        acknowledge(snapshot, start + batch.length(),
                                generationSent, account, legacy);
                        return;
                    }
                    // The counts from the final seen reply decide whether older notifications can
                    // be cleared.
                    JSONObject counts = response.getJSONObject("counts");
                    OrderNotifications.clearLegacyIfRead(OrderListActivity.this,
                            legacy, counts.getInt("received"),
                            counts.getInt("sent"));
                    completed(generationSent);
                } catch (Exception e) {
                    fail(generationSent, "ثبت دیده‌شدن سفارش‌ها کامل نشد. دوباره تلاش کنید.");
                }
            }

            @Override
            public void error(String message) {
                fail(generationSent, message);
            }
        });
    }

    private void completed(int generationSent) {
        if (!current(generationSent)) {
            return;
        }
        // Releases the chain and runs at most one queued refresh.
        loading = false;
        if (refreshPending) {
            refreshOrders();
        }
    }

    private void fail(int generationSent, String message) {
        if (!current(generationSent)) {
            return;
        }
        if (!errorShown) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        // Even after a failure the chain is completed, so a queued refresh still runs and the poll
        // carries on.
        errorShown = true;
        completed(generationSent);
    }

    /**
     * state is null for a delete and otherwise must be a single digit from 1 to 5. For example,
     * "0", "6" and "12" are all rejected with a toast.
     */
    protected final void mutateOrder(String endpoint, String id, String state) {
        if (!visible || mutating) {
            return;
        }
        if (state != null && !state.matches("[1-5]")) {
            Toast.makeText(this, "یک وضعیت معتبر انتخاب کنید.",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // In-flight list and seen requests are cancelled and the generation is bumped so their
        // replies drop. loading is cleared so that the refresh after the mutation can start.
        ApiClient.get(this).cancel(this);
        generation++;
        loading = false;
        mutating = true;
        mutationDialog = new ProgressDialog(this);
        mutationDialog.setMessage("در حال ثبت...");
        mutationDialog.setCancelable(false);
        mutationDialog.show();
        Map<String, String> values = new HashMap<>();
        values.put("idsend", id);
        if (state != null) {
            values.put("state", state);
        }
        OrderApi.post(this, this, endpoint, values, new OrderApi.Reply() {
            @Override
            public void success(JSONObject response) {
                mutating = false;
                dismissMutation();
                // After a delete, the removed order's last known revision is acknowledged locally
                // so its notification is cleared. If the order is not in lastSnapshot, nothing is
                // acknowledged.
                if ("delete.php".equals(endpoint)) {
                    for (int i = 0; i < lastSnapshot.length(); i++) {
                        JSONObject item = lastSnapshot.optJSONObject(i);
                        if (item != null && id.equals(item.optString("order_id"))) {
                            OrderNotifications.acknowledge(OrderListActivity.this,
                                    OrderNotifications.mobile(OrderListActivity.this),
                                    orderDirection(), id,
                                    item.optLong("revision", 0));
                        }
                    }
                }
                // The server's message is preferred, with a default chosen by whether this was a
                // delete or a status change.
                Toast.makeText(OrderListActivity.this,
                        response.optString("message", state == null
                                ? "سفارش حذف شد."
                                : "وضعیت ثبت شد."),
                        Toast.LENGTH_SHORT).show();
                refreshOrders();
            }

            @Override
            public void purchaseRequired(String message) {
                mutating = false;
                dismissMutation();
                if (visible && !isFinishing()) {
                    Toast.makeText(OrderListActivity.this, message,
                            Toast.LENGTH_LONG).show();
                    startActivity(new Intent(OrderListActivity.this,
                            SubscriptionActivity.class));
                }
            }

            @Override
            public void error(String message) {
                mutating = false;
                dismissMutation();
                Toast.makeText(OrderListActivity.this, message,
                        Toast.LENGTH_LONG).show();
                refreshOrders();
            }
        });
    }

    private void dismissMutation() {
        // Safe to call again; the field is always cleared.
        if (mutationDialog != null && mutationDialog.isShowing()) {
            mutationDialog.dismiss();
        }
        mutationDialog = null;
    }

    @Override
    protected void onDestroy() {
        // Repeats the pause cleanup so nothing queued or in flight outlives the activity.
        ApiClient.get(this).cancel(this);
        OrderEvents.remove(event);
        handler.removeCallbacksAndMessages(null);
        dismissMutation();
        super.onDestroy();
    }

    /**
     * The value is sent to the server as direction. "received" also picks which revision field is
     * tracked.
     */
    protected abstract String orderDirection();

    /**
     * An exception thrown here is treated as a failed load, with the incomplete-list message.
     */
    protected abstract void renderOrders(JSONArray items) throws Exception;
}
