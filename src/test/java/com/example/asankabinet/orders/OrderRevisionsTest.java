/*
 * Pins the pure revision rules. A revision is shown only when it is newer than both the seen and
 * the shown revision, and an equal one is not newer. Acknowledging keeps the larger of the two
 * values, and clearing needs a known revision at or below the acknowledged one, so -1 never
 * clears.
 */
package com.example.asankabinet.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OrderRevisionsTest {
    @Test
    public void onlyARevisionNewerThanSeenAndShownIsShown() {
        assertTrue(OrderRevisions.shouldShow(0, -1, -1));
        assertFalse(OrderRevisions.shouldShow(5, 3, 5));
        assertTrue(OrderRevisions.shouldShow(6, 3, 5));
        assertFalse(OrderRevisions.shouldShow(4, 4, -1));
    }

    @Test
    public void acknowledgingNeverLowersAndClearsOnlyRevisionsAtOrBelow() {
        assertEquals(7, OrderRevisions.acknowledge(7, 3));
        assertEquals(9, OrderRevisions.acknowledge(7, 9));
        assertTrue(OrderRevisions.canClear(4, 4));
        assertFalse(OrderRevisions.canClear(5, 4));
        assertFalse(OrderRevisions.canClear(-1, 10));
    }
}
