/*
 * Runs a three-step password recovery screen (identifier, code, new password) by drawing the state
 * held by a flow object inside a ViewModel. Button clicks, keyboard Done actions and text edits
 * are passed to the flow. Each state it publishes is redrawn by render, which closes the activity
 * once the step reaches DONE. While the activity is started, a main-thread handler also re-renders
 * once a second, so the countdowns shown in the text keep moving even when no new state arrives.
 * The rendering flag stops the text watchers from sending render's own text writes back to the
 * flow.
 */
package com.example.asankabinet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.example.asankabinet.auth.PasswordRecoveryFlow;
import com.example.asankabinet.auth.PasswordRecoveryViewModel;
import com.example.asankabinet.databinding.ActivityPasswordRecoveryBinding;
import com.example.asankabinet.ui.SafeScreen;

public class PasswordRecoveryActivity extends AppCompatActivity {
    private ActivityPasswordRecoveryBinding binding;
    private PasswordRecoveryViewModel model;
    /**
     * True only while render is writing into the views; the text watchers check it so that text
     * set by code is not sent to the flow as a user edit.
     */
    private boolean rendering;
    /**
     * Set when the DONE state is first handled, so the toast and finish happen once even though
     * both the observer and the timer can deliver DONE again.
     */
    private boolean completed;

    private final Handler timer = new Handler(Looper.getMainLooper());
    /**
     * Reads the flow's current state directly, without waiting for an observer update, so
     * countdown values such as codeSeconds are redrawn every 1000 ms. It stops rescheduling itself
     * once the activity is finishing or destroyed.
     */
    private final Runnable tick = new Runnable() {
        @Override public void run() {
            if (isFinishing() || isDestroyed() || model == null) return;
            render(model.flow().state());
            timer.postDelayed(this, 1000);
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPasswordRecoveryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        SafeScreen.apply(this, binding.getRoot());

        model = new ViewModelProvider(this).get(PasswordRecoveryViewModel.class);
        // Takes the identifier from the launching intent only on a fresh start with an empty
        // identifier. A recreated activity, or a ViewModel kept across a configuration change,
        // therefore keeps what the user typed.
        if (savedInstanceState == null && model.flow().state().identifier.isEmpty()) {
            model.flow().edit("identifier", getIntent().getStringExtra("identifier"));
        }

        binding.recoveryBack.setOnClickListener(view -> finish());
        binding.requestCodeButton.setOnClickListener(view -> requestCode());
        binding.resendCodeButton.setOnClickListener(view -> requestCode());
        binding.changeIdentifierButton.setOnClickListener(view -> model.flow().changeIdentifier());
        // Calls the flow first, then checks busy, so the keyboard hides only when that call left
        // the flow busy.
        binding.verifyCodeButton.setOnClickListener(view -> { model.flow().verifyCode(); hideKeyboardIfBusy(); });
        binding.savePasswordButton.setOnClickListener(view -> { model.flow().savePassword(); hideKeyboardIfBusy(); });

        // These keys are the same names render compares with errorField to decide which field
        // shows an error.
        watch(binding.recoveryIdentifierInput, "identifier");
        watch(binding.recoveryCodeInput, "code");
        watch(binding.recoveryPasswordInput, "password");
        watch(binding.recoveryPasswordRepeatInput, "repeat");

        // Done on this keyboard acts like the request button, and the code and repeat fields map
        // Done to verify and save; returning true consumes the action, while other actions fall
        // through.
        binding.recoveryIdentifierInput.setOnEditorActionListener((view, action, event) -> {
            if (action != EditorInfo.IME_ACTION_DONE) return false;
            requestCode();
            return true;
        });
        binding.recoveryCodeInput.setOnEditorActionListener((view, action, event) -> {
            if (action != EditorInfo.IME_ACTION_DONE) return false;
            model.flow().verifyCode();
            hideKeyboardIfBusy();
            return true;
        });
        binding.recoveryPasswordRepeatInput.setOnEditorActionListener((view, action, event) -> {
            if (action != EditorInfo.IME_ACTION_DONE) return false;
            model.flow().savePassword();
            hideKeyboardIfBusy();
            return true;
        });

        // The observer and the timer both feed render; its guards make extra or overlapping calls
        // harmless.
        model.state().observe(this, this::render);
    }

    private void requestCode() {
        model.flow().requestCode();
        hideKeyboardIfBusy();
    }

    private void hideKeyboardIfBusy() {
        if (model.flow().state().busy) {
            WindowCompat.getInsetsController(getWindow(), binding.getRoot())
                    .hide(WindowInsetsCompat.Type.ime());
        }
    }

    private void watch(EditText target, String field) {
        target.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                // Edits made while render is running are dropped, because they only echo the state
                // that is being drawn.
                if (!rendering) model.flow().edit(field, s.toString());
            }
        });
    }

    private void setText(EditText target, String value) {
        // Writes only when the text differs, so the one-second re-render does not reset the cursor
        // or the text being typed; after a real change the cursor moves to the end.
        if (!target.getText().toString().equals(value)) {
            target.setText(value);
            target.setSelection(target.length());
        }
    }

    private void render(PasswordRecoveryFlow.State state) {
        // The rendering check skips a call that arrives while another render is still writing
        // views.
        if (isFinishing() || isDestroyed() || rendering) return;
        // DONE is handled before any view update: no card is shown, and the screen closes with a
        // toast.
        if (state.step == PasswordRecoveryFlow.Step.DONE) {
            if (completed) return;
            completed = true;
            Toast.makeText(this, "رمز جدید ذخیره شد. اکنون وارد حساب شوید.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        rendering = true;
        try {
            boolean identifier = state.step == PasswordRecoveryFlow.Step.IDENTIFIER;
            boolean code = state.step == PasswordRecoveryFlow.Step.CODE;
            binding.identifierCard.setVisibility(identifier ? View.VISIBLE : View.GONE);
            binding.codeCard.setVisibility(code ? View.VISIBLE : View.GONE);
            binding.passwordCard.setVisibility(state.step == PasswordRecoveryFlow.Step.PASSWORD
                    ? View.VISIBLE : View.GONE);

            // Any step that is neither IDENTIFIER nor CODE gets the third-step label.
            binding.recoveryStep.setText(identifier ? "مرحله ۱ از ۳ · شناسایی حساب"
                    : code ? "مرحله ۲ از ۳ · تأیید شماره" : "مرحله ۳ از ۳ · رمز جدید");
            String destination = state.maskedMobile.isEmpty()
                    ? "کد پیامک‌شده به شماره ثبت‌شده حساب را وارد کنید."
                    : "کد تأیید به «" + state.maskedMobile + "» ارسال شد.";
            // Example: on the CODE step with codeSeconds 45, a line showing 45 seconds left is
            // appended; at 0 the expiry notice is appended instead; other steps show only the
            // destination sentence.
            if (code) destination += state.codeSeconds > 0
                    ? "\nزمان باقی‌مانده برای ورود کد: " + state.codeSeconds + " ثانیه"
                    : "\nمهلت ورود کد تمام شده است؛ کد جدید بگیرید.";
            binding.recoveryDestination.setText(destination);

            setText(binding.recoveryIdentifierInput, state.identifier);
            setText(binding.recoveryCodeInput, state.code);
            setText(binding.recoveryPasswordInput, state.password);
            setText(binding.recoveryPasswordRepeatInput, state.repeat);

            // The request and resend buttons are enabled only when the flow is not busy and the
            // resend wait is 0; for example, resendSeconds 30 disables both and puts 30 in their
            // labels.
            boolean idle = !state.busy && state.resendSeconds == 0;
            binding.requestCodeButton.setEnabled(idle);
            binding.resendCodeButton.setEnabled(idle);
            binding.requestCodeButton.setText(state.busy ? "در حال ارسال…"
                    : state.resendSeconds > 0 ? "ارسال کد تا " + state.resendSeconds + " ثانیه دیگر"
                    : "ارسال کد بازیابی");
            binding.resendCodeButton.setText(state.resendSeconds > 0
                    ? "ارسال مجدد تا " + state.resendSeconds + " ثانیه دیگر"
                    : "ارسال دوباره کد");
            binding.verifyCodeButton.setEnabled(!state.busy);
            binding.savePasswordButton.setEnabled(!state.busy);
            binding.changeIdentifierButton.setEnabled(!state.busy);
            binding.recoveryIdentifierInput.setEnabled(!state.busy);
            binding.recoveryCodeInput.setEnabled(!state.busy);
            binding.recoveryPasswordInput.setEnabled(!state.busy);
            binding.recoveryPasswordRepeatInput.setEnabled(!state.busy);
            binding.verifyCodeButton.setText(state.busy ? "در حال بررسی…" : "تأیید و ادامه");
            binding.savePasswordButton.setText(state.busy ? "در حال ذخیره…" : "ذخیره رمز جدید");
            binding.recoveryProgress.setVisibility(state.busy ? View.VISIBLE : View.GONE);

            // Each error goes under the field whose key equals errorField; an empty errorField
            // sends the error to statusText, which is hidden when the error text is empty.
            binding.recoveryIdentifierLayout.setError("identifier".equals(state.errorField) ? state.error : null);
            binding.recoveryCodeLayout.setError("code".equals(state.errorField) ? state.error : null);
            binding.recoveryPasswordLayout.setError("password".equals(state.errorField) ? state.error : null);
            binding.recoveryPasswordRepeatLayout.setError("repeat".equals(state.errorField) ? state.error : null);
            binding.statusText.setText(state.errorField.isEmpty() ? state.error : "");
            binding.statusText.setVisibility(!state.error.isEmpty() && state.errorField.isEmpty()
                    ? View.VISIBLE : View.GONE);
        } finally {
            rendering = false;
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // Posting with no delay renders at once; removing the callback in onStop keeps the timer
        // running only between start and stop.
        timer.post(tick);
    }

    @Override protected void onStop() {
        timer.removeCallbacks(tick);
        super.onStop();
    }
}
