package com.example.asankabinet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.RequestQueue;
import com.example.asankabinet.auth.GoogleLoginFlow;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.SessionStore;
import com.example.standin.BackendStandIn;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run the app's classes against the backend stand-in: the stand-in is
 * started once, the setting asankabinet.api_host points at it, and each test gets a fresh ApiClient
 * and AndroidViewModelFactory (both are process singletons that would keep the first test's
 * application, and with it that test's preferences), and FileProvider forgets its roots (they name
 * the first test's data directory).
 */
public abstract class StandInTest {
    protected BackendStandIn server;
    protected Application app;

    @Before
    public void startStandIn() throws Exception {
        server = BackendStandIn.shared();
        app = RuntimeEnvironment.getApplication();
        Field instance = ApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ApiClient.newRequestQueue(app).stop();
        instance.set(null, null);
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        synchronized (roots.get(null)) {
            ((Map<?, ?>) roots.get(null)).clear();
        }
    }

    /**
     * Runs the main looper until the condition holds (replies arrive from Volley's threads). Up to
     * 30 s: a screen's other requests may hold Volley's four network threads for a while.
     */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer in 30 s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Runs the main looper until every request of the queue is answered and its reply delivered. */
    protected static void awaitQuiet(RequestQueue queue) throws Exception {
        await(() -> quiet(queue));
    }

    /** Whether every request of the queue is answered and its reply delivered. */
    protected static boolean quiet(RequestQueue queue) {
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue);
            synchronized (requests) {
                return requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A new account of the stand-in, signed in as the app stores a finished sign-in; gives its mobile. */
    protected String signInNewAccount() {
        String mobile = newMobile();
        BackendStandIn.Session session = server.open(server.account(mobile));
        GoogleLoginFlow.Reply reply = new GoogleLoginFlow.Reply();
        reply.linked = true;
        reply.mobile = mobile;
        reply.accessToken = session.token;
        reply.expiresAt = session.expiresAt;
        assertTrue(SessionStore.saveLogin(app, reply));
        return mobile;
    }

    /** A mobile number no earlier test used. */
    protected static String newMobile() {
        return "0912" + BackendStandIn.digits(7);
    }
}
