/*
 * Covers the rules the market screens depend on: the 48-hour reminder policy, trust-badge binding,
 * OrderClient's account check and failure codes, and the consent flow of AutoConnection. The
 * OrderClient test runs a local HTTP server whose answers are looked up by the last path segment
 * of each request. It points the app at that server through a system property and saves a linked
 * login session first.
 */
package com.example.asankabinet.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.example.asankabinet.auth.GoogleLoginFlow;
import com.example.asankabinet.data.api.SessionStore;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the market jobs rest on: reminders, trust badges, OrderClient's acceptance and error mapping, consent. */
@RunWith(RobolectricTestRunner.class)
public class MarketRulesTest extends MarketTest {
    /**
     * One hour in milliseconds.
     */
    private static final long H = 3600_000L;
    /**
     * Set by fake() and stopped after each test, so no port stays bound between tests.
     */
    private HttpServer fake;

    @After
    public void stopFake() { if (fake != null) fake.stop(0); }

    @Test
    public void reminderShowsAtMostEvery48HoursAndNeverWhenDisabledOrEarly() {
        assertTrue(MarketReminderPolicy.shouldPrompt(false, 0, 0, 1000));
        assertFalse(MarketReminderPolicy.shouldPrompt(true, 0, 0, 1000));
        assertFalse(MarketReminderPolicy.shouldPrompt(false, 2000, 0, 1000));
        assertFalse(MarketReminderPolicy.shouldPrompt(false, 0, 10 * H, 57 * H));
        assertTrue(MarketReminderPolicy.shouldPrompt(false, 0, 10 * H, 58 * H));
        assertFalse(MarketReminderPolicy.shouldPrompt(false, 0, 60 * H, 5 * H));
        assertEquals(58 * H, MarketReminderPolicy.snoozeUntil(10 * H));
    }

    @Test
    public void trustBadgesShowEachVerifiedFlagAndOpenItsDetails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        // Three flags are 1 and one is 0, yet the icon row holds two views, and its second icon
        // opens the details focused on enamad.
        MarketTrustBadges.bind(root, "Shop", new JSONObject("{\"known\":1,\"identity\":1,\"license\":0,\"enamad\":1}"));
        LinearLayout icons = (LinearLayout) root.getChildAt(0);
        assertEquals(2, icons.getChildCount());
        icons.getChildAt(1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerificationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("enamad", details.getStringExtra("focus"));
        // With null data the row read here holds a single view and the not-verifiable text
        // appears.
        MarketTrustBadges.bind(root, "Shop", null);
        assertEquals(1, ((LinearLayout) root.getChildAt(2)).getChildCount());
        assertNotNull(find(root, "قابل استعلام نیست"));
    }

    /** A fake backend for both families: each path answers the status and body the test sets. */
    private Activity fake(Map<String, Object[]> answers) throws Exception {
        // Port 0 lets the OS pick a free port, which is then read back for the host property.
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            // Matches on the last path segment only, so a request for any path ending in
            // orders.php gets the orders.php answer, and unknown paths get 404 with the body "no".
            Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath().replaceAll(".*/", ""), new Object[] {404, "no"});
            byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders((Integer) answer[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fake.start();
        // The app reads its API base from this property, so it must be set before any client sends
        // a request.
        System.setProperty("asankabinet.api_host", "http://127.0.0.1:" + fake.getAddress().getPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleLoginFlow.Reply reply = new GoogleLoginFlow.Reply();
        reply.linked = true;
        reply.mobile = "09121111111";
        reply.accessToken = "0123456789abcdef".repeat(4);
        // The expiry is in seconds, one hour from now.
        reply.expiresAt = System.currentTimeMillis() / 1000L + 3600;
        assertTrue(SessionStore.saveLogin(activity, reply));
        return activity;
    }

    /** Connects through OrderClient.autoAccount(true) and returns the failure code, or "" on success. */
    private static String connect(Activity activity) throws InterruptedException {
        String[] code = {null};
        // code stays null until a callback runs: success writes "", and failure writes the failure
        // code, a colon and the message.
        new OrderClient(activity).autoAccount(true, ok -> code[0] = "", (message, failure) -> code[0] = failure + ":" + message);
        await(() -> code[0] != null);
        return code[0];
    }

    @Test
    public void orderClientAcceptsOnlyTheVerifiedSameMobileAndMapsFailures() throws Exception {
        Map<String, Object[]> answers = new HashMap<>();
        Activity activity = fake(answers);
        String key = "ab".repeat(32);
        answers.put("bridge_ticket.php", new Object[] {200, "{\"ok\":true,\"mobile\":\"09121111111\",\"ticket\":\"t\"}"});
        answers.put("auto_account.php", new Object[] {200, "{\"status\":1,\"username\":\"u\",\"api_key\":\"" + key
                + "\",\"mobile\":\"09122222222\",\"mobile_verified\":1}"});
        // The account's mobile differs from the session's mobile, so the link is refused.
        assertTrue(connect(activity).startsWith("account_mismatch:"));
        // Same mobile, but the key is 63 characters instead of 64, and that too is refused,
        // leaving the account unconnected.
        answers.put("auto_account.php", new Object[] {200, "{\"status\":1,\"username\":\"u\",\"api_key\":\"" + key.substring(1)
                + "\",\"mobile\":\"09121111111\",\"mobile_verified\":1}"});
        assertTrue(connect(activity).startsWith("account_mismatch:"));
        assertFalse(OrderClient.connected(activity));
        // A 404 with an HTML body and a 503 map to different codes, each with its own message.
        answers.put("auto_account.php", new Object[] {404, "<html>"});
        assertEquals("endpoint_missing:API اتصال پرواز روی سرور یافت نشد؛ نسخه سرور را بررسی کنید.", connect(activity));
        answers.put("auto_account.php", new Object[] {503, "{}"});
        assertEquals("server:سرویس اتصال پرواز فعلاً در دسترس نیست؛ تنظیمات سرور باید بررسی شود.", connect(activity));
        // Only a verified account with the same mobile and the full-length key connects.
        answers.put("auto_account.php", new Object[] {200, "{\"status\":1,\"username\":\"u\",\"api_key\":\"" + key
                + "\",\"mobile\":\"09121111111\",\"mobile_verified\":1}"});
        assertEquals("", connect(activity));
        assertTrue(OrderClient.connected(activity));
        // orders.php answers 401 with invalid_customer_auth, and the failure callback gets that
        // code while the stored connection is dropped.
        answers.put("bridge_ticket.php", new Object[] {200, "{\"ok\":true,\"ticket\":\"t\"}"});
        answers.put("orders.php", new Object[] {401, "{\"status\":0,\"message\":\"gone\",\"error_code\":\"invalid_customer_auth\"}"});
        String[] code = {null};
        new OrderClient(activity).orders(OrderClient.params("action", "unread"), ok -> code[0] = "", (m, c) -> code[0] = c);
        await(() -> code[0] != null);
        assertEquals("invalid_customer_auth", code[0]);
        assertFalse(OrderClient.connected(activity));
    }

    @Test
    public void consentIsAskedOnceAndADeclineStopsOnlyAutomaticAttempts() throws Exception {
        signIn();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] result = {null};
        AutoConnection.attempt(activity, new OrderClient(activity), false, ok -> result[0] = "ok", (m, c) -> result[0] = c);
        awaitDialog("اتصال حساب").dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("consent_required", result[0]);
        result[0] = null;
        // The second automatic attempt fails at once, with no dialog, because it is checked right
        // after the call.
        AutoConnection.attempt(activity, new OrderClient(activity), false, ok -> result[0] = "ok", (m, c) -> result[0] = c);
        assertEquals("consent_required", result[0]);
        // Passing true shows the dialog again even after the decline, and choosing connect
        // succeeds and stores consent.
        AutoConnection.attempt(activity, new OrderClient(activity), true, ok -> result[0] = "ok", (m, c) -> result[0] = c);
        click(window(awaitDialog("فعلاً نه")), "اتصال حساب");
        await(() -> "ok".equals(result[0]));
        assertTrue(AutoConnection.hasConsent(activity) && OrderClient.connected(activity));
        // disconnect clears both the consent and the connection.
        AutoConnection.disconnect(activity);
        assertFalse(AutoConnection.hasConsent(activity) || OrderClient.connected(activity));
    }
}
