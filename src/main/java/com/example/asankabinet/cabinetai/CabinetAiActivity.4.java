package com.example.asankabinet.cabinetai;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.example.asankabinet.R;
import com.example.asankabinet.market.CabinetOrdersActivity;
import com.example.asankabinet.market.MakerBrowseActivity;
import com.example.asankabinet.market.MaterialBrowseActivity;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {
    private EditText prompt;
    private byte[] resultJpeg;
    private String loadedId;
    private String selectedId;
    private boolean graphicalConfirmed = false;
    private LinearLayout options;
    private View communityScroller;
    private LinearLayout communityStrip;
    private View communityHeading;
    private LinearLayout galleryPanel;
    private TextView draftStatus;
    private TextView draftResume;
    private TextView draftDelete;
    private TextView publishControl;
    private JSONArray lastJobs = new JSONArray();
    private String expandedProject = "";

    private String[] guideAnswers = new String[CabinetDesignGuide.TOPICS.length];

    private JSONObject engineeringDraft;

    private boolean advisorBusy;
    private boolean draftActive = false;
    private boolean guideDone = false;
    private int guidePosition = 0;
    private String guidePending = "";
    private String guideApplied = "";
    private String advisorApplied = "";
    private String draftAdvisorBrief = "";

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
                    // The limit counts only the plan text built here, not the prefix. The loop
                    // stops at the first fixture that would pass 850, so later fixtures are left
                    // out even if they are shorter.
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
        // A prefix over 1800 chars is cut to 1800 and the brief is dropped, so the plan lock and
        // the recorded plan win over the user's wishes.
        if (prefix.length() > 1800) {
            return safeContextPrefix(prefix, 1800);
        }
        // The brief only gets the room left under 1800. For example, a 1500-char prefix leaves 300
        // chars of brief.
        return prefix + safeContextPrefix(brief,
                Math.max(0, Math.min(brief.length(), 1800 - prefix.length())));
    }

    private void showGuideChat() {
        // Opens nothing while no draft is active, a saved design is selected, pro editing is off,
        // the advisor is busy, or the entry fails validation.
        if (!draftActive || selectedId != null || !canEditPro() || advisorBusy
                || !validateEntry(false)) {
            return;
        }
        if (!guideDone) {
            // A pending answer is stored only while the position still points at a topic slot, and
            // blank answers never overwrite a slot.
            if (guidePosition < guideAnswers.length && !guidePending.trim().isEmpty()) {
                guideAnswers[guidePosition] = guidePending.trim();
            }
            String values = CabinetDesignGuide.suffix(guideAnswers);
            String candidate = CabinetDesignGuide.merge(
                    prompt.getText().toString(), guideApplied, values);
            // guideApplied changes only when the prompt is rewritten, so it keeps matching what
            // the prompt holds. A merge over 1800 chars leaves both untouched.
            if (candidate.length() <= 1800) {
                guideApplied = values;
                prompt.setText(candidate);
            }
            // Marked done even when the merge did not fit, so the guide's answers are merged once
            // and later calls go straight to the advisor.
            guideDone = true;
            saveLocalDraft(true);
        }
        showAdvisor();
    }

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
        // Row 0 gets the primary background and the other row the secondary one. Ids whose view is
        // missing or is not a TextView are skipped.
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
                // setMinHeight sets the TextView limit and setMinimumHeight the View limit. The
                // larger of the two applies, so both are set.
                button.setMinimumHeight(dp(44));
                button.setPadding(dp(10), dp(6), dp(10), dp(6));
                button.setTextSize(13);
                button.setGravity(Gravity.CENTER);
                button.setElevation(0);
                button.setStateListAnimator(null);
                ViewGroup.LayoutParams layout = button.getLayoutParams();
                // Only fixed pixel heights become WRAP_CONTENT, so the 44dp minimum and the
                // padding can grow the button. MATCH_PARENT and WRAP_CONTENT are negative and stay
                // as they are.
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

    private void setupGallery() {
        LinearLayout main = findViewById(R.id.cabAiDesignPage);
        galleryPanel = new LinearLayout(this);
        galleryPanel.setOrientation(LinearLayout.VERTICAL);
        galleryPanel.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The panel goes at index 1 and the draft status label at index 2 of the design page.
        // Changing either index reorders the page.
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
            // Asset names are 1-based and two digits wide: entry 0 loads sample_01.jpg.
            try (InputStream input = getAssets().open(String.format(Locale.US,
                    "design_gallery/sample_%02d.jpg", i + 1))) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first two samples are decoded at half width and half height. The rest are
                // decoded at full size.
                options.inSampleSize = i < 2 ? 2 : 1;
                preview = BitmapFactory.decodeStream(input, null, options);
            } catch (IOException ignored) {
                // A broken sample should not prevent the workspace from opening.
            }
            // Effectively final copies for the lambda. A sample that fails to load still gets a
            // card, with a null preview.
            int index = i;
            Bitmap image = preview;
            galleryCard(strip, sampleNames[i], preview,
                    () -> showGalleryPreview(sampleNames[index], image, index));
        }

        communityHeading = galleryLabel("طرح\u200cهای کاربران", true);
        galleryPanel.addView(communityHeading);
        communityStrip = galleryStrip(galleryPanel);
        // galleryStrip returns the inner row, so its scroll view is reached through the parent so
        // it can be hidden as one unit.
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
        // Insertion order sets the final card order: estimate at 3, similar at 4, publish at 5,
        // materials at 6. Each later insert at 3 or 4 pushes the earlier ones down.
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
            // Ordering needs the image bytes loaded and the loaded job still selected. The price
            // comparison below only checks the job id.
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

    private TextView galleryLabel(String text, boolean strong) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextSize(strong ? 19 : 13);
        label.setTextColor(0xFF202E43);
        label.setPadding(dp(8), dp(10), dp(8), dp(8));
        if (strong) {
            label.setTypeface(null, Typeface.BOLD);
        }
        return label;
    }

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

    private TextView compactGalleryButton(String text) {
        TextView button = galleryButton(text);
        button.setTextSize(13);
        button.setMinimumHeight(dp(44));
        button.setPadding(dp(8), dp(5), dp(8), dp(5));
        return button;
    }

    private void addCompact(LinearLayout row, TextView button) {
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        layout.setMargins(dp(4), dp(3), dp(4), dp(3));
        row.addView(button, layout);
    }

    /**
     * Returns the row that holds the cards, not the HorizontalScrollView added to the parent.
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
        // The source is never drawn on. If the mutable copy cannot be made, the source is returned
        // unchanged.
        Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
        if (output == null) return source;
        // For a 1000x800 image, rows 600 to 800 are cut out, shrunk to 40x8, then stretched back
        // over the same rows with filtering, which blurs them.
        int lower = height * 3 / 4;
        int lowerHeight = height - lower;
        Bitmap lowerBuffer = Bitmap.createBitmap(source, 0, lower, width, lowerHeight);
        // Math.max keeps the shrunk bitmap at least 1x1 for images narrower or shorter than 25 px.
        Bitmap reflection = Bitmap.createScaledBitmap(lowerBuffer,
                Math.max(1, width / 25), Math.max(1, lowerHeight / 25), true);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(reflection, null, new Rect(0, lower, width, height), paint);
        return output;
    }

    private ImageView galleryCard(LinearLayout row, String caption, Bitmap preview,
                                  Runnable action) {
        // Sample cards use this overload and pass -1L as the long argument.
        return galleryCard(row, caption, preview, -1L, action);
    }
}
