/*
 * State machine for signing in with a Google ID token. It moves from GOOGLE, optionally to MOBILE,
 * and then to DONE, and a Work value records which asynchronous step is running. The caller starts
 * with beginGoogle, keeps the attempt number it returns, and reports the sign-in outcome through
 * googleCredential, googleCancelled or googleFailed with that number. The token then goes through
 * the Gateway, and the reply either completes login via Session.save or asks for a mobile number,
 * which submitMobile registers. A generation counter is bumped on new attempts, resets and close,
 * so stale callbacks are dropped. Visible changes run the changed runnable, and state() returns an
 * immutable snapshot.
 */
package com.example.asankabinet.auth;

public final class GoogleLoginFlow {
    public enum Step { GOOGLE, MOBILE, DONE }

    public enum Work { IDLE, GOOGLE, SERVER }

    public interface Gateway {
        void googleLogin(String idToken, Callback callback);

        void registerGoogle(String idToken, String mobile, Callback callback);
    }

    public interface Session {
        boolean save(Reply reply);
    }

    public interface Callback {
        void success(Reply reply);

        void error(String code, String message);
    }

    public static final class Reply {
        public boolean linked;
        public boolean needsMobile;
        public boolean profileComplete;
        public String email = "";
        public String mobile = "";
        public String accessToken = "";
        public long expiresAt;

        /**
         * The reply must be linked, its mobile must normalize, its token must be 64 hex
         * characters, and its expiry in seconds must be strictly later than now. For example,
         * expiresAt 1000 checked at nowSeconds 1000 fails.
         */
        public boolean validSession(long nowSeconds) {
            return linked
                    && !MobileNumber.normalize(mobile).isEmpty()
                    && accessToken != null && accessToken.matches("[A-Fa-f0-9]{64}")
                    && expiresAt > nowSeconds;
        }
    }

    public static final class State {
        public final Step step;
        public final Work work;
        public final String email;
        public final String mobile;
        public final String error;
        public final boolean mobileError;

        /**
         * Copies the flow's fields when it is built, so a snapshot already handed to observers
         * does not change with later flow updates.
         */
        private State(GoogleLoginFlow flow) {
            step = flow.step;
            work = flow.work;
            email = flow.email;
            mobile = flow.mobile;
            error = flow.error;
            mobileError = flow.mobileError;
        }

        public boolean busy() { return work != Work.IDLE; }
    }

    private final Gateway gateway;
    private final Session session;
    private final Runnable changed;
    private Step step = Step.GOOGLE;
    private Work work = Work.IDLE;
    private String idToken = "";
    private String email = "";
    private String mobile = "";
    private String error = "";
    private boolean mobileError;
    private boolean needsProfileCompletion;
    /**
     * Identifies the one request or sign-in attempt whose callbacks are still honoured. Any
     * mismatch means the result is ignored.
     */
    private int generation;

    public GoogleLoginFlow(Gateway gateway, Session session, Runnable changed) {
        this.gateway = gateway;
        this.session = session;
        this.changed = changed;
    }

    public State state() {
        return new State(this);
    }

    public boolean needsProfileCompletion() {
        return needsProfileCompletion;
    }

    /**
     * Returns -1 if work is already running or the step is not GOOGLE. Otherwise it returns the
     * new generation, which the caller must pass back with the outcome.
     */
    public int beginGoogle() {
        if (work != Work.IDLE || step != Step.GOOGLE) return -1;
        generation++;
        error = "";
        work = Work.GOOGLE;
        changed.run();
        return generation;
    }

    /**
     * Cancel and failure both bump generation after going idle, so a credential that arrives late
     * for the same attempt is discarded.
     */
    public void googleCancelled(int attempt) {
        if (attempt == generation && work == Work.GOOGLE) {
            work = Work.IDLE;
            generation++;
            changed.run();
        }
    }

    public void googleFailed(int attempt, String message) {
        if (attempt == generation && work == Work.GOOGLE) {
            work = Work.IDLE;
            generation++;
            error = message;
            changed.run();
        }
    }

    /**
     * generation is not bumped here, so the server callback shares the attempt number of the
     * sign-in that produced the token.
     */
    public void googleCredential(int attempt, String token) {
        if (attempt != generation || work != Work.GOOGLE) return;
        if (token == null || token.trim().isEmpty()) {
            googleFailed(attempt, "ورود با Google کامل نشد. دوباره تلاش کنید.");
            return;
        }
        idToken = token;
        work = Work.SERVER;
        changed.run();
        gateway.googleLogin(idToken, callback(attempt, false));
    }

    /**
     * Ignored while work is running. A change is published only if the text differs or an error is
     * showing, which keeps typing from re-emitting identical state.
     */
    public void setMobile(String value) {
        if (work != Work.IDLE) return;
        value = value == null ? "" : value;
        if (!value.equals(mobile) || !error.isEmpty() || mobileError) {
            mobile = value;
            error = "";
            mobileError = false;
            changed.run();
        }
    }

    public void clearError() {
        if (work != Work.IDLE || (error.isEmpty() && !mobileError)) return;
        error = "";
        mobileError = false;
        changed.run();
    }

    /**
     * An invalid number sets mobileError and sends nothing. A valid number replaces the draft with
     * its normalized form, which is the form the registration reply is later compared against.
     */
    public void submitMobile() {
        if (work != Work.IDLE || step != Step.MOBILE || idToken.isEmpty()) return;
        String number = MobileNumber.normalize(mobile);
        if (number.isEmpty()) {
            mobileError = true;
            error = "شماره موبایل معتبر وارد کنید.";
            changed.run();
            return;
        }
        mobile = number;
        error = "";
        work = Work.SERVER;
        int attempt = ++generation;
        changed.run();
        gateway.registerGoogle(idToken, mobile, callback(attempt, true));
    }

    public void changeGoogle() {
        if (work != Work.IDLE) return;
        resetToGoogle();
        changed.run();
    }

    /**
     * Does not run changed. It only drops the token and makes any pending callback stale.
     */
    public void close() {
        generation++;
        idToken = "";
    }

    private Callback callback(int attempt, boolean registering) {
        return new Callback() {
            @Override
            public void success(Reply reply) {
                // On a linked reply, registration also requires the returned mobile to normalize
                // to the submitted one; otherwise a valid, saved session reaches DONE. An unlinked
                // reply asking for a mobile moves to MOBILE only on the first login, never during
                // registration, and anything else becomes an error.
                if (attempt != generation || work != Work.SERVER) return;
                work = Work.IDLE;
                if (reply != null && reply.linked) {
                    if (registering && !mobile.equals(MobileNumber.normalize(reply.mobile))) {
                        error = "اطلاعات حساب با شماره واردشده مطابقت ندارد.";
                    } else if (reply.validSession(System.currentTimeMillis() / 1000)
                            && session.save(reply)) {
                        idToken = "";
                        // The flag is kept on the flow rather than in State, so callers read it
                        // through needsProfileCompletion after DONE.
                        needsProfileCompletion = !reply.profileComplete;
                        step = Step.DONE;
                    } else error = "ورود کامل نشد. نسخهٔ API سرور و اتصال اینترنت را بررسی کنید.";
                } else if (!registering && reply != null && reply.needsMobile) {
                    step = Step.MOBILE;
                    email = reply.email == null ? "" : reply.email;
                    mobile = "";
                } else error = "پاسخ ورود کامل نیست. دوباره تلاش کنید.";
                changed.run();
            }

            @Override
            public void error(String code, String message) {
                if (attempt != generation || work != Work.SERVER) return;
                work = Work.IDLE;
                // A rejected token sends the flow back to GOOGLE, clearing token and drafts,
                // before the message is set. An empty message is replaced with a generic
                // connection error.
                if ("google_token_invalid".equals(code)) resetToGoogle();
                error = message == null || message.trim().isEmpty()
                        ? "ارتباط برقرار نشد. دوباره تلاش کنید." : message;
                changed.run();
            }
        };
    }

    /**
     * Leaves the changed runnable to its callers, so changeGoogle notifies and the error path
     * notifies once after setting its message.
     */
    private void resetToGoogle() {
        generation++;
        step = Step.GOOGLE;
        work = Work.IDLE;
        idToken = "";
        email = "";
        mobile = "";
        error = "";
        mobileError = false;
        needsProfileCompletion = false;
    }
}
