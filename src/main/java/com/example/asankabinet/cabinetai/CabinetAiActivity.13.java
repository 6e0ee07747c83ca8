package com.example.asankabinet.cabinetai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.example.asankabinet.R;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {
    private String designMode = "revision";
    private boolean reviewEnabled;
    private int advisorRemaining;

    private boolean renderReady = false;
    private String proView = "same";
    private String proLighting = "same";
    private String proTask = "normal";
    private byte[] resultJpeg;
    private byte[] inputJpeg;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    private ActivityResultLauncher<String> picker;
    private EditText prompt;
    private CheckBox preserve;
    private TextView attach, remove;
    private ImageButton add, send;
    private ImageView preview;
    private ProgressBar progress;

    private boolean enabled;
    private boolean busy;
    private boolean submitting;
    private boolean active;
    private int remaining;
    private int freeRemaining;
    private boolean preparing;
    private int photoGeneration;
    private String selectedId, loadingId, loadedId;
    private boolean destroyed;
    private int[] editRegion;
    private final LinkedHashMap<String, String> zoneMaterials = new LinkedHashMap<>();

    private final LinkedHashMap<String, Integer> resolutionCosts = new LinkedHashMap<>();
    private boolean projectChatSharedWallet = false;
    private int projectChatCost = 1;
    private boolean advisorBusy;

    /**
     * Send action of the advisor dialog; asks for confirmation first when the
     * first project chat message would reserve design credit.
     */
    void onAdvisorSend(
            EditText source,
            int[] cost,
            ArrayList<?> contexts,
            Runnable send,
            View view) {
        // Taps while an advisor request is running are dropped silently. Only an empty message
        // marks the field with an error.
        if (advisorBusy || source.getText()
                .toString()
                .trim()
                .isEmpty()) {
            if (!advisorBusy) {
                source.setError("متن پیام را وارد کنید.");
            }
            return;
        }
        // Reset on every send. The send callback reads this one-element out parameter, so a value
        // left from an earlier confirmed send would otherwise be charged again.
        cost[0] = 0;
        // Confirmation is asked only for the first message of a project chat (no contexts yet) on
        // the shared wallet once free messages are used up. Every other message goes out with cost
        // 0.
        if (projectChatSharedWallet && freeRemaining <= 0
                && contexts.isEmpty()) {
            int chatCost = this.projectChatCost;
            new CabinetUi.DialogBuilder(
                    this)
                            .setTitle("هزینه گفتگوی پروژه")
                            .setMessage("اگر این پروژه قبلاً هزینه گفتگو نداده باشد، "
                                    + faDigits(chatCost) + " اعتبار طراحی فقط یک بار رزرو می‌شود."
                                    + " ادامه گفتگو رایگان است؛ در صورت شکست اولین پاسخ، اعتبار آزاد می‌شود.")
                            .setNegativeButton("انصراف", null)
                            .setPositiveButton("ارسال پیام", (dialog, which) -> {
                                // Set only when the user confirms. Cancelling leaves cost at 0 and
                                // sends nothing.
                                cost[0] = chatCost;
                                send.run();
                            })
                            .show();
            return;
        }
        send.run();
    }

    /**
     * Asks the advisor to review the loaded result. It needs the loaded job to be the selected one
     * and no advisor, render or submit work pending.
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
        // Captured so later callbacks can tell that another job was selected or loaded in the
        // meantime.
        jobId = loadedId;
        new CabinetUi.DialogBuilder(this)
                .setTitle("بررسی کیفیت طرح")
                .setMessage("تصویر نهایی و تصاویر مرجع موجود برای بررسی به موتور هوش مصنوعی ارسال می‌شوند. یک نوبت مشاوره مصرف می‌شود؛ اعتبار طراحی کم نمی‌شود. این بررسی تأیید فنی یا اندازه‌گیری دقیق نیست.")
                .setNegativeButton("انصراف", null)
                .setPositiveButton("بررسی", (dialog, which) -> {
                    // Checked again because the selection or the loaded job can change while the
                    // dialog is open.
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
                    // Blocks further advisor sends and reviews until one of the two callbacks
                    // clears it.
                    advisorBusy = true;
                    toast("در حال بررسی کیفیت طرح…");
                    request(1, "advisor.php", body, response -> {
                        advisorBusy = false;
                        // The local quota drops by one on both success and error. refresh() then
                        // reloads the state.
                        updateAdvisorRemaining(advisorRemaining - 1);
                        refresh();
                        // A report for a job that is no longer shown, or one that arrives while
                        // the activity is inactive, is discarded.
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
                                // Moving the suggestion switches to a whole-image revision. Pro
                                // options and any drawn region are cleared, so only the brief
                                // drives the next edit.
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
     * Offered only for a new design, before any job is selected and while nothing is pending.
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
            // Each answer is capped at 180 characters. The merged total is checked separately
            // below.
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
                    // Existing prompt text stays first. Each non-empty answer is appended on its
                    // own line as "label: value", and empty answers are skipped.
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
                    // The limit applies to the merged text. When it is exceeded, the prompt is
                    // left exactly as it was.
                    if (text.length() > 1800) {
                        toast("توضیحات طولانی است؛ ابتدا متن قبلی را کوتاه کنید.");
                        return;
                    }
                    prompt.setText(text.toString());
                    prompt.setSelection(prompt.length());
                })
                .show();
    }

    /**
     * Works only on the displayed result of the loaded job, and only while no render or submit is
     * running.
     */
    private void selectRegion() {
        if (loadedId == null
                || !loadedId.equals(selectedId)
                || resultJpeg == null
                || busy || submitting) {
            return;
        }
        Bitmap bitmap = displayBitmap(resultJpeg);
        // An undecodable result image skips the dialog without any message.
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
            int[] region = regionView.region();
            if (region == null) {
                toast("محدوده بزرگ‌تری انتخاب کنید.");
                return;
            }
            // A region edit resets materials and pro options to their defaults and forces preserve
            // on, so the request targets only the drawn area.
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
            // Jumps the wizard straight to the description step so the user can describe the
            // change for the region.
            showWizard(0, 1);
            prompt.requestFocus();
        });
    }

    private void updateControls() {
        // Editing needs render readiness, remaining credit and no pending work. It also needs
        // either a new design or the selected job to be the one already loaded.
        boolean canEdit = enabled && renderReady
                && remaining > 0 && !busy && !submitting && !preparing &&
                (selectedId == null || selectedId.equals(loadedId));
        findViewById(R.id.cabAiResolution)
                .setEnabled(renderReady && canEditPro() && !resolutionCosts.isEmpty());
        // Zoom needs only a displayed result. Angles also need pro editing to be allowed.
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
        // Photo controls depend only on pending work, not on credit or render readiness.
        add.setEnabled(!busy && !submitting && !preparing);
        attach.setEnabled(add.isEnabled());
        remove.setEnabled(add.isEnabled());
        // Also shown while a job is loading, even when no edit is pending.
        progress.setVisibility(busy || submitting || preparing || loadingId != null
                ? View.VISIBLE
                : View.GONE);
        renderWizard();
    }

    /**
     * A photo can be attached only to a new design, never to a selected job.
     */
    private void choosePhoto() {
        if (selectedId != null || busy || submitting
                || preparing)
            return;
        picker.launch("image/*");
    }

    private void preparePhoto(Uri uri) {
        // A newer pick or a clear invalidates this generation's result.
        int generation = ++photoGeneration;
        preparing = true;
        updateControls();
        io.execute(() -> {
            try {
                // Normalizing and decoding run on the single io thread. State and views are
                // touched only inside main.post.
                byte[] data = normalizePhoto(uri);
                Bitmap bitmap = BitmapFactory.decodeByteArray(
                        data, 0, data.length);
                main.post(() -> {
                    // Results are dropped after destroy, or when a later pick or clearPhoto has
                    // bumped the generation.
                    if (destroyed || generation != photoGeneration)
                        return;
                    inputJpeg = data;
                    preview.setImageBitmap(bitmap);
                    preview.setVisibility(View.VISIBLE);
                    remove.setVisibility(View.VISIBLE);
                    preparing = false;
                    updateControls();
                    // The draft is saved only after inputJpeg holds the prepared photo.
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

    private void clearPhoto() {
        // Bumping the generation discards any preparation still running, so a late result cannot
        // bring the photo back.
        photoGeneration++;
        preparing = false;
        inputJpeg = null;
        preview.setImageDrawable(null);
        preview.setVisibility(View.GONE);
        remove.setVisibility(View.GONE);
        updateControls();
    }
}
