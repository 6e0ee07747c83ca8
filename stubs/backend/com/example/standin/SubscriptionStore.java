package com.example.standin;

import static com.example.standin.BackendStandIn.now;

import com.example.standin.BackendStandIn.Account;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * The accounts' Cut Master subscription state (part of the backend stand-in), one store for the
 * subscription endpoints and Cut Master's gate (status.php, claim_free_map.php): an expiry (profile
 * "subscription_expires_at", epoch s) that only a verified purchase extends, and a free allowance
 * of {@link #FREE_LIMIT} projects that claims use up (profile "cutmaster_claims").
 */
final class SubscriptionStore {
    static final int FREE_LIMIT = 3;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC);

    private SubscriptionStore() {}

    /** The account's access to a project, as status.php, claim_free_map.php and plans.php answer it. */
    static JSONObject status(Account account, String projectId) {
        long expires = Long.parseLong(account.profile.getOrDefault("subscription_expires_at", "0"));
        boolean active = expires > now();
        Set<String> claims = claims(account);
        boolean claimed = claims.contains(projectId);
        int remaining = Math.max(0, FREE_LIMIT - claims.size());
        boolean canUse = active || claimed || remaining > 0;
        return BackendStandIn.object("ok", true, "message", canUse ? "" : "سهمیه رایگان Cut Master تمام شده است.",
                "active_subscription", active, "expires_at", active ? DAY.format(Instant.ofEpochSecond(expires)) : "",
                "already_claimed", claimed, "free_limit", FREE_LIMIT, "free_remaining", remaining,
                "can_use", canUse, "requires_purchase", !canUse);
    }

    /** Uses one free project for projectId; false when the allowance is used up. */
    static synchronized boolean claim(Account account, String projectId) {
        Set<String> claims = claims(account);
        if (!claims.contains(projectId) && claims.size() >= FREE_LIMIT) return false;
        claims.add(projectId);
        account.profile.put("cutmaster_claims", String.join(" ", claims));
        return true;
    }

    /** Adds days to the subscription, from its end if it is still active. */
    static synchronized void extend(Account account, int days) {
        long expires = Long.parseLong(account.profile.getOrDefault("subscription_expires_at", "0"));
        account.profile.put("subscription_expires_at", String.valueOf(Math.max(expires, now()) + days * 86400L));
    }

    private static Set<String> claims(Account account) {
        String raw = account.profile.getOrDefault("cutmaster_claims", "").trim();
        return raw.isEmpty() ? new LinkedHashSet<>() : new LinkedHashSet<>(Arrays.asList(raw.split(" ")));
    }
}
