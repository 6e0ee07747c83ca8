/*
 * Each test signs up a new account, opens the subscription screen for project "p1" and waits until
 * its loading view is gone. It then presses plan buttons while switching server settings (payment
 * on or off, "bazaar" or "site" mode, disabled plans) and whether the store purchase succeeds.
 * Results are read from the status and note texts, the latest dialog's message, and two preference
 * files. One file holds store receipts waiting for activation; the other holds site payments,
 * keyed by mobile. Server and store settings are shared, so they are reset after each test.
 */
package com.example.asankabinet.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.asankabinet.R;
import com.example.asankabinet.StandInTest;
import com.example.asankabinet.data.api.ApiClient;

import ir.cafebazaar.poolakey.Payment;
import ir.cafebazaar.poolakey.StorePaid;
import ir.cafebazaar.poolakey.config.PaymentConfiguration;
import ir.cafebazaar.poolakey.config.SecurityCheck;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.cafebazaar.poolakey.request.PurchaseRequest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The subscription screen's jobs against the backend stand-in and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobsTest extends StandInTest {
    /**
     * Start of the status text once a subscription is active. It is matched with startsWith, so
     * anything after it is ignored.
     */
    private static final String ACTIVE = "اشتراک Cut Master فعال است";
    private String mobile;

    /** The shared stand-ins go back to what the server offers by default, and the store to unpaid. */
    @After
    public void reset() {
        server.subscriptions.paymentEnabled = true;
        server.subscriptions.paymentMode = "bazaar";
        server.subscriptions.disabledPlans.clear();
        StorePaid.set(false);
    }

    @Before
    public void signIn() {
        // A new account per test keeps the pending receipts and payments, whose keys include the
        // mobile, apart between tests.
        mobile = signInNewAccount();
    }

    private ActivityController<SubscriptionActivity> open(boolean requiredPurchase) throws InterruptedException {
        // requiredPurchase decides whether the screen finishes with a result for its caller, as
        // the last test checks. The controller is returned only once loading is done.
        ActivityController<SubscriptionActivity> controller = Robolectric.buildActivity(SubscriptionActivity.class,
                new Intent(app, SubscriptionActivity.class).putExtra("project_id", "p1")
                        .putExtra("required_purchase", requiredPurchase)).setup();
        await(() -> loaded(controller.get()));
        return controller;
    }

    private static boolean loaded(Activity screen) {
        return screen.findViewById(R.id.subscription_loading).getVisibility() == View.GONE;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The plans container holds one row per plan. The first test shows that the plan at index 2 is
     * the one disabled as "6m".
     */
    private static Button buy(Activity screen, int plan) {
        return ((ViewGroup) screen.findViewById(R.id.subscription_plans)).getChildAt(plan).findViewById(R.id.plan_buy);
    }

    /**
     * Returns an empty string when no dialog has been shown yet, so await can poll it safely.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Store receipts waiting for the server to activate them. The retry test writes keys as
     * "receipt_", the mobile, ":" and the purchase token.
     */
    private SharedPreferences bazaarPending() {
        return app.getSharedPreferences("asan_bazaar_pending", Context.MODE_PRIVATE);
    }

    @Test
    public void plansShowTheAccountStateWithBuyButtonsOnlyOnEnabledPlans() throws Exception {
        server.subscriptions.disabledPlans.add("6m");
        SubscriptionActivity screen = open(false).get();
        // A new account has no subscription and 3 of 3 free uses left. Four plans are listed, and
        // the disabled plan's button is disabled and shows the unavailable label.
        assertEquals("اشتراک فعالی ندارید.\n3 استفاده رایگان از 3 باقی مانده است.", text(screen, R.id.subscription_status));
        assertEquals(4, ((ViewGroup) screen.findViewById(R.id.subscription_plans)).getChildCount());
        assertTrue(buy(screen, 0).isEnabled());
        assertFalse(buy(screen, 2).isEnabled());
        assertEquals("ناموجود", buy(screen, 2).getText().toString());
    }

    @Test
    public void withPaymentOffNoPlanIsBuyableAndAClickDoesNothing() throws Exception {
        // With payment off in site mode, the note shows the server-disabled message and every buy
        // button is disabled. A click starts nothing, and the screen stays loaded.
        server.subscriptions.paymentEnabled = false;
        server.subscriptions.paymentMode = "site";
        SubscriptionActivity screen = open(false).get();
        assertEquals("پرداخت از سمت سرور موقتاً غیرفعال است.", text(screen, R.id.subscription_note));
        for (int plan = 0; plan < 4; plan++) assertFalse(buy(screen, plan).isEnabled());
        buy(screen, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(loaded(screen));
    }

    @Test
    public void unpaidStorePurchaseEndsInTheFailureMessageAndActivatesNothing() throws Exception {
        // The store is left unpaid by reset, so the buy ends in the failure dialog. No receipt is
        // kept pending and the status still shows no subscription.
        SubscriptionActivity screen = open(false).get();
        buy(screen, 0).performClick();
        await(() -> !dialogMessage().isEmpty());
        assertEquals("خرید کافه‌بازار کامل نشد.", dialogMessage());
        assertTrue(bazaarPending().getAll().isEmpty());
        assertTrue(text(screen, R.id.subscription_status).startsWith("اشتراک فعالی ندارید."));
    }

    @Test
    public void paidStorePurchaseIsActivatedByTheServerAndShown() throws Exception {
        // With the store paid, the server activates the purchase and the status turns active. The
        // receipt is not left pending.
        StorePaid.set(true);
        SubscriptionActivity screen = open(false).get();
        buy(screen, 0).performClick();
        await(() -> text(screen, R.id.subscription_status).startsWith(ACTIVE));
        assertTrue(bazaarPending().getAll().isEmpty());
    }

    @Test
    public void pendingReceiptsAreRetriedOnConnectAndOnlyAnActivatedOneIsCleared() throws Exception {
        StorePaid.set(true);
        AtomicReference<PurchaseInfo> sold = new AtomicReference<>();
        // A real purchase through the billing library gives a token and payload the server will
        // accept. The store is then set back to unpaid, so only the saved receipts can activate
        // anything.
        new Payment(app, new PaymentConfiguration(SecurityCheck.Disable.INSTANCE)).subscribeProduct(null,
                new PurchaseRequest("cutmaster_3m", "asan:" + mobile + ":1", null), purchase -> {
                    purchase.purchaseSucceed(info -> { sold.set(info); return Unit.INSTANCE; });
                    return Unit.INSTANCE;
                });
        await(() -> sold.get() != null);
        StorePaid.set(false);
        // The forged receipt carries a made-up token with the same sku and payload format. commit
        // writes both entries before the screen opens.
        String forged = "receipt_" + mobile + ":forged", paid = "receipt_" + mobile + ":" + sold.get().getPurchaseToken();
        bazaarPending().edit()
                .putString(forged, new JSONObject().put("sku", "cutmaster_3m").put("purchase_token", "forged")
                        .put("developer_payload", "asan:" + mobile + ":1").toString())
                .putString(paid, new JSONObject().put("sku", "cutmaster_3m").put("purchase_token", sold.get().getPurchaseToken())
                        .put("developer_payload", sold.get().getPayload()).toString())
                .commit();
        // Opening the screen retries both receipts. The real one activates the subscription and is
        // removed; the made-up one brings up the not-verified dialog and stays pending.
        SubscriptionActivity screen = open(false).get();
        await(() -> text(screen, R.id.subscription_status).startsWith(ACTIVE));
        await(() -> !dialogMessage().isEmpty());
        assertEquals("خرید در کافه‌بازار تأیید نشد.", dialogMessage());
        assertFalse(bazaarPending().contains(paid));
        assertTrue(bazaarPending().contains(forged));
    }

    @Test
    public void sitePurchaseOpensTheGatewayAndPollingEndsAsTheGatewaySays() throws Exception {
        // In site mode, buying plan 1 starts an ACTION_VIEW of the gateway page and records one
        // pending payment under the mobile.
        server.subscriptions.paymentMode = "site";
        ActivityController<SubscriptionActivity> controller = open(false);
        SubscriptionActivity screen = controller.get();
        buy(screen, 1).performClick();
        AtomicReference<Intent> browser = new AtomicReference<>();
        await(() -> browser.updateAndGet(i -> i != null ? i : shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, browser.get().getAction());
        Set<String> pending = app.getSharedPreferences("asan_site_pending", Context.MODE_PRIVATE).getStringSet(mobile, null);
        assertEquals(1, pending.size());

        controller.pause().resume(); // back from the browser, unpaid: the payment stays pending
        await(() -> loaded(screen));
        // Advancing the looper by 5 seconds lets a scheduled poll run. The note then reports the
        // payment as under review, and the pending set is unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> text(screen, R.id.subscription_note).startsWith("پرداخت قبلی در حال بررسی است"));
        assertEquals(pending, app.getSharedPreferences("asan_site_pending", Context.MODE_PRIVATE).getStringSet(mobile, null));

        // Opening the gateway address with action=cancel cancels the payment on the server,
        // outside the app.
        HttpURLConnection cancel = (HttpURLConnection) new URL(browser.get().getDataString() + "&action=cancel").openConnection();
        assertEquals(200, cancel.getResponseCode());
        // The next poll is due once the one in flight has answered.
        await(() -> {
            // Looper time advances only while the queue from ApiClient.newRequestQueue has no
            // request in flight. This way each step waits for a poll's reply before the next poll
            // falls due.
            if (quiet(ApiClient.newRequestQueue(app))) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return text(screen, R.id.subscription_note).equals("پرداخت قبلی لغو شده است.");
        });
        // The cancelled payment is taken out of the pending set, leaving it empty, and nothing was
        // activated.
        assertTrue(app.getSharedPreferences("asan_site_pending", Context.MODE_PRIVATE).getStringSet(mobile, null).isEmpty());
        assertFalse(text(screen, R.id.subscription_status).startsWith(ACTIVE));
    }

    @Test
    public void pendingPaymentIsPolledEightTimesPerVisitThenKeptForTheNext() throws Exception {
        server.subscriptions.paymentMode = "site";
        ActivityController<SubscriptionActivity> controller = open(false);
        buy(controller.get(), 0).performClick();
        await(() -> shadowOf(controller.get()).getNextStartedActivity() != null);
        AtomicInteger polls = new AtomicInteger();
        // Counts only finished requests to site_payment_status.php, so each increment is one
        // completed poll.
        ApiClient.newRequestQueue(app).addRequestFinishedListener(request -> {
            if (request.getUrl().contains("site_payment_status.php")) polls.incrementAndGet();
        });
        controller.pause().resume();
        // After poll n the looper advances 5·n seconds: 5 seconds after the first poll and 40
        // seconds after the eighth. The test expects the next poll to fall due within each of
        // these spans.
        for (int poll = 1; poll <= 8; poll++) {
            int done = poll;
            await(() -> polls.get() == done);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5L * done));
        }
        // Another 60 seconds, a short real sleep so any reply in flight can arrive, and an idle
        // together show that no ninth poll comes during this visit. The payment stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, polls.get());
        assertEquals(1, app.getSharedPreferences("asan_site_pending", Context.MODE_PRIVATE).getStringSet(mobile, null).size());
        // A new visit, made by pause and resume, starts polling again and gives the ninth poll.
        controller.pause().resume();
        await(() -> polls.get() == 9);
    }

    @Test
    public void requiredPurchaseReturnsOkOnlyOnceActiveAndCancelsOnBack() throws Exception {
        // Opened with required_purchase true, going back without buying finishes the screen with
        // RESULT_CANCELED.
        SubscriptionActivity refused = open(true).get();
        refused.findViewById(R.id.subscription_back).performClick();
        assertTrue(refused.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());

        StorePaid.set(true);
        // With a paid store, the screen stays open until the purchase is active and then finishes
        // with RESULT_OK.
        SubscriptionActivity screen = open(true).get();
        assertFalse(screen.isFinishing());
        buy(screen, 0).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
