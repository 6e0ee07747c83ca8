package com.example.asankabinet.cabinetai;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {
    private boolean destroyed;
    private int[] editRegion;
    private int photoGeneration;
    private boolean preparing;
    private EditText prompt;
    private ActivityResultLauncher<String> referencePicker;
    private String selectedId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private String designMode = "revision";
    private final ArrayList<byte[]> extraReferences = new ArrayList<>();

    /**
     * Builds a colour dialog where a sample, the RGB sliders and the hex field stay in sync. It
     * writes a described colour to target only when a valid hex was actually chosen.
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
        // Seven characters fit "#RRGGBB" exactly.
        hex.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        form.addView(hex);
        // labels and values are parallel by index. The first entry shows a label but stores "",
        // meaning no material.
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
        String[] materialValues = values;
        // Set while the hex field and sliders are updated programmatically, so their listeners ignore it.
        boolean[] synchronising = {false};
        String[] selectedName = {""};
        boolean[] hasColor = {false};
        Consumer<String> view = value -> {
            String normalized = CabinetColorPalette.normalizeHex(value);
            // Invalid hex leaves the current swatch and sliders untouched.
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
        android.text.TextWatcher hexWatcher = new android.text.TextWatcher() {
            @Override
            public void onTextChanged(CharSequence value, int start, int before, int count) {
                if (synchronising[0]) {
                    return;
                }
                // Any typed edit drops the sample name, so describe receives "" and the colour
                // counts as custom.
                selectedName[0] = "";
                selected.setText("رنگ دلخواه");
                String normalized = CabinetColorPalette.normalizeHex(value.toString());
                // Partial input such as "#12" keeps hasColor false until it normalises.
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
        // This is the same array as hasColor, not a copy, so the hex watcher, the sliders and the
        // sample rows all write one flag.
        boolean[] colorChosen = hasColor;
        hex.addTextChangedListener(hexWatcher);
        for (SeekBar slider : sliders) {
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar source, int value, boolean fromUser) {
                    // Programmatic setProgress calls arrive with fromUser false. Both guards stop
                    // those calls from clearing the chosen sample name.
                    if (!fromUser || synchronising[0]) {
                        return;
                    }
                    selectedName[0] = "";
                    colorChosen[0] = true;
                    selected.setText("رنگ دلخواه");
                    view.accept(CabinetColorPalette.rgb(sliders[0].getProgress(),
                            sliders[1].getProgress(), sliders[2].getProgress()));
                }

                @Override public void onStartTrackingTouch(SeekBar source) {}

                @Override public void onStopTrackingTouch(SeekBar source) {}
            });
        }
        Runnable render = () -> {
            list.removeAllViews();
            String query = search.getText().toString().trim().toLowerCase(Locale.ROOT);
            int groupIndex = group.getSelectedItemPosition();
            for (String[] item : CabinetColorPalette.SAMPLES) {
                // With an empty query, samples are filtered by the group index stored in item[0].
                // A non-empty query ignores the group and matches name or hex across all samples.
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
                // The hex is wrapped in LRI/PDI isolate marks so "#" stays in front of the digits
                // inside right-to-left text.
                label.setText(item[1] + "  \u2066" + item[2] + "\u2069");
                CabinetUi.rtlText(label);
                label.setTextColor(0xFF202E43);
                label.setPadding(dp(10), 0, dp(10), 0);
                row.addView(label);
                list.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
                row.setOnClickListener(choice -> {
                    selectedName[0] = item[1];
                    colorChosen[0] = true;
                    selected.setText(item[1]);
                    view.accept(item[2]);
                });
            }
            // This message appears when nothing matches, so the list area is never blank.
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
        // This runs with synchronising set, so hasColor stays false. The default off-white is only
        // a preview, and "انتخاب" is refused until the user picks a sample, drags a slider or
        // types a hex.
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
        // The listener is set after show() instead of through setPositiveButton, so an invalid or
        // unchosen colour keeps the dialog open; getButton only returns the button once the dialog
        // is shown.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(choice -> {
            String value = CabinetColorPalette.normalizeHex(hex.getText().toString());
            if (value == null) {
                hex.setError("کد شش رقمی HEX وارد کنید.");
                return;
            }
            if (!colorChosen[0]) {
                hex.setError("یک نمونه یا رنگ دلخواه انتخاب کنید.");
                return;
            }
            // The material is read from values by spinner position, which relies on that parallel
            // order.
            target.setText(CabinetColorPalette.describe(
                    selectedName[0], value, materialValues[material.getSelectedItemPosition()]));
            picker.dismiss();
        });
    }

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
                    // Clearing removes the references at once and refreshes the summary.
                    extraReferences.clear();
                    updateProSummary();
                })
                .setPositiveButton("افزودن عکس", (dialog, which) -> {
                    // This is re-checked at click time because the list can change while the
                    // dialog is open.
                    if (!canEditPro() || extraReferences.size() >= 2) {
                        toast("حداکثر دو عکس نمونه مجاز است.");
                        return;
                    }
                    referencePicker.launch("image/*");
                }).show();
    }

    /**
     * Decodes and normalises the picked image in the background and appends it when it is still
     * current. On failure it only clears preparing and shows a message.
     */
    private void prepareReference(Uri uri) {
        // The two-image cap is checked again here because the picker result arrives after the
        // dialog check.
        if (!canEditPro() || extraReferences.size() >= 2) {
            return;
        }
        // Each pick bumps photoGeneration. A result whose generation is no longer current is
        // dropped, so only the latest pick is added or clears preparing. The destroyed check keeps
        // callbacks off views after teardown.
        int generation = ++photoGeneration;
        preparing = true;
        updateControls();
        // normalizePhoto runs on the single io thread. Fields and views are touched only inside
        // the main.post callbacks.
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
     * Shows or hides the auto-review line for a design. Only a successful review opens the report
     * dialog.
     */
    private void updateAutoReport(JSONObject design) {
        TextView report = findViewById(com.example.asankabinet.R.id.cabAiAutoReport);
        String state = design == null ? "off" : design.optString("auto_review_state", "off");
        String answer = design == null ? "" : design.optString("review_answer", "");
        String brief = design == null ? "" : design.optString("review_brief", "");
        // A null design reads as "off" and hides the report.
        boolean visible = !"off".equals(state);
        report.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The listener is cleared on every call so an earlier success listener does not survive
        // into another state.
        report.setOnClickListener(null);
        if ("success".equals(state)) {
            report.setText("مشاهده گزارش بررسی خودکار کیفیت");
            String detailDesignId = design.optString("id");
            // The design id is captured now and compared on each click, so a listener built for
            // one design does nothing once another is selected.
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
                        // This is checked again because the selection can change while the dialog
                        // is open.
                        if (!detailDesignId.equals(selectedId)) {
                            return;
                        }
                        if (!canEditPro()) {
                            return;
                        }
                        // Using the suggestion drops pro settings and the edit region and switches
                        // to revision mode. It only fills the prompt and sends nothing.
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
            // Any state other than success, failed, skipped or off is shown as pending.
            report.setText("failed".equals(state)
                    ? "بازبینی خودکار ناموفق؛ طرح قابل استفاده است."
                    : "skipped".equals(state)
                            ? "بازبینی خودکار انجام نشد (سهمیه یا تنظیمات)."
                            : "در انتظار بازبینی خودکار کیفیت…");
        }
    }

}
