package com.example.asankabinet.cabinetai;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {
    /**
     * Indexed in step with ANGLE_NAMES and the English hints in anglePrompt, so all three need the
     * same six entries in the same order. Right and left both send "side", and both three-quarter
     * views send "perspective".
     */
    private static final String[] ANGLE_CODES = {"front", "side", "side", "perspective", "top", "perspective"};

    // Design request, draft and angle-batch state.
    private boolean graphicalConfirmed = false;
    private String draftJobId = "", selectedId;
    private boolean draftActive = false;
    private String designMode = "revision";
    private int designCost = 1;
    private String resolution = "2K";
    private boolean active, enabled, busy, submitting, preparing, renderReady = false;
    private int remaining, freeRemaining, creditBalance;
    private JSONObject engineeringDraft, placementDraft;
    private String proView = "same", proLighting = "same", proTask = "normal"; private final LinkedHashMap<String,String> zoneMaterials = new LinkedHashMap<>();
    private final ArrayDeque<Integer> pendingAngles = new ArrayDeque<>();
    private String batchResolution = "", batchWaiting = "", batchRoot = ""; private int batchCost = 0; private CabinetAngleBudget batchBudget;
    private boolean batchStarting = false; private EditText prompt;
    private CheckBox preserve;
    private String loadedId;
    private byte[] inputJpeg;
    private int[] editRegion;

    private void chooseOutputAngles(String text) { chooseOutputAngles(text, false); }

    private void chooseOutputAngles(String text, boolean source) {
        // Only a fresh design with no draft id, edit region or selection opens the angle picker.
        // Anything else, unless it is a source batch, goes through single confirmation.
        if (!source && (!draftJobId.isEmpty() || editRegion != null || selectedId != null)) { confirmSingle(text); return; }
        String root = source ? selectedId : null;
        // A source batch re-renders the selected design, so that design must also be the one
        // loaded.
        if (source && (root == null || !root.equals(loadedId) || !canEditPro())) return;
        // Resolution, cost and free quota are captured here so the click handler can detect a
        // tariff change while the dialog was open.
        String res = resolution; int perView = designCost, free = freeRemaining; boolean[] checked = {true,false,false,false,false,false};
        LinearLayout form = proForm(); TextView count = galleryLabel("", true);
        // With 3 views checked and free=1, this shows "1 free" plus paidCredits(3, 1, perView)
        // credits.
        Runnable refresh = () -> { int n=0; for (boolean b : checked) if (b) n++; count.setText(faDigits(n)+" تصویر • "+faDigits(CabinetAngleBudget.paidCredits(n, free, perView))+" اعتبار" + (Math.min(free, n)>0 ? " + "+faDigits(Math.min(free, n))+" رایگان" : "")); };
        CheckBox[] boxes = new CheckBox[ANGLE_NAMES.length];
        for (int i = 0; i < boxes.length; i++) {
            CheckBox c = new CheckBox(this); c.setText(ANGLE_NAMES[i]); c.setChecked(checked[i]); boxes[i]=c; form.addView(c);
            int idx = i; c.setOnCheckedChangeListener((b,v) -> { checked[idx]=v; refresh.run(); });
        }
        form.addView(count); form.addView(galleryLabel("کیفیت: " + res + " • هر تصویر پولی: " + faDigits(perView) + " اعتبار\nتا پایان ارسال نماها برنامه را باز نگه دارید.", false)); refresh.run();
        AlertDialog dlg = new CabinetUi.DialogBuilder(this).setTitle("زاویه و تعداد تصاویر").setView(scrollForm(form)).setNegativeButton("انصراف", null).setPositiveButton("شروع طراحی", null).create(); dlg.show();
        String expectedRoot = selectedId;
        // The listener is attached after show() so a validation toast leaves the dialog open; only
        // an explicit dismiss closes it.
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Any change since the dialog opened dismisses it, and the user must choose again.
            if (!canEditPro() || !sameDraftAccount() || !enabled || !renderReady || !Objects.equals(expectedRoot, selectedId) || !res.equals(resolution) || perView != designCost || free != freeRemaining) { dlg.dismiss(); toast("تعرفه تغییر کرد؛ دوباره انتخاب کنید."); return; }
            int n=0; for (boolean b : checked) if (b) n++; if (n == 0) { toast("حداقل یک زاویه انتخاب کنید."); return; }
            if (CabinetAngleBudget.paidCredits(n, free, perView) > creditBalance) { toast("اعتبار کافی نیست."); return; }
            clearAngleBatch();
            if (source) { batchRoot = expectedRoot; resetPro(); editRegion = null; designMode = "revision"; preserve.setChecked(true); }
            for (int i = 0; i < checked.length; i++) if (checked[i]) pendingAngles.add(i);
            // The first angle is sent at once. The rest stay queued until continueAngleBatch
            // receives each render.
            int first = pendingAngles.remove(); batchResolution = res; batchCost = perView; batchBudget = new CabinetAngleBudget(res, perView, free, n); proView = ANGLE_CODES[first];
            // A source batch sends only the camera instruction, because the design already exists.
            String request = source ? anglePrompt(first) : text + "\n" + anglePrompt(first);
            batchStarting = true; dlg.dismiss();
            // A negative value means the budget refuses the view. A value of 1 charges perView;
            // otherwise the view is free. If sendDesign did not enter submitting, the batch is
            // dropped.
            int next = batchBudget.next(res, perView, free, creditBalance); if (next < 0) { clearAngleBatch(); return; } sendDesign(request, next == 1, next == 1 ? perView : 0, res); if (!submitting) clearAngleBatch();
        });
    }

    private String anglePrompt(int i) { String[] eng={"straight front elevation","view from right side","view from left side","three-quarter perspective","top-down view","close-up three-quarter detail"}; return "نمای "+ANGLE_NAMES[i]+" ("+eng[i]+")؛ همان چیدمان، متریال، رنگ و تجهیزات را حفظ کن؛ فقط زاویه دوربین را تغییر بده."; }

    // Sends the next queued angle once the render awaited by the batch has arrived; otherwise ends the batch.
    private void continueAngleBatch(String parent) {
        // Renders other than the one the batch is waiting for are ignored.
        if (!parent.equals(batchWaiting)) return; if (pendingAngles.isEmpty()) { clearAngleBatch(); return; }
        // Any state change ends the batch, and views already rendered stay.
        if (!active || !sameDraftAccount() || !parent.equals(selectedId) || !parent.equals(loadedId) || busy || submitting || preparing || !batchResolution.equals(resolution) || batchCost != designCost) { clearAngleBatch(); return; }
        // The budget is checked again against the current tariff and balance before each view.
        int paid = batchBudget == null ? -1 : batchBudget.next(resolution, designCost, freeRemaining, creditBalance); if (paid < 0) { clearAngleBatch(); toast("سهمیه یا هزینه تغییر کرد؛ نماهای آماده حفظ شدند."); return; }
        int i = pendingAngles.remove(); proView = ANGLE_CODES[i]; designMode = "revision"; preserve.setChecked(true);
        batchStarting = true;
        sendDesign(anglePrompt(i), paid == 1, paid == 1 ? batchCost : 0, batchResolution);
        if (!submitting) clearAngleBatch();
    }

    private void submit() {
        if (!validateEntry(false) || !enabled || !renderReady || remaining <= 0 || busy || submitting || preparing) return;
        if (selectedId != null && !selectedId.equals(loadedId)) return;
        String text = prompt.getText().toString().trim();
        if (text.isEmpty()) { prompt.setError("خواسته مشتری را بنویسید."); return; }
        if ("empty_room".equals(proTask) && inputJpeg == null) { toast("برای طراحی فضای خام، عکس اصلی فضا را اضافه کنید."); return; }
        if (engineeringDraft != null && selectedId != null && (editRegion != null || "material".equals(proTask))) { toast("ابتدا تغییر ابعاد را در یک طرح عادی ثبت کنید؛ سپس اصلاح رنگ یا ناحیه انجام دهید."); return; }
        if (editRegion != null && (!"same".equals(proView) || !"same".equals(proLighting) || !"normal".equals(proTask) || !zoneMaterials.isEmpty())) { toast("برای اصلاح ناحیه، زاویه و نور را ثابت نگه دارید."); return; }
        // This only warns; the request still continues to the draft path below.
        if (draftActive && !draftJobId.isEmpty()) { toast("وضعیت ارسال قبلی نامشخص است؛ فقط با همان شناسه بررسی/ارسال می‌شود، نه درخواست جدید."); }
        if (selectedId == null && draftJobId.isEmpty() && editRegion == null) { chooseOutputAngles(text); return; }
        confirmSingle(text);
    }

    private void confirmSingle(String text) {
        String res = resolution;
        int cost = designCost;
        AlertDialog.Builder b = freeRemaining <= 0
            ? new CabinetUi.DialogBuilder(this).setTitle("مصرف اعتبار طراحی").setMessage("کیفیت \u2066" + res + "\u2069؛ برای این درخواست " + faDigits(cost) + " اعتبار رزرو می‌شود. فقط در صورت موفقیت کسر خواهد شد. تصاویر انتخاب‌شده برای پردازش به سرویس هوش مصنوعی ارسال می‌شوند.").setNegativeButton("انصراف", null).setPositiveButton("شروع طراحی", (d,w) -> sendDesign(text, true, cost, res))
            : new CabinetUi.DialogBuilder(this).setTitle("شروع طراحی").setMessage("کیفیت \u2066" + res + "\u2069؛ یک درخواست از سهمیه رایگان مصرف می‌شود. تصاویر انتخاب‌شده برای پردازش به سرویس هوش مصنوعی ارسال می‌شوند.").setNegativeButton("انصراف", null).setPositiveButton("شروع", (d,w) -> sendDesign(text, false, 0, res));
        b.show();
    }


    private String placementContext() {
        // The result is empty unless a placement is confirmed and present.
        if (!graphicalConfirmed || placementDraft == null) return "";
        JSONArray p = placementDraft.optJSONArray("items"); if (p == null || p.length() == 0) return "\nNo fixed equipment was registered. Do not treat any appliance as mandatory; follow the user conversation, including explicit requests to omit appliances.";
        String[] names = {"sink","fridge","cooktop","hood","window","door","column","water","gas_supply","outlet","dishwasher","oven","base_unit","upper_unit","tall_unit"}; StringBuilder s = new StringBuilder("\nConfirmed wall elevation, mm: item(wall,start,width,bottom_from_floor,height,depth,opening_swing[0 unknown/1 inward origin hinge/2 other/3 inward end hinge]); -1 means unknown. Keep fixed positions and all listed unit sizes. Unlisted equipment is optional, not required; follow the user conversation about omitted appliances and cabinet units. ");
        // Items with a missing or out-of-range kind or wall are skipped. Walls 0–3 print as A–D,
        // for example kind 0 on wall 2 becomes "sink(C,…". Missing sizes print -1, and a missing
        // swing prints 0.
        for (int i = 0; i < p.length(); i++) { JSONObject o = p.optJSONObject(i); int kind = o == null ? -1 : o.optInt("kind", -1), wall = o == null ? -1 : o.optInt("wall", -1); if (kind < 0 || kind >= names.length || wall < 0 || wall > 3) continue; s.append(names[kind]).append('(').append((char) ('A' + wall)).append(',').append(o.optInt("start",-1)).append(',').append(o.optInt("width",-1)).append(',').append(o.optInt("bottom",-1)).append(',').append(o.optInt("height",-1)).append(',').append(o.optInt("depth",-1)).append(',').append(o.optInt("swing", 0)).append("); "); }
        s.append("Hood minimum vertical clearance from cooktop top: ").append(placementDraft.optInt("hood_min",-1)).append(" mm."); return s.toString();
    }

}
