/*
 * Opens CabinetAiActivity under Robolectric with and without a saved login. With one, the screen
 * stays open on its gallery home: the design page is visible, the first wizard step and the footer
 * are gone, and the new-design button is INVISIBLE, so it keeps its space but does not show.
 * Without a login the activity is finishing right after setup.
 */
package com.example.asankabinet.cabinetai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.example.asankabinet.R;
import com.example.asankabinet.auth.GoogleLoginFlow;
import com.example.asankabinet.data.api.SessionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CabinetAiActivityTest {
    @Before
    public void noServer() {
        // Nothing listens on the discard port: the status request fails on this machine.
        System.setProperty("asankabinet.api_host", "http://127.0.0.1:9");
    }

    @After
    public void clearServer() {
        // Cleared after each test so the host set here does not carry into later tests in the same
        // JVM.
        System.clearProperty("asankabinet.api_host");
    }

    @Test
    public void signedInOpensOnTheGalleryHome() {
        Context context = RuntimeEnvironment.getApplication();
        GoogleLoginFlow.Reply reply = new GoogleLoginFlow.Reply();
        reply.linked = true;
        reply.mobile = "09123456789";
        // A 64-character token and an expiry an hour ahead in epoch seconds, a reply that
        // saveLogin accepts as the assertion below shows.
        reply.accessToken = "ab".repeat(32);
        reply.expiresAt = System.currentTimeMillis() / 1000L + 3600L;
        assertTrue(SessionStore.saveLogin(context, reply));

        // setup runs create, start and resume, so the first layout state is in place before the
        // views are checked.
        CabinetAiActivity activity = Robolectric.buildActivity(CabinetAiActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        // The gallery home: the route buttons and samples show, the wizard's steps and footer do not.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cabAiDesignPage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cabAiStep1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cabAiWizardFooter).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cabAiNew).getVisibility());
    }

    @Test
    public void withoutLoginTheScreenCloses() {
        // Nothing is saved in this test, so setup alone leaves the activity finishing.
        assertTrue(Robolectric.buildActivity(CabinetAiActivity.class).setup().get().isFinishing());
    }
}
