/*
 * View model for a mobile-number login in which every server step is an AuthApi.mobileFlow call
 * with an "action" key. Step moves from MOBILE to PASSWORD or SEND, then to OTP and DONE. Entering
 * a number asks the server which path follows, a password login may still require verification,
 * send obtains a challenge, and finish submits the six-digit code. A Google token can join the
 * same path: when the server needs a mobile, googleMode makes send and finish carry the token.
 * State lives in public fields that observers reread after a counter LiveData changes, and request
 * holds busy and drops superseded callbacks by generation.
 */
package com.example.asankabinet.auth;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.AuthApi;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class MobileAuthModel extends AndroidViewModel {
    public enum Step { MOBILE, PASSWORD, SEND, OTP, DONE }
    public Step step = Step.MOBILE;
    public String mobile = "", error = "", purpose = "", email = "";
    private String googleToken = "", challenge = "";
    public boolean busy, needsPassword, profileComplete, googleMode, mobileLocked;
    public long resendAt, expiresAt;
    private int generation;
    private final Object tag = new Object();
    private final MutableLiveData<Integer> changes = new MutableLiveData<>(0);

    public MobileAuthModel(Application app) { super(app); }
    public LiveData<Integer> changes() { return changes; }
    /**
     * The counter's value means nothing by itself. Only its change wakes observers, who then read
     * the public fields.
     */
    private void publish() { changes.setValue(changes.getValue() == null ? 1 : changes.getValue() + 1); }
    public void fail(String message) { busy = false; error = message; publish(); }
    public void googleBegin() { if (busy) return; busy = true; error = ""; publish(); }
    public void googleCancel() { if (busy) { busy = false; publish(); } }
    /**
     * busy, set by googleBegin, is cleared first because request returns early while busy is true.
     */
    public void google(String token) { busy = false; googleToken = token; request("google", new String[]{"id_token", token}, r -> {
        if (r.optBoolean("needs_mobile")) {
            // When the server already knows a mobile, the number is locked and enter accepts only
            // that same number.
            googleMode = true; email = r.optString("email"); mobile = r.optString("mobile"); mobileLocked = !mobile.isEmpty();
            purpose = "google"; step = Step.MOBILE; publish(); return;
        }
        session(r);
    }); }
    public void enter(String value) {
        if (busy) return;
        String number = MobileNumber.normalize(value);
        if (number.isEmpty()) { fail("شماره موبایل معتبر وارد کنید."); return; }
        if (mobileLocked && !mobile.equals(number)) { fail("شماره باید با حساب متصل مطابقت داشته باشد."); return; }
        mobile = number;
        // In Google mode the entry lookup is skipped, and the model goes straight to sending a
        // code for the "google" purpose.
        if (googleMode) { purpose = "google"; step = Step.SEND; publish(); return; }
        request("entry", new String[]{"mobile", number}, r -> {
            // Each server next_step picks the purpose used later by send. An unknown or missing
            // value fails without changing step.
            switch (r.optString("next_step")) {
                case "register": purpose = "register"; step = Step.SEND; break;
                case "set_password": purpose = "reset"; step = Step.SEND; break;
                case "password": step = Step.PASSWORD; break;
                default: fail("پاسخ سرور معتبر نیست."); return;
            }
            publish();
        });
    }
    public void password(String value) {
        if (value.isEmpty()) { fail("رمز عبور را وارد کنید."); return; }
        // No busy check here, since request itself refuses while another call runs.
        request("password", new String[]{"mobile", mobile, "password", value}, r -> {
            // A correct password may still need mobile verification, which sends the user through
            // the code step with purpose "verify".
            if ("verify".equals(r.optString("next_step"))) { purpose = "verify"; step = Step.SEND; publish(); }
            else session(r);
        });
    }
    public void recover() {
        if (busy) return;
        purpose = "reset";
        step = Step.SEND;
        error = "";
        publish();
    }
    public void send() {
        // Sending waits until resendAt, which send sets from the server reply, and it is refused
        // while a request runs.
        if (busy || System.currentTimeMillis() < resendAt) return;
        request("send", new String[]{"mobile", mobile, "purpose", purpose, "id_token", googleMode ? googleToken : ""}, r -> {
            challenge = r.optString("challenge");
            // The challenge must be 64 lowercase hex characters before it can be used by finish.
            if (!challenge.matches("[0-9a-f]{64}")) { fail("پاسخ کد معتبر نیست."); return; }
            long now = System.currentTimeMillis();
            // Times are epoch milliseconds. With no resend_after or expires_in, resend opens after
            // 120 s and the code expires after 180 s.
            resendAt = now + 1000L * r.optInt("resend_after", 120);
            expiresAt = now + 1000L * r.optInt("expires_in", 180);
            needsPassword = r.optBoolean("needs_password"); step = Step.OTP; publish();
        });
    }
    // Maps Persian and Arabic-Indic digits to ASCII digits.
    private static String digits(String value) {
        StringBuilder out = new StringBuilder();
        for (char c : value.trim().toCharArray()) out.append(c >= 0x06F0 && c <= 0x06F9 ? (char) (c - 0x06F0 + '0') : c >= 0x0660 && c <= 0x0669 ? (char) (c - 0x0660 + '0') : c);
        return out.toString();
    }
    public void finish(String otp, String password, String confirmation) {
        if (busy) return;
        // The code is checked after digit mapping, so Persian digits are accepted.
        if (!digits(otp).matches("[0-9]{6}")) { fail("کد شش رقمی را وارد کنید."); return; }
        // When a password is needed, it must be at least 6 characters, equal the confirmation, and
        // be at most 72 UTF-8 bytes; for example, 40 Persian letters are 80 bytes and are
        // rejected.
        if (needsPassword && (password.length() < 6 || !password.equals(confirmation)
                || password.getBytes(StandardCharsets.UTF_8).length > 72)) {
            fail("رمز حداقل ۶ کاراکتر باشد و تکرار آن یکسان باشد."); return;
        }
        // The local expiry check avoids sending a code the countdown already shows as expired.
        if (System.currentTimeMillis() >= expiresAt) {
            fail("مهلت کد پایان یافته؛ کد جدید بگیرید."); return;
        }
        request("finish", new String[]{"challenge", challenge, "code", digits(otp), "password", needsPassword ? password : "", "id_token", googleMode ? googleToken : ""}, this::session);
    }

    public void reset() {
        if (busy) return;
        // Bumping generation drops pending replies. mobile, needsPassword and busy are left as
        // they are.
        generation++;
        step = Step.MOBILE; purpose = ""; googleMode = false; mobileLocked = false;
        email = ""; googleToken = ""; challenge = ""; resendAt = expiresAt = 0; error = "";
        publish();
    }
    private void session(JSONObject value) {
        GoogleLoginFlow.Reply reply = new GoogleLoginFlow.Reply();
        reply.linked = value.optBoolean("linked"); reply.mobile = value.optString("mobile");
        reply.accessToken = value.optString("access_token"); reply.expiresAt = value.optLong("expires_at");
        reply.profileComplete = value.optBoolean("profile_complete");
        // Login succeeds only when the server marks the mobile as verified and the session store
        // accepts the reply.
        if (!value.optBoolean("mobile_verified") || !MobileAuthSession.save(getApplication(), reply)) {
            fail("ورود تأیید نشد؛ دوباره تلاش کنید."); return;
        }
        googleToken = ""; challenge = "";
        profileComplete = reply.profileComplete; step = Step.DONE; publish();
    }
    private interface Result { void accept(JSONObject value); }
    private void request(String action, String[] pairs, Result result) {
        if (busy) return;
        // The attempt number is captured before publishing, so each callback can tell whether a
        // newer request or a reset has replaced it.
        busy = true; error = ""; int attempt = ++generation; publish();
        Map<String, String> body = new HashMap<>();
        body.put("action", action);
        // pairs holds keys and values alternately, so index i is a key and i + 1 is its value.
        for (int i = 0; i < pairs.length; i += 2) body.put(pairs[i], pairs[i + 1]);
        AuthApi.mobileFlow(getApplication(), tag, body, new AuthApi.Callback() {
            @Override public void onSuccess(JSONObject value) {
                // busy is cleared before the handler runs, so handlers may start the next request
                // or call fail.
                if (attempt != generation) return; busy = false; result.accept(value);
            }
            @Override public void onError(String code, String message) {
                if (attempt != generation) return;
                // reset runs only after busy is cleared, because it refuses while busy. fail then
                // shows the server message on the fresh MOBILE step.
                busy = false; if ("google_token_invalid".equals(code)) reset(); fail(message);
            }
        });
    }
    /**
     * Bumps generation so late callbacks are ignored, drops secrets, and cancels tagged requests.
     */
    @Override protected void onCleared() { generation++; googleToken = ""; challenge = ""; ApiClient.get(getApplication()).cancel(tag); }
}
