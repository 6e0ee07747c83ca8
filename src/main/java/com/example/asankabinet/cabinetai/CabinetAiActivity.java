package com.example.asankabinet.cabinetai;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.RequestQueue;
import com.example.asankabinet.R;
import com.example.asankabinet.orders.OrderNotifications;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {

    private static final String[] STYLES = {"modern", "classic", "neoclassic", "minimal", "custom"};
    private static final String[] ANGLE_NAMES = {
            "روبه‌رو","سمت راست","سمت چپ","سه‌ربع","از بالا","نمای نزدیک"};
    /**
     * Parallel to ANGLE_NAMES by index, so both arrays must stay six long and in the same order.
     * Several names share one code: right and left both send "side", and three-quarter and
     * close-up both send "perspective".
     */
    private static final String[] ANGLE_CODES = {"front","side","side","perspective","top","perspective"};

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Single thread, so tasks submitted here run one at a time in submission order.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final Object requestTag = new Object();
    private RequestQueue queue;
    private boolean active, busy;
    private boolean destroyed;
    private boolean resultMode = false;
    private boolean galleryHome = true;
    private String entryRoute = "";
    private boolean graphicalConfirmed = false;
    private int galleryGeneration = 0;
    private boolean galleryChanging = false;
    private final String[] sampleNames = {
            "مدرن سفید و چوب","نئوکلاسیک کرم","سبز زیتونی","مدرن تیره","چوب روشن مینیمال",
            "کلاسیک لوکس","سرمه‌ای جزیره‌دار","نئوکلاسیک U شکل","گردویی و سنگ",
            "مینیمال دوطرفه","آجری مدرن","سفید روشن","مدرن گرم جزیره‌دار",
            "کلاسیک عاجی","ذغالی مات","مدرن کنار پنجره","سبز کلاسیک","مینیمال روشن"};
    /**
     * One entry per sampleNames item, 18 in all, in the same order. Each value is an index into
     * STYLES, and only 0 to 3 are used.
     */
    private final int[] sampleStyles = {
            0,2,2,3,3,1,2,2,0,3,0,2,0,1,3,0,1,3};
    private String draftProjectId = "";

    private CabinetProjectStore projectStore;
    private CabinetBrandStore brandStore;
    private CabinetDraftStore draftStore;
    private String expandedProject = "";
    private String archiveStatusAttempt = "";
    private String draftAccount = "";
    private String draftJobId = "";
    private String guidePending = "";
    private String guideApplied = "";
    private String advisorApplied = "";
    private String draftAdvisorBrief = "";
    private String draftAdvisorInput = "";
    private boolean draftActive = false;
    private boolean restoredLocal = false;
    private boolean guideDone = false;
    private boolean draftSaveError = false;
    private CabinetDraftCodec.Snapshot localDraft, lastDraftWritten;
    private Future<?> draftWrite;
    private int draftEpoch = 0, guidePosition = 0;
    private String[] guideAnswers = new String[CabinetDesignGuide.TOPICS.length];
    private ArrayList<JSONObject> draftTurns = new ArrayList<>();

    /**
     * Saves the draft every 1.8 s by posting itself again. Once the activity is inactive or
     * destroyed it returns before reposting, so the loop stops until something posts it again.
     */
    private final Runnable draftTick = new Runnable() {
        @Override public void run() {
            if (!active || destroyed) return;
            saveLocalDraft(false);
            updateDraftStatus();
            main.postDelayed(this, 1800L);
        }
    };
    private boolean advisorEnabled;
    private boolean advisorBusy;
    private int advisorRemaining;
    private long advisorQuotaRevision;
    private Dialog advisorDialog;
    private Runnable advisorUiRefresh;
    private boolean reviewEnabled;
    private boolean highEnabled;
    private int catalogOpacity = 18;
    private String designMode = "revision";
    private String selectedProject = "";
    private String selectedCustomer = "";
    private int designCost = 1;

    private String resolution = "2K";
    private boolean renderReady = false;
    private boolean resolutionChosen = false;
    private boolean exporting = false;
    private boolean enabled, submitting;
    private boolean salesEnabled;
    /**
     * Insertion order is kept, so iteration follows the order the resolutions were added.
     */
    private final LinkedHashMap<String,Integer> resolutionCosts = new LinkedHashMap<>();
    private final LinkedHashMap<String,ArrayList<JSONObject>> revisionTurns = new LinkedHashMap<>();
    private final LinkedHashMap<String,String> revisionBriefs = new LinkedHashMap<>();
    private final LinkedHashMap<String,String> revisionInputs = new LinkedHashMap<>();
    private final LinkedHashMap<String,String> revisionApplied = new LinkedHashMap<>();
    private int remaining, freeRemaining, creditBalance;
    private int projectChatCost = 1;
    private boolean projectChatSharedWallet = false;
    private JSONArray packages = new JSONArray();
    private JSONArray gateways = new JSONArray();
    private boolean purchasing = false;

    private JSONArray lastJobs = new JSONArray();
    private String jobPhase = "";
    private TextView projectLabel;
    private Spinner style;
    private EditText prompt, projectName, customerName;

    private boolean firstStatus = true;
    private String loadingId;
    private String loadedId;
    private String notificationJob;
    private String selectedId;
    private String awaitingId;
    private String currentRoot;
    private final Runnable poll = this::refresh;

    private ActivityResultLauncher<String> picker;
    private ActivityResultLauncher<String> referencePicker;
    private ActivityResultLauncher<String> saver;
    private final ArrayList<byte[]> extraReferences = new ArrayList<>();
    private byte[] inputJpeg;
    private byte[] resultJpeg;
    private byte[] savingImage, catalogLogo;
    private int imageGeneration, photoGeneration;

    private ProgressBar progress;
    private ImageView preview, catalogLogoPreview, result;
    private TextView resultCaption, editPlanButton, catalogLogoLabel;
    private LinearLayout resultCard, suggestions, history, communityStrip;
    private LinearLayout galleryPanel;
    private TextView regionLabel, guideButton;
    private TextView draftStatus, draftResume, draftDelete;
    private EditText historySearch;
    private Spinner historySort;
    private CheckBox projectOnly, preserve;
    private boolean autoReview, autoReviewEnabled;
    private boolean preparing;
    private String proView = "same";
    private String proLighting = "same";
    private String proQuality = "standard";
    private String proTask = "normal";
    private int wizardStep = 0;
    private int wizardTab = 0;
    private boolean receivedStatus = false;
    private final int[] wizardSections = {R.id.cabAiStep1, R.id.cabAiStep2, R.id.cabAiStep3, R.id.cabAiStep4};
    private final int[] wizardPages = {R.id.cabAiDesignPage, R.id.cabAiHistoryPage, R.id.cabAiCreditsPage};
    private final int[] wizardTabs = {R.id.cabAiTabDesign, R.id.cabAiTabHistory, R.id.cabAiTabCredits};
    private TextView proSummary;
    private View communityHeading, communityScroller;
    private LinearLayout options;

    private TextView quota;
    private int[] editRegion;
    private TextView status, attach, remove, walletView, purchasesView, buyView, mode, publishControl;
    private ImageButton add, send;
    private TextView share;

    private TextView costView;

    private Bitmap catalogPreviewBitmap;
    private ActivityResultLauncher<String> catalogLogoPicker;

    private ScrollView scroll;

    private final LinkedHashMap<String, String> zoneMaterials = new LinkedHashMap<>();
    private final ArrayDeque<Integer> pendingAngles = new ArrayDeque<>();
    private String batchResolution = "";
    private String batchWaiting = "";
    private String batchRoot = "";
    private int batchCost = 0;
    private boolean batchStarting = false;
    private CabinetAngleBudget batchBudget;
    private boolean engineeringChecking = false;

    private JSONObject engineeringDraft, placementDraft;
    private JSONObject unfinishedPlan;
    private CabinetEngineeringForm draftForm;
    private int[] draftFormStage;
    private boolean archiveLoading, rebuildingHistory, statusLoading, logoLoading;
    private boolean resultArchiveWarning;

    /**
     * True only while no job is selected and the entry route is "plan" or "mixed".
     */
    private boolean graphicalRoute() {
        return selectedId == null && ("plan".equals(entryRoute) || "mixed".equals(entryRoute));
    }

    /**
     * Stays empty until the plan is confirmed and an engineering draft exists.
     */
    private String graphicalOrientation() {
        return graphicalConfirmed && engineeringDraft != null
                ? CabinetPlanGeometry.orientation(engineeringDraft.optString("layout")) : "";
    }

    /**
     * A random UUID with the dashes removed, giving 32 hex characters.
     */
    private static String newProjectId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * An empty draftAccount never matches, so every draft action that checks this stays off until
     * an account is set.
     */
    private boolean sameDraftAccount() {
        return !draftAccount.isEmpty()
                && draftAccount.equals(OrderNotifications.mobile(this));
    }

    private void updateDraftStatus() {
        if (draftStatus == null) return;
        draftStatus.setVisibility(draftActive && wizardTab == 0 ? View.VISIBLE : View.GONE);
        // Checked in priority order: a missing store hides any error, and an error hides a write
        // still running.
        String text = draftStore == null
                ? "ذخیره محلی در دسترس نیست"
                : draftSaveError
                ? "خطای ذخیره خودکار؛ فضای دستگاه را بررسی کنید"
                : draftWrite != null && !draftWrite.isDone()
                ? "در حال ذخیره پیش‌نویس روی دستگاه…"
                : "پیش‌نویس روی این دستگاه • ذخیره خودکار فعال";
        draftStatus.setText(text);
    }

    private void updateDraftButton() {
        updateDraftStatus();
        if (draftResume != null) draftResume.setVisibility(
                localDraft != null && !draftActive ? View.VISIBLE : View.GONE);
        if (draftDelete != null) draftDelete.setVisibility(
                localDraft != null && !draftActive ? View.VISIBLE : View.GONE);
    }

    /**
     * A project-store failure only shows a toast and does not stop the draft store from loading.
     * Any draft failure, including an owner mismatch, nulls draftStore and localDraft. The status
     * then reads unavailable and the file on disk is left alone.
     */
    private void initLocalDraft(boolean showRestore) {
        try {
            projectStore = new CabinetProjectStore(this, draftAccount);
            brandStore = new CabinetBrandStore(projectStore);
        } catch (Exception ignored) {
            toast("آرشیو محلی پروژه‌ها در دسترس نیست.");
        }
        try {
            draftStore = new CabinetDraftStore(this, draftAccount);
            // Blocks the calling thread for up to 3 seconds waiting for the stored snapshot. A
            // timeout is handled like a corrupt draft.
            localDraft = draftStore.load().get(3, TimeUnit.SECONDS);
            if (localDraft != null) {
                JSONObject meta = new JSONObject(localDraft.meta);
                if (!draftAccount.equals(meta.optString("owner"))) {
                    throw new IOException("owner");
                }
                draftProjectId = meta.optString("localProject");
                // A missing or malformed project id is replaced with a new one, so the restored
                // draft always carries a valid id.
                if (!CabinetProjectStore.validId(draftProjectId)) {
                    draftProjectId = newProjectId();
                }
                // Records the loaded snapshot as the last one written.
                lastDraftWritten = localDraft;
            }
        } catch (Exception failed) {
            draftStore = null;
            localDraft = null;
            toast("پیش‌نویس محلی قابل خواندن نیست؛ فایل قبلی حذف نشد.");
        }
        if (showRestore && localDraft != null) restoreLocalDraft();
        updateDraftButton();
    }

    private void deleteLocalDraft() {
        // Runs only for an idle, stored draft owned by the current account. These checks run again
        // inside the dialog because state can change while it is open.
        if (draftActive || localDraft == null || draftStore == null) return;
        if (!sameDraftAccount() || busy || submitting) return;
        new CabinetUi.DialogBuilder(this)
                .setTitle("حذف پیش‌نویس روی این دستگاه؟")
                .setMessage("عکس‌ها، پلان و گفتگوی ذخیره‌شده فقط از این پیش‌نویس حذف می‌شوند. طرح‌های سرور، سفارش‌های در حال پردازش و اعتبار تغییر نمی‌کنند. ابتدا وضعیت ارسال قبلی را در تاریخچه بررسی کنید.")
                .setNegativeButton("انصراف", null)
                .setPositiveButton("حذف پیش‌نویس", (dialog, which) -> {
                    if (!sameDraftAccount() || draftActive) return;
                    try {
                        // The project archive is deleted before the draft file. If either delete
                        // fails or takes more than 5 s, nothing below runs and the in-memory draft
                        // stays as it was.
                        if (projectStore != null && CabinetProjectStore.validId(draftProjectId)) {
                            projectStore.delete(draftProjectId).get(5, TimeUnit.SECONDS);
                        }
                        draftStore.delete().get(5, TimeUnit.SECONDS);
                        draftProjectId = "";
                        localDraft = null;
                        lastDraftWritten = null;
                        draftWrite = null;
                        resetGuideState();
                        updateDraftButton();
                    } catch (Exception failed) {
                        toast("حذف پیش‌نویس تأیید نشد؛ دوباره بررسی کنید.");
                    }
                })
                .show();
    }

    /**
     * Clears every guide, advisor and plan field back to a fresh draft. It also bumps draftEpoch,
     * so anything tagged with the previous epoch can be told apart.
     */
    private void resetGuideState() {
        guidePosition = 0;
        guideDone = false;
        guideAnswers = new String[CabinetDesignGuide.TOPICS.length];
        guidePending = "";
        guideApplied = "";
        advisorApplied = "";
        draftAdvisorBrief = "";
        draftAdvisorInput = "";
        draftTurns = new ArrayList<>();
        unfinishedPlan = null;
        draftForm = null;
        draftFormStage = null;
        draftJobId = "";
        draftEpoch++;
    }

    /**
     * With discard, the current work must archive first. If archiving fails, the method returns
     * before anything is cleared. Every call starts a new project id, even when nothing is
     * discarded.
     */
    private void startLocalRoute(String route, boolean discard) {
        if (!canEditPro() || advisorBusy || !sameDraftAccount()) return;
        if (discard) {
            if (!archiveCurrent(false)) return;
            draftActive = false;
            resetPro();
            clearPhoto();
            prompt.setText("");
            projectName.setText("");
            customerName.setText("");
            style.setSelection(0);
        }
        resetGuideState();
        draftProjectId = newProjectId();
        draftActive = true;
        entryRoute = route;
        galleryHome = false;
        resultMode = false;
        firstStatus = false;
        awaitingId = null;
        showWizard(0, 0);
        // Saved straight away so the new route and id are on disk before the first tick.
        saveLocalDraft(true);
        updateDraftButton();
        // Only the plan route opens the engineering form on entry.
        if ("plan".equals(route)) showEngineering(true);
    }

    /**
     * Snapshots the open plan form so it can be resumed later. On failure the previous
     * unfinishedPlan is kept.
     */
    private void captureUnfinishedPlan() {
        if (!draftActive || draftForm == null || !sameDraftAccount()) return;
        try {
            JSONObject saved = new JSONObject();
            saved.put("fields", draftForm.draftFields());
            saved.put("detail", draftForm.draftPlacement());
            // Defaults to stage 0 when no stage array has been set.
            saved.put("stage", draftFormStage != null ? draftFormStage[0] : 0);
            unfinishedPlan = saved;
        } catch (Exception failed) {
            toast("ذخیره موقت فرم پلان ممکن نشد.");
        }
    }

}
