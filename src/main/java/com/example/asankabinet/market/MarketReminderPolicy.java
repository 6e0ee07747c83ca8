package com.example.asankabinet.market;

/**
 * Reminder throttling: a prompt is shown at most once per {@link #DELAY_MS},
 * and never before the initial availability time.
 */
public final class MarketReminderPolicy {
    public static final long DELAY_MS = 48L * 60L * 60L * 1_000L;

    private MarketReminderPolicy() {}

    public static boolean shouldPrompt(
            boolean disabled, long initialAvailableAt, long lastShownAt, long now) {
        if (disabled || now < initialAvailableAt) return false;
        // Zero means never shown, so the prompt is shown.
        if (lastShownAt == 0) return true;
        long elapsed = now - lastShownAt;
        // If the clock moved backwards, no prompt appears until now passes lastShownAt again.
        return now >= lastShownAt && elapsed >= DELAY_MS;
    }

    public static long snoozeUntil(long now) {
        return now + DELAY_MS;
    }
}
