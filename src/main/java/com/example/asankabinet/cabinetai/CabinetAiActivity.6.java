package com.example.asankabinet.cabinetai;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Request;
import com.example.asankabinet.R;
import com.example.asankabinet.market.CabinetOrdersActivity;
import com.example.asankabinet.market.OrderClient;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {
    private JSONArray lastJobs = new JSONArray();
    private String jobPhase = "";

    private EditText prompt;
    private int remaining;
    private int freeRemaining;

    private int creditBalance;
    private String selectedId;
    private String loadingId;
    private String loadedId;
    private String entryRoute = "";

    private boolean submitting;
    private boolean preparing;
    private boolean resultMode = false;
    private boolean galleryHome = true;
    private byte[] inputJpeg;
    private byte[] catalogLogo;
    private Bitmap catalogPreviewBitmap;
    private ImageView catalogLogoPreview;
    private TextView catalogLogoLabel;
    private JSONObject engineeringDraft;
    private JSONObject unfinishedPlan;
    private boolean graphicalConfirmed = false;
    private boolean galleryChanging = false;
    private boolean draftActive = false;
    private boolean guideDone = false;
    private CabinetDraftCodec.Snapshot localDraft;
    private int designCost = 1;
    private String resolution = "2K";
    private boolean busy;
    private boolean renderReady = false;
    private final LinkedHashMap<String, Integer> resolutionCosts =
            new LinkedHashMap<>();
    private String proQuality = "standard";
    private boolean destroyed;


    private void chooseGalleryShop(String jobId) {
        if (!OrderClient.connected(this)) {
            new CabinetUi.DialogBuilder(this)
                    .setTitle("اتصال حساب پرواز")
                    .setMessage("ابتدا حساب تأییدشده پرواز خود را متصل کنید، سپس دوباره همین طرح را انتخاب کنید.")
                    .setNegativeButton("انصراف", null)
                    .setPositiveButton("اتصال", (d, w) -> startActivity(
                            new Intent(this, CabinetOrdersActivity.class)
                                    .putExtra("storefront_connect_only", true)))
                    .show();
            return;
        }
        OrderClient client = new OrderClient(this);
        client.galleryShops(ok -> {
            client.close();
            // Callbacks can arrive after the activity is destroyed. Each client is closed first on
            // every path, then UI work is skipped.
            if (destroyed) {
                return;
            }
            JSONArray shops = ok.optJSONArray("items");
            if (shops == null || shops.length() == 0) {
                toast("فروشگاه عمومی متعلق به این حساب پیدا نشد.");
                return;
            }
            ArrayList<String> names = new ArrayList<>();
            ArrayList<Integer> ids = new ArrayList<>();
            for (int i = 0; i < shops.length(); i++) {
                JSONObject shop = shops.optJSONObject(i);
                // Only entries with a positive id are kept, and names and ids grow together, so
                // the dialog index "which" selects the matching id.
                if (shop != null && shop.optInt("id") > 0) {
                    names.add(shop.optString("name"));
                    ids.add(shop.optInt("id"));
                }
            }
            new CabinetUi.DialogBuilder(this)
                    .setTitle("فروشگاه متعلق به شما")
                    .setItems(names.toArray(new String[0]), (d, which) ->
                            new CabinetUi.DialogBuilder(this)
                                    .setTitle("اجازه نمایش فروشگاه کنار طرح")
                                    .setMessage("با تأیید شما، نام، لوگو و اعتبارسنجی عمومی این فروشگاه در پشت کارت طرح منتشر می\u200cشود. اتصال هر زمان قابل حذف است.")
                                    .setNegativeButton("انصراف", null)
                                    .setPositiveButton("تأیید اتصال", (confirm, ignored) -> {
                                        OrderClient proofClient = new OrderClient(this);
                                        proofClient.galleryShopProof(jobId, ids.get(which),
                                                proof -> {
                                                    proofClient.close();
                                                    if (!destroyed) {
                                                        applyGalleryShop(jobId, proof.optString("ticket"));
                                                    }
                                                }, (message, ignored2) -> {
                                                    proofClient.close();
                                                    if (!destroyed) {
                                                        toast(message);
                                                    }
                                                });
                                    }).show())
                    .setNegativeButton("بستن", null)
                    .show();
        }, (message, ignored) -> {
            client.close();
            if (!destroyed) {
                toast(message);
            }
        });
    }

    private void applyGalleryShop(String jobId, String ticket) {
        JSONObject body = new JSONObject();
        try {
            body.put("job_id", jobId);
            // A null ticket means unlink. Consent is sent only when linking, and the action name
            // follows the same test.
            if (ticket != null) {
                body.put("ticket", ticket);
                body.put("consent", true);
            }
        } catch (Exception ignored) {
            return;
        }
        rawRequest(Request.Method.POST, "gallery.php?action=" +
                        (ticket == null ? "unlink_shop" : "link_shop"), body,
                ok -> {
                    toast(ticket == null ? "ارتباط فروشگاه حذف شد." : "فروشگاه به طرح متصل شد.");
                    refreshGallery();
                }, error -> toast(message(error)));
    }

    private void changePublication(String jobId, boolean publish) {
        // Ignore taps while a publish or revoke is in flight. The flag is cleared on both success
        // and error.
        if (galleryChanging) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("job_id", jobId);
            // Only publishing carries consent and its version; revoking sends the job id alone.
            if (publish) {
                body.put("consent", true);
                body.put("consent_version", 1);
            }
        } catch (Exception ignored) {
            return;
        }
        galleryChanging = true;
        rawRequest(Request.Method.POST,
                "gallery.php?action=" + (publish ? "publish" : "revoke"), body,
                ok -> {
                    galleryChanging = false;
                    toast(publish ? "طرح در گالری منتشر شد." : "انتشار لغو شد.");
                    refreshGallery();
                }, error -> {
                    galleryChanging = false;
                    toast(message(error));
                });
    }


    private void beginGalleryRoute(String route) {
        // A new route can start only when editing is allowed and no job is selected.
        if (!canEditPro() || selectedId != null) {
            toast("ابتدا طرح جدید را انتخاب کنید یا منتظر پایان درخواست بمانید.");
            return;
        }
        // An inactive saved draft lets the user resume it or start over; starting over passes true
        // to startLocalRoute.
        if (localDraft != null && !draftActive) {
            new CabinetUi.DialogBuilder(this)
                    .setTitle("طراحی جدید")
                    .setMessage("پیش\u200cنویس قبلی حفظ می\u200cشود.")
                    .setNegativeButton("انصراف", null)
                    .setNeutralButton("ادامه قبلی", (d, w) -> restoreLocalDraft())
                    .setPositiveButton("طرح جدید", (d, w) ->
                            startLocalRoute(route, true))
                    .show();
            return;
        }
        startLocalRoute(route, false);
    }

    private boolean validateEntry(boolean notify) {
        // An already selected job, or no chosen route, needs no checks. Photo and mixed routes
        // need a photo. Plan and mixed routes need a confirmed, finished plan that passes
        // validatePlan.
        if (selectedId != null || entryRoute.isEmpty()) {
            return true;
        }
        if (("photo".equals(entryRoute) || "mixed".equals(entryRoute))
                && inputJpeg == null) {
            toast("ابتدا عکس فضای آشپزخانه را انتخاب کنید.");
            showWizard(0, 0);
            return false;
        }
        if ("plan".equals(entryRoute) || "mixed".equals(entryRoute)) {
            if (engineeringDraft == null || !graphicalConfirmed
                    || unfinishedPlan != null) {
                // With notify, the editor is reopened; otherwise only a toast is shown.
                if (notify) showEngineering(true);
                else toast("ابتدا پلان مهندسی را تکمیل و تأیید کنید.");
                return false;
            }
            try {
                validatePlan(engineeringDraft);
            } catch (IllegalArgumentException invalid) {
                toast(invalid.getMessage());
                if (notify) showEngineering(true);
                return false;
            }
        }
        return true;
    }

    private void afterEntry() {
        showWizard(0, 1);
        saveLocalDraft(true);
        if (!guideDone) showGuideChat();
    }

    private void updateCatalogLogoPreview(int opacity) {
        if (catalogLogoPreview == null) {
            return;
        }
        // Detach the drawable before recycling so the view never holds a recycled bitmap.
        catalogLogoPreview.setImageDrawable(null);
        if (catalogPreviewBitmap != null) {
            catalogPreviewBitmap.recycle();
            catalogPreviewBitmap = null;
        }
        if (catalogLogo != null) {
            catalogPreviewBitmap = BitmapFactory.decodeByteArray(
                    catalogLogo, 0, catalogLogo.length);
            catalogLogoPreview.setImageBitmap(catalogPreviewBitmap);
        }
        // Opacity is a percentage turned into alpha: 40 gives 0.4.
        catalogLogoPreview.setAlpha(opacity / 100f);
        if (catalogLogoLabel != null) {
            catalogLogoLabel.setText(catalogLogo == null ? "بدون لوگو"
                    : "لوگوی اختصاصی • وسط صفحه");
        }
    }

    private JSONObject jobById(String id) {
        // A null id, or no job with that id, gives null; otherwise the first job whose id string
        // matches is returned.
        if (id == null) {
            return null;
        }
        for (int i = 0; i < lastJobs.length(); i++) {
            JSONObject item = lastJobs.optJSONObject(i);
            if (item != null && id.equals(item.optString("id"))) {
                return item;
            }
        }
        return null;
    }

    private String jobDetails(JSONObject job) {
        // A null job gives an empty string. Only 1K, 2K or 4K resolutions are shown, a "same" or
        // empty view is left out, and a charge is shown only once spent.
        if (job == null) {
            return "";
        }
        String jobResolution = job.optString("resolution", "");
        String viewName = job.optString("view", "same");
        StringBuilder details = new StringBuilder();
        if ("1K".equals(jobResolution) || "2K".equals(jobResolution)
                || "4K".equals(jobResolution)) {
            // The left-to-right isolate pair keeps Latin tokens such as "2K" in order inside
            // right-to-left Persian text.
            details.append("کیفیت \u2066").append(jobResolution).append("\u2069");
        }
        if (!"same".equals(viewName) && !viewName.isEmpty()) {
            if (details.length() > 0) {
                details.append(" • ");
            }
            details.append(viewLabel(viewName));
        }
        if ("spent".equals(job.optString("charge_state"))) {
            if (details.length() > 0) {
                details.append(" • ");
            }
            details.append("free".equals(job.optString("charge_kind"))
                    ? "یک طراحی رایگان"
                    : faDigits(job.optInt("charge_credits"))
                    + " اعتبار مصرف\u200cشده");
        }
        return details.toString();
    }

    private void updateJobPhase() {
        TextView phase = findViewById(R.id.cabAiJobPhase);
        if (phase == null) {
            return;
        }
        // Sending or preparing outranks an image download, which outranks a busy job. An empty
        // result hides the view, and the early return below then skips the span code.
        String text = submitting || preparing
                ? "آماده\u200cسازی و ارسال درخواست"
                : loadingId != null ? "دریافت تصویر"
                : busy ? "running".equals(jobPhase)
                ? "پردازش تصویر توسط هوش مصنوعی"
                : "در صف طراحی" : "";
        phase.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        if (text.isEmpty()) {
            return;
        }
        // The step index follows the same precedence as the headline text (sending, then
        // receiving, then running, then queued), so the highlighted label always agrees with the
        // first line. It indexes labels, starts and ends, so it must stay within 0 to 3.
        int active = submitting || preparing ? 0
                : loadingId != null ? 3
                : "running".equals(jobPhase) ? 2 : 1;
        String[] labels = {"ارسال", "صف", "پردازش", "دریافت"};
        StringBuilder visible = new StringBuilder(text + "\n");
        int[] starts = new int[4];
        int[] ends = new int[4];
        for (int i = 0; i < labels.length; i++) {
            if (i > 0) {
                visible.append("  ←  ");
            }
            // Offsets are taken from the growing string, so each span covers exactly the digit and
            // label. For example, step 1 begins right after the headline and its newline.
            starts[i] = visible.length();
            visible.append(faDigits(i + 1)).append(" ")
                    .append(labels[i]);
            ends[i] = visible.length();
        }
        // Highlight the active step
        SpannableString spannable = new SpannableString(visible.toString());
        int colour = 0xFF9B741A;
        spannable.setSpan(new ForegroundColorSpan(colour), starts[active],
                ends[active], SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                starts[active], ends[active],
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        phase.setText(spannable);
    }

    private void openResult() {
        // Clearing the route makes validateEntry pass while a result is shown.
        galleryHome = false;
        entryRoute = "";
        resultMode = true;
        showWizard(0, 0);
    }

    private void startRevision() {
        // A revision needs a loaded result and nothing running or being sent.
        if (loadedId == null || busy || submitting || preparing) {
            return;
        }
        resultMode = false;
        showWizard(0, 1);
        prompt.requestFocus();
    }

    private String qualityLabel(String value) {
        if ("1K".equals(value)) {
            return "اقتصادی";
        }
        if ("4K".equals(value)) {
            return "حرفه\u200cای";
        }
        return "استاندارد";
    }

    private void applyResolution() {
        Integer cost = resolutionCosts.get(resolution);
        if (cost != null) {
            designCost = cost;
        }
        // Designs left are the free ones plus whole designs the credits buy. With 1 free, 7
        // credits and a cost of 2, this is 1 + 7 / 2 = 4. It is zero until rendering is ready or
        // while the chosen resolution has no cost entry, and designCost then keeps its previous
        // value.
        remaining = !renderReady || cost == null ? 0
                : freeRemaining + (creditBalance / designCost);
        // Only 4K requests the high quality tier.
        proQuality = "4K".equals(resolution) ? "high" : "standard";
        TextView selector = findViewById(R.id.cabAiResolution);
        selector.setText(!renderReady || cost == null
                ? "تصویرساز هنوز آماده نیست"
                : "کیفیت طراحی: " + qualityLabel(resolution)
                + " — \u2066" + resolution + "\u2069 | "
                + faDigits(designCost) + " اعتبار");
        selector.setEnabled(renderReady && !resolutionCosts.isEmpty()
                && canEditPro());
        updateProSummary();
    }

}
