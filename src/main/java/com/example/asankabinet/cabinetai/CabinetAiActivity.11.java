package com.example.asankabinet.cabinetai;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.example.asankabinet.R;
import java.text.Collator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for the cabinet design screen. It keeps the selected job, project and edit mode in
 * fields, and the history list and mode controls are rebuilt from that state.
 */
public final class CabinetAiActivity extends AppCompatActivity {
    private Spinner historySort;
    private LinearLayout history;
    private TextView mode;
    private TextView regionLabel;
    private EditText historySearch;
    private CheckBox projectOnly;
    private String currentRoot;
    private String selectedId;
    private int[] editRegion;
    private JSONArray lastJobs = new JSONArray();
    private String expandedProject = "";
    private TextView projectLabel;
    private boolean firstStatus = true;
    private String designMode = "revision";

    private LinearLayout options;
    private String selectedProject = "";
    private String selectedCustomer = "";
    private EditText prompt;
    private CheckBox preserve;
    private TextView attach;
    private ImageButton add;
    private boolean busy;
    private boolean advisorBusy;
    private boolean submitting;
    private boolean preparing;
    private boolean rebuildingHistory;

    /**
     * Rebuilds the whole history list from jobs. A call that comes in while a rebuild is running
     * is ignored, and the finally block clears the flag even if a job throws.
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
            // A job with no root_id, or whose root_id reads as the literal "null", forms its own
            // group under its own id.
            if (root.isEmpty() || "null".equals(root)) root = job.optString("id");
            // The project-only filter applies only once a root is selected; with no currentRoot
            // every group is shown.
            if (projectOnly.isChecked() && currentRoot != null
                    && !currentRoot.equals(root)) continue;
            String searchable = (
                job.optString("project_name") + " "
                + job.optString("customer_name") + " "
                + job.optString("prompt")
            ).toLowerCase(Locale.ROOT);
            // The search is a case-insensitive substring match over project name, customer name
            // and prompt. Blank search text matches everything.
            if (!searchText.isEmpty() && !searchable.contains(searchText)) continue;
            // LinkedHashMap keeps groups in the order their first job appears in jobs, and that
            // order is shown when sort is 0.
            if (!projects.containsKey(root)) projects.put(root, new ArrayList<>());
            projects.get(root).add(job);
        }
        ArrayList<ArrayList<JSONObject>> groups =
            new ArrayList<>(projects.values());
        int sort = historySort == null ? 0 : historySort.getSelectedItemPosition();
        // Position 1 sorts by customer and 2 by project, using the first job of each group. Empty
        // names go last, and List.sort is stable, so equal names keep input order.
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
            // The header appears only when the customer differs from the previous group. Customers
            // form single runs only because sort 1 ordered them. currentCustomer starts null, so
            // the first group always gets a header, even with an empty name.
            if (sort == 1 && !customer.equals(currentCustomer)) {
                currentCustomer = customer;
                TextView header = new TextView(this);
                header.setText(customer.isEmpty()
                    ? "مشتری بدون نام" : "مشتری: " + customer);
                header.setTextColor(0xff202e43);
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
            // Picks the successful entry with the greatest created_at string. On equal strings the
            // earlier entry in the list wins.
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
            // A copy is needed because root is reassigned above, and a lambda can only capture an
            // effectively final local.
            String clickedRoot = root;
            projectButton.setOnClickListener(view -> {
                // expanded was captured at render time, so each click toggles this group and
                // collapses any other.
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
                // Only successful jobs can be opened; failed or pending rows stay inert.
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

    private void openHistoryJob(JSONObject job) {
        // Opening is refused while any request is running, when the draft account differs, or when
        // the job did not succeed.
        if (busy || submitting || preparing || advisorBusy || !sameDraftAccount() ||
                job == null || !"success".equals(job.optString("state"))) return;
        String jobId = job.optString("id");
        if (!CabinetProjectStore.validId(jobId)) return;
        // The local draft is suspended before the selection fields below overwrite it.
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
        // A missing preserve_layout defaults to 1, so the box is checked unless the job stored 0.
        preserve.setChecked(job.optInt("preserve_layout", 1) != 0);
        clearPhoto();
        clearResult();
        loadImage(jobId);
        updateAutoReport(job);
        updateMode();
        updateControls();
        // Re-rendering moves the highlighted row to the newly selected job.
        renderHistory(lastJobs);
        openResult();
    }

    private void updateMode() {
        // Editing mode means a job is selected; a null selectedId means a new design.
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
        // The project-only filter can only be used once a root is known.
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
        text.setTextColor(0xff202e43);
        text.setTextSize(14);
        text.setTextIsSelectable(true);
        text.setLineSpacing(dp(3), 1f);
        text.setGravity(Gravity.START);
        text.setPadding(0, dp(4), 0, 0);
        // The bubble text is capped at screen width minus 100dp, but never below 160dp. On a
        // 360dp-wide screen that gives 260dp.
        text.setMaxWidth(Math.max(dp(160),
                getResources().getDisplayMetrics().widthPixels - dp(100)));
        bubble.addView(text, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp(6);
        // Uses absolute RIGHT and LEFT, so user bubbles sit right and assistant bubbles left
        // whatever the layout direction.
        params.gravity = user ? Gravity.RIGHT : Gravity.LEFT;
        parent.addView(bubble, params);
    }

    /**
     * Returns at most maxCharacters chars, and one fewer when the cut would split a surrogate
     * pair. maxCharacters must lie between 0 and value.length(), or substring throws.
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

}
