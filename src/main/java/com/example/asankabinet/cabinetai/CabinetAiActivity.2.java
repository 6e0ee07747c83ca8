package com.example.asankabinet.cabinetai;

import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.appcompat.app.AppCompatActivity;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private EditText prompt, projectName, customerName;
    private Spinner style;
    private CheckBox preserve;
    private JSONObject engineeringDraft, placementDraft, unfinishedPlan;
    private boolean advisorBusy, graphicalConfirmed, resolutionChosen, destroyed, archiveLoading, autoReview, draftActive, guideDone, draftSaveError;
    private int draftEpoch, guidePosition;
    private CabinetEngineeringForm draftForm;
    private int[] draftFormStage;
    private CabinetDraftStore draftStore;
    private CabinetProjectStore projectStore;
    private Future<?> draftWrite;
    private CabinetDraftCodec.Snapshot localDraft, lastDraftWritten;
    private String selectedId, entryRoute = "", draftProjectId = "", draftAccount = "", draftJobId = "", guidePending = "", guideApplied = "", advisorApplied = "", draftAdvisorBrief = "", draftAdvisorInput = "";
    private String[] guideAnswers = new String[CabinetDesignGuide.TOPICS.length];
    private ArrayList<JSONObject> draftTurns = new ArrayList<>();
    private byte[] inputJpeg;
    private final java.util.ArrayList<byte[]> extraReferences = new java.util.ArrayList<>();
    private final LinkedHashMap<String, String> zoneMaterials = new LinkedHashMap<>();
    private int wizardStep = 0;

    private String resolution = "2K";
    private String proView = "same", proLighting = "same", proTask = "normal";

    /**
     * Writes the current wizard state to the local draft store. Returns null when nothing was
     * queued (no active draft, an archived project is selected, the account differs, views are not
     * bound, or building the snapshot threw). archiveCurrent treats null as failure.
     */
    private Future<?> saveLocalDraft(boolean immediate) {
        if (!draftActive || draftStore == null || selectedId != null || !sameDraftAccount() || prompt == null) {
            return null;
        }
        // Reaps a finished write first, so a failed background save is reported here and not lost.
        if (draftWrite != null && draftWrite.isDone()) {
            try {
                draftWrite.get();
                draftSaveError = false;
            } catch (Exception ignored) {
                // Clearing the last-written snapshot means the next call rewrites even identical
                // content instead of skipping it as unchanged.
                lastDraftWritten = null;
                // The error flag makes the toast appear once per failure streak. It is reset only
                // by a later successful write.
                if (!draftSaveError) {
                    draftSaveError = true;
                    toast("ذخیره خودکار ناموفق بود؛ فضای دستگاه را بررسی کنید.");
                }
            }
            draftWrite = null;
        }
        // A non-immediate save coalesces with the write already in flight. An immediate save
        // always rebuilds the snapshot and may queue a second write.
        if (!immediate && draftWrite != null) {
            return draftWrite;
        }
        captureUnfinishedPlan();
        try {
            JSONObject meta = new JSONObject();
            meta.put("owner", draftAccount);
            // The draft gets a project id on its first save. The same id is later reused as the
            // archive key.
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
            meta.put("engineering", engineeringDraft);
            meta.put("placement", placementDraft);
            meta.put("confirmed", graphicalConfirmed);
            meta.put("partial", unfinishedPlan);
            meta.put("job", draftJobId);
            meta.put("guidePosition", guidePosition);
            meta.put("guideDone", guideDone);
            JSONArray answers = new JSONArray();
            // Null answers are stored as empty strings, so the array always has one slot per guide
            // topic.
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
            // localDraft always reflects the latest state, even when the write below is skipped.
            localDraft = snapshot;
            // When the snapshot is unchanged, the caller still gets a future: the pending write if
            // there is one, otherwise an already completed one.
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

    private void suspendLocalDraft() {
        if (!draftActive) {
            return;
        }
        // Must run before draftActive is cleared, because saveLocalDraft does nothing for an
        // inactive draft.
        saveLocalDraft(true);
        draftActive = false;
        draftForm = null;
        draftFormStage = null;
        draftEpoch++;
        updateDraftButton();
    }

    /**
     * Only the job this draft submitted closes the draft. Any other job just parks it. jobId must
     * be non-null.
     */
    private void finishLocalJob(String jobId) {
        if (!draftActive) {
            return;
        }
        if (jobId.equals(draftJobId)) {
            // If archiving fails, the draft is suspended rather than deleted, so the photo, plan
            // and chat stay on the device.
            if (!archiveCurrent(true)) {
                suspendLocalDraft();
                toast("طرح آماده است؛ پیش‌نویس به دلیل خطای آرشیو روی دستگاه باقی ماند.");
                return;
            }
            draftActive = false;
            localDraft = lastDraftWritten = null;
            draftProjectId = "";
            if (draftStore != null) {
                draftWrite = draftStore.delete();
            }
            resetGuideState();
            updateDraftButton();
        } else {
            suspendLocalDraft();
        }
    }

    /**
     * Copies the current draft into the project archive under draftProjectId. Every wait is capped
     * at 2 seconds on the calling thread. Any failure, including a timeout, returns false and
     * leaves the draft untouched.
     */
    private boolean archiveCurrent(boolean complete) {
        // Returns true when there is nothing to archive, so callers can proceed.
        if (localDraft == null && !draftActive) {
            return true;
        }
        if (projectStore == null || draftStore == null || !sameDraftAccount()) {
            toast("آرشیو در دسترس نیست؛ پیش‌نویس قبلی حفظ شد.");
            return false;
        }
        try {
            Future<?> pending;
            // An active draft is flushed first so the archive holds its latest state. An inactive
            // one only waits for a write that is still pending.
            if (draftActive) {
                pending = saveLocalDraft(true);
                if (pending == null) {
                    throw new IOException("draft save");
                }
                pending.get(2L, TimeUnit.SECONDS);
            } else if ((pending = draftWrite) != null) {
                pending.get(2L, TimeUnit.SECONDS);
            }
            if (localDraft == null) {
                return true;
            }
            JSONObject meta = new JSONObject(localDraft.meta);
            // Refuses to archive a snapshot written under another account.
            if (!draftAccount.equals(meta.optString("owner"))) {
                throw new IOException("owner");
            }
            if (!CabinetProjectStore.validId(draftProjectId)) {
                draftProjectId = newProjectId();
            }
            // If the id recorded in the stored draft differs from draftProjectId, the draft is
            // rewritten with the new id first. That keeps later saves linked to the same archive
            // entry.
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
            // Completion is sticky. Once recorded, or once the linked job reports success, a
            // re-archive never clears it.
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

    private void showProjectArchive() {
        if (archiveLoading || projectStore == null || !sameDraftAccount()) {
            if (projectStore == null) {
                toast("آرشیو در دسترس نیست.");
            }
            return;
        }
        // The archive is not opened while the advisor is busy or pro editing is unavailable.
        if (!(canEditPro() && !advisorBusy)) return;
        // The loading flag prevents a second tap from starting another listing before this one
        // returns.
        archiveLoading = true;
        CabinetProjectStore store = projectStore;
        io.execute(() -> {
            try {
                // Listing runs on the io thread with a 10-second cap. The store reference is
                // captured so a later field change does not affect this read.
                List<CabinetProjectStore.Entry> entries = store.list().get(10L, TimeUnit.SECONDS);
                main.post(() -> {
                    archiveLoading = false;
                    // State is re-checked on the main thread because the activity, account or edit
                    // state may have changed during the listing.
                    if (destroyed || !sameDraftAccount() || !(canEditPro() && !advisorBusy)) {
                        return;
                    }
                    java.util.ArrayList<CabinetProjectStore.Entry> usable = new java.util.ArrayList<>();
                    java.util.ArrayList<String> labels = new java.util.ArrayList<>();
                    if (localDraft != null) {
                        // usable and labels are parallel lists. The null entry stands for the
                        // current draft at index 0.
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
                        // The archive copy of the open draft is hidden so it does not appear
                        // twice.
                        if (localDraft != null && entry.id.equals(draftProjectId)) continue;
                        usable.add(entry);
                        JSONObject archivedJob = jobById(entry.job);
                        boolean done = entry.completed || archivedJob != null && "success".equals(archivedJob.optString("state"));
                        labels.add((entry.project.isEmpty() ? "پروژه بدون عنوان" : entry.project)
                                + (entry.customer.isEmpty() ? "" : " — " + entry.customer)
                                + "\n" + (entry.unreadable ? "نیازمند بررسی" : done ? "پرونده تکمیل‌شده" : entry.job.isEmpty() ? "پیش‌نویس" : "دارای شناسه ارسال"));
                    }
                    // The saved-images item is appended after all entries. Its index equals
                    // usable.size(), so it must be handled before usable.get.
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
                                                // Whether the draft is loaded is read when the
                                                // action is chosen, not when the list was built.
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

    private void showArchiveActions(CabinetProjectStore.Entry entry) {
        JSONObject archivedJob = jobById(entry.job);
        boolean done = entry.completed || archivedJob != null && "success".equals(archivedJob.optString("state"));
        java.util.ArrayList<String> actions = new java.util.ArrayList<>();
        // actions and handlers are parallel. A selected index runs the handler added with that
        // label.
        java.util.ArrayList<Runnable> handlers = new java.util.ArrayList<>();
        if (archivedJob != null && "success".equals(archivedJob.optString("state"))) {
            actions.add("مشاهده طرح سرور");
            handlers.add(() -> openHistoryJob(archivedJob));
        }
        if (!entry.unreadable) {
            // A finished project is reopened as a copy after confirmation. An unfinished one is
            // continued in place.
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
                    // The archive entry backing the open draft cannot be deleted here.
                    if (sameDraftAccount()
                            && !entry.id.equals(draftProjectId)) {
                        try {
                            // Blocks the UI thread for up to 5 seconds while the delete completes.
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
}
