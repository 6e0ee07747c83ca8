/*
 * Runs SubscriptionAccess against a local HTTP server that answers every path, with a session
 * saved from a linked Google login reply. For a project the server allows, the status JSON is
 * passed to the callback. A project that needs a purchase starts SubscriptionActivity with the
 * project id and a required-purchase flag and never calls back. The API host is set as a system
 * property before each test and cleared afterwards.
 */
package com.example.asankabinet.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.asankabinet.auth.GoogleLoginFlow;
import com.example.asankabinet.data.api.SessionStore;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionAccessTest {
    /**
     * The access token saved in the session. The handler accepts a request only when the
     * Authorization header is exactly "Bearer " followed by this value.
     */
    private static final String TOKEN = "ab12ab12ab12ab12ab12ab12ab12ab12ab12ab12ab12ab12ab12ab12ab12ab12";
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Projects named "paid" may be used; any other project needs a purchase. Without the
        // session's Bearer header the server refuses with ok:false.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean signedIn = ("Bearer " + TOKEN).equals(exchange.getRequestHeaders().getFirst("Authorization"));
            // Only the status path with the exact query project_id=paid counts as paid. Any other
            // path or query, even one with extra parameters, gets the purchase-required body.
            boolean paid = exchange.getRequestURI().getPath().endsWith("/subscription/status.php")
                    && "project_id=paid".equals(exchange.getRequestURI().getQuery());
            String body = !signedIn ? "{\"ok\":false,\"message\":\"login\"}"
                    : "{\"ok\":true,\"active_subscription\":" + paid + ",\"can_use\":" + paid
                    + ",\"requires_purchase\":" + !paid + "}";
            // The response length is the UTF-8 byte count, which differs from the string length
            // for non-ASCII text.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The server was bound to port 0, so the port the system picked is read back and written
        // into the host property.
        System.setProperty("asankabinet.api_host", "http://127.0.0.1:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A linked reply that expires one hour from now, measured in seconds since the epoch.
        // saveLogin must accept it for the requests to carry the token.
        GoogleLoginFlow.Reply reply = new GoogleLoginFlow.Reply();
        reply.linked = true;
        reply.mobile = "09123456789";
        reply.accessToken = TOKEN;
        reply.expiresAt = System.currentTimeMillis() / 1000L + 3600;
        assertTrue(SessionStore.saveLogin(activity, reply));
    }

    @After
    public void tearDown() {
        // stop(0) closes without waiting for open exchanges. The property is cleared so other
        // tests use the default host.
        server.stop(0);
        System.clearProperty("asankabinet.api_host");
    }

    @Test
    public void allowedProjectCallsBackWithTheStatus() throws Exception {
        AtomicReference<JSONObject> status = new AtomicReference<>();
        // "paid" matches the server's paid rule, so the callback receives active_subscription
        // true.
        SubscriptionAccess.check(activity, "paid", status::set);
        waitFor(() -> status.get() != null);
        assertTrue(status.get().optBoolean("active_subscription"));
    }

    @Test
    public void projectNeedingPurchaseOpensThePurchaseScreenWithoutCallingBack() throws Exception {
        AtomicReference<JSONObject> status = new AtomicReference<>();
        // "p7" is not paid, so the server answers with requires_purchase true.
        SubscriptionAccess.checkForOutput(activity, "p7", status::set);
        AtomicReference<Intent> started = new AtomicReference<>();
        // updateAndGet keeps the first Intent that appears, since getNextStartedActivity takes it
        // off the queue and a later call would return null.
        waitFor(() -> started.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SubscriptionActivity.class.getName(), started.get().getComponent().getClassName());
        assertEquals("p7", started.get().getStringExtra("project_id"));
        assertTrue(started.get().getBooleanExtra("required_purchase", false));
        // The callback was never called.
        assertNull(status.get());
    }

    /**
     * Tries up to 250 rounds, each idling the main looper and then sleeping 20 ms, about 5 seconds
     * in all. This lets replies from the HTTP thread get delivered. It then asserts one last time.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
