/*
 * Loads one business's public profile and builds its screen from the reply. onCreate checks the
 * id, reads the session credentials and builds a fixed header above an empty body; load then fills
 * that body through render. Every request starts from params(), which holds the business id,
 * username and api key. post() adds the status-1 check used for follow status, follow toggle and
 * share. Follow state lives in following and followersCount: the card sets it, the status reply
 * refines it and each successful toggle rewrites it, while renderFollow redraws btnFollow, which
 * exists only once render has run.
 */
package com.example.myapplication;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * A store's public page (business/public_card.php): header, call, directions, verification,
 * Enamad, follow, share, and its products and services. Opened with a cabinet job, it also offers
 * to send that design job to this business.
 */
public class PublicBusinessCardActivity extends BaseActivity {

    /**
     * Shared by load and every post call; it must be set before load runs.
     */
    private RequestQueue queue;
    private int businessId;
    /**
     * Starts as the intent's name and is replaced by the server's name in render; the share
     * fallback, the verification screen and the catalog intents all read it afterwards.
     */
    private String businessName = "";
    /**
     * When non-empty, the design-request button is added to the header.
     */
    private String cabinetJob = "";
    private String username = "";
    private String apiKey = "";
    /**
     * Set from the card in render, then overwritten by applyFollow whenever a status or toggle
     * reply succeeds.
     */
    private boolean following;
    private int followersCount;

    private LinearLayout body;
    private ProgressBar progress;
    private TextView txtName;
    /**
     * Null until render creates it, so renderFollow and applyFollow may only run after a
     * successful load.
     */
    private MaterialButton btnFollow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        businessId = getIntent().getIntExtra("business_id", 0);
        businessName = PlainViews.clean(getIntent().getStringExtra("business_name"));
        cabinetJob = PlainViews.clean(getIntent().getStringExtra("cabinet_job"));
        // A missing extra reads as 0 and fails here too; return keeps the rest of onCreate from
        // running on a finishing activity.
        if (businessId <= 0) {
            Toast.makeText(this, "شناسه کسب‌وکار معتبر نیست", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        SharedPreferences prefs = StorefrontSession.user(this);
        username = PlainViews.clean(prefs.getString("username", ""));
        apiKey = PlainViews.clean(prefs.getString("api_key", ""));
        queue = ParvazRequestQueue.get(this);

        LinearLayout root = PlainViews.screen(this);
        // Shows the name from the intent at once; render later replaces it with the server's name.
        txtName = PlainViews.text(root, businessName, 20, true);
        if (!cabinetJob.isEmpty()) {
            PlainViews.button(root, "درخواست طراحی از این کسب‌وکار",
                    v -> StorefrontSession.requestDesign(this, cabinetJob, businessId));
        }
        progress = new ProgressBar(this);
        root.addView(progress);
        body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        root.addView(body);
        // Runs last because the reply writes into body and hides progress.
        load();
    }

    private void load() {
        StringRequest request = new StringRequest(Request.Method.POST, PublicBusinessCardEndpoints.get(this),
                response -> {
                    // Hidden on every reply path, including the failure branches below.
                    progress.setVisibility(View.GONE);
                    try {
                        JSONObject root = new JSONObject(response);
                        JSONObject business = root.optJSONObject("business");
                        // Both status 1 and a business object are needed; otherwise the server's
                        // message, or a fallback text, becomes the only body line.
                        if (root.optInt("status") != 1 || business == null) {
                            PlainViews.text(body, root.optString("message", "اطلاعات این کسب‌وکار در دسترس نیست"), 14, false);
                            return;
                        }
                        render(business);
                    } catch (Exception e) {
                        PlainViews.text(body, "پاسخ سرور قابل پردازش نیست", 14, false);
                    }
                },
                error -> {
                    progress.setVisibility(View.GONE);
                    PlainViews.text(body, NetworkErrorUi.message(error), 14, false);
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params();
            }
        };
        // Not cached, so each opening shows current data.
        request.setShouldCache(false);
        queue.add(request);
    }

    private void render(JSONObject business) {
        // The name is taken from business_name, then name, then the current value; with only name
        // "X" in the reply, the header becomes "X".
        businessName = PlainViews.clean(business.optString("business_name", business.optString("name", businessName)));
        txtName.setText(businessName);
        String logo = PlainViews.clean(business.optString("logo_url"));
        // logo_url wins, and the logo path is resolved through ApiConfig.media only when it is
        // empty; no image view is added if both give nothing.
        if (logo.isEmpty()) logo = ApiConfig.media(this, PlainViews.clean(business.optString("logo")));
        if (!logo.isEmpty()) {
            ImageView image = new ImageView(this);
            body.addView(image, new LinearLayout.LayoutParams(PlainViews.dp(this, 96), PlainViews.dp(this, 96)));
            ParvazImageCache.load(image, logo, "", 400, 400, ImageView.ScaleType.CENTER_CROP, null, null);
        }
        for (String key : new String[]{"title", "category_title", "description"}) {
            String value = PlainViews.clean(business.optString(key));
            if (!value.isEmpty()) PlainViews.text(body, value, 14, false);
        }
        // Blank parts are dropped before joining: province "A", city "", address "B" gives "A، B",
        // and all blank gives an empty string and no line.
        String place = String.join("، ", nonEmpty(business.optString("province"), business.optString("city"),
                business.optString("address")));
        if (!place.isEmpty()) PlainViews.text(body, "نشانی: " + place, 14, false);

        String mobile = PlainViews.clean(business.optString("mobile"));
        // The mobile number is preferred, and the landline is used only when no mobile is given.
        String phone = mobile.isEmpty() ? PlainViews.clean(business.optString("phone")) : mobile;
        if (!phone.isEmpty()) {
            // ACTION_DIAL only fills the dialer with the number and does not place the call.
            PlainViews.button(body, "تماس " + PersianDateUi.faDigits(phone),
                    v -> start(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)), "شماره‌گیر در دسترس نیست"));
        }
        double lat = business.optDouble("latitude", Double.NaN);
        double lng = business.optDouble("longitude", Double.NaN);
        // Both coordinates must be present and away from zero, so a 0 latitude or longitude counts
        // as no location. Locale.US keeps a dot as the decimal separator: 35.6892 is written as
        // 35.6892000.
        if (!Double.isNaN(lat) && !Double.isNaN(lng) && Math.abs(lat) > 0.000001d && Math.abs(lng) > 0.000001d) {
            Uri geo = Uri.parse(String.format(Locale.US, "geo:0,0?q=%.7f,%.7f", lat, lng));
            PlainViews.button(body, "مسیریابی", v -> start(Intent.createChooser(
                    new Intent(Intent.ACTION_VIEW, geo), "انتخاب برنامه مسیریاب"), "برنامه مسیریاب سازگار روی گوشی پیدا نشد."));
        }

        JSONObject badges = business.optJSONObject("verification_badges");
        // Unless badges exist and known is 1, a generic label is shown, yet the button still opens
        // the details screen with the same badges, which may be null.
        boolean known = badges != null && badges.optInt("known", 0) == 1;
        // With identity 1, license 0 and enamad 1, the label lists only the identity and Enamad
        // marks.
        PlainViews.button(body, !known ? "وضعیت احراز نامشخص"
                        : "احراز: " + (badges.optInt("identity", 0) == 1 ? "هویت ✓ " : "")
                        + (badges.optInt("license", 0) == 1 ? "مجوز ✓ " : "")
                        + (badges.optInt("enamad", 0) == 1 ? "اینماد ✓" : ""),
                v -> VerificationDetailsActivity.open(this, businessName, badges, true, null));
        String enamad = EnamadOfficialLink.verifiedProfile(business.optString("enamad_url"));
        // The button appears only when verifiedProfile returns a non-empty link.
        if (!enamad.isEmpty()) {
            PlainViews.button(body, "نماد اعتماد الکترونیکی (اینماد)",
                    v -> start(new Intent(Intent.ACTION_VIEW, Uri.parse(enamad)), "مرورگر در دسترس نیست"));
        }

        following = business.optInt("is_following", 0) == 1;
        // A negative count from the server is shown as 0.
        followersCount = Math.max(0, business.optInt("followers_count", 0));
        btnFollow = PlainViews.button(body, "", v -> toggleFollow());
        renderFollow();
        // The card's follow state is shown first; signed-in users then get it refreshed through
        // the status request.
        if (!apiKey.isEmpty()) post(FollowEndpoints.status(this), params(), this::applyFollow);
        PlainViews.button(body, "اشتراک‌گذاری", v -> share());

        // Both intents are built here, so they carry businessName as it stands after render.
        Intent products = catalogIntent(PublicProductsActivity.class, business);
        PlainViews.button(body, "محصولات", v -> startActivity(products));
        Intent services = catalogIntent(PublicServicesActivity.class, business);
        PlainViews.button(body, "خدمات", v -> startActivity(services));
    }

    /**
     * Passes both logo fields, so the target screen gets both values from the card.
     */
    private Intent catalogIntent(Class<?> screen, JSONObject business) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("business_id", businessId);
        intent.putExtra("business_name", businessName);
        intent.putExtra("logo_url", PlainViews.clean(business.optString("logo_url")));
        intent.putExtra("logo", PlainViews.clean(business.optString("logo")));
        return intent;
    }

    private void renderFollow() {
        btnFollow.setText((following ? "دنبال می‌کنید" : "دنبال کردن") + " • "
                + PersianDateUi.faDigits(String.valueOf(followersCount)) + " دنبال‌کننده");
    }

    private void applyFollow(JSONObject root) {
        // A field missing from the reply keeps the current value, so a partial reply changes only
        // what it contains.
        following = root.optInt("is_following", following ? 1 : 0) == 1;
        followersCount = Math.max(0, root.optInt("followers_count", followersCount));
        renderFollow();
    }

    private void toggleFollow() {
        // Guests are sent to login and no request is made.
        if (apiKey.isEmpty()) {
            StorefrontSession.login(this);
            return;
        }
        Map<String, String> params = params();
        // The action follows the current state, and the state changes only when the reply
        // succeeds, not on the tap.
        params.put("action", following ? "unfollow" : "follow");
        post(FollowEndpoints.toggle(this), params, root -> {
            applyFollow(root);
            // Read after applyFollow, so the event reports the server's new state.
            CardsRefreshBus.notifyChanged(this, businessId, following ? "followed" : "unfollowed");
            FeedRefreshBus.notifyChanged(this);
        });
    }

    /** Shares the business link that share/info.php gives, through the system share sheet. */
    private void share() {
        // Adds the target fields to the shared base parameters.
        Map<String, String> params = params();
        params.put("target_type", "business");
        params.put("target_id", String.valueOf(businessId));
        post(ShareEndpoints.info(this), params, root -> {
            String text = PlainViews.clean(root.optString("share_text"));
            // Falls back to the name and share_url on separate lines when the server gives no
            // share_text.
            if (text.isEmpty()) text = businessName + "\n" + PlainViews.clean(root.optString("share_url"));
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, text);
            start(Intent.createChooser(send, "اشتراک‌گذاری"), "برنامه‌ای برای اشتراک‌گذاری پیدا نشد");
        });
    }

    /**
     * Called only for a reply whose status is 1.
     */
    private interface Reply {
        void onSuccess(JSONObject root);
    }

    /** Posts the form; a status other than 1 shows the server's message, errors a toast. */
    private void post(String url, Map<String, String> params, Reply reply) {
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject root = new JSONObject(response);
                if (root.optInt("status") != 1) {
                    Toast.makeText(this, root.optString("message", "انجام نشد"), Toast.LENGTH_LONG).show();
                    return;
                }
                reply.onSuccess(root);
            } catch (Exception e) {
                Toast.makeText(this, "پاسخ سرور قابل پردازش نیست", Toast.LENGTH_LONG).show();
            }
        }, error -> {
            // Network failures only show a toast; the caller's state is left unchanged.
            NetworkErrorUi.show(this, error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the map the caller built, including any extra keys it added.
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * A new map on each call, so keys added by one caller never leak into another request.
     * Signed-out users send their stored, cleaned values.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("business_id", String.valueOf(businessId));
        params.put("username", username);
        params.put("api_key", apiKey);
        return params;
    }

    /**
     * ActivityNotFoundException and SecurityException become a toast with the caller's text
     * instead of a crash.
     */
    private void start(Intent intent, String failure) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, failure, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps the cleaned values in their original order and skips any that clean to empty.
     */
    private static List<String> nonEmpty(String... values) {
        List<String> result = new ArrayList<>();
        for (String value : values) if (!PlainViews.clean(value).isEmpty()) result.add(PlainViews.clean(value));
        return result;
    }
}
