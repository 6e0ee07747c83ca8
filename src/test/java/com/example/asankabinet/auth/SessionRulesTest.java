/*
 * Pins down when a stored login counts. SessionStore.hasLogin needs a token and a future expiry
 * stored as a Long in the MyPref preferences. MobileAuthSession.ready also needs the token to have
 * gone through MobileAuthSession.save. Saving normalizes the mobile and refuses a ten-digit
 * number, a short token and a past expiry. Clearing drops the token and the Authorization header
 * but keeps the mobile.
 */
package com.example.asankabinet.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.example.asankabinet.data.api.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When a stored session counts: SessionStore.hasLogin/saveLogin and MobileAuthSession.ready. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A 64-character token ("ab12" repeated 16 times); a three-character token such as "xyz" is
     * refused.
     */
    private static final String TOKEN = "ab12".repeat(16);

    private static GoogleLoginFlow.Reply reply(String mobile, String token, long expiresAt) {
        GoogleLoginFlow.Reply reply = new GoogleLoginFlow.Reply();
        reply.linked = true; reply.mobile = mobile; reply.accessToken = token; reply.expiresAt = expiresAt;
        return reply;
    }

    /**
     * Expiries are epoch seconds, so the clock's milliseconds are divided by 1000 before the hour
     * is added.
     */
    private static long inAnHour() {
        return System.currentTimeMillis() / 1000L + 3600;
    }

    @Test
    public void savedSessionCountsOnlyWithItsDigestAndALongFutureExpiry() {
        assertTrue(MobileAuthSession.save(app, reply("+98 912 000 1111", TOKEN, inAnHour())));
        assertTrue(MobileAuthSession.ready(app));
        assertEquals("09120001111", app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("mobile", ""));

        SharedPreferences prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // A different token written straight into the preferences still satisfies hasLogin but not
        // ready, so ready checks more than a token being present.
        prefs.edit().putString("access_token", "cd34".repeat(16)).apply();
        assertTrue(SessionStore.hasLogin(app));
        assertFalse("a token not saved through MobileAuthSession", MobileAuthSession.ready(app));

        // The same future expiry stored as an Integer makes hasLogin false: the key has to hold a
        // Long.
        prefs.edit().putInt("session_expires_at", (int) inAnHour()).apply();
        assertFalse("an Integer expiry", SessionStore.hasLogin(app));
        // An hour ahead minus 7200 seconds is an hour in the past.
        prefs.edit().putLong("session_expires_at", inAnHour() - 7200).apply();
        assertFalse("a past expiry", SessionStore.hasLogin(app));
    }

    @Test
    public void invalidRepliesAreNotSavedAndClearKeepsTheMobile() {
        // Ten digits, a three-character token and an expired reply are each refused, and none of
        // them leaves a login behind.
        assertFalse(SessionStore.saveLogin(app, reply("0912000111", TOKEN, inAnHour())));
        assertFalse(SessionStore.saveLogin(app, reply("09120001111", "xyz", inAnHour())));
        assertFalse(SessionStore.saveLogin(app, reply("09120001111", TOKEN, inAnHour() - 7200)));
        assertFalse(SessionStore.hasLogin(app));

        assertTrue(MobileAuthSession.save(app, reply("09120001111", TOKEN, inAnHour())));
        // After both clears, ready is false and no header is built, yet the normalized mobile is
        // still in MyPref.
        SessionStore.clear(app);
        MobileAuthSession.clear(app);
        assertFalse(MobileAuthSession.ready(app));
        assertTrue(SessionStore.authorizationHeader(app).isEmpty());
        assertEquals("09120001111", app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("mobile", ""));
    }
}
