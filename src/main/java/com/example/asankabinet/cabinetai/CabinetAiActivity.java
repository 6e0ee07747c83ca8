/*
 * Runs an AI kitchen-cabinet design screen with a gallery home, four entry routes, a four-step
 * wizard, a history tab and a credits tab, all redrawn by renderWizard from fields. A local draft
 * of metadata, photo and reference bytes is autosaved through CabinetDraftStore and archived in
 * CabinetProjectStore, scoped to the signed-in mobile. refresh polls status.php, and applyStatus
 * reconciles the wallet, resolutions and the awaited, selected and loaded jobs. sendDesign builds
 * a request, prepareDirectUpload tries a direct image upload, and postDesign calls submit.php.
 * Decoding and file work run on the single io thread and return through main, checked against
 * destroyed, the account and generation counters.
 */
package com.example.asankabinet.cabinetai;

import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.asankabinet.R;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.market.CabinetOrdersActivity;
import com.example.asankabinet.market.MakerBrowseActivity;
import com.example.asankabinet.market.MaterialBrowseActivity;
import com.example.asankabinet.market.OrderClient;
import com.example.asankabinet.market.ParvazStorefront;
import com.example.asankabinet.orders.OrderNotifications;
import com.example.asankabinet.ui.SafeScreen;
import com.example.myapplication.ShowcaseTile;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen for the AI cabinet designer. It needs a login, and any saved state written under a
 * different account mobile is treated as if none existed.
 *
 * Activity for the cabinet design screen. It keeps the selected job, project and edit mode in
 * fields, and the history list and mode controls are rebuilt from that state.
 */
public final class CabinetAiActivity extends AppCompatActivity {

    /**
     * Style codes that sendDesign sends as "style", indexed by the style spinner's position. Their
     * order must match the five labels given to that spinner in onCreate and the positions
     * returned by inspirationStyle. restoreLocalDraft clamps a saved position to this array's last
     * index, so a saved 9 becomes 4 and a negative value becomes 0.
     */
    private static final String[] STYLES = {"modern", "classic", "neoclassic", "minimal", "custom"};
    /**
     * Checkbox labels in chooseOutputAngles and the Persian half of anglePrompt. The index of each
     * checked box is what pendingAngles queues, and ANGLE_CODES later turns that index into
     * proView before the angle is sent.
     */
    private static final String[] ANGLE_NAMES = {
            "روبه‌رو","سمت راست","سمت چپ","سه‌ربع","از بالا","نمای نزدیک"};
    /**
     * Parallel to ANGLE_NAMES by index, so both arrays must stay six long and in the same order.
     * Several names share one code: right and left both send "side", and three-quarter and
     * close-up both send "perspective".
     *
     * Indexed in step with ANGLE_NAMES and the English hints in anglePrompt, so all three need the
     * same six entries in the same order. Right and left both send "side", and both three-quarter
     * views send "perspective".
     */
    private static final String[] ANGLE_CODES = {"front","side","side","perspective","top","perspective"};
    /**
     * Upper bound on the prompt whenever generated text is merged into it: guide answers, advisor
     * notes, survey suggestions and the taste-guide dialog. A merge that would pass it is refused
     * with a toast, except in showGuideChat, where the merge is skipped without a message and the
     * prompt stays as it was.
     */
    private static final int MAX_USER_CHARS = 1800;
    /**
     * Cache subfolder that holds both shared JPEGs and catalog PDFs before FileProvider hands them
     * to another app. shareImage deletes files in it that are more than a day old each time it
     * runs, so catalog PDFs are pruned there too.
     */
    private static final String SHARED_IMAGE_DIR = "cabinet_ai_share";

    /**
     * Work done on io posts its results back through this handler, so views and fields are only
     * touched on the main thread.
     *
     * Posts background results back to the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Single thread, so tasks submitted here run one at a time in submission order.
     *
     * One thread, so logo decoding and image saving run one at a time, in the order they were
     * submitted.
     *
     * One background thread, so image decoding jobs run one at a time.
     *
     * A single thread runs uploads and image decoding one after another.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Every Volley request made here carries this tag, including the shop lookups in
     * refreshGallery, so onDestroy can cancel all of them at once with cancelAll.
     */
    private final Object requestTag = new Object();
    /**
     * Created in onCreate from the application context. onResume only refreshes when it exists,
     * because onCreate can finish early without a login before creating it.
     */
    private RequestQueue queue;
    /**
     * active is true only between onResume and onPause; refresh, later, the draft tick and
     * angle-batch continuation all stop when it is false. busy is true while the last status reply
     * listed a queued or running job.
     */
    private boolean active, busy;
    /**
     * Posted callbacks check this so results that arrive after teardown are not applied.
     *
     * destroyed is checked by posted work before it builds any dialog.
     */
    private boolean destroyed;
    /**
     * True while the result card is the main view. renderWizard then hides the hero, the wizard
     * footer and the optional project-heading and mode rows.
     */
    private boolean resultMode = false;
    /**
     * True while the gallery panel replaces the wizard on the design tab. refreshGallery,
     * applyInspiration and choosing a sample style all do nothing once it is false.
     */
    private boolean galleryHome = true;
    /**
     * Route of the new design being drafted: "photo", "plan", "mixed" or "text", or empty when no
     * new-design route is in progress. validateEntry uses it to decide which inputs a design needs
     * before it can continue.
     */
    private String entryRoute = "";
    // Design request, draft and angle-batch state.
    private boolean graphicalConfirmed = false;
    /**
     * Incremented on every gallery refresh. Reply callbacks compare the value they captured, so a
     * slow reply from an older refresh cannot repopulate the strip or bind shop details to tiles
     * that were replaced.
     */
    private int galleryGeneration = 0;
    /**
     * Blocks a second publish or revoke while one is in flight; both callbacks of
     * changePublication clear it, and publicationDialog refuses to open while it is set.
     */
    private boolean galleryChanging = false;
    /**
     * Captions for the bundled assets design_gallery/sample_NN.jpg, where NN is the index plus
     * one, so index 0 is sample_01.jpg and index 17 is sample_18.jpg. setupGallery and
     * showGalleryPreview open one asset per entry.
     */
    private final String[] sampleNames = {
            "مدرن سفید و چوب","نئوکلاسیک کرم","سبز زیتونی","مدرن تیره","چوب روشن مینیمال",
            "کلاسیک لوکس","سرمه‌ای جزیره‌دار","نئوکلاسیک U شکل","گردویی و سنگ",
            "مینیمال دوطرفه","آجری مدرن","سفید روشن","مدرن گرم جزیره‌دار",
            "کلاسیک عاجی","ذغالی مات","مدرن کنار پنجره","سبز کلاسیک","مینیمال روشن"};
    /**
     * One entry per sampleNames item, 18 in all, in the same order. Each value is an index into
     * STYLES, and only 0 to 3 are used.
     *
     * Spinner positions for each built-in sample, indexed by sample index. The values use the same
     * positions that inspirationStyle returns (0 modern, 1 classic, 2 neoclassic, 3 minimal). Any
     * lookup by sampleIndex here and in sampleNames needs an entry for every sample asset.
     */
    private final int[] sampleStyles = {
            0,2,2,3,3,1,2,2,0,3,0,2,0,1,3,0,1,3};
    /**
     * Local archive id of the draft, 32 hex characters from newProjectId. It links the draft file
     * to its CabinetProjectStore entry and is sent to the server as the chat project id for
     * drafts; an invalid value is replaced with a new id before saving or archiving.
     */
    private String draftProjectId = "";

    /**
     * Stays null if construction fails in initLocalDraft, so every archive path checks it before
     * use and reports the archive as unavailable instead.
     */
    private CabinetProjectStore projectStore;
    private CabinetBrandStore brandStore;
    /**
     * Set back to null when the saved draft cannot be read, which also switches autosave off for
     * the session because saveLocalDraft returns null without a store.
     */
    private CabinetDraftStore draftStore;
    /**
     * Root id whose versions renderHistory lists in full; an empty value collapses every project
     * to its summary row.
     */
    private String expandedProject = "";
    /**
     * Last inactive-draft job id that archiveFinishedInactiveDraft tried to archive, so status
     * polls arriving every few seconds do not retry the same job after a failed archive.
     */
    private String archiveStatusAttempt = "";
    /**
     * Mobile number captured in onCreate. sameDraftAccount compares it with the current one, and a
     * mismatch disables drafts, archives and network calls, and makes onResume finish the
     * activity.
     */
    private String draftAccount = "";
    /**
     * Request id of the draft's submission, written into the draft before submit so a retry after
     * an unclear outcome reuses the same id rather than creating a second job. restoreLocalDraft
     * keeps it only if it is exactly 32 lowercase hex characters.
     */
    private String draftJobId = "";
    /**
     * Answer typed for the current guide topic but not yet stored; showGuideChat moves its trimmed
     * text into guideAnswers at guidePosition when it is not blank.
     */
    private String guidePending = "";
    /**
     * The guide text last merged into the prompt, passed as the old part to
     * CabinetDesignGuide.merge the next time guide answers are merged.
     */
    private String guideApplied = "";
    /**
     * Advisor notes last merged into a draft prompt, used the same way as guideApplied when an
     * advisor brief is applied again.
     */
    private String advisorApplied = "";
    /**
     * Latest advisor brief and unsent composer text for the draft chat; both are saved in the
     * draft metadata and restored with it, and the brief feeds localAdvisorContext.
     */
    private String draftAdvisorBrief = "";
    private String draftAdvisorInput = "";
    /**
     * True while a local draft is the current working design; autosave, the draft-mode advisor and
     * the draft job id all depend on it. A saved draft can exist while this is false, and that is
     * when the resume button shows.
     */
    private boolean draftActive = false;
    /**
     * Set once a local draft has been restored, after which onRestoreInstanceState skips the
     * platform restore so widget state saved by the previous instance cannot overwrite restored
     * values.
     */
    private boolean restoredLocal = false;
    private boolean guideDone = false;
    /**
     * Set after a failed autosave so the status line shows the error and the failure toast appears
     * only once; a later successful write clears it.
     */
    private boolean draftSaveError = false;
    /**
     * localDraft is the newest snapshot, built or loaded; lastDraftWritten is the one last handed
     * to the store, compared with same() so identical snapshots are not written again.
     */
    private CabinetDraftCodec.Snapshot localDraft, lastDraftWritten;
    /**
     * Pending write or delete from draftStore. saveLocalDraft checks it for completion first,
     * updateDraftStatus shows it as in progress, and archiveCurrent waits on it.
     */
    private Future<?> draftWrite;
    /**
     * draftEpoch rises whenever the draft is reset or suspended; advisor callbacks and text
     * listeners capture it and stop writing draft fields once it differs. guidePosition is the
     * index of the current guide topic.
     */
    private int draftEpoch = 0, guidePosition = 0;
    /**
     * One answer per CabinetDesignGuide topic, null until answered; saveLocalDraft stores nulls as
     * empty strings so the array keeps its length.
     */
    private String[] guideAnswers = new String[CabinetDesignGuide.TOPICS.length];
    /**
     * Advisor chat turns for the draft, each a JSON object with role and text. restoreLocalDraft
     * loads at most 40 of them, and the reply handler trims the list back to 40.
     */
    private ArrayList<JSONObject> draftTurns = new ArrayList<>();

    /**
     * Autosave loop: every 1.8 seconds while resumed it saves without waiting on a pending write
     * and refreshes the draft status text. onResume posts it after removing any copy, and onPause
     * removes it; it also stops itself once inactive or destroyed.
     */
    private final Runnable draftTick = new Runnable() {
        @Override public void run() {
            if (!active || destroyed) return;
            // Non-immediate save, so if a previous write is still pending it is returned instead
            // of starting another write behind it.
            saveLocalDraft(false);
            updateDraftStatus();
            main.postDelayed(this, 1800L);
        }
    };
    /**
     * Set from the status reply; when false the advisor button hides and showAdvisor does nothing.
     */
    private boolean advisorEnabled;
    private boolean advisorBusy;
    /**
     * Advisor messages left on the plain advisor quota. Project chats may send even at zero, and
     * surveys and reviews need at least one.
     */
    private int advisorRemaining;
    /**
     * Bumped on every local change to advisorRemaining. refresh captures it before its request, so
     * a status reply that started before the change does not overwrite the newer count or the
     * wallet.
     */
    private long advisorQuotaRevision;
    /**
     * The open advisor dialog, dismissed in onDestroy. Its dismiss listener clears this field and
     * advisorUiRefresh only if it is still the same dialog, so a newer dialog keeps its refresh
     * hook.
     */
    private Dialog advisorDialog;
    // run whenever the advisor state or remaining count changes
    private Runnable advisorUiRefresh;
    /**
     * Only true when the advisor is enabled and the status reply also allows reviews.
     */
    private boolean reviewEnabled;
    private boolean highEnabled;
    /**
     * Logo opacity in percent for catalog PDFs, kept between 8 and 30 by the seek bar in
     * showCatalogBrand and loaded from the saved brand profile.
     */
    private int catalogOpacity = 18;
    /**
     * "revision" or "alternative"; it is sent as design_mode only when editing a selected job,
     * while a new design always sends "design".
     */
    private String designMode = "revision";
    /**
     * Project and customer names of the selected job, copied from the job list and shown by
     * updateMode.
     */
    private String selectedProject = "";
    private String selectedCustomer = "";
    /**
     * Credits per design at the chosen resolution. applyResolution keeps the last value when the
     * resolution has no listed cost, and applyStatus keeps it at least 1.
     */
    private int designCost = 1;

    /**
     * Chosen render size, normally a key of resolutionCosts; "4K" also switches proQuality to
     * high.
     */
    private String resolution = "2K";
    private boolean renderReady = false;
    /**
     * True once the user picked a resolution; applyStatus keeps that choice only while the server
     * still offers it, and otherwise falls back to the server default.
     */
    private boolean resolutionChosen = false;
    private boolean exporting = false;
    /**
     * enabled mirrors the server flag, and applyStatus finishes the activity when it is false;
     * submitting stays true from sending submit.php until its reply arrives.
     */
    private boolean enabled, submitting;
    private boolean salesEnabled;
    /**
     * Resolution to credit cost in the order the server listed them. Only 1K, 2K and 4K with 1 to
     * 100 credits are kept, so a row with 0 or 150 credits is dropped.
     */
    private final LinkedHashMap<String,Integer> resolutionCosts = new LinkedHashMap<>();
    /**
     * Advisor chat state for edits of existing designs, keyed by root id so each project keeps its
     * own turns, brief, unsent text and applied notes for the life of the activity.
     */
    private final LinkedHashMap<String,ArrayList<JSONObject>> revisionTurns = new LinkedHashMap<>();
    private final LinkedHashMap<String,String> revisionBriefs = new LinkedHashMap<>();
    private final LinkedHashMap<String,String> revisionInputs = new LinkedHashMap<>();
    private final LinkedHashMap<String,String> revisionApplied = new LinkedHashMap<>();
    /**
     * remaining is how many designs can be paid for now: free designs plus whole designs the
     * balance covers. freeRemaining and creditBalance come from the wallet block of the status or
     * advisor reply.
     */
    private int remaining, freeRemaining, creditBalance;
    /**
     * Credits charged once per project chat on the shared wallet, never below 1; it is only
     * updated while that wallet mode is on.
     */
    private int projectChatCost = 1;
    private boolean projectChatSharedWallet = false;
    /**
     * Credit packages and payment gateways from the last status reply, replaced with empty arrays
     * when missing so they are never null.
     */
    private JSONArray packages = new JSONArray();
    private JSONArray gateways = new JSONArray();
    private boolean purchasing = false;

    /**
     * Job list from the last status reply, kept in the order sent. jobById, history, archive
     * labels, the PDF picker and the engineering lookups all read it.
     */
    private JSONArray lastJobs = new JSONArray();
    /**
     * State of the first queued or running job, "queued" or "running", or empty when there is
     * none.
     */
    private String jobPhase = "";
    private TextView projectLabel;
    private Spinner style;
    private EditText prompt, projectName, customerName;

    /**
     * Cleared by the first status reply and by every local navigation that starts, opens or
     * restores a design.
     */
    private boolean firstStatus = true;
    /**
     * Job whose image is being downloaded, or null; loadedId is the job whose image bytes are in
     * resultJpeg.
     */
    private String loadingId;
    private String loadedId;
    /**
     * Job id from a notification intent, accepted only for the same account. applyStatus opens it
     * once if it succeeded and then clears it either way.
     */
    private String notificationJob;
    /**
     * Job being viewed or edited; null means the screen is working on a new design.
     */
    private String selectedId;
    /**
     * Job id the screen waits on after submitting or restarting. applyStatus opens it when it
     * succeeds and drops it when it fails.
     */
    private String awaitingId;
    /**
     * Root id of the selected job, used to group history, fill the PDF picker and key the edit
     * advisor's chat state.
     */
    private String currentRoot;
    private final Runnable poll = this::refresh;

    private ActivityResultLauncher<String> picker;
    private ActivityResultLauncher<String> referencePicker;
    private ActivityResultLauncher<String> saver;
    /**
     * Up to two extra reference photos, each normalized by normalizePhoto. They are sent inline or
     * uploaded as files "1" and "2", and saved with the draft.
     */
    private final ArrayList<byte[]> extraReferences = new ArrayList<>();
    /**
     * The main photo as normalized JPEG bytes, or null. resultJpeg holds the loaded design image
     * and is only meaningful while loadedId equals selectedId.
     */
    private byte[] inputJpeg;
    private byte[] resultJpeg;
    /**
     * savingImage is held only between launching the document saver and its result; catalogLogo is
     * the brand logo of the catalog dialog that is open.
     */
    private byte[] savingImage, catalogLogo;
    /**
     * imageGeneration invalidates result downloads that finish after a newer load or clear;
     * photoGeneration does the same for photo and reference decodes.
     */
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
    /**
     * autoReview is always sent as false, and applyStatus forces it off when the server disables
     * automatic review.
     */
    private boolean autoReview, autoReviewEnabled;
    /**
     * True while a photo or reference is being decoded on the io thread; it blocks submitting,
     * picking and every option dialog that checks canEditPro.
     */
    private boolean preparing;
    /**
     * Professional options sent in the pro block: camera view, lighting, quality and task, where
     * "same" and "normal" mean no change from the source image.
     */
    private String proView = "same";
    private String proLighting = "same";
    private String proQuality = "standard";
    private String proTask = "normal";
    /**
     * wizardStep runs 0 to 3 and indexes wizardSections and the stage chips; wizardTab runs 0 to 2
     * and indexes wizardPages and wizardTabs.
     */
    private int wizardStep = 0;
    private int wizardTab = 0;
    private boolean receivedStatus = false;
    /**
     * Sections, pages and tabs are indexed in step with wizardStep and wizardTab, so their lengths
     * must stay 4, 3 and 3 to match the loops in renderWizard.
     */
    private final int[] wizardSections = {R.id.cabAiStep1, R.id.cabAiStep2, R.id.cabAiStep3, R.id.cabAiStep4};
    private final int[] wizardPages = {R.id.cabAiDesignPage, R.id.cabAiHistoryPage, R.id.cabAiCreditsPage};
    private final int[] wizardTabs = {R.id.cabAiTabDesign, R.id.cabAiTabHistory, R.id.cabAiTabCredits};
    private TextView proSummary;
    private View communityHeading, communityScroller;
    private LinearLayout options;

    private TextView quota;
    /**
     * Rectangle drawn in DesignRegionView for a local edit, sent as edit_region. While set, submit
     * requires default view, default lighting, the normal task and no zone materials.
     */
    private int[] editRegion;
    private TextView status, attach, remove, walletView, purchasesView, buyView, mode, publishControl;
    private ImageButton add, send;
    private TextView share;

    private TextView costView;

    private Bitmap catalogPreviewBitmap;
    private ActivityResultLauncher<String> catalogLogoPicker;

    private ScrollView scroll;

    /**
     * Zone key to material description in insertion order; sent as the materials object and saved
     * in the draft metadata.
     */
    private final LinkedHashMap<String, String> zoneMaterials = new LinkedHashMap<>();
    /**
     * Indexes into ANGLE_NAMES still to be rendered in the current angle batch, removed from the
     * front one at a time.
     */
    private final ArrayDeque<Integer> pendingAngles = new ArrayDeque<>();
    /**
     * Resolution and per-view cost captured when the batch started; continueAngleBatch stops the
     * batch as soon as the current resolution or cost differs from them.
     */
    private String batchResolution = "";
    /**
     * Id of the batch request whose result must load before the next angle is sent; loadImage
     * passes each loaded id to continueAngleBatch, which compares it with this.
     */
    private String batchWaiting = "";
    /**
     * Parent job for every angle in a batch, so each view is derived from the same design rather
     * than from the previous angle's result.
     */
    private String batchRoot = "";
    private int batchCost = 0;
    /**
     * Set just before sendDesign inside a batch so sendDesign records the request id and budget
     * use; sendDesign or clearAngleBatch clears it.
     */
    private boolean batchStarting = false;
    /**
     * Paid and free counts for the batch, consulted before each angle is sent.
     */
    private CabinetAngleBudget batchBudget;
    /**
     * True while engineering_check.php is in flight, which blocks a second check and opening
     * another plan dialog.
     */
    private boolean engineeringChecking = false;

    /**
     * Confirmed plan fields and wall placement detail. Both are cleared by resetPro and when the
     * selected job disappears from the status list.
     */
    private JSONObject engineeringDraft, placementDraft;
    /**
     * Partly filled plan form saved from the dialog, holding fields, detail and stage. While it is
     * non-null the plan and mixed routes cannot pass validateEntry.
     */
    private JSONObject unfinishedPlan;
    /**
     * The open plan form and its shared stage array, set only while a draft is active so autosave
     * can capture the form's current contents.
     */
    private CabinetEngineeringForm draftForm;
    private int[] draftFormStage;
    /**
     * In-flight guards for the archive list, the history rebuild, the status poll and the logo
     * decode.
     */
    private boolean archiveLoading, rebuildingHistory, statusLoading, logoLoading;
    private boolean resultArchiveWarning;

    /**
     * True only for a new design on the plan or mixed route.
     */
    private boolean graphicalRoute() {
        return selectedId == null && ("plan".equals(entryRoute) || "mixed".equals(entryRoute));
    }

    /**
     * Orientation text from CabinetPlanGeometry for the confirmed layout, or empty when no plan is
     * confirmed.
     */
    private String graphicalOrientation() {
        return graphicalConfirmed && engineeringDraft != null
                ? CabinetPlanGeometry.orientation(engineeringDraft.optString("layout")) : "";
    }

    /**
     * A random UUID with its dashes removed, giving 32 lowercase hex characters.
     */
    private static String newProjectId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * An empty account never matches, so with no signed-in mobile every draft, archive and request
     * path does nothing.
     */
    private boolean sameDraftAccount() {
        return !draftAccount.isEmpty()
                && draftAccount.equals(OrderNotifications.mobile(this));
    }

    /**
     * Shown only on the design tab while a draft is open. The text follows the first true case in
     * order: no store, a save error, a pending write, and otherwise autosave active.
     */
    private void updateDraftStatus() {
        if (draftStatus == null) return;
        draftStatus.setVisibility(draftActive && wizardTab == 0 ? View.VISIBLE : View.GONE);
        String text = draftStore == null
                ? "ذخیره محلی در دسترس نیست"
                : draftSaveError
                ? "خطای ذخیره خودکار؛ فضای دستگاه را بررسی کنید"
                : draftWrite != null && !draftWrite.isDone()
                ? "در حال ذخیره پیش‌نویس روی دستگاه…"
                : "پیش‌نویس روی این دستگاه • ذخیره خودکار فعال";
        draftStatus.setText(text);
    }

    /**
     * Resume and delete appear only when a saved draft exists that is not currently open.
     */
    private void updateDraftButton() {
        updateDraftStatus();
        if (draftResume != null) draftResume.setVisibility(
                localDraft != null && !draftActive ? View.VISIBLE : View.GONE);
        if (draftDelete != null) draftDelete.setVisibility(
                localDraft != null && !draftActive ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the project, brand and draft stores for draftAccount and loads the saved draft. A
     * store that fails to build stays null; a draft that cannot be read, times out or belongs to
     * another owner leaves both draft fields null without deleting the file, which turns autosave
     * off for this session. With showRestore the draft is reopened at once.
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
            // Blocks the main thread for at most 3 seconds; a timeout counts as an unreadable
            // draft.
            localDraft = draftStore.load().get(3, TimeUnit.SECONDS);
            if (localDraft != null) {
                JSONObject meta = new JSONObject(localDraft.meta);
                // A draft written under a different owner is rejected the same way as a corrupt
                // one.
                if (!draftAccount.equals(meta.optString("owner"))) {
                    throw new IOException("owner");
                }
                draftProjectId = meta.optString("localProject");
                if (!CabinetProjectStore.validId(draftProjectId)) {
                    draftProjectId = newProjectId();
                }
                // Marking the loaded snapshot as already written stops the first autosave from
                // writing an unchanged draft again.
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

    /**
     * Deletes the saved draft and its archive entry after confirmation. It refuses while the draft
     * is open, for another account, or while a job is busy or being sent. Both deletes wait up to
     * 5 seconds on the main thread, and the fields are cleared only if both finish.
     */
    private void deleteLocalDraft() {
        if (draftActive || localDraft == null || draftStore == null) return;
        if (!sameDraftAccount() || busy || submitting) return;
        new CabinetUi.DialogBuilder(this)
                .setTitle("حذف پیش‌نویس روی این دستگاه؟")
                .setMessage("عکس‌ها، پلان و گفتگوی ذخیره‌شده فقط از این پیش‌نویس حذف می‌شوند. طرح‌های سرور، سفارش‌های در حال پردازش و اعتبار تغییر نمی‌کنند. ابتدا وضعیت ارسال قبلی را در تاریخچه بررسی کنید.")
                .setNegativeButton("انصراف", null)
                .setPositiveButton("حذف پیش‌نویس", (dialog, which) -> {
                    // Checked again because the account or draft state can change while the dialog
                    // is open.
                    if (!sameDraftAccount() || draftActive) return;
                    try {
                        if (projectStore != null && CabinetProjectStore.validId(draftProjectId)) {
                            // The archive entry goes first; if the draft delete then fails, the
                            // draft file is still there and the toast asks the user to check.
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
     * Clears guide answers, advisor chat, the partial plan and the draft job id. Bumping
     * draftEpoch stops advisor dialogs and text listeners opened for the previous draft from
     * writing into the new state.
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
     * Starts a new draft on the given route. With discard the current draft is archived first and
     * nothing changes if that fails, so the old draft is never lost; then all inputs are cleared.
     * Every start gets a new project id and an immediate save, which replaces the single draft
     * file on disk.
     */
    private void startLocalRoute(String route, boolean discard) {
        // Refused while a job runs, an advisor call is in flight, or the account changed.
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
        saveLocalDraft(true);
        updateDraftButton();
        // The plan route opens the plan dialog with afterSubmit true, so approving the plan moves
        // on through afterEntry without another tap.
        if ("plan".equals(route)) showEngineering(true);
    }

    /**
     * Copies the open plan form into unfinishedPlan: its fields, its placement detail and the
     * current stage read from the shared stage array, or 0 when there is none.
     */
    private void captureUnfinishedPlan() {
        if (!draftActive || draftForm == null || !sameDraftAccount()) return;
        try {
            JSONObject saved = new JSONObject();
            saved.put("fields", draftForm.draftFields());
            saved.put("detail", draftForm.draftPlacement());
            saved.put("stage", draftFormStage != null ? draftFormStage[0] : 0);
            unfinishedPlan = saved;
        } catch (Exception failed) {
            toast("ذخیره موقت فرم پلان ممکن نشد.");
        }
    }

    /**
     * Writes the draft snapshot and returns the store's Future, or null when no draft is open, no
     * store exists, a job is selected, the account differs, the views are not ready, or building
     * failed. A finished earlier write is checked first. An immediate save always builds a
     * snapshot, while a tick returns any pending write instead.
     */
    private Future<?> saveLocalDraft(boolean immediate) {
        if (!draftActive || draftStore == null || selectedId != null || !sameDraftAccount() || prompt == null) {
            return null;
        }
        // A failed previous write clears lastDraftWritten so the next save writes again even if
        // nothing changed.
        if (draftWrite != null && draftWrite.isDone()) {
            try {
                draftWrite.get();
                draftSaveError = false;
            } catch (Exception ignored) {
                lastDraftWritten = null;
                if (!draftSaveError) {
                    draftSaveError = true;
                    toast("ذخیره خودکار ناموفق بود؛ فضای دستگاه را بررسی کنید.");
                }
            }
            draftWrite = null;
        }
        // A tick never queues a second write behind one that is still running.
        if (!immediate && draftWrite != null) {
            return draftWrite;
        }
        // The open plan form is captured first so the partial plan in the metadata is current.
        captureUnfinishedPlan();
        try {
            JSONObject meta = new JSONObject();
            meta.put("owner", draftAccount);
            if (!CabinetProjectStore.validId(draftProjectId)) {
                draftProjectId = newProjectId();
            }
            meta.put("localProject", draftProjectId);
            meta.put("route", entryRoute);
            meta.put("step", wizardStep);
            meta.put("project", projectName.getText().toString());
            meta.put("customer", customerName.getText().toString());
            meta.put("prompt", prompt.getText().toString());
            meta.put("style", style.getSelectedItemPosition());
            meta.put("preserve", preserve.isChecked());
            meta.put("resolution", resolution);
            meta.put("resolutionChosen", resolutionChosen);
            meta.put("view", proView);
            meta.put("lighting", proLighting);
            meta.put("task", proTask);
            meta.put("autoReview", autoReview);
            meta.put("materials", new JSONObject(zoneMaterials));
            // org.json drops a key whose value is null, so a missing plan is stored as an absent
            // key and restoreLocalDraft reads it back as null.
            meta.put("engineering", engineeringDraft);
            meta.put("placement", placementDraft);
            meta.put("confirmed", graphicalConfirmed);
            meta.put("partial", unfinishedPlan);
            meta.put("job", draftJobId);
            meta.put("guidePosition", guidePosition);
            meta.put("guideDone", guideDone);
            // Unanswered topics are stored as empty strings so the array length still matches the
            // topic count.
            JSONArray answers = new JSONArray();
            for (String answer : guideAnswers) {
                answers.put(answer == null ? "" : answer);
            }
            meta.put("guideAnswers", answers);
            meta.put("guidePending", guidePending);
            meta.put("guideApplied", guideApplied);
            meta.put("advisorApplied", advisorApplied);
            meta.put("advisorBrief", draftAdvisorBrief);
            meta.put("advisorInput", draftAdvisorInput);
            JSONArray turns = new JSONArray();
            for (JSONObject turn : draftTurns) {
                turns.put(turn);
            }
            meta.put("turns", turns);
            CabinetDraftCodec.Snapshot snapshot = new CabinetDraftCodec.Snapshot(
                    meta.toString(), inputJpeg, extraReferences.toArray(new byte[0][]));
            // localDraft is updated even when the write is skipped, so archive code always sees
            // the latest state.
            localDraft = snapshot;
            // An identical snapshot is not rewritten, but callers still get a Future to wait on:
            // the pending write, or one already completed.
            if (snapshot.same(lastDraftWritten)) {
                return draftWrite == null ? CompletableFuture.completedFuture(null) : draftWrite;
            }
            lastDraftWritten = snapshot;
            draftWrite = draftStore.save(snapshot);
            return draftWrite;
        } catch (Exception ignored) {
            if (!draftSaveError) {
                draftSaveError = true;
                toast("ذخیره پیش‌نویس ممکن نشد.");
            }
            return null;
        }
    }

    /**
     * Saves the draft and closes it without deleting it, so the resume button appears. The form
     * references are dropped and the epoch bumped so any open dialog stops writing into it.
     */
    private void suspendLocalDraft() {
        if (!draftActive) {
            return;
        }
        saveLocalDraft(true);
        draftActive = false;
        draftForm = null;
        draftFormStage = null;
        draftEpoch++;
        updateDraftButton();
    }

    /**
     * Called when an awaited job succeeds. If it is this draft's own job, the draft is archived as
     * complete and its file deleted; if archiving fails, the draft is only suspended so nothing is
     * lost. A different job only suspends the draft.
     */
    private void finishLocalJob(String jobId) {
        if (!draftActive) {
            return;
        }
        if (jobId.equals(draftJobId)) {
            if (!archiveCurrent(true)) {
                suspendLocalDraft();
                toast("طرح آماده است؛ پیش‌نویس به دلیل خطای آرشیو روی دستگاه باقی ماند.");
                return;
            }
            draftActive = false;
            localDraft = lastDraftWritten = null;
            draftProjectId = "";
            if (draftStore != null) {
                // The delete Future is kept in draftWrite so the status line shows it and a later
                // archiveCurrent waits for it.
                draftWrite = draftStore.delete();
            }
            resetGuideState();
            updateDraftButton();
        } else {
            suspendLocalDraft();
        }
    }

    /**
     * Copies the current draft into the project archive and returns false on any failure, leaving
     * the draft as it was. An open draft is saved and waited on first; otherwise a pending write
     * is waited on. The archived metadata is marked completed when asked, when it already was, or
     * when its job is known to have succeeded. Each wait is 2 seconds on the caller's thread.
     */
    private boolean archiveCurrent(boolean complete) {
        if (localDraft == null && !draftActive) {
            return true;
        }
        if (projectStore == null || draftStore == null || !sameDraftAccount()) {
            toast("آرشیو در دسترس نیست؛ پیش‌نویس قبلی حفظ شد.");
            return false;
        }
        try {
            Future<?> pending;
            if (draftActive) {
                pending = saveLocalDraft(true);
                // A null Future means saveLocalDraft refused or failed, so there is nothing
                // reliable to archive.
                if (pending == null) {
                    throw new IOException("draft save");
                }
                pending.get(2L, TimeUnit.SECONDS);
            } else if ((pending = draftWrite) != null) {
                pending.get(2L, TimeUnit.SECONDS);
            }
            // The draft may have been deleted while waiting, leaving nothing to archive.
            if (localDraft == null) {
                return true;
            }
            JSONObject meta = new JSONObject(localDraft.meta);
            if (!draftAccount.equals(meta.optString("owner"))) {
                throw new IOException("owner");
            }
            if (!CabinetProjectStore.validId(draftProjectId)) {
                draftProjectId = newProjectId();
            }
            // The draft file is rewritten only when its stored project id differs from
            // draftProjectId, for example after an invalid id was replaced, so the draft and its
            // archive entry stay linked.
            boolean updatingArchive = draftProjectId.equals(meta.optString("localProject"));
            meta.put("localProject", draftProjectId);
            if (!updatingArchive) {
                CabinetDraftCodec.Snapshot linked = new CabinetDraftCodec.Snapshot(
                        meta.toString(), localDraft.photo, localDraft.refs);
                draftStore.save(linked).get(2L, TimeUnit.SECONDS);
                localDraft = linked;
                lastDraftWritten = linked;
            }
            JSONObject job = jobById(meta.optString("job"));
            // Once completed is true in the metadata it stays true in every later archive of the
            // same entry.
            meta.put("completed", complete
                    || meta.optBoolean("completed")
                    || job != null && "success".equals(job.optString("state")));
            CabinetDraftCodec.Snapshot archived = new CabinetDraftCodec.Snapshot(
                    meta.toString(), localDraft.photo, localDraft.refs);
            projectStore.save(draftProjectId, archived).get(2L, TimeUnit.SECONDS);
            return true;
        } catch (Exception ignored) {
            toast("آرشیو ذخیره نشد؛ فضای دستگاه یا سقف ۴۰ پرونده را بررسی کنید. پیش‌نویس قبلی حفظ شد.");
            return false;
        }
    }

    /**
     * Reads the archive list on the io thread, then shows one row for the current draft first, one
     * row per other entry, and a final row for saved result images. usable lines up with the rows
     * by index, with null standing for the current draft; the last row has no entry in usable.
     */
    private void showProjectArchive() {
        if (archiveLoading || projectStore == null || !sameDraftAccount()) {
            if (projectStore == null) {
                toast("آرشیو در دسترس نیست.");
            }
            return;
        }
        if (!(canEditPro() && !advisorBusy)) return;
        archiveLoading = true;
        // The store is captured so a later change of the field cannot affect the background read.
        CabinetProjectStore store = projectStore;
        io.execute(() -> {
            try {
                List<CabinetProjectStore.Entry> entries = store.list().get(10L, TimeUnit.SECONDS);
                main.post(() -> {
                    archiveLoading = false;
                    // State is checked again after the read because the account, a job or the
                    // advisor may have changed meanwhile.
                    if (destroyed || !sameDraftAccount() || !(canEditPro() && !advisorBusy)) {
                        return;
                    }
                    java.util.ArrayList<CabinetProjectStore.Entry> usable = new java.util.ArrayList<>();
                    java.util.ArrayList<String> labels = new java.util.ArrayList<>();
                    if (localDraft != null) {
                        usable.add(null);
                        String draftTitle = "پیش‌نویس جاری";
                        try {
                            JSONObject draftMeta = new JSONObject(localDraft.meta);
                            String draftProject = draftMeta.optString("project");
                            String draftCustomer = draftMeta.optString("customer");
                            if (!draftProject.isEmpty()) draftTitle = draftProject;
                            if (!draftCustomer.isEmpty()) draftTitle += " — " + draftCustomer;
                        } catch (Exception ignored) {
                        }
                        labels.add(draftTitle + "\nپیش‌نویس جاری • ادامه طراحی");
                    }
                    for (CabinetProjectStore.Entry entry : entries) {
                        // The archive entry belonging to the current draft is skipped because the
                        // draft row already represents it.
                        if (localDraft != null && entry.id.equals(draftProjectId)) continue;
                        usable.add(entry);
                        JSONObject archivedJob = jobById(entry.job);
                        boolean done = entry.completed || archivedJob != null && "success".equals(archivedJob.optString("state"));
                        labels.add((entry.project.isEmpty() ? "پروژه بدون عنوان" : entry.project)
                                + (entry.customer.isEmpty() ? "" : " — " + entry.customer)
                                + "\n" + (entry.unreadable ? "نیازمند بررسی" : done ? "پرونده تکمیل‌شده" : entry.job.isEmpty() ? "پیش‌نویس" : "دارای شناسه ارسال"));
                    }
                    // The results row sits at index usable.size(), so a click on it is handled
                    // before usable is indexed.
                    int archivedStart = labels.size();
                    labels.add("تصاویر ذخیره‌شده • طرح‌های نهایی");
                    new CabinetUi.DialogBuilder(this)
                            .setTitle("پرونده‌های روی این دستگاه")
                            .setItems(labels.toArray(new String[0]), (d, selected) -> {
                                if (!sameDraftAccount() || !canEditPro()) return;
                                if (selected == archivedStart) {
                                    showLocalResults();
                                    return;
                                }
                                CabinetProjectStore.Entry entry = usable.get(selected);
                                if (entry == null) {
                                    new CabinetUi.DialogBuilder(this)
                                            .setTitle("پیش‌نویس جاری")
                                            .setItems(new String[]{"ادامه طراحی", "حذف پیش‌نویس محلی"}, (dialog, action) -> {
                                                // Whether the draft is open is read at click time:
                                                // continuing shows the open wizard or restores the
                                                // saved draft, and deleting suspends an open draft
                                                // first so the guard in deleteLocalDraft passes.
                                                boolean draftLoaded = draftActive;
                                                if (action == 0) {
                                                    if (draftLoaded) showWizard(0, wizardStep);
                                                    else restoreLocalDraft();
                                                } else {
                                                    if (draftLoaded) suspendLocalDraft();
                                                    deleteLocalDraft();
                                                }
                                            })
                                            .setNegativeButton("بستن", null)
                                            .show();
                                    return;
                                }
                                showArchiveActions(entry);
                            })
                            .setNegativeButton("بستن", null)
                            .show();
                });
            } catch (Exception ignored) {
                main.post(() -> {
                    archiveLoading = false;
                    if (!destroyed) {
                        toast("خواندن آرشیو ممکن نشد؛ فایلی حذف نشده است.");
                    }
                });
            }
        });
    }

    /**
     * Builds parallel action and handler lists for one archive entry: view the server design only
     * when its job is known and succeeded, reopen or copy when readable, and always delete.
     * Finished entries can only be copied, because openArchived refuses to continue a completed
     * one.
     */
    private void showArchiveActions(CabinetProjectStore.Entry entry) {
        JSONObject archivedJob = jobById(entry.job);
        boolean done = entry.completed || archivedJob != null && "success".equals(archivedJob.optString("state"));
        java.util.ArrayList<String> actions = new java.util.ArrayList<>();
        java.util.ArrayList<Runnable> handlers = new java.util.ArrayList<>();
        if (archivedJob != null && "success".equals(archivedJob.optString("state"))) {
            actions.add("مشاهده طرح سرور");
            handlers.add(() -> openHistoryJob(archivedJob));
        }
        if (!entry.unreadable) {
            actions.add(done ? "استفاده مجدد از پلان و گفتگو (طرح جدید)" : "ادامه پیش‌نویس");
            handlers.add(() -> {
                if (done) {
                    new CabinetUi.DialogBuilder(this).setTitle("ساخت پیش‌نویس جدید از این پرونده؟")
                            .setMessage("پلان، عکس و گفتگو کپی می‌شوند؛ طرح قبلی و اعتبار تغییر نمی‌کنند. تولید تصویر جدید پس از تأیید هزینه انجام می‌شود.")
                            .setNegativeButton("انصراف", null)
                            .setPositiveButton("ایجاد کپی", (d, w) -> openArchived(entry, true)).show();
                } else openArchived(entry, false);
            });
        }
        actions.add("حذف نسخه محلی");
        handlers.add(() -> new CabinetUi.DialogBuilder(this).setTitle("حذف پرونده محلی؟")
                .setMessage("فقط عکس‌ها، پلان و گفتگوی ذخیره‌شده روی این دستگاه حذف می‌شوند. سفارش‌ها و اعتبار سرور تغییر نمی‌کنند.")
                .setNegativeButton("انصراف", null)
                .setPositiveButton("حذف", (d, w) -> {
                    // The entry linked to the current draft cannot be deleted here; the delete
                    // waits up to 5 seconds on the main thread.
                    if (sameDraftAccount()
                            && !entry.id.equals(draftProjectId)) {
                        try {
                            projectStore.delete(entry.id).get(5L, TimeUnit.SECONDS);
                            toast("پرونده محلی حذف شد.");
                        } catch (Exception ignored) {
                            toast("حذف تأیید نشد.");
                        }
                    }
                }).show());
        new CabinetUi.DialogBuilder(this)
                .setTitle(entry.project.isEmpty() ? "پرونده طراحی" : entry.project)
                .setItems(actions.toArray(new String[0]), (dialog, selected) -> handlers.get(selected).run())
                .setNegativeButton("بستن", null)
                .show();
    }

    /**
     * Saves a final image in the local result archive when its job is in the list and succeeded.
     * The store call starts at once, and an io task waits on it so a failure shows one warning per
     * activity.
     */
    private void rememberResult(String jobId, byte[] png) {
        if (projectStore == null || !sameDraftAccount()) return;
        JSONObject job = jobById(jobId);
        if (job == null || !"success".equals(job.optString("state"))) return;
        Future<?> saved = projectStore.saveResult(jobId, job.optString("root_id"),
                job.optString("project_name"), job.optString("customer_name"),
                job.optString("created_at"), png);
        io.execute(() -> {
            try {
                // Blocks the io thread without a timeout, so later io tasks wait behind this save.
                saved.get();
            } catch (Exception failure) {
                main.post(() -> {
                    if (destroyed || !sameDraftAccount() || resultArchiveWarning) return;
                    resultArchiveWarning = true;
                    toast("ذخیره محلی تصویر انجام نشد؛ ظرفیت ۴۰ تصویر یا فضای دستگاه را بررسی کنید.");
                });
            }
        });
    }

    /**
     * Lists locally saved results off the main thread, groups them by root design and shows one
     * row per group with its image count. A group with one version opens directly; otherwise a
     * second list picks the version by number and date.
     */
    private void showLocalResults() {
        if (projectStore == null || archiveLoading || !sameDraftAccount()) return;
        archiveLoading = true;
        io.execute(() -> {
            List<CabinetProjectStore.ResultEntry> entries;
            try {
                entries = projectStore.listResults().get(10, TimeUnit.SECONDS);
            } catch (Exception failure) {
                main.post(() -> {
                    archiveLoading = false;
                    if (!destroyed) toast("خواندن تصاویر ذخیره‌شده ممکن نشد.");
                });
                return;
            }
            main.post(() -> {
                archiveLoading = false;
                if (destroyed || !sameDraftAccount()) return;
                if (entries.isEmpty()) {
                    toast("تصویر نهایی ذخیره‌شده ندارید.");
                    return;
                }
                // Group saved results by their root design, keeping first-seen order.
                LinkedHashMap<String, ArrayList<CabinetProjectStore.ResultEntry>> groups =
                        new LinkedHashMap<>();
                for (CabinetProjectStore.ResultEntry entry : entries) {
                    // A group's label comes from its first entry, in the order the store returned
                    // them.
                    if (!groups.containsKey(entry.root)) groups.put(entry.root, new ArrayList<>());
                    groups.get(entry.root).add(entry);
                }
                ArrayList<ArrayList<CabinetProjectStore.ResultEntry>> ordered = new ArrayList<>(groups.values());
                String[] labels = new String[ordered.size()];
                for (int group = 0; group < ordered.size(); group++) {
                    CabinetProjectStore.ResultEntry first = ordered.get(group).get(0);
                    labels[group] = (first.project.isEmpty() ? "پروژه بدون عنوان" : first.project)
                            + (first.customer.isEmpty() ? "" : " — " + first.customer)
                            + "  •  " + faDigits(ordered.get(group).size()) + " تصویر";
                }
                new CabinetUi.DialogBuilder(this)
                        .setTitle("طرح‌های نهایی روی دستگاه")
                        .setItems(labels, (dialog, which) -> {
                            ArrayList<CabinetProjectStore.ResultEntry> versions = ordered.get(which);
                            if (versions.size() == 1) {
                                openLocalResult(versions.get(0));
                                return;
                            }
                            String[] versionLabels = new String[versions.size()];
                            for (int version = 0; version < versionLabels.length; version++) {
                                versionLabels[version] = "نسخه " + faDigits(version + 1)
                                        + " — " + CabinetUi.digits(versions.get(version).date);
                            }
                            new CabinetUi.DialogBuilder(this)
                                    .setTitle(labels[which])
                                    .setItems(versionLabels, (versionDialog, versionIndex) ->
                                            openLocalResult(versions.get(versionIndex)))
                                    .setNegativeButton("بستن", null)
                                    .show();
                        })
                        .setNegativeButton("بستن", null)
                        .show();
            });
        });
    }

    /**
     * Loads one saved image and decodes a preview no larger than 640 pixels on the io thread, then
     * shows it with delete and catalog actions. The bitmap is recycled when the dialog closes, or
     * at once if the activity is gone or the account changed.
     */
    private void openLocalResult(CabinetProjectStore.ResultEntry entry) {
        if (projectStore == null || archiveLoading || !sameDraftAccount()) return;
        archiveLoading = true;
        io.execute(() -> {
            byte[] bytes;
            final Bitmap bitmap;
            try {
                bytes = projectStore.loadResult(entry.id).get(10, TimeUnit.SECONDS);
                bitmap = smallCatalogPreview(bytes);
                if (bitmap == null) throw new IOException("image");
            } catch (Exception failure) {
                main.post(() -> {
                    archiveLoading = false;
                    if (!destroyed) toast("تصویر محلی قابل خواندن نیست.");
                });
                return;
            }
            main.post(() -> {
                archiveLoading = false;
                if (destroyed || !sameDraftAccount()) {
                    bitmap.recycle();
                    return;
                }
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageBitmap(bitmap);
                LinearLayout body = proForm();
                body.addView(imageView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp(300)));
                body.addView(galleryLabel("نسخه ذخیره‌شده روی دستگاه؛ اصلاح آنلاین به موجود بودن طرح روی سرور وابسته است.", false));
                AlertDialog preview = new CabinetUi.DialogBuilder(this)
                        .setTitle(entry.project.isEmpty() ? "طرح ذخیره‌شده" : entry.project)
                        .setView(body)
                        .setNegativeButton("بستن", null)
                        .setNeutralButton("حذف محلی", (dialog, which) ->
                                new CabinetUi.DialogBuilder(this)
                                        .setTitle("حذف تصویر از دستگاه؟")
                                        .setMessage("فقط نسخه محلی تصویر حذف می‌شود، نه طرح یا اعتبار سرور.")
                                        .setNegativeButton("انصراف", null)
                                        .setPositiveButton("حذف", (verify, answer) -> {
                                            if (!sameDraftAccount()) return;
                                            try {
                                                projectStore.deleteResult(entry.id).get(2, TimeUnit.SECONDS);
                                                toast("تصویر محلی حذف شد.");
                                            } catch (Exception failure) {
                                                toast("حذف تأیید نشد.");
                                            }
                                        }).show())
                        .setPositiveButton("کاتالوگ PDF", (dialog, which) -> {
                            // The local image is passed as the only preloaded catalog page with an
                            // empty id list, so showCatalogBrand writes the PDF without
                            // downloading anything.
                            if (exporting || logoLoading || !sameDraftAccount()) return;
                            ArrayList<byte[]> catalog = new ArrayList<>();
                            catalog.add(bytes);
                            showCatalogBrand(new ArrayList<>(), entry.project, entry.customer, bytes, catalog);
                        })
                        .create();
                preview.setOnDismissListener(dialog -> {
                    imageView.setImageDrawable(null);
                    bitmap.recycle();
                });
                preview.show();
            });
        });
    }

    /**
     * Opens an archive entry as the working draft after archiving the current one. A completed
     * entry opens only as a copy, which gets a new project id, no job id and completed false, so
     * the original archive entry is not overwritten. The snapshot is written to the draft store
     * and then restored; each wait is up to 5 seconds.
     */
    private void openArchived(CabinetProjectStore.Entry entry, boolean newProject) {
        if (!sameDraftAccount() || !canEditPro() || advisorBusy || archiveLoading) return;
        if (draftStore == null || projectStore == null || !archiveCurrent(false)) return;
        try {
            CabinetDraftCodec.Snapshot saved = projectStore.load(entry.id).get(5, TimeUnit.SECONDS);
            JSONObject meta = new JSONObject(saved.meta);
            JSONObject job = jobById(meta.optString("job"));
            boolean completed = meta.optBoolean("completed")
                    || (job != null && "success".equals(job.optString("state")));
            if (completed && !newProject) {
                toast("این پرونده تکمیل شده؛ گزینه ایجاد کپی را انتخاب کنید.");
                return;
            }
            if (newProject) {
                meta.put("localProject", newProjectId());
                meta.put("job", "");
                meta.put("completed", false);
            }
            CabinetDraftCodec.Snapshot opened = new CabinetDraftCodec.Snapshot(
                    meta.toString(), saved.photo, saved.refs);
            draftStore.save(opened).get(5, TimeUnit.SECONDS);
            draftActive = false;
            localDraft = opened;
            lastDraftWritten = opened;
            draftWrite = null;
            draftProjectId = meta.getString("localProject");
            restoreLocalDraft();
        } catch (Exception failure) {
            toast("باز کردن پرونده ممکن نشد؛ نسخه آرشیوی حذف نشده است.");
        }
    }

    /**
     * Rebuilds the whole editing state from localDraft. It checks the owner and route, clears
     * selection, options, guide state, result and photo, then applies saved values with clamping.
     * Any failure, including a photo that does not decode, returns to the gallery and leaves the
     * file on disk.
     */
    private void restoreLocalDraft() {
        if (localDraft == null || !sameDraftAccount() || !canEditPro() || advisorBusy) return;
        try {
            JSONObject meta = new JSONObject(localDraft.meta);
            if (!draftAccount.equals(meta.optString("owner"))) throw new IOException("owner");
            draftProjectId = meta.optString("localProject", draftProjectId);
            if (!CabinetProjectStore.validId(draftProjectId)) draftProjectId = newProjectId();
            String route = meta.optString("route");
            // Only the four known routes are accepted; anything else fails the restore.
            if (!Arrays.asList("photo", "plan", "mixed", "text").contains(route)) throw new IOException("route");
            // A restored draft is always a new design, so any open job is deselected.
            selectedId = null;
            awaitingId = null;
            currentRoot = null;
            selectedProject = "";
            selectedCustomer = "";
            editRegion = null;
            designMode = "revision";
            resetPro();
            resetGuideState();
            clearResult();
            clearPhoto();
            entryRoute = route;
            galleryHome = false;
            resultMode = false;
            firstStatus = false;
            draftActive = true;
            restoredLocal = true;
            projectName.setText(meta.optString("project"));
            customerName.setText(meta.optString("customer"));
            prompt.setText(meta.optString("prompt"));
            // A saved style outside 0 to 4 is clamped, so 9 becomes 4 and -2 becomes 0.
            style.setSelection(Math.max(0, Math.min(STYLES.length - 1, meta.optInt("style", 0))));
            preserve.setChecked(meta.optBoolean("preserve", true));
            resolution = meta.optString("resolution", "2K");
            resolutionChosen = meta.optBoolean("resolutionChosen");
            proView = meta.optString("view", "same");
            proLighting = meta.optString("lighting", "same");
            proTask = meta.optString("task", "normal");
            autoReview = meta.optBoolean("autoReview");
            JSONObject savedMaterials = meta.optJSONObject("materials");
            if (savedMaterials != null) {
                Iterator<String> keys = savedMaterials.keys();
                while (keys.hasNext()) {
                    String zone = keys.next();
                    zoneMaterials.put(zone, savedMaterials.optString(zone));
                }
            }
            engineeringDraft = meta.optJSONObject("engineering");
            placementDraft = meta.optJSONObject("placement");
            unfinishedPlan = meta.optJSONObject("partial");
            // A saved confirmation without a saved plan is ignored.
            graphicalConfirmed = meta.optBoolean("confirmed") && engineeringDraft != null;
            draftJobId = meta.optString("job");
            if (!draftJobId.matches("[a-f0-9]{32}")) draftJobId = "";
            // A kept job id is awaited again so the next status poll reports its outcome.
            if (!draftJobId.isEmpty()) awaitingId = draftJobId;
            // Clamped to 0 through the topic count, where the count itself means every topic was
            // passed.
            guidePosition = Math.max(0, Math.min(CabinetDesignGuide.TOPICS.length,
                    meta.optInt("guidePosition")));
            guideDone = meta.optBoolean("guideDone");
            JSONArray saved = meta.optJSONArray("guideAnswers");
            if (saved != null) {
                for (int answer = 0; answer < guideAnswers.length && answer < saved.length(); answer++) {
                    guideAnswers[answer] = saved.optString(answer);
                }
            }
            guidePending = meta.optString("guidePending");
            guideApplied = meta.optString("guideApplied");
            advisorApplied = meta.optString("advisorApplied");
            draftAdvisorBrief = meta.optString("advisorBrief");
            draftAdvisorInput = meta.optString("advisorInput");
            JSONArray savedTurns = meta.optJSONArray("turns");
            if (savedTurns != null) {
                // Loads at most 40 turns and stops at the first entry that is not an object.
                for (int index = 0; index < savedTurns.length() && index < 40; index++) {
                    JSONObject turn = savedTurns.optJSONObject(index);
                    if (turn == null) break;
                    draftTurns.add(turn);
                }
            }
            inputJpeg = localDraft.photo;
            if (inputJpeg != null) {
                Bitmap thumb = displayBitmap(inputJpeg);
                if (thumb == null) throw new IOException("photo");
                preview.setImageBitmap(thumb);
                preview.setVisibility(View.VISIBLE);
                remove.setVisibility(View.VISIBLE);
            }
            // resetPro already cleared the references, so these become the only ones after
            // restore.
            for (byte[] extra : localDraft.refs) {
                extraReferences.add(extra);
            }
            updateMode();
            updateProSummary();
            // showWizard clamps the saved step to 0..3.
            showWizard(0, meta.optInt("step", 0));
            updateControls();
            updateDraftButton();
            if (!draftJobId.isEmpty()) {
                toast("شناسه ارسال قبلی حفظ شده؛ وضعیت را از سرور بررسی کنید.");
            }
            if (unfinishedPlan != null) {
                toast("پلان نیمه‌تمام محفوظ است؛ از بخش اندازه‌گیری ادامه دهید.");
            }
        } catch (Exception ignored) {
            draftActive = false;
            galleryHome = true;
            entryRoute = "";
            resetPro();
            clearPhoto();
            prompt.setText("");
            projectName.setText("");
            customerName.setText("");
            showWizard(0, 0);
            updateDraftButton();
            toast("پیش‌نویس قابل بازیابی نبود؛ فایل قبلی حذف نشده است.");
        }
    }

    /**
     * Builds the advisor context for a draft chat within 1800 characters. The prefix is the plan
     * lock text plus a plan summary whose fixture list stops before passing 850 characters; the
     * brief adds guide answers, the question with applied notes and the previous summary. Example:
     * a 1200-character prefix leaves 600 for the brief, while a prefix over 1800 is cut alone.
     */
    private String localAdvisorContext(String question) {
        String prefix = CabinetDesignGuide.planLock(graphicalConfirmed)
                + "\nگفتگو فقط درباره انتخاب\u200cهای طراحی؛ سوالات پاسخ\u200cداده\u200cشده را تکرار نکن. هیچ ابعاد یا محل تجهیزی تغییر نده.\n";
        StringBuilder current = new StringBuilder();
        if (graphicalConfirmed && engineeringDraft != null) {
            current.append("پلان ثبت\u200cشده (mm): ")
                    .append(engineeringDraft.optString("layout"))
                    .append("؛ دیوارها: ").append(engineeringDraft.optJSONObject("walls"))
                    .append("؛ ابعاد: ").append(engineeringDraft.optJSONObject("dimensions"))
                    .append("؛ تجهیزات: ");
            JSONObject fixtures = engineeringDraft.optJSONObject("fixtures");
            if (fixtures != null) {
                Iterator<String> keys = fixtures.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    JSONObject item = fixtures.optJSONObject(name);
                    if (item == null) {
                        continue;
                    }
                    String part = name + "(" + item.optString("wall")
                            + "," + item.optInt("start") + "," + item.optInt("width") + "); ";
                    // Fixtures are appended whole or not at all, so the summary never ends inside
                    // one.
                    if (current.length() + part.length() > 850) {
                        break;
                    }
                    current.append(part);
                }
            }
            current.append("\nجزئیات کامل مهندسی در درخواست تولید تصویر محفوظ است.\n");
        }
        prefix += current.toString();
        String brief = CabinetDesignGuide.brief(guideAnswers)
                + "\nخواسته تکمیلی کاربر: "
                + CabinetDesignGuide.merge(CabinetDesignGuide.merge(question,
                guideApplied, ""), advisorApplied, "")
                + "\nخلاصه قبلی مشاور: " + draftAdvisorBrief;
        if (prefix.length() > 1800) {
            return safeContextPrefix(prefix, 1800);
        }
        return prefix + safeContextPrefix(brief,
                Math.max(0, Math.min(brief.length(), 1800 - prefix.length())));
    }

    /**
     * Opens the advisor for a draft. The first time, any pending guide answer is stored, guide
     * answers are merged into the prompt when the result fits MAX_USER_CHARS, and the guide is
     * marked done even when that merge is skipped.
     */
    private void showGuideChat() {
        if (!draftActive || selectedId != null || !canEditPro() || advisorBusy
                || !validateEntry(false)) {
            return;
        }
        if (!guideDone) {
            if (guidePosition < guideAnswers.length && !guidePending.trim().isEmpty()) {
                guideAnswers[guidePosition] = guidePending.trim();
            }
            String values = CabinetDesignGuide.suffix(guideAnswers);
            String candidate = CabinetDesignGuide.merge(
                    prompt.getText().toString(), guideApplied, values);
            if (candidate.length() <= MAX_USER_CHARS) {
                guideApplied = values;
                prompt.setText(candidate);
            }
            guideDone = true;
            saveLocalDraft(true);
        }
        showAdvisor();
    }

    /**
     * Restyles the wizard buttons in two ranks, primary and secondary backgrounds, then the option
     * tiles and the advisor button. Ids that are missing or not text views are skipped.
     */
    private void styleDesignerActions() {
        int[][] rows = {
                {R.id.cabAiNext, R.id.cabAiStartDesign, R.id.cabAiRevise, R.id.cabAiBuy},
                {R.id.cabAiPrev, R.id.cabAiZoom, R.id.cabAiAngles, R.id.cabAiCompare,
                        R.id.cabAiShare, R.id.cabAiResultToggle, R.id.cabAiRegion,
                        R.id.cabAiEngineeringReport,
                        R.id.cabAiReview, R.id.cabAiPdf, R.id.cabAiAlternative,
                        R.id.cabAiGuide, R.id.cabAiResolution,
                        R.id.cabAiPurchases, R.id.cabAiFinalBuy}
        };
        for (int rank = 0; rank < rows.length; rank++) {
            for (int id : rows[rank]) {
                View view = findViewById(id);
                if (!(view instanceof TextView)) {
                    continue;
                }
                TextView button = (TextView) view;
                button.setBackground(
                        CabinetUi.actionBackground(this, rank == 0));
                button.setMinHeight(dp(44));
                button.setMinimumHeight(dp(44));
                button.setPadding(dp(10), dp(6), dp(10), dp(6));
                button.setTextSize(13);
                button.setGravity(Gravity.CENTER);
                button.setElevation(0);
                button.setStateListAnimator(null);
                ViewGroup.LayoutParams layout = button.getLayoutParams();
                // Only fixed heights are replaced; MATCH_PARENT and WRAP_CONTENT are negative
                // constants and are left alone.
                if (layout != null && layout.height >= 0) {
                    layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    button.setLayoutParams(layout);
                }
            }
        }
        int[] modes = {R.id.cabAiPro, R.id.cabAiEngineering, R.id.cabAiMaterial,
                R.id.cabAiReferences, R.id.cabAiSurvey};
        for (int id : modes) {
            TextView mode = findViewById(id);
            mode.setMinHeight(dp(52));
            mode.setPadding(dp(10), dp(7), dp(10), dp(7));
            mode.setElevation(0);
            mode.setStateListAnimator(null);
        }
        TextView talk = findViewById(R.id.cabAiAdvisor);
        talk.setMinHeight(dp(44));
        talk.setPadding(dp(10), dp(6), dp(10), dp(6));
        talk.setTextSize(14);
        ((TextView) findViewById(R.id.cabAiAngles)).setText("انتخاب زاویه\u200cهای دیگر");
    }

    /**
     * Adds the gallery panel at index 1 and the draft status at index 2 of the design page, then
     * route buttons, sample cards, a hidden community strip and shortcut buttons. It also inserts
     * four buttons into the result card at fixed indexes; after inserts at 3, 4, 3 and 4 the order
     * is estimate at 3, price offers at 4, publish at 5 and materials at 6.
     */
    private void setupGallery() {
        LinearLayout main = findViewById(R.id.cabAiDesignPage);
        galleryPanel = new LinearLayout(this);
        galleryPanel.setOrientation(LinearLayout.VERTICAL);
        galleryPanel.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        main.addView(galleryPanel, 1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        draftStatus = galleryLabel("پیش\u200cنویس محلی", false);
        draftStatus.setVisibility(View.GONE);
        main.addView(draftStatus, 2, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        String[][] modes = {{"photo", "طراحی با عکس"}, {"plan", "طراحی با پلان"},
                {"mixed", "طراحی ترکیبی"}, {"text", "طراحی متنی"}};
        for (String[] mode : modes) {
            TextView action = galleryButton(mode[1]);
            action.setBackgroundResource(R.drawable.appearance_dark);
            action.setTextColor(0xFFF5CF61);
            action.setTextSize(17);
            action.setMinHeight(dp(48));
            action.setMinimumHeight(dp(48));
            action.setPadding(dp(12), dp(6), dp(12), dp(6));
            int icon = "photo".equals(mode[0]) ? R.drawable.appearance_ic_photo
                    : "plan".equals(mode[0]) ? R.drawable.appearance_ic_sheet
                    : "text".equals(mode[0]) ? R.drawable.appearance_ic_edit
                    : R.drawable.appearance_ic_parts;
            action.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    icon, 0, 0, 0);
            action.setCompoundDrawablePadding(dp(6));
            for (Drawable iconDrawable : action.getCompoundDrawablesRelative()) {
                if (iconDrawable != null) {
                    iconDrawable.setTint(0xFFF5CF61);
                }
            }
            galleryPanel.addView(action);
            action.setOnClickListener(v -> beginGalleryRoute(mode[0]));
        }

        TextView ideas = galleryLabel("الهام بگیرید", true);
        galleryPanel.addView(ideas);
        LinearLayout strip = galleryStrip(galleryPanel);
        for (int i = 0; i < sampleNames.length; i++) {
            Bitmap preview = null;
            try (InputStream input = getAssets().open(String.format(Locale.US,
                    "design_gallery/sample_%02d.jpg", i + 1))) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first two samples are decoded at half size and the rest at full size.
                options.inSampleSize = i < 2 ? 2 : 1;
                preview = BitmapFactory.decodeStream(input, null, options);
            } catch (IOException ignored) {
                // A broken sample should not prevent the workspace from opening.
            }
            int index = i;
            Bitmap image = preview;
            galleryCard(strip, sampleNames[i], preview,
                    () -> showGalleryPreview(sampleNames[index], image, index));
        }

        communityHeading = galleryLabel("طرح\u200cهای کاربران", true);
        galleryPanel.addView(communityHeading);
        communityStrip = galleryStrip(galleryPanel);
        // The strip's parent is the HorizontalScrollView made by galleryStrip; heading and
        // scroller stay hidden until refreshGallery adds a tile.
        communityScroller = (View) communityStrip.getParent();
        communityHeading.setVisibility(View.GONE);
        communityScroller.setVisibility(View.GONE);

        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        LinearLayout.LayoutParams actionsLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionsLayout.topMargin = dp(12);
        galleryPanel.addView(actions, actionsLayout);
        draftResume = compactGalleryButton("ادامه پیش\u200cنویس");
        draftResume.setTextSize(12);
        addCompact(actions, draftResume);
        draftResume.setOnClickListener(v -> restoreLocalDraft());
        // With no delete button here, updateDraftButton only toggles resume, and deletion goes
        // through the archive dialog.
        draftDelete = null;
        TextView projects = compactGalleryButton("پروژه\u200cهای من");
        projects.setTextSize(12);
        addCompact(actions, projects);
        projects.setOnClickListener(v -> {
            expandedProject = "";
            showWizard(1, 0);
            renderHistory(lastJobs);
        });
        TextView publications = compactGalleryButton("انتشارهای من");
        publications.setTextSize(12);
        addCompact(actions, publications);
        publications.setOnClickListener(v -> showMyPublications());
        updateDraftButton();

        publishControl = compactGalleryButton("انتشار عمومی / لغو انتشار");
        LinearLayout right = findViewById(R.id.cabAiResultCard);
        right.addView(publishControl, 3);
        publishControl.setOnClickListener(v -> publicationDialog());

        TextView materials = compactGalleryButton("بازار متریال و یراق\u200cآلات نزدیک");
        ((LinearLayout) findViewById(R.id.cabAiResultCard))
                .addView(materials, 4);
        materials.setOnClickListener(v -> startActivity(new Intent(this,
                MaterialBrowseActivity.class)));

        TextView estimate = compactGalleryButton("استعلام قیمت و سفارش ساخت کابینت");
        estimate.setTextSize(16);
        estimate.setMinimumHeight(dp(54));
        estimate.setTextColor(0xFFF5CF61);
        estimate.setBackgroundResource(R.drawable.appearance_navy_header);
        ((LinearLayout) findViewById(R.id.cabAiResultCard)).addView(estimate, 3);
        estimate.setOnClickListener(v -> {
            // Both result shortcuts need the selected job's image loaded, so loadedId must equal
            // selectedId.
            if (resultJpeg == null || loadedId == null || !loadedId.equals(selectedId)) {
                toast("ابتدا طرح آماده را باز کنید.");
                return;
            }
            startActivity(new Intent(this, MakerBrowseActivity.class)
                    .putExtra("cabinet_job", loadedId));
        });

        TextView similar = compactGalleryButton("پیشنهادهای قیمت همین طرح");
        ((LinearLayout) findViewById(R.id.cabAiResultCard)).addView(similar, 4);
        similar.setOnClickListener(v -> {
            if (loadedId == null || !loadedId.equals(selectedId)) {
                toast("ابتدا طرح آماده را باز کنید.");
                return;
            }
            startActivity(new Intent(this, CabinetOrdersActivity.class)
                    .putExtra("cabinet_job", loadedId)
                    .putExtra("compare_design", true));
        });
    }

    /**
     * Plain navy label; strong labels are 19sp bold and others 13sp.
     */
    private TextView galleryLabel(String text, boolean strong) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextSize(strong ? 19 : 13);
        label.setTextColor(CabinetUi.NAVY);
        label.setPadding(dp(8), dp(10), dp(8), dp(8));
        if (strong) {
            label.setTypeface(null, Typeface.BOLD);
        }
        return label;
    }

    /**
     * Full-width label with a soft background and 5dp vertical margins, used as a button.
     */
    private TextView galleryButton(String text) {
        TextView button = galleryLabel(text, true);
        button.setTextSize(15);
        button.setMinHeight(dp(44));
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.appearance_soft);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setMargins(0, dp(5), 0, dp(5));
        button.setLayoutParams(layout);
        button.setFocusable(true);
        return button;
    }

    /**
     * A smaller galleryButton with 13sp text and tighter padding.
     */
    private TextView compactGalleryButton(String text) {
        TextView button = galleryButton(text);
        button.setTextSize(13);
        button.setMinimumHeight(dp(44));
        button.setPadding(dp(8), dp(5), dp(8), dp(5));
        return button;
    }

    /**
     * Adds a button with weight 1 and zero width, so buttons in a row share its width equally.
     */
    private void addCompact(LinearLayout row, TextView button) {
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        layout.setMargins(dp(4), dp(3), dp(4), dp(3));
        row.addView(button, layout);
    }

    /**
     * Adds a horizontal scroll view to the parent and returns its inner row, which callers fill
     * with cards.
     */
    private LinearLayout galleryStrip(LinearLayout parent) {
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        scroll.addView(row, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    // Blurs the lower quarter of a copy by downscaling it and drawing it stretched back.
    private Bitmap highlight(Bitmap source) {
        if (source == null) return null;
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
        if (output == null) return source;
        int lower = height * 3 / 4;
        int lowerHeight = height - lower;
        Bitmap lowerBuffer = Bitmap.createBitmap(source, 0, lower, width, lowerHeight);
        Bitmap reflection = Bitmap.createScaledBitmap(lowerBuffer,
                Math.max(1, width / 25), Math.max(1, lowerHeight / 25), true);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(reflection, null, new Rect(0, lower, width, height), paint);
        return output;
    }

    private ImageView galleryCard(LinearLayout row, String caption, Bitmap preview,
                                  Runnable action) {
        return galleryCard(row, caption, preview, -1L, action);
    }

    /**
     * Adds a 190dp card with an image, a caption and, when publishedAgeSeconds is 0 or more, an
     * age line. The age is the server's value plus time elapsed since the card was made, redrawn
     * every 30 seconds; 90 seconds at creation shows 150 a minute later. Returns the image view.
     */
    private ImageView galleryCard(LinearLayout parent, String label, Bitmap image,
                                  long publishedAgeSeconds, Runnable onOpen) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(4), dp(4), dp(4), dp(4));
        card.setBackground(CabinetUi.surface(this, 0xffffffff, 0xffdde1e8, 12));
        card.setClipToOutline(true);
        card.setClipChildren(true);
        card.setClipToPadding(true);
        LinearLayout.LayoutParams cardParams =
                new LinearLayout.LayoutParams(dp(190), ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(dp(3), 0, dp(3), dp(4));
        parent.addView(card, cardParams);

        ImageView vectorImage = new ImageView(this);
        vectorImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        vectorImage.setBackground(CabinetUi.surface(this, 0xfff2f2f2, 0, 10));
        vectorImage.setClipToOutline(true);
        vectorImage.setImageBitmap(image);
        vectorImage.setContentDescription(label);
        card.addView(vectorImage, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(132)));

        TextView labelView = galleryLabel(label, false);
        labelView.setGravity(android.view.Gravity.CENTER);
        card.addView(labelView);
        if (publishedAgeSeconds >= 0) {
            TextView ageView = galleryLabel("", false);
            ageView.setTextSize(11f);
            ageView.setPadding(dp(3), 0, dp(3), dp(5));
            ageView.setGravity(android.view.Gravity.CENTER);
            card.addView(ageView);
            long receivedAt = SystemClock.elapsedRealtime();
            ageView.setText(CabinetGalleryAge.format(publishedAgeSeconds));
            // Keep the shown age current while the card is on screen.
            Runnable updateAge = new Runnable() {
                @Override public void run() {
                    // The loop ends once the card is detached or the activity is destroyed.
                    if (!ageView.isAttachedToWindow() || destroyed) return;
                    long elapsed = Math.max(0L, (SystemClock.elapsedRealtime() - receivedAt) / 1000L);
                    ageView.setText(CabinetGalleryAge.format(publishedAgeSeconds + elapsed));
                    ageView.postDelayed(this, 30_000L);
                }
            };
            ageView.postDelayed(updateAge, 30_000L);
        }
        card.setOnClickListener(view -> onOpen.run());
        card.setFocusable(true);
        return vectorImage;
    }
    /**
     * Shows a larger preview. For samples the asset is decoded again at full size, falling back to
     * the strip bitmap; only samples get the choose-style button.
     */
    private void showGalleryPreview(String title, Bitmap image, int sampleIndex) {
        Bitmap displayImage = image;
        if (sampleIndex >= 0) {
            try (java.io.InputStream stream = getAssets().open(
                    String.format(Locale.US, "design_gallery/sample_%02d.jpg", sampleIndex + 1))) {
                Bitmap jpeg = BitmapFactory.decodeStream(stream);
                if (jpeg != null) displayImage = jpeg;
            } catch (java.io.IOException ignored) {
            }
        }
        if (displayImage == null) return;
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(displayImage);
        preview.setAdjustViewBounds(true);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        CabinetUi.DialogBuilder dialog = new CabinetUi.DialogBuilder(this);
        dialog.setTitle(title)
                .setView(preview)
                .setNegativeButton("بستن", null);
        if (sampleIndex >= 0) {
            dialog.setPositiveButton("انتخاب این سبک", (picker, which) -> {
                // The choice applies only while still on the gallery, where no draft is open.
                if (!galleryHome) return;
                style.setSelection(sampleStyles[sampleIndex]);
                prompt.setText("طراحی با سبک " + sampleNames[sampleIndex] + "؛ ");
                toast("سبک انتخاب شد؛ روش طراحی را مشخص کنید.");
            });
        }
        dialog.show();
    }

    /**
     * Maps a style code to the spinner position; anything unknown becomes 4, the custom entry.
     */
    private int inspirationStyle(String value) {
        switch (value) {
            case "classic": return 1;
            case "neoclassic": return 2;
            case "minimal": return 3;
            case "modern": return 0;
            default: return 4;
        }
    }

    /**
     * Applies a gallery style to the spinner and seeds the prompt only when it is empty.
     */
    private void applyInspiration(String style) {
        if (!galleryHome || !sameDraftAccount()) return;
        this.style.setSelection(inspirationStyle(style));
        if (prompt.length() == 0) prompt.setText("طراحی با سبک " + galleryStyle(style) + "؛ ");
        toast("سبک انتخاب شد؛ عکس یا پلان فضای خود را وارد کنید.");
    }

    /**
     * Reloads the community strip. Up to 12 items are shown, each needing a 32-character hex id
     * and a base64 image of at most 90000 bytes that decodes. Items with a business id above 0
     * also fire a shop lookup that binds shop details to the tile. Replies from an older refresh
     * or after leaving the gallery are dropped.
     */
    private void refreshGallery() {
        if (communityStrip == null || destroyed || !galleryHome) return;
        int generation = ++galleryGeneration;
        communityStrip.removeAllViews();
        if (communityHeading != null) communityHeading.setVisibility(View.GONE);
        if (communityScroller != null) communityScroller.setVisibility(View.GONE);
        rawRequest(Request.Method.GET, "gallery_inspiration.php", null, response -> {
            // Responses from an older refresh are ignored.
            if (generation != galleryGeneration || !galleryHome) return;
            communityStrip.removeAllViews();
            JSONArray items = response.optJSONArray("items");
            if (items == null) return;
            for (int index = 0; index < items.length() && index < 12; index++) {
                JSONObject item = items.optJSONObject(index);
                if (item == null) continue;
                String id = item.optString("id");
                if (!id.matches("[a-f0-9]{32}")) continue;
                String style = item.optString("style");
                String label = "طرح الهام\u200cبخش • " + galleryStyle(style);
                Bitmap imageBitmap = null;
                try {
                    byte[] vector = Base64.decode(item.optString("image"), 0);
                    // The size cap is checked before decoding, so an oversized image is skipped
                    // without allocating a bitmap.
                    if (vector.length <= 90_000) imageBitmap = BitmapFactory.decodeByteArray(vector, 0, vector.length);
                } catch (Exception ignored) {
                }
                if (imageBitmap == null) continue;
                int publishedBusinessId = item.optInt("business_id");
                JSONObject tileInfo = new JSONObject();
                try {
                    tileInfo.put("name", label);
                    tileInfo.put("shop_id", publishedBusinessId);
                } catch (Exception ignored) {
                }
                // Each tile gets the info object, the decoded image, an action opening a dialog to
                // apply the style, and an action opening the shop's storefront.
                ShowcaseTile tile = new ShowcaseTile(this, communityStrip, tileInfo, false, true,
                        imageBitmap, () -> new CabinetUi.DialogBuilder(this)
                        .setTitle(label).setMessage("این نمونه فقط برای الهام است. برای طراحی، عکس یا پلان خودتان و تأیید هزینه لازم است.")
                        .setNegativeButton("بستن", null)
                        .setPositiveButton("طراحی با این سبک", (dialog, which) -> applyInspiration(style))
                        .show(), () -> ParvazStorefront.open(this, publishedBusinessId, "", null),
                        () -> {}, () -> {});
                communityStrip.addView(tile.view);
                // The shop lookup is a form POST to another API path, with no retries, a 15 second
                // timeout and the shared tag so onDestroy cancels it.
                if (publishedBusinessId > 0) {
                    com.android.volley.toolbox.StringRequest shopRequest =
                            new com.android.volley.toolbox.StringRequest(Request.Method.POST,
                            com.example.myapplication.ApiConfig.api(this, "cabinet_market/gallery_shop.php"),
                            shopBody -> {
                                // The tile may belong to a strip that has since been rebuilt, so
                                // generation and gallery state are checked again.
                                if (generation != galleryGeneration || destroyed || !galleryHome
                                        || !sameDraftAccount()) return;
                                try {
                                    JSONObject shopResponse = new JSONObject(shopBody);
                                    if (shopResponse.optInt("status") == 1) {
                                        tile.bindDesignShop(shopResponse.optJSONObject("shop"));
                                    }
                                } catch (Exception ignored) {
                                }
                            }, ignored -> {
                            }) {
                        @Override
                        protected java.util.Map<String, String> getParams() {
                            return java.util.Collections.singletonMap(
                                    "business_id", String.valueOf(publishedBusinessId));
                        }
                    };
                    shopRequest.setTag(requestTag);
                    shopRequest.setShouldCache(false);
                    shopRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                            15_000, 0, 1f));
                    queue.add(shopRequest);
                }
                if (communityHeading != null) communityHeading.setVisibility(View.VISIBLE);
                if (communityScroller != null) communityScroller.setVisibility(View.VISIBLE);
            }
        }, error -> {
            if (generation != galleryGeneration) return;
            communityStrip.removeAllViews();
            if (communityHeading != null) communityHeading.setVisibility(View.GONE);
            if (communityScroller != null) communityScroller.setVisibility(View.GONE);
        });
    }

    private String galleryStyle(String style) {
        switch (style) {
            case "classic": return "کلاسیک";
            case "neoclassic": return "نئوکلاسیک";
            case "modern": return "مدرن";
            case "minimal": return "مینیمال";
            default: return "سفارشی";
        }
    }

    /**
     * Lists this account's published designs and offers to revoke one. Names come from the known
     * job list, falling back to the first 8 characters of the id; items without a valid id are
     * skipped.
     */
    private void showMyPublications() {
        rawRequest(Request.Method.GET, "gallery.php?action=mine", null, response -> {
            JSONArray items = response.optJSONArray("items");
            if (items == null || items.length() == 0) {
                toast("طرح منتشرشده\u200cای ندارید.");
                return;
            }
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            for (int index = 0; index < items.length(); index++) {
                JSONObject item = items.optJSONObject(index);
                if (item == null) continue;
                String id = item.optString("job_id");
                if (!id.matches("[a-f0-9]{32}")) continue;
                JSONObject loadedJob = jobById(id);
                String name = loadedJob == null ? "طرح " + id.substring(0, 8)
                        : loadedJob.optString("project_name", "طرح");
                ids.add(id);
                labels.add(name + " — " + CabinetUi.digits(item.optString("published_at")));
            }
            if (ids.isEmpty()) return;
            new CabinetUi.DialogBuilder(this).setTitle("انتشارهای من • انتخاب برای لغو")
                    .setItems(labels.toArray(new String[0]), (picker, which) -> confirmRevoke(ids.get(which)))
                    .setNegativeButton("بستن", null)
                    .show();
        }, error -> toast("گالری کاربران در دسترس نیست."));
    }

    private void confirmRevoke(String jobId) {
        new CabinetUi.DialogBuilder(this).setTitle("لغو انتشار")
                .setMessage("این طرح از گالری حذف می\u200cشود، اما پروژه و اعتبار شما تغییر نمی\u200cکند. نسخه\u200cهایی که دیگران قبلاً دیده یا ذخیره کرده\u200cاند قابل پس\u200cگرفتن نیستند.")
                .setNegativeButton("انصراف", null)
                .setPositiveButton("لغو انتشار", (dialog, which) -> changePublication(jobId, false)).show();
    }

    /**
     * Checks whether the loaded design is already published. If so the management options open;
     * otherwise a consent dialog publishes it. Replies are ignored once another design has been
     * opened.
     */
    private void publicationDialog() {
        if (galleryChanging || loadedId == null || !loadedId.equals(selectedId) || resultJpeg == null) return;
        String jobId = loadedId;
        rawRequest(Request.Method.GET, "gallery.php?action=mine", null, response -> {
            if (!jobId.equals(loadedId) || !jobId.equals(selectedId)) return;
            JSONArray items = response.optJSONArray("items");
            boolean published = false;
            if (items != null) for (int index = 0; index < items.length(); index++) {
                JSONObject item = items.optJSONObject(index);
                if (item != null && jobId.equals(item.optString("job_id"))) { published = true; break; }
            }
            if (published) {
                publishedOptions(jobId);
                return;
            }
            new CabinetUi.DialogBuilder(this).setTitle("رضایت برای انتشار عمومی در برنامه")
                    .setMessage("فقط تصویر نهایی همین طرح برای سایر کاربران برنامه نمایش داده می\u200cشود. عکس اولیه، شماره موبایل، نام مشتری و توضیحات منتشر نمی\u200cشوند. تأیید می\u200cکنم حق انتشار تصویر را دارم و تصویر فاقد اطلاعات شخصی یا محرمانه است. امکان لغو انتشار از بخش انتشارهای من وجود دارد؛ حذف نسخه\u200cهای قبلاً ذخیره\u200cشده توسط دیگران ممکن نیست.")
                    .setNegativeButton("خصوصی بماند", null).setPositiveButton("انتشار طرح", (dialog, which) -> {
                if (jobId.equals(loadedId) && jobId.equals(selectedId)) changePublication(jobId, true);
            }).show();
        }, error -> toast("وضعیت انتشار قابل دریافت نیست."));
    }

    /**
     * Rows map in order to linking a shop, unlinking it and revoking the publication.
     */
    private void publishedOptions(String jobId) {
        new CabinetUi.DialogBuilder(this).setTitle("مدیریت انتشار طرح")
                .setItems(new String[]{"اتصال فروشگاه پرواز به پشت کارت", "حذف ارتباط فروشگاه از طرح", "لغو انتشار طرح"},
                        (dialog, which) -> {
                    if (which == 0) chooseGalleryShop(jobId);
                    else if (which == 1) applyGalleryShop(jobId, null);
                    else confirmRevoke(jobId);
                }).setNegativeButton("بستن", null).show();
    }

    /**
     * Needs a connected order account. Lists the account's shops with ids above 0, and after a
     * pick and consent requests a proof ticket and links the shop with it. Each OrderClient is
     * closed in both its success and failure callbacks.
     */
    private void chooseGalleryShop(String jobId) {
        if (!OrderClient.connected(this)) {
            new CabinetUi.DialogBuilder(this)
                    .setTitle("اتصال حساب پرواز")
                    .setMessage("ابتدا حساب تأییدشده پرواز خود را متصل کنید، سپس دوباره همین طرح را انتخاب کنید.")
                    .setNegativeButton("انصراف", null)
                    .setPositiveButton("اتصال", (d, w) -> startActivity(
                            new Intent(this, CabinetOrdersActivity.class)
                                    .putExtra("storefront_connect_only", true)))
                    .show();
            return;
        }
        OrderClient client = new OrderClient(this);
        client.galleryShops(ok -> {
            client.close();
            if (destroyed) {
                return;
            }
            JSONArray shops = ok.optJSONArray("items");
            if (shops == null || shops.length() == 0) {
                toast("فروشگاه عمومی متعلق به این حساب پیدا نشد.");
                return;
            }
            ArrayList<String> names = new ArrayList<>();
            ArrayList<Integer> ids = new ArrayList<>();
            for (int i = 0; i < shops.length(); i++) {
                JSONObject shop = shops.optJSONObject(i);
                if (shop != null && shop.optInt("id") > 0) {
                    names.add(shop.optString("name"));
                    ids.add(shop.optInt("id"));
                }
            }
            new CabinetUi.DialogBuilder(this)
                    .setTitle("فروشگاه متعلق به شما")
                    .setItems(names.toArray(new String[0]), (d, which) ->
                            new CabinetUi.DialogBuilder(this)
                                    .setTitle("اجازه نمایش فروشگاه کنار طرح")
                                    .setMessage("با تأیید شما، نام، لوگو و اعتبارسنجی عمومی این فروشگاه در پشت کارت طرح منتشر می\u200cشود. اتصال هر زمان قابل حذف است.")
                                    .setNegativeButton("انصراف", null)
                                    .setPositiveButton("تأیید اتصال", (confirm, ignored) -> {
                                        OrderClient proofClient = new OrderClient(this);
                                        proofClient.galleryShopProof(jobId, ids.get(which),
                                                proof -> {
                                                    proofClient.close();
                                                    if (!destroyed) {
                                                        applyGalleryShop(jobId, proof.optString("ticket"));
                                                    }
                                                }, (message, ignored2) -> {
                                                    proofClient.close();
                                                    if (!destroyed) {
                                                        toast(message);
                                                    }
                                                });
                                    }).show())
                    .setNegativeButton("بستن", null)
                    .show();
        }, (message, ignored) -> {
            client.close();
            if (!destroyed) {
                toast(message);
            }
        });
    }

    /**
     * A null ticket unlinks the shop; a ticket links it and records consent.
     */
    private void applyGalleryShop(String jobId, String ticket) {
        JSONObject body = new JSONObject();
        try {
            body.put("job_id", jobId);
            if (ticket != null) {
                body.put("ticket", ticket);
                body.put("consent", true);
            }
        } catch (Exception ignored) {
            return;
        }
        rawRequest(Request.Method.POST, "gallery.php?action=" +
                        (ticket == null ? "unlink_shop" : "link_shop"), body,
                ok -> {
                    toast(ticket == null ? "ارتباط فروشگاه حذف شد." : "فروشگاه به طرح متصل شد.");
                    refreshGallery();
                }, error -> toast(message(error)));
    }

    /**
     * Publishes or revokes through gallery.php, with consent version 1 for publishing.
     * galleryChanging blocks repeats and is cleared in both callbacks, and success reloads the
     * gallery.
     */
    private void changePublication(String jobId, boolean publish) {
        if (galleryChanging) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("job_id", jobId);
            if (publish) {
                body.put("consent", true);
                body.put("consent_version", 1);
            }
        } catch (Exception ignored) {
            return;
        }
        galleryChanging = true;
        rawRequest(Request.Method.POST,
                "gallery.php?action=" + (publish ? "publish" : "revoke"), body,
                ok -> {
                    galleryChanging = false;
                    toast(publish ? "طرح در گالری منتشر شد." : "انتشار لغو شد.");
                    refreshGallery();
                }, error -> {
                    galleryChanging = false;
                    toast(message(error));
                });
    }

    /**
     * Starts a route from the gallery. With a saved draft that is not open the user chooses
     * between resuming it and starting new, which archives the old draft first.
     */
    private void beginGalleryRoute(String route) {
        if (!canEditPro() || selectedId != null) {
            toast("ابتدا طرح جدید را انتخاب کنید یا منتظر پایان درخواست بمانید.");
            return;
        }
        if (localDraft != null && !draftActive) {
            new CabinetUi.DialogBuilder(this)
                    .setTitle("طراحی جدید")
                    .setMessage("پیش\u200cنویس قبلی حفظ می\u200cشود.")
                    .setNegativeButton("انصراف", null)
                    .setNeutralButton("ادامه قبلی", (d, w) -> restoreLocalDraft())
                    .setPositiveButton("طرح جدید", (d, w) ->
                            startLocalRoute(route, true))
                    .show();
            return;
        }
        startLocalRoute(route, false);
    }

    /**
     * Returns true when the new design has what its route needs: a photo for photo and mixed, and
     * a confirmed, complete, valid plan for plan and mixed. Edits and route-less states pass. With
     * notify, a plan problem opens the plan dialog instead of only a toast.
     */
    private boolean validateEntry(boolean notify) {
        if (selectedId != null || entryRoute.isEmpty()) {
            return true;
        }
        if (("photo".equals(entryRoute) || "mixed".equals(entryRoute))
                && inputJpeg == null) {
            toast("ابتدا عکس فضای آشپزخانه را انتخاب کنید.");
            showWizard(0, 0);
            return false;
        }
        if ("plan".equals(entryRoute) || "mixed".equals(entryRoute)) {
            if (engineeringDraft == null || !graphicalConfirmed
                    || unfinishedPlan != null) {
                if (notify) showEngineering(true);
                else toast("ابتدا پلان مهندسی را تکمیل و تأیید کنید.");
                return false;
            }
            try {
                validatePlan(engineeringDraft);
            } catch (IllegalArgumentException invalid) {
                toast(invalid.getMessage());
                if (notify) showEngineering(true);
                return false;
            }
        }
        return true;
    }

    /**
     * Moves to step 1, saves at once, and opens the guide chat the first time.
     */
    private void afterEntry() {
        showWizard(0, 1);
        saveLocalDraft(true);
        if (!guideDone) showGuideChat();
    }

    /**
     * Recycles the previous logo preview before decoding the new one, then sets alpha from the
     * opacity, so 18 percent gives 0.18.
     */
    private void updateCatalogLogoPreview(int opacity) {
        if (catalogLogoPreview == null) {
            return;
        }
        catalogLogoPreview.setImageDrawable(null);
        if (catalogPreviewBitmap != null) {
            catalogPreviewBitmap.recycle();
            catalogPreviewBitmap = null;
        }
        if (catalogLogo != null) {
            catalogPreviewBitmap = BitmapFactory.decodeByteArray(
                    catalogLogo, 0, catalogLogo.length);
            catalogLogoPreview.setImageBitmap(catalogPreviewBitmap);
        }
        catalogLogoPreview.setAlpha(opacity / 100f);
        if (catalogLogoLabel != null) {
            catalogLogoLabel.setText(catalogLogo == null ? "بدون لوگو"
                    : "لوگوی اختصاصی • وسط صفحه");
        }
    }

    /**
     * Linear search of lastJobs by id; a null id or no match gives null.
     */
    private JSONObject jobById(String id) {
        if (id == null) {
            return null;
        }
        for (int i = 0; i < lastJobs.length(); i++) {
            JSONObject item = lastJobs.optJSONObject(i);
            if (item != null && id.equals(item.optString("id"))) {
                return item;
            }
        }
        return null;
    }

    /**
     * Joins up to three parts with bullets: a known quality, a non-default view and the charge
     * when spent. A 2K front view charged 3 credits gives all three, and a free charge shows one
     * free design instead of a credit count.
     */
    private String jobDetails(JSONObject job) {
        if (job == null) {
            return "";
        }
        String jobResolution = job.optString("resolution", "");
        String viewName = job.optString("view", "same");
        StringBuilder details = new StringBuilder();
        if ("1K".equals(jobResolution) || "2K".equals(jobResolution)
                || "4K".equals(jobResolution)) {
            details.append("کیفیت \u2066").append(jobResolution).append("\u2069");
        }
        if (!"same".equals(viewName) && !viewName.isEmpty()) {
            if (details.length() > 0) {
                details.append(" • ");
            }
            details.append(viewLabel(viewName));
        }
        if ("spent".equals(job.optString("charge_state"))) {
            if (details.length() > 0) {
                details.append(" • ");
            }
            details.append("free".equals(job.optString("charge_kind"))
                    ? "یک طراحی رایگان"
                    : faDigits(job.optInt("charge_credits"))
                    + " اعتبار مصرف\u200cشده");
        }
        return details.toString();
    }

    /**
     * Shows progress as four numbered steps: send, queue, process, receive. Preparing or
     * submitting marks step 0, downloading an image step 3, a running job step 2, otherwise step
     * 1; with nothing in progress the view hides.
     */
    private void updateJobPhase() {
        TextView phase = findViewById(R.id.cabAiJobPhase);
        if (phase == null) {
            return;
        }
        String text = submitting || preparing
                ? "آماده\u200cسازی و ارسال درخواست"
                : loadingId != null ? "دریافت تصویر"
                : busy ? "running".equals(jobPhase)
                ? "پردازش تصویر توسط هوش مصنوعی"
                : "در صف طراحی" : "";
        phase.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        if (text.isEmpty()) {
            return;
        }
        int active = submitting || preparing ? 0
                : loadingId != null ? 3
                : "running".equals(jobPhase) ? 2 : 1;
        String[] labels = {"ارسال", "صف", "پردازش", "دریافت"};
        StringBuilder visible = new StringBuilder(text + "\n");
        int[] starts = new int[4];
        int[] ends = new int[4];
        for (int i = 0; i < labels.length; i++) {
            if (i > 0) {
                visible.append("  ←  ");
            }
            starts[i] = visible.length();
            visible.append(faDigits(i + 1)).append(" ")
                    .append(labels[i]);
            ends[i] = visible.length();
        }
        // Highlight the active step
        SpannableString spannable = new SpannableString(visible.toString());
        int colour = 0xFF9B741A;
        spannable.setSpan(new ForegroundColorSpan(colour), starts[active],
                ends[active], SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                starts[active], ends[active],
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        phase.setText(spannable);
    }

    /**
     * Leaves the gallery and any route and shows the result card at step 0.
     */
    private void openResult() {
        galleryHome = false;
        entryRoute = "";
        resultMode = true;
        showWizard(0, 0);
    }

    /**
     * Moves from the result to the request step so a change can be written.
     */
    private void startRevision() {
        if (loadedId == null || busy || submitting || preparing) {
            return;
        }
        resultMode = false;
        showWizard(0, 1);
        prompt.requestFocus();
    }

    private String qualityLabel(String value) {
        if ("1K".equals(value)) {
            return "اقتصادی";
        }
        if ("4K".equals(value)) {
            return "حرفه\u200cای";
        }
        return "استاندارد";
    }

    /**
     * Recomputes cost and remaining designs for the chosen resolution. remaining is free designs
     * plus whole designs the balance covers; 1 free, 7 credits and cost 3 give 1 + 2 = 3. It is 0
     * when rendering is not ready or the resolution has no cost.
     */
    private void applyResolution() {
        Integer cost = resolutionCosts.get(resolution);
        if (cost != null) {
            designCost = cost;
        }
        remaining = !renderReady || cost == null ? 0
                : freeRemaining + (creditBalance / designCost);
        proQuality = "4K".equals(resolution) ? "high" : "standard";
        TextView selector = findViewById(R.id.cabAiResolution);
        selector.setText(!renderReady || cost == null
                ? "تصویرساز هنوز آماده نیست"
                : "کیفیت طراحی: " + qualityLabel(resolution)
                + " — \u2066" + resolution + "\u2069 | "
                + faDigits(designCost) + " اعتبار");
        selector.setEnabled(renderReady && !resolutionCosts.isEmpty()
                && canEditPro());
        updateProSummary();
    }

    /**
     * Shows one radio per offered resolution in 1K, 2K, 4K order with its cost. The choice lives
     * in a one-element array until confirmation, which checks again that it is still offered
     * before applying it.
     */
    private void selectResolution() {
        if (!renderReady || !canEditPro() || resolutionCosts.isEmpty()) return;
        LinearLayout form = proForm();
        RadioGroup group = new RadioGroup(this);
        group.setOrientation(RadioGroup.VERTICAL);
        group.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        form.addView(group);
        final String[] selected = {resolution};
        TextView costText = new TextView(this);
        costText.setTextColor(CabinetUi.NAVY);
        costText.setTextSize(14f);
        costText.setTypeface(null, Typeface.BOLD);
        costText.setPadding(dp(12), dp(12), dp(12), dp(12));
        Runnable refreshCost = () -> {
            Integer cost = resolutionCosts.get(selected[0]);
            costText.setText(cost == null ? "این کیفیت در دسترس نیست"
                    : freeRemaining > 0
                    ? "مصرف: یک طراحی رایگان "
                    + "(تعرفه عادی: " + faDigits(cost) + " اعتبار)"
                    : "مصرف این طراحی: " + faDigits(cost) + " اعتبار");
        };
        String[] orderedResolutions = {"1K", "2K", "4K"};
        for (String item : orderedResolutions) {
            Integer cost = resolutionCosts.get(item);
            if (cost == null) continue;
            RadioButton radio = new RadioButton(this);
            radio.setId(View.generateViewId());
            String detail = "1K".equals(item)
                    ? "مناسب طراحی اولیه"
                    : "2K".equals(item)
                    ? "مناسب ارائه به مشتری"
                    : "بالاترین وضوح تصویر";
            radio.setText(qualityLabel(item) + "   |   \u2066" + item + "\u2069\n"
                    + detail + "  \u2022  " + faDigits(cost) + " اعتبار");
            radio.setTextSize(14f);
            radio.setTextColor(CabinetUi.NAVY);
            radio.setButtonTintList(CabinetUi.checkColors());
            radio.setBackground(CabinetUi.selection(this));
            radio.setPadding(dp(12), dp(10), dp(12), dp(10));
            radio.setMinHeight(dp(76));
            RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            radioParams.bottomMargin = dp(8);
            group.addView(radio, radioParams);
            // The current resolution starts checked.
            if (item.equals(resolution)) group.check(radio.getId());
            radio.setOnClickListener(v -> {
                selected[0] = item;
                refreshCost.run();
            });
        }
        form.addView(costText);
        refreshCost.run();
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(form);
        new CabinetUi.DialogBuilder(this)
                .setTitle("کیفیت طراحی را انتخاب کنید")
                .setView(scrollView)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("تأیید کیفیت", (dialog, which) -> {
                    if (!canEditPro() || !renderReady
                            || !resolutionCosts.containsKey(selected[0])) return;
                    resolution = selected[0];
                    resolutionChosen = true;
                    applyResolution();
                    updateControls();
                }).show();
    }

    // Decodes an image downsampled so its longest edge fits the display limit;
    // returns null for empty or oversized images.
    static Bitmap displayBitmap(byte[] image) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
        // Images with no size or over 26,000,000 pixels are rejected before any full decode.
        if (bounds.outWidth < 1 || bounds.outHeight < 1
                || (long) bounds.outWidth * bounds.outHeight
                > 26000000L) return null;
        BitmapFactory.Options decode = new BitmapFactory.Options();
        int sample = 1;
        // The sample doubles until the longest side fits 2200 pixels; a 5000-pixel side uses
        // sample 4 and decodes at 1250.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample
                > 2200) sample *= 2;
        decode.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(image, 0, image.length, decode);
    }

    /**
     * Clamps at 0 and bumps the revision so a status reply already in flight keeps this value.
     */
    private void updateAdvisorRemaining(int value) {
        advisorQuotaRevision++;
        advisorRemaining = Math.max(0, value);
        if (advisorUiRefresh != null) advisorUiRefresh.run();
    }

    /**
     * The channel is fixed in code and is one of the accepted values, so this returns true.
     */
    private boolean webPaymentChannel() {
        // Distribution channel of this build
        String channel = "bazaar";
        return "site".equals(channel)
                || "bazaar".equals(channel)
                || "myket".equals(channel);
    }

    /**
     * Clamps the step to 0..3; any step above 0 on the design tab leaves the gallery, and any
     * nonzero step leaves result mode.
     */
    private void showWizard(int tab, int step) {
        if (tab == 0 && step > 0) galleryHome = false;
        wizardTab = tab;
        wizardStep = Math.max(0, Math.min(3, step));
        if (step != 0) resultMode = false;
        renderWizard();
        scroll.smoothScrollTo(0, 0);
    }

    // Replaces ASCII digits with Persian digits.
    private static String faDigits(int value) {
        String digits = Integer.toString(value);
        for (int i = 0; i < 10; i++) {
            // Each ASCII digit is swapped for the Persian digit at the same offset, so 205 becomes
            // ۲۰۵ and a minus sign stays.
            digits = digits.replace((char) ('0' + i), (char) ('\u06f0' + i));
        }
        return digits;
    }

    /**
     * Recomputes tabs, stage chips, sections, hero, footer, gallery, publish button, step label,
     * navigation and the review summary from fields alone, so it can be called after any change.
     */
    private void renderWizard() {
        updateDraftStatus();
        if (guideButton != null) guideButton.setVisibility(View.GONE);
        if (editPlanButton != null) {
            editPlanButton.setVisibility(draftActive && graphicalRoute()
                    ? View.VISIBLE : View.GONE);
        }
        for (int i = 0; i < wizardPages.length; i++) {
            findViewById(wizardPages[i]).setVisibility(i == wizardTab
                    ? View.VISIBLE : View.GONE);
            TextView tab = findViewById(wizardTabs[i]);
            boolean active = i == wizardTab;
            tab.setBackgroundResource(active ? R.drawable.appearance_tab_selected
                    : R.drawable.appearance_card);
            tab.setTextColor(active ? 0xFFFFCC32 : 0xFF202530);
            for (Drawable icon : tab.getCompoundDrawables()) {
                if (icon != null) icon.setTint(active ? 0xFFFFCC32 : 0xFF202530);
            }
        }
        int[] stageIds = {R.id.appearance_ai_stage_1, R.id.appearance_ai_stage_2,
                R.id.appearance_ai_stage_3, R.id.appearance_ai_stage_4};
        for (int i = 0; i < 4; i++) {
            TextView stage = findViewById(stageIds[i]);
            stage.setBackgroundResource(i == wizardStep
                    ? R.drawable.appearance_step_active
                    : i < wizardStep ? R.drawable.appearance_step_done
                    : R.drawable.appearance_step_idle);
            stage.setTextColor(i == wizardStep ? 0xFF202530 : CabinetUi.MUTED);
        }
        for (int i = 0; i < wizardSections.length; i++) {
            findViewById(wizardSections[i])
                    .setVisibility(i == wizardStep ? View.VISIBLE : View.GONE);
        }
        findViewById(R.id.appearance_ai_hero).setVisibility(
                wizardStep == 0 && !resultMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.cabAiWizardFooter).setVisibility(
                wizardTab == 0 && !resultMode ? View.VISIBLE : View.GONE);
        int[] hiddenOptionalControls = {
                R.id.cabAiProjectHeading, R.id.cabAiMode};
        for (int hiddenId : hiddenOptionalControls) {
            View optional = findViewById(hiddenId);
            // In result mode both rows hide; otherwise the heading shows, and the mode row shows
            // for an edit and otherwise keeps what updateMode set.
            if (resultMode) optional.setVisibility(View.GONE);
            else if (hiddenId == R.id.cabAiProjectHeading || selectedId != null) {
                optional.setVisibility(View.VISIBLE);
            }
        }
        if (galleryPanel != null) {
            // The gallery overrides the wizard: hero, every section and the footer are hidden
            // while it shows.
            boolean showGallery = galleryHome && !resultMode && wizardTab == 0;
            findViewById(R.id.cabAiNew).setVisibility(
                    showGallery ? View.INVISIBLE : View.VISIBLE);
            galleryPanel.setVisibility(showGallery ? View.VISIBLE : View.GONE);
            if (showGallery) {
                findViewById(R.id.appearance_ai_hero).setVisibility(View.GONE);
                for (int sectionId : wizardSections) {
                    findViewById(sectionId).setVisibility(View.GONE);
                }
                findViewById(R.id.cabAiWizardFooter).setVisibility(View.GONE);
            }
            boolean visible = resultJpeg != null && loadedId != null
                    && loadedId.equals(selectedId);
            publishControl.setEnabled(visible);
            publishControl.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        updateJobPhase();
        ((TextView) findViewById(R.id.cabAiStepLabel)).setText(
                "مرحله " + faDigits(wizardStep + 1) + " از ۴ • "
                        + new String[]{"پروژه", "خواسته مشتری",
                        "تنظیمات", "مرور"}[wizardStep]);
        findViewById(R.id.cabAiPrev).setVisibility(
                wizardStep > 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.cabAiNext).setVisibility(
                wizardStep < 3 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.cabAiNext)).setText(
                wizardStep == 2 ? "مرور نهایی" : "ادامه");
        ((TextView) findViewById(R.id.cabAiReviewSummary)).setText(
                (selectedId == null ? "پروژه: " + projectName.getText()
                        : "اصلاح طرح: " + selectedProject)
                        + "\n\nخواسته مشتری: " + prompt.getText()
                        + "\n\nسبک: " + style.getSelectedItem()
                        + "\nعکس اولیه: " + (inputJpeg == null && selectedId == null
                        ? "بدون عکس" : "انتخاب شده")
                        + "\nکیفیت: \u2066" + resolution + "\u2069\n\n"
                        + (freeRemaining > 0
                        ? "مصرف: یک طراحی رایگان"
                        : "مصرف: " + faDigits(designCost) + " اعتبار")
                        + "\nموجودی: " + faDigits(creditBalance)
                        + " اعتبار | رایگان: " + faDigits(freeRemaining));
        // The buy shortcut shows when rendering works but nothing can be paid for.
        findViewById(R.id.cabAiFinalBuy).setVisibility(
                renderReady && remaining <= 0 ? View.VISIBLE : View.GONE);
        ImageView reviewPhoto = findViewById(R.id.cabAiReviewPhoto);
        byte[] reviewJpeg = selectedId == null ? inputJpeg : resultJpeg;
        if (wizardStep == 3 && wizardTab == 0 && reviewJpeg != null) {
            // The review photo reuses the drawable already in the preview or result view instead
            // of decoding again.
            reviewPhoto.setImageDrawable(
                    (selectedId == null ? preview : result).getDrawable());
            reviewPhoto.setVisibility(View.VISIBLE);
        } else {
            reviewPhoto.setImageDrawable(null);
            reviewPhoto.setVisibility(View.GONE);
        }
    }

    /**
     * Wires tabs, wizard navigation and the main design buttons. Returning to the design tab while
     * on the gallery reloads community designs.
     */
    private void bindWizard() {
        for (int tabIndex = 0; tabIndex < wizardTabs.length; tabIndex++) {
            final int targetTab = tabIndex;
            findViewById(wizardTabs[tabIndex]).setOnClickListener(v -> {
                showWizard(targetTab, wizardStep);
                if (targetTab == 0 && galleryHome) refreshGallery();
            });
        }
        findViewById(R.id.cabAiNext).setOnClickListener(v -> {
            // At step 0 of a new route, Next checks the route's inputs and continues through
            // afterEntry.
            if (wizardStep == 0 && !entryRoute.isEmpty()
                    && selectedId == null) {
                if (validateEntry(true)) afterEntry();
                return;
            }
            // Step 1 cannot be left with an empty request.
            if (wizardStep == 1
                    && prompt.getText().toString().trim().isEmpty()) {
                prompt.setError("خواسته مشتری را بنویسید.");
                prompt.requestFocus();
                return;
            }
            InputMethodManager manager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(prompt.getWindowToken(), 0);
            showWizard(0, wizardStep + 1);
        });
        findViewById(R.id.cabAiPrev)
                .setOnClickListener(v -> showWizard(0, wizardStep - 1));
        findViewById(R.id.cabAiFinalBuy)
                .setOnClickListener(v -> showWizard(2, wizardStep));
        findViewById(R.id.cabAiStartDesign)
                .setOnClickListener(v -> submit());
        findViewById(R.id.cabAiResolution)
                .setOnClickListener(v -> selectResolution());
        findViewById(R.id.cabAiRevise)
                .setOnClickListener(v -> startRevision());
        findViewById(R.id.cabAiResultToggle).setOnClickListener(v -> {
            View tools = findViewById(R.id.cabAiResultTools);
            tools.setVisibility(tools.getVisibility() == View.VISIBLE
                    ? View.GONE : View.VISIBLE);
        });
        renderWizard();
    }

  @Override protected void onCreate(Bundle state) {
    super.onCreate(state);
    // Without a login there is nothing to show.
    if (!SessionStore.hasLogin(this)) { finish(); return; }
    draftAccount = OrderNotifications.mobile(this);
    // Saved state from another account is discarded, so its job ids and plan never load.
    if (state != null && !draftAccount.equals(state.getString("draft_owner", ""))) state = null;
    setContentView(R.layout.activity_cabinet_ai);
    SafeScreen.apply(this, findViewById(R.id.cabAiRoot));
    queue = Volley.newRequestQueue(getApplicationContext());
    // A notification job is accepted only when the intent names this account and the id is 32 hex
    // characters in either case.
    if (OrderNotifications.mobile(this).equals(getIntent().getStringExtra("account_mobile"))) {
      String requested = getIntent().getStringExtra("cabinet_job_id");
      if (requested != null && requested.matches("[a-fA-F0-9]{32}")) notificationJob = requested;
    }
    // Logo picks are normalized on the io thread. The result applies only if the same catalog
    // dialog is still open, checked by the label's identity; a cancelled pick clears logoLoading.
    catalogLogoPicker = registerForActivityResult(
        new ActivityResultContracts.GetContent(), uri -> {
          if (uri == null || catalogLogoLabel == null || !sameDraftAccount()) { logoLoading = false; return; }
          logoLoading = true; TextView preview = catalogLogoLabel;
          io.execute(() -> {
            try { byte[] logo = CabinetBrandStore.normalize(this, uri);
              main.post(() -> { logoLoading = false; if (destroyed || !sameDraftAccount() || catalogLogoLabel != preview) return; catalogLogo = logo; updateCatalogLogoPreview(catalogOpacity); }); }
            catch (Exception e) { main.post(() -> { logoLoading = false; if (!destroyed) toast("لوگو قابل خواندن نیست؛ ترجیحاً PNG شفاف انتخاب کنید."); }); }
          });
        });
    quota = findViewById(R.id.cabAiQuota);
    status = findViewById(R.id.cabAiStatus);
    mode = findViewById(R.id.cabAiMode);
    walletView = findViewById(R.id.cabAiWallet);
    costView = findViewById(R.id.cabAiCost);
    buyView = findViewById(R.id.cabAiBuy);
    purchasesView = findViewById(R.id.cabAiPurchases);
    buyView.setOnClickListener(v -> showPackages());
    purchasesView.setOnClickListener(v -> showPurchases());
    findViewById(R.id.cabAiCompare).setOnClickListener(v -> compareImage());
    // Starts an alternative design for the loaded job: options cleared, layout kept, and a seed
    // prompt placed in step 1.
    findViewById(R.id.cabAiAlternative).setOnClickListener(v -> {
      if (loadedId == null || busy || submitting || preparing) return;
      resetPro(); editRegion = null; designMode = "alternative";
      preserve.setChecked(true); updateMode();
      prompt.setText("یک طرح جایگزین برای همین آشپزخانه با حفظ چیدمان اصلی ارائه کن؛ ");
      prompt.setSelection(prompt.length());
      showWizard(0, 1);
      prompt.requestFocus();
    });
    projectName = findViewById(R.id.cabAiProjectName);
    customerName = findViewById(R.id.cabAiCustomerName);
    projectName.setHint("نام پروژه");
    // The customer field is hidden and unfocusable; its text is still saved and sent.
    customerName.setVisibility(View.GONE);
    customerName.setFocusable(false);
    projectLabel = findViewById(R.id.cabAiProjectLabel);
    regionLabel = findViewById(R.id.cabAiRegionLabel);
    historySearch = findViewById(R.id.cabAiHistorySearch);
    projectOnly = findViewById(R.id.cabAiProjectOnly);
    historySort = findViewById(R.id.cabAiHistorySort);
    historySort.setAdapter(CabinetUi.spinnerAdapter(this,
        new String[]{"جدیدترین پروژه‌ها", "دسته‌بندی بر اساس مشتری", "مرتب‌سازی نام پروژه"}));
    CabinetUi.spinner(historySort);
    // Sort, search and the project filter all rebuild history from the cached job list.
    historySort.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
        renderHistory(lastJobs);
      }
      @Override public void onNothingSelected(android.widget.AdapterView<?> parent) {}
    });
    historySearch.addTextChangedListener(new android.text.TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
      @Override public void onTextChanged(CharSequence s, int a, int b, int c) { renderHistory(lastJobs); }
      @Override public void afterTextChanged(android.text.Editable s) {}
    });
    projectOnly.setOnCheckedChangeListener((button, checked) -> renderHistory(lastJobs));
    findViewById(R.id.cabAiGuide).setOnClickListener(v -> showDesignGuide());
    findViewById(R.id.cabAiAdvisor).setOnClickListener(v -> {
      // An open draft with no selected job uses the guide chat; otherwise the plain advisor opens.
      if (draftActive && selectedId == null) showGuideChat(); else showAdvisor();
    });
    findViewById(R.id.cabAiReview).setOnClickListener(v -> reviewDesign());
    findViewById(R.id.cabAiRegion).setOnClickListener(v -> selectRegion());
    // Tapping the region label clears the region and returns to a normal revision.
    regionLabel.setOnClickListener(v -> { editRegion = null; designMode = "revision"; updateMode(); });
    attach = findViewById(R.id.cabAiAttachLabel);
    attach.setText("افزودن عکس یا نقشه اولیه");
    remove = findViewById(R.id.cabAiRemove);
    preview = findViewById(R.id.cabAiInputPreview);
    result = findViewById(R.id.cabAiResult);
    resultCaption = findViewById(R.id.cabAiResultCaption);
    share = findViewById(R.id.cabAiShare);
    result.setOnClickListener(v -> showFullImage());
    findViewById(R.id.cabAiZoom).setOnClickListener(v -> showFullImage());
    findViewById(R.id.cabAiAngles).setOnClickListener(v -> showAngles());
    send = findViewById(R.id.cabAiSend);
    add = findViewById(R.id.cabAiAdd);
    prompt = findViewById(R.id.cabAiPrompt);
    style = findViewById(R.id.cabAiStyle);
    preserve = findViewById(R.id.cabAiPreserve);
    progress = findViewById(R.id.cabAiProgress);
    history = findViewById(R.id.cabAiHistory);
    options = findViewById(R.id.cabAiOptions);
    resultCard = findViewById(R.id.cabAiResultCard);
    suggestions = findViewById(R.id.cabAiSuggestions);
    scroll = findViewById(R.id.cabAiScroll);
    ArrayAdapter<String> styles =
        CabinetUi.spinnerAdapter(this, new String[] {"مدرن", "کلاسیک", "نئوکلاسیک", "مینیمال", "طبق توضیحات من"});
    styles.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    style.setAdapter(styles); CabinetUi.spinner(style);
    // Without a saved flag, the gallery shows when the saved step was 0, result mode was off and
    // nothing was selected.
    if (state != null) { galleryHome = state.getBoolean("galleryHome",
        state.getInt("wizardStep", 0)==0 && !state.getBoolean("resultMode", false)
        && state.getString("selected") == null);
      entryRoute = state.getString("entryRoute", "");
      graphicalConfirmed = state.getBoolean("graphicalConfirmed", false);
      resultMode = state.getBoolean("resultMode", false);
      wizardStep = state.getInt("wizardStep", 0); wizardTab = state.getInt("wizardTab", 0);
      try {
        String savedEngineering = state.getString("engineeringDraft");
        if (savedEngineering != null) engineeringDraft = new JSONObject(savedEngineering);
        String savedPlacement = state.getString("placementDraft");
        if (savedPlacement != null) placementDraft = new JSONObject(savedPlacement);
      } catch (Exception ignored) {}
      selectedId = state.getString("selected");
      awaitingId = state.getString("awaiting");
      firstStatus = state.getBoolean("first", true);
      editRegion = state.getIntArray("region");
      designMode = state.getString("designMode", "revision");
    }
    picker = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
      if (uri != null) preparePhoto(uri);
    });
    referencePicker = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
      if (uri != null) prepareReference(uri);
    });
    proSummary = findViewById(R.id.cabAiProSummary);
    findViewById(R.id.cabAiPro).setOnClickListener(v -> showProOptions());
    findViewById(R.id.cabAiEngineering).setOnClickListener(v -> showEngineering());
    findViewById(R.id.cabAiSurvey).setOnClickListener(v -> surveyRoom());
    findViewById(R.id.cabAiEngineeringReport).setOnClickListener(v -> showSavedEngineeringReport());
    findViewById(R.id.cabAiMaterial).setOnClickListener(v -> showMaterials());
    findViewById(R.id.cabAiReferences).setOnClickListener(v -> showReferences());

    findViewById(R.id.cabAiPdf).setOnClickListener(v -> showPdfExport());
    updateProSummary();
    // The pending image is taken and cleared first, then written on the io thread.
    saver = registerForActivityResult(
        new ActivityResultContracts.CreateDocument("image/jpeg"), uri -> {
          byte[] bytes = savingImage; savingImage = null;
          if (uri == null || bytes == null) return;
          io.execute(() -> { try (java.io.OutputStream out = getContentResolver().openOutputStream(uri, "w")) {
              if (out == null) throw new IOException(); out.write(bytes); main.post(() -> toast("تصویر ذخیره شد."));
            } catch (Exception ignored) { main.post(() -> toast("ذخیره تصویر ناموفق بود.")); } });
        });
    findViewById(R.id.cabAiBack).setOnClickListener(v -> finish());
    // New design: stops any angle batch, then, if nothing is running, suspends the draft and
    // clears selection, inputs and result to return to the gallery.
    findViewById(R.id.cabAiNew).setOnClickListener(v -> {
      clearAngleBatch();
      if (busy||submitting||preparing||advisorBusy) return;
      suspendLocalDraft();
      galleryHome = true; entryRoute = ""; resultMode = false; firstStatus = false; selectedId = null; awaitingId = null; currentRoot = null;
      selectedProject = ""; selectedCustomer = ""; editRegion = null; designMode = "revision";
      projectOnly.setChecked(false); projectName.setText(""); customerName.setText(""); resetPro(); clearPhoto(); clearResult(); prompt.setText("");
      preserve.setChecked(true); style.setSelection(0); updateMode(); updateControls();
      showWizard(0, 0); refreshGallery();
    });
    attach.setOnClickListener(v -> choosePhoto());
    add.setOnClickListener(v -> choosePhoto());
    remove.setOnClickListener(v -> clearPhoto());
    send.setOnClickListener(v -> submit());
    share.setOnClickListener(v -> shareOrSave());

    prompt.setMaxLines(14);
    prompt.setMinHeight(dp(240));

    String[] samples = {
        "سفید و چوب طبیعی",
        "هایگلاس بدون دستگیره",
        "نور مخفی گرم",
        "صفحه سنگ روشن",
        "فقط رنگ درب‌ها را عوض کن"
    };
    android.widget.HorizontalScrollView suggestionScroll =
        new android.widget.HorizontalScrollView(this);
    suggestionScroll.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    suggestionScroll.setHorizontalScrollBarEnabled(false);
    suggestionScroll.setFillViewport(false);
    LinearLayout suggestionRow = new LinearLayout(this);
    suggestionRow.setOrientation(LinearLayout.HORIZONTAL);
    suggestionRow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    suggestionScroll.addView(suggestionRow, new android.widget.FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    suggestions.removeAllViews();
    suggestions.addView(suggestionScroll, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Each chip appends its text, separated by a Persian comma when the prompt already has text.
    for (final String sample : samples) {
      TextView chip = new TextView(this);
      chip.setText(sample);
      chip.setTextSize(12);
      chip.setTextColor(CabinetUi.NAVY);
      chip.setGravity(Gravity.CENTER);
      chip.setPadding(dp(12), dp(5), dp(12), dp(5));
      chip.setMinHeight(dp(40));
      chip.setSingleLine(true);
      chip.setBackgroundResource(R.drawable.appearance_soft);
      chip.setFocusable(true);
      LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      layout.setMarginStart(dp(3));
      layout.setMarginEnd(dp(3));
      suggestionRow.addView(chip, layout);
      chip.setOnClickListener(v -> {
        if (prompt.length() > 0) prompt.append("، ");
        prompt.append(sample);
      });
    }
    // Order matters: setupGallery creates the gallery and publish control that renderWizard,
    // called by bindWizard, reads.
    setupGallery();
    styleDesignerActions();
    bindWizard();
    TextView galleryGuide = compactGalleryButton("گفتگوی طراحی");
    ((LinearLayout) findViewById(R.id.cabAiStep2)).addView(galleryGuide, 0);
    galleryGuide.setOnClickListener(v -> showGuideChat());
    guideButton = galleryGuide;
    editPlanButton = galleryButton("باز کردن یا ادامه پلان مهندسی");
    ((LinearLayout) findViewById(R.id.cabAiStep1)).addView(editPlanButton, 0);
    editPlanButton.setOnClickListener(v -> showEngineering(true));
    // A draft reopens only if the previous instance had one open and no notification job is
    // waiting.
    initLocalDraft(state != null && state.getBoolean("local_draft_active", false)
        && notificationJob == null);
    updateMode();
    updateControls();
    // A gallery style from the intent applies only on a fresh start with no saved draft.
    if (state == null && notificationJob == null
        && getIntent().hasExtra("inspiration_style")) {
      String inspiredStyle = getIntent().getStringExtra("inspiration_style");
      if (localDraft == null && !draftActive && inspiredStyle != null) applyInspiration(inspiredStyle);
      else toast("پیش‌نویس قبلی حفظ شد؛ سبک نمونه را پس از شروع طرح جدید انتخاب کنید.");
    }
  }

    /**
     * Saves the draft first so the owner and open flag written below match the file on disk.
     */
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
        if (engineeringDraft != null) outState.putString("engineeringDraft", engineeringDraft.toString());
        if (placementDraft != null) outState.putString("placementDraft", placementDraft.toString());
        super.onSaveInstanceState(outState);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // View state is only restored when it belongs to the same draft account.
        if (restoredLocal || draftAccount == null
                || !draftAccount.equals(savedInstanceState.getString("draft_owner", ""))) return;
        // Skipped after a local restore so platform-restored widget text cannot overwrite restored
        // draft values.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Leaves if the account changed or the login ended; otherwise restarts the draft tick and
     * loads status and the gallery.
     */
    @Override protected void onResume() {
        super.onResume();
        if (!sameDraftAccount() || !SessionStore.hasLogin(this)) { finish(); return; }
        active = true;
        main.removeCallbacks(draftTick);
        main.postDelayed(draftTick, 1800);
        if (queue != null) { refresh(); refreshGallery(); }
    }

    /**
     * An angle batch ends on pause so remaining views are not sent unattended; then the draft is
     * saved and timers stopped.
     */
    @Override protected void onPause() {
        clearAngleBatch();
        saveLocalDraft(true);
        active = false;
        main.removeCallbacks(draftTick);
        main.removeCallbacks(poll);
        super.onPause();
    }

    /**
     * Saves before setting destroyed so a save failure can still toast. Pending callbacks are
     * removed, tagged requests cancelled and the io thread interrupted.
     */
    @Override protected void onDestroy() {
        saveLocalDraft(true);
        destroyed = true;
        active = false;
        if (advisorDialog != null) advisorDialog.dismiss();
        main.removeCallbacksAndMessages(null);
        if (queue != null) { queue.cancelAll(requestTag); queue.stop(); }
        io.shutdownNow();
        super.onDestroy();
    }

    private int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }

    private void toast(String message) { if (!destroyed) Toast.makeText(this, message, Toast.LENGTH_LONG).show(); }

    /**
     * Callback types for JSON replies and Volley errors used by request and rawRequest.
     */
    private interface Reply { void receive(JSONObject json); }
    private interface Failed { void receive(VolleyError error); }

    /**
     * Image downloads first ask for a direct URL. If one is given, the bytes are fetched on the io
     * thread and wrapped as base64 in the same shape the server returns. If the download or the
     * request fails, the image is requested again through the server with proxy=1.
     */
    private void request(int method, String action, JSONObject body, Reply reply, Failed failed) {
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
                        main.post(() -> { if (!destroyed) rawRequest(method, action + "&full=1&proxy=1", null, reply, failed); });
                    }
                });
            }, error -> rawRequest(method, action + "&full=1&proxy=1", null, reply, failed));
            return;
        }
        rawRequest(method, action, body, reply, failed);
    }

    /**
     * Sends a JSON request to the cabinet_ai API. It does nothing once destroyed or when the
     * account changed, and callbacks are dropped under the same conditions. Headers are captured
     * when the request is built, caching is off and there are no retries.
     */
    private void rawRequest(int method, String action, JSONObject body, Reply reply, Failed failed) {
        if (!sameDraftAccount() || destroyed) return;
        Map<String, String> headers = SessionStore.authorizationHeader(this);
        JsonObjectRequest request = new JsonObjectRequest(
                method, ApiConfig.base("cabinet_ai/" + action), body,
                response -> { if (!destroyed && sameDraftAccount()) reply.receive(response); },
                error -> { if (!destroyed && sameDraftAccount()) failed.receive(error); }) {
            @Override public Map<String, String> getHeaders() { return headers; }
        };
        request.setTag(requestTag);
        request.setShouldCache(false);
        // Submission and advisor calls get longer timeouts than ordinary calls.
        int timeout = "submit.php".equals(action) ? 120000
                : ("advisor.php".equals(action) || "project_advisor.php".equals(action)) ? 65000 : 40000;
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1f));
        queue.add(request);
    }

    /**
     * Uses the message field from the server's JSON error body, or a generic message when the body
     * is missing or unreadable.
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

    /**
     * Reschedules the single status poll, replacing any earlier one.
     */
    private void later(long delayMs) {
        main.removeCallbacks(poll);
        if (active && !destroyed) main.postDelayed(poll, delayMs);
    }

    /**
     * Loads status.php with one request in flight. On success applyStatus runs and the next poll
     * comes after 15 seconds when idle, 6 while a job is busy or sending, or at once if the
     * advisor count changed meanwhile. On failure every feature is turned off and it retries after
     * 10 seconds.
     */
    private void refresh() {
        if (!active || destroyed || statusLoading) return;
        statusLoading = true;
        long revision = advisorQuotaRevision;
        request(Request.Method.GET, "status.php", null, response -> {
            statusLoading = false;
            // A changed quota revision while loading means the status must be fetched again at once.
            boolean current = revision == advisorQuotaRevision;
            applyStatus(response, current);
            later(current ? (!busy && !submitting ? 15000 : 6000) : 0L);
        }, error -> {
            statusLoading = false;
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

    /**
     * Applies a status reply: finishes the activity when the service is off, then updates options,
     * advisor, wallet, resolutions, sales, jobs and texts. With init false a local advisor change
     * happened during the request, so this reply's advisor count and wallet are not applied.
     */
    private void applyStatus(JSONObject payload, boolean init) {
        enabled = payload.optBoolean("enabled", false);
        receivedStatus = true;
        if (!enabled) {
            finish();
            return;
        }
        remaining = payload.optInt("remaining", 0);
        JSONObject pro = payload.optJSONObject("pro");
        highEnabled = pro != null && pro.optBoolean("high_enabled");
        autoReviewEnabled = pro != null && pro.optBoolean("auto_review_enabled");
        // Options the server no longer allows are switched off.
        if (!autoReviewEnabled && autoReview) {
            autoReview = false;
            updateProSummary();
        }
        if (!highEnabled && "high".equals(proQuality)) {
            proQuality = "standard";
            updateProSummary();
        }
        JSONObject advisor = payload.optJSONObject("advisor");
        advisorEnabled = enabled && advisor != null && advisor.optBoolean("enabled");
        reviewEnabled = advisorEnabled && advisor.optBoolean("review_enabled");
        projectChatSharedWallet = advisor != null && advisor.optBoolean("project_chat_shared_wallet");
        if (projectChatSharedWallet) {
            projectChatCost = Math.max(1, advisor.optInt("project_chat_cost", 1));
        }
        // A null or missing count leaves the local value.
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
                if (("1K".equals(code) || "2K".equals(code) || "4K".equals(code))
                        && credits > 0 && credits <= 100) {
                    resolutionCosts.put(code, credits);
                }
            }
        }
        // The server default applies unless the user chose a size still offered; if the default is
        // not offered either, the first offered one is taken.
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
        // Sales need the server flag, an enabled service, a payment channel, at least one package
        // and at least one gateway.
        salesEnabled = payload.optBoolean("sales_enabled", false)
                && enabled && webPaymentChannel()
                && packages.length() > 0 && gateways.length() > 0;
        buyView.setVisibility(View.VISIBLE);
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
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject job = jobs.optJSONObject(i);
            if (job == null) continue;
            String state = job.optString("state");
            String jobId = job.optString("id");
            // The first queued or running job becomes the active one; awaited and selected jobs
            // are matched by id.
            if (active == null && ("queued".equals(state) || "running".equals(state))) active = job;
            if (jobId.equals(awaitingId)) awaited = job;
            if (jobId.equals(selectedId)) selected = job;
            if (latestSuccess == null && "success".equals(state)) latestSuccess = job;
        }
        busy = active != null;
        jobPhase = active == null ? "" : active.optString("state");
        // With nothing awaited, a running job is adopted, for example one sent before a restart.
        if (busy && awaitingId == null) {
            awaitingId = active.optString("id");
            awaited = active;
        }
        if (awaited != null) {
            String state = awaited.optString("state");
            // A finished awaited job closes or archives the draft, selects the job and opens its
            // result.
            if ("success".equals(state)) {
                boolean draftResult = draftActive
                        && awaited.optString("id").equals(draftJobId);
                finishLocalJob(awaited.optString("id"));
                // The prompt is cleared only when the finished job came from this draft.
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
                // A failed batch request ends the batch; a failed draft job clears its id so a new
                // request can go out.
                if (awaited.optString("id").equals(batchWaiting)) clearAngleBatch();
                if (draftActive && awaited.optString("id").equals(draftJobId)) {
                    draftJobId = "";
                    saveLocalDraft(true);
                }
                awaitingId = null;
                toast("طراحی ناموفق بود؛ اعتبار رزروشده آزاد شد.");
            }
        }
        // A notification job opens only if it succeeded, and is forgotten after this reply either
        // way.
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
        // A selected job missing from the list is treated as gone and the edit is reset.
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
        // The image is fetched only when it is neither loaded nor already loading.
        if (selected != null && "success".equals(selected.optString("state"))
                && !selectedId.equals(loadedId) && !selectedId.equals(loadingId)) {
            loadImage(selectedId);
        }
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
        // The job list is replaced before history, details and archives are rebuilt from it.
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
            // A job already tried is skipped so a failed archive is not retried on every poll.
            if (inactiveJob.isEmpty() || inactiveJob.equals(archiveStatusAttempt)) return;
            JSONObject item = jobById(inactiveJob);
            if (item == null || !"success".equals(item.optString("state"))) return;
            archiveStatusAttempt = inactiveJob;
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

    /**
     * Rebuilds history: groups jobs by root, using the job id when the root is empty or "null",
     * filters by current project and search text, sorts, and adds customer headers. Collapsed
     * projects offer their newest success by created_at string; expanded ones list every version.
     * A guard stops reentry from listeners.
     */
    private void renderHistory(JSONArray jobs) {
        if (rebuildingHistory || history == null) return;
        rebuildingHistory = true;
        try {
        history.removeAllViews();
        TextView archive = galleryButton("پرونده‌های روی این دستگاه");
        history.addView(archive);
        archive.setOnClickListener(view -> showProjectArchive());
        String searchText = historySearch.getText().toString().trim().toLowerCase(Locale.ROOT);
        LinkedHashMap<String, ArrayList<JSONObject>> projects = new LinkedHashMap<>();
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject job = jobs.optJSONObject(i);
            if (job == null) continue;
            String root = job.optString("root_id");
            if (root.isEmpty() || "null".equals(root)) root = job.optString("id");
            if (projectOnly.isChecked() && currentRoot != null
                    && !currentRoot.equals(root)) continue;
            String searchable = (
                job.optString("project_name") + " "
                + job.optString("customer_name") + " "
                + job.optString("prompt")
            ).toLowerCase(Locale.ROOT);
            if (!searchText.isEmpty() && !searchable.contains(searchText)) continue;
            if (!projects.containsKey(root)) projects.put(root, new ArrayList<>());
            projects.get(root).add(job);
        }
        ArrayList<ArrayList<JSONObject>> groups =
            new ArrayList<>(projects.values());
        int sort = historySort == null ? 0 : historySort.getSelectedItemPosition();
        // Sort 0 keeps the server order; 1 sorts by customer and 2 by project, with empty names
        // last.
        if (sort == 1 || sort == 2) {
            groups.sort((first, second) -> {
                JSONObject firstJob = first.get(0);
                JSONObject secondJob = second.get(0);
                String key = sort == 1 ? "customer_name" : "project_name";
                String a = firstJob.optString(key);
                String b = secondJob.optString(key);
                if (a.isEmpty() != b.isEmpty()) return a.isEmpty() ? 1 : -1;
                return Collator.getInstance(new Locale("fa"))
                    .compare(a, b);
            });
        }
        String currentCustomer = null;
        for (ArrayList<JSONObject> entries : groups) {
            JSONObject newest = entries.get(0);
            String project = newest.optString("project_name");
            String customer = newest.optString("customer_name");
            // Headers appear when the customer changes, and sorting by customer keeps
            // same-customer groups together.
            if (sort == 1 && !customer.equals(currentCustomer)) {
                currentCustomer = customer;
                TextView header = new TextView(this);
                header.setText(customer.isEmpty()
                    ? "مشتری بدون نام" : "مشتری: " + customer);
                header.setTextColor(CabinetUi.NAVY);
                header.setTypeface(null, Typeface.BOLD);
                header.setBackgroundResource(
                    R.drawable.appearance_soft);
                header.setPadding(
                    dp(12), dp(10), dp(12), dp(10));
                CabinetUi.rtlText(header);
                history.addView(header);
            }
            String root = newest.optString("root_id");
            if (root.isEmpty() || "null".equals(root)) root = newest.optString("id");
            boolean expanded = root.equals(expandedProject);
            JSONObject latestSuccess = null;
            for (JSONObject entry : entries) {
                if ("success".equals(entry.optString("state"))
                        && (latestSuccess == null || entry.optString("created_at")
                        .compareTo(latestSuccess.optString("created_at")) > 0)) {
                    latestSuccess = entry;
                }
            }
            TextView projectButton = galleryButton((project.isEmpty()
                    ? "پروژه بدون عنوان" : project)
                    + (customer.isEmpty() ? "" : " — " + customer)
                    + "\n" + faDigits(entries.size()) + " نسخه • "
                    + (expanded ? "بستن نسخه‌ها" : "مشاهده نسخه‌ها"));
            history.addView(projectButton);
            String clickedRoot = root;
            projectButton.setOnClickListener(view -> {
                expandedProject = expanded ? "" : clickedRoot;
                renderHistory(lastJobs);
            });
            if (!expanded) {
                if (latestSuccess != null) {
                    TextView load = galleryLabel("باز کردن آخرین طرح موفق  ‹", false);
                    history.addView(load);
                    JSONObject chosen = latestSuccess;
                    load.setOnClickListener(view -> openHistoryJob(chosen));
                }
                continue;
            }
            for (JSONObject job : entries) {
                String jobId = job.optString("id");
                String state = job.optString("state");
                String jobMode = job.optString("design_mode");
                boolean success = "success".equals(state);
                TextView item = galleryLabel(
                    (success ? "✓ " : "failed".equals(state) ? "ناموفق — " : "در حال پردازش — ")
                    + ("alternative".equals(jobMode) ? "طرح جایگزین"
                        : "revision".equals(jobMode) ? "نسخه اصلاحی" : "طرح اولیه")
                    + " | " + CabinetUi.digits(job.optString("created_at")),
                    false
                );
                String details = jobDetails(job);
                if (!details.isEmpty()) item.append("\n" + details);
                item.setMaxLines(3);
                item.setBackgroundResource(jobId.equals(selectedId)
                    ? R.drawable.bg_expert_soft : R.drawable.bg_expert_card);
                history.addView(item);
                if (success) item.setOnClickListener(view -> openHistoryJob(job));
            }
        }
        if (projects.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("طرح مطابق فیلتر وجود ندارد.");
            empty.setPadding(0, dp(8), 0, dp(8));
            history.addView(empty);
        }
        } finally {
            rebuildingHistory = false;
        }
    }

    /**
     * Opens a succeeded job for viewing and editing. It is refused during any job, send or advisor
     * call and for ids that fail validation. The draft is suspended and selection, options and
     * photo reset before the image loads.
     */
    private void openHistoryJob(JSONObject job) {
        if (busy || submitting || preparing || advisorBusy || !sameDraftAccount() ||
                job == null || !"success".equals(job.optString("state"))) return;
        String jobId = job.optString("id");
        if (!CabinetProjectStore.validId(jobId)) return;
        suspendLocalDraft();
        firstStatus = false;
        selectedId = jobId;
        currentRoot = job.optString("root_id");
        selectedProject = job.optString("project_name");
        selectedCustomer = job.optString("customer_name");
        // Opening a job clears any previously selected edit region.
        editRegion = null;
        designMode = "revision";
        resetPro();
        // The job's own layout flag is used, defaulting to keep.
        preserve.setChecked(job.optInt("preserve_layout", 1) != 0);
        clearPhoto();
        clearResult();
        loadImage(jobId);
        updateAutoReport(job);
        updateMode();
        updateControls();
        renderHistory(lastJobs);
        openResult();
    }

    /**
     * Switches labels between new design and edit: edits hide options and attach and show the
     * project label, and the region label shows only for an edit with a region.
     */
    private void updateMode() {
        boolean editing = selectedId != null;
        mode.setVisibility(editing ? View.VISIBLE : View.GONE);
        mode.setText(editing
            ? ("alternative".equals(designMode)
                ? "طرح جایگزین" : "اصلاح طرح انتخاب‌شده")
            : "طراحی جدید");
        options.setVisibility(editing ? View.GONE : View.VISIBLE);
        projectLabel.setVisibility(editing ? View.VISIBLE : View.GONE);
        projectLabel.setText((selectedProject.isEmpty()
            ? "پروژه بدون عنوان" : selectedProject)
            + (selectedCustomer.isEmpty() ? "" : " — " + selectedCustomer));
        regionLabel.setVisibility(editRegion != null && editing
            ? View.VISIBLE : View.GONE);
        projectOnly.setEnabled(currentRoot != null);
        attach.setVisibility(editing ? View.GONE : View.VISIBLE);
        add.setVisibility(View.GONE);
        prompt.setHint(editing
            ? "مثلاً فقط رنگ درب‌ها را کرم کن…"
            : "رنگ، جنس، مدل و خواسته مشتری…");
    }

    private TextView advisorControl(String text, int background, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(14);
        view.setTypeface(null, Typeface.BOLD);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(dp(44));
        view.setPadding(dp(10), dp(8), dp(10), dp(8));
        view.setBackgroundResource(background);
        view.setFocusable(true);
        return view;
    }

    /**
     * Adds a chat bubble with a speaker label and selectable text, placed right for the user and
     * left for the assistant, at most screen width minus 100dp but at least 160dp wide.
     */
    private void advisorBubble(LinearLayout parent, String value, boolean user) {
        LinearLayout bubble = new LinearLayout(this);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        bubble.setPadding(dp(10), dp(5), dp(10), dp(5));
        bubble.setBackgroundResource(user ? R.drawable.appearance_chat_user
                : R.drawable.appearance_chat_assistant);
        TextView label = new TextView(this);
        label.setText(user ? "شما" : "مشاور هوشمند");
        label.setTextColor(0xff78601d);
        label.setTextSize(12);
        label.setTypeface(null, Typeface.BOLD);
        bubble.addView(label, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(this);
        text.setText(value);
        text.setTextColor(CabinetUi.NAVY);
        text.setTextSize(14);
        text.setTextIsSelectable(true);
        text.setLineSpacing(dp(3), 1f);
        text.setGravity(Gravity.START);
        text.setPadding(0, dp(4), 0, 0);
        text.setMaxWidth(Math.max(dp(160),
                getResources().getDisplayMetrics().widthPixels - dp(100)));
        bubble.addView(text, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp(6);
        params.gravity = user ? Gravity.RIGHT : Gravity.LEFT;
        parent.addView(bubble, params);
    }

    /**
     * Cuts to maxCharacters without splitting a surrogate pair; with a high surrogate at index 2
     * and a limit of 3 the result ends at 2. Callers keep the limit within the string length.
     */
    private String safeContextPrefix(String value, int maxCharacters) {
        int end = maxCharacters;
        // Do not cut a surrogate pair in half.
        if (end > 0 && end < value.length() &&
            Character.isHighSurrogate(value.charAt(end - 1))) {
            end -= 1;
        }
        return value.substring(0, end);
    }

    /**
     * Opens the advisor dialog for a draft or a selected job. It builds a fixed context of at most
     * 1800 characters, reuses stored turns and unsent text, and offers send, apply and skip.
     * Messages go to project_advisor.php, and replies update wallet, quota, turns and brief.
     */
    private void showAdvisor() {
        if (!advisorEnabled || advisorBusy || busy || submitting || preparing || draftActive && selectedId == null && !validateEntry(false)) return;
        final String openedId = selectedId;
        // The chat key is the root id, falling back to the selected id, or empty for a draft.
        String rootId = selectedId == null ? "" : currentRoot == null || currentRoot.isEmpty() ? selectedId : currentRoot;
        String base = prompt.getText().toString();
        boolean draftMode = draftActive && selectedId == null;
        int epoch = draftEpoch;
        final boolean projectChat = draftMode || selectedId != null;
        if (!projectChat) {
            toast("ابتدا یک پروژه انتخاب کنید.");
            return;
        }
        JSONObject engineering = effectiveEngineering();
        String orientation = graphicalOrientation();
        // The plan text carries the orientation when confirmed and the engineering object as JSON.
        String projectSnapshot = engineering == null ? "" :
                "\nپلان اندازه‌گیری‌شده (میلی‌متر؛ محل تجهیزات ثابت است): " +
                        (orientation.isEmpty() ? "" : orientation + "; ") + engineering.toString();
        String spatialSnapshot = placementContext();
        // Placement detail is added if the total fits 1800; otherwise it is sent alone if it fits,
        // or left out.
        if (!spatialSnapshot.isEmpty()) {
            String candidate = projectSnapshot + spatialSnapshot;
            if (candidate.length() <= 1800) {
                projectSnapshot = candidate;
            } else if (spatialSnapshot.length() <= 1800) {
                toast("جزئیات ارتفاعی به مشاور ارسال می‌شود؛ همه ابعاد پلان در تولید تصویر ارسال خواهند شد.");
                projectSnapshot = spatialSnapshot;
            } else {
                toast("جزئیات کامل یونیت‌ها از ظرفیت مشاوره بیشتر است؛ در تولید تصویر ارسال خواهند شد.");
            }
        }
        String context;
        // Draft mode builds its own context. Otherwise prompt and plan are joined if they fit; if
        // the plan alone passes 1800 only the prompt goes; else the prompt is cut to what remains,
        // so a 1500-character plan leaves 300.
        if (draftMode) {
            context = localAdvisorContext(base);
        } else if (base.length() + projectSnapshot.length() <= 1800) {
            context = base + projectSnapshot;
        } else if (projectSnapshot.length() > 1800) {
            context = base;
        } else {
            int keep = Math.min(base.length(), 1800 - projectSnapshot.length());
            context = safeContextPrefix(base, keep) + projectSnapshot;
        }
        final String fixedContext = context;
        final String chatRevisionKey = rootId;
        Dialog dialog = new Dialog(this);
        advisorDialog = dialog;
        // Dismissing saves the draft if it is still the same one, and clears the dialog fields
        // only while this dialog is the current one.
        dialog.setOnDismissListener(done -> {
            if (draftMode && draftActive && draftEpoch == epoch) saveLocalDraft(true);
            if (advisorDialog == dialog) {
                advisorDialog = null;
                advisorUiRefresh = null;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL); root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); root.setBackgroundColor(0xfff4f5f8);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL); header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundResource(R.drawable.appearance_navy_header); header.setPadding(dp(6), dp(6), dp(6), dp(6));
        TextView close = advisorControl("×", R.drawable.appearance_header_action, 0xfff5cf61);
        close.setContentDescription("بستن");
        header.addView(close, new LinearLayout.LayoutParams(dp(44), dp(44)));
        close.setOnClickListener(view -> dialog.dismiss());
        TextView title = new TextView(this); title.setText("مشاور طراحی کابینت");
        title.setTextSize(17); title.setTypeface(null, Typeface.BOLD); title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE); header.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        header.addView(new View(this), new LinearLayout.LayoutParams(dp(44), 1));
        root.addView(header, new LinearLayout.LayoutParams(-1, -2));
        TextView wallet = new TextView(this); wallet.setTextColor(CabinetUi.NAVY);
        wallet.setTextSize(13); wallet.setGravity(Gravity.CENTER); wallet.setPadding(dp(8), dp(5), dp(8), dp(5));
        wallet.setBackgroundResource(R.drawable.appearance_soft);
        Runnable refreshWallet = () -> wallet.setText(projectChatSharedWallet
                ? "ظرفیت رایگان مشترک: " + faDigits(freeRemaining) + " | موجودی: " + faDigits(creditBalance) + " اعتبار\n"
                + "گفتگوی هر پروژه فقط یک بار: یک ظرفیت رایگان یا " + faDigits(projectChatCost)
                + " اعتبار؛ پیام‌های بعدی بدون هزینه" : "نوبت باقی‌مانده مشاوره: " + faDigits(advisorRemaining));
        refreshWallet.run();
        root.addView(wallet, new LinearLayout.LayoutParams(-1, -2));
        ScrollView scroll = new ScrollView(this); scroll.setFillViewport(true);
        LinearLayout bubbles = new LinearLayout(this); bubbles.setOrientation(LinearLayout.VERTICAL); bubbles.setPadding(dp(12), dp(4), dp(12), dp(4));
        scroll.addView(bubbles, new FrameLayout.LayoutParams(-1, -2));
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        advisorBubble(bubbles, draftMode && graphicalConfirmed ? "پلان ثبت شد. چه کابینتی می‌خواهید؟" : "چه کابینتی می‌خواهید؟", false);
        LinearLayout composer = new LinearLayout(this); composer.setOrientation(LinearLayout.VERTICAL);
        composer.setPadding(dp(10), dp(6), dp(10), dp(8));
        composer.setBackgroundResource(R.drawable.appearance_card);
        EditText input = new EditText(this); input.setHint("پاسخ یا سؤال خود را بنویسید…"); input.setMinLines(1); input.setMaxLines(3);
        input.setMinHeight(dp(48));
        input.setTextSize(14); input.setTextColor(CabinetUi.NAVY); input.setHintTextColor(CabinetUi.MUTED); input.setGravity(Gravity.TOP | Gravity.RIGHT);
        input.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_RTL);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(900)});
        input.setBackgroundResource(R.drawable.appearance_input); input.setPadding(dp(10), dp(10), dp(10), dp(10));

        LinearLayout promptPresets = new LinearLayout(this); promptPresets.setOrientation(LinearLayout.HORIZONTAL);
        for (String text : new String[]{"پیشنهاد رنگ و متریال", "سبک مناسب کابینت"}) {
            TextView chip = advisorControl(text, R.drawable.appearance_soft, CabinetUi.NAVY); chip.setTextSize(12);
            chip.setMinHeight(dp(38)); chip.setPadding(dp(6), dp(3), dp(6), dp(3));
            LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(0, -2, 1);
            chipParams.setMarginStart(dp(3)); chipParams.setMarginEnd(dp(3));
            promptPresets.addView(chip, chipParams);
            chip.setOnClickListener(view -> { if (input.isEnabled()) { if (input.length() > 0) input.append("، "); input.append(text); input.setSelection(input.length()); } });
        }
        composer.addView(promptPresets, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout inputRow = new LinearLayout(this); inputRow.setOrientation(LinearLayout.HORIZONTAL); inputRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(0, -2, 1); inputParams.setMarginEnd(dp(6));
        inputRow.addView(input, inputParams);
        ImageButton send = new ImageButton(this);
        send.setImageResource(R.drawable.appearance_ic_send);
        send.setColorFilter(CabinetUi.NAVY);
        send.setBackground(CabinetUi.actionBackground(this, true));
        send.setPadding(dp(12), dp(12), dp(12), dp(12));
        send.setScaleType(ImageView.ScaleType.FIT_CENTER);
        send.setContentDescription("ارسال پیام");
        inputRow.addView(send, new LinearLayout.LayoutParams(dp(48), dp(48)));
        LinearLayout.LayoutParams inputRowParams = new LinearLayout.LayoutParams(-1, -2);
        inputRowParams.topMargin = dp(6);
        composer.addView(inputRow, inputRowParams);
        // Rerun whenever wallet or count changes; sending is allowed for project chats, or with
        // advisor quota left.
        advisorUiRefresh = () -> {
            refreshWallet.run();
            boolean canSend = !advisorBusy && advisorEnabled && (projectChat || advisorRemaining > 0);
            send.setEnabled(canSend);
            send.setAlpha(canSend ? 1f : 0.5f);
        };

        TextView use = advisorControl("ادامه طراحی", R.drawable.appearance_dark, 0xfff5cf61);
        TextView cancel = advisorControl("رد مشاوره", R.drawable.appearance_input, CabinetUi.NAVY);
        LinearLayout actions = new LinearLayout(this);
        addCompact(actions, use); addCompact(actions, cancel);
        composer.addView(actions, new LinearLayout.LayoutParams(-1, -2));
        // Skipping saves the draft and goes to step 1 if the prompt is empty, otherwise step 2.
        cancel.setOnClickListener(view -> {
            if (draftMode && draftActive && draftEpoch == epoch) saveLocalDraft(true);
            dialog.dismiss();
            showWizard(0, prompt.getText().toString().trim().isEmpty() ? 1 : 2);
        });
        root.addView(composer, new LinearLayout.LayoutParams(-1, -2));

        // Turns are the draft list or the per-root list, both held by reference, so replies here
        // update the stored history.
        final ArrayList<JSONObject> turns = draftMode ? draftTurns : revisionTurns.computeIfAbsent(chatRevisionKey, ignored -> new ArrayList<>());
        final String[] brief = { draftMode
                ? draftAdvisorBrief
                : revisionBriefs.getOrDefault(chatRevisionKey, "") };
        for (JSONObject turn : turns) advisorBubble(bubbles, turn.optString("text"), "user".equals(turn.optString("role")));
        // Draft composer text is written to the draft only while the same draft epoch is current.
        if (draftMode) {
            input.setText(draftAdvisorInput);
            input.addTextChangedListener(new android.text.TextWatcher() {
                @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
                    if (draftActive && draftEpoch == epoch) draftAdvisorInput = text.toString();
                }
                @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
                @Override public void afterTextChanged(android.text.Editable text) {}
            });
            use.setEnabled(!advisorBusy);
            use.setAlpha(advisorBusy ? .5f : 1f);
        } else {
            input.setText(revisionInputs.getOrDefault(chatRevisionKey, ""));
            input.addTextChangedListener(new android.text.TextWatcher() {
                @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
                    revisionInputs.put(chatRevisionKey, text.toString());
                }
                @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
                @Override public void afterTextChanged(android.text.Editable text) {}
            });
        }
        if (advisorUiRefresh != null) advisorUiRefresh.run();
        dialog.setContentView(root); dialog.show();
        // The window fills the screen and the keyboard stays hidden until the input is tapped.
        Window window = dialog.getWindow();
        if (window != null) {
            // Let the dialog take focus so the keyboard can open for its input.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        input.setFocusable(true); input.setFocusableInTouchMode(true);
        input.setOnClickListener(view -> {
            input.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        });
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
        // Applying needs a brief; without one it just closes. The opened job and prompt must be
        // unchanged, and the merged prompt must fit MAX_USER_CHARS. The brief replaces the notes
        // applied before.
        use.setOnClickListener(view -> {
            if (advisorBusy) return;
            if (brief[0].trim().isEmpty()) {
                if (draftMode) saveLocalDraft(true);
                dialog.dismiss(); showWizard(0, this.prompt.getText().toString().trim().isEmpty() ? 1 : 2); return;
            }
            if (!Objects.equals(openedId, selectedId) || !base.equals(this.prompt.getText().toString())) {
                toast("توضیحات تغییر کرده است؛ گفتگو را دوباره باز کنید."); return;
            }
            if (draftMode) {
                if (!draftActive || draftEpoch != epoch) return;
                String notes = "\nخواسته‌های گفتگو: " + brief[0];
                String draftText = prompt.getText().toString();
                String merged = CabinetDesignGuide.merge(draftText, advisorApplied, notes);
                if (merged.length() > MAX_USER_CHARS) { toast("متن را کوتاه کنید."); return; }
                advisorApplied = notes; prompt.setText(merged); saveLocalDraft(true);
            } else {
                String notes = "\nخواسته‌های گفتگو: " + brief[0];
                String existingNotes = revisionApplied.getOrDefault(chatRevisionKey, "");
                String merged = CabinetDesignGuide.merge(base, existingNotes, notes);
                if (merged.length() > MAX_USER_CHARS) { toast("متن را کوتاه کنید."); return; }
                revisionApplied.put(chatRevisionKey, notes);
                prompt.setText(merged);
            }
            prompt.setSelection(prompt.length()); dialog.dismiss(); showWizard(0, 2);
        });

        // Set by onAdvisorSend to the confirmed cost for a paid first message, else 0.
        final int[] chatCost = new int[]{0};
        // Sends one message after checking dialog, account, job, busy state and quota. The request
        // carries the last 8 turns plus this one, a new id, the context and the paid flags; the
        // composer stays disabled until a reply.
        Runnable sendAdvisorMessage = () -> {
            if (!dialog.isShowing() || !sameDraftAccount() || !Objects.equals(openedId, selectedId)
                    || advisorBusy || !projectChat && advisorRemaining <= 0) return;
            String message = input.getText().toString().trim();
            if (message.isEmpty()) { input.setError("متن پیام را وارد کنید."); return; }
            if (draftMode && (!draftActive || draftEpoch != epoch)) return;
            JSONObject user = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                user.put("role", "user"); user.put("text", message);
                JSONArray history = new JSONArray();
                for (int i = Math.max(0, turns.size() - 8); i < turns.size(); i++) history.put(turns.get(i));
                history.put(user);
                data.put("id", java.util.UUID.randomUUID().toString().replace("-", ""));
                // Draft chats rebuild the context at send time so newly applied notes are
                // included.
                data.put("kind", "chat"); data.put("context", draftMode ? localAdvisorContext(base) : fixedContext);
                if (projectChatSharedWallet) {
                    data.put("allow_paid", chatCost[0] > 0);
                    data.put("expected_cost", chatCost[0]);
                }
                if (draftMode) data.put("project_id", draftProjectId); else if (openedId != null) data.put("root_id", openedId);
                data.put("turns", history);
            } catch (Exception error) { toast("آماده‌سازی پیام ناموفق بود."); return; }
            // The message is saved in the draft before sending so it survives the app closing.
            if (draftMode) { draftAdvisorInput = message; saveLocalDraft(true); }
            advisorBusy = true; send.setEnabled(false);
            send.setContentDescription("در حال بررسی");
            input.setEnabled(false); use.setEnabled(false); use.setAlpha(.5f); send.setAlpha(.6f);
            // Method 1 is a Volley POST.
            request(1, projectChat ? "project_advisor.php" : "advisor.php", data, response -> {
                advisorBusy = false;
                int remaining = advisorRemaining;
                // Project chats take wallet and count from the reply; the plain advisor counts one
                // use locally.
                if (projectChat) {
                    JSONObject walletState = response.optJSONObject("wallet");
                    if (walletState != null) {
                        freeRemaining = walletState.optInt("free_remaining", freeRemaining);
                        creditBalance = walletState.optInt("balance", creditBalance);
                        applyResolution();
                        quota.setText("ظرفیت رایگان طراحی و گفتگو امروز: " + faDigits(freeRemaining));
                        walletView.setText("موجودی: " + faDigits(creditBalance) + " اعتبار");
                        updateControls();
                    }
                    remaining = response.optInt("remaining", advisorRemaining);
                } else {
                    remaining = advisorRemaining - 1;
                }
                updateAdvisorRemaining(remaining);
                refresh();
                // A reply for a draft that has since changed is dropped after the quota is
                // updated.
                if (draftMode && (!draftActive || draftEpoch != epoch)) return;
                String answer = response.optString("answer");
                // An empty answer keeps the user's text and adds no turns.
                if (answer.trim().isEmpty()) {
                    if (!dialog.isShowing()) return;
                    input.setEnabled(true); use.setEnabled(true); use.setAlpha(1f);
                    send.setContentDescription("ارسال پیام");
                    if (advisorUiRefresh != null) advisorUiRefresh.run();
                    toast("پاسخ معتبر دریافت نشد؛ متن شما حفظ شد.");
                    return;
                }
                brief[0] = response.optString("brief"); turns.add(user);
                JSONObject assistant = new JSONObject();
                try { assistant.put("role", "model"); assistant.put("text", answer); } catch (Exception ignored) { }
                turns.add(assistant);
                // Turns are dropped two at a time from the front until at most 40 remain.
                while (turns.size() > 40) {
                    turns.remove(0);
                    turns.remove(0);
                }
                if (draftMode) { draftAdvisorBrief = brief[0]; draftAdvisorInput = ""; saveLocalDraft(true); }
                else {
                    revisionBriefs.put(chatRevisionKey, brief[0]);
                    revisionInputs.put(chatRevisionKey, "");
                }
                // State is saved even if the dialog closed; only the bubbles need it open.
                if (!dialog.isShowing()) return;
                advisorBubble(bubbles, message, true); advisorBubble(bubbles, answer, false);
                input.setText(""); input.setEnabled(true); send.setEnabled(true);
                send.setContentDescription("ارسال پیام");
                use.setEnabled(!advisorBusy); use.setAlpha(advisorBusy ? .5f : 1f);
                if (advisorUiRefresh != null) advisorUiRefresh.run();
                scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
            }, error -> {
                advisorBusy = false;
                // A failure counts a plain advisor use locally; project chats keep the count, and
                // refresh then reloads it from the server.
                int remaining = projectChat ? advisorRemaining : advisorRemaining - 1;
                updateAdvisorRemaining(remaining);
                refresh();
                if (!dialog.isShowing()) return;
                input.setEnabled(true); send.setEnabled(true);
                send.setContentDescription("ارسال پیام");
                use.setEnabled(!advisorBusy); use.setAlpha(advisorBusy ? .5f : 1f);
                if (advisorUiRefresh != null) advisorUiRefresh.run();
                toast(message(error));
            });
        };
        send.setOnClickListener(new AdvisorSendListener(this, input, chatCost, turns, sendAdvisorMessage));
    }

    /**
     * Send action of the advisor dialog; asks for confirmation first when the
     * first project chat message would reserve design credit.
     */
    void onAdvisorSend(
            EditText source,
            int[] cost,
            ArrayList<?> turns,
            Runnable send,
            View view) {
        if (advisorBusy || source.getText()
                .toString()
                .trim()
                .isEmpty()) {
            if (!advisorBusy) {
                source.setError("متن پیام را وارد کنید.");
            }
            return;
        }
        // Reset on every send so a cost confirmed earlier never carries into a later message.
        cost[0] = 0;
        // Confirmation is asked only for the first message of a project chat (no turns yet) on
        // the shared wallet once free messages are used up. Every other message goes out with cost
        // 0.
        if (projectChatSharedWallet && freeRemaining <= 0
                && turns.isEmpty()) {
            int chatCost = this.projectChatCost;
            new CabinetUi.DialogBuilder(
                    this)
                            .setTitle("هزینه گفتگوی پروژه")
                            .setMessage("اگر این پروژه قبلاً هزینه گفتگو نداده باشد، "
                                    + faDigits(chatCost) + " اعتبار طراحی فقط یک بار رزرو می‌شود."
                                    + " ادامه گفتگو رایگان است؛ در صورت شکست اولین پاسخ، اعتبار آزاد می‌شود.")
                            .setNegativeButton("انصراف", null)
                            .setPositiveButton("ارسال پیام", (dialog, which) -> {
                                cost[0] = chatCost;
                                send.run();
                            })
                            .show();
            return;
        }
        send.run();
    }

    /**
     * Sends the loaded design for an AI quality review using one advisor use. The reply shows the
     * answer and, when there is a brief, offers to copy it into the prompt as a revision. Replies
     * for a design no longer open, or after pause, are dropped.
     */
    private void reviewDesign() {
        String jobId;
        if (!reviewEnabled || advisorBusy || busy
                || submitting
                || loadedId == null
                || !loadedId.equals(selectedId)) {
            return;
        }
        if (advisorRemaining <= 0) {
            toast("سهمیه مشاوره امروز تمام شده است.");
            return;
        }
        jobId = loadedId;
        new CabinetUi.DialogBuilder(this)
                .setTitle("بررسی کیفیت طرح")
                .setMessage("تصویر نهایی و تصاویر مرجع موجود برای بررسی به موتور هوش مصنوعی ارسال می‌شوند. یک نوبت مشاوره مصرف می‌شود؛ اعتبار طراحی کم نمی‌شود. این بررسی تأیید فنی یا اندازه‌گیری دقیق نیست.")
                .setNegativeButton("انصراف", null)
                .setPositiveButton("بررسی", (dialog, which) -> {
                    if (advisorBusy
                            || !jobId.equals(loadedId)
                            || !jobId.equals(selectedId)) {
                        return;
                    }
                    final JSONObject body = new JSONObject();
                    try {
                        body.put("id", UUID.randomUUID()
                                .toString()
                                .replace("-", ""));
                        body.put("kind", "review");
                        body.put("job_id", jobId);
                    } catch (Exception e) {
                        return;
                    }
                    advisorBusy = true;
                    toast("در حال بررسی کیفیت طرح…");
                    request(1, "advisor.php", body, response -> {
                        advisorBusy = false;
                        // The quota is decremented locally on both success and failure, then
                        // reloaded from the server.
                        updateAdvisorRemaining(advisorRemaining - 1);
                        refresh();
                        if (!jobId.equals(loadedId)
                                || !jobId.equals(selectedId)
                                || !active)
                            return;
                        String brief = response.optString("brief");
                        AlertDialog.Builder builder = new CabinetUi.DialogBuilder(
                                this)
                                        .setTitle("گزارش هوشمند کیفیت (پیشنهادی)")
                                        .setMessage(response.optString("answer")
                                                + (brief.isEmpty() ? ""
                                                        : "\n\nپیشنهاد اصلاح: " + brief))
                                        .setNegativeButton("بستن", null);
                        if (!brief.isEmpty()) {
                            builder.setPositiveButton("انتقال پیشنهاد به توضیحات", (dialog1, which1) -> {
                                if (!jobId.equals(loadedId)
                                        || !jobId.equals(selectedId)) {
                                    return;
                                }
                                resetPro();
                                designMode = "revision";
                                editRegion = null;
                                updateMode();
                                prompt.setText(brief);
                                prompt.setSelection(prompt.length());
                            });
                        }
                        builder.show();
                    }, error -> {
                        advisorBusy = false;
                        updateAdvisorRemaining(advisorRemaining - 1);
                        refresh();
                        toast(message(error));
                    });
                })
                .show();
    }

    /**
     * Collects taste answers in six single-line fields of up to 180 characters and appends each
     * non-empty one as "label: value" on its own line. The result is refused if it passes
     * MAX_USER_CHARS.
     */
    private void showDesignGuide() {
        if (selectedId != null || busy || submitting || preparing)
            return;
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(16), dp(8), dp(16), dp(8));
        String[] labels = {
                "رنگ بدنه و درب",
                "متریال و روکش",
                "صفحه کابینت",
                "نوع دستگیره",
                "نورپردازی",
                "موارد ثابت و خواسته‌های مشتری"
        };
        String[] examples = {
                "مثلاً سفید و چوب گردویی",
                "MDF، هایگلاس، ممبران…",
                "سنگ روشن، کوریین…",
                "مخفی یا طلایی…",
                "نور مخفی گرم…",
                "سینک، اجاق، پنجره، یخچال، جزیره…"
        };
        EditText[] values = new EditText[labels.length];
        for (int i = 0; i < labels.length; i++) {
            TextView label = new TextView(this);
            label.setText(labels[i]);
            box.addView(label);
            EditText value = new EditText(this);
            value.setHint(examples[i]);
            value.setTextSize(14);
            value.setSingleLine(true);
            value.setFilters(new InputFilter[] { new InputFilter.LengthFilter(180) });
            box.addView(value);
            values[i] = value;
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(box);
        new CabinetUi.DialogBuilder(this)
                .setTitle("شناخت سلیقه مشتری")
                .setView(scroll)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("افزودن به توضیحات", (dialog, which) -> {
                    StringBuilder text = new StringBuilder(prompt.getText()
                            .toString());
                    for (int i = 0; i < labels.length; i++) {
                        String value = values[i].getText()
                                .toString()
                                .trim();
                        if (!value.isEmpty()) {
                            if (text.length() > 0)
                                text.append("\n");
                            text.append(labels[i])
                                    .append(": ")
                                    .append(value);
                        }
                    }
                    if (text.length() > MAX_USER_CHARS) {
                        toast("توضیحات طولانی است؛ ابتدا متن قبلی را کوتاه کنید.");
                        return;
                    }
                    prompt.setText(text.toString());
                    prompt.setSelection(prompt.length());
                })
                .show();
    }

    /**
     * Lets the user draw an edit rectangle on the loaded image. Confirming sets editRegion and
     * resets view, lighting, task and zone materials, because submit refuses region edits with any
     * of them set.
     */
    private void selectRegion() {
        if (loadedId == null
                || !loadedId.equals(selectedId)
                || resultJpeg == null
                || busy || submitting) {
            return;
        }
        Bitmap bitmap = displayBitmap(resultJpeg);
        if (bitmap == null)
            return;
        DesignRegionView regionView = new DesignRegionView(this, bitmap);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(12), dp(8), dp(12), dp(8));
        TextView help = new TextView(this);
        help.setText("روی تصویر یک مستطیل بکشید. هوش مصنوعی تلاش می‌کند فقط همان بخش را اصلاح کند؛ "
                + "ثابت ماندن کامل سایر پیکسل‌ها تضمین نیست.");
        content.addView(help);
        content.addView(regionView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(300)));
        AlertDialog dialog = new CabinetUi.DialogBuilder(this)
                .setTitle("انتخاب محدوده اصلاح")
                .setView(content)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("تأیید محدوده", null)
                .create();
        dialog.show();
        // Replaces the default listener so the dialog stays open when no region is drawn.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            // A null region means the rectangle was too small, and the dialog stays open.
            int[] region = regionView.region();
            if (region == null) {
                toast("محدوده بزرگ‌تری انتخاب کنید.");
                return;
            }
            editRegion = region;
            zoneMaterials.clear();
            designMode = "revision";
            proView = "same";
            proLighting = "same";
            proTask = "normal";
            updateProSummary();
            preserve.setChecked(true);
            updateMode();
            dialog.dismiss();
            showWizard(0, 1);
            prompt.requestFocus();
        });
    }

    /**
     * Enables controls from service state: designing needs service, rendering, remaining designs,
     * nothing in progress, and for edits the selected image loaded. Ends with a full wizard
     * render.
     */
    private void updateControls() {
        boolean canEdit = enabled && renderReady
                && remaining > 0 && !busy && !submitting && !preparing &&
                (selectedId == null || selectedId.equals(loadedId));
        findViewById(R.id.cabAiResolution)
                .setEnabled(renderReady && canEditPro() && !resolutionCosts.isEmpty());
        boolean hasResult = resultJpeg != null &&
                loadedId != null && loadedId.equals(selectedId);
        findViewById(R.id.cabAiZoom)
                .setEnabled(hasResult);
        findViewById(R.id.cabAiAngles)
                .setEnabled(hasResult && canEditPro());
        send.setEnabled(canEdit);
        View startButton = findViewById(R.id.cabAiStartDesign);
        startButton.setEnabled(canEdit);
        startButton.setAlpha(canEdit ? 1f : .5f);
        send.setAlpha(canEdit ? 1f : .45f);
        add.setEnabled(!busy && !submitting && !preparing);
        attach.setEnabled(add.isEnabled());
        remove.setEnabled(add.isEnabled());
        progress.setVisibility(busy || submitting || preparing || loadingId != null
                ? View.VISIBLE
                : View.GONE);
        renderWizard();
    }

    private void choosePhoto() {
        if (selectedId != null || busy || submitting
                || preparing)
            return;
        picker.launch("image/*");
    }

    /**
     * Normalizes a picked photo on the io thread. A newer pick or a clear bumps photoGeneration so
     * a stale result is ignored; success stores the bytes, shows a preview and saves the draft.
     */
    private void preparePhoto(Uri uri) {
        // A newer pick or a clear invalidates this generation's result.
        int generation = ++photoGeneration;
        preparing = true;
        updateControls();
        io.execute(() -> {
            try {
                byte[] data = normalizePhoto(uri);
                Bitmap bitmap = BitmapFactory.decodeByteArray(
                        data, 0, data.length);
                main.post(() -> {
                    if (destroyed || generation != photoGeneration)
                        return;
                    inputJpeg = data;
                    preview.setImageBitmap(bitmap);
                    preview.setVisibility(View.VISIBLE);
                    remove.setVisibility(View.VISIBLE);
                    preparing = false;
                    updateControls();
                    saveLocalDraft(true);
                });
            } catch (Exception error) {
                main.post(() -> {
                    if (destroyed || generation != photoGeneration)
                        return;
                    preparing = false;
                    updateControls();
                    toast("تصویر قابل خواندن نیست؛ عکس دیگری انتخاب کنید.");
                });
            }
        });
    }

    /**
     * Bumping the generation also cancels any photo or reference still being decoded.
     */
    private void clearPhoto() {
        photoGeneration++;
        preparing = false;
        inputJpeg = null;
        preview.setImageDrawable(null);
        preview.setVisibility(View.GONE);
        remove.setVisibility(View.GONE);
        updateControls();
    }

    /**
     * Produces an upload-sized JPEG: reads the size, decodes with a power-of-two sample so the
     * longest side is at most 2000, applies the EXIF orientation, scales to at most 1600, and
     * compresses at falling quality until it fits 1,572,864 bytes. A 4032 by 3024 photo decodes at
     * sample 4 to 1008 by 756 and needs no scaling. Throws if nothing fits.
     */
    private byte[] normalizePhoto(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            throw new IOException();
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > 2000)
            sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null)
            throw new IOException();
        // A missing or unreadable EXIF orientation leaves the photo as decoded.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in != null)
                orientation = new ExifInterface(in).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, orientation);
        } catch (Exception ignored) {
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90);
            case ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180);
            case ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90);
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL ->
                    matrix.setScale(-1, 1);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL ->
                    matrix.setScale(1, -1);
            case ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
            }
            case ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
            }
            default -> {
            }
        }
        if (!matrix.isIdentity())
            bitmap = Bitmap.createBitmap(
                    bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max > 1600)
            bitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    Math.max(1, bitmap.getWidth() * 1600 / max),
                    Math.max(1, bitmap.getHeight() * 1600 / max),
                    true);
        // Lower the JPEG quality step by step until the result fits the upload limit.
        for (int quality : new int[]{86, 74, 62, 50}) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                    && out.size() <= 1_572_864)
                return out.toByteArray();
        }
        throw new IOException();
    }

    /**
     * Formats with grouping commas, passes the text through CabinetUi.digits, swaps commas for the
     * Arabic thousands separator and adds the currency word.
     */
    private String toman(long value) {
        return CabinetUi.digits(String.format(Locale.US, "%,d", value))
                .replace(',', '\u066c') + " تومان";
    }

    /**
     * Lists packages with positive credits and price, then confirms and moves to gateway choice.
     */
    private void showPackages() {
        if (!salesEnabled || purchasing)
            return;
        ArrayList<JSONObject> valid = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (int index = 0; index < packages.length(); index++) {
            JSONObject entry = packages.optJSONObject(index);
            if (entry != null && entry.optInt("credits") > 0
                    && entry.optLong("price_toman") > 0) {
                valid.add(entry);
                labels.add(CabinetUi.digits(entry.optString("title")) + " — "
                        + faDigits(entry.optInt("credits"))
                        + " اعتبار — "
                        + toman(entry.optLong("price_toman")));
            }
        }
        if (valid.isEmpty()) {
            toast("بسته فعال وجود ندارد.");
            return;
        }
        new CabinetUi.DialogBuilder(this)
                .setTitle("بسته\u200cهای اعتبار طراحی")
                .setItems(labels.toArray(new String[0]), (dialog, index) -> {
                    JSONObject selected = valid.get(index);
                    new CabinetUi.DialogBuilder(this)
                            .setTitle("تأیید خرید")
                            .setMessage(labels.get(index)
                                    + "\nاعتبار پس از تأیید پرداخت از سرور اضافه می\u200cشود.")
                            .setNegativeButton("انصراف", null)
                            .setPositiveButton("رفتن به درگاه", (confirmed, which) ->
                                    chooseGateway(selected))
                            .show();
                }).setNegativeButton("بستن", null).show();
    }

    /**
     * Keeps only the two gateway codes accepted in code. None reloads status; one is used
     * directly; several are offered in a list.
     */
    private void chooseGateway(JSONObject selected) {
        ArrayList<String> codes = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (int index = 0; index < gateways.length(); index++) {
            JSONObject gateway = gateways.optJSONObject(index);
            if (gateway == null) continue;
            String code = gateway.optString("code");
            if ("sep".equals(code) || "zibal".equals(code)) {
                codes.add(code);
                labels.add(gateway.optString("title", code));
            }
        }
        if (codes.isEmpty()) {
            toast("درگاه پرداخت فعال نیست.");
            refresh();
            return;
        }
        if (codes.size() == 1) {
            purchase(selected, codes.get(0));
            return;
        }
        new CabinetUi.DialogBuilder(this)
                .setTitle("انتخاب درگاه پرداخت")
                .setItems(labels.toArray(new String[0]),
                        (dialog, index) -> purchase(selected, codes.get(index)))
                .setNegativeButton("انصراف", null)
                .show();
    }

    /**
     * Starts a purchase with a new random id; the channel is fixed in code. The server may report
     * a pending purchase, which can be resumed or checked in the history instead.
     */
    private void purchase(JSONObject selected, String gateway) {
        if (purchasing || !salesEnabled) return;
        JSONObject purchaseBody = new JSONObject();
        try {
            purchaseBody.put("id", UUID.randomUUID().toString().replace("-", ""));
            purchaseBody.put("package_id", selected.optInt("id"));
            purchaseBody.put("credits", selected.optInt("credits"));
            purchaseBody.put("price_toman", selected.optLong("price_toman"));
            purchaseBody.put("channel", "bazaar");
            purchaseBody.put("gateway_code", gateway);
        } catch (Exception error) {
            return;
        }
        purchasing = true;
        buyView.setEnabled(false);
        request(Request.Method.POST, "purchase.php", purchaseBody, response -> {
            purchasing = false;
            buyView.setEnabled(salesEnabled && enabled);
            String url = response.optString("payment_url");
            if (response.optBoolean("existing")) {
                new CabinetUi.DialogBuilder(this)
                        .setTitle("پرداخت قبلی")
                        .setMessage("یک خرید قبلی در انتظار پرداخت است. ادامه همان خرید؟ مبلغ و بسته را در سوابق بررسی کنید.")
                        .setNegativeButton("سوابق", (dialog, which) -> showPurchases())
                        .setPositiveButton("ادامه", (dialog, which) -> openPayment(url))
                        .show();
                return;
            }
            openPayment(url);
        }, error -> {
            purchasing = false;
            buyView.setEnabled(salesEnabled && enabled);
            toast(message(error));
            refresh();
        });
    }

    /**
     * Opens only an https URL on one of two fixed hosts with one exact path; anything else,
     * including an empty URL, shows a toast.
     */
    private void openPayment(String url) {
        try {
            Uri paymentUri = Uri.parse(url);
            if (!"https".equals(paymentUri.getScheme())
                    || !"payments.example".equals(paymentUri.getHost())
                            && !"www.payments.example".equals(paymentUri.getHost())
                    || !"/apiasankabinet/cabinet_ai/payment_start.php"
                            .equals(paymentUri.getPath())) {
                throw new IllegalArgumentException();
            }
            startActivity(new Intent(Intent.ACTION_VIEW, paymentUri));
        } catch (Exception error) {
            toast("درگاه در دسترس نیست؛ از سوابق خرید پیگیری کنید.");
        }
    }

    /**
     * Shows purchase history. Amounts come in rials and are divided by 10 for toman, so 500000
     * rials shows 50000; a resume URL other than "null" offers to continue.
     */
    private void showPurchases() {
        if (!enabled || !webPaymentChannel() || purchasing) return;
        request(Request.Method.GET, "purchase_status.php", null, response -> {
            JSONArray rows = response.optJSONArray("purchases");
            StringBuilder text = new StringBuilder();
            if (rows != null) {
                for (int index = 0; index < rows.length(); index++) {
                    JSONObject entry = rows.optJSONObject(index);
                    if (entry == null) continue;
                    String state = entry.optString("state");
                    text.append(faDigits(entry.optInt("credits"))).append(" اعتبار — ")
                            .append(toman(entry.optLong("amount_rial") / 10)).append(" — ")
                            .append("verified".equals(state)
                                    ? "تأیید شده" : "failed".equals(state)
                                    ? "ناموفق" : "در انتظار تأیید")
                            .append("\n").append(CabinetUi.digits(entry.optString("created_at")))
                            .append("\n\n");
                }
            }
            String resumeCandidate = response.optString("resume_url", "");
            String resume = "null".equals(resumeCandidate) ? "" : resumeCandidate;
            AlertDialog.Builder builder = new CabinetUi.DialogBuilder(this)
                    .setTitle("سوابق خرید")
                    .setMessage(text.length() == 0
                            ? "هنوز خریدی ثبت نشده است." : text.toString())
                    .setNegativeButton("بستن", null);
            if (!resume.isEmpty()) {
                builder.setPositiveButton("ادامه پرداخت قبلی",
                        (dialog, which) -> openPayment(resume));
            }
            builder.show();
            refresh();
        }, error -> toast(message(error)));
    }

    /**
     * The two rows map to the source and parent kinds of the image request.
     */
    private void compareImage() {
        if (loadedId == null || resultJpeg == null) return;
        new CabinetUi.DialogBuilder(this)
                .setTitle("انتخاب تصویر برای مقایسه")
                .setItems(new String[]{"عکس یا نقشه اولیه", "نسخه قبلی همین طرح"},
                        (dialog, index) ->
                                compareImage(index == 0 ? "source" : "parent"))
                .setNegativeButton("انصراف", null).show();
    }

    /**
     * Shows details for the selected job, hidden when there are none.
     */
    private void updateResultDetails() {
        TextView details = findViewById(R.id.cabAiResultDetails);
        if (details == null) return;
        String text = jobDetails(jobById(selectedId));
        details.setText(text);
        details.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Decodes the current image on the io thread and shows it full screen in the zoom viewer; the
     * bitmap is recycled when the dialog closes.
     */
    private void showFullImage() {
        byte[] imageBytes = resultJpeg;
        if (imageBytes == null) return;
        io.execute(() -> {
            Bitmap image = displayBitmap(imageBytes);
            if (image == null) {
                main.post(() -> toast("تصویر قابل نمایش نیست."));
                return;
            }
            main.post(() -> {
                if (destroyed) {
                    image.recycle();
                    return;
                }
                Dialog dialog = new Dialog(
                        this, android.R.style.Theme_Material_NoActionBar);
                LinearLayout root = new LinearLayout(this);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackgroundColor(0xFF142135);
                root.setPadding(dp(8), dp(12), dp(8), dp(12));
                Button close = new Button(this);
                close.setText("بستن تصویر");
                CabinetUi.button(close, true);
                root.addView(close, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
                root.addView(new CabinetImageViewer(this, image, null),
                    new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                TextView help = new TextView(this);
                help.setText("برای بزرگ\u200cنمایی از دو انگشت استفاده کنید؛ دو لمس برای بازنشانی");
                help.setGravity(Gravity.CENTER);
                help.setTextColor(Color.WHITE);
                root.addView(help);
                dialog.setContentView(root);
                close.setOnClickListener(view -> dialog.dismiss());
                dialog.setOnDismissListener(unused -> image.recycle());
                dialog.show();
            });
        });
    }

    /**
     * Loads the source photo or previous version and opens a before-and-after slider split at 0.5.
     * Both bitmaps are decoded on the io thread and recycled when closed or when another design
     * was opened meanwhile. Images over 6 MiB are rejected.
     */
    private void compareImage(String kind) {
        String expectedId = loadedId;
        byte[] current = resultJpeg;
        if (expectedId == null || current == null) return;
        request(Request.Method.GET, "image.php?id=" + Uri.encode(expectedId)
                + "&kind=" + kind, null, response -> io.execute(() -> {
            Bitmap before = null, after = null;
            try {
                byte[] encoded = Base64.decode(response.optString("image"), Base64.DEFAULT);
                if (encoded.length > 6_291_456) throw new IOException();
                before = displayBitmap(encoded);
                after = displayBitmap(current);
                if (before == null || after == null) throw new IOException();
                Bitmap finalBefore = before, finalAfter = after;
                main.post(() -> {
                    if (destroyed || !expectedId.equals(loadedId)) {
                        finalBefore.recycle();
                        finalAfter.recycle();
                        return;
                    }
                    LinearLayout root = new LinearLayout(this);
                    root.setOrientation(LinearLayout.VERTICAL);
                    root.setPadding(dp(12), dp(8), dp(12), dp(8));
                    TextView note = new TextView(this);
                    note.setText("قبل (چپ)  |  بعد (راست)\n"
                            + "تصاویر ممکن است از نظر زاویه یا تناسب متفاوت باشند.");
                    root.addView(note);
                    CabinetImageViewer viewer =
                            new CabinetImageViewer(this, finalAfter, finalBefore);
                    root.addView(viewer, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, dp(300)));
                    SeekBar control = new SeekBar(this);
                    control.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    control.setMax(100);
                    control.setProgress(50);
                    root.addView(control);
                    control.setOnSeekBarChangeListener(
                            new SeekBar.OnSeekBarChangeListener() {
                                @Override public void onProgressChanged(
                                        SeekBar seek, int progress, boolean user) {
                                    viewer.setSplit(progress / 100f);
                                }
                                @Override public void onStartTrackingTouch(SeekBar s) {}
                                @Override public void onStopTrackingTouch(SeekBar s) {}
                            });
                    AlertDialog dialog = new CabinetUi.DialogBuilder(this)
                            .setTitle("مقایسه قبل و بعد")
                            .setView(root)
                            .setNegativeButton("بستن", null)
                            .create();
                    dialog.setOnDismissListener(unused -> {
                        finalBefore.recycle();
                        finalAfter.recycle();
                    });
                    dialog.show();
                });
                return;
            } catch (Exception error) {
                if (before != null) before.recycle();
                if (after != null) after.recycle();
            }
            main.post(() -> toast("تصویر قابل نمایش نیست."));
        }), error -> toast(message(error)));
    }

    /**
     * Opens the angle chooser for the loaded job; every angle is made from that job.
     */
    private void showAngles() {
        if (loadedId == null || !loadedId.equals(selectedId)
                || !canEditPro() || !renderReady) return;
        chooseOutputAngles(
                "همین طرح را بدون تغییر چیدمان، رنگ و تجهیزات از زاویه انتخابی نمایش بده.",
                true);
    }

    /**
     * Empties the queue and forgets the waiting id, root, budget and start flag.
     */
    private void clearAngleBatch() {
        pendingAngles.clear();
        batchWaiting = "";
        batchRoot = "";
        batchStarting = false;
        batchBudget = null;
    }

    private void chooseOutputAngles(String text) { chooseOutputAngles(text, false); }

    /**
     * Lets the user pick angles and see the cost. Without source, a draft job, region or selection
     * falls back to a single confirm. Resolution, cost and free count are captured and rechecked
     * on start, and the paid credits from CabinetAngleBudget must fit the balance. The first angle
     * is sent at once and the rest queue.
     */
    private void chooseOutputAngles(String text, boolean source) {
        if (!source && (!draftJobId.isEmpty() || editRegion != null || selectedId != null)) { confirmSingle(text); return; }
        String root = source ? selectedId : null;
        if (source && (root == null || !root.equals(loadedId) || !canEditPro())) return;
        String res = resolution; int perView = designCost, free = freeRemaining; boolean[] checked = {true,false,false,false,false,false};
        LinearLayout form = proForm(); TextView count = galleryLabel("", true);
        Runnable refresh = () -> { int n=0; for (boolean b : checked) if (b) n++; count.setText(faDigits(n)+" تصویر • "+faDigits(CabinetAngleBudget.paidCredits(n, free, perView))+" اعتبار" + (Math.min(free, n)>0 ? " + "+faDigits(Math.min(free, n))+" رایگان" : "")); };
        CheckBox[] boxes = new CheckBox[ANGLE_NAMES.length];
        for (int i = 0; i < boxes.length; i++) {
            CheckBox c = new CheckBox(this); c.setText(ANGLE_NAMES[i]); c.setChecked(checked[i]); boxes[i]=c; form.addView(c);
            int idx = i; c.setOnCheckedChangeListener((b,v) -> { checked[idx]=v; refresh.run(); });
        }
        form.addView(count); form.addView(galleryLabel("کیفیت: " + res + " • هر تصویر پولی: " + faDigits(perView) + " اعتبار\nتا پایان ارسال نماها برنامه را باز نگه دارید.", false)); refresh.run();
        AlertDialog dlg = new CabinetUi.DialogBuilder(this).setTitle("زاویه و تعداد تصاویر").setView(scrollForm(form)).setNegativeButton("انصراف", null).setPositiveButton("شروع طراحی", null).create(); dlg.show();
        String expectedRoot = selectedId;
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Any change in tariff, free count, selection or state since opening closes the
            // dialog.
            if (!canEditPro() || !sameDraftAccount() || !enabled || !renderReady || !Objects.equals(expectedRoot, selectedId) || !res.equals(resolution) || perView != designCost || free != freeRemaining) { dlg.dismiss(); toast("تعرفه تغییر کرد؛ دوباره انتخاب کنید."); return; }
            int n=0; for (boolean b : checked) if (b) n++; if (n == 0) { toast("حداقل یک زاویه انتخاب کنید."); return; }
            if (CabinetAngleBudget.paidCredits(n, free, perView) > creditBalance) { toast("اعتبار کافی نیست."); return; }
            clearAngleBatch();
            if (source) { batchRoot = expectedRoot; resetPro(); editRegion = null; designMode = "revision"; preserve.setChecked(true); }
            for (int i = 0; i < checked.length; i++) if (checked[i]) pendingAngles.add(i);
            int first = pendingAngles.remove(); batchResolution = res; batchCost = perView; batchBudget = new CabinetAngleBudget(res, perView, free, n); proView = ANGLE_CODES[first];
            String request = source ? anglePrompt(first) : text + "\n" + anglePrompt(first);
            batchStarting = true; dlg.dismiss();
            // A budget result of 1 sends as paid at the captured cost, any other non-negative one
            // as free; if sendDesign did not start, the batch is dropped.
            int next = batchBudget.next(res, perView, free, creditBalance); if (next < 0) { clearAngleBatch(); return; } sendDesign(request, next == 1, next == 1 ? perView : 0, res); if (!submitting) clearAngleBatch();
        });
    }

    /**
     * Builds the angle request from the Persian name and a fixed English hint for the same index.
     */
    private String anglePrompt(int i) { String[] eng={"straight front elevation","view from right side","view from left side","three-quarter perspective","top-down view","close-up three-quarter detail"}; return "نمای "+ANGLE_NAMES[i]+" ("+eng[i]+")؛ همان چیدمان، متریال، رنگ و تجهیزات را حفظ کن؛ فقط زاویه دوربین را تغییر بده."; }

    // Sends the next queued angle once the render awaited by the batch has arrived; otherwise ends the batch.
    private void continueAngleBatch(String parent) {
        if (!parent.equals(batchWaiting)) return; if (pendingAngles.isEmpty()) { clearAngleBatch(); return; }
        // The batch continues only while resumed, on the same account and job, idle, and at the
        // captured resolution and cost.
        if (!active || !sameDraftAccount() || !parent.equals(selectedId) || !parent.equals(loadedId) || busy || submitting || preparing || !batchResolution.equals(resolution) || batchCost != designCost) { clearAngleBatch(); return; }
        int paid = batchBudget == null ? -1 : batchBudget.next(resolution, designCost, freeRemaining, creditBalance); if (paid < 0) { clearAngleBatch(); toast("سهمیه یا هزینه تغییر کرد؛ نماهای آماده حفظ شدند."); return; }
        int i = pendingAngles.remove(); proView = ANGLE_CODES[i]; designMode = "revision"; preserve.setChecked(true);
        batchStarting = true;
        sendDesign(anglePrompt(i), paid == 1, paid == 1 ? batchCost : 0, batchResolution);
        if (!submitting) clearAngleBatch();
    }

    /**
     * Validates before sending. Region edits need default view, lighting and task and no
     * materials; plan edits cannot be combined with region or material-only edits. A new design
     * without a draft job or region goes through the angle chooser; everything else uses
     * confirmSingle.
     */
    private void submit() {
        if (!validateEntry(false) || !enabled || !renderReady || remaining <= 0 || busy || submitting || preparing) return;
        if (selectedId != null && !selectedId.equals(loadedId)) return;
        String text = prompt.getText().toString().trim();
        if (text.isEmpty()) { prompt.setError("خواسته مشتری را بنویسید."); return; }
        if ("empty_room".equals(proTask) && inputJpeg == null) { toast("برای طراحی فضای خام، عکس اصلی فضا را اضافه کنید."); return; }
        if (engineeringDraft != null && selectedId != null && (editRegion != null || "material".equals(proTask))) { toast("ابتدا تغییر ابعاد را در یک طرح عادی ثبت کنید؛ سپس اصلاح رنگ یا ناحیه انجام دهید."); return; }
        if (editRegion != null && (!"same".equals(proView) || !"same".equals(proLighting) || !"normal".equals(proTask) || !zoneMaterials.isEmpty())) { toast("برای اصلاح ناحیه، زاویه و نور را ثابت نگه دارید."); return; }
        // Only a notice: the request keeps the draft's id, so the server sees a retry.
        if (draftActive && !draftJobId.isEmpty()) { toast("وضعیت ارسال قبلی نامشخص است؛ فقط با همان شناسه بررسی/ارسال می‌شود، نه درخواست جدید."); }
        if (selectedId == null && draftJobId.isEmpty() && editRegion == null) { chooseOutputAngles(text); return; }
        confirmSingle(text);
    }

    /**
     * Captures resolution and cost and confirms either a paid request of that cost or one free
     * design.
     */
    private void confirmSingle(String text) {
        String res = resolution;
        int cost = designCost;
        AlertDialog.Builder b = freeRemaining <= 0
            ? new CabinetUi.DialogBuilder(this).setTitle("مصرف اعتبار طراحی").setMessage("کیفیت \u2066" + res + "\u2069؛ برای این درخواست " + faDigits(cost) + " اعتبار رزرو می‌شود. فقط در صورت موفقیت کسر خواهد شد. تصاویر انتخاب‌شده برای پردازش به سرویس هوش مصنوعی ارسال می‌شوند.").setNegativeButton("انصراف", null).setPositiveButton("شروع طراحی", (d,w) -> sendDesign(text, true, cost, res))
            : new CabinetUi.DialogBuilder(this).setTitle("شروع طراحی").setMessage("کیفیت \u2066" + res + "\u2069؛ یک درخواست از سهمیه رایگان مصرف می‌شود. تصاویر انتخاب‌شده برای پردازش به سرویس هوش مصنوعی ارسال می‌شوند.").setNegativeButton("انصراف", null).setPositiveButton("شروع", (d,w) -> sendDesign(text, false, 0, res));
        b.show();
    }

    /**
     * Renders confirmed placement as compact text: the kind index names each item, wall 0 to 3
     * becomes A to D, then start, width, bottom, height, depth and swing. Kind 0 on wall 1 gives
     * sink(B,...). Unknown kinds or walls are skipped, and no items yields a note that equipment
     * is optional.
     */
    private String placementContext() {
        if (!graphicalConfirmed || placementDraft == null) return "";
        JSONArray p = placementDraft.optJSONArray("items"); if (p == null || p.length() == 0) return "\nNo fixed equipment was registered. Do not treat any appliance as mandatory; follow the user conversation, including explicit requests to omit appliances.";
        String[] names = {"sink","fridge","cooktop","hood","window","door","column","water","gas_supply","outlet","dishwasher","oven","base_unit","upper_unit","tall_unit"}; StringBuilder s = new StringBuilder("\nConfirmed wall elevation, mm: item(wall,start,width,bottom_from_floor,height,depth,opening_swing[0 unknown/1 inward origin hinge/2 other/3 inward end hinge]); -1 means unknown. Keep fixed positions and all listed unit sizes. Unlisted equipment is optional, not required; follow the user conversation about omitted appliances and cabinet units. ");
        for (int i = 0; i < p.length(); i++) { JSONObject o = p.optJSONObject(i); int kind = o == null ? -1 : o.optInt("kind", -1), wall = o == null ? -1 : o.optInt("wall", -1); if (kind < 0 || kind >= names.length || wall < 0 || wall > 3) continue; s.append(names[kind]).append('(').append((char) ('A' + wall)).append(',').append(o.optInt("start",-1)).append(',').append(o.optInt("width",-1)).append(',').append(o.optInt("bottom",-1)).append(',').append(o.optInt("height",-1)).append(',').append(o.optInt("depth",-1)).append(',').append(o.optInt("swing", 0)).append("); "); }
        s.append("Hood minimum vertical clearance from cooktop top: ").append(placementDraft.optInt("hood_min",-1)).append(" mm."); return s.toString();
    }

    /**
     * Builds and sends a design request after checking that resolution and paid cost still match,
     * the service state and the plan route. Adds orientation and placement text, limits it to 6000
     * UTF-8 bytes, reuses the draft job id when present, records it in the draft, then hands over
     * to prepareDirectUpload.
     */
    private void sendDesign(String textPrompt, boolean paid, int expectedCost,
                            String renderResolution) {
        if (!renderReady || !renderResolution.equals(resolution)
                || !resolutionCosts.containsKey(renderResolution)
                || (paid && expectedCost != resolutionCosts.get(renderResolution))) {
            toast("کیفیت یا هزینه تغییر کرده؛ دوباره تأیید کنید.");
            refresh();
            return;
        }
        if (!enabled || !renderReady || remaining < 1 || busy || submitting
                || preparing || (this.selectedId != null
                && !this.selectedId.equals(this.loadedId))) return;
        if (graphicalRoute() && !validateEntry(false)) return;
        final String orientation = graphicalOrientation();
        if (!orientation.isEmpty()) {
            textPrompt += "\nConfirmed plan wall directions (top view): " + orientation
                    + ". Keep fixed fixture locations.";
        }
        textPrompt += placementContext();
        // Persian letters take two bytes each in UTF-8, so the limit is about 3000 Persian
        // characters.
        if (textPrompt.getBytes(StandardCharsets.UTF_8).length > 6000) {
            toast("توضیحات را کمی کوتاه کنید تا جزئیات کامل پلان نیز ارسال شود.");
            return;
        }
        final int requestedCost = expectedCost;

        final String requestId = draftActive && !this.draftJobId.isEmpty()
                ? this.draftJobId
                : UUID.randomUUID().toString().replace("-", "");
        final JSONObject body = new JSONObject();
        try {
            body.put("id", requestId);
            body.put("allow_paid", paid);
            body.put("expected_cost", requestedCost);
            body.put("resolution", renderResolution);
            body.put("prompt", textPrompt);
            body.put("style", STYLES[this.style.getSelectedItemPosition()]);
            // Layout is kept for a confirmed plan, a region edit, a material-only task or when the
            // box is ticked.
            body.put("preserve_layout", !orientation.isEmpty()
                    || this.editRegion != null || this.preserve.isChecked()
                    || "material".equals(this.proTask));
            // Quality follows the resolution here, not proQuality.
            body.put("pro", new JSONObject()
                    .put("view", proView).put("lighting", proLighting)
                    .put("quality", "4K".equals(renderResolution) ? "high" : "standard")
                    .put("task", proTask).put("auto_review", false)
                    .put("materials", new JSONObject(zoneMaterials)));
            if (this.engineeringDraft != null)
                body.optJSONObject("pro").put("engineering", this.engineeringDraft);
            if (graphicalConfirmed && placementDraft != null && engineeringDraft != null)
                body.optJSONObject("pro").put("placement", placementDraft);
            if (!extraReferences.isEmpty()) {
                JSONArray references = new JSONArray();
                for (byte[] reference : extraReferences)
                    references.put(Base64.encodeToString(reference, Base64.NO_WRAP));
                body.put("references", references);
            }
            if (this.selectedId != null) {
                // A batch uses its root as parent so every angle derives from the same design.
                body.put("parent_id", batchStarting && !batchRoot.isEmpty() ? batchRoot : this.selectedId);
                body.put("design_mode", this.designMode);
                if (this.editRegion != null) {
                    JSONArray region = new JSONArray();
                    for (int value : this.editRegion) region.put(value);
                    body.put("edit_region", region);
                }
            } else {
                body.put("design_mode", "design");
                if (draftActive && CabinetProjectStore.validId(draftProjectId)) {
                    body.put("chat_project_id", draftProjectId);
                }
                body.put("project_name", projectName.getText().toString().trim());
                body.put("customer_name", customerName.getText().toString().trim());
                if (this.inputJpeg != null) body.put("image",
                        Base64.encodeToString(this.inputJpeg, Base64.NO_WRAP));
            }
        } catch (Exception ex) {
            toast("درخواست آماده نشد.");
            return;
        }

        // The job id must be on disk before sending: the save is waited on for 3 seconds and
        // sending stops if it fails, so a retry cannot go out under a different id.
        if (draftActive) {
            draftJobId = requestId;
            Future<?> saved = saveLocalDraft(true);
            if (draftStore != null && saved == null) {
                toast("پیش\u200cنویس ذخیره نشد؛ برای جلوگیری از ارسال تکراری، دوباره تلاش کنید.");
                return;
            }
            if (saved != null) {
                try {
                    saved.get(3, TimeUnit.SECONDS);
                } catch (Exception e) {
                    lastDraftWritten = null;
                    toast("ذخیره شناسه درخواست کامل نشد؛ دوباره امتحان کنید.");
                    return;
                }
            }
        }

        // The first batch request becomes the root when none was set; the budget records whether
        // it was paid.
        if (batchStarting) {
            if (batchRoot.isEmpty()) batchRoot = requestId;
            batchWaiting = requestId;
            if (batchBudget != null) batchBudget.sent(paid ? 1 : 0);
            batchStarting = false;
        }

        submitting = true;
        awaitingId = requestId;
        firstStatus = false;
        updateControls();
        status.setText("در حال ارسال درخواست…");
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(prompt.getWindowToken(), 0);
        prepareDirectUpload(body);
    }

    /**
     * Tries to upload images straight to storage before submitting. The main image is file "0"
     * when sent and references are "1" and "2". After a ticket each file uploads on the io thread
     * and the body carries keys instead of base64; any failure falls back to the inline body, kept
     * as fallback for submit.
     */
    private void prepareDirectUpload(final JSONObject body) {
        LinkedHashMap<String, byte[]> files = new LinkedHashMap<>();
        if (body.has("image") && inputJpeg != null) files.put("0", inputJpeg);
        for (int i = 0; i < extraReferences.size(); i++) {
            files.put(String.valueOf(i + 1), extraReferences.get(i));
        }
        if (files.isEmpty()) {
            postDesign(body, null);
            return;
        }

        final JSONObject metadata = new JSONObject();
        try {
            final JSONObject sizes = new JSONObject();
            for (Map.Entry<String, byte[]> item : files.entrySet()) {
                sizes.put(item.getKey(), item.getValue().length);
            }
            metadata.put("id", body.getString("id"));
            metadata.put("sizes", sizes);
        } catch (Exception e) {
            postDesign(body, null);
            return;
        }

        status.setText("در حال انتقال مستقیم تصاویر…");
        rawRequest(Request.Method.POST, "upload_ticket.php", metadata, response -> io.execute(() -> {
            try {
                final JSONObject tickets = response.getJSONObject("tickets");
                final JSONObject keys = new JSONObject();
                for (Map.Entry<String, byte[]> item : files.entrySet()) {
                    final JSONObject ticket = tickets.getJSONObject(item.getKey());
                    CabinetS3Transfer.upload(ticket.getString("url"), item.getValue());
                    keys.put(item.getKey(), ticket.getString("key"));
                }
                final JSONObject directBody = new JSONObject(body.toString());
                directBody.remove("image");
                directBody.remove("references");
                directBody.put("direct_images", keys);
                main.post(() -> {
                    if (!destroyed) postDesign(directBody, body);
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (destroyed) return;
                    status.setText("ارسال تصاویر از مسیر سرور…");
                    postDesign(body, null);
                });
            }
        }), error -> {
            status.setText("ارسال تصاویر از مسیر سرور…");
            postDesign(body, null);
        });
    }

    /**
     * Posts the design. Success marks a job busy, clears the prompt unless a draft is open, and
     * polls soon. A 409 with retry_proxy resends the inline body. Other failures end any batch and
     * stop sending until the next status.
     */
    private void postDesign(final JSONObject body, final JSONObject fallbackBody) {
        rawRequest(Request.Method.POST, "submit.php", body, response -> {
            submitting = false;
            busy = true;
            if (!draftActive) prompt.setText("");
            else saveLocalDraft(true);
            updateControls();
            refresh();
            later(1000);
        }, error -> {
            if (fallbackBody != null && error.networkResponse != null
                    && error.networkResponse.statusCode == 409) {
                try {
                    final JSONObject reason = new JSONObject(new String(
                            error.networkResponse.data, StandardCharsets.UTF_8));
                    if (reason.optBoolean("retry_proxy")) {
                        status.setText("ارسال تصاویر از مسیر سرور…");
                        postDesign(fallbackBody, null);
                        return;
                    }
                } catch (Exception ignored) {
                }
            }
            clearAngleBatch();
            submitting = false;
            status.setText(message(error));
            toast(message(error));
            // Without a response or on a server error the job may still have been accepted.
            if (error.networkResponse != null && error.networkResponse.statusCode < 500) {
                awaitingId = null;
            }
            // The service counts as off until refresh reports it again.
            enabled = false;
            updateControls();
            refresh();
            later(3000);
        });
    }

    /**
     * Invalidates downloads and clears the loaded image and its views.
     */
    private void clearResult() {
        imageGeneration++;
        loadingId = loadedId = null;
        resultJpeg = null;
        result.setImageDrawable(null);
        resultCard.setVisibility(View.GONE);
        findViewById(R.id.cabAiResultTools).setVisibility(View.GONE);
        updateAutoReport(null);
        updateControls();
    }

    /**
     * Downloads a job's image and decodes it for display on the io thread; it applies only if no
     * newer load or clear happened. Success saves a local copy and continues any angle batch
     * waiting on this job.
     */
    private void loadImage(final String id) {
        clearResult();
        loadingId = id;
        final int generation = ++imageGeneration;
        resultCard.setVisibility(View.VISIBLE);
        resultCaption.setText("در حال دریافت نتیجه…");
        updateResultDetails();
        share.setEnabled(false);
        updateControls();
        request(Request.Method.GET, "image.php?id=" + Uri.encode(id), null, response -> io.execute(() -> {
            try {
                final byte[] jpeg = Base64.decode(response.optString("image"), Base64.DEFAULT);
                // Reject results larger than 6 MiB.
                if (jpeg.length > 6291456) throw new IOException();
                final Bitmap bitmap = displayBitmap(jpeg);
                if (bitmap == null) throw new IOException();
                main.post(() -> {
                    if (destroyed || generation != imageGeneration) return;
                    loadingId = null;
                    loadedId = id;
                    resultJpeg = jpeg;
                    result.setImageBitmap(bitmap);
                    resultCaption.setText("طرح آماده است");
                    updateResultDetails();
                    share.setEnabled(true);
                    updateControls();
                    rememberResult(id, jpeg);
                    continueAngleBatch(id);
                });
            } catch (Exception e) {
                main.post(() -> imageError(generation));
            }
        }), error -> imageError(generation));
    }

    /**
     * Ends any angle batch because its parent image did not load.
     */
    private void imageError(int generation) {
        if (destroyed || generation != imageGeneration) return;
        clearAngleBatch();
        loadingId = null;
        resultCaption.setText("دریافت تصویر ناموفق بود؛ از طرح\u200cهای من دوباره انتخاب کنید.");
        updateControls();
    }
    /**
     * Option dialogs work only with no job, send or decode running.
     */
    private boolean canEditPro() {
        return !busy && !submitting && !preparing && !destroyed;
    }

    /**
     * Clears plan, materials, references and pro options to defaults; quality follows the
     * resolution.
     */
    private void resetPro() {
        engineeringDraft = null;
        placementDraft = null;
        graphicalConfirmed = false;
        zoneMaterials.clear();
        extraReferences.clear();
        proView = "same";
        proLighting = "same";
        proQuality = "4K".equals(resolution) ? "high" : "standard";
        proTask = "normal";
        autoReview = false;
        updateProSummary();
    }

    /**
     * Refreshes the summary line and the five settings tiles from current options.
     */
    private void updateProSummary() {
        if (proSummary == null) return;
        proSummary.setText("مرجع تکمیلی: " + faDigits(extraReferences.size()) + " از ۲"
                + "  •  کیفیت \u2066" + resolution + "\u2069  •  "
                + viewLabel(proView) + (autoReview ? "  •  بازبینی خودکار" : "")
                + (zoneMaterials.isEmpty() ? "" : "  •  متریال " + faDigits(zoneMaterials.size()) + " بخش")
                + (effectiveEngineering() == null ? "" : "  •  اطلاعات اندازه\u200cگیری"));
        settingsRow(R.id.cabAiPro, "زاویه و نورپردازی",
                viewLabel(proView) + " • " + ("day".equals(proLighting) ? "نور روز"
                        : "night".equals(proLighting) ? "نور شب" : "نور طبق طرح"));
        settingsRow(R.id.cabAiSurvey, "شناخت هوشمند فضا",
                "تحلیل عکس آشپزخانه");
        settingsRow(R.id.cabAiEngineering, "اندازه\u200cگیری و چیدمان",
                effectiveEngineering() == null ? "ابعاد و کنترل اولیه ساخت" : "اطلاعات اندازه\u200cگیری ثبت شده");
        settingsRow(R.id.cabAiMaterial, "رنگ و متریال",
                zoneMaterials.isEmpty() ? "انتخاب از کاتالوگ" : faDigits(zoneMaterials.size()) + " بخش انتخاب شده");
        settingsRow(R.id.cabAiReferences, "نمونه دلخواه مشتری",
                faDigits(extraReferences.size()) + " از ۲ تصویر اضافه شده");
    }

    /**
     * The title is bold and the value after the newline smaller and muted.
     */
    private void settingsRow(int id, String title, String value) {
        final TextView row = findViewById(id);
        final String text = title + "\n" + value;
        final SpannableString styled = new SpannableString(text);
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        styled.setSpan(new RelativeSizeSpan(.86f), title.length() + 1, text.length(), 0);
        styled.setSpan(new ForegroundColorSpan(CabinetUi.MUTED), title.length() + 1, text.length(), 0);
        row.setText(styled);
        row.setContentDescription(text);
    }

    /**
     * The draft plan if any, else the selected job's stored plan.
     */
    private JSONObject effectiveEngineering() {
        if (engineeringDraft != null) return engineeringDraft;
        if (selectedId != null) {
            for (int i = 0; i < lastJobs.length(); i++) {
                final JSONObject candidate = lastJobs.optJSONObject(i);
                if (candidate != null && selectedId.equals(candidate.optString("id")))
                    return candidate.optJSONObject("engineering");
            }
        }
        return null;
    }

    /**
     * Lists warnings and missing data from a report, then a closing disclaimer.
     */
    private String engineeringReport(JSONObject data) { if (data == null) return "گزارش در دسترس نیست."; StringBuilder out=new StringBuilder(); JSONArray warnings=data.optJSONArray("warnings"), missing=data.optJSONArray("missing"); out.append(warnings!=null&&warnings.length()>0?"موارد نیازمند بررسی:\n":"در قواعد اولیه، تعارض آشکار پیدا نشد.\n"); if(warnings!=null)for(int i=0;i<warnings.length();i++)out.append("• ").append(warnings.optString(i)).append("\n"); if(missing!=null&&missing.length()>0){out.append("\nاطلاعات تکمیل‌نشده:\n"); for(int i=0;i<missing.length();i++)out.append("• ").append(missing.optString(i)).append("\n");} out.append("\nاین گزارش جایگزین اندازه‌گیری، کنترل بازشو و نقشه اجرایی نیست."); return out.toString(); }
    /**
     * Lists warnings only, swapping one fixed millimetre wording for its centimetre form, then a
     * closing note.
     */
    private String simpleEngineeringReport(JSONObject data) { JSONArray warnings=data==null?null:data.optJSONArray("warnings"); StringBuilder out=new StringBuilder(); if(warnings!=null)for(int i=0;i<warnings.length();i++)out.append("• ").append(warnings.optString(i).replace("۹۰۰ میلی‌متر","۹۰ سانتی‌متر")).append("\n"); if(out.length()==0)out.append("پلان ثبت شد. "); out.append("\nتجهیزات و جزئیات ثبت‌نشده اختیاری‌اند؛ در گفتگو مشخص کنید چه مواردی را نمی‌خواهید. این پلان نقشه اجرایی نیست."); return out.toString(); }

    /**
     * Like effectiveEngineering, for placement detail.
     */
    private JSONObject effectivePlacement() { if(placementDraft!=null)return placementDraft; String id=selectedId; if(id!=null){JSONObject j=jobById(id); if(j!=null)return j.optJSONObject("placement");} return null; }

    private void showEngineering() { showEngineering(false); }
    /**
     * Four-stage plan dialog. Each stage is checked before moving on; the last collects and
     * validates the plan, sends it to engineering_check.php and shows the report. Approving stores
     * plan and placement and, with afterSubmit, continues the route. For drafts the form is
     * tracked so dismissing saves partial input.
     */
    private void showEngineering(boolean afterSubmit) {
        if(!canEditPro() || engineeringChecking)return;
        JSONObject unfinished = draftActive ? unfinishedPlan : null;
        CabinetEngineeringForm form=new CabinetEngineeringForm(this, unfinished==null?effectiveEngineering():unfinished.optJSONObject("fields"), true, unfinished==null?effectivePlacement():unfinished.optJSONObject("detail"));
        ScrollView scroll=new ScrollView(this);
        scroll.addView(form);
        String confirmOwner=selectedId;
        AlertDialog.Builder builder=new CabinetUi.DialogBuilder(this).setTitle("اندازه‌گیری و کنترل چیدمان").setView(scroll).setNegativeButton("انصراف",null).setPositiveButton("بررسی اندازه‌ها",null);
        builder.setNeutralButton("مرحله قبل",null);
        // A partial plan resumes at its saved stage, clamped to 0..3.
        final int[] stage={unfinished==null?0:Math.max(0,Math.min(3,unfinished.optInt("stage",0)))};
        form.showStage(stage[0]);
        AlertDialog dialog=builder.create();
        dialog.show();
        // Only the form still tracked is captured on dismiss, so a replaced form cannot overwrite
        // the partial plan.
        if(draftActive){draftForm=form;draftFormStage=stage;dialog.setOnDismissListener(d->{if(draftForm==form){captureUnfinishedPlan();draftForm=null;draftFormStage=null;saveLocalDraft(true);}});}
        String[] titles={"۱. نوع پلان","۲. ابعاد دیوارها","۳. جانمایی تجهیزات","۴. مرور و تأیید"};
        Runnable show=()->{form.showStage(stage[0]);dialog.setTitle(titles[stage[0]]);dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(stage[0]==3?"تأیید پلان و ادامه":"ادامه");dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(stage[0]>0?View.VISIBLE:View.GONE);CabinetUi.arrangeActions(dialog);CabinetUi.sizeDialog(dialog,stage[0]==2);scroll.post(()->scroll.scrollTo(0,0));};
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v->{if(!engineeringChecking&&stage[0]>0){stage[0]--;show.run();}});
        show.run();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v->{
            if(stage[0]<3){try{form.checkEntryStage(stage[0]);stage[0]++;show.run();}catch(IllegalArgumentException e){toast(e.getMessage());}return;}
            if(engineeringChecking||!canEditPro())return;
            JSONObject fields,placement,payload;
            try{
                fields=form.collect();
                form.checkEntryStage(3);
                validatePlan(fields);
                placement=form.placementDetail();
                payload=new JSONObject();
                payload.put("engineering",fields);
                if(placement!=null)payload.put("placement",placement);
            }catch(Exception e){toast(e instanceof IllegalArgumentException ? e.getMessage() : "اطلاعات معتبر نیست.");return;}
            engineeringChecking=true;dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            request(1,"engineering_check.php",payload,data->{
                engineeringChecking=false;
                if(!dialog.isShowing()||!active||!Objects.equals(confirmOwner,selectedId))return;
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                new CabinetUi.DialogBuilder(this).setTitle("گزارش کنترل اولیه")
                    .setMessage(simpleEngineeringReport(data.optJSONObject("report")))
                    .setNegativeButton("اصلاح اندازه‌ها",null)
                    .setPositiveButton("تأیید اطلاعات",(d,w)->{
                        // Approval is checked again in case the dialog closed or the selected job
                        // changed.
                        if(!dialog.isShowing()||!canEditPro()||!Objects.equals(confirmOwner,selectedId))return;
                        engineeringDraft=fields; placementDraft=placement; graphicalConfirmed=true;
                        unfinishedPlan=null; draftForm=null; draftFormStage=null; preserve.setChecked(true);
                        if(selectedId!=null){editRegion=null;proTask="normal";designMode="revision";}
                        if(prompt.length()==0)prompt.setText("طرح کابینت را طبق اندازه‌ها و جزئیات تأییدشده آماده کن.");
                        updateMode();updateProSummary(); dialog.dismiss(); saveLocalDraft(true); if(afterSubmit&&validateEntry(false))afterEntry();
                    }).show();
            },error->{engineeringChecking=false;if(dialog.isShowing())dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);toast(message(error));});
        });
    }

    /**
     * Throws with a message for an unknown layout, a missing required wall length, or a fixture
     * outside its wall. Layout sets the wall count: linear 1, l and parallel 2, u 3, custom 4. A
     * fixture on a 3000 mm wall starting at 2500 with width 600 ends at 3100 and is rejected.
     */
    private void validatePlan(JSONObject f) {
        String layout=f.optString("layout");
        if("unknown".equals(layout))throw new IllegalArgumentException("نوع پلان را مشخص کنید.");
        JSONObject walls=f.optJSONObject("walls"), fixtures=f.optJSONObject("fixtures");
        int count="linear".equals(layout)?1:"l".equals(layout)||"parallel".equals(layout)?2:"u".equals(layout)?3:"custom".equals(layout)?4:1;
        for(int i=0;i<count;i++)if(walls==null||walls.optInt(String.valueOf((char)('A'+i)))<=0)throw new IllegalArgumentException("طول دیوار "+(char)('A'+i)+" را وارد کنید.");
        if(fixtures!=null)for(Iterator<String> it=fixtures.keys();it.hasNext();){JSONObject fx=fixtures.optJSONObject(it.next());if(fx==null)throw new IllegalArgumentException("موقعیت تجهیزات معتبر نیست.");String wall=fx.optString("wall");if(walls==null||walls.optInt(wall)<=0||fx.optInt("start",-1)<0||fx.optInt("width",0)<=0||(long)fx.optInt("start")+fx.optInt("width")>walls.optInt(wall))throw new IllegalArgumentException("موقعیت تجهیزات را با طول دیوار بررسی کنید.");}
    }

    /**
     * Sends the main photo for an AI room survey using one advisor use. The suggestion can be
     * appended to the prompt, after which the plan dialog opens.
     */
    private void surveyRoom() {
        if(!canEditPro()||advisorBusy)return;
        if(!advisorEnabled||advisorRemaining<=0){toast("سهمیه مشاوره فعال یا کافی نیست.");return;}
        if(selectedId!=null||inputJpeg==null){toast("در طراحی جدید ابتدا عکس اصلی یا نقشه را اضافه کنید.");return;}
        byte[] image=inputJpeg;
        new CabinetUi.DialogBuilder(this).setTitle("شناخت اولیه فضای آشپزخانه")
            .setMessage("یک نوبت مشاوره مصرف می‌شود. عکس برای تحلیل به سرور و موتور هوش مصنوعی ارسال می‌شود. اندازه واقعی از عکس حدس زده نمی‌شود؛ موارد پیشنهادی را خودتان تأیید کنید.")
            .setNegativeButton("انصراف",null).setPositiveButton("تحلیل عکس",(d,w)->{
                // Identity check on the photo array, so a changed or cleared photo cancels the
                // survey.
                if(advisorBusy||!canEditPro()||inputJpeg!=image||selectedId!=null)return;
                final JSONObject data;
                try{data=new JSONObject();data.put("id",UUID.randomUUID().toString().replace("-",""));data.put("kind","survey");data.put("image",Base64.encodeToString(image,Base64.NO_WRAP));}catch(Exception e){return;}
                advisorBusy=true;toast("در حال شناخت فضای آشپزخانه…");
                sendSurveyDirect(data,image,r->{advisorBusy=false;updateAdvisorRemaining(advisorRemaining-1);refresh();if(!active||inputJpeg!=image||selectedId!=null)return;String brief=r.optString("brief");new CabinetUi.DialogBuilder(this).setTitle("پیشنهاد شناخت فضا (نیازمند تأیید)")
                    .setMessage(r.optString("answer")+(brief.isEmpty()?"":"\n\nشرح پیشنهادی: "+brief))
                    .setNegativeButton("بستن",null).setNeutralButton("ثبت ابعاد واقعی",(x,y)->showEngineering())
                    .setPositiveButton("تأیید و افزودن شرح",(x,y)->{if(inputJpeg!=image||selectedId!=null)return;String old=prompt.getText().toString();String merged=old+(old.isEmpty()?"":"\n")+brief;if(merged.length()>MAX_USER_CHARS){toast("ابتدا توضیحات قبلی را کوتاه کنید.");return;}prompt.setText(merged);showEngineering();}).show();},e->{advisorBusy=false;refresh();toast(message(e));});
            }).show();
    }

/**
 * Uploads the survey photo directly and sends only its key. A failed ticket or upload, or a 409
 * with retry_proxy, falls back to the inline body.
 */
private void sendSurveyDirect(JSONObject body, byte[] data, Reply reply, Failed failed) {
	JSONObject ticketReq = new JSONObject();
	try {
		ticketReq.put("id", body.getString("id"));
		JSONObject sizes = new JSONObject();
		sizes.put("0", data.length);
		ticketReq.put("sizes", sizes);
	} catch (Exception e) {
		request(1, "advisor.php", body, reply, failed);
		return;
	}
	rawRequest(1, "upload_ticket.php", ticketReq,
		ticketOk -> io.execute(() -> {
			try {
				JSONObject up = ticketOk.getJSONObject("tickets")
					.getJSONObject("0");
				CabinetS3Transfer.upload(up.getString("url"), data);
				JSONObject direct = new JSONObject();
				direct.put("id", body.getString("id"));
				direct.put("kind", "survey");
				direct.put("direct_key", up.getString("key"));
				main.post(() -> {
					if (destroyed) return;
					request(1, "advisor.php", direct, reply, err -> {
						boolean fallback = false;
						if(err.networkResponse!=null&&err.networkResponse.statusCode==409)try{fallback=new JSONObject(new String(err.networkResponse.data,StandardCharsets.UTF_8)).optBoolean("retry_proxy");}catch(Exception ignored){}if(fallback)request(1,"advisor.php",body,reply,failed);else failed.receive(err);
						
					});
				});
			} catch (Exception e) {
				main.post(() -> {
					if (!destroyed)
						request(1, "advisor.php", body, reply, failed);
				});
			}
		}), err -> request(1, "advisor.php", body, reply, failed));
}

/**
 * Shows the saved engineering report for the selected job when it is in the list.
 */
private void showSavedEngineeringReport() {
	if (selectedId == null) return;
	for (int i=0; i<lastJobs.length(); i++) {
		JSONObject job = lastJobs.optJSONObject(i);
		if (job != null && selectedId.equals(job.optString("id"))) {
			new CabinetUi.DialogBuilder(this)
					.setTitle("کنترل اولیه اندازه‌های ثبت‌شده")
					.setMessage(engineeringReport(job.optJSONObject("engineering_report")))
					.setPositiveButton("بستن", null).show();
			return;
		}
	}
}

/**
 * Unknown values, including "same", show as a fixed angle.
 */
private String viewLabel(String value) {
	switch(value) {
		case "front": return "نمای روبه‌رو"; case "side": return "نمای جانبی";
		case "perspective": return "پرسپکتیو"; case "top": return "نمای بالا"; default: return "زاویه ثابت";
	}
}

/**
 * Adds a label and spinner; the entry whose id equals selected is chosen, otherwise the first.
 */
private Spinner proSpinner(LinearLayout parent, String label, String[] values, String[] ids, String selected) {
	TextView tv = new TextView(this); tv.setText(label); parent.addView(tv);
	Spinner sp = new Spinner(this, Spinner.MODE_DROPDOWN);
	ArrayAdapter<String> ad = CabinetUi.spinnerAdapter(this, values);
	ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	sp.setAdapter(ad);
	for (int i=0; i<ids.length; i++) if (ids[i].equals(selected)) sp.setSelection(i);
	parent.addView(sp, new LinearLayout.LayoutParams(-1, dp(48)));
	return sp;
}

private ScrollView scrollForm(View form) {
	ScrollView sv = new ScrollView(this); sv.addView(form); return sv;
}

private LinearLayout proForm() {
	LinearLayout form = new LinearLayout(this); form.setOrientation(LinearLayout.VERTICAL);
	form.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	form.setPadding(dp(18),dp(10),dp(18),dp(10));
	return form;
}

/**
 * Edits view, lighting and task, where the task list depends on whether a job is selected. Any
 * non-default choice clears the region, and material-only keeps the layout.
 */
private void showProOptions() {
	if(!canEditPro())return;
	LinearLayout form = proForm();
	String[] viewIds = {"same","front","side","perspective","top"};
	Spinner view = proSpinner(form,"زاویه تصویر",new String[]{"ثابت","روبه‌رو","جانبی","پرسپکتیو","بالا"},viewIds,proView);
	String[] lightIds = {"same","day","night"};
	Spinner light = proSpinner(form,"نورپردازی",new String[]{"طبق طرح","روز","شب"},lightIds,proLighting);
	String[] taskIds = selectedId==null?new String[]{"normal","empty_room"}:new String[]{"normal","material"};
	Spinner task = proSpinner(form,"حالت طراحی",selectedId==null?new String[]{"عادی","طراحی فضای خام"}:new String[]{"عادی","فقط تغییر متریال"},taskIds,proTask);
	CheckBox autoRev = new CheckBox(this); autoRev.setText("بازبینی خودکار طرح پس از تولید (یک نوبت مشاوره)");
	autoRev.setVisibility(View.GONE);
	autoRev.setChecked(autoReview); form.addView(autoRev);
	ScrollView sv = new ScrollView(this); sv.addView(form);
	new CabinetUi.DialogBuilder(this).setTitle("تنظیمات حرفه‌ای تصویر").setView(sv).setNegativeButton("انصراف",null).setPositiveButton("اعمال",(d,w)->{
		if(!canEditPro())return;proView=viewIds[view.getSelectedItemPosition()];proLighting=lightIds[light.getSelectedItemPosition()];proTask=taskIds[task.getSelectedItemPosition()];autoReview=false;if(!"same".equals(proView)||!"same".equals(proLighting)||!"normal".equals(proTask)){editRegion=null;designMode="revision";}if("material".equals(proTask)){preserve.setChecked(true);}updateMode();updateProSummary();if(prompt.length()==0)prompt.setText(selectedId!=null?"همین طرح را با تنظیمات انتخاب‌شده بازآفرینی کن.":"کابینت را مطابق تنظیمات انتخاب‌شده طراحی کن.");
	}).show();
}

/**
 * Edits one material text per zone, each up to 80 characters with a colour picker. Non-empty zones
 * replace zoneMaterials; for a selected job they also switch to a material-only revision with
 * layout kept.
 */
private void showMaterials() {
	if(!canEditPro())return;
	LinearLayout form = proForm();
	String[] zones = {"upper","base","tall","island","counter","backsplash"};
	String[] labels = {"کابینت هوایی","کابینت زمینی","کابینت ایستاده","جزیره","صفحه کابینت","بین کابینتی"};
	EditText[] edits = new EditText[zones.length];
	for(int i=0;i<zones.length;i++){
		TextView tv=new TextView(this);tv.setText(labels[i]);tv.setTextColor(0xff142b50);tv.setTypeface(null,Typeface.BOLD);tv.setTextSize(13);form.addView(tv);
		LinearLayout line=new LinearLayout(this);line.setGravity(Gravity.CENTER_VERTICAL);EditText et=new EditText(this);et.setSingleLine(true);et.setHint("بدون تغییر / دلخواه");et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});String old=zoneMaterials.get(zones[i]);if(old!=null)et.setText(old);edits[i]=et;LinearLayout.LayoutParams etLp=new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1);etLp.setMarginEnd(dp(8));line.addView(et,etLp);
			final TextView zoneTv=tv;Button pick=new Button(this);pick.setText("◉");pick.setContentDescription("پالت رنگ "+tv.getText());line.addView(pick,new LinearLayout.LayoutParams(dp(48),dp(48)));LinearLayout.LayoutParams lineLp=new LinearLayout.LayoutParams(-1,-2);lineLp.bottomMargin=dp(6);form.addView(line,lineLp);
		pick.setOnClickListener(v->showColorPicker(zoneTv.getText().toString(),et));
	}
	ScrollView sv=new ScrollView(this);sv.addView(form);
	new CabinetUi.DialogBuilder(this).setTitle("رنگ و متریال").setView(sv).setNegativeButton("انصراف",null).setPositiveButton("اعمال",(d,w)->{
		if(!canEditPro())return;zoneMaterials.clear();for(int i=0;i<zones.length;i++){String v=edits[i].getText().toString().trim();if(!v.isEmpty())zoneMaterials.put(zones[i],v);}if(!zoneMaterials.isEmpty()){if(selectedId!=null){proTask="material";proView="same";proLighting="same";editRegion=null;designMode="revision";preserve.setChecked(true);updateMode();}if(prompt.length()==0)prompt.setText("رنگ و متریال هر بخش را مطابق انتخاب من اعمال کن.");}updateProSummary();
	}).show();
}

    /**
     * Colour dialog keeping a hex field, swatch and RGB sliders in sync, with a searchable sample
     * list and a surface finish. The text from CabinetColorPalette.describe goes into the target
     * field.
     */
    private void showColorPicker(String title, EditText target) {
        LinearLayout form = proForm();
        TextView note = new TextView(this);
        note.setText("رنگ نمونه را انتخاب کنید یا رنگ دلخواه بسازید. نمونه‌های چوب و سنگ فقط نمایش تقریبی رنگ هستند.");
        form.addView(note);
        String[] groups = CabinetColorPalette.GROUPS;
        Spinner group = new Spinner(this, Spinner.MODE_DROPDOWN);
        ArrayAdapter<String> groupAdapter = CabinetUi.spinnerAdapter(this, groups);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        group.setAdapter(groupAdapter);
        form.addView(group);
        EditText search = new EditText(this);
        search.setSingleLine(true);
        search.setHint("جست‌وجوی نام رنگ در همه دسته‌ها");
        form.addView(search);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView listScroll = new ScrollView(this);
        listScroll.addView(list);
        form.addView(listScroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));
        TextView selected = new TextView(this);
        selected.setText("رنگ دلخواه");
        form.addView(selected);
        View swatch = new View(this);
        form.addView(swatch, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(36)));
        EditText hex = new EditText(this);
        hex.setSingleLine(true);
        hex.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        hex.setHint("#RRGGBB");
        hex.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        form.addView(hex);
        String[] labels = {"طبق نمونه / بدون تعیین جنس", "مات", "براق / هایگلاس", "نیمه\u200cمات", "MDF",
                "ممبران", "چوب طبیعی", "روکش چوب", "سنگ", "کورین", "کوارتز"};
        String[] values = {"", "مات", "براق / هایگلاس", "نیمه\u200cمات", "MDF", "ممبران",
                "چوب طبیعی", "روکش چوب", "سنگ", "کورین", "کوارتز"};
        SeekBar[] sliders = new SeekBar[3];
        String[] channelNames = {"قرمز (R)", "سبز (G)", "آبی (B)"};
        for (int index = 0; index < sliders.length; index++) {
            TextView channelLabel = new TextView(this);
            channelLabel.setText(channelNames[index]);
            form.addView(channelLabel);
            SeekBar slider = new SeekBar(this);
            slider.setMax(255);
            slider.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            sliders[index] = slider;
            form.addView(slider);
        }
        Spinner material = proSpinner(form, "جنس یا پرداخت سطح", labels,
                values, "");
        // Set while the hex field and sliders are updated programmatically, so their listeners ignore it.
        boolean[] synchronising = {false};
        String[] selectedName = {""};
        boolean[] hasColor = {false};
        // Sets hex, swatch and sliders from a valid hex value with listeners muted; invalid input
        // is ignored.
        Consumer<String> view = value -> {
            String normalized = CabinetColorPalette.normalizeHex(value);
            if (normalized == null) {
                return;
            }
            synchronising[0] = true;
            hex.setText(normalized);
            int color = Color.parseColor(normalized);
            swatch.setBackgroundColor(color);
            sliders[0].setProgress(Color.red(color));
            sliders[1].setProgress(Color.green(color));
            sliders[2].setProgress(Color.blue(color));
            synchronising[0] = false;
        };
        // Typed hex makes a custom colour, and hasColor follows whether it parses.
        android.text.TextWatcher hexWatcher = new android.text.TextWatcher() {
            @Override
            public void onTextChanged(CharSequence value, int start, int before, int count) {
                if (synchronising[0]) {
                    return;
                }
                selectedName[0] = "";
                selected.setText("رنگ دلخواه");
                String normalized = CabinetColorPalette.normalizeHex(value.toString());
                hasColor[0] = normalized != null;
                if (normalized == null) {
                    return;
                }
                synchronising[0] = true;
                int color = Color.parseColor(normalized);
                swatch.setBackgroundColor(color);
                sliders[0].setProgress(Color.red(color));
                sliders[1].setProgress(Color.green(color));
                sliders[2].setProgress(Color.blue(color));
                synchronising[0] = false;
            }

            @Override public void beforeTextChanged(CharSequence value, int start, int count,
                    int after) {}

            @Override public void afterTextChanged(android.text.Editable value) {}
        };
        hex.addTextChangedListener(hexWatcher);
        for (SeekBar slider : sliders) {
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar source, int value, boolean fromUser) {
                    // Only user drags count, so programmatic updates do not loop back.
                    if (!fromUser || synchronising[0]) {
                        return;
                    }
                    selectedName[0] = "";
                    hasColor[0] = true;
                    selected.setText("رنگ دلخواه");
                    view.accept(CabinetColorPalette.rgb(sliders[0].getProgress(),
                            sliders[1].getProgress(), sliders[2].getProgress()));
                }

                @Override public void onStartTrackingTouch(SeekBar source) {}

                @Override public void onStopTrackingTouch(SeekBar source) {}
            });
        }
        // An empty search shows the chosen group; otherwise matches by name or hex from all
        // groups.
        Runnable render = () -> {
            list.removeAllViews();
            String query = search.getText().toString().trim().toLowerCase(Locale.ROOT);
            int groupIndex = group.getSelectedItemPosition();
            for (String[] item : CabinetColorPalette.SAMPLES) {
                boolean matches = query.isEmpty()
                        ? Integer.parseInt(item[0]) == groupIndex
                        : item[1].toLowerCase(Locale.ROOT).contains(query)
                        || item[2].toLowerCase(Locale.ROOT).contains(query);
                if (!matches) {
                    continue;
                }
                LinearLayout row = new LinearLayout(this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                View colorSwatch = new View(this);
                colorSwatch.setBackgroundColor(Color.parseColor(item[2]));
                row.addView(colorSwatch, new LinearLayout.LayoutParams(dp(44), dp(32)));
                TextView label = new TextView(this);
                label.setText(item[1] + "  \u2066" + item[2] + "\u2069");
                CabinetUi.rtlText(label);
                label.setTextColor(CabinetUi.NAVY);
                label.setPadding(dp(10), 0, dp(10), 0);
                row.addView(label);
                list.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
                row.setOnClickListener(choice -> {
                    selectedName[0] = item[1];
                    hasColor[0] = true;
                    selected.setText(item[1]);
                    view.accept(item[2]);
                });
            }
            if (list.getChildCount() == 0) {
                TextView empty = new TextView(this);
                empty.setText("رنگی یافت نشد؛ از رنگ دلخواه استفاده کنید.");
                list.addView(empty);
            }
        };
        group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> source, View itemView, int position, long id) {
                render.run();
            }

            @Override public void onNothingSelected(AdapterView<?> source) {}
        });
        search.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence value, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence value, int start, int before, int count) {
                render.run();
            }
            @Override public void afterTextChanged(android.text.Editable value) {}
        });
        // The starting colour fills the fields but does not set hasColor, so confirming needs an
        // explicit choice.
        view.accept("#F5F4EF");
        render.run();
        ScrollView formScroll = new ScrollView(this);
        formScroll.addView(form);
        AlertDialog picker = new CabinetUi.DialogBuilder(this).setTitle(title)
                .setView(formScroll)
                .setNegativeButton("انصراف", null)
                .setNeutralButton("بدون تعیین رنگ", (dialog, which) -> target.setText(""))
                .setPositiveButton("انتخاب", null)
                .create();
        picker.show();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(choice -> {
            String value = CabinetColorPalette.normalizeHex(hex.getText().toString());
            if (value == null) {
                hex.setError("کد شش رقمی HEX وارد کنید.");
                return;
            }
            if (!hasColor[0]) {
                hex.setError("یک نمونه یا رنگ دلخواه انتخاب کنید.");
                return;
            }
            target.setText(CabinetColorPalette.describe(
                    selectedName[0], value, values[material.getSelectedItemPosition()]));
            picker.dismiss();
        });
    }

    /**
     * Shows current references and lets the user clear them or add one, at most two.
     */
    private void showReferences() {
        if (!canEditPro()) {
            return;
        }
        LinearLayout form = proForm();
        TextView note = new TextView(this);
        note.setText("تا دو عکس نمونه سلیقه یا متریال اضافه کنید. عکس اصلی فضا جداست. در اصلاح بدون مرجع جدید، نمونه‌های طرح اولیه استفاده می‌شوند.");
        form.addView(note);
        TextView status = new TextView(this);
        status.setText(faDigits(extraReferences.size()) + " از ۲ تصویر اضافه شده");
        status.setTypeface(null, Typeface.BOLD);
        form.addView(status);
        for (byte[] reference : extraReferences) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageBitmap(BitmapFactory.decodeByteArray(
                    reference, 0, reference.length));
            form.addView(image, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(100)));
        }
        new CabinetUi.DialogBuilder(this).setTitle("تصاویر مرجع تکمیلی")
                .setView(scrollForm(form))
                .setNegativeButton("بستن", null)
                .setNeutralButton("پاک کردن", (dialog, which) -> {
                    extraReferences.clear();
                    updateProSummary();
                })
                .setPositiveButton("افزودن عکس", (dialog, which) -> {
                    if (!canEditPro() || extraReferences.size() >= 2) {
                        toast("حداکثر دو عکس نمونه مجاز است.");
                        return;
                    }
                    referencePicker.launch("image/*");
                }).show();
    }

    /**
     * Adds one reference photo after normalizing it. It shares photoGeneration with the main
     * photo, so a new pick or a clear cancels it.
     */
    private void prepareReference(Uri uri) {
        if (!canEditPro() || extraReferences.size() >= 2) {
            return;
        }
        int generation = ++photoGeneration;
        preparing = true;
        updateControls();
        io.execute(() -> {
            try {
                byte[] image = normalizePhoto(uri);
                main.post(() -> {
                    if (destroyed || generation != photoGeneration) {
                        return;
                    }
                    extraReferences.add(image);
                    preparing = false;
                    updateProSummary();
                    updateControls();
                    saveLocalDraft(true);
                    toast("تصویر مرجع اضافه شد.");
                });
            } catch (Exception exception) {
                main.post(() -> {
                    if (!destroyed && generation == photoGeneration) {
                        preparing = false;
                        updateControls();
                        toast("تصویر قابل خواندن نیست.");
                    }
                });
            }
        });
    }

    /**
     * Shows a design's automatic review state: a clickable report on success, a status line
     * otherwise, hidden when off.
     */
    private void updateAutoReport(JSONObject design) {
        TextView report = findViewById(com.example.asankabinet.R.id.cabAiAutoReport);
        String state = design == null ? "off" : design.optString("auto_review_state", "off");
        String answer = design == null ? "" : design.optString("review_answer", "");
        String brief = design == null ? "" : design.optString("review_brief", "");
        boolean visible = !"off".equals(state);
        report.setVisibility(visible ? View.VISIBLE : View.GONE);
        report.setOnClickListener(null);
        if ("success".equals(state)) {
            report.setText("مشاهده گزارش بررسی خودکار کیفیت");
            String detailDesignId = design.optString("id");
            report.setOnClickListener(view -> {
                if (!detailDesignId.equals(selectedId)) {
                    return;
                }
                AlertDialog.Builder dialog = new CabinetUi.DialogBuilder(this)
                        .setTitle("گزارش پیشنهادی کیفیت")
                        .setMessage(answer
                                + (brief.isEmpty() ? "" : "\n\nپیشنهاد اصلاح: " + brief))
                        .setNegativeButton("بستن", null);
                if (!brief.isEmpty()) {
                    dialog.setPositiveButton("استفاده از پیشنهاد", (ignored, which) -> {
                        if (!detailDesignId.equals(selectedId)) {
                            return;
                        }
                        if (!canEditPro()) {
                            return;
                        }
                        resetPro();
                        editRegion = null;
                        designMode = "revision";
                        updateMode();
                        prompt.setText(brief);
                    });
                }
                dialog.show();
            });
        } else {
            report.setText("failed".equals(state)
                    ? "بازبینی خودکار ناموفق؛ طرح قابل استفاده است."
                    : "skipped".equals(state)
                            ? "بازبینی خودکار انجام نشد (سهمیه یا تنظیمات)."
                            : "در انتظار بازبینی خودکار کیفیت…");
        }
    }

    /**
     * Lets the user pick one to six successful versions of the current root for a catalog, with
     * the loaded one checked.
     */
    private void showPdfExport() {
        if (exporting || logoLoading || !sameDraftAccount() || resultJpeg == null || loadedId == null || !loadedId.equals(selectedId)) {
            return;
        }
        final String root = currentRoot;
        final String project = selectedProject;
        final String customer = selectedCustomer;
        final ArrayList<JSONObject> choices = new ArrayList<>();
        for (int i = 0; i < lastJobs.length(); ++i) {
            final JSONObject item = lastJobs.optJSONObject(i);
            if (item != null && root != null && root.equals(item.optString("root_id")) && "success".equals(item.optString("state"))) {
                choices.add(item);
            }
        }
        if (choices.isEmpty()) return;
        final String[] labels = new String[choices.size()];
        final boolean[] checked = new boolean[choices.size()];
        for (int i = 0; i < choices.size(); ++i) {
            final JSONObject item = choices.get(i);
            labels[i] = "طرح " + faDigits(i + 1) + " — " +
                    CabinetUi.digits(item.optString("created_at")) + "\n" + jobDetails(item);
            checked[i] = loadedId.equals(item.optString("id"));
        }
        new CabinetUi.DialogBuilder(this)
                .setTitle("انتخاب تصاویر کاتالوگ • حداکثر ۶")
                .setMultiChoiceItems(labels, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("ادامه", (dialog, which) -> {
                    if (exporting || logoLoading || !sameDraftAccount()) return;
                    final ArrayList<String> ids = new ArrayList<>();
                    for (int i = 0; i < checked.length; ++i) {
                        if (checked[i]) ids.add(choices.get(i).optString("id"));
                    }
                    if (ids.isEmpty() || ids.size() > 6) {
                        toast("یک تا شش طرح انتخاب کنید.");
                        return;
                    }
                    showCatalogBrand(ids, project, customer);
                })
                .show();
    }

    /**
     * Decodes with a power-of-two sample so the longest side is at most 640; null for missing or
     * unreadable data.
     */
    private static Bitmap smallCatalogPreview(byte[] payload) {
        if (payload == null) return null;
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(payload, 0, payload.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Downsample until the longest side is at most 640 px.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 640) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(payload, 0, payload.length, options);
    }

    private void showCatalogBrand(ArrayList<String> ids, String project, String customer) {
        showCatalogBrand(ids, project, customer, resultJpeg, null);
    }

    /**
     * Catalog brand dialog with name, logo, opacity and optional saving of the profile. Preloaded
     * images are written straight away; otherwise the chosen ids are downloaded first.
     */
    private void showCatalogBrand(ArrayList<String> ids, String project, String customer,
                                  byte[] fallbackPreview, ArrayList<byte[]> preloadedImages) {
        CabinetBrandStore.Profile profile = new CabinetBrandStore.Profile(
                "", null, 18);
        boolean storageReady = brandStore != null;
        if (storageReady) {
            try {
                profile = brandStore.load();
            } catch (Exception storageFailure) {
                storageReady = false;
                toast("تنظیمات برند قبلی قابل خواندن نبود؛ جایگزین نمی‌شود.");
            }
        }

        final LinearLayout form = proForm();
        final EditText name = new EditText(this);
        name.setSingleLine(true);
        name.setHint("نام برند (اختیاری)");
        name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        name.setText(profile.name);
        form.addView(name);
        catalogLogo = profile.logo;
        catalogOpacity = profile.opacity;
        catalogLogoLabel = galleryLabel("لوگوی اختصاصی", false);
        form.addView(catalogLogoLabel);
        final FrameLayout previewFrame = new FrameLayout(this);
        previewFrame.setBackgroundColor(0xffe6e8eb);
        form.addView(previewFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(160)));
        final ImageView paper = new ImageView(this);
        paper.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap previewBitmap = smallCatalogPreview(fallbackPreview);
        if (previewBitmap != null) {
            paper.setImageBitmap(previewBitmap);
        }
        previewFrame.addView(paper, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        catalogLogoPreview = new ImageView(this);
        catalogLogoPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        previewFrame.addView(catalogLogoPreview, new FrameLayout.LayoutParams(
                dp(108), dp(68), Gravity.CENTER));
        updateCatalogLogoPreview(catalogOpacity);

        final LinearLayout logoButtons = new LinearLayout(this);
        logoButtons.setOrientation(LinearLayout.HORIZONTAL);
        form.addView(logoButtons);
        final TextView chooseLogo = compactGalleryButton("انتخاب لوگو");
        final TextView removeLogo = compactGalleryButton("بدون لوگو");
        addCompact(logoButtons, chooseLogo);
        addCompact(logoButtons, removeLogo);
        chooseLogo.setOnClickListener(v -> {
            if (logoLoading || !sameDraftAccount()) return;
            logoLoading = true;
            catalogLogoPicker.launch("image/*");
        });
        removeLogo.setOnClickListener(v -> {
            if (logoLoading) return;
            catalogLogo = null;
            updateCatalogLogoPreview(catalogOpacity);
        });

        final TextView opacityLabel = galleryLabel("شفافیت لوگو: " + faDigits(catalogOpacity) + "٪", false);
        form.addView(opacityLabel);
        final SeekBar opacity = new SeekBar(this);
        // Opacity ranges from 8% to 30%.
        opacity.setMax(22);
        // Progress is opacity minus 8, so 18 percent sits at 10.
        opacity.setProgress(profile.opacity - 8);
        form.addView(opacity);
        opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                catalogOpacity = progress + 8;
                opacityLabel.setText("شفافیت لوگو: " + faDigits(catalogOpacity) + "٪");
                if (catalogLogoPreview != null) {
                    catalogLogoPreview.setAlpha(catalogOpacity / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final CheckBox remember = new CheckBox(this);
        remember.setText("ذخیره برند برای کاتالوگ‌های بعدی روی این دستگاه");
        remember.setChecked(storageReady);
        remember.setEnabled(storageReady);
        form.addView(remember);

        final AlertDialog dialog = new CabinetUi.DialogBuilder(this)
                .setTitle("برند کاتالوگ")
                .setView(scrollForm(form))
                .setNegativeButton("انصراف", null)
                .setPositiveButton("ساخت PDF", null)
                .create();
        // Closing clears the logo state and recycles both previews.
        dialog.setOnDismissListener(ignored -> {
            catalogLogoLabel = null;
            catalogLogo = null;
            if (catalogLogoPreview != null) catalogLogoPreview.setImageDrawable(null);
            catalogLogoPreview = null;
            if (catalogPreviewBitmap != null) {
                catalogPreviewBitmap.recycle();
                catalogPreviewBitmap = null;
            }
            paper.setImageDrawable(null);
            if (previewBitmap != null) previewBitmap.recycle();
        });
        dialog.show();
        final boolean remembered = storageReady;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (exporting || logoLoading || !sameDraftAccount()) return;
            final String brand = name.getText().toString().trim();
            final byte[] logo = catalogLogo;
            final int selectedOpacity = catalogOpacity;
            if (remembered && remember.isChecked()) {
                try {
                    brandStore.save(new CabinetBrandStore.Profile(brand, logo, selectedOpacity));
                } catch (Exception storageFailure) {
                    toast("ذخیره برند انجام نشد؛ کاتالوگ همچنان قابل ساخت است.");
                }
            }
            exporting = true;
            dialog.dismiss();
            toast("در حال آماده‌سازی کاتالوگ…");
            if (preloadedImages != null) {
                writeCatalogPdf(preloadedImages, project, customer, brand, logo, selectedOpacity);
            } else {
                loadPdfImages(ids, new ArrayList<>(), project, customer, brand, logo, selectedOpacity);
            }
        });
    }

    // Downloads the selected images one by one, then writes the PDF.
    private void loadPdfImages(final ArrayList<String> ids, final ArrayList<byte[]> loaded,
                               final String project, final String customer,
                               final String brand, final byte[] logo, final int opacity) {
        // Called again after each image arrives; the next id is ids[loaded.size()], and once all
        // are loaded the PDF is written.
        if (destroyed || !sameDraftAccount()) {
            exporting = false;
            return;
        }
        if (loaded.size() == ids.size()) {
            writeCatalogPdf(loaded, project, customer, brand, logo, opacity);
            return;
        }
        final String id = ids.get(loaded.size());
        request(0,
                "image.php?id=" + Uri.encode(id),
                null, response -> {
                    try {
                        final byte[] bytes = Base64.decode(response.optString("image"), Base64.DEFAULT);
                        if (bytes.length == 0 || bytes.length > 6291456)
                            throw new IOException();
                        loaded.add(bytes);
                        loadPdfImages(ids, loaded, project, customer, brand, logo, opacity);
                    } catch (Exception failure) {
                        exporting = false;
                        toast("دریافت تصویر کاتالوگ ناموفق بود.");
                    }
                }, error -> {
                    exporting = false;
                    toast(message(error));
                });
    }

    /**
     * Writes the PDF into the share folder on the io thread and opens a share chooser with read
     * permission; a failed write deletes the file.
     */
    private void writeCatalogPdf(final ArrayList<byte[]> images, final String project,
                                 final String customer, final String brand,
                                 final byte[] logo, final int opacity) {
        if (destroyed || !sameDraftAccount()) {
            exporting = false;
            return;
        }
        io.execute(() -> {
            try {
                File directory = new File(getCacheDir(), SHARED_IMAGE_DIR);
                if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException();
                final File file = File.createTempFile("cabinet-catalog-", ".pdf", directory);
                try {
                    CabinetCatalogPdf.write(file, images, project, brand, customer, logo, opacity);
                } catch (Exception writeFailure) {
                    file.delete();
                    throw writeFailure;
                }
                final Uri uri = FileProvider.getUriForFile(this,
                        getPackageName() + ".cabinetai.files", file);
                main.post(() -> {
                    exporting = false;
                    if (destroyed || !sameDraftAccount()) {
                        file.delete();
                        return;
                    }
                    final Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("application/pdf");
                    send.putExtra(Intent.EXTRA_STREAM, uri);
                    send.setClipData(ClipData.newRawUri("cabinet catalog", uri));
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(send, "ارسال کاتالوگ PDF"));
                });
            } catch (Exception failed) {
                main.post(() -> {
                    exporting = false;
                    toast("ساخت کاتالوگ ناموفق بود.");
                });
            }
        });
    }

    /**
     * Offers saving the original, a plain share, or a share with a name strip.
     */
    private void shareOrSave() {
        final byte[] image = resultJpeg;
        if (image == null) return;
        new CabinetUi.DialogBuilder(this)
                .setTitle("تصویر طراحی")
                .setItems(new String[]{"ذخیره تصویر اصلی", "ارسال برای مشتری", "ارسال با نام کابینت‌ساز"}, (dialog, which) -> {
                    if (which == 0) {
                        savingImage = image;
                        saver.launch("cabinet-design.jpg");
                    } else if (which == 1) {
                        shareImage(image);
                    } else {
                        brandedShare(image);
                    }
                }).show();
    }

    /**
     * Draws the image above a coloured strip holding the name and shares it as JPEG quality 94.
     */
    private void brandedShare(byte[] image) {
        final EditText name = new EditText(this);
        name.setHint("نام کابینت‌ساز یا کارگاه");
        name.setSingleLine(true);
        name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        new CabinetUi.DialogBuilder(this)
                .setTitle("نام روی تصویر ارسالی")
                .setView(name)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("ارسال", (dialog, which) -> {
                    final String brand = name.getText().toString().trim();
                    if (brand.isEmpty()) {
                        toast("نام را وارد کنید.");
                        return;
                    }
                    io.execute(() -> {
                        try {
                            final Bitmap source = BitmapFactory.decodeByteArray(image, 0, image.length);
                            if (source == null) throw new IOException();
                            final int width = source.getWidth();
                            // Strip added below the image for the name.
                            final int labelHeight = Math.max(60, width / 14);
                            final Bitmap output = Bitmap.createBitmap(width, source.getHeight() + labelHeight,
                                    Bitmap.Config.ARGB_8888);
                            final Canvas canvas = new Canvas(output);
                            canvas.drawColor(0xff123f9b);
                            canvas.drawBitmap(source, 0, 0, null);
                            final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                            paint.setColor(0xffffffff);
                            paint.setTextSize(labelHeight * 0.40f);
                            // Text shrinks 1 px at a time until it fits 90 percent of the width or
                            // reaches 12.
                            while (paint.measureText(brand) > width * 0.90f && paint.getTextSize() > 12) {
                                paint.setTextSize(paint.getTextSize() - 1);
                            }
                            final StaticLayout label = StaticLayout.Builder.obtain(brand, 0, brand.length(),
                                    paint, width)
                                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                                    .setMaxLines(1)
                                    .setEllipsize(TextUtils.TruncateAt.END)
                                    .build();
                            canvas.save();
                            canvas.translate(0, source.getHeight() + (labelHeight - label.getHeight()) / 2f);
                            label.draw(canvas);
                            canvas.restore();
                            final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
                            if (!output.compress(Bitmap.CompressFormat.JPEG, 94, encoded))
                                throw new IOException();
                            final byte[] shared = encoded.toByteArray();
                            source.recycle();
                            output.recycle();
                            main.post(() -> {
                                if (!destroyed) shareImage(shared);
                            });
                        } catch (Exception | OutOfMemoryError failure) {
                            main.post(() -> toast("آماده‌سازی تصویر ناموفق بود؛ ارسال تصویر اصلی را امتحان کنید."));
                        }
                    });
                }).show();
    }

    /**
     * Copies an image into the share folder after deleting files over a day old, then shares it
     * through FileProvider.
     */
    private void shareImage(byte[] image) {
        io.execute(() -> {
            try {
                File directory = new File(getCacheDir(), SHARED_IMAGE_DIR);
                if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException();
                final long now = System.currentTimeMillis();
                final File[] previous = directory.listFiles();
                if (previous != null) {
                    // Remove shared files older than a day.
                    for (File old : previous) {
                        if (now - old.lastModified() > TimeUnit.DAYS.toMillis(1)) {
                            old.delete();
                        }
                    }
                }
                final File file = File.createTempFile("design-", ".jpg", directory);
                try (FileOutputStream output = new FileOutputStream(file)) {
                    output.write(image);
                }
                final Uri uri = FileProvider.getUriForFile(this,
                        getPackageName() + ".cabinetai.files", file);
                main.post(() -> {
                    if (destroyed) return;
                    final Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("image/jpeg");
                    send.putExtra(Intent.EXTRA_STREAM, uri);
                    send.setClipData(ClipData.newRawUri("cabinet design", uri));
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(send, "ارسال طرح"));
                });
            } catch (Exception e) {
                main.post(() -> toast("ارسال تصویر ناموفق بود."));
            }
        });
    }
}
