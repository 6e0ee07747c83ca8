/*
 * Shows the user's subscription status and plans from the server and hands purchases to a
 * ChannelPaymentBridge made by ChannelPaymentFactory. onCreate checks the login, wires the views,
 * connects the bridge and calls loadPlans, whose response goes through showPlans to rebuild one
 * card per plan and, once both plans and the bridge are ready, to ask the bridge for store prices.
 * Buy buttons call the bridge, which reports back through the Listener callbacks; an activation
 * updates the status, then either returns RESULT_OK in required-purchase mode or reloads the
 * plans. Site payment ids stored per account in shared preferences are polled while the screen is
 * in the foreground, and a verified payment triggers a plan reload. The destroyed flag, checked at
 * the start of the callbacks and of setLoading, and the request cancellation in onDestroy keep
 * late responses away from the views.
 */
package com.example.asankabinet.subscription;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.asankabinet.MainActivity;
import com.example.asankabinet.R;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.ui.SafeScreen;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the bridge's Listener, so purchase results, prices and readiness all arrive through the
 * overridden callbacks below.
 */
public class SubscriptionActivity extends AppCompatActivity implements ChannelPaymentBridge.Listener {
    /**
     * Sent URL-encoded as project_id to the plans endpoint; a missing extra becomes an empty
     * string.
     */
    public static final String EXTRA_PROJECT_ID = "project_id";
    /**
     * When true the screen acts as a gate: an active subscription or an activation finishes with
     * RESULT_OK, and the back button finishes with RESULT_CANCELED.
     */
    public static final String EXTRA_REQUIRED_PURCHASE = "required_purchase";

    /**
     * Keeps the views and flags of one rendered plan card so setLoading, onPrice and purchase can
     * reach them without searching the layout again.
     */
    private static final class PlanRow {
        final String periodCode;
        final String sku;
        final TextView price;
        final Button button;
        /**
         * The server's availability for this plan, kept apart from the button's current state,
         * which setLoading switches off and back on during requests.
         */
        final boolean enabled;

        PlanRow(
                String periodCode,
                String sku,
                TextView price,
                Button button,
                boolean enabled) {
            this.periodCode = periodCode;
            // A null sku becomes empty, so the equals check in onPrice never meets null.
            this.sku = sku == null ? "" : sku;
            this.price = price;
            this.button = button;
            this.enabled = enabled;
        }
    }

    private LinearLayout plansContainer;
    private TextView statusText;
    private TextView channelText;
    private TextView noteText;
    private ProgressBar loading;

    /**
     * Keyed by period code in server order; a repeated period code replaces the earlier row here,
     * although both cards stay in the container.
     */
    private final Map<String, PlanRow> planRows = new LinkedHashMap<>();
    /**
     * Holds only SKUs of enabled plans that have a non-empty sku; this is the list passed to the
     * bridge for price lookup.
     */
    private final List<String> marketSkus = new ArrayList<>();

    private ChannelPaymentBridge paymentBridge;
    /**
     * Set to "bazaar" in onCreate; used in the plans request, for labels and as the default
     * payment mode.
     */
    private String channel = "site";
    /**
     * Replaced on each successful showPlans by the server's payment_mode, falling back to channel.
     */
    private String paymentMode = "site";
    private String projectId = "";
    /** User-scoped partition used for pending site payments. */
    private String paymentAccount = "";
    private boolean destroyed;
    /**
     * paymentReady comes from onReady and plansLoaded from a successful showPlans; prices are
     * requested when both are true, by whichever of the two happens second.
     */
    private boolean paymentReady;
    private boolean plansLoaded;
    private boolean requiredPurchaseMode;
    /**
     * True while a payment status request is in flight, so a second checkPendingPayments call, for
     * example from onResume, returns early instead of sending another.
     */
    private boolean pollingPayment;
    private boolean foreground;
    /**
     * Counts status requests since the last onResume; it selects which pending id to poll and
     * lengthens the delay between polls.
     */
    private int paymentPolls;
    /**
     * Bound to the main looper, so the poll and its view updates run on the UI thread.
     */
    private final Handler paymentHandler = new Handler(
            Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks in onPause and onDestroy can cancel any
     * pending poll.
     */
    private final Runnable paymentPoll = this::checkPendingPayments;

    /**
     * Adds the id to the set stored under the account key; an empty id is ignored.
     */
    public void rememberPayment(String paymentId) {
        if (paymentId.isEmpty()) {
            return;
        }
        SharedPreferences preferences = getSharedPreferences("asan_site_pending", MODE_PRIVATE);
        // The set returned by getStringSet must not be changed in place, so a copy is edited and
        // written back.
        Set<String> ids = new HashSet<>(preferences.getStringSet(paymentAccount, new HashSet<>()));
        ids.add(paymentId);
        // commit writes synchronously, so the id is stored before this method returns.
        preferences.edit().putStringSet(paymentAccount, ids).commit();
    }

    /**
     * Polls the status of one pending site payment per call and reschedules itself through
     * schedulePaymentPoll.
     */
    private void checkPendingPayments() {
        if (destroyed || !foreground || pollingPayment) {
            return;
        }
        // If the stored mobile no longer matches the account read in onCreate, the user has
        // changed, so ids are not polled and nothing is scheduled.
        String currentAccount = getSharedPreferences("MyPref", MODE_PRIVATE)
                .getString("mobile", "");
        if (!paymentAccount.equals(currentAccount)) {
            return;
        }
        SharedPreferences preferences = getSharedPreferences("asan_site_pending", MODE_PRIVATE);
        Set<String> ids = new HashSet<>(preferences.getStringSet(paymentAccount, new HashSet<>()));
        // With no pending ids the loop stops here; it starts again only from the next onResume.
        if (ids.isEmpty()) {
            return;
        }
        pollingPayment = true;
        // Sorting gives a stable order so the modulo walks the ids in turn: with ids a and b,
        // polls 0, 1 and 2 ask about a, b and a.
        List<String> ordered = new ArrayList<>(ids);
        Collections.sort(ordered);
        String paymentId = ordered.get(paymentPolls % ordered.size());
        paymentPolls++;
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                ApiConfig.subscription("site_payment_status.php")
                        + "?payment_id=" + Uri.encode(paymentId),
                null,
                response -> {
                    // Cleared before any early return so a later onResume can poll again.
                    pollingPayment = false;
                    // The stored account is checked again because it may have changed while the
                    // request was in flight.
                    if (destroyed
                            || !paymentAccount.equals(
                            getSharedPreferences("MyPref", MODE_PRIVATE)
                                    .getString("mobile", ""))) {
                        return;
                    }
                    JSONObject payment = response.optJSONObject("payment");
                    if (payment != null
                            && "verified".equals(payment.optString("state"))) {
                        // A verified payment is dropped from the pending set and the plans are
                        // reloaded so the status shows the new subscription.
                        SharedPreferences localPreferences = getSharedPreferences(
                                "asan_site_pending", MODE_PRIVATE);
                        Set<String> remaining = new HashSet<>(localPreferences.getStringSet(
                                paymentAccount,
                                new HashSet<>()));
                        remaining.remove(paymentId);
                        localPreferences.edit().putStringSet(paymentAccount, remaining).apply();
                        loadPlans();
                    } else if (payment != null
                            && "cancelled".equals(payment.optString("state"))) {
                        // A cancelled payment is also dropped, but nothing is reloaded; only the
                        // note changes.
                        SharedPreferences localPreferences = getSharedPreferences(
                                "asan_site_pending", MODE_PRIVATE);
                        Set<String> remaining = new HashSet<>(localPreferences.getStringSet(
                                paymentAccount,
                                new HashSet<>()));
                        remaining.remove(paymentId);
                        localPreferences.edit().putStringSet(paymentAccount, remaining).apply();
                        noteText.setText("پرداخت قبلی لغو شده است.");
                    } else {
                        // Any other state, or a response without a payment object, keeps the id
                        // and warns the user not to pay again yet.
                        noteText.setText("پرداخت قبلی در حال بررسی است؛ پیش از "
                                + "مشخص‌شدن نتیجه، دوباره پرداخت نکنید.");
                    }
                    // Rescheduled after every response, so remaining ids keep being polled within
                    // the poll limit.
                    schedulePaymentPoll();
                },
                error -> {
                    // A failed request keeps the id and retries on the normal schedule.
                    pollingPayment = false;
                    schedulePaymentPoll();
                });
        // The tag lets onDestroy cancel this request with the others from this screen.
        request.setTag(this);
        // Bounded timeout, no silent retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0F));
        ApiClient.get(this).add(request);
    }

    /**
     * The delay grows by 5 seconds per poll: after the first request paymentPolls is 1 and the
     * next poll waits 5 s, after the seventh it waits 35 s, and after the eighth nothing is
     * scheduled, so each resume sends at most eight requests and the 60 s cap is not reached.
     */
    private void schedulePaymentPoll() {
        if (!destroyed && foreground && paymentPolls < 8) {
            paymentHandler.postDelayed(paymentPoll,
                    Math.min(60_000L, 5_000L * paymentPolls));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing foreground also stops a response that arrives after the pause from scheduling
        // another poll.
        foreground = false;
        paymentHandler.removeCallbacks(paymentPoll);
    }

    /**
     * Marks the resume that directly follows onCreate, which has already started a plan load.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login it returns to MainActivity before the layout or bridge exist, leaving
        // paymentBridge null, which onDestroy allows for.
        if (!SessionStore.hasLogin(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_subscription);
        SafeScreen.apply(this, findViewById(R.id.subscription_root));
        // The stored mobile becomes the key of the pending payment set and is compared on every
        // poll.
        paymentAccount = getSharedPreferences("MyPref", MODE_PRIVATE)
                .getString("mobile", "");

        channel = "bazaar";
        projectId = getIntent().getStringExtra(EXTRA_PROJECT_ID);
        if (projectId == null) {
            projectId = "";
        }
        requiredPurchaseMode = getIntent().getBooleanExtra(EXTRA_REQUIRED_PURCHASE, false);

        plansContainer = findViewById(R.id.subscription_plans);
        statusText = findViewById(R.id.subscription_status);
        channelText = findViewById(R.id.subscription_channel);
        noteText = findViewById(R.id.subscription_note);
        loading = findViewById(R.id.subscription_loading);

        findViewById(R.id.subscription_back).setOnClickListener(view -> {
            if (requiredPurchaseMode) {
                setResult(RESULT_CANCELED);
            }
            finish();
        });

        // This first label follows the fixed channel; showPlans replaces it once the server
        // answers.
        channelText.setText("bazaar".equals(channel)
                ? "نسخه کافه‌بازار • پرداخت داخل بازار"
                : "myket".equals(channel)
                ? "نسخه مایکت"
                : "نسخه سایت • قیمت و درگاه از سرور");
        noteText.setText("فعال‌سازی اشتراک فقط بعد از تأیید پرداخت در سرور انجام می‌شود.");

        // onReady may arrive before or after the first showPlans, which is why each of them checks
        // the other's flag before loading prices.
        paymentBridge = ChannelPaymentFactory.create(this, this);
        paymentBridge.connect();
        loadPlans();
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later getIntent calls see the new extras before the plans are
        // reloaded.
        setIntent(intent);
        loadPlans();
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        // Resetting the count gives each resume a fresh run of up to eight polls, starting again
        // with the shortest delay.
        paymentPolls = 0;
        checkPendingPayments();
        // onCreate already loaded the plans; only later resumes reload them.
        if (firstResume) {
            firstResume = false;
            return;
        }
        // Later resumes reload only after a successful load, so a screen whose first load failed
        // is not retried here.
        if (plansLoaded) {
            loadPlans();
        }
    }

    /**
     * While loading, every buy button is disabled; afterwards a button comes back only if its plan
     * was enabled by the server, so a disabled plan stays disabled.
     */
    private void setLoading(boolean value) {
        if (destroyed) {
            return;
        }
        loading.setVisibility(value ? View.VISIBLE : View.GONE);
        for (PlanRow row : planRows.values()) {
            row.button.setEnabled(!value && row.enabled);
        }
    }

    /**
     * Sends the channel and project id, URL-encoded, with the session's authorization header;
     * success goes to showPlans and failure shows the server's message or a fallback.
     */
    private void loadPlans() {
        if (destroyed) {
            return;
        }
        setLoading(true);
        String url = ApiConfig.subscription("plans.php")
                + "?channel=" + Uri.encode(channel)
                + "&project_id=" + Uri.encode(projectId);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                this::showPlans,
                error -> {
                    // For the "myket" channel a failed load removes the old plan list; for other
                    // channels the previous cards stay on screen.
                    if ("myket".equals(channel)) {
                        plansContainer.removeAllViews();
                        planRows.clear();
                        marketSkus.clear();
                    }
                    setLoading(false);
                    statusText.setText(errorMessage(
                            error,
                            "دریافت وضعیت اشتراک انجام نشد."));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionStore.authorizationHeader(SubscriptionActivity.this);
            }
        };
        request.setTag(this);
        // Timeout of 30 seconds with zero retries, so a failed load is reported once instead of
        // being resent.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0F));
        ApiClient.get(this).add(request);
    }

    private void showPlans(JSONObject response) {
        if (destroyed) {
            return;
        }
        // A response with ok false keeps the existing cards and leaves plansLoaded unchanged.
        if (!response.optBoolean("ok", false)) {
            setLoading(false);
            statusText.setText(response.optString(
                    "message",
                    "دریافت اطلاعات اشتراک انجام نشد."));
            return;
        }
        plansLoaded = true;
        // Here a missing payment_enabled counts as true and adds no note, while the plan loop
        // below treats a missing key as false and disables the buy buttons.
        if (!response.optBoolean("payment_enabled", true)) {
            noteText.setText(response.optString(
                    "payment_message",
                    "پرداخت موقتاً غیرفعال است."));
        }
        // Called before the cards are rebuilt; in required-purchase mode an active subscription
        // already schedules the finish here.
        updateStatus(response);
        plansContainer.removeAllViews();
        planRows.clear();
        marketSkus.clear();

        // Payment mode comes from the server and defaults to the build's channel.
        paymentMode = response.optString("payment_mode", channel);
        // The bridge receives the whole response before the labels are chosen, so it can read its
        // own settings from it.
        paymentBridge.configure(response);
        if ("site".equals(paymentMode)) {
            String gateway = response.optString("payment_gateway", "zibal");
            // A gateway of "sep" in any letter case gets its own label; any other value, including
            // the default "zibal", gets the other one.
            String gatewayLabel = "sep".equalsIgnoreCase(gateway)
                    ? "SEP (سامان)"
                    : "زیبال";
            if ("bazaar".equals(channel)) {
                channelText.setText("نسخه کافه‌بازار • درگاه فعال سرور: "
                        + gatewayLabel);
                noteText.setText("مسیر پرداخت این نسخه از API روی درگاه سایت "
                        + "تنظیم شده است.");
            } else if ("myket".equals(channel)) {
                channelText.setText("نسخه مایکت • درگاه فعال سایت: "
                        + gatewayLabel);
                noteText.setText("مسیر پرداخت از سرور تعیین می‌شود.");
            } else {
                channelText.setText("نسخه سایت • درگاه فعال: " + gatewayLabel);
                noteText.setText("قیمت‌ها و درگاه فعال از تنظیمات "
                        + "سرور خوانده می‌شوند.");
            }
            // When payments are off, this note replaces the channel-specific note set just above.
            if (!response.optBoolean("payment_enabled", true)) {
                noteText.setText("پرداخت از سمت سرور موقتاً غیرفعال است.");
            }
        } else if ("myket".equals(paymentMode)) {
            channelText.setText("نسخه مایکت • خرید اعتبار اشتراک");
            noteText.setText(response.optBoolean("payment_enabled", false)
                    ? "مبلغ نهایی در صفحه پرداخت مایکت نمایش داده می‌شود."
                    : response.optString(
                    "payment_message",
                    "پرداخت موقتاً غیرفعال است."));
        } else {
            channelText.setText("نسخه کافه‌بازار • قیمت نهایی از خود بازار");
            noteText.setText("مبلغ نمایش‌داده‌شده از سرویس پرداخت کافه‌بازار "
                    + "دریافت می‌شود.");
        }

        JSONArray plans = response.optJSONArray("plans");
        if (plans != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int index = 0; index < plans.length(); index++) {
                JSONObject plan = plans.optJSONObject(index);
                if (plan == null) {
                    continue;
                }
                // Entries that are not objects or have no period code are skipped, since the code
                // is the row key and is passed to purchase.
                String periodCode = plan.optString("period_code", "");
                if (periodCode.isEmpty()) {
                    continue;
                }
                String title = plan.optString("title", periodCode);
                String productId = plan.optString("sku", "");
                // A plan is buyable only if both its own enabled flag and the response's
                // payment_enabled are explicitly true.
                boolean enabled = plan.optBoolean("enabled", false)
                        && response.optBoolean("payment_enabled", false);
                String priceText = plan.optString("price_text", "");

                View card = inflater.inflate(
                        R.layout.item_subscription_plan,
                        plansContainer,
                        false);
                TextView titleView = card.findViewById(R.id.plan_title);
                TextView priceView = card.findViewById(R.id.plan_price);
                Button buyButton = card.findViewById(R.id.plan_buy);
                titleView.setText("اشتراک " + title);
                // A dash stands in until onPrice, if called, writes the store price into this
                // view.
                priceView.setText(priceText.isEmpty() ? "—" : priceText);
                buyButton.setEnabled(enabled);
                buyButton.setText(enabled ? "انتخاب" : "ناموجود");

                PlanRow row = new PlanRow(
                        periodCode,
                        productId,
                        priceView,
                        buyButton,
                        enabled);
                planRows.put(periodCode, row);
                if (enabled && !productId.isEmpty()) {
                    marketSkus.add(productId);
                }
                // The lambda captures this row, so a click buys exactly the plan this card shows.
                buyButton.setOnClickListener(clicked -> purchase(row));
                plansContainer.addView(card);
            }
        }
        setLoading(false);
        // Prices are requested only if onReady already came; otherwise onReady requests them once
        // the bridge is ready.
        if (paymentReady && !marketSkus.isEmpty()) {
            paymentBridge.loadPrices(new ArrayList<>(marketSkus));
        }
    }

    /**
     * Picks one message in this order: active subscription, requires_purchase, already_claimed,
     * free uses remaining, then quota used up; for example with remaining 2 and limit 3 it reports
     * 2 free uses out of 3.
     */
    private void updateStatus(JSONObject response) {
        boolean active = response.optBoolean("active_subscription", false);
        int limit = response.optInt("free_limit", 0);
        int remaining = response.optInt("free_remaining", 0);
        boolean alreadyClaimed = response.optBoolean("already_claimed", false);
        if (active) {
            String expiry = response.optString("expires_at", "");
            statusText.setText(expiry.isEmpty()
                    ? "اشتراک Cut Master فعال است."
                    : "اشتراک Cut Master فعال است\nاعتبار تا: " + expiry);
            if (requiredPurchaseMode) {
                setResult(RESULT_OK);
                // Posting the finish lets the current callback finish its work before the activity
                // closes.
                getWindow().getDecorView().post(this::finish);
            }
            return;
        }
        if (response.optBoolean("requires_purchase", false)) {
            statusText.setText("اعتبار اشتراک قبلی شما پایان یافته است.\n"
                    + "برای ادامه یکی از پلن‌ها را انتخاب کنید.");
            return;
        }
        if (alreadyClaimed) {
            statusText.setText("این پروژه قبلاً از سهمیه رایگان استفاده کرده و همچنان قابل استفاده است.\n"
                    + "سهمیه باقی‌مانده برای پروژه جدید: " + remaining + " از " + limit);
            return;
        }
        if (remaining > 0) {
            statusText.setText("اشتراک فعالی ندارید.\n"
                    + remaining + " استفاده رایگان از " + limit + " باقی مانده است.");
            return;
        }
        statusText.setText("سهمیه رایگان Cut Master تمام شده است.\n"
                + "برای پروژه جدید یکی از پلن‌ها را انتخاب کنید.");
    }

    /**
     * Buttons stay disabled until the bridge calls onPurchaseFlowStarted, onActivated or onError,
     * each of which clears the loading state.
     */
    private void purchase(PlanRow row) {
        if (!row.enabled || destroyed) {
            return;
        }
        setLoading(true);
        paymentBridge.purchase(row.periodCode, row.sku);
    }

    @Override
    public void onReady() {
        if (destroyed) {
            return;
        }
        // Prices are loaded now only if plans already arrived; otherwise showPlans loads them.
        paymentReady = true;
        if (plansLoaded && !marketSkus.isEmpty()) {
            paymentBridge.loadPrices(new ArrayList<>(marketSkus));
        }
    }

    @Override
    public void onPrice(String sku, String priceText) {
        if (destroyed) {
            return;
        }
        for (PlanRow row : planRows.values()) {
            if (row.sku.equals(sku)) {
                row.price.setText(priceText == null || priceText.trim().isEmpty()
                        ? ("myket".equals(channel)
                        ? "قیمت در مایکت"
                        : "قیمت در کافه‌بازار")
                        : priceText);
                return;
            }
        }
    }

    @Override
    public void onPurchaseFlowStarted() {
        setLoading(false);
    }

    @Override
    public void onActivated(JSONObject activation, String message) {
        if (destroyed) {
            return;
        }
        setLoading(false);
        if (activation != null) {
            updateStatus(activation);
        }
        Toast.makeText(
                this,
                message == null || message.trim().isEmpty()
                        ? "اشتراک با موفقیت فعال شد"
                        : message,
                Toast.LENGTH_LONG).show();
        if (requiredPurchaseMode) {
            setResult(RESULT_OK);
            finish();
        } else {
            loadPlans();
        }
    }

    @Override
    public void onError(String message) {
        // setLoading is called before the destroyed check because it already ignores calls after
        // destruction.
        setLoading(false);
        if (destroyed) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message == null || message.trim().isEmpty()
                        ? "عملیات پرداخت انجام نشد."
                        : message)
                .setPositiveButton("باشه", null)
                .show();
    }

    /**
     * Decodes the error body as UTF-8 JSON and returns its message field; no body, a non-JSON body
     * or an empty message all give the fallback.
     */
    private static String errorMessage(VolleyError error, String fallback) {
        try {
            if (error != null && error.networkResponse != null
                    && error.networkResponse.data != null) {
                String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                String message = new JSONObject(body).optString("message", "").trim();
                if (!message.isEmpty()) {
                    return message;
                }
            }
        } catch (Exception ignored) {
        }
        return fallback;
    }

    @Override
    protected void onDestroy() {
        // Setting destroyed first makes callbacks that are already queued return early, and
        // cancelling by tag drops every request this screen sent.
        destroyed = true;
        paymentHandler.removeCallbacks(paymentPoll);
        ApiClient.get(this).cancel(this);
        if (paymentBridge != null) {
            paymentBridge.disconnect();
        }
        super.onDestroy();
    }
}
