/*
 * Runs the cutting-layout screen for one project. It checks subscription and free-quota access,
 * fetches the project's sheet and pieces, and runs the layout optimizer on one background thread.
 * The resulting layouts are shown sheet by sheet, and PDF, label, export and material-purchase
 * output goes through access and preflight checks. The main path is onCreate to checkAccessAndLoad
 * to fetchProject to parseProject to recalculate, then the background optimizeAll,
 * claimFreeUseThenApply, applyAfterAccess, applyCalculatedResults and render. Every async callback
 * captures calculationVersion or fetchVersion and does nothing if the counter has moved on. The
 * busy flag set by setLoading blocks user actions while work is pending.
 */
package com.example.asankabinet.cutmaster;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.asankabinet.R;
import com.example.asankabinet.cutmaster.engine.CutDeepOptimizer;
import com.example.asankabinet.cutmaster.engine.CutInputRules;
import com.example.asankabinet.cutmaster.engine.CutOptimizer;
import com.example.asankabinet.cutmaster.engine.CutPreflight;
import com.example.asankabinet.cutmaster.export.PanelSawExportActivity;
import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.LayoutResult;
import com.example.asankabinet.cutmaster.model.SheetSpec;
import com.example.asankabinet.cutmaster.ui.CutSheetView;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.market.MaterialBrowseActivity;
import com.example.asankabinet.subscription.SubscriptionAccess;
import com.example.asankabinet.subscription.SubscriptionActivity;
import com.example.asankabinet.ui.SafeScreen;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are read and written on the main thread. Background tasks only receive copies of the
 * spec, the piece list and the options, and they post their results back with runOnUiThread.
 */
public class CutMasterActivity extends AppCompatActivity {
    public static final String EXTRA_PROJECT_ID = "project_id";
    public static final String EXTRA_PROJECT_NAME = "project_name";

    /**
     * Null ids and names become empty strings. onCreate also null-checks the extras, so an intent
     * built elsewhere still reads as an empty project id or name.
     */
    public static Intent createIntent(Context context, String projectId, String projectName) {
        Intent intent = new Intent(context, CutMasterActivity.class);
        intent.putExtra(EXTRA_PROJECT_ID, projectId == null ? "" : projectId);
        intent.putExtra(EXTRA_PROJECT_NAME, projectName == null ? "" : projectName);
        return intent;
    }

    /**
     * A single thread runs optimizer passes, deep searches and PDF writes one after another. A new
     * task queues behind any running one until that task ends or is cancelled, and shutdownNow in
     * onDestroy interrupts whatever is running.
     */
    private final ExecutorService optimizerExecutor = Executors.newSingleThreadExecutor();
    /**
     * These are the live pieces of the project, filled by CutProjectParser.read. Background work
     * gets a copied list, so edits here never reach a running task.
     */
    private final List<CutPiece> pieces = new ArrayList<>();
    /**
     * These are the layouts from the last applied calculation. Buttons 0, 1 and 2 select by index,
     * and deep search requires exactly three entries. showError empties the list, and that
     * disables navigation and output through setLoading.
     */
    private final List<LayoutResult> results = new ArrayList<>();

    private SheetSpec sheetSpec = new SheetSpec();
    private String projectId = "";
    private String projectName = "";
    private String mobile = "";
    /**
     * selectedResult indexes results, and selectedSheet indexes the sheets of that result. render
     * clamps selectedSheet and changeSheet bounds-checks it.
     */
    private int selectedResult = 0;
    private int selectedSheet = 0;
    /**
     * recommendedResult is the index chosen by CutOptimizer.recommendedIndex for the current
     * results. It is shown in the recommendation line and passed to the compare dialog.
     */
    private int recommendedResult = 0;
    /**
     * busy mirrors the last setLoading call. While it is true, result selection, print options,
     * pending prints, compare and checked output are all ignored.
     */
    private boolean busy;
    /**
     * Set in onDestroy. Every callback and UI helper checks it first, so late network or optimizer
     * callbacks never touch the views.
     */
    private boolean disposed;
    private boolean suppressKerfWatcher = false;

    /**
     * Bumped by kerf edits, fetches, each recalculation, the start of a deep search, pausing
     * during a deep search, and destroy. Access checks, claims and optimizer callbacks capture the
     * value and drop their work once it differs.
     */
    private int calculationVersion = 0;
    /**
     * A separate counter for project fetches only, so a response to an older fetch cannot
     * overwrite the project loaded by a newer one.
     */
    private int fetchVersion = 0;
    /**
     * The future of the most recent optimizer or deep-search submission. It is cancelled before a
     * replacement is submitted; PDF writes are not stored here.
     */
    private Future<?> calculation;
    private final Handler calculationHandler = new Handler(Looper.getMainLooper());
    /**
     * A debounced recalculation. A valid kerf edit posts it 300 ms later, and each newer edit
     * removes the earlier post first.
     */
    private final Runnable calculatePending = this::recalculate;
    /**
     * The result index the user last chose, or -1 for none. applyCalculatedResults keeps it when
     * it is still in range, and it survives recreation through the saved state.
     */
    private int chosenMode = -1;
    private PrintOptions printOptions = new PrintOptions();
    /**
     * The label density, 12 or 21 per page, set by the label-size dialog and saved across
     * recreation.
     */
    private int labelsPerPage = 12;
    /**
     * Destinations picked in the document picker but not yet written. They wait here until
     * tryPendingPrint finds the screen idle with results, and they are saved in instance state so
     * a recreated screen can still write them.
     */
    private Uri pendingPdfUri;
    private Uri pendingLabelUri;
    private final PreflightGate preflightGate = new PreflightGate();

    /**
     * Access state refreshed by updateSubscriptionStatus from each status or claim response.
     * applyAfterAccess reads subscriptionActive and trialAlreadyClaimed to decide whether a
     * free-use claim is needed.
     */
    private boolean subscriptionActive;
    private boolean requiresPurchase;
    private boolean trialAlreadyClaimed;
    private int freeRemaining;
    private int freeLimit;
    /**
     * quotaDialogVisible stops a second quota dialog from opening on top of the first.
     * quotaEndNoticeShown limits the last-quota notice to once per screen instance.
     */
    private boolean quotaDialogVisible;
    private boolean quotaEndNoticeShown;
    /**
     * claimInFlight is true while a claim POST is pending. A second applyAfterAccess call during
     * that time returns without applying its results.
     */
    private boolean claimInFlight;
    /**
     * projectLoaded becomes true after the first successful parse. After that, an access check
     * recalculates instead of fetching again, and the trim and preflight buttons can be enabled.
     */
    private boolean projectLoaded;
    /**
     * Remembers whether the subscription screen was opened as a mandatory purchase. The
     * subscription launcher reads this when that screen returns.
     */
    private boolean purchaseRequiredFlow;

    private TextView title, sheetInfo, stats, page, recommended, resultDetail, emptyText,
            pieceInfo, accessStatusText, improveStatus, symbolLegend;
    private EditText kerfInput;
    private ProgressBar loading;
    private CutSheetView sheetView;
    private Button balancedButton, yieldButton, easyButton, prevButton, nextButton,
            stepsButton, pdfButton, labelPdfButton, panelSawExportButton, partsButton, trimButton,
            improveButton, compareButton, preflightButton, cutOrderButton, symbolSettingsButton, subscriptionButton;
    /**
     * deepStop is the stop flag shared with CutDeepOptimizer.improve, and setting it to true asks
     * the running search to finish early. The task keeps its own reference, so clearing this field
     * does not lose the flag.
     */
    private boolean deepRunning;
    private AtomicBoolean deepStop;

    /**
     * Stores the chosen PDF destination and tries to write it at once. If the screen is busy or
     * has no results, the URI waits until applyCalculatedResults calls tryPendingPrint again.
     */
    private final ActivityResultLauncher<Intent> pdfLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                    pendingPdfUri = result.getData().getData();
                    tryPendingPrint();
                }
            });
    /**
     * Same flow as the map PDF, but for the label PDF destination.
     */
    private final ActivityResultLauncher<Intent> labelPdfLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                    pendingLabelUri = result.getData().getData();
                    tryPendingPrint();
                }
            });
    /**
     * Re-fetches the whole project whatever the parts screen returns, so pieces and layouts are
     * rebuilt from the server.
     */
    private final ActivityResultLauncher<Intent> partsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> fetchProject());
    /**
     * The mandatory flag is read and cleared before branching, so the next openSubscription call
     * starts clean. Leaving a mandatory purchase without RESULT_OK closes this screen; any other
     * return re-checks access and loads.
     */
    private final ActivityResultLauncher<Intent> subscriptionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                quotaDialogVisible = false;
                boolean mandatoryPurchase = purchaseRequiredFlow;
                purchaseRequiredFlow = false;
                if (mandatoryPurchase && result.getResultCode() != RESULT_OK) {
                    finish();
                    return;
                }
                checkAccessAndLoad();
            });

    /**
     * Saved state is restored before the views are filled, and workshop settings are loaded into
     * sheetSpec before the kerf field is set. The text watcher is added after the field is filled,
     * so that first setText does not start a calculation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_master);
        SafeScreen.apply(this, findViewById(R.id.cutmaster_root));
        // On recreation this restores the chosen mode, print options, pending destinations and
        // label density. A print_options value of another type is ignored and the defaults stay.
        if (savedInstanceState != null) {
            chosenMode = savedInstanceState.getInt("chosen_mode", -1);
            Object savedOptions = savedInstanceState.getSerializable("print_options");
            if (savedOptions instanceof PrintOptions) {
                printOptions = (PrintOptions) savedOptions;
            }
            pendingPdfUri = savedInstanceState.getParcelable("pending_pdf");
            pendingLabelUri = savedInstanceState.getParcelable("pending_labels");
            labelsPerPage = savedInstanceState.getInt("labels_per_page", 12);
        }

        projectId = getIntent().getStringExtra(EXTRA_PROJECT_ID);
        projectName = getIntent().getStringExtra(EXTRA_PROJECT_NAME);
        if (projectId == null) projectId = "";
        if (projectName == null) projectName = "";
        // The stored mobile value keys the workshop settings together with the project id, and it
        // is also sent with the project fetch.
        mobile = getSharedPreferences("MyPref", MODE_PRIVATE).getString("mobile", "");
        CutWorkshopSettings.load(this, mobile, projectId, sheetSpec);

        bindViews();
        title.setText(projectName.isEmpty() ? "سفارش بدون نام" : "نام سفارش: " + projectName);
        // A fresh start shows the saved workshop kerf. A recreated screen shows the text exactly
        // as saved, even if it was out of range.
        kerfInput.setText(savedInstanceState == null
                ? String.valueOf(sheetSpec.kerfMm)
                : savedInstanceState.getString("kerf", String.valueOf(sheetSpec.kerfMm)));

        kerfInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // While the suppress flag is set, edits are ignored entirely and nothing is
                // cancelled.
                if (suppressKerfWatcher) return;

                // Every edit invalidates any pending or running calculation.
                calculationHandler.removeCallbacks(calculatePending);

                // Any edit makes running optimizer and deep-search callbacks stale, even before
                // the new value is validated.
                calculationVersion++;
                clearDeepSearchState();
                if (calculation != null) calculation.cancel(true);

                // Text that is not a number parses to -1, which falls outside the range check
                // below. For example, an empty field gives -1 and "15" gives 15, so both are
                // rejected, while "4" passes.
                int parsedKerf = parseIntSafe(s.toString(), -1);

                // Valid kerf is 1..12 mm.
                if (parsedKerf < 1 || parsedKerf > 12) {
                    // The rejected value is still written into sheetSpec, and showError clears the
                    // displayed results. Nothing is saved to the workshop settings.
                    sheetSpec.kerfMm = parsedKerf;
                    kerfInput.setError("ضخامت تیغ باید بین ۱ و ۱۲ میلی‌متر باشد");
                    showError("ضخامت تیغ را اصلاح کنید.");
                    return;
                }

                kerfInput.setError(null);
                sheetSpec.kerfMm = parsedKerf;
                // Only a kerf in range is persisted for this mobile and project pair.
                CutWorkshopSettings.save(CutMasterActivity.this, mobile, projectId, sheetSpec);

                // Without pieces there is nothing to lay out, so no calculation is scheduled. With
                // pieces, typing "3" and then "4" within 300 ms runs only one calculation, for 34,
                // which is then rejected as out of range.
                if (!pieces.isEmpty()) {
                    setLoading(true);
                    calculationHandler.postDelayed(calculatePending, 300);
                }
            }
        });

        // Indexes 0, 1 and 2 select the balanced, yield and easy results, in the order the
        // optimizer returns them.
        balancedButton.setOnClickListener(v -> selectResult(0));
        yieldButton.setOnClickListener(v -> selectResult(1));
        easyButton.setOnClickListener(v -> selectResult(2));
        prevButton.setOnClickListener(v -> changeSheet(-1));
        nextButton.setOnClickListener(v -> changeSheet(1));
        stepsButton.setOnClickListener(v -> showCutSteps());
        partsButton.setOnClickListener(v -> openParts());
        // Material purchase uses the general access check (subscriptionRequired false) rather than
        // the output check used for the map PDF.
        findViewById(R.id.cutmaster_material_buy).setOnClickListener(v -> checkedOutput(this::openMaterialMarket, false));
        pdfButton.setOnClickListener(v -> checkedOutput(this::choosePrintOptions));
        // Choice 1 sets 21 labels per page and anything else sets 12. The dialog opens on the
        // stored density, and its positive button opens the file picker for labels.
        labelPdfButton.setOnClickListener(v -> checkedOutput(() -> new AlertDialog.Builder(this)
                .setTitle("اندازهٔ لیبل")
                .setSingleChoiceItems(new String[]{"خواناتر؛ ۱۲ لیبل در صفحه", "اندازهٔ قبلی؛ ۲۱ لیبل در صفحه"}, labelsPerPage == 21 ? 1 : 0, (dialog, which) -> labelsPerPage = which == 1 ? 21 : 12)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("ساخت PDF", (dialog, which) -> createLabelPdfDocument()).show()));
        panelSawExportButton.setOnClickListener(v -> openPanelSawExport());
        // The four trim margins from the dialog are copied into the live spec, saved, and
        // recalculated right away without the kerf debounce.
        trimButton.setOnClickListener(v -> CutWorkshopDialogs.trim(this, sheetSpec, spec -> {
            sheetSpec.trimTopMm = spec.trimTopMm; sheetSpec.trimBottomMm = spec.trimBottomMm;
            sheetSpec.trimLeftMm = spec.trimLeftMm; sheetSpec.trimRightMm = spec.trimRightMm;
            CutWorkshopSettings.save(this, mobile, projectId, sheetSpec);
            recalculate();
        }));
        improveButton.setOnClickListener(v -> startOrStopDeepSearch());
        // The dialog gets a copy of the results plus the selected and recommended indexes, and a
        // choice made there goes through selectResult like a button press.
        compareButton.setOnClickListener(v -> {
            if (!busy && !results.isEmpty()) CutWorkshopDialogs.compare(this, new ArrayList<>(results),
                    selectedResult, recommendedResult, this::selectResult);
        });
        // The review runs against the live spec and pieces, and against the current result, which
        // is null when nothing is selected.
        preflightButton.setOnClickListener(v -> preflightGate.review(this, sheetSpec, pieces, currentResult()));
        cutOrderButton.setOnClickListener(v -> toggleCutOrderOverlay());
        symbolSettingsButton.setOnClickListener(v -> startActivity(
                new Intent(this, CutMasterSymbolSettingsActivity.class)));
        subscriptionButton.setVisibility(View.VISIBLE);
        subscriptionButton.setText("خرید اشتراک");
        subscriptionButton.setOnClickListener(v -> openSubscription(false));
        // Cut order numbers are shown on the map by default.
        sheetView.setShowCutOrder(true);
        // Tapping a placed piece shows its details in the piece info panel.
        sheetView.setOnPieceSelectedListener(this::showPieceInfo);
        findViewById(R.id.cutmaster_back).setOnClickListener(v -> finish());

        // Loading starts with the access check. The project fetch happens only once that check
        // reports that the screen can be used.
        checkAccessAndLoad();
    }

    /**
     * Finds every view the screen uses. This must run before any method that touches these fields,
     * including setLoading.
     */
    private void bindViews() {
        improveButton = findViewById(R.id.cutmaster_improve);
        improveStatus = findViewById(R.id.cutmaster_improve_status);
        trimButton = findViewById(R.id.cutmaster_trim_settings);
        compareButton = findViewById(R.id.cutmaster_compare);
        preflightButton = findViewById(R.id.cutmaster_preflight);
        title = findViewById(R.id.cutmaster_title);
        sheetInfo = findViewById(R.id.cutmaster_sheet_info);
        stats = findViewById(R.id.cutmaster_stats);
        page = findViewById(R.id.cutmaster_page);
        recommended = findViewById(R.id.cutmaster_recommended);
        emptyText = findViewById(R.id.cutmaster_empty);
        resultDetail = findViewById(R.id.cutmaster_result_detail);
        pieceInfo = findViewById(R.id.cutmaster_piece_info);
        symbolLegend = findViewById(R.id.cutmaster_symbol_legend);
        accessStatusText = findViewById(R.id.cutmaster_access_status);
        kerfInput = findViewById(R.id.cutmaster_kerf);
        loading = findViewById(R.id.cutmaster_loading);
        sheetView = findViewById(R.id.cutmaster_sheet_view);
        balancedButton = findViewById(R.id.cutmaster_balanced);
        yieldButton = findViewById(R.id.cutmaster_yield);
        easyButton = findViewById(R.id.cutmaster_easy);
        prevButton = findViewById(R.id.cutmaster_prev);
        nextButton = findViewById(R.id.cutmaster_next);
        stepsButton = findViewById(R.id.cutmaster_steps);
        partsButton = findViewById(R.id.cutmaster_parts);
        pdfButton = findViewById(R.id.cutmaster_pdf);
        labelPdfButton = findViewById(R.id.cutmaster_label_pdf);
        panelSawExportButton = findViewById(R.id.cutmaster_panel_saw_export);
        cutOrderButton = findViewById(R.id.cutmaster_cut_order_overlay);
        symbolSettingsButton = findViewById(R.id.cutmaster_symbol_settings);
        subscriptionButton = findViewById(R.id.cutmaster_subscription);
    }

    /**
     * The response is handled in four ways. A body without ok shows an error, and
     * requires_purchase opens the mandatory subscription. When can_use is true, the project is
     * fetched the first time, or a calculation is re-run only if results are empty and pieces
     * exist. Any other answer shows the quota dialog. The captured calculationVersion makes the
     * response stale if a calculation or fetch started meanwhile.
     */
    private void checkAccessAndLoad() {
        if (disposed) return;
        setLoading(true);
        int requestVersion = calculationVersion;
        // The project id is URL-encoded so any characters in it reach the status endpoint intact.
        String url = ApiConfig.subscription("status.php") + "?project_id=" + Uri.encode(projectId);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            if (disposed || requestVersion != calculationVersion) return;
            if (!response.optBoolean("ok", false)) {
                showError(response.optString("message", "وضعیت اشتراک قابل دریافت نیست."));
                return;
            }
            updateSubscriptionStatus(response);
            if (response.optBoolean("requires_purchase", false)) {
                setLoading(false);
                openSubscription(true);
            } else if (response.optBoolean("can_use", false)) {
                quotaDialogVisible = false;
                // When results are already shown, nothing is recalculated. A recalculation after a
                // return from the subscription screen happens only if showError had emptied the
                // results.
                if (!projectLoaded) fetchProject();
                else {
                    setLoading(false);
                    if (results.isEmpty() && !pieces.isEmpty()) recalculate();
                }
            } else {
                setLoading(false);
                showQuotaExhaustedDialog();
            }
        }, error -> {
            if (disposed || requestVersion != calculationVersion) return;
            showError(errorMessage(error, "بررسی اشتراک و سهمیه رایگان انجام نشد. دوباره تلاش کنید."));
        }) {
            // Every request sends the session's authorization header.
            @Override public java.util.Map<String, String> getHeaders() {
                return SessionStore.authorizationHeader(CutMasterActivity.this);
            }
        };
        ApiClient.newRequestQueue(this).add(request);
    }

    /**
     * Missing keys read as false or 0, and negative counts are clamped, so a free_limit of -3 is
     * stored as 0. The button label is also reset whatever the access state.
     */
    private void updateSubscriptionStatus(JSONObject body) {
        subscriptionActive = body.optBoolean("active_subscription", false);
        requiresPurchase = body.optBoolean("requires_purchase", false);
        trialAlreadyClaimed = body.optBoolean("already_claimed", false);
        freeLimit = Math.max(0, body.optInt("free_limit", 0));
        freeRemaining = Math.max(0, body.optInt("free_remaining", 0));
        if (accessStatusText != null) accessStatusText.setVisibility(View.GONE);
        subscriptionButton.setText("خرید اشتراک");
    }

    /**
     * Loading is switched off before the access check because the calculation itself has finished.
     * The results are applied only after the check's callback, if no newer calculation has started
     * by then.
     */
    private void claimFreeUseThenApply(List<LayoutResult> calculatedResults) {
        int requestVersion = calculationVersion;
        setLoading(false);
        SubscriptionAccess.check(this, projectId, body -> {
            if (disposed || requestVersion != calculationVersion) return;
            updateSubscriptionStatus(body);
            applyAfterAccess(calculatedResults);
        });
    }

    /**
     * An active subscription, or a free use already claimed, applies the results directly.
     * Otherwise a claim is posted, and the results appear only after the server accepts it.
     */
    private void applyAfterAccess(List<LayoutResult> calculatedResults) {
        if (subscriptionActive || trialAlreadyClaimed) {
            applyCalculatedResults(calculatedResults);
            return;
        }
        if (claimInFlight) return;
        claimInFlight = true;
        int requestVersion = calculationVersion;
        JSONObject body = new JSONObject();
        try { body.put("project_id", projectId); } catch (Exception ignored) {}
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                ApiConfig.subscription("claim_free_map.php"), body, response -> {
            // The guard is cleared before the staleness check, so a stale response still allows
            // the next claim.
            claimInFlight = false;
            if (disposed || requestVersion != calculationVersion) return;
            if (!response.optBoolean("ok", false)) {
                showError(response.optString("message", "ثبت سهمیه رایگان انجام نشد."));
                return;
            }
            updateSubscriptionStatus(response);
            applyCalculatedResults(calculatedResults);
            // The notice appears only when this claim used up the last free use of an unsubscribed
            // account. For example, a free_remaining of 0 in the response with no active
            // subscription shows it once.
            if (!subscriptionActive && freeRemaining <= 0 && !quotaEndNoticeShown) {
                quotaEndNoticeShown = true;
                new AlertDialog.Builder(this)
                        .setTitle("سهمیه رایگان به پایان رسید")
                        .setMessage("این پروژه با آخرین سهمیه رایگان شما فعال شد. برای پروژه بعدی یکی از پلن‌های اشتراک را انتخاب کنید.")
                        .setNegativeButton("بعداً", null)
                        .setPositiveButton("مشاهده پلن‌ها", (d, w) -> openSubscription(false))
                        .show();
            }
        }, error -> {
            claimInFlight = false;
            if (!disposed && requestVersion == calculationVersion) {
                // HTTP 402 means the quota is refused. If the error body says requires_purchase,
                // the mandatory subscription screen opens; otherwise the quota dialog is shown.
                // Other failures show the server message or the network fallback.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 402) {
                    freeRemaining = 0;
                    trialAlreadyClaimed = false;
                    setLoading(false);
                    if (errorRequiresPurchase(error)) {
                        requiresPurchase = true;
                        openSubscription(true);
                    } else showQuotaExhaustedDialog();
                    return;
                }
                showError(errorMessage(error, "ثبت سهمیه رایگان انجام نشد. اتصال اینترنت را بررسی کنید."));
            }
        }) {
            @Override public java.util.Map<String, String> getHeaders() {
                return SessionStore.authorizationHeader(CutMasterActivity.this);
            }
        };
        ApiClient.newRequestQueue(this).add(request);
    }

    /**
     * Every way of closing the dialog clears the visible flag, whether it is dismissed, cancelled
     * or turned into a plan choice, so it can be shown again later.
     */
    private void showQuotaExhaustedDialog() {
        if (disposed || quotaDialogVisible) return;
        quotaDialogVisible = true;
        new AlertDialog.Builder(this)
                .setTitle("سهمیه رایگان Cut Master تمام شده")
                .setMessage("برای ادامه و ساخت پروژه جدید، یکی از اشتراک‌های ۱ ماهه، ۳ ماهه، ۶ ماهه یا یک‌ساله را انتخاب کنید.")
                .setNegativeButton("بستن", (d, w) -> quotaDialogVisible = false)
                .setOnCancelListener(d -> quotaDialogVisible = false)
                .setPositiveButton("انتخاب پلن", (d, w) -> {
                    quotaDialogVisible = false;
                    openSubscription(false);
                }).show();
    }

    /**
     * The mandatory flag is stored before launching, and the subscription launcher reads it when
     * that screen returns.
     */
    private void openSubscription(boolean requiredPurchase) {
        if (disposed) return;
        purchaseRequiredFlow = requiredPurchase;
        Intent intent = new Intent(this, SubscriptionActivity.class);
        intent.putExtra("project_id", projectId);
        intent.putExtra("required_purchase", requiredPurchase);
        subscriptionLauncher.launch(intent);
    }

    /**
     * The error body is read as UTF-8 JSON. A missing response, a missing body or a parse failure
     * all count as false.
     */
    private static boolean errorRequiresPurchase(VolleyError error) {
        try {
            if (error == null || error.networkResponse == null || error.networkResponse.data == null) return false;
            JSONObject body = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
            return body.optBoolean("requires_purchase", false);
        } catch (Exception ignored) { return false; }
    }

    /**
     * The server's trimmed message is preferred. A blank message or a body that cannot be parsed
     * gives the fallback text.
     */
    private static String errorMessage(VolleyError error, String fallback) {
        try {
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                String value = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8))
                        .optString("message", "").trim();
                if (!value.isEmpty()) return value;
            }
        } catch (Exception ignored) {}
        return fallback;
    }

    /**
     * The user's chosen mode is kept if it is still in range; otherwise the recommended index is
     * used. With three results, chosenMode 2 stays 2 and chosenMode -1 becomes bestIndex. With two
     * results, chosenMode 2 falls back to bestIndex. The view always returns to the first sheet.
     */
    private void applyCalculatedResults(List<LayoutResult> calculatedResults) {
        int bestIndex = CutOptimizer.recommendedIndex(calculatedResults);
        results.clear(); results.addAll(calculatedResults);
        recommendedResult = bestIndex; selectedResult = (chosenMode >= 0 && chosenMode < calculatedResults.size()) ? chosenMode : bestIndex;
        chosenMode = selectedResult; selectedSheet = 0;
        // setLoading(false) has to come before tryPendingPrint, because a pending print is skipped
        // while the screen is busy.
        updateModeButtons(); render(); setLoading(false); tryPendingPrint();
    }

    /**
     * Everything in flight is cancelled first: the deep search, the pending debounce and the
     * running optimizer, through the version bump. A blank project id shows an error and sends no
     * request.
     */
    private void fetchProject() {
        clearDeepSearchState();
        calculationHandler.removeCallbacks(calculatePending);
        calculationVersion++;
        if (calculation != null) calculation.cancel(true);
        if (projectId.trim().isEmpty()) {
            showError("شناسه سفارش پیدا نشد.");
            return;
        }

        setLoading(true);
        // Only the response to the newest fetch is applied. Older responses see a different
        // fetchVersion and return.
        int requestVersion = ++fetchVersion;

        String url = ApiConfig.cutmaster("project.php")
                + "?project_id=" + Uri.encode(projectId)
                + "&mobile=" + Uri.encode(mobile);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    if (disposed || requestVersion != fetchVersion) return;
                    try {
                        // parseProject and recalculate both run on the main thread. Any exception
                        // from either, including a response without ok, ends in the same read
                        // error.
                        parseProject(response);
                        recalculate();
                    } catch (Exception ex) {
                        showError("اطلاعات برش قابل خواندن نیست.");
                    }
                },
                error -> {
                    if (disposed || requestVersion != fetchVersion) return;
                    showError("ارتباط با کات مستر برقرار نشد. دوباره تلاش کنید.");
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionStore.authorizationHeader(CutMasterActivity.this);
            }
        };

        ApiClient.newRequestQueue(this).add(request);
    }
    /**
     * A response without ok throws, carrying the server message, and the caller catches it. The
     * project name is replaced only when the key is present, because optString falls back to the
     * current name.
     */
    private void parseProject(JSONObject response) throws JSONException {
        if (!response.optBoolean("ok", false)) throw new JSONException(response.optString("message", "not_ok"));
        JSONObject project = response.getJSONObject("project");
        projectName = project.optString("nameproject", projectName);
        title.setText(projectName.isEmpty() ? "سفارش بدون نام" : "نام سفارش: " + projectName);
        // The parser writes the sheet spec and the piece list in place, and everything after this
        // reads those objects.
        CutProjectParser.read(response, sheetSpec, pieces);
        projectLoaded = true;
        // The kerf in the text field overrides whatever the parser wrote, so the field is the only
        // source of the kerf. Its range is checked next, in recalculate.
        sheetSpec.kerfMm = parseIntSafe(kerfInput.getText().toString(), -1);

        updateSheetInfo();
    }

    /**
     * The steps run in order: invalidate older work, validate the kerf, block on failed input
     * preflight, handle the no-pieces case, then submit the optimizer with copied inputs. The
     * result is not applied directly; it goes through the free-use access flow.
     */
    private void recalculate() {
        clearDeepSearchState();
        calculationHandler.removeCallbacks(calculatePending);
        final int currentVersion = ++calculationVersion;

        if (calculation != null) calculation.cancel(true);

        int parsedKerf = parseIntSafe(kerfInput.getText().toString(), -1);

        // Valid kerf is 1..12 mm.
        if (parsedKerf < 1 || parsedKerf > 12) {
            sheetSpec.kerfMm = parsedKerf;
            kerfInput.setError("ضخامت تیغ باید بین ۱ و ۱۲ میلی‌متر باشد");
            showError("ضخامت تیغ را اصلاح کنید.");
            return;
        }

        sheetSpec.kerfMm = parsedKerf;
        updateSheetInfo();

        // Preflight input problems stop the calculation and point the user to the final-check
        // dialog instead of running the optimizer.
        CutPreflight.Report report = CutPreflight.inputs(sheetSpec, pieces);
        if (report.blocked()) {
            showError(report.summary() + "؛ «کنترل نهایی» را باز کنید.");
            return;
        }

        // With no pieces the optimizer is never called; the results are emptied and the empty
        // state is shown.
        if (pieces.isEmpty()) {
            results.clear();
            setLoading(false);
            emptyText.setVisibility(View.VISIBLE);
            sheetView.setVisibility(View.INVISIBLE);
            stats.setText("هنوز قطعه‌ای برای این سفارش ثبت نشده است.");
            return;
        }

        emptyText.setVisibility(View.GONE);
        sheetView.setVisibility(View.VISIBLE);
        setLoading(true);

        // The spec is copied and the list is copied shallowly, so later edits on the main thread
        // do not change what the running optimizer reads.
        SheetSpec sheetCopy = sheetSpec.copy();
        List<CutPiece> piecesCopy = new ArrayList<>(pieces);

        calculation = optimizerExecutor.submit(() -> {
            try {
                List<LayoutResult> calculated =
                        CutOptimizer.optimizeAll(sheetCopy, piecesCopy);

                // The result returns on the main thread and is dropped if another calculation,
                // kerf edit or fetch has started since.
                runOnUiThread(() -> {
                    if (disposed || currentVersion != calculationVersion) return;
                    claimFreeUseThenApply(calculated);
                });

            } catch (CancellationException ignored) {
                // pending calculation canceled

            } catch (Exception ex) {
                runOnUiThread(() -> {
                    if (disposed || currentVersion != calculationVersion) return;
                    showError("محاسبه انجام نشد؛ ابعاد و تنظیمات را بررسی کنید.");
                });
            }
        });
    }

    /**
     * Asks any running deep search to stop and forgets its flag, but does not cancel its future.
     * Callers that need the task gone also cancel calculation.
     */
    private void clearDeepSearchState() {
        if (deepStop != null) deepStop.set(true);
        deepStop = null;
        deepRunning = false;
        if (improveStatus != null) improveStatus.setVisibility(View.GONE);
    }

    /**
     * A press during a search only raises the stop flag and disables the button; the search's own
     * callback re-enables it. Starting needs an idle screen, exactly three results and no blocking
     * preflight issue on the current result.
     */
    private void startOrStopDeepSearch() {
        if (deepRunning) {
            if (deepStop != null) deepStop.set(true);
            improveButton.setEnabled(false);
            improveButton.setText("در حال توقف…");
            return;
        }
        if (disposed || busy || results.size() != 3) return;
        if (CutPreflight.inspect(sheetSpec, pieces, currentResult()).blocked()) {
            Toast.makeText(this, "ابتدا موارد کنترل نهایی را اصلاح کنید.", Toast.LENGTH_LONG).show();
            return;
        }
        final int version = ++calculationVersion;
        // The session token is captured so a search that finishes after a sign-out or account
        // change does not apply its results.
        final String token = SessionStore.token(this);
        final SheetSpec sheetCopy = sheetSpec.copy();
        final List<CutPiece> piecesCopy = new ArrayList<>();
        // Each piece is copied with copySingle(1), and then its code and quantity are restored.
        // The search therefore works on separate objects with the original counts.
        for (CutPiece piece : pieces) {
            CutPiece copy = piece.copySingle(1); copy.code = piece.code; copy.quantity = piece.quantity;
            piecesCopy.add(copy);
        }
        final List<LayoutResult> baseResults = new ArrayList<>(results);
        // The flag is held both locally and in the field. The task keeps its copy even after
        // clearDeepSearchState sets the field to null.
        final AtomicBoolean stopFlag = deepStop = new AtomicBoolean(false); deepRunning = true;
        improveStatus.setVisibility(View.VISIBLE);
        improveStatus.setText("جست‌وجوی بیشتر تا ۱۰ ثانیه؛ نتیجهٔ فعلی محفوظ است.");
        setLoading(true);
        calculation = optimizerExecutor.submit(() -> {
            try {
                CutDeepOptimizer.Outcome outcome = CutDeepOptimizer.improve(sheetCopy, piecesCopy, baseResults,
                        CutDeepOptimizer.Options.mobile(), stopFlag, (elapsed, passes) -> runOnUiThread(() -> {
                            if (!disposed && version == calculationVersion && deepRunning)
                                improveStatus.setText("جست‌وجو: " + elapsed / 1000 + " ثانیه · " + passes + " چیدمان کامل بررسی شد");
                        }));
                runOnUiThread(() -> {
                    if (disposed || version != calculationVersion) return;
                    // A changed session token ends the search and closes the screen instead of
                    // showing results from another session.
                    if (!token.equals(SessionStore.token(this))) { clearDeepSearchState(); finish(); return; }
                    deepRunning = false; deepStop = null; setLoading(false);
                    // When no mode improved, the current results stay untouched and only the
                    // status text changes.
                    if (outcome.improvedModes == 0) {
                        improveStatus.setText((outcome.stopped ? "جست‌وجو متوقف شد. " : "") + "چیدمان بهتری پیدا نشد؛ نتیجهٔ قبلی حفظ شد.");
                        return;
                    }
                    improveStatus.setText("جست‌وجوی بیشتر پایان یافت.");
                    // Improved results still pass an access check before they replace the current
                    // ones. The check repeats the version and token conditions.
                    SubscriptionAccess.check(this, projectId, body -> {
                        if (disposed || version != calculationVersion || !token.equals(SessionStore.token(this))) return;
                        updateSubscriptionStatus(body); applyCalculatedResults(outcome.results);
                        improveStatus.setVisibility(View.VISIBLE);
                        improveStatus.setText((outcome.stopped ? "جست‌وجو متوقف شد. " : "") + "چیدمان بهتر برای " + outcome.improvedModes + " حالت ثبت شد؛ نتیجه‌ها را مقایسه کنید.");
                    });
                });
            } catch (CancellationException ignored) {
                // The visible search was intentionally replaced or stopped.
            } catch (Exception error) {
                runOnUiThread(() -> {
                    if (!disposed && version == calculationVersion) {
                        deepRunning = false; deepStop = null; setLoading(false);
                        improveStatus.setText("بهینه‌سازی بیشتر انجام نشد؛ نتیجهٔ قبلی حفظ شد.");
                    }
                });
            }
        });
    }

    /**
     * Ignored while busy or out of range. Recording chosenMode lets later recalculations keep the
     * same choice.
     */
    private void selectResult(int index) {
        if (busy || index < 0 || index >= results.size()) return;

        chosenMode = index;
        selectedResult = index;
        selectedSheet = 0;
        updateModeButtons();
        render();
        setLoading(false);
    }

    /**
     * The selected mode button is drawn at full opacity and the others at 0.82. The recommendation
     * line shows the recommended result's title, its engine version, and a mark when the minimum
     * sheet count was reached.
     */
    private void updateModeButtons() {
        Button[] buttons = {balancedButton, yieldButton, easyButton};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelected(i == selectedResult);
            buttons[i].setAlpha(i == selectedResult ? 1f : 0.82f);
            buttons[i].setTextColor(ContextCompat.getColor(this, R.color.legacy_text_primary));
        }

        if (results.isEmpty()) {
            recommended.setText("پیشنهاد آسان کابینت: —");
            return;
        }

        LayoutResult best = results.get(recommendedResult);
        String optimality = best.optimalSheetCountReached ? " • حداقل نظری ورق ✓" : "";
        recommended.setText("پیشنهاد آسان کابینت: " + best.title
                + " • موتور " + best.engineVersion + optimality);
    }

    /**
     * A result with no sheets hides the map and the metrics and explains that nothing fits.
     * Otherwise selectedSheet is clamped, so an index of 4 with 3 sheets becomes 2.
     */
    private void render() {
        if (results.isEmpty()) return;

        LayoutResult result = results.get(selectedResult);
        if (result.sheets.isEmpty()) {
            sheetView.setVisibility(View.INVISIBLE);
            stats.setText("هیچ قطعه‌ای با این مشخصات روی ورق قرار نگرفت.");
            findViewById(R.id.appearance_cut_metrics).setVisibility(View.GONE);
            page.setText("بدون ورق");
            resultDetail.setText("این قطعات با ابعاد ورق انتخابی قابل چیدمان نیستند.");
            return;
        }

        sheetView.setVisibility(View.VISIBLE);
        selectedSheet = Math.max(0, Math.min(selectedSheet, result.sheets.size() - 1));
        com.example.asankabinet.cutmaster.model.SheetLayout layout =
                result.sheets.get(selectedSheet);
        sheetView.setLayoutData(sheetSpec, layout);

        pieceInfo.setVisibility(View.GONE);
        // The numbers are formatted with Locale.US so the decimal point is always a dot, and
        // faDisplay then swaps the digits.
        page.setText(faDisplay("ورق " + (selectedSheet + 1) + " از " + result.sheets.size()));
        stats.setText(result.title);

        ((TextView) findViewById(R.id.appearance_cut_metric_sheets))
                .setText(faDisplay(String.valueOf(result.sheetCount())));
        ((TextView) findViewById(R.id.appearance_cut_metric_usage))
                .setText(faDisplay(String.format(Locale.US,
                        "%.2f%%", result.utilizationPercent)));
        ((TextView) findViewById(R.id.appearance_cut_metric_scrap))
                .setText(faDisplay(String.format(Locale.US,
                        "%.2f%%", result.scrapPercent)));
        ((TextView) findViewById(R.id.appearance_cut_metric_reusable))
                .setText(faDisplay(String.format(Locale.US,
                        "%.2f%%", result.reusablePercent)));
        findViewById(R.id.appearance_cut_metrics).setVisibility(View.VISIBLE);
        // Lengths are stored in millimetres and areas in mm². For example, 12345 mm is shown as
        // 12.3 m, and 2,500,000 mm² as 2.50 m².
        resultDetail.setText(result.totalCutCount + " برش  •  "
                + result.directionChanges + " تغییر جهت  •  "
                + String.format(Locale.US, "%.1f", result.totalCuttingLengthMm / 1000.0) + " متر برش  •  "
                + result.usableOffcuts + " پرت قابل استفاده ("
                + String.format(Locale.US, "%.2f", result.reusableOffcutAreaMm2 / 1_000_000.0) + " m²)");
        if (sheetSpec.hasTrim()) resultDetail.append("  •  دوربری "
                + String.format(Locale.US, "%.3f", result.trimAreaMm2 / 1_000_000.0) + " m²");

        // The PDF buttons need every piece placed. The labels also need at least one piece.
        prevButton.setEnabled(selectedSheet > 0);
        nextButton.setEnabled(selectedSheet < result.sheets.size() - 1);
        stepsButton.setEnabled(!layout.cutSteps.isEmpty());
        pdfButton.setEnabled(result.unplacedCount == 0);
        labelPdfButton.setEnabled(!pieces.isEmpty() && result.unplacedCount == 0);

        if (result.unplacedCount > 0) {
            resultDetail.append("  •  " + result.unplacedCount + " قطعه جا نشد");
        }
    }


    /**
     * The button text describes the next action: after hiding the numbers, it offers to show them
     * again.
     */
    private void toggleCutOrderOverlay() {
        boolean showing = sheetView.isShowingCutOrder();
        sheetView.setShowCutOrder(!showing);
        cutOrderButton.setText(showing
                ? "نمایش شماره مراحل برش روی نقشه"
                : "مخفی کردن شماره‌های برش روی نقشه");
        cutOrderButton.setSelected(!showing);
    }

    /**
     * An empty material name falls back to a generic label. The grain note appears if any piece
     * has a grain mode other than 0. Trim margins add a summary and the usable size.
     */
    private void updateSheetInfo() {
        String material = sheetSpec.material == null || sheetSpec.material.isEmpty()
                ? "ورق"
                : sheetSpec.material;

        sheetInfo.setText(material + " • "
                + sheetSpec.widthMm + "×" + sheetSpec.heightMm + " mm"
                + " • " + sheetSpec.thickness
                + " • نوار " + sheetSpec.edgeThickness
                + " • تیغ " + sheetSpec.kerfMm + " mm");
        boolean grainAware = false;
        for (CutPiece piece : pieces) if (piece.grainMode != 0) { grainAware = true; break; }
        if (grainAware) sheetInfo.append("\nرگه ورق موازی طول ورق (عدد اول ابعاد) در نظر گرفته می‌شود.");
        trimButton.setText(sheetSpec.hasTrim() ? "دوربری ورق · فعال" : "دوربری ورق · خاموش");
        if (sheetSpec.hasTrim()) sheetInfo.append("\n" + sheetSpec.trimSummary()
                + "\nابعاد مفید " + sheetSpec.usableWidthMm() + "×" + sheetSpec.usableHeightMm() + " mm");
    }

    /**
     * A move past either end of the sheet list is ignored, so the page never goes out of range.
     */
    private void changeSheet(int direction) {
        if (results.isEmpty()) return;

        LayoutResult result = results.get(selectedResult);
        int next = selectedSheet + direction;
        if (next < 0 || next >= result.sheets.size()) return;

        selectedSheet = next;
        render();
    }

    /**
     * Each cut step becomes one line, and trim cuts are marked before the piece code. Reusable
     * offcuts are listed after the steps, numbered from R1.
     */
    private void showCutSteps() {
        if (results.isEmpty()) return;

        LayoutResult result = results.get(selectedResult);
        com.example.asankabinet.cutmaster.model.SheetLayout layout =
                result.sheets.get(selectedSheet);

        StringBuilder message = new StringBuilder();
        for (com.example.asankabinet.cutmaster.model.CutStep step : layout.cutSteps) {
            message.append(step.number)
                    .append(". ")
                    .append(step.orientation)
                    .append(" • موقعیت ")
                    .append(step.coordinateMm)
                    .append(" mm • طول برش ")
                    .append(step.lengthMm)
                    .append(" mm • ")
                    .append(step.isTrim ? "دوربری " + step.pieceCode : step.pieceCode)
                    .append('\n');
        }

        if (!layout.offcuts.isEmpty()) {
            message.append("\nپرت‌های قابل استفاده:\n");
            for (int i = 0; i < layout.offcuts.size(); i++) {
                message.append("R")
                        .append(i + 1)
                        .append(": ")
                        .append(layout.offcuts.get(i).width)
                        .append("×")
                        .append(layout.offcuts.get(i).height)
                        .append(" mm\n");
            }
        }

        new AlertDialog.Builder(this)
                .setTitle("مراحل برش • ورق " + (selectedSheet + 1))
                .setMessage(message.toString())
                .setPositiveButton("بستن", null)
                .show();
    }

    /**
     * The parts screen opens through partsLauncher, so returning from it always re-fetches the
     * project.
     */
    private void openParts() {
        Intent intent = new Intent(this, CutMasterPartsActivity.class);
        intent.putExtra("project_id", projectId);
        intent.putExtra("project_name", projectName);
        partsLauncher.launch(intent);
    }

    /**
     * The mode id comes from the selected result, with the index clamped. For example,
     * selectedResult 5 with three results exports mode 2's id.
     */
    private void openPanelSawExport() {
        if (results.isEmpty()) {
            Toast.makeText(this, "ابتدا نقشه برش آماده شود", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, PanelSawExportActivity.class);
        intent.putExtra("project_id", projectId);
        intent.putExtra("project_name", projectName);
        intent.putExtra("kerf_mm", sheetSpec.kerfMm);
        intent.putExtra("mode_id", results.get(Math.max(0, Math.min(selectedResult, results.size() - 1))).modeId);
        startActivity(intent);
    }

    /**
     * Opens the system create-document picker. Writing happens only after a destination comes back
     * through pdfLauncher. The characters \ / : * ? " < > | in the name become "-", so "A/B" gives
     * AsanKabinet_CutMaster_A-B.pdf, and a blank name gives "project".
     */
    private void createPdfDocument() {
        if (results.isEmpty()) return;

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");

        String safeName = projectName == null || projectName.trim().isEmpty()
                ? "project"
                : projectName.replaceAll("[\\\\/:*?\"<>|]", "-");

        intent.putExtra(Intent.EXTRA_TITLE, "AsanKabinet_CutMaster_" + safeName + ".pdf");
        pdfLauncher.launch(intent);
    }

    /**
     * All edits go into a draft copy, and printOptions changes only when the positive button is
     * pressed. Density position 0 means one map per page and position 1 means two, which is why
     * mapsPerPage minus 1 picks the initial position.
     */
    private void choosePrintOptions() {
        if (busy || results.isEmpty()) return;
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_cutmaster_print, null);
        CheckBox maps = dialogView.findViewById(R.id.print_maps),
                parts = dialogView.findViewById(R.id.print_parts),
                steps = dialogView.findViewById(R.id.print_steps),
                summary = dialogView.findViewById(R.id.print_summary),
                offcuts = dialogView.findViewById(R.id.print_offcuts),
                numbers = dialogView.findViewById(R.id.print_numbers);
        Spinner density = dialogView.findViewById(R.id.print_density);
        TextView pageCount = dialogView.findViewById(R.id.print_page_count);
        density.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[]{"یک نقشه در هر صفحه", "دو نقشه در هر صفحه (کم‌مصرف)"}));
        ((ArrayAdapter<?>) density.getAdapter()).setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        PrintOptions draft = printOptions.copy();
        maps.setChecked(draft.maps); parts.setChecked(draft.parts);
        steps.setChecked(draft.steps); summary.setChecked(draft.summary);
        offcuts.setChecked(draft.offcuts); numbers.setChecked(draft.cutNumbers);
        density.setSelection(draft.mapsPerPage() - 1);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("تنظیم چاپ PDF").setView(dialogView)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("ساخت PDF", null).create();
        // Recomputes the draft and the A4 page count after every change. Density and cut-number
        // options are disabled when maps are off, and building is blocked when the selection would
        // give 0 pages.
        Runnable update = () -> {
            draft.maps = maps.isChecked(); draft.parts = parts.isChecked();
            draft.steps = steps.isChecked(); draft.summary = summary.isChecked();
            draft.offcuts = offcuts.isChecked(); draft.cutNumbers = numbers.isChecked();
            draft.mapsPerPage = density.getSelectedItemPosition() == 1 ? 2 : 1;
            density.setEnabled(draft.maps); numbers.setEnabled(draft.maps);
            int count = draft.pageCount(results.get(selectedResult), pieces.size());
            pageCount.setText(count > 0 ? count + " صفحهٔ A4"
                    : "حداقل یک بخش دارای اطلاعات انتخاب کنید");
            // getButton returns null until the dialog is shown, and update can run from listeners
            // before that.
            if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null)
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(count > 0);
        };
        for (CheckBox box : new CheckBox[]{maps, parts, steps, summary, offcuts, numbers})
            box.setOnCheckedChangeListener((button, checked) -> update.run());
        density.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, android.view.View view,
                                                 int position, long id) { update.run(); }
            @Override public void onNothingSelected(AdapterView<?> parent) {}});
        // The positive button's listener is replaced after the dialog is shown, so only that
        // button commits the draft, closes the dialog and opens the file picker.
        dialog.setOnShowListener(shown -> {
            update.run();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
                printOptions = draft.copy(); dialog.dismiss(); createPdfDocument();
            });
        });
        dialog.show();
    }

    /**
     * At most one write starts per call, and a map PDF goes before labels. Each URI is cleared
     * before writing so it is never written twice, and a waiting label URI is handled on a later
     * call.
     */
    private void tryPendingPrint() {
        if (disposed || busy || results.isEmpty()) return;
        if (pendingPdfUri != null) {
            Uri uri = pendingPdfUri;
            pendingPdfUri = null;
            checkedOutput(() -> writePdf(uri), false);
        } else if (pendingLabelUri != null) {
            Uri uri = pendingLabelUri;
            pendingLabelUri = null;
            checkedOutput(() -> writeLabelPdf(uri), false);
        }
    }

    private SheetSpec snapshotSpec() {
        return sheetSpec.copy();
    }

    /**
     * Same picker flow as the map PDF, with a labels file name and labelPdfLauncher.
     */
    private void createLabelPdfDocument() {
        if (pieces.isEmpty()) return;

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");

        String safeName = projectName == null || projectName.trim().isEmpty()
                ? "project"
                : projectName.replaceAll("[\\\\/:*?\"<>|]", "-");

        intent.putExtra(Intent.EXTRA_TITLE, "AsanKabinet_Labels_" + safeName + ".pdf");
        labelPdfLauncher.launch(intent);
    }

    /**
     * Everything the exporter needs is captured on the main thread first. The write then queues on
     * the optimizer thread, behind any calculation. setLoading(false) on finish re-enables the
     * kerf field that was disabled here.
     */
    private void writePdf(Uri uri) {
        if (results.isEmpty()) return;

        kerfInput.setEnabled(false);
        setLoading(true);
        LayoutResult result = results.get(selectedResult);
        SheetSpec sheetCopy = snapshotSpec();
        List<CutPiece> piecesCopy = new ArrayList<>(pieces);
        PrintOptions options = printOptions.copy();
        CutMasterSymbolSettings.Snapshot symbolsCopy = CutMasterSymbolSettings.load(this);

        optimizerExecutor.submit(() -> {
            try (java.io.OutputStream output = getContentResolver().openOutputStream(uri)) {
                if (output == null) throw new IllegalStateException("output unavailable");
                CutMasterPdfExporter.write(output, projectName, sheetCopy, piecesCopy, result, symbolsCopy, options);
                runOnUiThread(() -> {
                    setLoading(false);
                    Toast.makeText(this, "PDF نقشه برش ذخیره شد", Toast.LENGTH_LONG).show();
                });
            } catch (Exception ex) {
                runOnUiThread(() -> {
                    setLoading(false);
                    Toast.makeText(this, "ذخیره PDF انجام نشد", Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * The displayed result is passed as null when there are no results, and labels are still
     * written from the pieces.
     */
    private void writeLabelPdf(Uri uri) {
        if (pieces.isEmpty()) return;

        kerfInput.setEnabled(false);
        setLoading(true);
        List<CutPiece> piecesCopy = new ArrayList<>(pieces);

        SheetSpec sheetCopy = snapshotSpec();
        LayoutResult displayedResult = results.isEmpty() ? null : results.get(selectedResult);
        int labelDensity = labelsPerPage;
        CutMasterSymbolSettings.Snapshot symbolsCopy = CutMasterSymbolSettings.load(this);
        optimizerExecutor.submit(() -> {
            try (java.io.OutputStream output = getContentResolver().openOutputStream(uri)) {
                if (output == null) throw new IllegalStateException("output unavailable");
                CutMasterLabelPdfExporter.write(output, projectName, sheetCopy, piecesCopy, displayedResult, symbolsCopy, labelDensity);
                runOnUiThread(() -> {
                    setLoading(false);
                    Toast.makeText(this, "PDF لیبل قطعات ذخیره شد", Toast.LENGTH_LONG).show();
                });
            } catch (Exception ex) {
                runOnUiThread(() -> {
                    setLoading(false);
                    Toast.makeText(this, "ذخیره PDF لیبل انجام نشد", Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Edges are mapped to the sides as drawn. Unrotated, top is L1, bottom L2, left W1 and right
     * W2. Rotated 90°, top is W1, bottom W2, left L2 and right L1. A blank name falls back to the
     * piece code.
     */
    private void showPieceInfo(com.example.asankabinet.cutmaster.model.Placement placement) {
        if (placement == null || placement.piece == null) return;

        com.example.asankabinet.cutmaster.model.CutPiece piece = placement.piece;
        int top = placement.rotated ? piece.edgeW1 : piece.edgeL1;
        int bottom = placement.rotated ? piece.edgeW2 : piece.edgeL2;
        int left = placement.rotated ? piece.edgeL2 : piece.edgeW1;
        int right = placement.rotated ? piece.edgeL1 : piece.edgeW2;
        StringBuilder message = new StringBuilder();
        message.append(piece.name == null || piece.name.trim().isEmpty() ? piece.code : piece.name)
                .append(" • ").append(piece.code)
                .append(" • ").append(placement.width).append("×").append(placement.height).append(" mm");
        if (placement.rotated) message.append(" • چرخیده ۹۰°");
        message.append("\nلبه‌ها: بالا ").append(operationName(top))
                .append(" | پایین ").append(operationName(bottom))
                .append(" | چپ ").append(operationName(left))
                .append(" | راست ").append(operationName(right));
        // Grain mode 1 and 2 get their own labels, and any other value is shown as free.
        message.append("\nرگه: ").append(piece.grainMode == 1 ? "طولی"
                : piece.grainMode == 2 ? "عرضی" : "آزاد")
                .append(" • چرخش: ").append(piece.canRotate() ? "مجاز" : "ثابت");
        if (piece.hingeCup) message.append(" • گازور");
        if (piece.grooveInfo != null && !piece.grooveInfo.trim().isEmpty()) message.append("\nشیار: ").append(piece.grooveInfo.trim());
        if (piece.note != null && !piece.note.trim().isEmpty()) message.append("\nتوضیح: ").append(piece.note.trim());
        pieceInfo.setText(message.toString());
        pieceInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Codes 1 to 5 are shown with their configured symbol, and code 1 also gets the sheet's edge
     * thickness. Zero, negative and unknown codes show a dash. The symbol settings are loaded
     * again on every call.
     */
    private String operationName(int operation) {
        if (operation <= 0) return "—";
        String symbol = CutMasterSymbolSettings.load(this).symbolFor(operation);
        switch (operation) {
            case 1: {
                String thickness = sheetSpec.edgeThickness == null || sheetSpec.edgeThickness.trim().isEmpty() ? "" : " " + sheetSpec.edgeThickness;
                return "نوار [" + symbol + "]" + thickness;
            }
            case 2: return "شیار [" + symbol + "]";
            case 3: return "فارسی [" + symbol + "]";
            case 4: return "دوبل [" + symbol + "]";
            case 5: return "سوبل [" + symbol + "]";
            default: return "—";
        }
    }

    /**
     * Only a running deep search is stopped here. The version bump makes its late callbacks
     * no-ops, while a normal optimizer pass keeps running.
     */
    @Override protected void onPause() {
        if (deepRunning) {
            calculationVersion++;
            if (deepStop != null) deepStop.set(true);
            if (calculation != null) calculation.cancel(true);
            deepRunning = false; deepStop = null; setLoading(false);
            improveStatus.setText("جست‌وجو با خروج از صفحه متوقف شد؛ نتیجهٔ قبلی محفوظ است.");
        }
        super.onPause();
    }

    /**
     * Symbol settings may have changed on the settings screen, so they are reloaded on every
     * resume. Access is re-checked only after a project has loaded; the first check comes from
     * onCreate.
     */
    @Override protected void onResume() { super.onResume(); refreshSymbolSettings(); if (projectLoaded && !disposed) checkAccessAndLoad(); }

    private void refreshSymbolSettings() {
        if (sheetView == null) return;
        CutMasterSymbolSettings.Snapshot snapshot = CutMasterSymbolSettings.load(this);
        sheetView.setSymbolSettings(snapshot);
        if (symbolLegend != null) symbolLegend.setText("راهنمای علائم: " + snapshot.legend());
    }

    /**
     * Central enablement: busy follows the value. The improve button stays enabled during a deep
     * search so it can stop it; otherwise it needs an idle screen, three results and no unplaced
     * pieces. Output and navigation buttons need an idle screen and a selected result with sheets.
     */
    private void setLoading(boolean value) {
        if (disposed) return;
        busy = value;
        if (results.isEmpty()) findViewById(R.id.appearance_cut_metrics).setVisibility(View.GONE);
        kerfInput.setEnabled(!value);
        symbolSettingsButton.setEnabled(!value);
        cutOrderButton.setEnabled(!value);
        improveButton.setText(deepRunning ? "توقف و نگه‌داشتن بهترین نتیجه" : "بهینه‌سازی بیشتر");
        improveButton.setEnabled(deepRunning
                || (!value && results.size() == 3 && currentResult() != null && currentResult().unplacedCount == 0));
        loading.setVisibility(value ? View.VISIBLE : View.GONE);
        balancedButton.setEnabled(!value);
        yieldButton.setEnabled(!value);
        easyButton.setEnabled(!value);
        trimButton.setEnabled(!value && projectLoaded); compareButton.setEnabled(!value && !results.isEmpty());
        preflightButton.setEnabled(!value && projectLoaded);
        // The preflight summary is recomputed each time the screen becomes idle, so the button
        // text always matches the current inputs.
        if (!value && projectLoaded) preflightButton.setText("کنترل نهایی · "
                + CutPreflight.inspect(sheetSpec, pieces, currentResult()).summary());
        boolean hasActiveResult = !value && !results.isEmpty() && !results.get(selectedResult).sheets.isEmpty();
        pdfButton.setEnabled(hasActiveResult && results.get(selectedResult).unplacedCount == 0);
        labelPdfButton.setEnabled(hasActiveResult && results.get(selectedResult).unplacedCount == 0);
        panelSawExportButton.setEnabled(hasActiveResult);
        stepsButton.setEnabled(hasActiveResult);
        prevButton.setEnabled(hasActiveResult && selectedSheet > 0);
        nextButton.setEnabled(hasActiveResult && selectedSheet < results.get(selectedResult).sheetCount() - 1);
        partsButton.setEnabled(!value);
        subscriptionButton.setEnabled(!value);
    }

    /**
     * Errors empty the results before setLoading runs, so every result-dependent button is
     * disabled while the message is shown.
     */
    private void showError(String message) {
        if (disposed) return;
        results.clear();
        setLoading(false);
        sheetView.setVisibility(View.INVISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(message);
        stats.setText(message);
    }

    // Replaces ASCII digits with Persian digits.
    private static String faDisplay(String value) {
        for (int i = 0; i < 10; i++) value = value.replace((char) ('0' + i), (char) ('۰' + i));
        return value;
    }

    /**
     * Delegates to CutInputRules. Text it cannot read as an integer gives the fallback.
     */
    private static int parseIntSafe(String value, int fallback) {
        return CutInputRules.integer(value, fallback);
    }

    /**
     * Opens only for a fully placed result that has sheets and whose stored input fingerprint
     * matches the current spec and pieces. A layout from other inputs never decides the sheet
     * count sent.
     */
    private void openMaterialMarket() {
        LayoutResult result = currentResult();
        if (busy || disposed || result == null || result.sheetCount() <= 0 || result.unplacedCount != 0
                || !CutPreflight.fingerprint(sheetSpec, pieces, null).equals(result.inputFingerprint)) return;
        startActivity(new Intent(this, MaterialBrowseActivity.class)
                .putExtra("sheet_count", result.sheetCount())
                .putExtra("sheet_width", sheetSpec.widthMm)
                .putExtra("sheet_height", sheetSpec.heightMm)
                .putExtra("sheet_material", sheetSpec.material)
                .putExtra("sheet_thickness", sheetSpec.thickness));
    }

    /**
     * Returns null instead of throwing when results are empty or the index is out of range.
     */
    private LayoutResult currentResult() {
        return selectedResult >= 0 && selectedResult < results.size() ? results.get(selectedResult) : null;
    }

    private void checkedOutput(Runnable action) { checkedOutput(action, true); }

    /**
     * Ignored while busy. After the chosen access check, the status is refreshed and
     * preflightGate.check runs the action.
     */
    private void checkedOutput(Runnable action, boolean subscriptionRequired) {
        if (busy || disposed) return;
        java.util.function.Consumer<JSONObject> afterAccess = body -> {
            if (disposed) return;
            updateSubscriptionStatus(body);
            preflightGate.check(this, sheetSpec, pieces, currentResult(), action);
        };
        if (subscriptionRequired) {
            SubscriptionAccess.checkForOutput(this, projectId, afterAccess);
        } else {
            SubscriptionAccess.check(this, projectId, afterAccess);
        }
    }

    /**
     * The raw kerf text is saved, not sheetSpec.kerfMm, so an invalid entry comes back exactly as
     * typed.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("chosen_mode", chosenMode);
        outState.putString("kerf", kerfInput.getText().toString());
        outState.putInt("labels_per_page", labelsPerPage);
        outState.putSerializable("print_options", printOptions);
        outState.putParcelable("pending_pdf", pendingPdfUri);
        outState.putParcelable("pending_labels", pendingLabelUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * disposed is set first so every late callback returns early. Both counters are bumped, queued
     * debounces are removed, and shutdownNow interrupts the running task.
     */
    @Override protected void onDestroy() {
        disposed = true;
        calculationVersion++;
        fetchVersion++;
        calculationHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        optimizerExecutor.shutdownNow();
    }
}
