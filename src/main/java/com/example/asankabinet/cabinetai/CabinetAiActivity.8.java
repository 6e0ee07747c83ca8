package com.example.asankabinet.cabinetai;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.asankabinet.R;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.orders.OrderNotifications;
import com.example.asankabinet.ui.SafeScreen;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen for the AI cabinet designer. It needs a login, and any saved state written under a
 * different account mobile is treated as if none existed.
 */
public final class CabinetAiActivity extends AppCompatActivity {

  /**
   * Work done on io posts its results back through this handler, so views and fields are only
   * touched on the main thread.
   */
  private final Handler main = new Handler(Looper.getMainLooper());
  /**
   * One thread, so logo decoding and image saving run one at a time, in the order they were
   * submitted.
   */
  private final ExecutorService io = Executors.newSingleThreadExecutor();
  private RequestQueue queue;
  private TextView quota;
  private TextView status;
  private TextView mode;
  private TextView walletView;
  private TextView costView;
  private TextView buyView;
  private TextView purchasesView;
  private EditText projectName;
  private EditText customerName;
  private TextView projectLabel;
  private TextView regionLabel;
  private EditText historySearch;
  private CheckBox projectOnly;
  private Spinner historySort;
  private TextView attach;
  private TextView remove;
  private ImageView preview, result;
  private TextView resultCaption, share, guideButton, editPlanButton;
  private ImageButton send;
  private ImageButton add;
  private EditText prompt;
  private Spinner style;
  private CheckBox preserve;
  private ProgressBar progress;
  private LinearLayout history;
  private JSONArray lastJobs = new JSONArray();
  private LinearLayout options;
  private LinearLayout resultCard;
  private LinearLayout suggestions;
  private ScrollView scroll;
  private boolean submitting;
  private boolean preparing;
  private boolean busy;
  private boolean advisorBusy;
  /**
   * Posted callbacks check this so results that arrive after teardown are not applied.
   */
  private boolean destroyed;
  private String selectedId;
  private String loadedId;
  private String awaitingId;
  private String currentRoot;
  private String notificationJob;
  private JSONObject engineeringDraft;
  private JSONObject placementDraft;
  private boolean resultMode = false;
  private boolean galleryHome = true;
  private String entryRoute = "";
  private boolean graphicalConfirmed = false;
  private String draftAccount = "";
  private CabinetDraftCodec.Snapshot localDraft;
  private boolean draftActive = false;
  private byte[] catalogLogo;
  private boolean logoLoading;
  private ActivityResultLauncher<String> catalogLogoPicker;
  private TextView catalogLogoLabel;
  private int catalogOpacity = 18;
  private String designMode = "revision";
  private int[] editRegion;
  private String selectedProject = "";
  private String selectedCustomer = "";
  private TextView proSummary;
  private ActivityResultLauncher<String> picker, referencePicker;
  private ActivityResultLauncher<String> saver;
  private byte[] savingImage;

  private boolean firstStatus = true;

  private int wizardStep = 0; private int wizardTab = 0;

  @Override protected void onCreate(Bundle state) {
    super.onCreate(state);
    // Without a login the screen closes before any view or launcher is set up.
    if (!SessionStore.hasLogin(this)) { finish(); return; }
    draftAccount = OrderNotifications.mobile(this);
    // Dropping the bundle here makes every restore step below, the local-draft restore and the
    // inspiration check behave as a fresh start. This keeps one account's drafts, selection and
    // region from showing up under another account.
    if (state != null && !draftAccount.equals(state.getString("draft_owner", ""))) state = null;
    setContentView(R.layout.activity_cabinet_ai);
    SafeScreen.apply(this, findViewById(R.id.cabAiRoot));
    queue = Volley.newRequestQueue(getApplicationContext());
    // A job id from the intent is honoured only when the intent names the signed-in account. It
    // must also be exactly 32 hex characters, otherwise notificationJob stays null.
    if (OrderNotifications.mobile(this).equals(getIntent().getStringExtra("account_mobile"))) {
      String requested = getIntent().getStringExtra("cabinet_job_id");
      if (requested != null && requested.matches("[a-fA-F0-9]{32}")) notificationJob = requested;
    }
    catalogLogoPicker = registerForActivityResult(
        new ActivityResultContracts.GetContent(), uri -> {
          // A cancelled pick, a closed logo dialog or a changed account ends loading without
          // touching the current logo.
          if (uri == null || catalogLogoLabel == null || !sameDraftAccount()) { logoLoading = false; return; }
          // The label is captured so a decode that finishes after the dialog was reopened is
          // dropped, not applied to the new dialog.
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
    findViewById(R.id.cabAiAlternative).setOnClickListener(v -> {
      // Ignored until a result is loaded and while any request or photo preparation is running.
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
      // With an unsaved local draft and no selected job, the guide chat opens instead of the
      // advisor.
      if (draftActive && selectedId == null) showGuideChat(); else showAdvisor();
    });
    findViewById(R.id.cabAiReview).setOnClickListener(v -> reviewDesign());
    findViewById(R.id.cabAiRegion).setOnClickListener(v -> selectRegion());
    // Tapping the region label clears the selected region and returns to plain revision mode.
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
    // Older bundles may lack "galleryHome". It then defaults to true only at wizard step 0,
    // outside result mode, with nothing selected.
    if (state != null) { galleryHome = state.getBoolean("galleryHome",
        state.getInt("wizardStep", 0)==0 && !state.getBoolean("resultMode", false)
        && state.getString("selected") == null);
      entryRoute = state.getString("entryRoute", "");
      graphicalConfirmed = state.getBoolean("graphicalConfirmed", false);
      resultMode = state.getBoolean("resultMode", false);
      wizardStep = state.getInt("wizardStep", 0); wizardTab = state.getInt("wizardTab", 0);
      // A draft that fails to parse is skipped silently. If the engineering draft parses and the
      // placement draft does not, the first is kept and placement stays null.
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
    saver = registerForActivityResult(
        new ActivityResultContracts.CreateDocument("image/jpeg"), uri -> {
          // The pending bytes are taken and cleared before the checks, so a cancelled save also
          // discards them.
          byte[] bytes = savingImage; savingImage = null;
          if (uri == null || bytes == null) return;
          io.execute(() -> { try (java.io.OutputStream out = getContentResolver().openOutputStream(uri, "w")) {
              // A null stream from the resolver is handled as a failed save.
              if (out == null) throw new IOException(); out.write(bytes); main.post(() -> toast("تصویر ذخیره شد."));
            } catch (Exception ignored) { main.post(() -> toast("ذخیره تصویر ناموفق بود.")); } });
        });
    findViewById(R.id.cabAiBack).setOnClickListener(v -> finish());
    findViewById(R.id.cabAiNew).setOnClickListener(v -> {
      // The angle batch is cleared even when the reset below is refused because work is still
      // running.
      clearAngleBatch();
      if (busy||submitting||preparing||advisorBusy) return;
      // The local draft is suspended before the fields it may describe are cleared.
      suspendLocalDraft();
      // firstStatus is set to false so the status refresh does not treat the reset as a first
      // load.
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

    // The prompt stays at least 240dp tall and grows up to 14 lines.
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
    // Chips are laid out right to left to match the right-to-left labels.
    suggestionScroll.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    suggestionScroll.setHorizontalScrollBarEnabled(false);
    suggestionScroll.setFillViewport(false);
    LinearLayout suggestionRow = new LinearLayout(this);
    suggestionRow.setOrientation(LinearLayout.HORIZONTAL);
    suggestionRow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    // WRAP_CONTENT width lets the row grow past the screen so the chips scroll horizontally
    // instead of wrapping.
    suggestionScroll.addView(suggestionRow, new android.widget.FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    suggestions.removeAllViews();
    suggestions.addView(suggestionScroll, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    for (final String sample : samples) {
      TextView chip = new TextView(this);
      chip.setText(sample);
      chip.setTextSize(12);
      chip.setTextColor(0xff202e43);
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
        // Chip text is appended after a separator unless the prompt is empty. Tapping two chips on
        // an empty prompt gives the first text, the separator, then the second.
        if (prompt.length() > 0) prompt.append("، ");
        prompt.append(sample);
      });
    }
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
    // A saved local draft is restored only when the bundle survived the account check and no
    // notification job was requested. An opened job takes precedence over the draft.
    initLocalDraft(state != null && state.getBoolean("local_draft_active", false)
        && notificationJob == null);
    updateMode();
    updateControls();
    // The inspiration style applies only on a fresh launch with no notification job. If a local
    // draft already exists, that draft is kept and a toast is shown instead.
    if (state == null && notificationJob == null
        && getIntent().hasExtra("inspiration_style")) {
      String inspiredStyle = getIntent().getStringExtra("inspiration_style");
      if (localDraft == null && !draftActive && inspiredStyle != null) applyInspiration(inspiredStyle);
      else toast("پیش‌نویس قبلی حفظ شد؛ سبک نمونه را پس از شروع طرح جدید انتخاب کنید.");
    }
  }

}
