/*
 * Shows and edits the signed-in user's account profile, backed by ProfileViewModel. If
 * MobileAuthSession is not ready, onCreate sends the user to login. Otherwise it wires each input
 * (text fields, province spinner and activity-type radio group) to model.edit with a string key,
 * observes model.state() and calls model.load(). render copies every state back into the widgets
 * with the rendering flag set, so the listeners ignore those programmatic changes instead of
 * echoing them back as edits. Navigation goes through openLogin or openHome, and the navigating
 * flag lets it happen only once.
 */
package com.example.asankabinet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.example.asankabinet.auth.MobileAuthSession;
import com.example.asankabinet.auth.ProfileViewModel;
import com.example.asankabinet.auth.SignOut;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.ui.SafeScreen;
import com.google.android.material.textfield.TextInputLayout;

public class register2 extends AppCompatActivity {
    /**
     * Parallel to fieldKeys: index i of one pairs with index i of the other, both in the onCreate
     * watchers and in render, so the two arrays must keep the same length and order.
     */
    private final int[] fieldIds = {
            R.id.name,
            R.id.storename,
            R.id.login_username,
            R.id.adress,
            R.id.phone2,
            R.id.pass1,
            R.id.pass2
    };

    /**
     * State keys for the fields at the same index in fieldIds; they are passed to model.edit and
     * state.value.
     */
    private final String[] fieldKeys = {
            "name",
            "namestore",
            "login_username",
            "adress",
            "tell",
            "password",
            "repeat"
    };

    private ProfileViewModel model;
    /**
     * True only while render writes into the views; every listener checks it, so render's own
     * setText, setSelection and check calls do not turn into model edits.
     */
    private boolean rendering;
    /**
     * Set by the first openLogin or openHome call; after that, further navigation calls and
     * renders do nothing.
     */
    private boolean navigating;
    /**
     * When true, a successful save leads to the home screen and leaving early may ask for
     * confirmation (see backregistry).
     */
    private boolean launchHomeAfterSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On this path setContentView never runs and model stays null, which backregistry allows
        // for.
        if (!MobileAuthSession.ready(this)) {
            openLogin();
            return;
        }

        setContentView(R.layout.activity_register2);
        SafeScreen.apply(this, findViewById(R.id.profile_root));

        // True if the stored session says the profile is incomplete or if the caller asked for it
        // through the intent extra.
        launchHomeAfterSave = SessionStore.needsProfileCompletion(this)
                || getIntent().getBooleanExtra("launch_home_after_save", false);
        ((TextView) findViewById(R.id.profile_title)).setText(launchHomeAfterSave
                ? "تکمیل اطلاعات حساب"
                : "اطلاعات حساب کاربری");

        model = new ViewModelProvider(this).get(ProfileViewModel.class);

        Spinner spinner = findViewById(R.id.spinner);
        // Position 0 is a placeholder, so province indexes are shifted by one.
        String[] provinces = new String[ProfileViewModel.PROVINCES.length + 1];
        provinces[0] = "انتخاب استان";
        System.arraycopy(ProfileViewModel.PROVINCES, 0, provinces, 1, ProfileViewModel.PROVINCES.length);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, provinces);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long itemId) {
                // Stores the position minus one, so the placeholder saves "-1" and the first
                // province saves "0".
                if (!rendering) model.edit("cityid", String.valueOf(position - 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        RadioGroup activityType = findViewById(R.id.profile_activity_type);
        activityType.setOnCheckedChangeListener((group, checkedId) -> {
            if (rendering) return;
            // Any other id, including -1 when the group is cleared, is stored as "0".
            String value = checkedId == R.id.radioButton1
                    ? "1"
                    : checkedId == R.id.radioButton2
                    ? "2"
                    : checkedId == R.id.radioButton3 ? "3" : "0";
            model.edit("username", value);
        });

        for (int i = 0; i < fieldIds.length; i++) {
            final String key = fieldKeys[i];
            EditText field = findViewById(fieldIds[i]);
            field.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                public void afterTextChanged(Editable s) {
                    if (!rendering) model.edit(key, s.toString());
                }
            });
        }

        findViewById(R.id.button).setOnClickListener(view -> model.save());
        findViewById(R.id.profile_back).setOnClickListener(view -> backregistry(view));
        // System back runs the same checks as the on-screen back button instead of simply
        // finishing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backregistry(null);
            }
        });

        model.state().observe(this, this::render);
        model.load();
    }

    private void render(ProfileViewModel.State state) {
        // States that arrive after navigation has started, or while the activity is going away,
        // are dropped.
        if (isFinishing() || isDestroyed() || navigating) return;
        if (state.sessionInvalid) {
            Toast.makeText(this, "برای ادامه دوباره وارد حساب شوید.", Toast.LENGTH_LONG).show();
            openLogin();
            return;
        }

        if (state.saved) {
            // The saved flag is consumed before acting on it, so the toast and navigation are tied
            // to this one saved state.
            model.consumeSaved();
            Toast.makeText(this, "اطلاعات ذخیره شد.", Toast.LENGTH_SHORT).show();
            if (launchHomeAfterSave) {
                openHome();
                return;
            }
        }

        // Set before any widget update and reset in finally, so an exception part-way through
        // cannot leave the listeners muted.
        rendering = true;
        try {
            ((TextView) findViewById(R.id.profile_mobile_value)).setText(state.mobile);
            ((TextView) findViewById(R.id.profile_mobile_verified)).setText(
                    !state.loaded ? "" : state.mobileVerified
                            ? "شماره موبایل با پیامک تأیید شده است"
                            : "شماره موبایل تأیید نشده است"
            );

            for (int i = 0; i < fieldIds.length; i++) {
                EditText field = findViewById(fieldIds[i]);
                String value = state.value(fieldKeys[i]);
                // Only text that differs is rewritten, so a field the user is typing in keeps its
                // cursor; after a rewrite the cursor moves to the end.
                if (!field.getText().toString().equals(value)) {
                    field.setText(value);
                    field.setSelection(field.length());
                }
                field.setEnabled(state.loaded && !state.busy);
            }

            Spinner spinner = findViewById(R.id.spinner);
            // Inverse of the listener's position - 1: cityid "4" gives position 5. An empty or
            // non-numeric value parses to -1 and gives 0, the placeholder, and so does any value
            // past the last province.
            int cityPosition = integer(state.value("cityid")) + 1;
            if (cityPosition < 0 || cityPosition > ProfileViewModel.PROVINCES.length) cityPosition = 0;
            if (spinner.getSelectedItemPosition() != cityPosition) spinner.setSelection(cityPosition);
            spinner.setEnabled(state.loaded && !state.busy);

            RadioGroup activityType = findViewById(R.id.profile_activity_type);
            int type = integer(state.value("username"));
            // Any type other than 1 to 3 maps to -1, and check(-1) clears the group.
            int selectedId = type == 1
                    ? R.id.radioButton1
                    : type == 2 ? R.id.radioButton2 : type == 3 ? R.id.radioButton3 : -1;
            if (activityType.getCheckedRadioButtonId() != selectedId) activityType.check(selectedId);
            for (int i = 0; i < activityType.getChildCount(); i++) {
                activityType.getChildAt(i).setEnabled(state.loaded && !state.busy);
            }

            TextInputLayout username = findViewById(R.id.profile_username_layout);
            TextInputLayout password = findViewById(R.id.profile_password_layout);
            TextInputLayout repeat = findViewById(R.id.profile_repeat_layout);
            // At most one of the three layouts shows the error, the one named by errorField; the
            // others are cleared.
            username.setError("login_username".equals(state.errorField) ? state.error : null);
            password.setError("password".equals(state.errorField) ? state.error : null);
            repeat.setError("repeat".equals(state.errorField) ? state.error : null);
            password.setHint(state.hasPassword || state.googleLinked
                    ? "رمز جدید (اختیاری)"
                    : "رمز عبور");
            ((TextView) findViewById(R.id.profile_password_help)).setText(state.hasPassword
                    ? "برای نگه‌داشتن رمز فعلی، دو کادر رمز را خالی بگذارید."
                    : state.googleLinked
                    ? "ورود Google فعال است؛ تعیین رمز برای ورود با شماره اختیاری است."
                    : "نام کاربری و رمز را برای ورودهای بعدی تعیین کنید.");

            TextView status = findViewById(R.id.profile_status);
            // Errors already shown beside a field are not repeated in the status line. state.error
            // is dereferenced here, so it must not be null.
            boolean inlineError = "login_username".equals(state.errorField)
                    || "password".equals(state.errorField)
                    || "repeat".equals(state.errorField);
            status.setText(state.error);
            status.setVisibility(state.error.isEmpty() || inlineError ? View.GONE : View.VISIBLE);

            Button save = findViewById(R.id.button);
            save.setEnabled(!state.busy);
            // Four labels: saving (busy and loaded), fetching (busy and not loaded), retry (idle
            // and not loaded), and save, worded for the home path when launchHomeAfterSave is set.
            save.setText(state.busy
                    ? state.loaded ? "در حال ذخیره…" : "در حال دریافت اطلاعات…"
                    : !state.loaded
                    ? "تلاش دوباره"
                    : launchHomeAfterSave ? "ذخیره و ورود به برنامه" : "ذخیره تغییرات");
            findViewById(R.id.profile_progress).setVisibility(state.busy ? View.VISIBLE : View.GONE);
        } finally {
            rendering = false;
        }
    }

    /**
     * Returns -1 for null, empty or non-numeric input, since parseInt throws and the exception is
     * caught; callers treat -1 as no selection.
     */
    private int integer(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Shared by the on-screen back button and system back, so view may be null.
     */
    public void backregistry(View view) {
        // Leaving is refused while a load or save is running.
        if (model != null && model.current().busy) {
            Toast.makeText(this, "لطفاً تا پایان عملیات صبر کنید.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Leaving a required profile that is still incomplete needs confirmation. Confirming calls
        // SignOut.clear before openLogin, while the negative button only dismisses the dialog.
        if (launchHomeAfterSave && SessionStore.needsProfileCompletion(this)) {
            new AlertDialog.Builder(this)
                    .setMessage("اطلاعات حساب هنوز کامل نشده است. به صفحه ورود برگردید؟")
                    .setNegativeButton("ادامه تکمیل", null)
                    .setPositiveButton("بازگشت به ورود", (dialog, which) -> {
                        SignOut.clear(this);
                        openLogin();
                    })
                    .show();
            return;
        }
        finish();
    }

    private void openLogin() {
        if (navigating) return;
        navigating = true;
        Intent login = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK drops the existing back stack, so back from the login
        // screen cannot return here.
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        finish();
    }

    private void openHome() {
        if (navigating) return;
        navigating = true;
        // Clears the stack the same way as openLogin, so the profile screen is not left behind the
        // home screen.
        Intent home = new Intent(this, start.class);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(home);
        finish();
    }
}
