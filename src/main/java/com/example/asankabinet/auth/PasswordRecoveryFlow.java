/*
 * Drives password recovery as a step machine. An identifier is sent to obtain a verification
 * token, the entered code is exchanged for a reset token, and the new password is saved with that
 * reset token. Each network call goes through begin, which sets busy and bumps a generation
 * number. Callbacks pass accept only while the flow is busy, open and on the latest attempt, so
 * stale replies are dropped. Timers are absolute times on the injected clock, turned into whole
 * seconds left when a State snapshot is built.
 */
package com.example.asankabinet.auth;

import java.util.function.LongSupplier;

public final class PasswordRecoveryFlow {
    public enum Step { IDENTIFIER, CODE, PASSWORD, DONE }

    public interface Gateway {
        void request(String identifier, Callback callback);
        void verify(String verificationToken, String code, Callback callback);
        void save(String resetToken, String password, Callback callback);
    }

    public interface Callback {
        void success(String token, String maskedMobile);
        /**
         * Gateways that have timing data call this overload; the default drops it and forwards to
         * the two-argument form.
         */
        default void success(String token, String maskedMobile, int expiresIn, int resendAfter) {
            success(token, maskedMobile);
        }
        void error(String code, String message);
    }

    public static final class State {
        public final Step step;
        public final boolean busy;
        public final String identifier, code, password, repeat, maskedMobile, error, errorField;
        public final int resendSeconds, codeSeconds;

        State(PasswordRecoveryFlow flow) {
            step = flow.step; busy = flow.busy; identifier = flow.identifier;
            code = flow.code; password = flow.password; repeat = flow.repeat;
            maskedMobile = flow.maskedMobile; error = flow.error; errorField = flow.errorField;
            // Remaining milliseconds are rounded up to whole seconds and clamped at zero: 1500 ms
            // left gives (1500+999)/1000 = 2, and a deadline already passed gives 0.
            resendSeconds = (int) Math.max(0, (flow.resendAt - flow.clock.getAsLong() + 999) / 1000);
            // Code lifetime is reported only in the CODE step.
            codeSeconds = flow.step == Step.CODE
                    ? (int) Math.max(0, (flow.codeExpiresAt - flow.clock.getAsLong() + 999) / 1000)
                    : 0;
        }
    }

    private final Gateway gateway;
    private final LongSupplier clock;
    private final Runnable changed;
    private Step step = Step.IDENTIFIER;
    private boolean busy, closed;
    private String identifier = "";
    private String code = "";
    private String password = "", repeat = "";
    private String maskedMobile = "", verificationToken = "", resetToken = "";
    private String error = "", errorField = "";
    /**
     * Deadlines in the injected clock's milliseconds, reset to 0 to clear a timer.
     */
    private long resendAt, codeExpiresAt;
    private int generation;

    public PasswordRecoveryFlow(Gateway gateway, LongSupplier clock, Runnable changed) {
        this.gateway = gateway;
        this.clock = clock;
        this.changed = changed;
    }

    public State state() { return new State(this); }

    /**
     * Only fields of the current step change, but any edit, even an ignored one, clears the error
     * and notifies.
     */
    public void edit(String field, String value) {
        if (busy || closed) return;
        String clean = value == null ? "" : value;
        if ("identifier".equals(field) && step == Step.IDENTIFIER) identifier = clean;
        else if ("code".equals(field) && step == Step.CODE) code = clean;
        else if ("password".equals(field) && step == Step.PASSWORD) password = clean;
        else if ("repeat".equals(field) && step == Step.PASSWORD) repeat = clean;
        error = ""; errorField = ""; changed.run();
    }

    public void requestCode() {
        // A code may be requested from the identifier step or re-sent from the code step, never
        // while the resend countdown is running.
        if (busy || closed || (step != Step.IDENTIFIER && step != Step.CODE)
                || state().resendSeconds > 0) return;
        identifier = AuthInputRules.identifier(identifier);
        if (identifier.isEmpty()) {
            fail("identifier", "نام کاربری یا شماره موبایل را وارد کنید.");
            return;
        }
        int attempt = begin();
        gateway.request(identifier, new Callback() {
            // Without timing data both timers default to 120 seconds.
            @Override public void success(String token, String masked) { success(token, masked, 120, 120); }
            @Override public void success(String token, String masked, int expires, int wait) {
                if (!accept(attempt)) return;
                busy = false;
                if (token == null || token.trim().isEmpty()) {
                    fail("", "پاسخ ارسال کد کامل نیست. دوباره تلاش کنید.");
                    return;
                }
                verificationToken = token; resetToken = ""; maskedMobile = masked == null ? "" : masked;
                code = ""; password = ""; repeat = ""; step = Step.CODE;
                // Server values below 120 seconds are raised to 120, so a resend_after of 30 still
                // waits two minutes.
                resendAt = clock.getAsLong() + Math.max(120, wait) * 1000L;
                codeExpiresAt = clock.getAsLong() + Math.max(120, expires) * 1000L;
                changed.run();
            }
            @Override public void error(String remote, String message) { failed(attempt, remote, message); }
        });
    }

    public void verifyCode() {
        if (busy || closed || step != Step.CODE || verificationToken.isEmpty()) return;
        // The code must pass AuthInputRules.otp; an empty result stops here with an error on the
        // code field.
        String clean = AuthInputRules.otp(code);
        if (clean.isEmpty()) { fail("code", "کد ۶ رقمی را کامل وارد کنید."); return; }
        code = clean;
        int attempt = begin();
        gateway.verify(verificationToken, clean, new Callback() {
            @Override public void success(String token, String masked) {
                if (!accept(attempt)) return;
                busy = false;
                if (token == null || token.trim().isEmpty()) {
                    fail("", "پاسخ تأیید کد کامل نیست. دوباره تلاش کنید.");
                    return;
                }
                resetToken = token; verificationToken = ""; code = "";
                codeExpiresAt = 0; resendAt = 0; step = Step.PASSWORD;
                changed.run();
            }
            @Override public void error(String remote, String message) { failed(attempt, remote, message); }
        });
    }

    public void savePassword() {
        if (busy || closed || step != Step.PASSWORD || resetToken.isEmpty()) return;
        if (!AuthInputRules.validNewPassword(password)) {
            fail("password", "رمز باید حداقل ۴ کاراکتر و شامل حروف، عدد یا علامت باشد.");
            return;
        }
        if (!password.equals(repeat)) {
            fail("repeat", "تکرار رمز عبور یکسان نیست.");
            return;
        }
        int attempt = begin();
        gateway.save(resetToken, password, new Callback() {
            @Override public void success(String token, String masked) {
                if (!accept(attempt)) return;
                busy = false; resetToken = ""; verificationToken = ""; password = ""; repeat = "";
                step = Step.DONE; changed.run();
            }
            @Override public void error(String remote, String message) { failed(attempt, remote, message); }
        });
    }

    public void changeIdentifier() {
        if (busy || closed) return;
        // Returning to the first step discards tokens and inputs but keeps the identifier and the
        // resend deadline, so a new code cannot be requested before that countdown ends.
        generation++; step = Step.IDENTIFIER;
        verificationToken = ""; resetToken = ""; code = ""; password = "";
        repeat = ""; maskedMobile = ""; error = ""; errorField = "";
        changed.run();
    }

    private int begin() {
        busy = true; error = ""; errorField = "";
        int value = ++generation; changed.run(); return value;
    }

    /**
     * A callback counts only if the flow is open, still waiting, and its attempt is the latest.
     */
    private boolean accept(int attempt) { return !closed && busy && attempt == generation; }

    private void fail(String field, String message) {
        errorField = field; error = message; changed.run();
    }

    /**
     * Server codes meaning the token or code is gone send the flow back to the identifier step;
     * only otp_blocked keeps the resend deadline, so a blocked user still has to wait before
     * requesting again.
     */
    private void failed(int attempt, String remote, String message) {
        if (!accept(attempt)) return;
        busy = false;
        if ("token_expired".equals(remote) || "otp_not_found".equals(remote)
                || "otp_blocked".equals(remote) || "otp_expired".equals(remote)
                || "verification_expired".equals(remote) || "verification_token_invalid".equals(remote)
                || "reset_token_expired".equals(remote) || "reset_token_invalid".equals(remote)) {
            step = Step.IDENTIFIER; verificationToken = ""; resetToken = ""; code = "";
            password = ""; repeat = ""; codeExpiresAt = 0;
            if (!"otp_blocked".equals(remote)) resendAt = 0;
        }
        // The server message is used when present, otherwise a fixed generic text, with no field
        // attached.
        fail("", message == null || message.isEmpty()
                ? "عملیات انجام نشد. دوباره تلاش کنید." : message);
    }

    public void close() {
        // Tokens and passwords are dropped and generation bumped so late callbacks are ignored.
        closed = true; generation++;
        verificationToken = ""; resetToken = ""; password = ""; repeat = "";
    }
}
