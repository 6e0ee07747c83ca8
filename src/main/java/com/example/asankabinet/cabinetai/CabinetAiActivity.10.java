package com.example.asankabinet.cabinetai;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.example.asankabinet.R;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {
    private boolean enabled;
    private boolean highEnabled;
    private boolean autoReviewEnabled;
    private boolean autoReview;
    private String currentRoot;
    private String selectedId;
    private String awaitingId;
    private String loadingId;
    private String loadedId;
    private String notificationJob;
    private JSONArray lastJobs = new JSONArray();
    private int remaining;
    private boolean busy;
    private String jobPhase = "";
    private EditText prompt;
    private TextView status;
    private TextView quota;
    private TextView costView;
    private TextView walletView;
    private TextView buyView;
    private TextView purchasesView;
    private boolean resultMode = false;
    private boolean galleryHome = true;
    private boolean graphicalConfirmed = false;
    private JSONObject engineeringDraft;
    private JSONObject placementDraft;
    private int[] editRegion;
    private CabinetDraftStore draftStore;
    private CabinetDraftCodec.Snapshot localDraft;
    private CabinetDraftCodec.Snapshot lastDraftWritten;
    private Future<?> draftWrite;
    private String draftProjectId = "";
    private String archiveStatusAttempt = "";
    private String draftJobId = "";
    private boolean draftActive = false;
    private String designMode = "revision";
    private String selectedProject = "";
    private String selectedCustomer = "";
    private int designCost = 1;
    private int freeRemaining;
    private int creditBalance;
    private boolean salesEnabled;
    private boolean purchasing;
    private String resolution = "2K";
    private boolean renderReady = false;
    private boolean resolutionChosen = false;
    private final LinkedHashMap<String, Integer> resolutionCosts = new LinkedHashMap<>();
    private boolean advisorEnabled;
    private boolean reviewEnabled;
    // run whenever the advisor state or remaining count changes
    private Runnable advisorUiRefresh;

    private int advisorRemaining;
    private int projectChatCost = 1;
    private boolean projectChatSharedWallet = false;
    private JSONArray packages = new JSONArray();
    private JSONArray gateways = new JSONArray();
    private boolean firstStatus = true;
    private String proQuality = "standard";
    private boolean receivedStatus = false;
    private String batchWaiting = "";

    /**
     * Applies one status payload from the server to all screen state. Wallet figures and the
     * advisor's remaining count are read only when init is true; later calls keep the locally held
     * values.
     */
    private void applyStatus(JSONObject payload, boolean init) {
        enabled = payload.optBoolean("enabled", false);
        receivedStatus = true;
        // receivedStatus is already set, so the activity is marked as having heard from the server
        // even when it closes here.
        if (!enabled) {
            finish();
            return;
        }
        remaining = payload.optInt("remaining", 0);
        JSONObject pro = payload.optJSONObject("pro");
        highEnabled = pro != null && pro.optBoolean("high_enabled");
        autoReviewEnabled = pro != null && pro.optBoolean("auto_review_enabled");
        // Clears any auto-review or high-quality choice the server no longer allows, so the next
        // request cannot carry it.
        if (!autoReviewEnabled && autoReview) {
            autoReview = false;
            updateProSummary();
        }
        if (!highEnabled && "high".equals(proQuality)) {
            proQuality = "standard";
            updateProSummary();
        }
        JSONObject advisor = payload.optJSONObject("advisor");
        // advisorEnabled needs both the service and the advisor block; reviewEnabled also needs
        // advisorEnabled.
        advisorEnabled = enabled && advisor != null && advisor.optBoolean("enabled");
        reviewEnabled = advisorEnabled && advisor.optBoolean("review_enabled");
        projectChatSharedWallet = advisor != null && advisor.optBoolean("project_chat_shared_wallet");
        if (projectChatSharedWallet) {
            // The cost is clamped to at least 1, so a payload value of 0 or -2 becomes 1.
            projectChatCost = Math.max(1, advisor.optInt("project_chat_cost", 1));
        }
        // An absent or null count keeps the current value; a negative one becomes 0.
        if (init && advisor != null && advisor.has("remaining") && !advisor.isNull("remaining")) {
            advisorRemaining = Math.max(0, advisor.optInt("remaining", advisorRemaining));
        }
        if (advisorUiRefresh != null) advisorUiRefresh.run();
        findViewById(R.id.cabAiAdvisor).setVisibility(advisorEnabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.cabAiSurvey).setVisibility(View.GONE);
        findViewById(R.id.cabAiReview).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.cabAiAdvisor)).setText("گفتگوی طراحی");
        // without a wallet block the free quota falls back to the plain remaining count
        JSONObject wallet = payload.optJSONObject("wallet");
        // A null wallet on a non-init call changes nothing.
        if (wallet != null && init) {
            freeRemaining = wallet.optInt("free_remaining", 0);
            creditBalance = wallet.optInt("balance", 0);
            designCost = Math.max(1, wallet.optInt("cost_per_design", 1));
        } else if (wallet == null && init) {
            freeRemaining = remaining;
            creditBalance = 0;
        }
        renderReady = payload.optBoolean("render_ready", false);
        resolutionCosts.clear();
        JSONArray resolutions = payload.optJSONArray("resolutions");
        if (resolutions != null) {
            for (int i = 0; i < resolutions.length(); i++) {
                JSONObject row = resolutions.optJSONObject(i);
                if (row == null) continue;
                String code = row.optString("size");
                int credits = row.optInt("credits", 0);
                // Only 1K, 2K and 4K with 1 to 100 credits are accepted; for example, a 4K row
                // with 150 credits is dropped.
                if (("1K".equals(code) || "2K".equals(code) || "4K".equals(code))
                        && credits > 0 && credits <= 100) {
                    resolutionCosts.put(code, credits);
                }
            }
        }
        // The user's choice is kept only while the server still offers it. Otherwise the server
        // default is used, then the first offered size in payload order. With no sizes offered,
        // the resolution can stay unlisted.
        if (!resolutionChosen || !resolutionCosts.containsKey(resolution)) {
            resolution = payload.optString("resolution_default", "2K");
            if (!resolutionCosts.containsKey(resolution) && !resolutionCosts.isEmpty()) {
                resolution = resolutionCosts.keySet().iterator().next();
            }
        }
        applyResolution();
        if (advisorUiRefresh != null) advisorUiRefresh.run();
        quota.setText(enabled
                ? (projectChatSharedWallet
                ? "ظرفیت رایگان طراحی و گفتگو امروز: " : "طراحی رایگان امروز: ") + faDigits(freeRemaining)
                : "طراحی هوشمند هنوز فعال نشده است");
        walletView.setText("موجودی: " + faDigits(creditBalance) + " اعتبار");
        StringBuilder costText = new StringBuilder("هزینه طراحی یا اصلاح: ");
        for (Map.Entry<String, Integer> item : resolutionCosts.entrySet()) {
            costText.append("\n• ").append(qualityLabel(item.getKey()))
                    .append(" (\u2066").append(item.getKey()).append("\u2069): ")
                    .append(faDigits(item.getValue())).append(" اعتبار");
        }
        costView.setText(costText + "\n\nابتدا سهمیه رایگان مصرف می‌شود. "
                + (projectChatSharedWallet ? "گفتگوی هر پروژه یک بار معادل طراحی 1K هزینه دارد. " : "")
                + "در صورت شکست اعتبار آزاد می‌شود.");
        gateways = payload.optJSONArray("gateways");
        if (gateways == null) gateways = new JSONArray();
        packages = payload.optJSONArray("packages");
        if (packages == null) packages = new JSONArray();
        // Selling needs every condition at once: the server flag, an enabled service, the web
        // payment channel, at least one package and at least one gateway.
        salesEnabled = payload.optBoolean("sales_enabled", false)
                && enabled && webPaymentChannel()
                && packages.length() > 0 && gateways.length() > 0;
        buyView.setVisibility(View.VISIBLE);
        // The buy button stays disabled while a purchase is in progress, even when sales are
        // enabled.
        buyView.setEnabled(salesEnabled && !purchasing);
        buyView.setAlpha(salesEnabled ? 1f : .5f);
        purchasesView.setVisibility(webPaymentChannel() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.cabAiSalesStatus)).setText(
                salesEnabled ? "بسته‌های اعتبار آماده خرید هستند."
                        : !webPaymentChannel() ? "خرید اعتبار در این نسخه در دسترس نیست."
                        : packages.length() == 0 ? "هنوز بسته فعال تعریف نشده است."
                        : gateways.length() == 0 ? "درگاه پرداخت فعال نیست."
                        : "فروش اعتبار موقتاً غیرفعال است.");
        JSONArray jobs = payload.optJSONArray("jobs");
        if (jobs == null) jobs = new JSONArray();
        JSONObject active = null;
        JSONObject awaited = null;
        JSONObject selected = null;
        JSONObject latestSuccess = null;
        // The first queued or running job becomes the active one; awaited and selected match on
        // exact id.
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject job = jobs.optJSONObject(i);
            if (job == null) continue;
            String state = job.optString("state");
            String jobId = job.optString("id");
            if (active == null && ("queued".equals(state) || "running".equals(state))) active = job;
            if (jobId.equals(awaitingId)) awaited = job;
            if (jobId.equals(selectedId)) selected = job;
            if (latestSuccess == null && "success".equals(state)) latestSuccess = job;
        }
        busy = active != null;
        jobPhase = active == null ? "" : active.optString("state");
        // If nothing is awaited, the active job is adopted so its result is still handled when it
        // ends.
        if (busy && awaitingId == null) {
            awaitingId = active.optString("id");
            awaited = active;
        }
        if (awaited != null) {
            String state = awaited.optString("state");
            if ("success".equals(state)) {
                // This is captured before finishLocalJob runs, so clearing the prompt depends on
                // the draft state at the moment the job succeeded.
                boolean draftResult = draftActive
                        && awaited.optString("id").equals(draftJobId);
                finishLocalJob(awaited.optString("id"));
                if (draftResult) prompt.setText("");
                selectedId = awaited.optString("id");
                awaitingId = null;
                editRegion = null;
                designMode = "revision";
                resetPro();
                clearPhoto();
                openResult();
                selected = awaited;
            } else if ("failed".equals(state)) {
                // On failure the draft keeps its text, but its job id is cleared and saved so it
                // is no longer tied to the failed job.
                if (awaited.optString("id").equals(batchWaiting)) clearAngleBatch();
                if (draftActive && awaited.optString("id").equals(draftJobId)) {
                    draftJobId = "";
                    saveLocalDraft(true);
                }
                awaitingId = null;
                toast("طراحی ناموفق بود؛ اعتبار رزروشده آزاد شد.");
            }
        }
        // A notified job opens only if this payload shows it as successful. The id is cleared
        // either way, so it is tried once.
        if (notificationJob != null) {
            for (int i = 0; i < jobs.length(); i++) {
                JSONObject item = jobs.optJSONObject(i);
                if (item == null) continue;
                if (!notificationJob.equals(item.optString("id"))
                        || !"success".equals(item.optString("state"))) continue;
                suspendLocalDraft();
                selectedId = notificationJob;
                editRegion = null;
                designMode = "revision";
                resetPro();
                clearPhoto();
                openResult();
                selected = item;
                break;
            }
            notificationJob = null;
        }
        firstStatus = false;
        // The selected job is no longer listed, so every result field tied to it is reset.
        if (selectedId != null && selected == null) {
            engineeringDraft = null;
            placementDraft = null;
            graphicalConfirmed = false;
            selectedId = null;
            resultMode = false;
            currentRoot = null;
            selectedProject = "";
            selectedCustomer = "";
            editRegion = null;
            clearResult();
        }
        if (selected != null) {
            currentRoot = selected.optString("root_id");
            selectedProject = selected.optString("project_name");
            selectedCustomer = selected.optString("customer_name");
        }
        // The image is skipped while it is already loaded or loading, so repeated status calls do
        // not start duplicate loads.
        if (selected != null && "success".equals(selected.optString("state"))
                && !selectedId.equals(loadedId) && !selectedId.equals(loadingId)) {
            loadImage(selectedId);
        }
        // Messages are chosen in priority order: active job, disabled service, unavailable
        // renderer or sizes, empty quota.
        if (busy) {
            status.setText("running".equals(active.optString("state"))
                    ? "هوش مصنوعی در حال طراحی است… می‌توانید بعداً به این صفحه برگردید."
                    : "در صف طراحی… نتیجه پس از آماده شدن در تاریخچه نمایش داده می‌شود.");
        } else if (!enabled) {
            status.setText("پس از فعال شدن سرویس، می‌توانید طراحی را شروع کنید.");
        } else if (!renderReady || resolutionCosts.isEmpty()) {
            status.setText("سرویس طراحی هوشمند موقتاً آماده نیست؛ نیازی به خرید اعتبار برای رفع این مشکل نیست.");
        } else if (remaining <= 0) {
            status.setText("اعتبار طراحی کافی نیست؛ اعتبار تهیه کنید یا منتظر سهمیه رایگان فردا بمانید.");
        } else {
            status.setText(galleryHome || selectedId == null
                    ? "" : "تغییر دلخواه را بنویسید.");
        }
        // lastJobs is stored before the follow-up refreshes below run.
        lastJobs = jobs;
        archiveFinishedInactiveDraft();
        updateResultDetails();
        updateAutoReport(selected);
        renderHistory(jobs);
        updateMode();
        updateControls();
        updateProSummary();
    }

    // Archives and deletes an inactive local draft once its job is known to have succeeded.
    private void archiveFinishedInactiveDraft() {
        if (draftActive || localDraft == null || draftStore == null || !sameDraftAccount()) return;
        try {
            String inactiveJob = new JSONObject(localDraft.meta).optString("job");
            // archiveStatusAttempt makes each job get a single archive attempt. It is set before
            // archiving, so a failed archive is not retried for the same job.
            if (inactiveJob.isEmpty() || inactiveJob.equals(archiveStatusAttempt)) return;
            JSONObject item = jobById(inactiveJob);
            if (item == null || !"success".equals(item.optString("state"))) return;
            archiveStatusAttempt = inactiveJob;
            // The stored draft is deleted only after archiving succeeds.
            if (archiveCurrent(true)) {
                draftWrite = draftStore.delete();
                localDraft = null;
                lastDraftWritten = null;
                draftProjectId = "";
                updateDraftButton();
            }
        } catch (Exception ignored) {
            // Unreadable draft metadata is ignored.
        }
    }

}
