/*
 * Screen where a signed-in user with a complete profile picks up to five makers for one design and
 * then requests a quote from each maker in turn. The design is given as a 32-hex-character job
 * extra. isSelected and setSelected are the package-level entry points for reading and changing
 * the selection, which is kept in an insertion-ordered map. After confirmation, the chosen ids are
 * copied into a queue, and next opens CabinetOrdersActivity for the head of that queue.
 * onActivityResult then advances or stops the batch. Selection, queue, sending flag and sent count
 * are saved across recreation, so a running batch can resume.
 */
package com.example.asankabinet.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.asankabinet.R;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.ui.SafeScreen;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** Lets the user pick up to five cabinet makers for a design and request a quote from each in turn. */
public final class MakerBrowseActivity extends AppCompatActivity {
    private static final int REQUEST_MAKER = 8194;
    private static final int MAX_SELECTED = 5;

    /**
     * Maps maker id to display name in selection order; that order becomes the order in which
     * quotes are requested.
     */
    private final LinkedHashMap<Long, String> selected = new LinkedHashMap<>();
    /**
     * Maker ids still waiting for a quote request; the head is the one currently open in
     * CabinetOrdersActivity.
     */
    private final ArrayList<Long> pending = new ArrayList<>();
    private MarketHome market;
    private TextView batch;
    private String job = "";
    private boolean sending;
    /**
     * Count of makers in the current batch whose request screen returned a positive
     * submitted_request id.
     */
    private int sent;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        if (!SessionStore.hasLogin(this) || SessionStore.needsProfileCompletion(this)) {
            finish();
            return;
        }
        job = getIntent().getStringExtra("cabinet_job");
        // Any other value, such as uppercase hex or a different length, closes the screen before
        // any UI is built.
        if (job == null || !job.matches("[a-f0-9]{32}")) {
            finish();
            return;
        }
        if (state != null) {
            long[] ids = state.getLongArray("selected");
            ArrayList<String> names = state.getStringArrayList("names");
            // Ids and names are saved as parallel lists; if their lengths differ, the selection is
            // dropped rather than paired wrongly.
            if (ids != null && names != null && ids.length == names.size()) {
                for (int i = 0; i < ids.length; i++) selected.put(ids[i], names.get(i));
            }
            long[] queued = state.getLongArray("pending");
            if (queued != null) for (long id : queued) pending.add(id);
            // Restoring sending together with the pending queue lets onActivityResult continue a
            // batch that was running when the activity was recreated.
            sending = state.getBoolean("sending");
            sent = state.getInt("sent");
        }

        LinearLayout root = MarketUi.column(this);
        root.setBackgroundColor(0xFFF4F5F8);
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(6), dp(6), dp(6), dp(6));
        header.setBackgroundResource(R.drawable.appearance_navy_header);
        ImageButton back = new ImageButton(this);
        back.setBackgroundResource(R.drawable.appearance_back_button);
        back.setBackgroundTintList(null);
        back.setStateListAnimator(null);
        back.setContentDescription("بازگشت");
        back.setOnClickListener(v -> finish());
        header.addView(back, new LinearLayout.LayoutParams(dp(44), dp(44)));
        TextView title = MarketUi.text(this, "استعلام قیمت و ساخت", 17, 0xFFF5CF61, true);
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // An empty view the same size as the back button keeps the title centred.
        header.addView(new View(this), new LinearLayout.LayoutParams(dp(44), dp(44)));
        root.addView(header);
        TextView intro = MarketUi.text(this, "حداکثر ۵ کابینت‌ساز را انتخاب کنید؛ طرح فقط با تأیید جداگانه ارسال می‌شود.", 13, 0xFF627286, false);
        intro.setPadding(dp(12), dp(10), dp(12), dp(10));
        root.addView(intro);

        ScrollView scroll = new ScrollView(this);
        LinearLayout content = MarketUi.column(this);
        content.setPadding(dp(12), dp(8), dp(12), dp(8));
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

        LinearLayout bottom = MarketUi.column(this);
        bottom.setPadding(dp(12), dp(6), dp(12), dp(10));
        batch = MarketUi.action(this, "", true, this::beginBatch);
        bottom.addView(batch);
        MarketUi.space(bottom, 6);
        bottom.addView(MarketUi.action(this, "مقایسه پیشنهادهای همین طرح", false, this::compare));
        root.addView(bottom);
        update();
        setContentView(root);
        SafeScreen.apply(this, root);

        market = new MarketHome(this, content, true);
        // Asks for more makers when scrolling down brings the viewport within 220dp of the
        // content's end.
        scroll.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if (y > oldY && content.getBottom() - y - scroll.getHeight() < dp(220)
                    && market != null) market.loadMoreMakers();
        });
    }

    private int dp(int v) { return MarketUi.dp(this, v); }

    boolean isSelected(long id) { return selected.containsKey(id); }

    /**
     * Returns whether the change was applied, and refuses it during a batch or for a non-positive
     * id. Re-checking an id that is already selected only replaces its name. For example, with
     * five selected, a sixth id is refused but an existing one is accepted.
     */
    boolean setSelected(long id, String name, boolean checked) {
        if (sending || id <= 0) return false;
        if (checked) {
            if (!selected.containsKey(id) && selected.size() >= MAX_SELECTED) {
                Toast.makeText(this, "حداکثر ۵ کابینت‌ساز انتخاب کنید.",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            selected.put(id, name);
        } else selected.remove(id);
        update();
        return true;
    }

    private void update() {
        // batch is null until the bottom button is created in onCreate.
        if (batch == null) return;
        batch.setText(sending ? "در حال بررسی درخواست‌ها…"
                : "ادامه و بررسی درخواست‌ها (" + selected.size() + ")");
        // The button is disabled, and dimmed to half opacity, while a batch runs or when nothing
        // is selected.
        batch.setEnabled(!sending && !selected.isEmpty());
        batch.setAlpha(batch.isEnabled() ? 1f : .5f);
    }

    private void beginBatch() {
        if (sending || selected.isEmpty()) return;
        StringBuilder names = new StringBuilder();
        for (String n : selected.values()) names.append("• ").append(n).append("\n");
        new AlertDialog.Builder(this)
                .setTitle("کابینت‌سازان انتخاب‌شده")
                .setMessage(names + "در مرحله بعد، شرایط و مجوز ارسال خصوصی طرح برای هر نفر جداگانه بررسی می‌شود. هیچ پرداختی خودکار انجام نمی‌شود.")
                .setNegativeButton("انصراف", null)
                .setPositiveButton("ادامه", (d, w) -> {
                    // Stops the positive button from starting a second batch if one is already
                    // running.
                    if (sending) return;
                    pending.clear();
                    // Takes a snapshot of the selection in insertion order, because selected
                    // itself shrinks as each request succeeds.
                    pending.addAll(selected.keySet());
                    sent = 0;
                    sending = true;
                    update();
                    next();
                }).show();
    }

    private void next() {
        // An empty queue ends the batch, reports how many requests were submitted and offers to
        // open the comparison.
        if (pending.isEmpty()) {
            sending = false;
            update();
            new AlertDialog.Builder(this)
                    .setTitle("استعلام‌ها ثبت شدند")
                    .setMessage(sent + " درخواست ثبت شده یا از قبل موجود است. پیشنهادها را می‌توانید از همین صفحه مقایسه کنید.")
                    .setNegativeButton("بازگشت", null)
                    .setPositiveButton("مشاهده پیشنهادها", (d, w) -> compare()).show();
            return;
        }
        // Only the head is launched. It is removed in onActivityResult once its screen reports
        // success, so each maker gets its own screen in turn.
        long maker = pending.get(0);
        startActivityForResult(new Intent(this, CabinetOrdersActivity.class)
                .putExtra("cabinet_job", job)
                .putExtra("cabinet_business", maker)
                .putExtra("batch_quote", true), REQUEST_MAKER);
    }

    @Override protected void onActivityResult(int code, int result, Intent data) {
        super.onActivityResult(code, result, data);
        // Ignores results for other request codes and any result that arrives when no batch is
        // running.
        if (code != REQUEST_MAKER || !sending || pending.isEmpty()) return;
        long id = data != null ? data.getLongExtra("submitted_request", 0L) : 0L;
        // Success needs both RESULT_OK and a positive submitted_request. For example, RESULT_OK
        // with no extra reads as 0 and stops the batch.
        if (result == RESULT_OK && id > 0) {
            long maker = pending.remove(0);
            // Removing the maker from the selection means a stopped batch leaves only the unsent
            // makers selected for a retry.
            selected.remove(maker);
            sent++;
            next();
        } else {
            // Any cancel or failure abandons the rest of the queue; earlier submissions stay as
            // they are.
            pending.clear();
            sending = false;
            update();
            Toast.makeText(this,
                    "ارسال متوقف شد. درخواست‌های قبلی محفوظ‌اند؛ پیشنهادها را بررسی کنید.",
                    Toast.LENGTH_LONG).show();
        }
        // Runs after both outcomes, because the selection may have changed either way.
        if (market != null) market.refreshMakerSelection();
    }

    private void compare() {
        startActivity(new Intent(this, CabinetOrdersActivity.class)
                .putExtra("cabinet_job", job).putExtra("compare_design", true));
    }

    /**
     * Saves the map as parallel id and name lists in the same iteration order, which onCreate
     * relies on to pair them back.
     */
    @Override protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        long[] ids = new long[selected.size()];
        int i = 0;
        for (long id : selected.keySet()) ids[i++] = id;
        out.putLongArray("selected", ids);
        out.putStringArrayList("names", new ArrayList<>(selected.values()));
        long[] queued = new long[pending.size()];
        for (i = 0; i < queued.length; i++) queued[i] = pending.get(i);
        out.putLongArray("pending", queued);
        out.putBoolean("sending", sending);
        out.putInt("sent", sent);
    }

    /**
     * Lifecycle calls and permission results are passed on to MarketHome, which exists only once
     * onCreate has passed its checks.
     */
    @Override protected void onResume() { super.onResume(); if (market != null) market.resume(); }
    @Override protected void onPause() { if (market != null) market.pause(); super.onPause(); }
    @Override protected void onDestroy() { if (market != null) market.destroy(); super.onDestroy(); }
    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grants) {
        super.onRequestPermissionsResult(code, permissions, grants);
        if (market != null) market.permissionResult(code);
    }
}
