package com.example.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google's sign-in service (not rebuilt): it issues opaque ID tokens for an email and
 * tells the backend stand-in whom a token names, as verifying a real Google ID token would.
 */
public final class GoogleSignInStandIn {
    /** Whom a token names: Google's stable subject id and the email. */
    public static final class Identity {
        public final String subject, email;
        Identity(String subject, String email) { this.subject = subject; this.email = email; }
    }

    private final Map<String, Identity> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> subjects = new ConcurrentHashMap<>();

    /** Signs the Google account with this email in and returns a fresh ID token. */
    public String signIn(String email) {
        String subject = subjects.computeIfAbsent(email, e -> BackendStandIn.digits(21));
        String token = "standin-google." + BackendStandIn.hex(24);
        tokens.put(token, new Identity(subject, email));
        return token;
    }

    /** The identity of a token this service issued, or null. */
    public Identity verify(String token) { return tokens.get(token); }
}
