/*
 * Builds panel saw export files (XLSX, CSV or text) for one cutting project. On creation it reads
 * the project id, name, kerf and preferred layout mode from the intent. It fetches the project
 * from the server, parses it into the shared PanelSawExportData, and runs the cut optimizer on a
 * single background thread; exports stay blocked until that finishes. An export passes through a
 * subscription check, the preflight gate and an optional coordinate notice. It then opens a system
 * "create document" picker, and the chosen profile and output Uri are held in pendingExport and
 * pendingOutputUri until both exist. The file is then written on the worker thread. Profiles come
 * from presets, saved custom templates, imported sample files or the last remembered state.
 */
package com.example.asankabinet.cutmaster.export;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.asankabinet.R;
import com.example.asankabinet.cutmaster.CutMasterSymbolSettings;
import com.example.asankabinet.cutmaster.CutProjectParser;
import com.example.asankabinet.cutmaster.CutWorkshopSettings;
import com.example.asankabinet.cutmaster.PreflightGate;
import com.example.asankabinet.cutmaster.engine.CutOptimizer;
import com.example.asankabinet.cutmaster.engine.CutPreflight;
import com.example.asankabinet.cutmaster.model.LayoutResult;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.subscription.SubscriptionAccess;
import com.example.asankabinet.ui.SafeScreen;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, profile list and export state are touched only on the UI thread. The worker thread reads
 * data and the profile objects handed to it, and posts its results back through runOnUiThread.
 */
public class PanelSawExportActivity extends AppCompatActivity {
    /**
     * Intent extra for blade thickness in millimetres; onCreate clamps it to 1..12 and uses 4 when
     * it is absent.
     */
    public static final String EXTRA_KERF = "kerf_mm";
    /**
     * Intent extra naming the layout mode that optimize prefers; it is compared with each
     * candidate's modeId, and the recommended candidate is used when nothing matches.
     */
    public static final String EXTRA_MODE_ID = "mode_id";
    /**
     * Preferences file holding the last edited profile as JSON under the key "profile".
     * rememberProfile writes it, reloadProfiles reads it, and deleteCurrentProfile clears it.
     */
    private static final String LAST_PROFILE = "panel_saw_last_profile_v1";

    /**
     * Each *_LABELS array is parallel to its *_VALUES array. A spinner position indexes both, so
     * reordering one without the other makes the screen save a different value than the one shown.
     */
    private static final String[] FORMAT_LABELS = {"Excel واقعی (XLSX)", "CSV", "TXT / ASCII"};
    private static final String[] FORMAT_VALUES = {"xlsx", "csv", "txt"};
    private static final String[] SCOPE_LABELS = {
            "لیست قطعات", "هر قطعه یک ردیف", "نقشه چیدمان + مختصات",
            "مراحل برش", "Excel کامل چندبرگی"};
    /**
     * "complete" is the multi-sheet scope; collectProfile, updateUiState and createExportFile all
     * force XLSX output for it.
     */
    private static final String[] SCOPE_VALUES = {"parts", "expanded", "layout", "cut_steps", "complete"};
    private static final String[] UNIT_LABELS = {"واحد: میلی‌متر", "واحد: سانتی‌متر"};
    private static final String[] UNIT_VALUES = {"mm", "cm"};
    private static final String[] DELIM_LABELS = {"جداکننده: ,", "جداکننده: ;", "جداکننده: TAB", "جداکننده: |"};
    private static final String[] DELIM_VALUES = {",", ";", "\t", "|"};
    /**
     * Charset names serve as both the spinner labels and the stored values.
     */
    private static final String[] CHARSET_VALUES = {"UTF-8", "windows-1256", "windows-1252"};
    private static final String[] DECIMAL_LABELS = {"اعشار: .", "اعشار: ,"};
    private static final String[] DECIMAL_VALUES = {".", ","};

    /**
     * One thread, so template import, optimization and file writing run one at a time in
     * submission order. onDestroy shuts it down with shutdownNow.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * parseProject fills it on the UI thread, optimize sets layoutResult, and writeExport reads it
     * on the worker.
     */
    private final PanelSawExportData data = new PanelSawExportData();
    /**
     * Order is presets, then saved templates, then the blank custom entry, plus possibly the
     * appended restored profile. Positions must match profileSpinner's adapter, which wraps this
     * same list.
     */
    private final List<PanelSawExportProfile> profiles = new ArrayList<>();
    private final List<PanelSawField> allFields = PanelSawField.all();

    private TextView title, projectText, profileNote, status;
    private ProgressBar loading;
    private Spinner profileSpinner, formatSpinner, scopeSpinner, unitSpinner,
            delimiterSpinner, charsetSpinner, decimalSpinner;
    private CheckBox headerCheck, bomCheck, quoteCheck;
    private LinearLayout columnsContainer;
    private Button deleteProfileButton, exportButton, quickPartsButton, quickCompleteButton;

    private String mobile = "";
    private String projectId = "";
    private String projectName = "";
    private String preferredModeId = "";
    private int kerfMm = 4;
    /**
     * busy is set only by setLoading, disposed only by onDestroy, and dataReady only after
     * optimize succeeds. Every background callback checks disposed before touching views.
     */
    private boolean busy, disposed, dataReady;
    /**
     * While true, the shared spinner listener skips updateUiState, so each setSelection inside
     * loadProfile does not rebuild the summary.
     */
    private boolean loadingProfile;
    /**
     * Spinner position of the loaded profile. The selection listener ignores callbacks for this
     * position, so the callback fired by setSelection in reloadProfiles does not replace the
     * restored, edited profile with a fresh copy.
     */
    private int lastProfilePosition = -1;
    private PanelSawExportProfile currentProfile;
    /**
     * The profile chosen for export, stored before the file picker opens. Together with
     * pendingOutputUri it lets resumePendingExport finish the export even after the activity is
     * recreated.
     */
    private PanelSawExportProfile pendingExport;
    /**
     * Document Uri returned by the picker. resumePendingExport clears it before writing, so each
     * pick produces at most one write.
     */
    private Uri pendingOutputUri;

    private final PreflightGate preflightGate = new PreflightGate();

    /**
     * A result without a Uri, or arriving with no pendingExport, is dropped. Otherwise
     * resumePendingExport runs, and it waits silently if the project is not ready yet; optimize
     * calls it again once data is ready.
     */
    private final ActivityResultLauncher<Intent> createFileLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null
                        && result.getData().getData() != null && pendingExport != null) {
                    pendingOutputUri = result.getData().getData();
                    resumePendingExport();
                }
            });

    /**
     * A null Uri means the user cancelled the document picker.
     */
    private final ActivityResultLauncher<String[]> importTemplateLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
                if (uri != null) importTemplate(uri);
            });

    /**
     * The order matters. Views are bound before the spinners get adapters, and both happen before
     * reloadProfiles calls loadProfile. Saved state is restored after the profiles exist, and the
     * network fetch starts last, once every control it updates is ready.
     */
    @Override protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_panel_saw_export);
        SafeScreen.apply(this, findViewById(R.id.panel_export_root));
        projectId = safe(getIntent().getStringExtra("project_id"));
        projectName = safe(getIntent().getStringExtra("project_name"));
        // Clamp example: 0 becomes 1, 20 becomes 12, and a missing extra becomes 4.
        kerfMm = Math.max(1, Math.min(12, getIntent().getIntExtra(EXTRA_KERF, 4)));
        preferredModeId = safe(getIntent().getStringExtra(EXTRA_MODE_ID));
        mobile = getSharedPreferences("MyPref", MODE_PRIVATE).getString("mobile", "");
        // Workshop settings fill the sheet spec first; parseProject later reads the project into
        // the same spec and replaces its kerf with kerfMm.
        CutWorkshopSettings.load(this, mobile, projectId, data.sheetSpec);
        bind();
        setupStaticSpinners();
        reloadProfiles();
        if (saved != null) {
            // If parsing the saved JSON throws, pendingExport stays null and any saved output Uri
            // will not be used.
            try { pendingExport = PanelSawProfileStore.fromJson(new JSONObject(saved.getString("pending_export", "{}"))); }
            catch (Exception ignored) {}
            pendingOutputUri = saved.getParcelable("pending_output");
            setAdvanced(saved.getBoolean("advanced", false));
        }
        findViewById(R.id.panel_export_advanced_toggle).setOnClickListener(v ->
                setAdvanced(findViewById(R.id.panel_export_advanced).getVisibility() != View.VISIBLE));
        findViewById(R.id.panel_export_back).setOnClickListener(v -> finish());
        findViewById(R.id.panel_export_import_sample).setOnClickListener(v ->
                importTemplateLauncher.launch(new String[]{
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                        "text/csv", "text/plain", "application/octet-stream"}));
        // New columns start with the part-name field and are appended after the last row.
        findViewById(R.id.panel_export_add_column).setOnClickListener(v ->
                addColumnRow(new PanelSawExportProfile.Column("Column", PanelSawField.PART_NAME.id),
                        columnsContainer.getChildCount()));
        findViewById(R.id.panel_export_save_profile).setOnClickListener(v -> saveCustomProfile());
        deleteProfileButton.setOnClickListener(v -> deleteCurrentProfile());
        exportButton.setOnClickListener(v -> launchExport(collectProfile()));
        // The quick parts button ignores the custom column editor. It uses the generic Excel
        // preset and takes only the unit from the screen.
        quickPartsButton.setOnClickListener(v -> {
            PanelSawExportProfile p = PanelSawPresetFactory.genericExcel();
            p.unit = UNIT_VALUES[unitSpinner.getSelectedItemPosition()];
            launchExport(p);
        });
        // Same preset, but the scope is forced to "complete" and the format to xlsx.
        quickCompleteButton.setOnClickListener(v -> {
            PanelSawExportProfile p = PanelSawPresetFactory.genericExcel();
            p.name = "Excel کامل پروژه";
            p.scope = "complete";
            p.format = "xlsx";
            p.unit = UNIT_VALUES[unitSpinner.getSelectedItemPosition()];
            launchExport(p);
        });
        fetchProject();
    }

    /**
     * The title uses the name passed in the intent, falling back to a generic heading when that
     * name is empty.
     */
    private void bind() {
        title = findViewById(R.id.panel_export_title);
        projectText = findViewById(R.id.panel_export_project);
        profileNote = findViewById(R.id.panel_export_profile_note);
        status = findViewById(R.id.panel_export_status);
        loading = findViewById(R.id.panel_export_loading);
        profileSpinner = findViewById(R.id.panel_export_profile);
        formatSpinner = findViewById(R.id.panel_export_format);
        scopeSpinner = findViewById(R.id.panel_export_scope);
        unitSpinner = findViewById(R.id.panel_export_unit);
        delimiterSpinner = findViewById(R.id.panel_export_delimiter);
        charsetSpinner = findViewById(R.id.panel_export_charset);
        decimalSpinner = findViewById(R.id.panel_export_decimal);
        headerCheck = findViewById(R.id.panel_export_header);
        bomCheck = findViewById(R.id.panel_export_bom);
        quoteCheck = findViewById(R.id.panel_export_quote);
        columnsContainer = findViewById(R.id.panel_export_columns);
        deleteProfileButton = findViewById(R.id.panel_export_delete_profile);
        exportButton = findViewById(R.id.panel_export_create);
        quickPartsButton = findViewById(R.id.panel_export_quick_parts);
        quickCompleteButton = findViewById(R.id.panel_export_quick_complete);
        title.setText(projectName.isEmpty() ? "مرکز خروجی پانل‌بر" : "خروجی پانل‌بر • " + projectName);
    }

    /**
     * Only format, scope, charset and unit refresh the UI state: the summary line and the enabled
     * state of the text-format options. Delimiter and decimal do not appear in the summary.
     */
    private void setupStaticSpinners() {
        setAdapter(formatSpinner, FORMAT_LABELS);
        setAdapter(scopeSpinner, SCOPE_LABELS);
        setAdapter(unitSpinner, UNIT_LABELS);
        setAdapter(delimiterSpinner, DELIM_LABELS);
        setAdapter(charsetSpinner, CHARSET_VALUES);
        setAdapter(decimalSpinner, DECIMAL_LABELS);
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                if (!loadingProfile) updateUiState();
            }

            @Override public void onNothingSelected(AdapterView<?> parent) { }
        };
        formatSpinner.setOnItemSelectedListener(listener);
        scopeSpinner.setOnItemSelectedListener(listener);
        charsetSpinner.setOnItemSelectedListener(listener);
        unitSpinner.setOnItemSelectedListener(listener);
    }

    private void setAdapter(Spinner spinner, String[] labels) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Rebuilds the profile list and its adapter each time, and is called again after a save or
     * delete. The remembered profile JSON is parsed first; any parse failure just means nothing is
     * restored.
     */
    private void reloadProfiles() {
        PanelSawExportProfile restored = null;
        try {
            String raw = getSharedPreferences(LAST_PROFILE, MODE_PRIVATE).getString("profile", "");
            if (!raw.isEmpty()) restored = PanelSawProfileStore.fromJson(new JSONObject(raw));
        } catch (Exception ignored) {}
        profiles.clear();
        profiles.addAll(PanelSawPresetFactory.defaults());
        profiles.addAll(PanelSawProfileStore.load(this));
        profiles.add(PanelSawPresetFactory.blankCustom());
        ArrayAdapter<PanelSawExportProfile> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, profiles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        profileSpinner.setAdapter(adapter);
        int selected = 0;
        PanelSawExportProfile selectedProfile = restored;
        // The last used profile is appended when it is no longer in the list.
        if (restored != null) {
            boolean found = false;
            for (int i = 0; i < profiles.size(); i++)
                if (restored.id.equals(profiles.get(i).id)) { selected = i; found = true; break; }
            if (!found) {
                // A copy is appended so the list entry is never the same object as the profile
                // being edited.
                profiles.add(restored.copy());
                adapter.notifyDataSetChanged();
                selected = profiles.size() - 1;
            }
        }
        lastProfilePosition = selected;
        profileSpinner.setSelection(selected);
        // When the restored profile matches the selected entry, the restored object is loaded so
        // its unsaved edits stay. Otherwise a copy of the entry is loaded, so editing never
        // changes the list item itself.
        loadProfile(selectedProfile != null && selectedProfile.id.equals(profiles.get(selected).id)
                ? selectedProfile : profiles.get(selected).copy());
        profileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Out-of-range and repeated positions are ignored; see lastProfilePosition.
                if (pos < 0 || pos >= profiles.size() || pos == lastProfilePosition) return;
                lastProfilePosition = pos;
                loadProfile(profiles.get(pos).copy());
                // Choosing the blank custom entry opens the advanced panel so columns can be set
                // up.
                if ("custom_new".equals(currentProfile.id)) setAdvanced(true);
            }

            @Override public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Pushes every profile setting into the controls. Values missing from the spinner arrays fall
     * back to the first entry through selectValue. The column rows are rebuilt from scratch, and
     * delete stays enabled only for saved custom profiles.
     */
    private void loadProfile(PanelSawExportProfile profile) {
        currentProfile = profile;
        loadingProfile = true;
        selectValue(formatSpinner, FORMAT_VALUES, profile.format);
        selectValue(scopeSpinner, SCOPE_VALUES, profile.scope);
        selectValue(unitSpinner, UNIT_VALUES, profile.unit);
        selectValue(delimiterSpinner, DELIM_VALUES, profile.delimiter);
        selectValue(charsetSpinner, CHARSET_VALUES, profile.charset);
        selectValue(decimalSpinner, DECIMAL_VALUES, profile.decimalSeparator);
        headerCheck.setChecked(profile.includeHeader);
        bomCheck.setChecked(profile.utf8Bom);
        quoteCheck.setChecked(profile.quoteAll);
        profileNote.setText(profile.note);
        columnsContainer.removeAllViews();
        for (int i = 0; i < profile.columns.size(); i++)
            addColumnRow(profile.columns.get(i), i);
        deleteProfileButton.setEnabled(profile.custom && !"custom_new".equals(profile.id));
        deleteProfileButton.setAlpha(deleteProfileButton.isEnabled() ? 1f : .45f);
        loadingProfile = false;
        updateUiState();
    }

    /**
     * Stored as each column row's tag so collectProfile can read a row's header and field back
     * without view ids.
     */
    private static final class ColumnControls {
        final EditText header; final Spinner field;
        ColumnControls(EditText header, Spinner field) { this.header = header; this.field = field; }
    }

    /**
     * Builds one column editor: header text, field spinner, and up/down/remove buttons. It inserts
     * the row at index, clamped to the current child count.
     */
    private void addColumnRow(PanelSawExportProfile.Column column, int index) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(8), 0, dp(8));
        EditText header = new EditText(this);
        header.setSingleLine(true); header.setText(column.header);
        header.setTextSize(12); header.setBackgroundResource(R.drawable.ui_input);
        header.setPadding(dp(8), 0, dp(8), 0); header.setHint("عنوان ستون");
        row.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
        Spinner field = new Spinner(this);
        ArrayAdapter<PanelSawField> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, allFields);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        field.setAdapter(adapter); field.setBackgroundResource(R.drawable.ui_input);
        // indexOf returns -1 when the field id is not in allFields, and max(0, …) then selects the
        // first field.
        int selected = Math.max(0, allFields.indexOf(PanelSawField.fromId(column.fieldId)));
        field.setSelection(selected);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52));
        lp.setMargins(0, dp(6), 0, dp(6)); row.addView(field, lp);
        LinearLayout actions = new LinearLayout(this); actions.setOrientation(LinearLayout.HORIZONTAL); row.addView(actions);
        Button up = smallButton("↑"), down = smallButton("↓"), remove = smallButton("×");
        actions.addView(up); actions.addView(down); actions.addView(remove);
        up.setContentDescription("جابه‌جایی ستون به بالا");
        down.setContentDescription("جابه‌جایی ستون به پایین");
        remove.setContentDescription("حذف ستون");
        row.setTag(new ColumnControls(header, field));
        up.setOnClickListener(v -> moveRow(row, -1));
        down.setOnClickListener(v -> moveRow(row, 1));
        remove.setOnClickListener(v -> {
            // The last row cannot be removed. At least one column is always left, which
            // launchExport also requires for every scope except complete.
            if (columnsContainer.getChildCount() > 1) columnsContainer.removeView(row);
            else Toast.makeText(this, "حداقل یک ستون لازم است", Toast.LENGTH_SHORT).show();
            updateUiState();
        });
        // Example: index 5 with 3 existing rows inserts at position 3, the end.
        columnsContainer.addView(row, Math.max(0, Math.min(index, columnsContainer.getChildCount())));
    }

    private Button smallButton(String text) {
        Button button = new AppCompatButton(this);
        button.setText(text); button.setTextSize(16);
        button.setTextColor(ContextCompat.getColor(this, R.color.app_text_primary));
        button.setBackgroundResource(R.drawable.workshop_action_secondary);
        // Clearing the tint lets the custom background drawable show unchanged.
        ViewCompat.setBackgroundTintList(button, null);
        button.setMinWidth(0); button.setMinimumWidth(0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(48), dp(48));
        lp.setMargins(dp(3), 0, dp(3), 0); button.setLayoutParams(lp); return button;
    }

    /**
     * Example: moving the first row with delta -1 gives target -1, and moving the last row with +1
     * gives target == count; both are ignored.
     */
    private void moveRow(View row, int delta) {
        int index = columnsContainer.indexOfChild(row), target = index + delta;
        if (index < 0 || target < 0 || target >= columnsContainer.getChildCount()) return;
        columnsContainer.removeViewAt(index); columnsContainer.addView(row, target);
    }

    /**
     * Starts from a copy of the loaded profile, keeping its id, name, brand, note and custom flag.
     * Every format option is then overwritten from the controls, and the column list is rebuilt
     * from the rows in their current order.
     */
    private PanelSawExportProfile collectProfile() {
        PanelSawExportProfile profile = currentProfile == null
                ? PanelSawPresetFactory.genericExcel() : currentProfile.copy();
        profile.format = FORMAT_VALUES[formatSpinner.getSelectedItemPosition()];
        profile.scope = SCOPE_VALUES[scopeSpinner.getSelectedItemPosition()];
        profile.unit = UNIT_VALUES[unitSpinner.getSelectedItemPosition()];
        profile.delimiter = DELIM_VALUES[delimiterSpinner.getSelectedItemPosition()];
        profile.charset = CHARSET_VALUES[charsetSpinner.getSelectedItemPosition()];
        profile.decimalSeparator = DECIMAL_VALUES[decimalSpinner.getSelectedItemPosition()];
        profile.includeHeader = headerCheck.isChecked();
        profile.utf8Bom = bomCheck.isChecked();
        profile.quoteAll = quoteCheck.isChecked();
        profile.columns.clear();
        for (int i = 0; i < columnsContainer.getChildCount(); i++) {
            Object tag = columnsContainer.getChildAt(i).getTag();
            // Only rows built by addColumnRow carry ColumnControls; any other child is skipped.
            if (!(tag instanceof ColumnControls)) continue;
            ColumnControls controls = (ColumnControls) tag;
            PanelSawField field = (PanelSawField) controls.field.getSelectedItem();
            profile.columns.add(new PanelSawExportProfile.Column(controls.header.getText().toString().trim(),
                    field == null ? PanelSawField.PART_NAME.id : field.id));
        }
        // The complete scope always yields XLSX, whatever the format spinner shows.
        if ("complete".equals(profile.scope)) profile.format = "xlsx";
        return profile;
    }

    /**
     * Refreshes the summary line, note and status, and greys out options that do not apply. It
     * returns early if a spinner has no selection yet.
     */
    private void updateUiState() {
        if (formatSpinner.getSelectedItemPosition() < 0
                || scopeSpinner.getSelectedItemPosition() < 0) return;
        String format = FORMAT_VALUES[formatSpinner.getSelectedItemPosition()];
        boolean xlsx = "xlsx".equals(format);
        boolean complete = "complete".equals(SCOPE_VALUES[scopeSpinner.getSelectedItemPosition()]);
        TextView summary = findViewById(R.id.panel_export_summary);
        summary.setText((complete ? "Excel کامل پروژه"
                : SCOPE_LABELS[scopeSpinner.getSelectedItemPosition()])
                + " • " + (complete ? "XLSX" : format.toUpperCase(Locale.US)) + " • "
                + UNIT_LABELS[unitSpinner.getSelectedItemPosition()]);
        // Delimiter, charset, decimal separator, BOM and quoting affect only text output, so they
        // are disabled for XLSX and for the complete scope.
        delimiterSpinner.setEnabled(!xlsx && !complete);
        charsetSpinner.setEnabled(!xlsx && !complete);
        decimalSpinner.setEnabled(!xlsx && !complete);
        bomCheck.setEnabled(!xlsx && !complete);
        quoteCheck.setEnabled(!xlsx && !complete);
        float alpha = xlsx || complete ? .45f : 1f;
        delimiterSpinner.setAlpha(alpha); charsetSpinner.setAlpha(alpha);
        decimalSpinner.setAlpha(alpha); bomCheck.setAlpha(alpha); quoteCheck.setAlpha(alpha);
        // Position 0 is "xlsx". Setting it fires the listener again, and the second pass changes
        // nothing further.
        if (complete) formatSpinner.setSelection(0);
        profileNote.setText((currentProfile == null ? "" : currentProfile.note)
                + (complete ? "\nExcel کامل چندبرگی است؛ تنظیم ستون‌های سفارشی در این حالت اعمال نمی‌شود." : ""));
        status.setText(dataReady ? "آمادهٔ ساخت فایل" : "در حال آماده‌سازی پروژه…");
    }

    /**
     * The profile is collected before the dialog opens, so the saved values are those on screen
     * when save was tapped. The name field is prefilled only when a saved custom profile is
     * loaded.
     */
    private void saveCustomProfile() {
        PanelSawExportProfile profile = collectProfile();
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(currentProfile != null && currentProfile.custom
                && !"custom_new".equals(currentProfile.id) ? currentProfile.name : "");
        input.setHint("مثلاً پانل‌بر کارگاه مرکزی");
        input.setPadding(dp(12), 0, dp(12), 0);
        new AlertDialog.Builder(this).setTitle("نام قالب سفارشی").setView(input)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("ذخیره", (d, w) -> {
                    String name = input.getText().toString().trim();
                    if (name.isEmpty()) name = "قالب سفارشی";
                    PanelSawProfileStore.saveAs(this, profile, name);
                    // After the list is rebuilt, the new template is selected by name; with
                    // duplicate names, the first match wins.
                    reloadProfiles(); selectProfileByName(name);
                    Toast.makeText(this, "قالب ذخیره شد", Toast.LENGTH_SHORT).show();
                }).show();
    }

    private void selectProfileByName(String name) {
        for (int i = 0; i < profiles.size(); i++)
            if (name.equals(profiles.get(i).name)) { profileSpinner.setSelection(i); return; }
    }

    /**
     * Presets and the blank custom entry cannot be deleted.
     */
    private void deleteCurrentProfile() {
        if (currentProfile == null || !currentProfile.custom || "custom_new".equals(currentProfile.id)) return;
        new AlertDialog.Builder(this).setTitle("حذف قالب؟").setMessage(currentProfile.name)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("حذف", (d, w) -> {
                    PanelSawProfileStore.delete(this, currentProfile.id);
                    // Also clears the remembered profile, so reloadProfiles does not append the
                    // deleted template back to the list.
                    getSharedPreferences(LAST_PROFILE, MODE_PRIVATE).edit().remove("profile").apply();
                    reloadProfiles();
                }).show();
    }

    /**
     * The display name is looked up on the UI thread. Parsing the stream runs on the worker, and
     * on success the imported profile is loaded with the advanced panel open, so the user can
     * check the column mapping before saving.
     */
    private void importTemplate(Uri uri) {
        setLoading(true); status.setText("در حال خواندن قالب نمونه دستگاه…");
        String displayName = displayName(uri);
        worker.submit(() -> {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                // A null stream is treated like any other read failure.
                if (in == null) throw new Exception("file");
                PanelSawExportProfile imported = PanelSawTemplateImporter.importProfile(in, displayName);
                runOnUiThread(() -> {
                    if (disposed) return;
                    setLoading(false); currentProfile = imported; loadProfile(imported); setAdvanced(true);
                    status.setText("قالب نمونه خوانده شد • نگاشت ستون‌ها را بررسی و سپس ذخیره کنید.");
                    Toast.makeText(this, "ستون‌های فایل نمونه خوانده شد", Toast.LENGTH_LONG).show();
                });
            } catch (Exception error) {
                runOnUiThread(() -> {
                    if (disposed) return; setLoading(false);
                    status.setText("خواندن فایل نمونه انجام نشد. برای فایل‌های قدیمی XLS، یک نسخه XLSX یا CSV ذخیره کنید.");
                    Toast.makeText(this, "قالب نمونه قابل خواندن نیست", Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Returns "sample" when the query fails, the cursor is empty, the column is missing or the
     * value is null. The cursor is closed in every case.
     */
    private String displayName(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                String name = index >= 0 ? cursor.getString(index) : "sample";
                return name != null ? name : "sample";
            }
        } catch (Exception ignored) {} finally { if (cursor != null) cursor.close(); }
        return "sample";
    }

    /**
     * An empty project id fails at once and leaves exports disabled. Otherwise it makes a GET
     * request with the encoded id and mobile number plus the session authorization header. On
     * success it parses the project and then calls optimize.
     */
    private void fetchProject() {
        if (projectId.trim().isEmpty()) { fail("شناسه سفارش پیدا نشد."); return; }
        setLoading(true);
        String url = ApiConfig.cutmaster("project.php") + "?project_id=" + Uri.encode(projectId)
                + "&mobile=" + Uri.encode(mobile);
        ApiClient.newRequestQueue(this).add(new JsonObjectRequest(Request.Method.GET, url, null,
                response -> { if (disposed) return; try { parseProject(response); optimize(); }
                catch (Exception error) { fail("اطلاعات پروژه برای خروجی قابل خواندن نیست."); } },
                error -> { if (!disposed) fail("دریافت پروژه از سرور انجام نشد."); }) {
            @Override public Map<String, String> getHeaders() {
                return SessionStore.authorizationHeader(PanelSawExportActivity.this); } });
    }

    private void parseProject(JSONObject response) throws JSONException {
        // A response without ok=true raises JSONException carrying the server message.
        // fetchProject catches it and shows a generic read failure.
        if (!response.optBoolean("ok", false)) throw new JSONException(response.optString("message", "not_ok"));
        projectName = response.getJSONObject("project").optString("nameproject", projectName);
        data.projectId = projectId; data.projectName = projectName;
        CutProjectParser.read(response, data.sheetSpec, data.pieces);
        // The kerf from the intent replaces whatever value parsing or workshop settings left in
        // the sheet spec.
        data.sheetSpec.kerfMm = kerfMm;
        CutMasterSymbolSettings.Snapshot symbols = CutMasterSymbolSettings.load(this);
        // Fills entries 1..5 of operationSymbols; entry 0 is not set here.
        for (int operation = 1; operation <= 5; operation++)
            data.operationSymbols[operation] = symbols.symbolFor(operation);
        projectText.setText((projectName.isEmpty() ? "پروژه" : projectName)
                + " • " + data.pieces.size() + " سایز قطعه • ورق "
                + data.sheetSpec.widthMm + "×" + data.sheetSpec.heightMm
                + " mm • تیغ " + kerfMm + " mm");
        if (data.sheetSpec.hasTrim())
            projectText.append("\n" + data.sheetSpec.trimSummary());
    }

    /**
     * Checks the inputs on the UI thread and stops with a failure if preflight blocks. The
     * optimizer itself runs on the worker.
     */
    private void optimize() {
        CutPreflight.Report preflight = CutPreflight.inputs(
                data.sheetSpec, data.pieces);
        if (preflight.blocked()) {
            fail(preflight.summary() + "؛ به نقشه برگردید و کنترل نهایی را باز کنید.");
            return;
        }
        worker.submit(() -> {
            try {
                List<LayoutResult> candidates = CutOptimizer.optimizeAll(
                        data.sheetSpec, data.pieces);
                LayoutResult selected = null;
                // The preferred mode wins when a candidate has that modeId. Otherwise the
                // optimizer's recommended candidate is used.
                if (!preferredModeId.isEmpty()) {
                    for (LayoutResult candidate : candidates)
                        if (preferredModeId.equals(candidate.modeId)) {
                            selected = candidate;
                            break;
                        }
                }
                if (selected == null && !candidates.isEmpty()) selected = candidates.get(
                        CutOptimizer.recommendedIndex(candidates));
                LayoutResult optimized = selected;
                runOnUiThread(() -> {
                    if (disposed) return; data.layoutResult = optimized; dataReady = true;
                    setLoading(false); status.setText("آمادهٔ ساخت فایل");
                    // This finishes any export whose picker result arrived before the data was
                    // ready, for example after the activity was recreated.
                    resumePendingExport();
                });
            } catch (CancellationException ignored) {
            } catch (Exception error) { runOnUiThread(() -> { if (!disposed)
                fail("آماده‌سازی خروجی انجام نشد؛ ابعاد پروژه را بررسی کنید."); }); }
        });
    }

    /**
     * Stops while busy, disposed or not ready. Column scopes need at least one column. The chain
     * then runs in order: subscription check, preflight gate, coordinate notice, file picker.
     * Copies are passed along, so later edits on screen do not change the profile.
     */
    private void launchExport(PanelSawExportProfile profile) {
        if (busy || disposed) return;
        if (!dataReady) { Toast.makeText(this, "ابتدا صبر کنید پروژه آماده شود", Toast.LENGTH_SHORT).show(); return; }
        if (!"complete".equals(profile.scope) && profile.columns.isEmpty()) {
            Toast.makeText(this, "حداقل یک ستون انتخاب کنید", Toast.LENGTH_SHORT).show(); return; }
        SubscriptionAccess.checkForOutput(this, projectId, subscribed ->
                preflightGate.check(this, data.sheetSpec, data.pieces, data.layoutResult, () ->
                        confirmCoordinateExport(profile.copy(), () -> createExportFile(profile.copy()))));
    }

    /**
     * Layout, cut-step and complete exports contain coordinates, so the user must acknowledge the
     * coordinate reference first. Other scopes run the action immediately.
     */
    private void confirmCoordinateExport(PanelSawExportProfile profile, Runnable action) {
        boolean coordinates = "layout".equals(profile.scope)
                || "cut_steps".equals(profile.scope)
                || "complete".equals(profile.scope);
        if (!coordinates) {
            action.run();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("مرجع مختصات خروجی")
                .setMessage("مختصات از گوشهٔ بالا-چپ ورق خام است؛ موقعیت برش، لبهٔ نهایی قطعه است نه مرکز تیغ. TRIM-T/B/L/R یعنی دوربری بالا/پایین/چپ/راست؛ تیغ در سمت دورریز قرار می‌گیرد.\n\nاین فایل دستور اجرایی مستقیم دستگاه نیست؛ قالب و جبران تیغ باید با نرم‌افزار دستگاه تطبیق داده شود.")
                .setNegativeButton("انصراف", null)
                .setPositiveButton("ادامه", (dialog, which) -> action.run())
                .show();
    }

    /**
     * pendingExport is set before the picker opens so the result callback and saved state can see
     * it. The extension is xlsx for the xlsx format or the complete scope, csv for csv, and txt
     * otherwise. For example, format "txt" with scope "parts" gives .txt with MIME text/plain.
     */
    private void createExportFile(PanelSawExportProfile profile) {
        pendingExport = profile.copy();
        String extension = "xlsx".equals(profile.format) || "complete".equals(profile.scope)
                ? "xlsx" : "csv".equals(profile.format) ? "csv" : "txt";
        String mime = "xlsx".equals(extension)
                ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                : "csv".equals(extension) ? "text/csv" : "text/plain";
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE); intent.setType(mime);
        intent.putExtra(Intent.EXTRA_TITLE, "AsanKabinet_PanelSaw_"
                + clean(projectName) + "_" + clean(profile.brand) + "." + extension);
        createFileLauncher.launch(intent);
    }

    /**
     * Called from the picker result and at the end of optimize. It acts only when the data is
     * ready, nothing is running, and both the Uri and the profile are present. Subscription and
     * preflight are checked again before writing.
     */
    private void resumePendingExport() {
        if (!dataReady || busy || disposed || pendingOutputUri == null || pendingExport == null) return;
        Uri uri = pendingOutputUri; pendingOutputUri = null;
        PanelSawExportProfile profile = pendingExport.copy();
        SubscriptionAccess.check(this, projectId, subscribed -> preflightGate.check(this,
                data.sheetSpec, data.pieces, data.layoutResult, () -> writeExport(uri, profile)));
    }

    /**
     * The output stream is opened on the worker and closed by try-with-resources after the engine
     * writes. A null stream or any engine error is reported with its message in the status text.
     */
    private void writeExport(Uri uri, PanelSawExportProfile profile) {
        setLoading(true); status.setText("در حال ساخت فایل خروجی…");
        worker.submit(() -> {
            try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                if (out == null) throw new Exception("output"); PanelSawExportEngine.write(out, profile, data);
                runOnUiThread(() -> { if (disposed) return; setLoading(false);
                    status.setText("فایل با موفقیت ساخته شد • " + profile.name);
                    Toast.makeText(this, "خروجی پانل‌بر ذخیره شد", Toast.LENGTH_LONG).show(); });
            } catch (Exception error) { runOnUiThread(() -> { if (disposed) return; setLoading(false);
                status.setText("ساخت فایل انجام نشد: " + error.getMessage());
                Toast.makeText(this, "خطا در ساخت خروجی", Toast.LENGTH_LONG).show(); }); }
        });
    }

    /**
     * busy follows the loading state. The export buttons are enabled only when nothing is loading
     * and the project is ready. Nothing happens after destruction.
     */
    private void setLoading(boolean value) {
        if (disposed) return; busy = value; loading.setVisibility(value ? View.VISIBLE : View.GONE);
        quickPartsButton.setEnabled(!value && dataReady); quickCompleteButton.setEnabled(!value && dataReady);
        exportButton.setEnabled(!value && dataReady);
    }

    private void disableExports() {
        quickPartsButton.setEnabled(false); quickCompleteButton.setEnabled(false); exportButton.setEnabled(false);
    }

    private void enableExports() {
        quickPartsButton.setEnabled(true); quickCompleteButton.setEnabled(true); exportButton.setEnabled(true);
    }

    /**
     * disableExports runs after setLoading(false), so a failure leaves exports off even when
     * dataReady is already true.
     */
    private void fail(String message) {
        setLoading(false); status.setText(message); disableExports();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Example: 48 dp at density 2.0 gives 96 pixels.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static String safe(String value) { return value == null ? "" : value; }

    /**
     * Replaces each of \ / : * ? " < > | with a hyphen for the file name; for example "A/B"
     * becomes "A-B". A blank value becomes "project".
     */
    private static String clean(String value) {
        String cleaned = safe(value).trim().replaceAll("[\\\\/:*?\"<>|]", "-");
        return cleaned.isEmpty() ? "project" : cleaned;
    }

    /**
     * Returns fallback for null or non-numeric text, for example "12a".
     */
    private static int intv(String value, int fallback) {
        try { return Integer.parseInt(value); } catch (Exception ignored) { return fallback; }
    }

    /**
     * Selects the first entry when selected is null or not in values; for example unit "in" shows
     * millimetres.
     */
    private static void selectValue(Spinner spinner, String[] values, String selected) {
        int index = 0;
        for (int i = 0; i < values.length; i++)
            if (values[i].equals(selected)) { index = i; break; }
        spinner.setSelection(index);
    }

    private void setAdvanced(boolean visible) {
        findViewById(R.id.panel_export_advanced).setVisibility(visible ? View.VISIBLE : View.GONE);
        ((Button) findViewById(R.id.panel_export_advanced_toggle)).setText(visible
                ? "بستن تنظیمات پیشرفته" : "تنظیمات پیشرفته");
    }

    /**
     * Saves the on-screen state through collectProfile rather than currentProfile, so unsaved
     * edits are restored by reloadProfiles next time.
     */
    private void rememberProfile() {
        if (currentProfile != null) getSharedPreferences(LAST_PROFILE, MODE_PRIVATE).edit()
                .putString("profile", PanelSawProfileStore.toJson(collectProfile()).toString()).apply();
    }

    @Override protected void onPause() { rememberProfile(); super.onPause(); }

    /**
     * The pending profile and Uri go into the bundle, so an export the user started can finish
     * after the activity is recreated.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        rememberProfile(); outState.putBoolean("advanced",
                findViewById(R.id.panel_export_advanced).getVisibility() == View.VISIBLE);
        if (pendingExport != null) outState.putString("pending_export",
                PanelSawProfileStore.toJson(pendingExport).toString());
        outState.putParcelable("pending_output", pendingOutputUri); super.onSaveInstanceState(outState);
    }

    /**
     * disposed is set first, so callbacks already posted to the UI thread return early.
     * shutdownNow then interrupts the running worker task and drops queued ones.
     */
    @Override protected void onDestroy() { disposed = true; super.onDestroy(); worker.shutdownNow(); }
}
