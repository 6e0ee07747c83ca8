/*
 * Backs a profile editing screen: load() posts the stored mobile number with the bearer token,
 * copies the first returned row into a mutable draft map and marks the model loaded; edit()
 * changes draft entries; save() validates the draft and posts it to a second endpoint. Every
 * change to the private fields is followed by publish(), which copies them into an immutable State
 * and pushes it through LiveData, so observers never hold the mutable draft. Each response
 * callback first checks that the model has not been cleared and that the stored session still
 * carries the token captured at construction; otherwise it sets sessionInvalid instead of applying
 * the response. Both requests carry one shared tag so onCleared() can cancel them together.
 */
package com.example.asankabinet.auth;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.AuthApi;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.workshops.WorkshopSearchRules;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ProfileViewModel extends AndroidViewModel {
    /** The 31 Iranian provinces; the index is sent as cityid. */
    public static final String[] PROVINCES = {
            "\u0627\u0631\u062f\u0628\u064a\u0644", "\u0627\u0635\u0641\u0647\u0627\u0646",
            "\u0627\u0644\u0628\u0631\u0632", "\u0627\u064a\u0644\u0627\u0645",
            "\u0622\u0630\u0631\u0628\u0627\u064a\u062c\u0627\u0646 \u0634\u0631\u0642\u064a",
            "\u0622\u0630\u0631\u0628\u0627\u064a\u062c\u0627\u0646 \u063a\u0631\u0628\u064a",
            "\u0628\u0648\u0634\u0647\u0631", "\u062a\u0647\u0631\u0627\u0646",
            "\u0686\u0647\u0627\u0631\u0645\u062d\u0627\u0644 \u0648\u0628\u062e\u062a\u064a\u0627\u0631\u064a",
            "\u062e\u0631\u0627\u0633\u0627\u0646 \u062c\u0646\u0648\u0628\u064a",
            "\u062e\u0631\u0627\u0633\u0627\u0646 \u0631\u0636\u0648\u064a",
            "\u062e\u0631\u0627\u0633\u0627\u0646 \u0634\u0645\u0627\u0644\u064a",
            "\u062e\u0648\u0632\u0633\u062a\u0627\u0646", "\u0632\u0646\u062c\u0627\u0646",
            "\u0633\u0645\u0646\u0627\u0646",
            "\u0633\u064a\u0633\u062a\u0627\u0646 \u0648\u0628\u0644\u0648\u0686\u0633\u062a\u0627\u0646",
            "\u0641\u0627\u0631\u0633", "\u0642\u0632\u0648\u064a\u0646", "\u0642\u0645",
            "\u0643\u0631\u062f\u0633\u062a\u0627\u0646", "\u0643\u0631\u0645\u0627\u0646",
            "\u0643\u0631\u0645\u0627\u0646\u0634\u0627\u0647",
            "\u0643\u0647\u06af\u064a\u0644\u0648\u064a\u0647 \u0648\u0628\u0648\u064a\u0631\u0627\u062d\u0645\u062f",
            "\u06af\u0644\u0633\u062a\u0627\u0646", "\u06af\u064a\u0644\u0627\u0646",
            "\u0644\u0631\u0633\u062a\u0627\u0646", "\u0645\u0627\u0632\u0646\u062f\u0631\u0627\u0646",
            "\u0645\u0631\u0643\u0632\u064a", "\u0647\u0631\u0645\u0632\u06af\u0627\u0646",
            "\u0647\u0645\u062f\u0627\u0646", "\u064a\u0632\u062f"
    };

    /**
     * Snapshot of the model taken when it is built; fields is a read-only copy of the draft, so
     * later edits never change a State that was already published.
     */
    public static final class State {
        public final Map<String, String> fields;
        public final boolean busy, loaded, saved, sessionInvalid, hasPassword, googleLinked, mobileVerified;
        public final String error, errorField, mobile;

        State(ProfileViewModel model) {
            fields = Collections.unmodifiableMap(new HashMap<>(model.draft));
            busy = model.busy;
            loaded = model.loaded;
            saved = model.saved;
            sessionInvalid = model.sessionInvalid;
            hasPassword = model.hasPassword;
            googleLinked = model.googleLinked;
            mobileVerified = model.mobileVerified;
            error = model.error;
            errorField = model.errorField;
            mobile = model.mobile;
        }

        /**
         * Gives "" for keys the draft lacks, so before load() succeeds every key reads as empty.
         */
        public String value(String key) {
            String value = fields.get(key);
            return value == null ? "" : value;
        }
    }

    private final MutableLiveData<State> state = new MutableLiveData<>();
    private final Map<String, String> draft = new HashMap<>();
    /**
     * Captured once; every request sends it, and currentSession() compares it with the stored
     * token, so a sign-out or a new login leaves this model permanently invalid.
     */
    private final String token;
    private final String mobile;
    private final Object tag = new Object();
    private boolean busy;

    private boolean loaded;
    private boolean saved;
    private boolean sessionInvalid;
    private boolean hasPassword;
    private boolean googleLinked;
    private boolean mobileVerified;
    /**
     * Set only by onCleared(); callbacks test it first so a late response neither mutates nor
     * publishes.
     */
    private boolean closed;
    private String error = "";
    private String errorField = "";

    public ProfileViewModel(@NonNull Application app) {
        super(app);
        android.content.SharedPreferences prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        mobile = WorkshopSearchRules.text(prefs.getAll().get("mobile"));
        token = SessionStore.token(app);
        // Publishes an initial state with busy and loaded false, so observers get a value before
        // any request.
        publish();
    }

    public LiveData<State> state() {
        return state;
    }

    public State current() {
        return new State(this);
    }

    private void publish() {
        // LiveData.setValue is main-thread only, so every caller, including the request callbacks,
        // must run on the main thread.
        state.setValue(new State(this));
    }

    public void load() {
        // A second load while one is running, or after a success, does nothing; after an error
        // busy is reset and loaded stays false, so load() can be retried.
        if (busy || loaded || closed)
            return;
        if (!currentSession()) {
            publish();
            return;
        }
        busy = true;
        error = "";
        errorField = "";
        publish();

        Uri url = Uri.parse(ApiConfig.legacy("androidapp3.php")).buildUpon()
                .appendQueryParameter("mobile", mobile).build();
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url.toString(), null,
                profile -> {
                    // After clearing nothing is published; after a session change the flags
                    // currentSession() just set (busy false, sessionInvalid true) are published.
                    if (closed || !currentSession()) {
                        if (!closed) publish();
                        return;
                    }
                    busy = false;
                    // Only the first array element is used; an empty array yields null and an
                    // error, leaving loaded false.
                    JSONObject row = profile.optJSONObject(0);
                    if (row == null) {
                        error = "اطلاعات حساب دریافت نشد. دوباره تلاش کنید.";
                        publish();
                        return;
                    }
                    for (String key : new String[] {"name", "namestore", "login_username", "adress", "tell"})
                        draft.put(key, WorkshopSearchRules.text(row.opt(key)));
                    // An empty phone falls back to the mobile number from preferences.
                    if (draft.get("tell").isEmpty()) draft.put("tell", mobile);
                    int city = WorkshopSearchRules.spinnerPosition(row.opt("cityid"), PROVINCES.length);
                    // Stores spinnerPosition's result minus one; save() accepts only 0 to
                    // PROVINCES.length - 1, so a position of 0 becomes -1 and is rejected until a
                    // province is chosen.
                    draft.put("cityid", String.valueOf(city - 1));
                    // The "username" key holds the activity kind from workshopKind; save() accepts
                    // only 1 to 3.
                    draft.put("username", String.valueOf(WorkshopSearchRules.workshopKind(row.opt("username"))));
                    // Accepts a JSON true or anything that prints as "1": a numeric 1 makes
                    // optBoolean return false, but String.valueOf gives "1", so the flag is true.
                    hasPassword = row.optBoolean("has_password", false)
                            || "1".equals(String.valueOf(row.opt("has_password")));
                    mobileVerified = row.optBoolean("mobile_verified", false)
                            || "1".equals(String.valueOf(row.opt("mobile_verified")));
                    googleLinked = row.optBoolean("google_linked", false)
                            || "1".equals(String.valueOf(row.opt("google_linked")));
                    // Password fields start blank so save() reads empty fields as "not changing
                    // the password".
                    draft.put("password", "");
                    draft.put("repeat", "");
                    // Set only after the draft is filled; edit() refuses changes until then.
                    loaded = true;
                    publish();
                }, error -> {
            if (closed) return;
            busy = false;
            // this.error is needed because the lambda parameter error shadows the field.
            this.error = AuthApi.describeError(error).message;
            publish();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Authorization", "Bearer " + token);
            }
        };
        request.setTag(tag);
        // 20-second timeout, zero retries and a backoff multiplier of 1, so the POST is never
        // resent automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
        ApiClient.get(getApplication()).add(request);
    }

    public void edit(String key, String value) {
        if (!loaded || busy || closed)
            return;
        if (value == null) value = "";
        // A first value for a new key never equals null, so it is stored; an unchanged value is
        // not republished.
        if (value.equals(draft.get(key)))
            return;
        draft.put(key, value);
        error = "";
        errorField = "";
        publish();
    }

    public void save() {
        if (busy || closed)
            return;
        // Saving before loading only starts the load; the caller must call save() again once
        // loaded is true.
        if (!loaded) {
            load();
            return;
        }
        if (!currentSession()) {
            publish();
            return;
        }
        for (String required : new String[] {"name", "namestore", "tell"})
            if (value(required).trim().isEmpty()) {
                fail(required, "نام، نام کسب‌وکار و شماره تماس را کامل کنید.");
                return;
            }
        // integer() returns -1 for null or non-numeric text, which the range checks below then
        // reject.
        int city = integer(draft.get("cityid"));
        int kind = integer(draft.get("username"));
        if (city < 0 || city >= PROVINCES.length) {
            fail("cityid", "استان را انتخاب کنید.");
            return;
        }
        if (kind < 1 || kind > 3) {
            fail("username", "نوع فعالیت را انتخاب کنید.");
            return;
        }
        String loginUsername = value("login_username").trim();
        if (loginUsername.isEmpty()) {
            fail("login_username", "نام کاربری ورود را وارد کنید.");
            return;
        }
        String password = value("password");
        boolean changingPassword = !password.isEmpty() || !value("repeat").isEmpty();
        // Reads as changingPassword || (!hasPassword && !googleLinked): with hasPassword false,
        // googleLinked true and both fields empty, validation is skipped and an empty password is
        // sent.
        if (changingPassword || !hasPassword && !googleLinked) {
            // Limits characters and UTF-8 bytes separately: 40 Arabic-script letters pass the
            // length check but take 80 bytes and are rejected.
            if (!AuthInputRules.validNewPassword(password) || password.length() < 6
                    || password.getBytes(StandardCharsets.UTF_8).length > 72) {
                fail("password", "رمز باید حداقل ۶ کاراکتر و شامل حروف، عدد یا علامت باشد.");
                return;
            }
            if (!password.equals(value("repeat"))) {
                fail("repeat", "تکرار رمز عبور یکسان نیست.");
                return;
            }
        }

        // Built before sending and returned by getParams(); the draft can change afterwards
        // without altering what is posted.
        Map<String, String> data = new HashMap<>();
        for (String key : new String[] {"name", "namestore", "adress", "tell"})
            data.put(key, value(key).trim());
        data.put("login_username", loginUsername);
        data.put("password", password);
        data.put("username", String.valueOf(kind));
        data.put("cityid", String.valueOf(city));
        // The province name is sent alongside its index, both taken from the same validated city
        // value.
        data.put("city", PROVINCES[city]);
        data.put("mobile", mobile);
        busy = true;
        error = "";
        errorField = "";
        publish();
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiConfig.legacy("androidapp2.php"), response -> {
            if (closed || !currentSession()) {
                if (!closed) publish();
                return;
            }
            busy = false;
            // Only an exact trimmed "1" counts as success; "username_exists" marks the
            // login_username field, and any other reply gives a general error with an empty
            // errorField.
            String value = response == null ? "" : response.trim();
            if ("username_exists".equals(value)) {
                fail("login_username", "این نام کاربری قبلاً استفاده شده است.");
                return;
            }
            if (!"1".equals(value)) {
                fail("", "ذخیره اطلاعات تأیید نشد. دوباره تلاش کنید.");
                return;
            }
            // The chosen province is written to preferences only after the server confirms the
            // save.
            getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                    .putString("cityid", String.valueOf(city)).apply();
            SessionStore.markProfileComplete(getApplication());
            // Becomes true once a non-empty password is saved and is never reset here.
            hasPassword = hasPassword || !password.isEmpty();
            draft.put("password", "");
            draft.put("repeat", "");
            // Stays true in every published State until consumeSaved() is called, so the screen
            // can react to it once.
            saved = true;
            publish();
        }, error -> {
            if (closed) return;
            busy = false;
            this.error = AuthApi.describeError(error).message;
            publish();
        }) {
            @Override
            protected Map<String, String> getParams() {
                return data;
            }

            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Authorization", "Bearer " + token);
            }
        };
        request.setTag(tag);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
        ApiClient.get(getApplication()).add(request);
    }

    public void consumeSaved() {
        saved = false;
        publish();
    }

    /**
     * Has side effects: on failure it clears busy and sets sessionInvalid, and callers then
     * publish that state.
     */
    private boolean currentSession() {
        if (!SessionStore.hasLogin(getApplication()) ||
                !token.equals(SessionStore.token(getApplication()))) {
            busy = false;
            sessionInvalid = true;
            return false;
        }
        return true;
    }

    private String value(String key) {
        String value = draft.get(key);
        return value == null ? "" : value;
    }

    /**
     * Leaves busy unchanged; response callbacks clear busy before calling it.
     */
    private void fail(String field, String message) {
        errorField = field;
        error = message;
        publish();
    }

    private int integer(String value) {
        try {
            // Integer.parseInt(null) throws NumberFormatException, so a missing draft key also
            // gives -1.
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return -1;
        }
    }

    @Override
    protected void onCleared() {
        // Set before cancelling so any callback already queued returns early; the draft and
        // hasPassword are cleared and nothing is published afterwards.
        closed = true;
        hasPassword = false;
        draft.clear();
        ApiClient.get(getApplication()).cancel(tag);
    }
}
