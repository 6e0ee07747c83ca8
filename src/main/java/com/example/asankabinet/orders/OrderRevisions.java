/*
 * Pure comparisons of order revisions. -1 stands for "none recorded" and is used by
 * OrderNotifications to decide when to post, remember and clear notifications.
 */
package com.example.asankabinet.orders;

public final class OrderRevisions {
    private OrderRevisions() {
    }

    /**
     * Strict comparison, so a repeat of an already seen or already shown revision is not posted
     * again.
     */
    public static boolean shouldShow(final long remote, final long seen, final long shown) {
        return remote > seen && remote > shown;
    }

    public static long acknowledge(final long current, final long remote) {
        return Math.max(current, remote);
    }

    /**
     * A negative notification revision is never cleared.
     */
    public static boolean canClear(final long notification, final long remote) {
        return notification >= 0 && notification <= remote;
    }
}
