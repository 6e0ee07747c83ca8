/*
 * Shows one business's public service catalog. It reads the business id and optional focus targets
 * from the launching Intent, paints any cached catalog at once, then posts to the public services
 * endpoint and replaces the list with the server reply. Cached and fresh payloads both go through
 * applyServicePayload, which redraws the header, rebuilds the category chip row and filters the
 * adapter, so services, serviceCategories and selectedServiceCategoryId are the shared state every
 * render step reads. Adapter callbacks route taps to a detail dialog, booking, a request screen,
 * an optimistic like toggle or a comments dialog, all on one shared Volley queue.
 */
package com.example.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.myapplication.adapter.PublicServiceAdapter;
import com.example.myapplication.model.ProductCategoryItem;
import com.example.myapplication.model.PublicServiceItem;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicServicesActivity extends BaseActivity {

    private Toolbar toolbar;
    private ImageView imgBusinessLogo;
    private TextView txtBusinessLogoFallback;
    private TextView txtBusinessName;
    private TextView txtEmpty;
    private View scrollServiceCategories;
    private LinearLayout layoutServiceCategories;
    private RecyclerView recyclerServices;
    private View progress;

    private RequestQueue queue;
    private PublicServiceAdapter adapter;

    /**
     * Zero means no business; onCreate closes the screen when this is still at or below zero after
     * the Intent is read.
     */
    private int businessId = 0;
    private String businessName = "";

    private boolean selfTestMode = false;
    /**
     * Part of the cache key, so preview and public catalogs are cached apart; when true, getParams
     * sends owner_preview with the owner credentials.
     */
    private boolean ownerPreview = false;
    /**
     * Service to open automatically once fresh data arrives; zero or less means none.
     */
    private int focusServiceId = 0;
    /**
     * Category chip to preselect each time a payload is applied; -1 selects the all chip.
     */
    private int focusServiceCategoryId = -1;
    /**
     * Set after the focused service opens, so later payloads do not open it again.
     */
    private boolean focusServiceHandled = false;
    /**
     * Makes the focused service open its comments dialog instead of the detail dialog; cleared
     * after first use.
     */
    private boolean openFocusComments = false;
    private String ownerUsername = "";
    private String ownerApiKey = "";
    private String viewerUsername = "";
    private String viewerApiKey = "";
    private boolean fromFeed = false;
    private String businessLogoUrl = "";
    private String businessLogoPath = "";
    /**
     * Built from the business id, preview flag, viewer and feed origin, so each combination reads
     * and writes its own cached catalog.
     */
    private String cacheKey = "";

    /**
     * Full unfiltered list; the adapter only ever receives a filtered copy built in
     * applyServiceCategoryFilter.
     */
    private final ArrayList<PublicServiceItem> services = new ArrayList<>();
    private final ArrayList<ProductCategoryItem> serviceCategories = new ArrayList<>();
    /**
     * Keyed by category id, with -1 for the all chip, in insertion order, so chip styles can be
     * refreshed without touching the layout.
     */
    private final LinkedHashMap<Integer, MaterialButton> serviceCategoryButtons = new LinkedHashMap<>();
    /**
     * -1 means no category filter.
     */
    private int selectedServiceCategoryId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pv5_activity_public_services);
        StorefrontInsets.apply(this);

        // Use the shared app-wide request queue.
        queue = ParvazRequestQueue.get(this);

        // Order matters: views must exist before readIntent renders the header, and setupRecycler
        // must create the adapter before any payload is applied.
        initViews();
        readIntent();
        setupToolbar();
        setupRecycler();

        // This check runs after readIntent because that is where businessId is filled; with no
        // valid id no request is ever sent.
        if (businessId <= 0) {
            showMessage("شناسه کسب‌وکار معتبر نیست");
            finish();
            return;
        }

        loadServices();
    }

    private void initViews() {
        toolbar = findViewById(R.id.pv5_toolbar);
        imgBusinessLogo = findViewById(R.id.pv5_imgBusinessLogo);
        txtBusinessLogoFallback = findViewById(R.id.pv5_txtBusinessLogoFallback);
        txtBusinessName = findViewById(R.id.pv5_txtBusinessName);
        txtEmpty = findViewById(R.id.pv5_txtEmpty);
        scrollServiceCategories = findViewById(R.id.pv5_scrollServiceCategories);
        layoutServiceCategories = findViewById(R.id.pv5_layoutServiceCategories);
        recyclerServices = findViewById(R.id.pv5_recyclerServices);
        progress = findViewById(R.id.pv5_progress);
    }

    /**
     * Missing extras fall back to 0, -1 or false, and each of these means no focus and no feed
     * origin.
     */
    private void readIntent() {
        businessId = getIntent().getIntExtra("business_id", 0);
        focusServiceId = getIntent().getIntExtra("focus_service_id", 0);
        focusServiceCategoryId = getIntent().getIntExtra("focus_service_category_id", -1);
        focusServiceHandled = false;
        openFocusComments = getIntent().getBooleanExtra("open_focus_comments", false);
        fromFeed = getIntent().getBooleanExtra("from_feed", false);
        selfTestMode = false;
        ownerPreview = false;

        // Viewer credentials are null-safe and trimmed; an empty username or key keeps likes and
        // view reports from being sent and leaves them out of the catalog request.
        SharedPreferences prefs = StorefrontSession.user(this);
        viewerUsername = safeText(prefs.getString("username", ""));
        viewerApiKey = safeText(prefs.getString("api_key", ""));

        if (ownerPreview) {
            SharedPreferences sp = StorefrontSession.user(this);
            ownerUsername = sp.getString("username", "");
            ownerApiKey = sp.getString("api_key", "");

            ownerUsername = ownerUsername == null ? "" : ownerUsername.trim();
            ownerApiKey = ownerApiKey == null ? "" : ownerApiKey.trim();

            if (ownerUsername.isEmpty() || ownerApiKey.isEmpty()) {
                ownerPreview = false;
            }
        }

        // Each logo field accepts two extra names; the first non-empty one wins, so an empty
        // logo_url with business_logo_url set gives the latter.
        businessName = getIntent().getStringExtra("business_name");
        if (businessName == null) businessName = "";
        businessLogoUrl = safeText(getIntent().getStringExtra("logo_url"));
        if (businessLogoUrl.isEmpty()) businessLogoUrl = safeText(getIntent().getStringExtra("business_logo_url"));
        businessLogoPath = safeText(getIntent().getStringExtra("logo"));
        if (businessLogoPath.isEmpty()) businessLogoPath = safeText(getIntent().getStringExtra("business_logo"));
        // Computed after ownerPreview is settled, because the flag is part of the key.
        cacheKey = BusinessCatalogCache.keyFor(businessId, ownerPreview, viewerUsername, fromFeed);
        renderBusinessHeader();
    }

    private void setupToolbar() {
        toolbar.setNavigationOnClickListener(v -> finish());
        // The logo card is optional in the layout, hence the null check; tapping it opens the
        // business card screen for this id and name.
        View card = findViewById(R.id.pv5_cardBusinessLogo);
        if (card != null) {
            card.setOnClickListener(v -> {
                if (businessId <= 0) return;
                Intent intent = new Intent(this, PublicBusinessCardActivity.class);
                intent.putExtra("business_id", businessId);
                intent.putExtra("business_name", businessName);
                startActivity(intent);
            });
        }
    }

    private void setupRecycler() {
        recyclerServices.setLayoutManager(new LinearLayoutManager(this));

        // Each adapter callback forwards to a method of this activity, so the adapter holds no
        // network or navigation logic.
        adapter = new PublicServiceAdapter(new PublicServiceAdapter.Listener() {
            @Override
            public void onRequest(PublicServiceItem item) {
                openServiceRequest(item);
            }

            @Override
            public void onBooking(PublicServiceItem item) {
                // Booking taps are ignored for services whose booking_enabled value was not 1.
                if (!item.bookingEnabled) return;

                Intent intent = new Intent(PublicServicesActivity.this, ServiceBookingActivity.class);
                intent.putExtra("service_id", item.id);
                intent.putExtra("service_name", item.name);
                startActivity(intent);
            }

            @Override
            public void onServiceClick(PublicServiceItem item) {
                showService(item);
            }

            @Override
            public void onLikeClick(PublicServiceItem item) {
                toggleItemLike(item);
            }

            @Override
            public void onCommentsClick(PublicServiceItem item) {
                showItemComments(item);
            }
        });

        recyclerServices.setAdapter(adapter);
        // Like, view and comment counts are not shown in this list.
        adapter.setSocialMetricsVisible(false);
    }

    /**
     * Cache-first load: a cached payload is painted at once without opening the focused service,
     * and the spinner shows only when nothing was cached.
     */
    private void loadServices() {
        BusinessCatalogCache.ServicePayload cached = BusinessCatalogCache.getServices(this, cacheKey);
        boolean hasCachedServices = cached != null;
        if (hasCachedServices) {
            applyServicePayload(cached, false);
        }
        progress.setVisibility(hasCachedServices ? View.GONE : View.VISIBLE);

        // The response lambdas and getParams capture the local cached payload, so the not_modified
        // branch and the sync_token parameter both refer to what was on screen before the request.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                ApiEndpoints.publicBusinessServices(this),
                response -> {
                    progress.setVisibility(View.GONE);

                    try {
                        JSONObject root = new JSONObject(response);

                        // Any status other than 1 shows the server's message in a dialog and
                        // leaves the current list untouched.
                        if (root.optInt("status") != 1) {
                            showServerMessage(root);
                            return;
                        }
                        // not_modified is honoured only when a cached payload exists; without one
                        // the reply is parsed as a full catalog.
                        if (root.optInt("not_modified", 0) == 1 && cached != null) {
                            // Catalog unchanged: keep the cached payload and only
                            // refresh its sync token.
                            cached.syncToken = safeText(root.optString("sync_token", cached.syncToken));
                            BusinessCatalogCache.putServices(this, cacheKey, cached);
                            return;
                        }

                        // Header values fall back in layers: top-level business_name, then
                        // logo_url or business_logo_url, then the values already held; a nested
                        // business object overrides them when present.
                        String currentBusinessName = safeText(root.optString("business_name", businessName));
                        String currentLogoUrl = safeText(root.optString("logo_url", root.optString("business_logo_url", businessLogoUrl)));
                        String currentLogoPath = safeText(root.optString("logo", root.optString("business_logo", businessLogoPath)));
                        JSONObject publicBusiness = root.optJSONObject("business");
                        if (publicBusiness != null) {
                            currentBusinessName = safeText(publicBusiness.optString("business_name", currentBusinessName));
                            currentLogoUrl = safeText(publicBusiness.optString("logo_url", currentLogoUrl));
                            currentLogoPath = safeText(publicBusiness.optString("logo", currentLogoPath));
                        }

                        // The lists are cleared only after the reply is known to be a full
                        // catalog, so an error reply keeps the old items.
                        services.clear();
                        serviceCategories.clear();
                        selectedServiceCategoryId = -1;

                        JSONArray array = root.optJSONArray("services");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                PublicServiceItem item = new PublicServiceItem();

                                // optInt and optString give 0 and an empty string for missing
                                // keys, so a service without an id gets id 0.
                                item.id = obj.optInt("id");
                                item.businessId = obj.optInt("business_id");
                                item.categoryId = obj.optInt("category_id");
                                item.categoryName = obj.optString("category_name");
                                item.name = obj.optString("name");
                                item.shortDescription = obj.optString("short_description");
                                item.description = obj.optString("description");
                                // Missing fields default to fixed pricing, price 0, a visible
                                // price, no booking, approval booking mode and business location.
                                item.priceType = obj.optString("price_type", "fixed");
                                item.price = obj.optDouble("price", 0);
                                item.discountPrice = obj.optDouble("discount_price", 0);
                                item.priceVisible = obj.optInt("price_visible", 1) == 1;
                                item.imagePath = obj.optString("image_path", "");
                                item.imageVersion = safeText(obj.optString("image_version", ""));
                                // Counts are clamped at zero, so a negative server value never
                                // reaches the UI.
                                item.likeCount = Math.max(0, obj.optInt("like_count", 0));
                            // The server view count is recorded in the viewer's view-count
                            // session, the item takes the value the session reports as best known,
                            // and the session is committed for each item in turn.
                            FeedItemViewCountCache.Session viewSession = FeedItemViewCountCache
                                    .open(this, viewerUsername);
                            viewSession.observeCount(
                                    "service", businessId,
                                    item.id, Math.max(0, obj.optInt("view_count", 0)), -1);
                            item.viewCount = viewSession.bestKnown(
                                    "service", businessId,
                                    item.id, Math.max(0, obj.optInt("view_count", 0)));
                            viewSession.commit();
                                item.commentCount = Math.max(0, obj.optInt("comment_count", 0));
                                item.liked = obj.optInt("is_liked", 0) == 1;
                                item.durationMinutes = obj.optInt("duration_minutes", 0);
                                item.bookingEnabled = obj.optInt("booking_enabled", 0) == 1;
                                item.bookingMode = obj.optString("booking_mode", "approval");
                                item.locationMode = obj.optString("location_mode", "business");
                                item.featured = obj.optInt("is_featured", 0) == 1;

                                services.add(item);
                            }
                        }

                        // Categories are regrouped from the fresh services before the payload is
                        // built, so the cache stores the same chips the screen shows.
                        rebuildServiceCategories();
                        BusinessCatalogCache.ServicePayload updated = new BusinessCatalogCache.ServicePayload();
                        updated.syncToken = safeText(root.optString("sync_token", ""));
                        updated.businessName = currentBusinessName;
                        updated.logoUrl = currentLogoUrl;
                        updated.logoPath = currentLogoPath;
                        updated.services.addAll(services);
                        updated.categories.addAll(serviceCategories);
                        // The new payload is cached before it is applied, and only this path
                        // passes openFocus as true.
                        BusinessCatalogCache.putServices(this, cacheKey, updated);
                        applyServicePayload(updated, true);
                    } catch (Exception e) {
                        // A parse failure only shows a toast.
                        showMessage("خطا در پردازش خدمات");
                    }
                },
                error -> {
                    // Network errors hide the spinner and leave any cached list visible.
                    progress.setVisibility(View.GONE);
                    showVolleyError("خطا در دریافت خدمات", error);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Viewer credentials are sent only as a pair; if either is empty, neither is sent.
                Map<String, String> map = new HashMap<>();
                map.put("business_id", String.valueOf(businessId));
                if (!viewerUsername.isEmpty() && !viewerApiKey.isEmpty()) {
                    map.put("username", viewerUsername);
                    map.put("api_key", viewerApiKey);
                }

                // Added after the viewer pair, so in preview the owner credentials replace them in
                // the map.
                if (ownerPreview) {
                    map.put("owner_preview", "1");
                    map.put("username", ownerUsername);
                    map.put("api_key", ownerApiKey);
                }
                // A non-blank cached token lets the server answer not_modified instead of sending
                // the full list.
                if (cached != null && cached.syncToken != null && !cached.syncToken.trim().isEmpty()) {
                    map.put("sync_token", cached.syncToken.trim());
                }

                return map;
            }
        };

        // Volley's own HTTP cache is bypassed; the catalog is cached through BusinessCatalogCache
        // instead.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * The single render path for cached and fresh payloads. It copies the payload into the shared
     * lists, refreshes view counts, then redraws header, chips and filtered list in that order,
     * because the filter styles the chips that renderServiceCategories has just created.
     */
    private void applyServicePayload(BusinessCatalogCache.ServicePayload payload, boolean openFocus) {
        if (payload == null) return;
        businessName = safeText(payload.businessName);
        businessLogoUrl = safeText(payload.logoUrl);
        businessLogoPath = safeText(payload.logoPath);
        services.clear();
        services.addAll(payload.services);
        // View counts are reread from the session, so items from a cached payload pick up the
        // session's best known count.
        FeedItemViewCountCache.Session viewSession = FeedItemViewCountCache
                .open(this, viewerUsername);
        for (PublicServiceItem item : services) {
            item.viewCount = viewSession.bestKnown(
                    "service", businessId,
                    item.id, item.viewCount);
        }
        serviceCategories.clear();
        serviceCategories.addAll(payload.categories);
        // Reset here; applyServiceCategoryFilter then selects the focus category or -1, so a chip
        // the user picked is replaced on every apply.
        selectedServiceCategoryId = -1;
        renderBusinessHeader();
        renderServiceCategories();
        applyServiceCategoryFilter(focusServiceCategoryId >= 0 ? focusServiceCategoryId : -1);
        if (openFocus) openFocusedServiceIfNeeded();
    }

    /**
     * Shows the first character of the name as a placeholder and hides the image until a logo load
     * succeeds.
     */
    private void renderBusinessHeader() {
        // Guards against calls made before initViews has found the views.
        if (txtBusinessName == null) return;

        String displayName = safeText(businessName);
        // The default label keeps the name non-empty, so substring(0, 1) cannot fail.
        if (displayName.isEmpty()) displayName = "فروشگاه";
        txtBusinessName.setText(displayName);
        txtBusinessLogoFallback.setText(displayName.substring(0, 1));
        txtBusinessLogoFallback.setVisibility(View.VISIBLE);
        imgBusinessLogo.setVisibility(View.GONE);
        imgBusinessLogo.setImageDrawable(null);

        // The full URL is preferred over the relative path.
        String logo = !businessLogoUrl.isEmpty() ? businessLogoUrl : businessLogoPath;
        loadBusinessLogo(logo);
    }

    private void loadBusinessLogo(String path) {
        String url = path;
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            url = ApiConfig.media(this, path);
        }
        // Nothing is requested when the resolved URL is null or blank, so the letter placeholder
        // stays.
        if (url == null || url.trim().isEmpty()) return;

        // The image replaces the placeholder only in the success callback, and not once the
        // activity is finishing.
        ParvazImageCache.load(imgBusinessLogo, url, "", 600, 600,
                ImageView.ScaleType.CENTER_CROP, () -> {
                    if (isFinishing()) return;
                    imgBusinessLogo.setVisibility(View.VISIBLE);
                    txtBusinessLogoFallback.setVisibility(View.GONE);
                }, null);
    }

    /**
     * Groups services by category id in first-seen order and counts them, folding negative ids
     * into 0. For example ids 3, 3 and -5 give two chips: 3 with a count of 2 and 0 with a count
     * of 1. Each group keeps the name of its first item, and blank names get a default label.
     */
    private void rebuildServiceCategories() {
        LinkedHashMap<Integer, ProductCategoryItem> grouped = new LinkedHashMap<>();
        for (PublicServiceItem item : services) {
            int id = Math.max(0, item.categoryId);
            String name = safeText(item.categoryName);
            if (name.isEmpty()) name = "سایر خدمات";
            ProductCategoryItem category = grouped.get(id);
            if (category == null) {
                category = new ProductCategoryItem(id, name, "", 0, true);
                grouped.put(id, category);
            }
            category.setProductCount(category.getProductCount() + 1);
        }
        serviceCategories.clear();
        serviceCategories.addAll(grouped.values());
    }

    /**
     * The row is hidden and no chips are made when there are no services; otherwise the all chip
     * with id -1 comes first.
     */
    private void renderServiceCategories() {
        layoutServiceCategories.removeAllViews();
        serviceCategoryButtons.clear();
        scrollServiceCategories.setVisibility(services.isEmpty() ? View.GONE : View.VISIBLE);
        if (services.isEmpty()) return;
        addServiceCategoryButton(-1, "همه");
        for (ProductCategoryItem category : serviceCategories) {
            addServiceCategoryButton(category.getId(), category.getName());
        }
        updateServiceCategoryStyles();
    }

    /**
     * Sizes go through dp so chips look the same across densities; each chip's id is kept both in
     * its click handler and in the style map.
     */
    private void addServiceCategoryButton(int categoryId, String text) {
        MaterialButton button = new MaterialButton(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(42));
        params.setMarginEnd(dp(7));
        button.setLayoutParams(params);
        button.setMinWidth(dp(78));
        button.setMinimumWidth(dp(78));
        button.setInsetTop(0);
        button.setInsetBottom(0);
        button.setCornerRadius(dp(21));
        button.setStrokeWidth(dp(1));
        button.setGravity(Gravity.CENTER);
        button.setAllCaps(false);
        button.setTextSize(13);
        button.setMaxLines(1);
        button.setText(safeText(text));
        button.setOnClickListener(v -> applyServiceCategoryFilter(categoryId));
        layoutServiceCategories.addView(button);
        serviceCategoryButtons.put(categoryId, button);
    }

    /**
     * A negative id keeps every service; any other id keeps services whose category id, clamped at
     * zero as in rebuildServiceCategories, matches. So chip 0 shows services with id 0 or below.
     */
    private void applyServiceCategoryFilter(int categoryId) {
        selectedServiceCategoryId = categoryId;
        ArrayList<PublicServiceItem> filtered = new ArrayList<>();
        for (PublicServiceItem item : services) {
            if (categoryId >= 0 && Math.max(0, item.categoryId) != categoryId) continue;
            filtered.add(item);
        }
        adapter.setItems(filtered);
        boolean empty = filtered.isEmpty();
        // The empty text differs between the all view and a single category.
        txtEmpty.setText(categoryId < 0 ? "خدمتی ثبت نشده است." : "در این دسته هنوز خدمتی ثبت نشده است.");
        txtEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerServices.setVisibility(empty ? View.GONE : View.VISIBLE);
        updateServiceCategoryStyles();
    }

    /**
     * The chip whose key equals selectedServiceCategoryId gets the dark fill and white text; the
     * rest get a white fill, dark text and a gray outline. If no key matches, every chip looks
     * unselected.
     */
    private void updateServiceCategoryStyles() {
        int selectedColor = Color.parseColor("#1D245F");
        int whiteColor = Color.parseColor("#FFFFFF");
        int primaryColor = Color.parseColor("#37474F");
        int grayColor = Color.parseColor("#D7DBE2");
        for (Map.Entry<Integer, MaterialButton> entry : serviceCategoryButtons.entrySet()) {
            // The Integer key is unboxed against the int field, so this compares values, not
            // references.
            boolean selected = entry.getKey() == selectedServiceCategoryId;
            MaterialButton button = entry.getValue();
            button.setBackgroundTintList(ColorStateList.valueOf(selected ? selectedColor : whiteColor));
            button.setTextColor(selected ? Color.WHITE : primaryColor);
            button.setStrokeColor(ColorStateList.valueOf(selected ? selectedColor : grayColor));
        }
    }

    /**
     * Converts dp to whole pixels by rounding: 42 dp at density 2.625 is 110.25, which rounds to
     * 110.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }


    /**
     * Runs only after fresh data, at most once per screen, and only when the focus id appears in
     * the loaded list.
     */
    private void openFocusedServiceIfNeeded() {
        if (focusServiceHandled || focusServiceId <= 0 || services.isEmpty()) {
            return;
        }

        for (int i = 0; i < services.size(); i++) {
            PublicServiceItem item = services.get(i);
            if (item != null && item.id == focusServiceId) {
                focusServiceHandled = true;
                final int targetPosition = i;
                // Posted so the scroll and dialog run after the list update just made, not inside
                // the network callback.
                recyclerServices.post(() -> {
                    recyclerServices.smoothScrollToPosition(targetPosition);
                    if (openFocusComments) {
                        // Cleared so that later taps open the detail dialog as usual.
                        openFocusComments = false;
                        showItemComments(item);
                    } else {
                        showService(item);
                    }
                });
                return;
            }
        }
    }

    /**
     * Records a view first, then builds the dialog text from the category, the long description or
     * else the short one, and the duration, each only when present.
     */
    private void showService(PublicServiceItem item) {
        trackItemView(item);
        StringBuilder message = new StringBuilder();

        if (item.categoryName != null && !item.categoryName.trim().isEmpty()) {
            message.append("دسته‌بندی: ").append(item.categoryName).append("\n\n");
        }

        if (item.description != null && !item.description.trim().isEmpty()) {
            message.append(item.description);
        } else if (item.shortDescription != null && !item.shortDescription.trim().isEmpty()) {
            message.append(item.shortDescription);
        }

        if (item.durationMinutes > 0) {
            // The separator is added only when earlier text exists, so a message with only a
            // duration has no leading blank lines.
            if (message.length() > 0) message.append("\n\n");
            message.append("مدت تقریبی: ").append(item.durationMinutes).append(" دقیقه");
        }

        androidx.appcompat.app.AlertDialog.Builder builder =
                new GlassAlertDialog.Builder(this);

        builder.setTitle(item.name);

        if (message.length() > 0) {
            builder.setMessage(message.toString());
        }

        // With booking on, booking is the positive button and the request moves to neutral;
        // otherwise the request is the positive button.
        if (item.bookingEnabled) {
            builder.setPositiveButton("رزرو زمان", (d, w) -> {
                Intent intent = new Intent(PublicServicesActivity.this, ServiceBookingActivity.class);
                intent.putExtra("service_id", item.id);
                intent.putExtra("service_name", item.name);
                startActivity(intent);
            });
            builder.setNeutralButton("درخواست خدمت", (d, w) -> openServiceRequest(item));
            builder.setNegativeButton("بستن", null);
        } else {
            builder.setPositiveButton("درخواست خدمت", (d, w) -> openServiceRequest(item));
            builder.setNegativeButton("بستن", null);
        }

        builder.show();
    }

    /**
     * Optimistic like toggle: state and count flip at once, then the server's values are kept on
     * success, or the saved ones are restored on a non-1 status, a parse error or a network error.
     * For example liked false with 4 likes shows liked with 5 right away, and a failure puts back
     * false and 4. Viewers without credentials and items without a valid id are ignored.
     */
    private void toggleItemLike(PublicServiceItem item) {
        if (item == null || item.id <= 0
                || viewerUsername.isEmpty() || viewerApiKey.isEmpty()) {
            return;
        }
        final boolean previousLiked = item.liked;
        final int previousCount = item.likeCount;
        item.liked = !previousLiked;
        // Clamped, so unliking at a count of 0 stays at 0.
        item.likeCount = Math.max(0, previousCount + (item.liked ? 1 : -1));
        adapter.notifyDataSetChanged();

        StringRequest request = new StringRequest(Request.Method.POST,
                ItemSocialEndpoints.like(this), response -> {
            try {
                JSONObject root = new JSONObject(response);
                if (root.optInt("status", 0) != 1) {
                    item.liked = previousLiked;
                    item.likeCount = previousCount;
                } else {
                    // Server fields take priority; is_liked falls back to liked, then to the
                    // optimistic value.
                    item.liked = root.optInt("is_liked",
                            root.optInt("liked", item.liked ? 1 : 0)) == 1;
                    item.likeCount = Math.max(0,
                            root.optInt("like_count", item.likeCount));
                    item.commentCount = Math.max(0,
                            root.optInt("comment_count", item.commentCount));
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                item.liked = previousLiked;
                item.likeCount = previousCount;
                adapter.notifyDataSetChanged();
            }
        }, error -> {
            item.liked = previousLiked;
            item.likeCount = previousCount;
            adapter.notifyDataSetChanged();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = itemSocialParams(item);
                // The action comes from the state before the tap, because the item itself has
                // already been flipped.
                params.put("action", previousLiked ? "unlike" : "like");
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Refreshes the item's view count from the session, then sends a view report only if
     * beginReport allows it; a non-1 status, an unreadable reply or a network error is passed back
     * through reportFailed.
     */
    private void trackItemView(PublicServiceItem item) {
        if (item == null || item.id <= 0
                || viewerUsername.isEmpty() || viewerApiKey.isEmpty()) {
            return;
        }
        FeedItemViewCountCache.Session viewSession = FeedItemViewCountCache
                .open(this, viewerUsername);
        item.viewCount = viewSession.bestKnown(
                "service", businessId,
                item.id, item.viewCount);
        // When beginReport returns false, no request is sent.
        if (!FeedItemViewCountCache.beginReport(this, viewerUsername,
                "service", businessId, item.id)) {
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST,
                ItemSocialEndpoints.view(this), response -> {
            try {
                JSONObject root = new JSONObject(response);
                if (root.optInt("status", 0) != 1) {
                    FeedItemViewCountCache.reportFailed(this, viewerUsername,
                            "service", businessId, item.id);
                }
            } catch (Exception ignored) {
                FeedItemViewCountCache.reportFailed(this, viewerUsername,
                        "service", businessId, item.id);
            }
        }, error -> FeedItemViewCountCache.reportFailed(this, viewerUsername,
                "service", businessId, item.id)) {
            @Override
            protected Map<String, String> getParams() {
                return itemSocialParams(item);
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * The dialog reports a new total, which replaces the item's comment count, clamped at zero.
     */
    private void showItemComments(PublicServiceItem item) {
        if (item == null || item.id <= 0) return;
        ItemCommentsDialog.show(this, queue, viewerUsername, viewerApiKey,
                businessId, "service", item.id, item.name,
                totalComments -> {
                    item.commentCount = Math.max(0, totalComments);
                    adapter.notifyDataSetChanged();
                });
    }

    /**
     * Shared body for the like and view endpoints; a new map is built on each call, so callers can
     * add fields such as action.
     */
    private Map<String, String> itemSocialParams(PublicServiceItem item) {
        Map<String, String> params = new HashMap<>();
        params.put("username", viewerUsername);
        params.put("api_key", viewerApiKey);
        params.put("business_id", String.valueOf(businessId));
        params.put("item_type", "service");
        params.put("item_id", String.valueOf(item.id));
        return params;
    }

    /**
     * Null-safe trim used for text read from the Intent, preferences and server replies.
     */
    private static String safeText(String value) {
        return value == null ? "" : value.trim();
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Falls back to a default message when the reply has none; if the reply has the extra key
     * checked below, its value is added after a blank line.
     */
    private void showServerMessage(JSONObject root) {
        String message = root.optString("message", "خطایی رخ داده است");
        if (root.has("__debug_hidden_in_production")) {
            message += "\n\n" + root.optString("__debug_hidden_in_production");
        }

        new GlassAlertDialog.Builder(this)
                .setTitle("پیام")
                .setMessage(message)
                .setPositiveButton("باشه", null)
                .show();
    }

    /**
     * Hands the business and item to the request screen, marked with request_type service.
     */
    private void openServiceRequest(PublicServiceItem item) {
        Intent intent = new Intent(this, CustomerRequestActivity.class);
        intent.putExtra("business_id", businessId);
        intent.putExtra("business_name", businessName);
        intent.putExtra("request_type", "service");
        intent.putExtra("item_id", item.id);
        intent.putExtra("item_name", item.name);
        startActivity(intent);
    }

    /**
     * Delegates to NetworkErrorUi, which receives the error together with the given fallback text.
     */
    private void showVolleyError(String fallback, VolleyError error) {
        NetworkErrorUi.show(this, error, fallback);
    }
}
