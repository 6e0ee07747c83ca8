package com.example.asankabinet.cabinetai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.example.asankabinet.market.ParvazStorefront;
import com.example.myapplication.ShowcaseTile;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {

    private View communityHeading;
    private View communityScroller;
    private LinearLayout communityStrip;
    private boolean destroyed;
    private String loadedId;
    private EditText prompt;
    private RequestQueue queue;
    private byte[] resultJpeg;
    private String selectedId;
    private Spinner style;
    private final Object requestTag = new Object();
    private boolean galleryHome = true;
    private boolean galleryChanging = false;
    /**
     * Spinner positions for each built-in sample, indexed by sample index. The values use the same
     * positions that inspirationStyle returns (0 modern, 1 classic, 2 neoclassic, 3 minimal). Any
     * lookup by sampleIndex here and in sampleNames needs an entry for every sample asset.
     */
    private final int[] sampleStyles = {0, 2, 2, 3, 3, 1, 2, 2, 0, 3, 0, 2, 0, 1, 3, 0, 1, 3};
    /**
     * Builds one 190dp gallery card inside parent and returns its image view. A negative
     * publishedAgeSeconds means no age line is shown.
     */
    private ImageView galleryCard(LinearLayout parent, String label, Bitmap image,
                                  long publishedAgeSeconds, Runnable onOpen) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(4), dp(4), dp(4), dp(4));
        card.setBackground(CabinetUi.surface(this, 0xffffffff, 0xffdde1e8, 12));
        card.setClipToOutline(true);
        card.setClipChildren(true);
        card.setClipToPadding(true);
        LinearLayout.LayoutParams cardParams =
                new LinearLayout.LayoutParams(dp(190), ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(dp(3), 0, dp(3), dp(4));
        parent.addView(card, cardParams);

        ImageView vectorImage = new ImageView(this);
        vectorImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        vectorImage.setBackground(CabinetUi.surface(this, 0xfff2f2f2, 0, 10));
        vectorImage.setClipToOutline(true);
        vectorImage.setImageBitmap(image);
        vectorImage.setContentDescription(label);
        card.addView(vectorImage, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(132)));

        TextView labelView = galleryLabel(label, false);
        labelView.setGravity(android.view.Gravity.CENTER);
        card.addView(labelView);
        if (publishedAgeSeconds >= 0) {
            TextView ageView = galleryLabel("", false);
            ageView.setTextSize(11f);
            ageView.setPadding(dp(3), 0, dp(3), dp(5));
            ageView.setGravity(android.view.Gravity.CENTER);
            card.addView(ageView);
            // The age comes from the server at load time, so the time since arrival is added on
            // each tick. For example, 120 s published plus 60 s on screen is shown as 180 s.
            long receivedAt = SystemClock.elapsedRealtime();
            ageView.setText(CabinetGalleryAge.format(publishedAgeSeconds));
            // Keep the shown age current while the card is on screen.
            Runnable updateAge = new Runnable() {
                @Override public void run() {
                    // Stops the 30-second loop for good once the view is detached or the activity
                    // is destroyed. Nothing reposts it after that.
                    if (!ageView.isAttachedToWindow() || destroyed) return;
                    long elapsed = Math.max(0L, (SystemClock.elapsedRealtime() - receivedAt) / 1000L);
                    ageView.setText(CabinetGalleryAge.format(publishedAgeSeconds + elapsed));
                    ageView.postDelayed(this, 30_000L);
                }
            };
            ageView.postDelayed(updateAge, 30_000L);
        }
        card.setOnClickListener(view -> onOpen.run());
        card.setFocusable(true);
        return vectorImage;
    }
    private void showGalleryPreview(String title, Bitmap image, int sampleIndex) {
        Bitmap displayImage = image;
        // Samples use 1-based, two-digit asset names, so index 4 opens
        // design_gallery/sample_05.jpg. If the asset is missing or undecodable, the passed image
        // is shown instead.
        if (sampleIndex >= 0) {
            try (java.io.InputStream stream = getAssets().open(
                    String.format(Locale.US, "design_gallery/sample_%02d.jpg", sampleIndex + 1))) {
                Bitmap jpeg = BitmapFactory.decodeStream(stream);
                if (jpeg != null) displayImage = jpeg;
            } catch (java.io.IOException ignored) {
            }
        }
        // With neither an asset nor a passed image there is nothing to show, so no dialog opens.
        if (displayImage == null) return;
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(displayImage);
        preview.setAdjustViewBounds(true);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        CabinetUi.DialogBuilder dialog = new CabinetUi.DialogBuilder(this);
        dialog.setTitle(title)
                .setView(preview)
                .setNegativeButton("بستن", null);
        if (sampleIndex >= 0) {
            dialog.setPositiveButton("انتخاب این سبک", (picker, which) -> {
                // The dialog can outlive the gallery screen. Choosing a style after leaving it
                // does nothing.
                if (!galleryHome) return;
                style.setSelection(sampleStyles[sampleIndex]);
                prompt.setText("طراحی با سبک " + sampleNames[sampleIndex] + "؛ ");
                toast("سبک انتخاب شد؛ روش طراحی را مشخص کنید.");
            });
        }
        dialog.show();
    }

    private int inspirationStyle(String value) {
        switch (value) {
            case "classic": return 1;
            case "neoclassic": return 2;
            case "minimal": return 3;
            case "modern": return 0;
            // Unknown or empty styles map to position 4, so the spinner needs at least five
            // entries.
            default: return 4;
        }
    }

    private void applyInspiration(String style) {
        if (!galleryHome || !sameDraftAccount()) return;
        this.style.setSelection(inspirationStyle(style));
        // An existing prompt is never overwritten; only an empty one gets the style text.
        if (prompt.length() == 0) prompt.setText("طراحی با سبک " + galleryStyle(style) + "؛ ");
        toast("سبک انتخاب شد؛ عکس یا پلان فضای خود را وارد کنید.");
    }

    private int galleryGeneration = 0;

    private void refreshGallery() {
        if (communityStrip == null || destroyed || !galleryHome) return;
        // Each refresh takes a new generation number before any request is sent. Later callbacks
        // can then tell they belong to an older refresh.
        int generation = ++galleryGeneration;
        communityStrip.removeAllViews();
        if (communityHeading != null) communityHeading.setVisibility(View.GONE);
        if (communityScroller != null) communityScroller.setVisibility(View.GONE);
        rawRequest(Request.Method.GET, "gallery_inspiration.php", null, response -> {
            // Responses from an older refresh are ignored.
            if (generation != galleryGeneration || !galleryHome) return;
            communityStrip.removeAllViews();
            JSONArray items = response.optJSONArray("items");
            if (items == null) return;
            // At most 12 entries are examined. Skipped entries (null, bad id, bad image) still
            // count, so fewer than 12 cards may appear.
            for (int index = 0; index < items.length() && index < 12; index++) {
                JSONObject item = items.optJSONObject(index);
                if (item == null) continue;
                String id = item.optString("id");
                // Only ids of exactly 32 lowercase hex characters are accepted.
                if (!id.matches("[a-f0-9]{32}")) continue;
                String style = item.optString("style");
                String label = "طرح الهام\u200cبخش • " + galleryStyle(style);
                Bitmap imageBitmap = null;
                try {
                    byte[] vector = Base64.decode(item.optString("image"), 0);
                    // Images whose decoded size is over 90,000 bytes are not decoded. Bad Base64
                    // or a failed decode skips the item.
                    if (vector.length <= 90_000) imageBitmap = BitmapFactory.decodeByteArray(vector, 0, vector.length);
                } catch (Exception ignored) {
                }
                if (imageBitmap == null) continue;
                // optInt gives 0 when business_id is missing, which leaves the card without a shop
                // lookup.
                int publishedBusinessId = item.optInt("business_id");
                JSONObject tileInfo = new JSONObject();
                try {
                    tileInfo.put("name", label);
                    tileInfo.put("shop_id", publishedBusinessId);
                } catch (Exception ignored) {
                }
                ShowcaseTile tile = new ShowcaseTile(this, communityStrip, tileInfo, false, true,
                        imageBitmap, () -> new CabinetUi.DialogBuilder(this)
                        .setTitle(label).setMessage("این نمونه فقط برای الهام است. برای طراحی، عکس یا پلان خودتان و تأیید هزینه لازم است.")
                        .setNegativeButton("بستن", null)
                        .setPositiveButton("طراحی با این سبک", (dialog, which) -> applyInspiration(style))
                        .show(), () -> ParvazStorefront.open(this, publishedBusinessId, "", null),
                        () -> {}, () -> {});
                communityStrip.addView(tile.view);
                // One extra shop lookup is sent per card that names a positive business id.
                if (publishedBusinessId > 0) {
                    com.android.volley.toolbox.StringRequest shopRequest =
                            new com.android.volley.toolbox.StringRequest(Request.Method.POST,
                            "https://www.app-backend.example/api/v1/cabinet_market/gallery_shop.php",
                            shopBody -> {
                                // The shop reply may arrive after a newer refresh, after the
                                // activity is destroyed, after leaving the gallery screen, or
                                // after the account changes. In all of these cases the tile is
                                // left unchanged.
                                if (generation != galleryGeneration || destroyed || !galleryHome
                                        || !sameDraftAccount()) return;
                                try {
                                    JSONObject shopResponse = new JSONObject(shopBody);
                                    if (shopResponse.optInt("status") == 1) {
                                        tile.bindDesignShop(shopResponse.optJSONObject("shop"));
                                    }
                                } catch (Exception ignored) {
                                }
                            }, ignored -> {
                            }) {
                        @Override
                        protected java.util.Map<String, String> getParams() {
                            return java.util.Collections.singletonMap(
                                    "business_id", String.valueOf(publishedBusinessId));
                        }
                    };
                    // All shop lookups share requestTag so they can be cancelled as a group.
                    shopRequest.setTag(requestTag);
                    shopRequest.setShouldCache(false);
                    // 15 s timeout, no retries. A failed lookup just leaves the card without shop
                    // details.
                    shopRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                            15_000, 0, 1f));
                    queue.add(shopRequest);
                }
                // The strip is only shown once at least one card was added. A reply with no usable
                // items keeps it hidden.
                if (communityHeading != null) communityHeading.setVisibility(View.VISIBLE);
                if (communityScroller != null) communityScroller.setVisibility(View.VISIBLE);
            }
        }, error -> {
            // Only the generation is checked here, so an error from the current refresh clears the
            // strip even after leaving the gallery screen.
            if (generation != galleryGeneration) return;
            communityStrip.removeAllViews();
            if (communityHeading != null) communityHeading.setVisibility(View.GONE);
            if (communityScroller != null) communityScroller.setVisibility(View.GONE);
        });
    }

    private String galleryStyle(String style) {
        switch (style) {
            case "classic": return "کلاسیک";
            case "neoclassic": return "نئوکلاسیک";
            case "modern": return "مدرن";
            case "minimal": return "مینیمال";
            default: return "سفارشی";
        }
    }

    private void showMyPublications() {
        rawRequest(Request.Method.GET, "gallery.php?action=mine", null, response -> {
            JSONArray items = response.optJSONArray("items");
            if (items == null || items.length() == 0) {
                toast("طرح منتشرشده\u200cای ندارید.");
                return;
            }
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            // ids and labels are filled together so the dialog's `which` indexes both lists.
            for (int index = 0; index < items.length(); index++) {
                JSONObject item = items.optJSONObject(index);
                if (item == null) continue;
                String id = item.optString("job_id");
                if (!id.matches("[a-f0-9]{32}")) continue;
                JSONObject loadedJob = jobById(id);
                // Jobs not loaded locally are labelled by the first 8 characters of their id.
                String name = loadedJob == null ? "طرح " + id.substring(0, 8)
                        : loadedJob.optString("project_name", "طرح");
                ids.add(id);
                labels.add(name + " — " + CabinetUi.digits(item.optString("published_at")));
            }
            // If every entry was rejected, the method returns without the "no publications" toast.
            if (ids.isEmpty()) return;
            new CabinetUi.DialogBuilder(this).setTitle("انتشارهای من • انتخاب برای لغو")
                    .setItems(labels.toArray(new String[0]), (picker, which) -> confirmRevoke(ids.get(which)))
                    .setNegativeButton("بستن", null)
                    .show();
        }, error -> toast("گالری کاربران در دسترس نیست."));
    }

    private void confirmRevoke(String jobId) {
        new CabinetUi.DialogBuilder(this).setTitle("لغو انتشار")
                .setMessage("این طرح از گالری حذف می\u200cشود، اما پروژه و اعتبار شما تغییر نمی\u200cکند. نسخه\u200cهایی که دیگران قبلاً دیده یا ذخیره کرده\u200cاند قابل پس\u200cگرفتن نیستند.")
                .setNegativeButton("انصراف", null)
                .setPositiveButton("لغو انتشار", (dialog, which) -> changePublication(jobId, false)).show();
    }

    private void publicationDialog() {
        // Publishing needs a finished result for the job that is both loaded and selected, and no
        // publication change in progress.
        if (galleryChanging || loadedId == null || !loadedId.equals(selectedId) || resultJpeg == null) return;
        String jobId = loadedId;
        rawRequest(Request.Method.GET, "gallery.php?action=mine", null, response -> {
            // The selection can change while the request runs. The captured jobId is checked again
            // here and again when consent is given.
            if (!jobId.equals(loadedId) || !jobId.equals(selectedId)) return;
            JSONArray items = response.optJSONArray("items");
            boolean published = false;
            if (items != null) for (int index = 0; index < items.length(); index++) {
                JSONObject item = items.optJSONObject(index);
                if (item != null && jobId.equals(item.optString("job_id"))) { published = true; break; }
            }
            if (published) {
                publishedOptions(jobId);
                return;
            }
            new CabinetUi.DialogBuilder(this).setTitle("رضایت برای انتشار عمومی در برنامه")
                    .setMessage("فقط تصویر نهایی همین طرح برای سایر کاربران برنامه نمایش داده می\u200cشود. عکس اولیه، شماره موبایل، نام مشتری و توضیحات منتشر نمی\u200cشوند. تأیید می\u200cکنم حق انتشار تصویر را دارم و تصویر فاقد اطلاعات شخصی یا محرمانه است. امکان لغو انتشار از بخش انتشارهای من وجود دارد؛ حذف نسخه\u200cهای قبلاً ذخیره\u200cشده توسط دیگران ممکن نیست.")
                    .setNegativeButton("خصوصی بماند", null).setPositiveButton("انتشار طرح", (dialog, which) -> {
                if (jobId.equals(loadedId) && jobId.equals(selectedId)) changePublication(jobId, true);
            }).show();
        }, error -> toast("وضعیت انتشار قابل دریافت نیست."));
    }

    private void publishedOptions(String jobId) {
        new CabinetUi.DialogBuilder(this).setTitle("مدیریت انتشار طرح")
                .setItems(new String[]{"اتصال فروشگاه پرواز به پشت کارت", "حذف ارتباط فروشگاه از طرح", "لغو انتشار طرح"},
                        (dialog, which) -> {
                    // Position 1 passes null to remove the shop link. Any other position past 1
                    // asks to revoke.
                    if (which == 0) chooseGalleryShop(jobId);
                    else if (which == 1) applyGalleryShop(jobId, null);
                    else confirmRevoke(jobId);
                }).setNegativeButton("بستن", null).show();
    }

}
