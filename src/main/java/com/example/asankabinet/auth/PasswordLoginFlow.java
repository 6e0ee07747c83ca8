/*
 * Runs one password login at a time through an injected Gateway, saves a valid reply through the
 * shared Session and reports every change through the changed callback. Callers read immutable
 * State snapshots. A generation counter tags each request, so replies arriving after close or
 * after a newer attempt are ignored. Once done is set, further logins are refused.
 */
package com.example.asankabinet.auth;

/** Password login flow, kept free of UI code. */
public final class PasswordLoginFlow {
    public interface Gateway {
        void login(String identifier, String password, GoogleLoginFlow.Callback callback);
    }

    private final Gateway gateway;
    private final GoogleLoginFlow.Session session;
    private final Runnable changed;
    private boolean busy, done, needsProfile, closed;
    private int generation;
    private String error = "";

    public PasswordLoginFlow(Gateway gateway, GoogleLoginFlow.Session session, Runnable changed) {
        this.gateway = gateway;
        this.session = session;
        this.changed = changed;
    }

    public State state() { return new State(this); }

    public void clearError() {
        if (!busy && !closed && !error.isEmpty()) {
            error = "";
            changed.run();
        }
    }

    public void login(String rawIdentifier, String password) {
        if (busy || done || closed) return;
        String identifier = AuthInputRules.identifier(rawIdentifier);
        // Blank input returns silently, without setting an error.
        if (identifier.isEmpty() || password == null || password.trim().isEmpty()) return;
        busy = true;
        error = "";
        int attempt = ++generation;
        changed.run();
        gateway.login(identifier, password, new GoogleLoginFlow.Callback() {
            @Override public void success(GoogleLoginFlow.Reply reply) {
                if (closed || attempt != generation || !busy) return;
                busy = false;
                // A reply counts only if its session is still valid at the current epoch second
                // and Session accepts it; otherwise a fixed retry message is set.
                if (reply == null || !reply.validSession(System.currentTimeMillis() / 1000L)
                        || !session.save(reply)) {
                    error = "پاسخ ورود کامل نیست. دوباره تلاش کنید.";
                } else {
                    needsProfile = !reply.profileComplete;
                    done = true;
                }
                changed.run();
            }
            @Override public void error(String code, String message) {
                if (closed || attempt != generation || !busy) return;
                busy = false;
                // A missing server message falls back to a fixed generic text.
                error = message == null || message.isEmpty() ? "ورود انجام نشد. دوباره تلاش کنید." : message;
                changed.run();
            }
        });
    }

    public void close() {
        closed = true;
        // Bumping generation makes any in-flight callback fail its attempt check.
        generation++;
    }

    public static final class State {
        public final boolean busy, done, needsProfile;
        public final String error;
        State(PasswordLoginFlow flow) {
            busy = flow.busy; done = flow.done;
            needsProfile = flow.needsProfile; error = flow.error;
        }
    }
}
