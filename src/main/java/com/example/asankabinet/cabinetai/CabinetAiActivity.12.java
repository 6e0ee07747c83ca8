package com.example.asankabinet.cabinetai;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.example.asankabinet.R;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {
    private boolean busy;
    private boolean preparing;
    private boolean submitting;
    private String selectedId;
    private String currentRoot;
    private ImageButton add;
    private TextView remove;
    private TextView quota;
    private TextView walletView;
    private EditText prompt;
    private int freeRemaining;
    private int creditBalance;
    private boolean advisorEnabled;
    private boolean advisorBusy;
    private int advisorRemaining;
    private Dialog advisorDialog;
    private Runnable advisorUiRefresh;
    private boolean graphicalConfirmed = false;
    private String draftProjectId = "";
    private String advisorApplied = "";
    private String draftAdvisorBrief = "";
    private String draftAdvisorInput = "";
    private boolean draftActive = false;
    private int draftEpoch = 0;
    private ArrayList<JSONObject> draftTurns = new ArrayList<>();
    private final java.util.LinkedHashMap<String, ArrayList<JSONObject>> revisionTurns = new java.util.LinkedHashMap<>();
    private final java.util.LinkedHashMap<String, String> revisionBriefs = new java.util.LinkedHashMap<>();
    private final java.util.LinkedHashMap<String, String> revisionInputs = new java.util.LinkedHashMap<>();
    private final java.util.LinkedHashMap<String, String> revisionApplied = new java.util.LinkedHashMap<>();
    private int projectChatCost = 1;
    private boolean projectChatSharedWallet = false;

    private void showAdvisor() {
        // Returns early if the advisor is disabled, busy, or a submit or prepare is in progress.
        // Because && binds tighter than ||, validateEntry(false) runs only for an active draft
        // with no project selected.
        if (!advisorEnabled || advisorBusy || busy || submitting || preparing || draftActive && selectedId == null && !validateEntry(false)) return;
        final String openedId = selectedId;
        // Key for the per-project chat maps. It is empty when nothing is selected, and otherwise
        // currentRoot, falling back to selectedId when currentRoot is null or empty.
        String rootId = selectedId == null ? "" : currentRoot == null || currentRoot.isEmpty() ? selectedId : currentRoot;
        String base = prompt.getText().toString();
        boolean draftMode = draftActive && selectedId == null;
        // Captured so the callbacks below can ignore results once the draft has been replaced and
        // draftEpoch has moved on.
        int epoch = draftEpoch;
        final boolean projectChat = draftMode || selectedId != null;
        if (!projectChat) {
            toast("ابتدا یک پروژه انتخاب کنید.");
            return;
        }
        JSONObject engineering = effectiveEngineering();
        String orientation = graphicalOrientation();
        String projectSnapshot = engineering == null ? "" :
                "\nپلان اندازه‌گیری‌شده (میلی‌متر؛ محل تجهیزات ثابت است): " +
                        (orientation.isEmpty() ? "" : orientation + "; ") + engineering.toString();
        String spatialSnapshot = placementContext();
        // Both parts share an 1800-character budget. For example, a 1200-character plan plus 700
        // characters of placement detail is 1900, so only the placement detail is sent. If the
        // placement detail alone is over 1800, the plan is kept without it.
        if (!spatialSnapshot.isEmpty()) {
            String candidate = projectSnapshot + spatialSnapshot;
            if (candidate.length() <= 1800) {
                projectSnapshot = candidate;
            } else if (spatialSnapshot.length() <= 1800) {
                toast("جزئیات ارتفاعی به مشاور ارسال می‌شود؛ همه ابعاد پلان در تولید تصویر ارسال خواهند شد.");
                projectSnapshot = spatialSnapshot;
            } else {
                toast("جزئیات کامل یونیت‌ها از ظرفیت مشاوره بیشتر است؛ در تولید تصویر ارسال خواهند شد.");
            }
        }
        String context;
        // A draft builds its context locally. Otherwise base is cut to fit the snapshot within
        // 1800 characters; for example, base 1500 and snapshot 600 keep the first 1200 characters
        // of base. A snapshot over 1800 is dropped, and base is sent uncut.
        if (draftMode) {
            context = localAdvisorContext(base);
        } else if (base.length() + projectSnapshot.length() <= 1800) {
            context = base + projectSnapshot;
        } else if (projectSnapshot.length() > 1800) {
            context = base;
        } else {
            int keep = Math.min(base.length(), 1800 - projectSnapshot.length());
            context = safeContextPrefix(base, keep) + projectSnapshot;
        }
        // Fixed when the dialog opens and reused for every message in a project chat. Draft chats
        // rebuild their context on each send.
        final String fixedContext = context;
        final String chatRevisionKey = rootId;
        Dialog dialog = new Dialog(this);
        advisorDialog = dialog;
        // Saves the draft only if it is still the same draft. Clears the shared references only if
        // no newer dialog has replaced this one.
        dialog.setOnDismissListener(done -> {
            if (draftMode && draftActive && draftEpoch == epoch) saveLocalDraft(true);
            if (advisorDialog == dialog) {
                advisorDialog = null;
                advisorUiRefresh = null;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL); root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); root.setBackgroundColor(0xfff4f5f8);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL); header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundResource(R.drawable.appearance_navy_header); header.setPadding(dp(6), dp(6), dp(6), dp(6));
        TextView close = advisorControl("×", R.drawable.appearance_header_action, 0xfff5cf61);
        close.setContentDescription("بستن");
        header.addView(close, new LinearLayout.LayoutParams(dp(44), dp(44)));
        close.setOnClickListener(view -> dialog.dismiss());
        TextView title = new TextView(this); title.setText("مشاور طراحی کابینت");
        title.setTextSize(17); title.setTypeface(null, Typeface.BOLD); title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE); header.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        header.addView(new View(this), new LinearLayout.LayoutParams(dp(44), 1));
        root.addView(header, new LinearLayout.LayoutParams(-1, -2));
        TextView wallet = new TextView(this); wallet.setTextColor(0xff202e43);
        wallet.setTextSize(13); wallet.setGravity(Gravity.CENTER); wallet.setPadding(dp(8), dp(5), dp(8), dp(5));
        wallet.setBackgroundResource(R.drawable.appearance_soft);
        Runnable refreshWallet = () -> wallet.setText(projectChatSharedWallet
                ? "ظرفیت رایگان مشترک: " + faDigits(freeRemaining) + " | موجودی: " + faDigits(creditBalance) + " اعتبار\n"
                + "گفتگوی هر پروژه فقط یک بار: یک ظرفیت رایگان یا " + faDigits(projectChatCost)
                + " اعتبار؛ پیام‌های بعدی بدون هزینه" : "نوبت باقی‌مانده مشاوره: " + faDigits(advisorRemaining));
        refreshWallet.run();
        root.addView(wallet, new LinearLayout.LayoutParams(-1, -2));
        ScrollView scroll = new ScrollView(this); scroll.setFillViewport(true);
        LinearLayout bubbles = new LinearLayout(this); bubbles.setOrientation(LinearLayout.VERTICAL); bubbles.setPadding(dp(12), dp(4), dp(12), dp(4));
        scroll.addView(bubbles, new FrameLayout.LayoutParams(-1, -2));
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        advisorBubble(bubbles, draftMode && graphicalConfirmed ? "پلان ثبت شد. چه کابینتی می‌خواهید؟" : "چه کابینتی می‌خواهید؟", false);
        LinearLayout composer = new LinearLayout(this); composer.setOrientation(LinearLayout.VERTICAL);
        composer.setPadding(dp(10), dp(6), dp(10), dp(8));
        composer.setBackgroundResource(R.drawable.appearance_card);
        EditText input = new EditText(this); input.setHint("پاسخ یا سؤال خود را بنویسید…"); input.setMinLines(1); input.setMaxLines(3);
        input.setMinHeight(dp(48));
        input.setTextSize(14); input.setTextColor(0xff202e43); input.setHintTextColor(0xff646b78); input.setGravity(Gravity.TOP | Gravity.RIGHT);
        input.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_RTL);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(900)});
        input.setBackgroundResource(R.drawable.appearance_input); input.setPadding(dp(10), dp(10), dp(10), dp(10));

        LinearLayout promptPresets = new LinearLayout(this); promptPresets.setOrientation(LinearLayout.HORIZONTAL);
        for (String text : new String[]{"پیشنهاد رنگ و متریال", "سبک مناسب کابینت"}) {
            TextView chip = advisorControl(text, R.drawable.appearance_soft, 0xff202e43); chip.setTextSize(12);
            chip.setMinHeight(dp(38)); chip.setPadding(dp(6), dp(3), dp(6), dp(3));
            LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(0, -2, 1);
            chipParams.setMarginStart(dp(3)); chipParams.setMarginEnd(dp(3));
            promptPresets.addView(chip, chipParams);
            // Presets are appended with a separator and are ignored while input is disabled during
            // a request.
            chip.setOnClickListener(view -> { if (input.isEnabled()) { if (input.length() > 0) input.append("، "); input.append(text); input.setSelection(input.length()); } });
        }
        composer.addView(promptPresets, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout inputRow = new LinearLayout(this); inputRow.setOrientation(LinearLayout.HORIZONTAL); inputRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(0, -2, 1); inputParams.setMarginEnd(dp(6));
        inputRow.addView(input, inputParams);
        ImageButton send = new ImageButton(this);
        send.setImageResource(R.drawable.appearance_ic_send);
        send.setColorFilter(0xff202e43);
        send.setBackground(CabinetUi.actionBackground(this, true));
        send.setPadding(dp(12), dp(12), dp(12), dp(12));
        send.setScaleType(ImageView.ScaleType.FIT_CENTER);
        send.setContentDescription("ارسال پیام");
        inputRow.addView(send, new LinearLayout.LayoutParams(dp(48), dp(48)));
        LinearLayout.LayoutParams inputRowParams = new LinearLayout.LayoutParams(-1, -2);
        inputRowParams.topMargin = dp(6);
        composer.addView(inputRow, inputRowParams);
        advisorUiRefresh = () -> {
            refreshWallet.run();
            // The send button is enabled only when no request is in flight and the advisor is on.
            boolean canSend = !advisorBusy && advisorEnabled && (projectChat || advisorRemaining > 0);
            send.setEnabled(canSend);
            send.setAlpha(canSend ? 1f : 0.5f);
        };

        TextView use = advisorControl("ادامه طراحی", R.drawable.appearance_dark, 0xfff5cf61);
        TextView cancel = advisorControl("رد مشاوره", R.drawable.appearance_input, 0xff202e43);
        LinearLayout actions = new LinearLayout(this);
        addCompact(actions, use); addCompact(actions, cancel);
        composer.addView(actions, new LinearLayout.LayoutParams(-1, -2));
        cancel.setOnClickListener(view -> {
            if (draftMode && draftActive && draftEpoch == epoch) saveLocalDraft(true);
            dialog.dismiss();
            // Reopens the wizard with 1 when the main prompt is empty and 2 otherwise.
            showWizard(0, prompt.getText().toString().trim().isEmpty() ? 1 : 2);
        });
        root.addView(composer, new LinearLayout.LayoutParams(-1, -2));

        // History is kept per root key, so reopening the dialog for the same project restores
        // earlier turns. The draft uses its own list.
        final ArrayList<JSONObject> turns = draftMode ? draftTurns : revisionTurns.computeIfAbsent(chatRevisionKey, ignored -> new ArrayList<>());
        // A one-element array so the response callback can replace the brief.
        final String[] brief = { draftMode
                ? draftAdvisorBrief
                : revisionBriefs.getOrDefault(chatRevisionKey, "") };
        // Replays stored turns. Only role "user" is shown as the user's side.
        for (JSONObject turn : turns) advisorBubble(bubbles, turn.optString("text"), "user".equals(turn.optString("role")));
        if (draftMode) {
            input.setText(draftAdvisorInput);
            input.addTextChangedListener(new android.text.TextWatcher() {
                @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
                    // The epoch check keeps text from a stale dialog out of a newer draft.
                    if (draftActive && draftEpoch == epoch) draftAdvisorInput = text.toString();
                }
                @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
                @Override public void afterTextChanged(android.text.Editable text) {}
            });
            use.setEnabled(!advisorBusy);
            use.setAlpha(advisorBusy ? .5f : 1f);
        } else {
            input.setText(revisionInputs.getOrDefault(chatRevisionKey, ""));
            input.addTextChangedListener(new android.text.TextWatcher() {
                @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
                    revisionInputs.put(chatRevisionKey, text.toString());
                }
                @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
                @Override public void afterTextChanged(android.text.Editable text) {}
            });
        }
        // Sets the initial send-button state and wallet text.
        if (advisorUiRefresh != null) advisorUiRefresh.run();
        dialog.setContentView(root); dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // Let the dialog take focus so the keyboard can open for its input.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // The keyboard stays hidden on open and is shown only when the input is tapped.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        input.setFocusable(true); input.setFocusableInTouchMode(true);
        input.setOnClickListener(view -> {
            input.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        });
        // Posted so the scroll happens after layout and lands on the newest bubble.
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
        use.setOnClickListener(view -> {
            if (advisorBusy) return;
            // With no brief from the advisor there is nothing to apply, so this just returns to
            // the wizard.
            if (brief[0].trim().isEmpty()) {
                if (draftMode) saveLocalDraft(true);
                dialog.dismiss(); showWizard(0, this.prompt.getText().toString().trim().isEmpty() ? 1 : 2); return;
            }
            // base and the context were captured at open. If the selection or the prompt changed
            // since then, merging would use stale text.
            if (!Objects.equals(openedId, selectedId) || !base.equals(this.prompt.getText().toString())) {
                toast("توضیحات تغییر کرده است؛ گفتگو را دوباره باز کنید."); return;
            }
            if (draftMode) {
                if (!draftActive || draftEpoch != epoch) return;
                String notes = "\nخواسته‌های گفتگو: " + brief[0];
                String draftText = prompt.getText().toString();
                // Passing the previously applied notes lets merge replace them instead of stacking
                // another copy. The result must stay within 1800 characters.
                String merged = CabinetDesignGuide.merge(draftText, advisorApplied, notes);
                if (merged.length() > 1800) { toast("متن را کوتاه کنید."); return; }
                // Remembers these notes so the next apply replaces them.
                advisorApplied = notes; prompt.setText(merged); saveLocalDraft(true);
            } else {
                String notes = "\nخواسته‌های گفتگو: " + brief[0];
                // Applied notes are tracked per root key, like the chat history.
                String existingNotes = revisionApplied.getOrDefault(chatRevisionKey, "");
                String merged = CabinetDesignGuide.merge(base, existingNotes, notes);
                if (merged.length() > 1800) { toast("متن را کوتاه کنید."); return; }
                revisionApplied.put(chatRevisionKey, notes);
                prompt.setText(merged);
            }
            prompt.setSelection(prompt.length()); dialog.dismiss(); showWizard(0, 2);
        });

        // The cost this dialog expects. While it is 0, a shared-wallet request sends allow_paid
        // false.
        final int[] chatCost = new int[]{0};
        final java.util.ArrayList<JSONObject> chatTurns = turns;
        final EditText chatInput = input;
        Runnable sendAdvisorMessage = () -> {
            // Drops the send if the dialog closed, the account or selection changed, a request is
            // in flight, or no advisor turns remain.
            if (!dialog.isShowing() || !sameDraftAccount() || !Objects.equals(openedId, selectedId)
                    || advisorBusy || !projectChat && advisorRemaining <= 0) return;
            String message = chatInput.getText().toString().trim();
            if (message.isEmpty()) { chatInput.setError("متن پیام را وارد کنید."); return; }
            if (draftMode && (!draftActive || draftEpoch != epoch)) return;
            JSONObject user = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                user.put("role", "user"); user.put("text", message);
                JSONArray history = new JSONArray();
                // Sends at most the last 8 stored turns plus the new message, so at most 9
                // entries.
                for (int i = Math.max(0, chatTurns.size() - 8); i < chatTurns.size(); i++) history.put(chatTurns.get(i));
                history.put(user);
                // A fresh 32-hex-character id for each request.
                data.put("id", java.util.UUID.randomUUID().toString().replace("-", ""));
                data.put("kind", "chat"); data.put("context", draftMode ? localAdvisorContext(base) : fixedContext);
                if (projectChatSharedWallet) {
                    data.put("allow_paid", chatCost[0] > 0);
                    data.put("expected_cost", chatCost[0]);
                }
                // A draft is identified by project_id and a project chat by root_id. root_id is
                // the id selected at open, not rootId.
                if (draftMode) data.put("project_id", draftProjectId); else if (openedId != null) data.put("root_id", openedId);
                data.put("turns", history);
            } catch (Exception error) { toast("آماده‌سازی پیام ناموفق بود."); return; }
            // Stores the pending text before the request so it survives if the request never
            // returns.
            if (draftMode) { draftAdvisorInput = message; saveLocalDraft(true); }
            // Setting advisorBusy blocks repeat sends and the guard in showAdvisor until a
            // callback clears it.
            advisorBusy = true; send.setEnabled(false);
            send.setContentDescription("در حال بررسی");
            chatInput.setEnabled(false); use.setEnabled(false); use.setAlpha(.5f); send.setAlpha(.6f);
            request(1, projectChat ? "project_advisor.php" : "advisor.php", data, response -> {
                // Cleared first so every early return below leaves the advisor usable.
                advisorBusy = false;
                int remaining = advisorRemaining;
                // A project chat takes the server's remaining count and wallet, keeping current
                // values when they are absent. The other path decrements locally.
                if (projectChat) {
                    JSONObject walletState = response.optJSONObject("wallet");
                    if (walletState != null) {
                        freeRemaining = walletState.optInt("free_remaining", freeRemaining);
                        creditBalance = walletState.optInt("balance", creditBalance);
                        applyResolution();
                        quota.setText("ظرفیت رایگان طراحی و گفتگو امروز: " + faDigits(freeRemaining));
                        walletView.setText("موجودی: " + faDigits(creditBalance) + " اعتبار");
                        updateControls();
                    }
                    remaining = response.optInt("remaining", advisorRemaining);
                } else {
                    remaining = advisorRemaining - 1;
                }
                updateAdvisorRemaining(remaining);
                refresh();
                // The wallet is already updated, but the answer is discarded if its draft was
                // replaced.
                if (draftMode && (!draftActive || draftEpoch != epoch)) return;
                String answer = response.optString("answer");
                // An empty answer records no turn and keeps the typed text, so the user can resend
                // it.
                if (answer.trim().isEmpty()) {
                    if (!dialog.isShowing()) return;
                    chatInput.setEnabled(true); use.setEnabled(true); use.setAlpha(1f);
                    send.setContentDescription("ارسال پیام");
                    if (advisorUiRefresh != null) advisorUiRefresh.run();
                    toast("پاسخ معتبر دریافت نشد؛ متن شما حفظ شد.");
                    return;
                }
                // The user turn is stored only together with a valid answer, so failed sends never
                // enter the history.
                brief[0] = response.optString("brief"); chatTurns.add(user);
                JSONObject assistant = new JSONObject();
                try { assistant.put("role", "model"); assistant.put("text", answer); } catch (Exception ignored) { }
                chatTurns.add(assistant);
                // Trims in pairs to keep user and model turns aligned. For example, 42 entries
                // become 40.
                while (chatTurns.size() > 40) {
                    chatTurns.remove(0);
                    chatTurns.remove(0);
                }
                if (draftMode) { draftAdvisorBrief = brief[0]; draftAdvisorInput = ""; saveLocalDraft(true); }
                else {
                    revisionBriefs.put(chatRevisionKey, brief[0]);
                    revisionInputs.put(chatRevisionKey, "");
                }
                // State was saved above even if the dialog closed. Bubbles are added only to a
                // visible dialog.
                if (!dialog.isShowing()) return;
                advisorBubble(bubbles, message, true); advisorBubble(bubbles, answer, false);
                chatInput.setText(""); chatInput.setEnabled(true); send.setEnabled(true);
                send.setContentDescription("ارسال پیام");
                use.setEnabled(!advisorBusy); use.setAlpha(advisorBusy ? .5f : 1f);
                if (advisorUiRefresh != null) advisorUiRefresh.run();
                scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
            }, error -> {
                advisorBusy = false;
                // On error a project chat keeps its count, while the other path still uses up one
                // turn.
                int remaining = projectChat ? advisorRemaining : advisorRemaining - 1;
                updateAdvisorRemaining(remaining);
                refresh();
                if (!dialog.isShowing()) return;
                chatInput.setEnabled(true); send.setEnabled(true);
                send.setContentDescription("ارسال پیام");
                use.setEnabled(!advisorBusy); use.setAlpha(advisorBusy ? .5f : 1f);
                if (advisorUiRefresh != null) advisorUiRefresh.run();
                toast(message(error));
            });
        };
        send.setOnClickListener(view -> sendAdvisorMessage.run());
    }

}
