package com.example.asankabinet.cabinetai;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {
    private static final String[] STYLES = {"modern", "classic", "neoclassic", "minimal", "custom"};

    private EditText prompt;
    private ImageView preview;
    private TextView remove;
    private EditText projectName;
    private EditText customerName;
    private Spinner style;
    private CheckBox preserve;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private byte[] inputJpeg;
    private int[] editRegion;
    private boolean resultMode = false;
    private boolean galleryHome = true;
    private String entryRoute = "";
    private JSONObject engineeringDraft;
    private boolean graphicalConfirmed = false;
    private JSONObject placementDraft;
    private JSONObject unfinishedPlan;
    private String draftJobId = "";
    private CabinetProjectStore projectStore;
    private CabinetDraftStore draftStore;
    private String draftAccount = "";
    private String draftProjectId = "";
    private CabinetDraftCodec.Snapshot localDraft;
    private CabinetDraftCodec.Snapshot lastDraftWritten;
    private Future<?> draftWrite;
    private boolean draftActive = false;
    private boolean exporting = false;
    private boolean logoLoading = false;
    private boolean archiveLoading = false;
    private boolean resultArchiveWarning = false;
    private boolean restoredLocal = false;
    private boolean guideDone = false;
    private int guidePosition = 0;
    private String[] guideAnswers = new String[CabinetDesignGuide.TOPICS.length];
    private String guidePending = "";
    private String guideApplied = "";
    private ArrayList<JSONObject> draftTurns = new ArrayList<>();
    private String advisorApplied = "";
    private String draftAdvisorBrief = "";
    private String draftAdvisorInput = "";
    private boolean advisorBusy;
    private boolean autoReview;
    private String designMode = "revision";
    private String selectedProject = "";
    private String selectedCustomer = "";
    private String resolution = "2K";
    private boolean resolutionChosen = false;
    private boolean firstStatus = true;
    private final ArrayList<byte[]> extraReferences = new ArrayList<>();
    private String proView = "same";
    private String proLighting = "same";
    private String proTask = "normal";
    private final LinkedHashMap<String, String> zoneMaterials = new LinkedHashMap<>();

    private String selectedId;
    private String awaitingId;
    private String currentRoot;
    private boolean destroyed;

    private void rememberResult(String jobId, byte[] png) {
        if (projectStore == null || !sameDraftAccount()) return;
        JSONObject job = jobById(jobId);
        // Only jobs the server marked "success" are archived; unknown or pending jobs are ignored.
        if (job == null || !"success".equals(job.optString("state"))) return;
        Future<?> saved = projectStore.saveResult(jobId, job.optString("root_id"),
                job.optString("project_name"), job.optString("customer_name"),
                job.optString("created_at"), png);
        // The save future is awaited on the single io thread rather than on the main thread, so a
        // slow disk never stalls the UI.
        io.execute(() -> {
            try {
                saved.get();
            } catch (Exception failure) {
                main.post(() -> {
                    // This runs long after the save started, so the activity may be gone or the
                    // account switched by now. The flag stays set, so at most one warning is shown
                    // per activity.
                    if (destroyed || !sameDraftAccount() || resultArchiveWarning) return;
                    resultArchiveWarning = true;
                    toast("ذخیره محلی تصویر انجام نشد؛ ظرفیت ۴۰ تصویر یا فضای دستگاه را بررسی کنید.");
                });
            }
        });
    }

    private void showLocalResults() {
        // archiveLoading is cleared on both the failure and success paths below. This keeps a
        // second tap from starting a parallel listing while one is in flight.
        if (projectStore == null || archiveLoading || !sameDraftAccount()) return;
        archiveLoading = true;
        io.execute(() -> {
            List<CabinetProjectStore.ResultEntry> entries;
            try {
                // Bounded wait: after 10 seconds the listing counts as failed instead of holding
                // the io thread.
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
                    if (!groups.containsKey(entry.root)) groups.put(entry.root, new ArrayList<>());
                    groups.get(entry.root).add(entry);
                }
                // Labels and dialog item indexes both follow this list's order, so "which" maps
                // straight back to a group. Every group has at least one entry, so get(0) is
                // always present.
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
                            // A root with a single saved version opens directly without a second
                            // chooser.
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

    private void openLocalResult(CabinetProjectStore.ResultEntry entry) {
        if (projectStore == null || archiveLoading || !sameDraftAccount()) return;
        archiveLoading = true;
        io.execute(() -> {
            byte[] bytes;
            final Bitmap bitmap;
            try {
                bytes = projectStore.loadResult(entry.id).get(10, TimeUnit.SECONDS);
                // Decoding happens here on the io thread. A null bitmap is turned into an
                // exception so it shares the failure path.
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
                // The decoded bitmap is never shown in this branch, so it is recycled here instead
                // of waiting for the garbage collector.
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
                                                // This runs on the main thread and blocks it for up
                                                // to 2 seconds. A timeout is reported the same way
                                                // as a failed delete.
                                                projectStore.deleteResult(entry.id).get(2, TimeUnit.SECONDS);
                                                toast("تصویر محلی حذف شد.");
                                            } catch (Exception failure) {
                                                toast("حذف تأیید نشد.");
                                            }
                                        }).show())
                        .setPositiveButton("کاتالوگ PDF", (dialog, which) -> {
                            if (exporting || logoLoading || !sameDraftAccount()) return;
                            // The catalog is built only from this one locally stored image; the
                            // raw bytes are kept for this and the bitmap is used only for display.
                            ArrayList<byte[]> catalog = new ArrayList<>();
                            catalog.add(bytes);
                            showCatalogBrand(new ArrayList<>(), entry.project, entry.customer, bytes, catalog);
                        })
                        .create();
                // The view is detached from the bitmap before recycle(), so nothing tries to draw
                // a recycled bitmap after the dialog closes.
                preview.setOnDismissListener(dialog -> {
                    imageView.setImageDrawable(null);
                    bitmap.recycle();
                });
                preview.show();
            });
        });
    }

    private void openArchived(CabinetProjectStore.Entry entry, boolean newProject) {
        if (!sameDraftAccount() || !canEditPro() || advisorBusy || archiveLoading) return;
        // The current work must be archived first; if that fails, opening stops so the active
        // draft is not overwritten.
        if (draftStore == null || projectStore == null || !archiveCurrent(false)) return;
        try {
            CabinetDraftCodec.Snapshot saved = projectStore.load(entry.id).get(5, TimeUnit.SECONDS);
            JSONObject meta = new JSONObject(saved.meta);
            JSONObject job = jobById(meta.optString("job"));
            boolean completed = meta.optBoolean("completed")
                    || (job != null && "success".equals(job.optString("state")));
            // A completed project is only ever reopened as a copy, never edited in place.
            if (completed && !newProject) {
                toast("این پرونده تکمیل شده؛ گزینه ایجاد کپی را انتخاب کنید.");
                return;
            }
            // A copy gets a fresh local id and drops the job link, so it cannot be confused with
            // the finished original.
            if (newProject) {
                meta.put("localProject", newProjectId());
                meta.put("job", "");
                meta.put("completed", false);
            }
            CabinetDraftCodec.Snapshot opened = new CabinetDraftCodec.Snapshot(
                    meta.toString(), saved.photo, saved.refs);
            // The snapshot is persisted before any in-memory state changes. If this save or the
            // load times out (5 seconds each, on the main thread), the catch leaves the current
            // screen untouched.
            draftStore.save(opened).get(5, TimeUnit.SECONDS);
            draftActive = false;
            localDraft = opened;
            // The opened snapshot already matches what is on disk, so it is recorded as the last
            // write. Any pending write reference is dropped.
            lastDraftWritten = opened;
            draftWrite = null;
            draftProjectId = meta.getString("localProject");
            restoreLocalDraft();
        } catch (Exception failure) {
            toast("باز کردن پرونده ممکن نشد؛ نسخه آرشیوی حذف نشده است.");
        }
    }

    /**
     * Rebuilds the whole editor from localDraft. Any validation failure jumps to the catch, which
     * falls back to the gallery home. The stored file is left in place so it can be tried again.
     */
    private void restoreLocalDraft() {
        if (localDraft == null || !sameDraftAccount() || !canEditPro() || advisorBusy) return;
        try {
            JSONObject meta = new JSONObject(localDraft.meta);
            // A draft saved under another account is rejected outright rather than partially
            // loaded.
            if (!draftAccount.equals(meta.optString("owner"))) throw new IOException("owner");
            draftProjectId = meta.optString("localProject", draftProjectId);
            // A missing or malformed project id is replaced with a new one instead of failing the
            // restore.
            if (!CabinetProjectStore.validId(draftProjectId)) draftProjectId = newProjectId();
            String route = meta.optString("route");
            // Only these four entry routes are accepted; anything else, including an empty value,
            // aborts the restore.
            if (!Arrays.asList("photo", "plan", "mixed", "text").contains(route)) throw new IOException("route");
            // Earlier selection, result and photo state is cleared before saved values are
            // applied, so nothing from the previous session leaks in.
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
            // The saved index is clamped into STYLES; for example, 9 becomes 4 and -2 becomes 0.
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
            // Confirmation counts only when an engineering draft was restored with it.
            graphicalConfirmed = meta.optBoolean("confirmed") && engineeringDraft != null;
            draftJobId = meta.optString("job");
            // Only a 32-character lowercase hex id is kept. A surviving id becomes awaitingId so
            // the earlier submission can be checked rather than resent.
            if (!draftJobId.matches("[a-f0-9]{32}")) draftJobId = "";
            if (!draftJobId.isEmpty()) awaitingId = draftJobId;
            // The upper bound is TOPICS.length, not length - 1, so a position just past the last
            // topic is kept as is.
            guidePosition = Math.max(0, Math.min(CabinetDesignGuide.TOPICS.length,
                    meta.optInt("guidePosition")));
            guideDone = meta.optBoolean("guideDone");
            JSONArray saved = meta.optJSONArray("guideAnswers");
            if (saved != null) {
                // Copies only as many answers as both arrays hold; extra saved answers are dropped
                // and missing ones keep their current values.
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
                // At most 40 turns are restored, and reading stops at the first entry that is not
                // an object.
                for (int index = 0; index < savedTurns.length() && index < 40; index++) {
                    JSONObject turn = savedTurns.optJSONObject(index);
                    if (turn == null) break;
                    draftTurns.add(turn);
                }
            }
            inputJpeg = localDraft.photo;
            if (inputJpeg != null) {
                Bitmap thumb = displayBitmap(inputJpeg);
                // A stored photo that cannot be decoded fails the whole restore rather than
                // leaving an invisible input.
                if (thumb == null) throw new IOException("photo");
                preview.setImageBitmap(thumb);
                preview.setVisibility(View.VISIBLE);
                remove.setVisibility(View.VISIBLE);
            }
            for (byte[] extra : localDraft.refs) {
                extraReferences.add(extra);
            }
            updateMode();
            updateProSummary();
            // Views are refreshed only after every field is set, so the wizard opens at the saved
            // step with the restored values.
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
}
