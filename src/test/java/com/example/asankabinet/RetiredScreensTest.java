/*
 * Builds each retired assembly activity and checks that it finishes, starts home and shows the
 * toast.
 */
package com.example.asankabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The retired assembly screens, opened by an explicit intent, send the user home. */
@RunWith(RobolectricTestRunner.class)
public class RetiredScreensTest {
    @Test
    public void eachRetiredScreenRedirectsHomeWithTheToast() {
        for (Class<? extends Activity> screen : java.util.List.of(base.class, wall.class, tall.class, dbase.class,
                dtall.class, konji.class, map2.class, mappart.class)) {
            // Only create() is run, so the redirect must happen in onCreate.
            Activity activity = Robolectric.buildActivity(screen).create().get();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(start.class.getName(), home.getComponent().getClassName());
            // The flags must be exactly CLEAR_TOP and SINGLE_TOP, with no others.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
            // The toast checked is the latest one, so each screen must show its own.
            assertEquals("مونتاژ در این نسخه ارائه نمی‌شود.", ShadowToast.getTextOfLatestToast());
        }
    }
}
