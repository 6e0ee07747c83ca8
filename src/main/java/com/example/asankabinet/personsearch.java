/*
 * Lists workshops from a server, either by a province chosen in a spinner or by a free-text query,
 * and lets the user store one as the preferred workshop in shared preferences. Network loads go
 * through loadWorkshops or loadRegisteredProvince. Each cancels earlier requests by requestTag and
 * takes a fresh number from the request gate, and its callbacks apply results only while canApply
 * still accepts that number. With no saved state and no query, the province comes from the
 * logged-in user's profile. After recreation, the saved query, province and profileLoading flag
 * decide which load runs.
 */
package com.example.asankabinet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.ui.SafeScreen;
import com.example.asankabinet.workshops.WorkshopSearchRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class personsearch extends AppCompatActivity {

    /**
     * Display names for the spinner, copied in after a prompt entry at position 0; CITIES.length
     * is the bound passed to every WorkshopSearchRules conversion between province ids and spinner
     * positions.
     */
    private static final String[] CITIES = {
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
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_PROVINCE = "workshop.province";
    private static final String STATE_QUERY = "workshop.query";
    private static final String STATE_PROFILE_LOADING = "workshop.profile_loading";

    private RecyclerView recyclerView;
    private EditText searchField;
    private Spinner provinceSpinner;
    private SharedPreferences preferences;
    private searchAdapter adapter;
    /**
     * One tag shared by every request this screen sends, so a single cancel call drops both
     * profile and list requests.
     */
    private final Object requestTag = new Object();
    /**
     * Numbers each load; a callback whose number the gate no longer accepts is ignored, so a slow
     * earlier response does not overwrite a newer list.
     */
    private final WorkshopSearchRules.RequestGate requests = new WorkshopSearchRules.RequestGate();
    /**
     * Backing list owned by the activity and handed to the adapter; it is changed in place and
     * each change is followed by notifyDataSetChanged.
     */
    private final List<searchModel> searchList = new ArrayList<>();
    private String currentQuery = "";
    /**
     * True while the profile request is pending; it is saved so a recreated screen retries that
     * request instead of loading a province.
     */
    private boolean profileLoading;
    /**
     * Spinner position the code has already acted on, used to ignore selection callbacks that the
     * code itself triggers.
     */
    private int lastProvincePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personsearch);
        SafeScreen.apply(this, findViewById(R.id.appearance_workshop_root));
        preferences = getSharedPreferences("MyPref", MODE_PRIVATE);

        searchField = findViewById(R.id.ssddsearch);
        provinceSpinner = findViewById(R.id.spincity2);
        recyclerView = findViewById(R.id.recyclerview3);
        // A span count of 1 lays the workshops out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // The adapter gets the saved preferred mobile, so it can mark that workshop, and
        // selectWorkshop as its click callback.
        adapter = new searchAdapter(searchList, preferredMobile(), this::selectWorkshop);
        recyclerView.setAdapter(adapter);

        boolean restored = savedInstanceState != null;
        int restoredProvince = -1;
        // Raw Bundle values are read as Object and handed to WorkshopSearchRules for conversion;
        // restoredProvince stays -1 when there is no saved state.
        if (restored) {
            restoredProvince = WorkshopSearchRules.provinceId(
                    savedInstanceState.get(STATE_PROVINCE),
                    CITIES.length
            );
            currentQuery = WorkshopSearchRules.text(savedInstanceState.get(STATE_QUERY));
        }

        // The spinner has CITIES.length + 1 entries, with the prompt string at position 0 and the
        // names starting at position 1.
        String[] spinnerItems = new String[CITIES.length + 1];
        spinnerItems[0] = getString(R.string.workshop_choose_province);
        System.arraycopy(CITIES, 0, spinnerItems, 1, CITIES.length);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                spinnerItems
        );
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        provinceSpinner.setAdapter(spinnerAdapter);
        // lastProvincePosition is set before the listener is attached. Android reports the initial
        // selection to the listener after layout, and the equality check below then ignores it, so
        // a restored query or a pending profile load is not wiped.
        lastProvincePosition = WorkshopSearchRules.spinnerPosition(restoredProvince, CITIES.length);
        provinceSpinner.setSelection(lastProvincePosition);
        searchField.setText(currentQuery);
        provinceSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Also skips the callback that follows the setSelection in the profile response,
                // which has already called loadProvince itself.
                if (position == lastProvincePosition) {
                    return;
                }
                lastProvincePosition = position;
                int province = WorkshopSearchRules.provinceForSpinner(position, CITIES.length);
                // A new province replaces any text query, so the field and currentQuery are both
                // cleared first; manual is false, so a position that maps to no valid province
                // empties the list without a toast.
                currentQuery = "";
                searchField.setText("");
                loadProvince(province, false);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // Any editor action, such as the keyboard's search or enter, submits the search; returning
        // true consumes the event.
        searchField.setOnEditorActionListener((textView, actionId, event) -> {
            submitSearch();
            return true;
        });

        // A restored query is loaded first. Otherwise a restored province is loaded, unless the
        // profile request was still pending when state was saved; in that case, as on a fresh
        // start, the profile is fetched again. Example: empty query, province 3 and profileLoading
        // false load province 3; with profileLoading true, loadRegisteredProvince runs instead.
        if (!currentQuery.isEmpty()) {
            loadSearch(currentQuery);
        } else if (restored && !savedInstanceState.getBoolean(STATE_PROFILE_LOADING, false)) {
            loadProvince(restoredProvince, false);
        } else {
            loadRegisteredProvince();
        }
    }

    /**
     * Fetches the user's profile to preselect their province; without a stored mobile or a login
     * it does nothing, and the list stays empty until the user picks a province or searches.
     */
    private void loadRegisteredProvince() {
        String mobile = WorkshopSearchRules.text(preferences.getAll().get("mobile"));
        final String loginToken = SessionStore.token(this);
        if (mobile.isEmpty() || !SessionStore.hasLogin(this)) {
            return;
        }

        // Earlier requests are cancelled and a new number is taken before profileLoading is set,
        // so any older list response is discarded.
        ApiClient.get(this).cancel(requestTag);
        int request = requests.next();
        profileLoading = true;
        // The mobile goes in the query string of a POST with no body, and Uri.Builder
        // percent-encodes it.
        String url = Uri.parse(ApiConfig.legacy("androidapp3.php"))
                .buildUpon()
                .appendQueryParameter("mobile", mobile)
                .build()
                .toString();
        JsonArrayRequest profileRequest = new JsonArrayRequest(
                Request.Method.POST,
                url,
                null,
                response -> {
                    // Ignore stale responses and responses for a session that has since changed
                    if (!canApply(request) || !loginToken.equals(SessionStore.token(this))) {
                        return;
                    }
                    profileLoading = false;
                    // Only the first array element is read; an empty array or a non-object element
                    // ends here and leaves the spinner as it was.
                    JSONObject item = response.optJSONObject(0);
                    if (item == null) {
                        return;
                    }
                    // The profile's cityid is converted with the same bound as the spinner; a
                    // negative result means there is no usable province, and nothing is loaded.
                    int stored = WorkshopSearchRules.initialProvince(
                            null,
                            item.opt("cityid"),
                            CITIES.length
                    );
                    // Setting lastProvincePosition before setSelection makes the listener ignore
                    // the resulting callback, so loadProvince runs once, from here.
                    if (stored >= 0) {
                        lastProvincePosition = WorkshopSearchRules.spinnerPosition(
                                stored,
                                CITIES.length
                        );
                        provinceSpinner.setSelection(lastProvincePosition);
                        loadProvince(stored, false);
                    }
                },
                error -> {
                    // Same staleness and session checks as the success path; on failure a short
                    // toast is shown and the list stays empty.
                    if (!canApply(request) || !loginToken.equals(SessionStore.token(this))) {
                        return;
                    }
                    profileLoading = false;
                    Toast.makeText(
                            this,
                            "\u0627\u0633\u062a\u0627\u0646 \u062d\u0633\u0627\u0628 \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f\u061b \u0627\u0633\u062a\u0627\u0646 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f \u06cc\u0627 \u062c\u0633\u062a\u200c\u0648\u062c\u0648 \u06a9\u0646\u06cc\u062f.",
                            Toast.LENGTH_SHORT
                    ).show();
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap(
                        "Authorization",
                        "Bearer " + loginToken
                );
            }
        };
        profileRequest.setTag(requestTag);
        // 20 second timeout, zero retries and a backoff multiplier of 1, so a failure reaches the
        // error callback after a single attempt.
        profileRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        ApiClient.get(this).add(profileRequest);
    }

    /**
     * Returns the stored pishfarzf value as text, or a fixed default number when the key was never
     * written.
     */
    private String preferredMobile() {
        Object stored = preferences.getAll().get("pishfarzf");
        return stored == null ? "09000000000" : WorkshopSearchRules.text(stored);
    }

    private void selectWorkshop(searchModel workshop) {
        // Clicks can arrive while the activity is closing, and the preference write is skipped
        // then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        String mobile = WorkshopSearchRules.text(workshop.getMobx());
        // A workshop without a mobile cannot be stored as the preference, so such a click is
        // ignored.
        if (mobile.isEmpty()) {
            return;
        }
        // apply() writes asynchronously; the adapter is given the new mobile right away, without
        // waiting for the write.
        preferences.edit()
                .putString("pishfarzf", mobile)
                .putString("shopnamef", workshop.getShopnamex())
                .apply();
        adapter.setSelectedMobile(mobile);
        Toast.makeText(this, R.string.workshop_selected, Toast.LENGTH_SHORT).show();
    }

    /**
     * Public, with a View parameter, which is the signature Android needs for an android:onClick
     * handler named in a layout.
     */
    public void personeesearch(View view) {
        submitSearch();
    }

    private void submitSearch() {
        // The text is trimmed, so a query of only spaces counts as empty. Empty text falls back to
        // the selected province with manual true, so a prompt selection shows the choose-or-search
        // toast.
        currentQuery = searchField.getText().toString().trim();
        if (!currentQuery.isEmpty()) {
            loadSearch(currentQuery);
            return;
        }

        int province = WorkshopSearchRules.provinceForSpinner(
                provinceSpinner.getSelectedItemPosition(),
                CITIES.length
        );
        loadProvince(province, true);
    }

    /**
     * Checks the id against the list size. An invalid id cancels pending work and empties the
     * list, with a toast only for loads the user started.
     */
    private void loadProvince(int province, boolean manual) {
        int safeProvince = WorkshopSearchRules.provinceId(province, CITIES.length);
        if (safeProvince < 0) {
            cancelAndClear();
            if (manual) {
                Toast.makeText(
                        this,
                        R.string.workshop_choose_or_search,
                        Toast.LENGTH_SHORT
                ).show();
            }
            return;
        }

        // The province id is sent as the ostan query parameter.
        String url = Uri.parse(ApiConfig.legacy("androidapp13.php"))
                .buildUpon()
                .appendQueryParameter("ostan", String.valueOf(province))
                .build()
                .toString();
        loadWorkshops(url);
    }

    private void loadSearch(String query) {
        // The query text is percent-encoded into the parse parameter.
        String url = Uri.parse(ApiConfig.legacy("androidapp14.php"))
                .buildUpon()
                .appendQueryParameter("parse", query)
                .build()
                .toString();
        loadWorkshops(url);
    }

    /**
     * Returns the screen to empty: it clears profileLoading, calls invalidate on the request gate,
     * cancels tagged requests and then empties the list.
     */
    private void cancelAndClear() {
        profileLoading = false;
        requests.invalidate();
        ApiClient.get(this).cancel(requestTag);
        searchList.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared loader for province and search URLs. It cancels older requests, takes a new gate
     * number and clears the list, so earlier results are not shown under a new load.
     */
    private void loadWorkshops(String url) {
        profileLoading = false;
        ApiClient.get(this).cancel(requestTag);
        int request = requests.next();
        searchList.clear();
        adapter.notifyDataSetChanged();

        JsonArrayRequest arrayRequest = new JsonArrayRequest(
                Request.Method.POST,
                url,
                null,
                response -> {
                    if (!canApply(request)) {
                        return;
                    }
                    // Rows are built in a local list that replaces searchList in one step, so the
                    // adapter never sees a half-filled list. Non-object elements and entries with
                    // an empty mobile are skipped, because the mobile is what selectWorkshop
                    // stores. Example: three elements where the second has mobile "" give two
                    // rows.
                    List<searchModel> converted = new ArrayList<>();
                    for (int index = 0; index < response.length(); index++) {
                        JSONObject item = response.optJSONObject(index);
                        if (item == null) {
                            continue;
                        }
                        String mobile = WorkshopSearchRules.text(item.opt("mobile"));
                        if (mobile.isEmpty()) {
                            continue;
                        }
                        converted.add(new searchModel(
                                WorkshopSearchRules.text(item.opt("namestore")),
                                mobile,
                                WorkshopSearchRules.text(item.opt("tell")),
                                WorkshopSearchRules.text(item.opt("adress")),
                                WorkshopSearchRules.text(item.opt("city")),
                                WorkshopSearchRules.text(item.opt("name")),
                                WorkshopSearchRules.workshopKind(item.opt("username"))
                        ));
                    }
                    searchList.clear();
                    searchList.addAll(converted);
                    adapter.notifyDataSetChanged();
                },
                error -> {
                    if (!canApply(request)) {
                        return;
                    }
                    // On error the list stays empty, because it was cleared when the request
                    // started.
                    Toast.makeText(this, R.string.workshop_load_error, Toast.LENGTH_SHORT).show();
                }
        );
        arrayRequest.setTag(requestTag);
        arrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        ApiClient.get(this).add(arrayRequest);
    }

    /**
     * A callback applies only if its number is still accepted and the activity is neither
     * finishing nor destroyed, so views are not updated after teardown.
     */
    private boolean canApply(int request) {
        return requests.accepts(request) && !isFinishing() && !isDestroyed();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The province is saved from the spinner's current position, and currentQuery is the last
        // submitted text, which onCreate writes back into the field.
        outState.putInt(
                STATE_PROVINCE,
                WorkshopSearchRules.provinceForSpinner(
                        provinceSpinner.getSelectedItemPosition(),
                        CITIES.length
                )
        );
        outState.putString(STATE_QUERY, currentQuery);
        outState.putBoolean(STATE_PROFILE_LOADING, profileLoading);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Closing the gate and cancelling tagged requests keeps callbacks away from this activity
        // after destroy; the null check covers a destroy that comes before onCreate assigned
        // recyclerView.
        requests.close();
        ApiClient.get(this).cancel(requestTag);
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backfromsearch(null);
    }

    public void backfromsearch(View view) {
        // Called with null from onBackPressed and usable as a layout click handler; it finishes
        // this screen and opens the start activity.
        Intent start = new Intent(this, start.class);
        finish();
        startActivity(start);
    }
}
