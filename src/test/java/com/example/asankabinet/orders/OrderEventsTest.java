/*
 * Checks that an order change raised on a worker thread does not run listeners at once but
 * delivers them through the main looper, so a registered listener runs only on the main thread
 * once the looper is idled. A listener removed before the change is never called.
 */
package com.example.asankabinet.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderEventsTest {
    @Test
    public void changedFromAnotherThreadRunsListenersOnTheMainThreadOnly() throws Exception {
        List<Thread> added = new ArrayList<>();
        List<Thread> removed = new ArrayList<>();
        Runnable listener = () -> added.add(Thread.currentThread());
        Runnable gone = () -> removed.add(Thread.currentThread());
        OrderEvents.add(listener);
        OrderEvents.add(gone);
        OrderEvents.remove(gone);

        Thread fcm = new Thread(OrderEvents::changed);
        fcm.start();
        fcm.join();
        assertEquals(0, added.size());
        // Nothing has run yet, as the zero count just before shows; idling the main looper is what
        // delivers the change to the listeners.
        shadowOf(Looper.getMainLooper()).idle();

        OrderEvents.remove(listener);
        assertEquals(1, added.size());
        assertSame(Looper.getMainLooper().getThread(), added.get(0));
        assertEquals(0, removed.size());
    }
}
