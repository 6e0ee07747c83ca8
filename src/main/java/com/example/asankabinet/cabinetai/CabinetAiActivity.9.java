package com.example.asankabinet.cabinetai;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {
    private boolean active;
    private Dialog advisorDialog;
    private boolean advisorEnabled;
    private long advisorQuotaRevision;
    private String awaitingId;
    private boolean busy;
    private TextView buyView;
    private boolean destroyed;
    private int[] editRegion;
    private boolean enabled;
    private JSONObject engineeringDraft;
    private JSONObject placementDraft;
    private RequestQueue queue;
    private TextView quota;
    private boolean reviewEnabled;
    private boolean salesEnabled;
    private String selectedId;
    private TextView status;
    private boolean statusLoading;
    private boolean submitting;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final Object requestTag = new Object();
    private final Runnable poll = this::refresh;
    private boolean resultMode = false;
    private boolean galleryHome = true;
    private String entryRoute = "";
    private boolean graphicalConfirmed = false;

    private String draftAccount = "";
    private boolean draftActive = false;
    private boolean restoredLocal = false;
    private String designMode = "revision";
    private boolean renderReady = false;
    private boolean firstStatus = true;
    private int wizardStep = 0;
    private int wizardTab = 0;

    @Override protected void onSaveInstanceState(Bundle outState) {
        saveLocalDraft(true);
        outState.putString("draft_owner", draftAccount);
        outState.putBoolean("local_draft_active", draftActive);
        outState.putBoolean("galleryHome", galleryHome);
        outState.putString("entryRoute", entryRoute);
        outState.putBoolean("graphicalConfirmed", graphicalConfirmed);
        outState.putBoolean("resultMode", resultMode);
        outState.putInt("wizardStep", wizardStep);
        outState.putInt("wizardTab", wizardTab);
        outState.putString("selected", selectedId);
        outState.putString("awaiting", awaitingId);
        outState.putBoolean("first", firstStatus);
        outState.putIntArray("region", editRegion);
        outState.putString("designMode", designMode);
        // The drafts are stored as JSON text.
        if (engineeringDraft != null) outState.putString("engineeringDraft", engineeringDraft.toString());
        if (placementDraft != null) outState.putString("placementDraft", placementDraft.toString());
        super.onSaveInstanceState(outState);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // View state is only restored when it belongs to the same draft account.
        if (restoredLocal || draftAccount == null
                || !draftAccount.equals(savedInstanceState.getString("draft_owner", ""))) return;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override protected void onResume() {
        super.onResume();
        if (!sameDraftAccount() || !SessionStore.hasLogin(this)) { finish(); return; }
        active = true;
        main.removeCallbacks(draftTick);
        main.postDelayed(draftTick, 1800);
        if (queue != null) { refresh(); refreshGallery(); }
    }

    @Override protected void onPause() {
        clearAngleBatch();
        saveLocalDraft(true);
        active = false;
        main.removeCallbacks(draftTick);
        main.removeCallbacks(poll);
        super.onPause();
    }

    @Override protected void onDestroy() {
        saveLocalDraft(true);
        // Set before callbacks are cleared, so io tasks that post afterwards see it and skip their
        // replies.
        destroyed = true;
        active = false;
        if (advisorDialog != null) advisorDialog.dismiss();
        main.removeCallbacksAndMessages(null);
        if (queue != null) { queue.cancelAll(requestTag); queue.stop(); }
        // shutdownNow interrupts a running download. Its catch may then post a proxy retry, which
        // the destroyed check drops.
        io.shutdownNow();
        super.onDestroy();
    }

    /**
     * Converts dp to pixels. For example, 16 dp at density 2.75 gives 44 px.
     */
    private int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }

    private void toast(String message) { if (!destroyed) Toast.makeText(this, message, Toast.LENGTH_LONG).show(); }

    private interface Reply { void receive(JSONObject json); }
    private interface Failed { void receive(VolleyError error); }

    private void request(int method, String action, JSONObject body, Reply reply, Failed failed) {
        // Image GETs ask for the full image. A direct_url is downloaded here and wrapped as
        // {"ok":true,"image":base64}, so callers see one reply shape either way.
        if (method == Request.Method.GET && action.startsWith("image.php?")) {
            rawRequest(method, action + "&full=1", body, response -> {
                String directUrl = response.optString("direct_url", "");
                if (directUrl.isEmpty()) { reply.receive(response); return; }
                io.execute(() -> {
                    try {
                        byte[] bytes = CabinetS3Transfer.download(directUrl);
                        JSONObject image = new JSONObject().put("ok", true)
                                .put("image", Base64.encodeToString(bytes, Base64.NO_WRAP));
                        main.post(() -> { if (!destroyed) reply.receive(image); });
                    } catch (Exception ignored) {
                        // A failed direct download falls back to the server proxy with no body.
                        // The post checks destroyed, because the download runs on the io thread.
                        main.post(() -> { if (!destroyed) rawRequest(method, action + "&full=1&proxy=1", null, reply, failed); });
                    }
                });
            }, error -> rawRequest(method, action + "&full=1&proxy=1", null, reply, failed));
            return;
        }
        rawRequest(method, action, body, reply, failed);
    }

    private void rawRequest(int method, String action, JSONObject body, Reply reply, Failed failed) {
        // Requests for a different account or after destroy are dropped without calling reply or
        // failed.
        if (!sameDraftAccount() || destroyed) return;
        // Headers are read once here, so a request keeps the authorization it was built with.
        Map<String, String> headers = SessionStore.authorizationHeader(this);
        JsonObjectRequest request = new JsonObjectRequest(
                method, ApiConfig.base("cabinet_ai/" + action), body,
                response -> { if (!destroyed && sameDraftAccount()) reply.receive(response); },
                error -> { if (!destroyed && sameDraftAccount()) failed.receive(error); }) {
            @Override public Map<String, String> getHeaders() { return headers; }
        };
        // This tag lets onDestroy cancel every request this activity started.
        request.setTag(requestTag);
        request.setShouldCache(false);
        // Submission and advisor calls get longer timeouts than ordinary calls.
        int timeout = "submit.php".equals(action) ? 120000
                : ("advisor.php".equals(action) || "project_advisor.php".equals(action)) ? 65000 : 40000;
        // Zero retries: a timed-out submit is not sent again automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1f));
        queue.add(request);
    }

    /**
     * Returns the server's JSON "message" when there is one. Otherwise, with no body, a body that
     * is not JSON or an empty message, it returns the fixed text.
     */
    private String message(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                String text = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8)).optString("message");
                if (!text.isEmpty()) return text;
            }
        } catch (Exception ignored) {}
        return "ارتباط برقرار نشد؛ وضعیت را دوباره بررسی می‌کنیم.";
    }

    private void later(long delayMs) {
        // Removing first keeps at most one poll pending. Nothing is scheduled while paused or
        // destroyed.
        main.removeCallbacks(poll);
        if (active && !destroyed) main.postDelayed(poll, delayMs);
    }

    private void refresh() {
        // statusLoading stops status calls from overlapping, whether they come from the poll,
        // onResume or elsewhere.
        if (!active || destroyed || statusLoading) return;
        statusLoading = true;
        long revision = advisorQuotaRevision;
        request(Request.Method.GET, "status.php", null, response -> {
            statusLoading = false;
            // A changed quota revision while loading means the status must be fetched again at once.
            boolean current = revision == advisorQuotaRevision;
            applyStatus(response, current);
            // Poll every 15 s when idle, every 6 s while busy or submitting, and at once if the
            // revision changed.
            later(current ? (!busy && !submitting ? 15000 : 6000) : 0L);
        }, error -> {
            statusLoading = false;
            // On failure every paid feature is switched off until a later status succeeds, which
            // is retried after 10 s.
            enabled = false;
            renderReady = false;
            salesEnabled = false;
            advisorEnabled = false;
            reviewEnabled = false;
            findViewById(com.example.asankabinet.R.id.cabAiAdvisor).setVisibility(View.GONE);
            findViewById(com.example.asankabinet.R.id.cabAiReview).setVisibility(View.GONE);
            buyView.setEnabled(false);
            buyView.setAlpha(0.5f);
            ((TextView) findViewById(com.example.asankabinet.R.id.cabAiSalesStatus))
                    .setText("\u0648\u0636\u0639\u06cc\u062a \u062e\u0631\u06cc\u062f \u0642\u0627\u0628\u0644 \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u06cc\u0633\u062a.");
            quota.setText("\u0633\u0631\u0648\u06cc\u0633 \u0637\u0631\u0627\u062d\u06cc \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a");
            status.setText(message(error));
            updateControls();
            later(10000L);
        });
    }

}
