/*
 * Entry screen for mobile sign-in. If a stored session is already ready, it routes on at once;
 * otherwise it clears stored session data except the mobile number and builds the form. Button
 * clicks are forwarded to a MobileAuthModel step machine (MOBILE, PASSWORD, SEND, OTP, DONE), and
 * every model change redraws the whole form through render(). A once-a-second tick refreshes the
 * OTP countdowns between changes. Google sign-in runs through Credential Manager, using a
 * cancellation signal that back handling and onDestroy share. open() routes at most once, to start
 * or register2.
 */
package com.example.asankabinet;

import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.lifecycle.ViewModelProvider;

import com.example.asankabinet.auth.MobileAuthModel;
import com.example.asankabinet.auth.MobileAuthSession;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.databinding.ActivityMainBinding;
import com.example.asankabinet.market.OrderClient;
import com.example.asankabinet.orders.OrderNavigation;
import com.example.asankabinet.ui.SafeScreen;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

public class MainActivity extends AppCompatActivity {
    private ActivityMainBinding binding;
    private MobileAuthModel authModel;
    /**
     * Non-null only while a Credential Manager request is in flight; both callbacks and the
     * synchronous failure path set it back to null.
     */
    private CancellationSignal credential;
    /**
     * Last step drawn by render(), so the input fields are cleared only when the step actually
     * changes.
     */
    private MobileAuthModel.Step last;
    /**
     * Guards open() against routing twice, for example when render() sees DONE on more than one
     * change.
     */
    private boolean opened = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 1000 ms on the main looper and stops once the activity is finishing or
     * destroyed. It also stops on the early-return path in onCreate, where binding stays null.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() || isDestroyed() || binding == null) return;
            timer();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the session check, so the launch intent is captured on both the early-return
        // path and the sign-in path.
        OrderNavigation.capture(this, getIntent());

        if (MobileAuthSession.ready(this)) {
            // A ready session skips the form: a complete profile goes to start, an incomplete one
            // goes to register2.
            open(!SessionStore.needsProfileCompletion(this));
            return;
        }

        // Keep only the stored mobile number; all other session data is cleared.
        Object oldUsername = getSharedPreferences("MyPref", MODE_PRIVATE).getAll().get("mobile");
        // Any non-String value under "mobile", or a missing one, becomes "". The value is read
        // before the clearing calls below run.
        String preservedUsername = oldUsername instanceof String ? (String) oldUsername : "";
        SessionStore.clear(this);
        MobileAuthSession.clear(this);
        OrderClient.clear();

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        SafeScreen.apply(this, binding.getRoot());

        authModel = new ViewModelProvider(this).get(MobileAuthModel.class);
        // The ViewModel survives recreation, so the stored number is copied in only on first
        // creation and only when the model has none yet. This keeps a number the model already
        // holds from being overwritten.
        if (authModel.mobile.isEmpty() && savedInstanceState == null) authModel.mobile = preservedUsername;

        // Dispatches on the model's current step; DONE has no case because render() routes away as
        // soon as it sees that step.
        binding.nextButton.setOnClickListener(v -> {
            switch (authModel.step) {
                case MOBILE: authModel.enter(text(binding.numberInput)); break;
                case PASSWORD: authModel.password(text(binding.passInput)); break;
                case SEND: authModel.send(); break;
                case OTP: authModel.finish(text(binding.codeInput), text(binding.passInput), text(binding.repeatInput)); break;
            }
        });
        binding.recoverButton.setOnClickListener(v -> authModel.recover());
        binding.resendButton.setOnClickListener(v -> authModel.send());
        binding.changeButton.setOnClickListener(v -> authModel.reset());
        binding.googleButton.setOnClickListener(v -> google());
        // While busy, back only cancels an in-flight Google request and does nothing otherwise. On
        // the plain MOBILE step it leaves the screen; on any other step or in Google mode it
        // resets the flow.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (authModel.busy) {
                    if (credential != null) credential.cancel();
                } else if (authModel.step == MobileAuthModel.Step.MOBILE && !authModel.googleMode) {
                    finish();
                } else {
                    authModel.reset();
                }
            }
        });

        authModel.changes().observe(this, state -> render());
        handler.post(tick);
    }

    /**
     * Returns "" when the field's Editable is null, so the model never receives null input.
     */
    private static String text(EditText input) {
        return input.getText() == null ? "" : input.getText().toString();
    }

    private void show(View view, boolean value) {
        view.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    private void render() {
        if (isFinishing() || isDestroyed()) return;
        if (authModel.step == MobileAuthModel.Step.DONE) {
            open(authModel.profileComplete);
            return;
        }

        boolean mobile = authModel.step == MobileAuthModel.Step.MOBILE;
        boolean password = authModel.step == MobileAuthModel.Step.PASSWORD;
        boolean send = authModel.step == MobileAuthModel.Step.SEND;
        boolean otp = authModel.step == MobileAuthModel.Step.OTP;

        // Do not reset user-entered secrets when state is broadcast repeatedly or
        // when an error needs to be displayed.
        if (last != authModel.step) {
            binding.passInput.setText("");
            binding.repeatInput.setText("");
            binding.codeInput.setText("");
            if (mobile) binding.numberInput.setText(authModel.mobile);
            last = authModel.step;
        }

        show(binding.numberLayout, mobile);
        binding.numberInput.setEnabled(!authModel.busy && !authModel.mobileLocked);
        // A locked number is rewritten from the model on every render, so the field cannot drift
        // from the model's mobile.
        if (mobile && authModel.mobileLocked) binding.numberInput.setText(authModel.mobile);

        // The password field is shared: it holds the account password on PASSWORD and the new
        // password on OTP when needsPassword is set, with the repeat field beside it.
        show(binding.passLayout, password || (otp && authModel.needsPassword));
        show(binding.repeatLayout, otp && authModel.needsPassword);
        show(binding.codeLayout, otp);
        show(binding.recoverButton, password);
        show(binding.resendButton, otp);
        show(binding.timerText, otp);
        show(binding.googleButton, (mobile && !authModel.googleMode) || password);
        // The change button is hidden only on the plain MOBILE step; it shows on every other step
        // and on MOBILE in Google mode.
        show(binding.changeButton, mobile && !authModel.googleMode ? false : true);
        show(binding.loginProgress, authModel.busy);

        binding.passLayout.setHint(password ? "رمز عبور" : "رمز جدید (حداقل ۶ کاراکتر)");
        binding.stageTitle.setText(mobile ? (authModel.googleMode ? "تأیید شماره موبایل Google" : "شماره موبایل")
                : password ? "ورود به حساب" : send ? (("register".equals(authModel.purpose)) ? "ثبت‌نام" : "reset".equals(authModel.purpose) ? "بازیابی یا تعیین رمز" : "تأیید شماره موبایل")
                : "کد تأیید پیامکی");
        binding.stageHelp.setText(mobile ? (authModel.googleMode ? "مالکیت شماره را برای اتصال به Google تأیید کنید." : "شماره خود را وارد کنید تا نوع حساب بررسی شود.")
                : password ? "رمز حساب " + authModel.mobile + " را وارد کنید."
                : send ? "کد تأیید قاصدک به " + authModel.mobile + " ارسال می‌شود."
                : "کد ارسال‌شده به " + authModel.mobile + " را وارد کنید." + (authModel.needsPassword ? " سپس رمز جدید را تعیین کنید." : ""));
        binding.nextButton.setText(authModel.busy ? "در حال بررسی…" : mobile ? "ادامه" : password ? "ورود" : send ? "ارسال کد تأیید" : "تأیید و ورود");
        binding.nextButton.setEnabled(!authModel.busy);
        binding.googleButton.setEnabled(!authModel.busy);
        binding.changeButton.setEnabled(!authModel.busy);
        binding.recoverButton.setEnabled(!authModel.busy);
        binding.passInput.setEnabled(!authModel.busy);
        binding.repeatInput.setEnabled(!authModel.busy);
        binding.codeInput.setEnabled(!authModel.busy);
        binding.loginError.setText(authModel.error);
        // Refreshes the countdowns at once, so a newly shown OTP step does not wait up to a second
        // for the next tick.
        timer();
    }

    /**
     * Rounds the remaining time up to whole seconds with (ms + 999) / 1000. For example, 1500 ms
     * gives 2, 1 ms gives 1, and -500 ms gives 0, while larger negatives are clamped to 0 by max.
     * Resend is enabled only when its countdown reaches 0 and the model is not busy.
     */
    private void timer() {
        if (authModel == null || authModel.step != MobileAuthModel.Step.OTP) return;
        long now = System.currentTimeMillis();
        long codeSeconds = Math.max(0, (authModel.resendAt - now + 999) / 1000);
        long validSeconds = Math.max(0, (authModel.expiresAt - now + 999) / 1000);
        binding.resendButton.setEnabled(!authModel.busy && codeSeconds == 0);
        binding.resendButton.setText(codeSeconds > 0 ? "ارسال مجدد پس از " + codeSeconds + " ثانیه" : "ارسال مجدد کد");
        binding.timerText.setText(validSeconds > 0 ? "اعتبار کد: " + validSeconds + " ثانیه" : "کد منقضی شده است.");
    }

    private void google() {
        if (authModel.busy) return;
        // Google mode begins before the client id check, so an empty id is reported through fail()
        // inside that mode.
        authModel.googleBegin();
        String clientId = BuildConfig.GOOGLE_WEB_CLIENT_ID.trim();
        if (clientId.isEmpty()) {
            authModel.fail("تنظیمات ورود Google کامل نیست.");
            return;
        }

        // Stored in the field so that back handling and onDestroy can cancel this request.
        credential = new CancellationSignal();
        try {
            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(new GetSignInWithGoogleOption.Builder(clientId).build())
                    .build();
            // Callbacks run on the main executor, so they can touch the model and views directly.
            CredentialManager.create(this).getCredentialAsync(
                    this, request, credential, ContextCompat.getMainExecutor(this),
                    new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                        @Override public void onResult(GetCredentialResponse response) {
                            // Cleared before the lifecycle check, so a finished request is never
                            // cancelled later.
                            credential = null;
                            if (isFinishing() || isDestroyed()) return;
                            try {
                                Credential result = response.getCredential();
                                // Only a Google ID token custom credential is accepted. Any other
                                // credential is thrown into the catch below, as are parse errors
                                // from createFrom, and both are reported as a failure.
                                if (!(result instanceof CustomCredential) || !GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(((CustomCredential) result).getType())) {
                                    throw new IllegalArgumentException();
                                }
                                authModel.google(GoogleIdTokenCredential.createFrom(((CustomCredential) result).getData()).getIdToken());
                            } catch (Exception ignored) {
                                authModel.fail("ورود Google کامل نشد.");
                            }
                        }
                        @Override public void onError(GetCredentialException error) {
                            credential = null;
                            if (isFinishing() || isDestroyed()) return;
                            // A user cancellation returns the model through googleCancel with no
                            // error message; any other error is shown as a failure.
                            if (error instanceof GetCredentialCancellationException) {
                                authModel.googleCancel();
                            } else {
                                authModel.fail("ورود Google انجام نشد. دوباره تلاش کنید.");
                            }
                        }
                    });
        } catch (RuntimeException error) {
            credential = null;
            authModel.fail("ورود Google در دسترس نیست.");
        }
    }

    /**
     * true opens start; false opens register2 with launch_home_after_save set. CLEAR_TASK with
     * NEW_TASK makes the destination the only activity in a new task.
     */
    private void open(boolean destination) {
        if (opened) return;
        opened = true;
        Intent intent = new Intent(this, destination
                ? com.example.asankabinet.start.class : com.example.asankabinet.register2.class);
        if (!destination) intent.putExtra("launch_home_after_save", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        // Both callbacks return early once the activity is destroyed, so a pending request is
        // cancelled here and reported to the model directly.
        if (credential != null) {
            credential.cancel();
            if (authModel != null) authModel.googleCancel();
        }
        super.onDestroy();
    }
}
