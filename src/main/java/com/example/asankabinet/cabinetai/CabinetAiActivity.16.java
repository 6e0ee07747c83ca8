package com.example.asankabinet.cabinetai;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Request;
import com.example.asankabinet.R;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {
    /**
     * Indexed by spinner position, so the order must match the spinner's items.
     */
    private static final String[] STYLES =
            {"modern", "classic", "neoclassic", "minimal", "custom"};

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs uploads and image decoding one after another.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Spinner style;
    private CheckBox preserve;
    private EditText prompt;
    private EditText customerName;
    private EditText projectName;
    private LinearLayout resultCard;
    private TextView resultCaption;
    private TextView proSummary;
    private ImageView result;
    private TextView status;
    private TextView share;
    private byte[] inputJpeg;
    private byte[] resultJpeg;
    private int[] editRegion;
    private boolean enabled;
    private boolean destroyed;
    private boolean busy;
    private boolean preparing;
    private int remaining;
    private String selectedId;
    private String awaitingId;
    private String loadingId;
    private String loadedId;
    private boolean submitting;
    private int imageGeneration;
    private JSONArray lastJobs = new JSONArray();
    private JSONObject engineeringDraft;
    private JSONObject placementDraft;
    private boolean graphicalConfirmed = false;
    private String draftProjectId = "";
    private String draftJobId = "";
    private boolean draftActive = false;
    private CabinetDraftStore draftStore;
    private CabinetDraftCodec.Snapshot lastDraftWritten;
    private String designMode = "revision";
    private String resolution = "2K";
    private boolean renderReady = false;
    private final LinkedHashMap<String, Integer> resolutionCosts = new LinkedHashMap<>();
    private boolean firstStatus = true;
    private CabinetAngleBudget batchBudget;

    private final ArrayList<byte[]> extraReferences = new ArrayList<>();
    private String proView = "same";
    private String proLighting = "same";
    private String proQuality = "standard";
    private String proTask = "normal";
    private boolean autoReview;
    private final LinkedHashMap<String, String> zoneMaterials = new LinkedHashMap<>();
    private String batchWaiting = "";
    private String batchRoot = "";
    private boolean batchStarting = false;

    private void sendDesign(String textPrompt, boolean paid, int expectedCost,
                            String renderResolution) {
        // A paid request must match the cost and resolution the user confirmed. If the resolution
        // changed, or the cost table now gives a different price, the request is dropped and the
        // user has to confirm again.
        if (!renderReady || !renderResolution.equals(resolution)
                || !resolutionCosts.containsKey(renderResolution)
                || (paid && expectedCost != resolutionCosts.get(renderResolution))) {
            toast("کیفیت یا هزینه تغییر کرده؛ دوباره تأیید کنید.");
            refresh();
            return;
        }
        // Only one request may be in flight at a time. When a previous result is selected, its
        // image must have finished loading before a revision is sent against it.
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
        // The limit is counted in UTF-8 bytes after the orientation and placement text are
        // appended. Persian letters take two bytes each, so about 3000 of them reach 6000 bytes.
        if (textPrompt.getBytes(StandardCharsets.UTF_8).length > 6000) {
            toast("توضیحات را کمی کوتاه کنید تا جزئیات کامل پلان نیز ارسال شود.");
            return;
        }
        final int requestedCost = expectedCost;

        // An active draft resends under its stored job id, so a retry cannot create a second job.
        // Otherwise the id is a fresh UUID as 32 hex characters without dashes.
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
            // Layout is forced to be preserved by any of these: confirmed wall directions, an edit
            // region, a material-only task, or the checkbox.
            body.put("preserve_layout", !orientation.isEmpty()
                    || this.editRegion != null || this.preserve.isChecked()
                    || "material".equals(this.proTask));
            body.put("pro", new JSONObject()
                    .put("view", proView).put("lighting", proLighting)
                    .put("quality", "4K".equals(renderResolution) ? "high" : "standard")
                    .put("task", proTask).put("auto_review", false)
                    .put("materials", new JSONObject(zoneMaterials)));
            if (this.engineeringDraft != null)
                body.optJSONObject("pro").put("engineering", this.engineeringDraft);
            // Placement is sent only with both a graphical confirmation and an engineering draft.
            if (graphicalConfirmed && placementDraft != null && engineeringDraft != null)
                body.optJSONObject("pro").put("placement", placementDraft);
            if (!extraReferences.isEmpty()) {
                JSONArray references = new JSONArray();
                for (byte[] reference : extraReferences)
                    references.put(Base64.encodeToString(reference, Base64.NO_WRAP));
                body.put("references", references);
            }
            if (this.selectedId != null) {
                // While a batch is starting, every angle uses the batch root as its parent once a
                // root exists. The first request has no root yet and uses the current selection.
                body.put("parent_id", batchStarting && !batchRoot.isEmpty() ? batchRoot : this.selectedId);
                body.put("design_mode", this.designMode);
                if (this.editRegion != null) {
                    JSONArray region = new JSONArray();
                    for (int value : this.editRegion) region.put(value);
                    body.put("edit_region", region);
                }
            } else {
                // With no selection this is a new design. Only here are the project and customer
                // names and the main image sent.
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

        // The job id must be on disk before sending, so a restart resends the same id. If saving
        // fails or takes more than 3 seconds, the send is cancelled instead of risking a duplicate
        // job.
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

        // The first request of a batch becomes its root. The budget is charged 1 for a paid
        // request and 0 for a free one.
        if (batchStarting) {
            if (batchRoot.isEmpty()) batchRoot = requestId;
            batchWaiting = requestId;
            if (batchBudget != null) batchBudget.sent(paid ? 1 : 0);
            batchStarting = false;
        }

        // Controls are locked here, before any upload, because the direct upload can take a while
        // before submit.php is called.
        submitting = true;
        awaitingId = requestId;
        firstStatus = false;
        updateControls();
        status.setText("در حال ارسال درخواست…");
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(prompt.getWindowToken(), 0);
        prepareDirectUpload(body);
    }

    private void prepareDirectUpload(final JSONObject body) {
        LinkedHashMap<String, byte[]> files = new LinkedHashMap<>();
        // Key "0" is the main image, present only for new designs. References take keys 1 to n in
        // list order, and the server's tickets are looked up by these same keys.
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
            // If the size metadata cannot be built, the images are sent inline instead of through
            // direct upload.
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
                // The copy replaces inline Base64 data with uploaded object keys. The original
                // body is kept so submit.php can still receive the images inline.
                final JSONObject directBody = new JSONObject(body.toString());
                directBody.remove("image");
                directBody.remove("references");
                directBody.put("direct_images", keys);
                main.post(() -> {
                    if (!destroyed) postDesign(directBody, body);
                });
            } catch (Exception e) {
                // Any failed ticket lookup or upload falls back to sending the full body with
                // inline images.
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

    private void postDesign(final JSONObject body, final JSONObject fallbackBody) {
        rawRequest(Request.Method.POST, "submit.php", body, response -> {
            submitting = false;
            busy = true;
            // With an active draft the prompt is kept and the draft is saved again after
            // acceptance.
            if (!draftActive) prompt.setText("");
            else saveLocalDraft(true);
            updateControls();
            refresh();
            later(1000);
        }, error -> {
            // A 409 asking for retry_proxy resends once with inline images. The retry passes a
            // null fallback, so it cannot loop.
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
            // Sending stays disabled until a later refresh reports state again.
            enabled = false;
            updateControls();
            refresh();
            later(3000);
        });
    }

    private void clearResult() {
        // Raising the generation makes callbacks from any earlier load discard their result.
        imageGeneration++;
        loadingId = loadedId = null;
        resultJpeg = null;
        result.setImageDrawable(null);
        resultCard.setVisibility(View.GONE);
        findViewById(R.id.cabAiResultTools).setVisibility(View.GONE);
        updateAutoReport(null);
        updateControls();
    }

    private void loadImage(final String id) {
        clearResult();
        loadingId = id;
        // This comes after clearResult's own increment, so each load gets a number no earlier
        // callback can match.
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
                // Decoding runs on the io executor. The bitmap is applied on the main thread only
                // if this load is still current.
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
                    // Every newly loaded result feeds the angle batch, which decides whether to
                    // send the next angle.
                    continueAngleBatch(id);
                });
            } catch (Exception e) {
                main.post(() -> imageError(generation));
            }
        }), error -> imageError(generation));
    }

    private void imageError(int generation) {
        if (destroyed || generation != imageGeneration) return;
        // A failed or stale image stops any running angle batch.
        clearAngleBatch();
        loadingId = null;
        resultCaption.setText("دریافت تصویر ناموفق بود؛ از طرح\u200cهای من دوباره انتخاب کنید.");
        updateControls();
    }
    private boolean canEditPro() {
        return !busy && !submitting && !preparing && !destroyed;
    }

    private void resetPro() {
        engineeringDraft = null;
        placementDraft = null;
        graphicalConfirmed = false;
        zoneMaterials.clear();
        extraReferences.clear();
        proView = "same";
        proLighting = "same";
        // Quality is derived from the chosen resolution, "high" only for 4K.
        proQuality = "4K".equals(resolution) ? "high" : "standard";
        proTask = "normal";
        autoReview = false;
        updateProSummary();
    }

    private void updateProSummary() {
        if (proSummary == null) return;
        // U+2066 and U+2069 isolate the resolution as left-to-right text so "2K" keeps its order
        // inside the right-to-left line.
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

    private void settingsRow(int id, String title, String value) {
        final TextView row = findViewById(id);
        final String text = title + "\n" + value;
        final SpannableString styled = new SpannableString(text);
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        // The value part starts at title.length() + 1, skipping the newline. For title "AB" and
        // value "c", bold covers 0 to 2 and the value spans cover 3 to 4.
        styled.setSpan(new RelativeSizeSpan(.86f), title.length() + 1, text.length(), 0);
        styled.setSpan(new ForegroundColorSpan(0xFF646B78), title.length() + 1, text.length(), 0);
        row.setText(styled);
        // The content description uses the same text without spans, so screen readers read title
        // and value.
        row.setContentDescription(text);
    }

    private JSONObject effectiveEngineering() {
        if (engineeringDraft != null) return engineeringDraft;
        // Without a local draft, the engineering data stored with the selected job in the last job
        // list is used. The result is null if that job is not in the list.
        if (selectedId != null) {
            for (int i = 0; i < lastJobs.length(); i++) {
                final JSONObject candidate = lastJobs.optJSONObject(i);
                if (candidate != null && selectedId.equals(candidate.optString("id")))
                    return candidate.optJSONObject("engineering");
            }
        }
        return null;
    }

}
