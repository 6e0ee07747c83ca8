package com.example.standin;

import static com.example.standin.BackendStandIn.API;
import static com.example.standin.BackendStandIn.error;
import static com.example.standin.BackendStandIn.now;
import static com.example.standin.BackendStandIn.ok;

import com.example.standin.BackendStandIn.Account;
import com.example.standin.BackendStandIn.Call;
import com.example.standin.BackendStandIn.Refused;
import com.example.standin.BackendStandIn.Reply;
import com.example.standin.BackendStandIn.Session;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's sign-in endpoints (part of the backend stand-in): auth/mobile_flow.php
 * (actions entry, password, send, finish, google) and auth/logout.php.
 */
final class AuthArea {
    static final int RESEND_AFTER = 120, EXPIRES_IN = 180, ATTEMPTS = 5;

    /** A code sent by SMS and what finishing it does. */
    private static final class Challenge {
        String mobile, purpose, code, googleToken;
        long expiresAt;
        int attempts;
        boolean needsPassword;
    }

    private final BackendStandIn server;
    private final Map<String, Challenge> challenges = new ConcurrentHashMap<>();
    /** When each mobile may get its next code (epoch s). */
    private final Map<String, Long> resendAt = new ConcurrentHashMap<>();

    private AuthArea(BackendStandIn server) { this.server = server; }

    static void register(BackendStandIn server) {
        AuthArea area = new AuthArea(server);
        server.route(API + "auth/mobile_flow.php", area::mobileFlow);
        server.route(API + "auth/logout.php", call -> {
            server.sessions.remove(server.bearer(call).token);
            return ok();
        });
    }

    private Reply mobileFlow(Call call) throws Refused {
        switch (call.field("action")) {
            case "entry": return entry(call);
            case "password": return password(call);
            case "send": return send(call);
            case "finish": return finish(call);
            case "google": return google(call);
            default: return error(400, "unknown_action", "unknown action");
        }
    }

    private static String mobile(Call call) throws Refused {
        String mobile = call.field("mobile");
        if (!mobile.matches("09[0-9]{9}")) throw new Refused(error(422, "invalid_mobile", "invalid mobile"));
        return mobile;
    }

    private Reply entry(Call call) throws Refused {
        Account account = server.accounts.get(mobile(call));
        return ok("next_step", account == null ? "register" : account.hasPassword() ? "password" : "set_password");
    }

    private Reply password(Call call) throws Refused {
        Account account = server.accounts.get(mobile(call));
        if (account == null || !account.hasPassword()) return error(401, "invalid_credentials", "invalid credentials");
        if (!account.passwordHash.equals(BackendStandIn.hash(call.field("password")))) {
            return error(401, "wrong_password", "wrong password");
        }
        // A number never confirmed by SMS is confirmed before the first session.
        if (!account.mobileVerified) return ok("next_step", "verify");
        return session(account);
    }

    private Reply send(Call call) throws Refused {
        String mobile = mobile(call), purpose = call.field("purpose");
        Account account = server.accounts.get(mobile);
        boolean needsPassword;
        switch (purpose) {
            case "register":
                if (account != null && account.hasPassword()) return error(409, "account_exists", "account exists");
                needsPassword = true;
                break;
            case "reset":
                if (account == null) return error(404, "account_not_found", "no account");
                needsPassword = true;
                break;
            case "verify":
                if (account == null || !account.hasPassword()) return error(404, "account_not_found", "no account");
                needsPassword = false;
                break;
            case "google":
                GoogleSignInStandIn.Identity identity = server.google.verify(call.field("id_token"));
                if (identity == null) return error(401, "google_token_invalid", "google token invalid");
                // A number that already has its own account (a password or another Google
                // account) is not taken over by a Google sign-in.
                if (account != null && (account.hasPassword() && account.googleSubject.isEmpty()
                        || !account.googleSubject.isEmpty() && !account.googleSubject.equals(identity.subject))) {
                    return error(409, "account_link_required", "account link required");
                }
                needsPassword = false;
                break;
            default:
                return error(422, "invalid_purpose", "invalid purpose");
        }
        Long next = resendAt.get(mobile);
        if (next != null && next > now()) return error(429, "rate_limited", "wait before resending");
        resendAt.put(mobile, now() + RESEND_AFTER);
        Challenge challenge = new Challenge();
        challenge.mobile = mobile; challenge.purpose = purpose; challenge.code = BackendStandIn.digits(6);
        challenge.googleToken = call.field("id_token"); challenge.needsPassword = needsPassword;
        challenge.expiresAt = now() + EXPIRES_IN;
        String id = BackendStandIn.hex(32);
        challenges.put(id, challenge);
        server.sms.send(mobile, challenge.code);
        return ok("challenge", id, "resend_after", RESEND_AFTER, "expires_in", EXPIRES_IN, "needs_password", needsPassword);
    }

    private Reply finish(Call call) throws Refused {
        Challenge challenge = challenges.get(call.field("challenge"));
        if (challenge == null || challenge.expiresAt <= now()) return error(410, "challenge_expired", "code expired");
        if (!challenge.code.equals(call.field("code"))) {
            if (++challenge.attempts >= ATTEMPTS) challenges.remove(call.field("challenge"));
            return error(401, "invalid_code", "invalid code");
        }
        String password = call.field("password");
        if (challenge.needsPassword && (password.length() < 6 || password.getBytes(StandardCharsets.UTF_8).length > 72)) {
            return error(422, "weak_password", "password must be 6 characters to 72 bytes");
        }
        GoogleSignInStandIn.Identity identity = null;
        if ("google".equals(challenge.purpose)) {
            identity = server.google.verify(call.field("id_token"));
            if (identity == null || !call.field("id_token").equals(challenge.googleToken)) {
                return error(401, "google_token_invalid", "google token invalid");
            }
        }
        challenges.remove(call.field("challenge"));
        resendAt.remove(challenge.mobile);
        Account account = server.account(challenge.mobile);
        account.mobileVerified = true;
        if (challenge.needsPassword) account.passwordHash = BackendStandIn.hash(password);
        if (identity != null) { account.googleSubject = identity.subject; account.email = identity.email; }
        return session(account);
    }

    private Reply google(Call call) {
        GoogleSignInStandIn.Identity identity = server.google.verify(call.field("id_token"));
        if (identity == null) return error(401, "google_token_invalid", "google token invalid");
        for (Account account : server.accounts.values()) {
            if (identity.subject.equals(account.googleSubject)) return session(account);
        }
        return ok("needs_mobile", true, "email", identity.email);
    }

    private Reply session(Account account) {
        Session session = server.open(account);
        return ok("mobile_verified", account.mobileVerified, "linked", true, "mobile", account.mobile,
                "access_token", session.token, "expires_at", session.expiresAt,
                "profile_complete", ProfileArea.complete(account));
    }
}
