package com.example.asankabinet.cabinetai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.example.asankabinet.R;
import java.util.LinkedHashMap;

public final class CabinetAiActivity extends AppCompatActivity {
    private ScrollView scroll;
    private ImageView preview;
    private ImageView result;
    private EditText prompt;
    private EditText projectName;
    private Spinner style;
    private TextView publishControl;
    private LinearLayout galleryPanel;
    private TextView guideButton;
    private TextView editPlanButton;
    private boolean resultMode = false;
    private boolean galleryHome = true;
    private String entryRoute = "";
    private byte[] inputJpeg;
    private byte[] resultJpeg;
    private String selectedId;
    private String loadedId;
    private int remaining;
    private int freeRemaining;
    private int creditBalance;
    private int advisorRemaining;
    private boolean draftActive = false;
    private String selectedProject = "";
    private int designCost = 1;
    private String resolution = "2K";
    private boolean renderReady = false;
    private boolean resolutionChosen = false;
    private final LinkedHashMap<String, Integer> resolutionCosts =
            new LinkedHashMap<>();
    private int wizardStep = 0;
    private int wizardTab = 0;
    private long advisorQuotaRevision = 0L;
    private Runnable advisorUiRefresh;
    private final int[] wizardSections = {
            R.id.cabAiStep1, R.id.cabAiStep2,
            R.id.cabAiStep3, R.id.cabAiStep4};
    private final int[] wizardPages = {
            R.id.cabAiDesignPage, R.id.cabAiHistoryPage, R.id.cabAiCreditsPage};
    private final int[] wizardTabs = {
            R.id.cabAiTabDesign, R.id.cabAiTabHistory, R.id.cabAiTabCredits};

    private void selectResolution() {
        if (!renderReady || !canEditPro() || resolutionCosts.isEmpty()) return;
        LinearLayout form = proForm();
        RadioGroup group = new RadioGroup(this);
        group.setOrientation(RadioGroup.VERTICAL);
        group.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        form.addView(group);
        // A one-element array lets the click and cost lambdas share and change the choice. The
        // field resolution changes only when the dialog is confirmed.
        final String[] selected = {resolution};
        TextView costText = new TextView(this);
        costText.setTextColor(0xFF202E43);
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
        // Buttons follow this fixed 1K, 2K, 4K order, not the map's insertion order. Keys other
        // than these three never get a button.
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
            radio.setTextColor(0xFF202E43);
            radio.setButtonTintList(CabinetUi.checkColors());
            radio.setBackground(CabinetUi.selection(this));
            radio.setPadding(dp(12), dp(10), dp(12), dp(10));
            radio.setMinHeight(dp(76));
            RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            radioParams.bottomMargin = dp(8);
            group.addView(radio, radioParams);
            // If the current resolution has no cost entry, no button starts checked and the cost
            // line reports the quality as unavailable.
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
                    // Edit permission, render readiness and the cost entry are checked again
                    // because they can change while the dialog is open.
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
        // Reads only the header so the size check runs before any pixel memory is allocated.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
        // The pixel count is multiplied as long because two large int dimensions can overflow int
        // before the comparison.
        if (bounds.outWidth < 1 || bounds.outHeight < 1
                || (long) bounds.outWidth * bounds.outHeight
                > 26000000L) return null;
        BitmapFactory.Options decode = new BitmapFactory.Options();
        // The sample size doubles until the longest edge divided by it is at most 2200. For
        // example, 6000x4000 gives 6000, 3000 and then 1500, so the sample size is 4.
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample
                > 2200) sample *= 2;
        decode.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(image, 0, image.length, decode);
    }

    private void updateAdvisorRemaining(int value) {
        advisorQuotaRevision++;
        // Negative values are stored as 0. The revision increases on every call, even when the
        // value is unchanged, so listeners can detect any update.
        advisorRemaining = Math.max(0, value);
        if (advisorUiRefresh != null) advisorUiRefresh.run();
    }

    private boolean webPaymentChannel() {
        // Distribution channel of this build
        String channel = "bazaar";
        return "site".equals(channel)
                || "bazaar".equals(channel)
                || "myket".equals(channel);
    }

    private void showWizard(int tab, int step) {
        if (tab == 0 && step > 0) galleryHome = false;
        wizardTab = tab;
        // The step is clamped to 0..3, but the checks above and below use the raw value. A request
        // for step -1 still clears resultMode.
        wizardStep = Math.max(0, Math.min(3, step));
        if (step != 0) resultMode = false;
        renderWizard();
        scroll.smoothScrollTo(0, 0);
    }

    // Replaces ASCII digits with Persian digits.
    private static String faDigits(int value) {
        // Only digit characters are replaced, so a minus sign stays as it is. For example, 12
        // becomes "۱۲".
        String digits = Integer.toString(value);
        for (int i = 0; i < 10; i++) {
            digits = digits.replace((char) ('0' + i), (char) ('\u06f0' + i));
        }
        return digits;
    }

    private void renderWizard() {
        updateDraftStatus();
        if (guideButton != null) guideButton.setVisibility(View.GONE);
        if (editPlanButton != null) {
            editPlanButton.setVisibility(draftActive && graphicalRoute()
                    ? View.VISIBLE : View.GONE);
        }
        // The same index is used for wizardPages and wizardTabs, so both arrays must stay the same
        // length.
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
            stage.setTextColor(i == wizardStep ? 0xFF202530 : 0xFF646B78);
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
            if (resultMode) optional.setVisibility(View.GONE);
            else if (hiddenId == R.id.cabAiProjectHeading || selectedId != null) {
                optional.setVisibility(View.VISIBLE);
            }
        }
        // This block must run after the hero, step sections and footer are set, because the
        // gallery view overrides and hides them.
        if (galleryPanel != null) {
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
            // Publishing is offered only when the loaded result belongs to the currently selected
            // project.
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
        // The buy shortcut appears only once a render is possible and no remaining designs are
        // left.
        findViewById(R.id.cabAiFinalBuy).setVisibility(
                renderReady && remaining <= 0 ? View.VISIBLE : View.GONE);
        ImageView reviewPhoto = findViewById(R.id.cabAiReviewPhoto);
        byte[] reviewJpeg = selectedId == null ? inputJpeg : resultJpeg;
        if (wizardStep == 3 && wizardTab == 0 && reviewJpeg != null) {
            // The review step reuses the drawable already shown in preview or result instead of
            // decoding the bytes again.
            reviewPhoto.setImageDrawable(
                    (selectedId == null ? preview : result).getDrawable());
            reviewPhoto.setVisibility(View.VISIBLE);
        } else {
            reviewPhoto.setImageDrawable(null);
            reviewPhoto.setVisibility(View.GONE);
        }
    }

    private void bindWizard() {
        for (int tabIndex = 0; tabIndex < wizardTabs.length; tabIndex++) {
            final int targetTab = tabIndex;
            findViewById(wizardTabs[tabIndex]).setOnClickListener(v -> {
                // Switching tabs keeps the current wizard step. Returning to the design tab while
                // on the gallery home reloads the gallery.
                showWizard(targetTab, wizardStep);
                if (targetTab == 0 && galleryHome) refreshGallery();
            });
        }
        findViewById(R.id.cabAiNext).setOnClickListener(v -> {
            // On the first step of a new project with an entry route, validation replaces normal
            // advancing. afterEntry decides what happens next.
            if (wizardStep == 0 && !entryRoute.isEmpty()
                    && selectedId == null) {
                if (validateEntry(true)) afterEntry();
                return;
            }
            // The client request must contain non-whitespace text before leaving step 1.
            if (wizardStep == 1
                    && prompt.getText().toString().trim().isEmpty()) {
                prompt.setError("خواسته مشتری را بنویسید.");
                prompt.requestFocus();
                return;
            }
            InputMethodManager manager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            // The soft keyboard is hidden before advancing so it does not cover the next step.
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
        // An initial render syncs all visibility with the default state before any click.
        renderWizard();
    }

}
