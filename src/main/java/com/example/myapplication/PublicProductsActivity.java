/*
 * Shows one business's public catalog: a header with name and logo, category chips, a filtered
 * item list and a cart bar, plus like, comment, order, request and booking actions on each item.
 * onCreate reads the intent and the stored viewer credentials. loadProducts then shows any cached
 * catalog at once and posts to the server with the cached sync token; the reply either confirms
 * the cache or is parsed into a new payload that is cached and applied. applyProductPayload copies
 * a payload into the shared fields, the products and categories lists and the views, and resets
 * the filter to all items. Adapter callbacks route taps to detail, order, like and comment
 * handlers, which read the viewer credentials and the cartEnabled and requestEnabled flags set
 * from the payload.
 */
package com.example.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.myapplication.adapter.PublicProductAdapter;
import com.example.myapplication.model.CartItem;
import com.example.myapplication.model.ProductCategoryItem;
import com.example.myapplication.model.PublicProductItem;
import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicProductsActivity extends BaseActivity {

    private ImageView imgBusinessLogo;
    private TextView txtBusinessName;
    private TextView txtBusinessLogoFallback;

    private RecyclerView recyclerProducts;
    private TextView txtEmpty;
    private View progress;
    private View scrollProductCategories;
    private LinearLayout layoutProductCategories;
    private TextView txtProductsSectionTitle;

    private View layoutCartBar;
    private TextView txtCartSummary;
    private MaterialButton btnOpenCart;
    private Toolbar toolbar;

    private RequestQueue queue;
    private PublicProductAdapter adapter;

    /**
     * Zero until readIntent reads the extra. Any value at or below zero makes onCreate finish the
     * screen before anything loads, and every request, cart lookup and view-count key below uses
     * this id.
     */
    private int businessId = 0;
    private String businessName = "";

    /**
     * Read from the stored user session through clean, so missing values become empty strings.
     * Like and booking return early while either is empty, and loadProducts sends them only when
     * both are present.
     */
    private String viewerUsername = "";
    private String viewerApiKey = "";
    private String ownerUsername = "";
    private String ownerApiKey = "";

    private boolean selfTestMode = false;
    private boolean ownerPreview = false;
    /**
     * Product to open once a server-confirmed catalog is on screen. focusProductHandled makes that
     * happen at most once, and the two open flags pick the order flow or the comments over the
     * detail screen.
     */
    private int focusProductId = 0;
    private boolean focusProductHandled = false;
    private boolean openFocusComments = false;
    private boolean openFocusOrder = false;
    private boolean fromFeed = false;
    /**
     * Both start false and are set only from a payload, so ordering and requests stay off until a
     * cached or server catalog has been applied.
     */
    private boolean cartEnabled = false;
    private boolean requestEnabled = false;
    /**
     * Defaults used until a payload names them. applyProductPayload falls back to these same
     * values when a payload field is empty, and the mode "restaurant" changes the cart summary
     * wording and which cart screen opens.
     */
    private String catalogMode = "product";
    private String catalogSectionLabel = "کالاها";
    private String catalogSingleLabel = "محصول";
    private String businessLogoUrl = "";
    private String businessLogoPath = "";
    /**
     * Built in readIntent from the business id, the preview flag, the viewer name and the feed
     * origin, so each combination keeps its own cached catalog.
     */
    private String cacheKey = "";

    /**
     * Full unfiltered catalog in server order. The adapter only receives filtered copies built by
     * applyCategoryFilter, and openFocusedProductIfNeeded uses indexes into this list.
     */
    private final ArrayList<PublicProductItem> products = new ArrayList<>();
    private final ArrayList<ProductCategoryItem> categories = new ArrayList<>();
    /**
     * One chip per category id in insertion order, with -1 for the all chip, so
     * updateCategoryButtonStyles can recolor chips by id without walking the layout's children.
     */
    private final LinkedHashMap<Integer, MaterialButton> categoryButtons = new LinkedHashMap<>();

    /**
     * -1 means every product is shown; any other value is a category id, matched against product
     * category ids clamped at zero.
     */
    private int selectedCategoryId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pv5_activity_public_products);
        StorefrontInsets.apply(this);

        queue = ParvazRequestQueue.get(this);

        // initViews must run before readIntent, because readIntent ends with renderBusinessHeader,
        // which writes into the header views. setupRecycler must run before loadProducts, which
        // may apply a cached payload to the adapter straight away.
        initViews();
        readIntent();
        setupToolbar();
        setupRecycler();

        btnOpenCart.setOnClickListener(v -> openCart());

        // The check comes after views and listeners are set up but before any cache read or
        // request, so an invalid id never reaches the network; return stops the rest of onCreate
        // after finish.
        if (businessId <= 0) {
            Toast.makeText(this, "شناسه کسب‌وکار معتبر نیست", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        loadProducts();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each guard ends the method: a finishing screen, an account change reported by the base
        // class, or views that are not bound. Otherwise the stored cart is reloaded so the bar
        // matches whatever the cart store holds now.
        if (isFinishing()) return;
        if (embeddedAccountChanged()) return;
        if (layoutCartBar == null) return;
        updateCartSummary();
    }

    private void initViews() {
        toolbar = findViewById(R.id.pv5_toolbar);
        imgBusinessLogo = findViewById(R.id.pv5_imgBusinessLogo);
        txtBusinessLogoFallback = findViewById(R.id.pv5_txtBusinessLogoFallback);
        txtBusinessName = findViewById(R.id.pv5_txtBusinessName);

        txtEmpty = findViewById(R.id.pv5_txtEmpty);
        scrollProductCategories = findViewById(R.id.pv5_scrollProductCategories);
        layoutProductCategories = findViewById(R.id.pv5_layoutProductCategories);
        txtProductsSectionTitle = findViewById(R.id.pv5_txtProductsSectionTitle);
        recyclerProducts = findViewById(R.id.pv5_recyclerProducts);
        progress = findViewById(R.id.pv5_progress);

        layoutCartBar = findViewById(R.id.pv5_layoutCartBar);
        txtCartSummary = findViewById(R.id.pv5_txtCartSummary);
        btnOpenCart = findViewById(R.id.pv5_btnOpenCart);
    }

    private void readIntent() {
        // Missing extras fall back to zero or false, so an intent without business_id leaves
        // businessId at 0 and onCreate closes the screen.
        businessId = getIntent().getIntExtra("business_id", 0);
        selfTestMode = false;
        ownerPreview = false;
        focusProductId = getIntent().getIntExtra("focus_product_id", 0);
        focusProductHandled = false;
        openFocusComments = getIntent().getBooleanExtra("open_focus_comments", false);
        openFocusOrder = getIntent().getBooleanExtra("open_focus_order", false);
        fromFeed = getIntent().getBooleanExtra("from_feed", false);
        SharedPreferences viewerPrefs = StorefrontSession.user(this);
        viewerUsername = clean(viewerPrefs.getString("username", ""));
        viewerApiKey = clean(viewerPrefs.getString("api_key", ""));
        if (ownerPreview) {
            SharedPreferences prefs = StorefrontSession.user(this);
            ownerUsername = prefs.getString("username", "") == null ? "" : prefs.getString("username", "").trim();
            ownerApiKey = prefs.getString("api_key", "") == null ? "" : prefs.getString("api_key", "").trim();
            if (ownerUsername.isEmpty() || ownerApiKey.isEmpty()) {
                ownerPreview = false;
            }
        }

        // A name from the intent is shown before any catalog arrives. A null extra keeps the empty
        // default, which renderBusinessHeader replaces with a generic label.
        String nameFromIntent = getIntent().getStringExtra("business_name");
        if (nameFromIntent != null) businessName = nameFromIntent;

        // Each logo field has two extra names, and the second is read only when the first is
        // missing or blank after clean. When the header picks a logo, the URL form wins over the
        // path.
        businessLogoUrl = clean(getIntent().getStringExtra("logo_url"));
        if (businessLogoUrl.isEmpty()) {
            businessLogoUrl = clean(getIntent().getStringExtra("business_logo_url"));
        }
        businessLogoPath = clean(getIntent().getStringExtra("logo"));
        if (businessLogoPath.isEmpty()) {
            businessLogoPath = clean(getIntent().getStringExtra("business_logo"));
        }

        // Computed after ownerPreview has its final value, because that flag is part of the key.
        cacheKey = BusinessCatalogCache.keyFor(businessId, ownerPreview, viewerUsername, fromFeed);
        renderBusinessHeader();
    }

    private void setupToolbar() {
        toolbar.setNavigationOnClickListener(v -> finish());
        // The logo card is looked up here rather than in initViews and is optional: if the layout
        // lacks it, no listener is set. A tap opens the business card screen for the same id and
        // name.
        View card = findViewById(R.id.pv5_cardBusinessLogo);
        if (card != null) card.setOnClickListener(v -> {
            if (businessId <= 0) return;
            Intent intent = new Intent(this, PublicBusinessCardActivity.class);
            intent.putExtra("business_id", businessId);
            intent.putExtra("business_name", businessName);
            startActivity(intent);
        });
    }

    private void setupRecycler() {
        recyclerProducts.setLayoutManager(new LinearLayoutManager(this));
        // The four adapter callbacks map one to one onto the detail, order, like and comments
        // handlers below.
        adapter = new PublicProductAdapter(new PublicProductAdapter.Listener() {
            @Override
            public void onProductClick(PublicProductItem item) {
                showProduct(item);
            }

            @Override
            public void onOrderClick(PublicProductItem item) {
                showOrderPreview(item);
            }

            @Override
            public void onLikeClick(PublicProductItem item) {
                toggleItemLike(item);
            }

            @Override
            public void onCommentsClick(PublicProductItem item) {
                showItemComments(item);
            }
        });
        recyclerProducts.setAdapter(adapter);
        adapter.setSocialMetricsVisible(false);
    }

    private void loadProducts() {
        // A cached payload, when present, is shown immediately. Its sync token is sent so the
        // server can answer not_modified instead of the full list, and the spinner appears only
        // when nothing cached is on screen.
        final BusinessCatalogCache.ProductPayload cached = BusinessCatalogCache.getProducts(this, cacheKey);
        final boolean hasCache = cached != null;

        if (hasCache) {
            // Passing false defers opening the focused product until the server answers, either
            // with a full catalog or by confirming that the cached one is current.
            applyProductPayload(cached, false);
        }

        progress.setVisibility(hasCache ? View.GONE : View.VISIBLE);

        // Form POST. getParams runs when Volley builds the body after this method has returned, so
        // it reads the captured cache and the credential fields at send time.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                ApiEndpoints.publicBusinessProducts(this),
                response -> {
                    // Hidden on every reply, whether or not a cached catalog was shown first.
                    progress.setVisibility(View.GONE);

                    try {
                        JSONObject json = new JSONObject(response);
                        // Any status other than 1 shows the server's message and leaves the
                        // catalog already on screen untouched.
                        if (json.optInt("status") != 1) {
                            showServerMessage(json);
                            return;
                        }

                        // Server confirms the cached catalog is still current; refresh the sync token and open the focused item.
                        if (json.optInt("not_modified", 0) == 1 && cached != null) {
                            // Keeps the old token when the reply omits one. The cached items are
                            // not reapplied because they have been on screen since the start of
                            // loadProducts.
                            cached.syncToken = clean(json.optString("sync_token", cached.syncToken));
                            BusinessCatalogCache.putProducts(this, cacheKey, cached);
                            openFocusedProductIfNeeded();
                            return;
                        }

                        // The labels update the toolbar and texts right away. applyProductPayload
                        // repeats this from the payload built below, so these lines matter only
                        // until it runs.
                        catalogMode = clean(json.optString("catalog_mode", "product"));
                        JSONObject labels = json.optJSONObject("catalog_labels");
                        if (labels != null) {
                            catalogSectionLabel = clean(labels.optString("section", "کالاها"));
                            catalogSingleLabel = clean(labels.optString("single", "محصول"));
                        }
                        toolbar.setTitle(catalogSectionLabel);
                        txtProductsSectionTitle.setText(catalogSectionLabel);
                        txtEmpty.setText("هنوز موردی در «" + catalogSectionLabel + "» ثبت نشده است.");

                        // Name and logo resolve in three layers: the current field values, then
                        // top-level reply keys, then a nested business object that wins when
                        // present. Example: with no top-level business_name and "A" inside
                        // business, the name is "A".
                        String name = clean(json.optString("business_name", businessName));
                        String logoUrl = clean(json.optString("logo_url", json.optString("business_logo_url", businessLogoUrl)));
                        String logoPath = clean(json.optString("logo", json.optString("business_logo", businessLogoPath)));

                        JSONObject business = json.optJSONObject("business");
                        if (business != null) {
                            name = clean(business.optString("business_name", name));
                            logoUrl = clean(business.optString("logo_url", logoUrl));
                            logoPath = clean(business.optString("logo", logoPath));
                        }

                        // Cleared before parsing so a full reply replaces the catalog instead of
                        // adding to it. applyProductPayload later clears and refills both lists
                        // from the payload.
                        products.clear();
                        categories.clear();
                        selectedCategoryId = -1;
                        cartEnabled = json.optInt("cart_enabled", 0) == 1;
                        // request_enabled takes precedence, and accept_orders is read only when
                        // request_enabled is absent. Only the value 1 enables, so 0, 2 or a
                        // missing key all leave requests off.
                        requestEnabled = json.optInt("request_enabled", json.optInt("accept_orders", 0)) == 1;
                        adapter.setOrderingEnabled(cartEnabled);
                        adapter.setRequestingEnabled(requestEnabled);

                        JSONArray categoriesArray = json.optJSONArray("categories");
                        if (categoriesArray != null) {
                            for (int i = 0; i < categoriesArray.length(); i++) {
                                JSONObject item = categoriesArray.optJSONObject(i);
                                if (item == null) continue;
                                // Categories reporting zero or negative product counts are
                                // dropped, so an empty category never gets a chip.
                                int productCount = Math.max(0, item.optInt("product_count", 0));
                                if (productCount <= 0) continue;
                                categories.add(new ProductCategoryItem(
                                        item.optInt("id", 0),
                                        clean(item.optString("name", "")),
                                        clean(item.optString("description", "")),
                                        productCount,
                                        true
                                ));
                            }
                        }

                        JSONArray array = json.optJSONArray("products");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // getJSONObject throws on a non-object entry. That aborts the
                                // whole parse into the catch below, which only shows an error
                                // toast.
                                JSONObject obj = array.getJSONObject(i);
                                PublicProductItem item = new PublicProductItem();
                                item.id = obj.optInt("id");
                                // Every attribute value is stored as a cleaned string: numbers
                                // arrive as their text, and JSON null, which optString renders as
                                // the text null, becomes empty. appendSpecializedDetails later
                                // reads these keys.
                                item.itemType = clean(obj.optString("item_type", "product"));
                                JSONObject attrsObj = obj.optJSONObject("attributes");
                                if (attrsObj != null) {
                                    Iterator<String> keys = attrsObj.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        item.attributes.put(key, clean(attrsObj.optString(key, "")));
                                    }
                                }
                                item.businessId = obj.optInt("business_id");
                                item.categoryId = obj.optInt("category_id");
                                // A blank or null category name gets a generic fallback label, so
                                // chips and titles built from it are never empty.
                                String categoryName = clean(obj.optString("category_name"));
                                if (categoryName.isEmpty()) {
                                    categoryName = "سایر";
                                }
                                item.categoryName = categoryName;
                                item.name = obj.optString("name");
                                item.description = obj.optString("description");
                                item.price = obj.optDouble("price", 0);
                                item.discountPrice = obj.optDouble("discount_price", 0);
                                // isNull is true for a missing key as well as JSON null, so
                                // stockManaged is false in both cases. The stock count itself is
                                // clamped, turning -3 into 0.
                                item.stockManaged = !obj.isNull("stock");
                                item.stock = Math.max(0, obj.optInt("stock", 0));
                                item.featured = obj.optInt("is_featured", 0) == 1;
                                item.imagePath = obj.optString("image_path");
                                item.imageVersion = clean(obj.optString("image_version", ""));
                                item.likeCount = Math.max(0, obj.optInt("like_count", 0));
                                // A view-count session is opened per product. The server count is
                                // recorded, the cache's best known count for this viewer and item
                                // is read back into the item, and the session is committed before
                                // the next item.
                                FeedItemViewCountCache.Session viewSession = FeedItemViewCountCache.open(this, viewerUsername);
                                viewSession.observeCount("product", businessId, item.id, Math.max(0, obj.optInt("view_count", 0)), -1);
                                item.viewCount = viewSession.bestKnown("product", businessId, item.id, Math.max(0, obj.optInt("view_count", 0)));
                                viewSession.commit();
                                item.commentCount = Math.max(0, obj.optInt("comment_count", 0));
                                item.liked = obj.optInt("is_liked", 0) == 1;
                                item.saveCount = Math.max(0, obj.optInt("save_count", 0));
                                item.saved = obj.optInt("is_saved", 0) == 1;

                                JSONArray galleryArray = obj.optJSONArray("gallery");
                                if (galleryArray != null) {
                                    // Only the first three gallery entries are examined.
                                    // Non-object entries and blank paths are skipped, so an item
                                    // can end up with fewer than three paths even when the server
                                    // sent more.
                                    for (int g = 0; g < galleryArray.length() && g < 3; g++) {
                                        JSONObject galleryItem = galleryArray.optJSONObject(g);
                                        if (galleryItem == null) continue;
                                        String path = clean(galleryItem.optString("image_path", ""));
                                        if (!path.isEmpty()) item.galleryPaths.add(path);
                                    }
                                }
                                products.add(item);
                            }
                        }

                        // When the server sends no category with a positive count, chips are
                        // derived from the products' own category fields.
                        if (categories.isEmpty() && !products.isEmpty()) {
                            rebuildCategoriesFromProducts();
                        }

                        // The payload holds everything applyProductPayload needs, so a later
                        // launch with the same cacheKey can render without waiting for the
                        // network.
                        BusinessCatalogCache.ProductPayload payload = new BusinessCatalogCache.ProductPayload();
                        payload.syncToken = clean(json.optString("sync_token", ""));
                        payload.businessName = name;
                        payload.logoUrl = logoUrl;
                        payload.logoPath = logoPath;
                        payload.cartEnabled = cartEnabled;
                        payload.requestEnabled = requestEnabled;
                        payload.catalogMode = catalogMode;
                        payload.catalogSection = catalogSectionLabel;
                        payload.catalogSingle = catalogSingleLabel;
                        payload.products.addAll(products);
                        payload.categories.addAll(categories);
                        BusinessCatalogCache.putProducts(this, cacheKey, payload);
                        // true lets the focused product open, now that the server's catalog is in
                        // place.
                        applyProductPayload(payload, true);

                    } catch (Exception e) {
                        // Any parse exception, including one from getJSONObject, ends here with
                        // one generic toast.
                        showMessage("خطا در پردازش محصولات");
                    }
                },
                error -> {
                    // Network failures hide the spinner and hand the error to the shared network
                    // error display.
                    progress.setVisibility(View.GONE);
                    showVolleyError("خطا در دریافت محصولات", error);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Credentials are sent only as a complete pair. With ownerPreview, the owner's
                // values replace the viewer's under the same keys. The sync token is sent trimmed,
                // and only when the cached one is non-blank.
                Map<String, String> params = new HashMap<>();
                params.put("business_id", String.valueOf(businessId));
                if (!viewerUsername.isEmpty() && !viewerApiKey.isEmpty()) {
                    params.put("username", viewerUsername);
                    params.put("api_key", viewerApiKey);
                }
                if (ownerPreview) {
                    params.put("owner_preview", "1");
                    params.put("username", ownerUsername);
                    params.put("api_key", ownerApiKey);
                }
                if (cached != null && cached.syncToken != null && !cached.syncToken.trim().isEmpty()) {
                    params.put("sync_token", cached.syncToken.trim());
                }
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Used for cached and fresh payloads alike. Empty mode or label strings fall back to the field
     * defaults. View counts are re-read through the view-count cache, so a cached payload shows
     * the cache's best known count rather than the stored one. Selection resets to all, then the
     * header, chips, list and cart bar are redrawn.
     */
    private void applyProductPayload(BusinessCatalogCache.ProductPayload payload, boolean openFocused) {
        if (payload == null) return;

        businessName = clean(payload.businessName);
        businessLogoUrl = clean(payload.logoUrl);
        businessLogoPath = clean(payload.logoPath);
        cartEnabled = payload.cartEnabled;
        requestEnabled = payload.requestEnabled;
        catalogMode = clean(payload.catalogMode).isEmpty() ? "product" : clean(payload.catalogMode);
        catalogSectionLabel = clean(payload.catalogSection).isEmpty() ? "کالاها" : clean(payload.catalogSection);
        catalogSingleLabel = clean(payload.catalogSingle).isEmpty() ? "محصول" : clean(payload.catalogSingle);

        toolbar.setTitle(catalogSectionLabel);
        txtProductsSectionTitle.setText(catalogSectionLabel);
        txtEmpty.setText("هنوز موردی در «" + catalogSectionLabel + "» ثبت نشده است.");

        products.clear();
        // The payload's item objects are added by reference, so later like or comment updates on
        // an item also change the items held by this payload object.
        products.addAll(payload.products);
        FeedItemViewCountCache.Session viewSession = FeedItemViewCountCache.open(this, viewerUsername);
        for (PublicProductItem item : products) {
            item.viewCount = viewSession.bestKnown("product", businessId, item.id, item.viewCount);
        }

        categories.clear();
        categories.addAll(payload.categories);
        selectedCategoryId = -1;

        renderBusinessHeader();
        adapter.setOrderingEnabled(cartEnabled);
        adapter.setRequestingEnabled(requestEnabled);
        renderCategories();
        // Showing all items keeps adapter positions equal to indexes in products, which
        // openFocusedProductIfNeeded relies on when it scrolls.
        applyCategoryFilter(-1);
        updateCartSummary();

        if (openFocused) {
            openFocusedProductIfNeeded();
        }
    }

    private void renderBusinessHeader() {
        // Returns early when called before the header views are bound.
        if (txtBusinessName == null) return;

        String name = clean(businessName);
        // The fallback keeps the name non-empty, so the one-character substring below always has a
        // character to take.
        if (name.isEmpty()) name = "فروشگاه";

        txtBusinessName.setText(name);

        String shortName = name.substring(0, 1);
        txtBusinessLogoFallback.setText(shortName);
        txtBusinessLogoFallback.setVisibility(View.VISIBLE);
        // The initial letter stays visible until the success callback in loadBusinessLogo swaps in
        // the image; a skipped or failed load leaves the letter in place.
        imgBusinessLogo.setVisibility(View.GONE);
        imgBusinessLogo.setImageDrawable(null);

        // The URL form wins; with both blank, an empty string is passed on.
        String logo = !businessLogoUrl.isEmpty() ? businessLogoUrl : businessLogoPath;
        loadBusinessLogo(logo);
    }

    private void loadBusinessLogo(String logo) {
        // Absolute http or https values are used as given; anything else is treated as a server
        // path and resolved through ApiConfig.media.
        String url = logo.startsWith("http://") || logo.startsWith("https://")
                ? logo
                : ApiConfig.media(this, logo);

        if (url == null || url.trim().isEmpty()) return;

        ParvazImageCache.load(
                imgBusinessLogo,
                url,
                "",
                600,
                600,
                ImageView.ScaleType.CENTER_CROP,
                () -> {
                    // The callback can arrive after the user has left; a finishing activity keeps
                    // its views as they are.
                    if (isFinishing()) return;
                    imgBusinessLogo.setVisibility(View.VISIBLE);
                    txtBusinessLogoFallback.setVisibility(View.GONE);
                },
                null
        );
    }

    private void rebuildCategoriesFromProducts() {
        // Groups products by category id clamped at zero, keeping first-seen order and the first
        // name seen for each id, and counts members. Example: products in categories 4, 4 and -2
        // yield category 4 with count 2 and category 0 with count 1. It appends to categories, so
        // the caller clears the list first.
        LinkedHashMap<Integer, ProductCategoryItem> map = new LinkedHashMap<>();
        for (PublicProductItem product : products) {
            int id = Math.max(0, product.categoryId);
            String name = clean(product.categoryName);
            if (name.isEmpty()) name = "سایر";
            ProductCategoryItem category = map.get(id);
            if (category == null) {
                category = new ProductCategoryItem(id, name, "", 0, true);
                map.put(id, category);
            }
            category.setProductCount(category.getProductCount() + 1);
        }
        categories.addAll(map.values());
    }

    private void renderCategories() {
        layoutProductCategories.removeAllViews();
        categoryButtons.clear();
        // Chip visibility depends on having products, not categories. With products but no
        // categories, only the all chip appears.
        boolean hasCategories = !products.isEmpty();
        scrollProductCategories.setVisibility(hasCategories ? View.VISIBLE : View.GONE);
        txtProductsSectionTitle.setVisibility(View.GONE);
        if (!hasCategories) return;

        // The all chip uses -1 so the filter treats it as every product.
        addCategoryButton(-1, "همه", products.size());
        for (ProductCategoryItem category : categories) {
            addCategoryButton(category.getId(), category.getName(), category.getProductCount());
        }
        updateCategoryButtonStyles();
    }

    private void addCategoryButton(int categoryId, String name, int count) {
        MaterialButton button = new MaterialButton(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                dp(42)
        );
        // Sizes go through dp, so chips keep the same physical height, gap and corner radius
        // across screen densities.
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
        button.setTextSize(13f);
        button.setMaxLines(1);

        button.setText(clean(name));
        // Each chip captures its own id, so a tap refilters by it, and -1 shows everything.
        button.setOnClickListener(v -> applyCategoryFilter(categoryId));

        layoutProductCategories.addView(button);
        categoryButtons.put(categoryId, button);
    }

    /**
     * Any negative id means "all". Other ids match product.categoryId, a negative one counting as 0
     * as rebuildCategoriesFromProducts groups it.
     */
    private void applyCategoryFilter(int categoryId) {
        selectedCategoryId = categoryId;
        ArrayList<PublicProductItem> filtered = new ArrayList<>();
        for (PublicProductItem product : products) {
            if (categoryId < 0 || Math.max(0, product.categoryId) == categoryId) {
                filtered.add(product);
            }
        }

        adapter.setItems(filtered);
        // The title joins the category or all label with the shown count. Example: 3 matches in a
        // category print its name, the separator, 3 and the single-item label. categoryTitle
        // supplies the name, falling back for unknown ids.
        String title = categoryId < 0 ? "همه " + catalogSectionLabel : categoryTitle(categoryId);
        txtProductsSectionTitle.setText(title + "  •  " + filtered.size() + " " + catalogSingleLabel);
        txtEmpty.setText(categoryId < 0
                ? "هنوز موردی در این بخش ثبت نشده است."
                : "در این دسته هنوز موردی ثبت نشده است.");
        // The list and the empty text are never visible together: an empty filter result shows
        // only the text.
        txtEmpty.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerProducts.setVisibility(filtered.isEmpty() ? View.GONE : View.VISIBLE);
        updateCategoryButtonStyles();
    }

    private void updateCategoryButtonStyles() {
        int selectedBg = Color.parseColor("#1D245F");
        int selectedText = Color.WHITE;
        int normalBg = Color.WHITE;
        int normalText = Color.parseColor("#37474F");
        int stroke = Color.parseColor("#D7DBE2");

        for (Map.Entry<Integer, MaterialButton> entry : categoryButtons.entrySet()) {
            // getKey() is unboxed for the comparison, so ids compare by value rather than by
            // Integer identity.
            boolean selected = entry.getKey() == selectedCategoryId;
            MaterialButton button = entry.getValue();
            button.setBackgroundTintList(ColorStateList.valueOf(selected ? selectedBg : normalBg));
            button.setTextColor(selected ? selectedText : normalText);
            button.setStrokeColor(ColorStateList.valueOf(selected ? selectedBg : stroke));
        }
    }

    private String categoryTitle(int categoryId) {
        // Linear scan over categories. A match with a blank name gets the generic label, and an id
        // not in the list yields the section label.
        for (ProductCategoryItem category : categories) {
            if (category.getId() == categoryId) {
                String name = clean(category.getName());
                return name.isEmpty() ? "سایر" : name;
            }
        }
        return catalogSectionLabel;
    }

    private int dp(int value) {
        // At density 2.625, dp(42) is 110.25, rounded to 110 pixels.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static String clean(String value) {
        // Null and the text null in any letter case both become empty, since optString renders
        // JSON null as that text. Example: " NULL " gives "", and " shoes " gives "shoes".
        if (value == null) return "";
        String cleaned = value.trim();
        if ("null".equalsIgnoreCase(cleaned)) return "";
        return cleaned;
    }

    private void openFocusedProductIfNeeded() {
        // Nothing happens once handled, without a focus id, or while the catalog is empty. A
        // cached payload alone never reaches here, because it is applied with openFocused false.
        if (focusProductHandled || focusProductId <= 0 || products.isEmpty()) {
            return;
        }
        for (int index = 0; index < products.size(); index++) {
            PublicProductItem item = products.get(index);
            if (item == null || item.id != focusProductId) continue;
            // Marked handled before posting, so a second payload that arrives before the post runs
            // cannot open the item again. If the id is absent, the flag stays false and a later
            // payload can still try.
            focusProductHandled = true;
            final int position = index;
            // Posted so the scroll and the dialog run after the recycler has laid out the newly
            // set items. The index is into products, which matches adapter positions because the
            // filter was just reset to all.
            recyclerProducts.post(() -> {
                recyclerProducts.smoothScrollToPosition(position);
                // The order flow wins over comments, and each flag is cleared after use, so it
                // acts only once.
                if (openFocusOrder) {
                    openFocusOrder = false;
                    showOrderPreview(item);
                } else if (openFocusComments) {
                    openFocusComments = false;
                    showItemComments(item);
                } else {
                    showProduct(item);
                }
            });
            return;
        }
    }

    private void showProduct(PublicProductItem item) {
        if (item == null) return;
        // The detail screen gets the item along with the current business name, mode and preview
        // flag, so it reflects the payload most recently applied.
        PublicProductDetailActivity.open(this, item, businessName, catalogMode, ownerPreview);
    }

    private String publicActionLabel(PublicProductItem item) {
        if ("real_estate".equals(item.itemType)) {
            return requestEnabled ? "ارسال درخواست درباره ملک" : "درخواست غیرفعال";
        }
        if ("vehicle".equals(item.itemType)) {
            return requestEnabled ? "ارسال درخواست درباره خودرو" : "درخواست غیرفعال";
        }
        if ("accommodation".equals(item.itemType)) {
            return requestEnabled ? "بررسی و درخواست رزرو" : "رزرو غیرفعال";
        }
        return cartEnabled ? "افزودن به سبد" : "ثبت سفارش غیرفعال";
    }

    static void appendSpecializedDetails(StringBuilder details, PublicProductItem item) {
        // Appends one labeled line per non-empty attribute for the four known item types; other
        // types add no attribute lines. Units attach through suffix only when a value exists, so a
        // missing mileage adds no line rather than a bare unit.
        if ("real_estate".equals(item.itemType)) {
            addDetail(details, "نوع معامله", item.attributes.get("deal_type"));
            addDetail(details, "نوع ملک", item.attributes.get("property_type"));
            addDetail(details, "متراژ", suffix(item.attributes.get("area_m2"), " مترمربع"));
            addDetail(details, "تعداد خواب", item.attributes.get("bedrooms"));
            addDetail(details, "سال ساخت", item.attributes.get("build_year"));
            addDetail(details, "محله / محدوده", item.attributes.get("district"));
            addDetail(details, "طبقه", item.attributes.get("floor"));
            addDetail(details, "پارکینگ", item.attributes.get("parking"));
            addDetail(details, "آسانسور", item.attributes.get("elevator"));
            addDetail(details, "انباری", item.attributes.get("storage"));
            addDetail(details, "وضعیت سند", item.attributes.get("document_status"));
            // Real-estate prices appear only through these attribute lines, because
            // appendPublicPrice prints nothing for this type.
            addMoneyDetail(details, "قیمت کل", item.attributes.get("total_price"));
            addMoneyDetail(details, "ودیعه", item.attributes.get("deposit_amount"));
            addMoneyDetail(details, "اجاره ماهانه", item.attributes.get("monthly_rent"));
            addMoneyDetail(details, "قیمت هر متر", item.attributes.get("price_per_m2"));
        } else if ("vehicle".equals(item.itemType)) {
            addDetail(details, "وضعیت خودرو", item.attributes.get("vehicle_status"));
            addDetail(details, "برند", item.attributes.get("brand"));
            addDetail(details, "مدل", item.attributes.get("model"));
            addDetail(details, "تیپ / نسخه", item.attributes.get("trim"));
            addDetail(details, "سال ساخت", item.attributes.get("model_year"));
            addDetail(details, "کارکرد", suffix(item.attributes.get("mileage_km"), " کیلومتر"));
            addDetail(details, "رنگ", item.attributes.get("color"));
            addDetail(details, "گیربکس", item.attributes.get("gearbox"));
            addDetail(details, "سوخت", item.attributes.get("fuel_type"));
            addDetail(details, "وضعیت بدنه", item.attributes.get("body_status"));
            addDetail(details, "توضیحات رنگ و بدنه", item.attributes.get("body_damage_notes"));
            addDetail(details, "شاسی جلو", item.attributes.get("front_chassis_status"));
            addDetail(details, "شاسی عقب", item.attributes.get("rear_chassis_status"));
            addDetail(details, "وضعیت موتور", item.attributes.get("engine_status"));
            addDetail(details, "توضیحات فنی", item.attributes.get("technical_notes"));
            addDetail(details, "وضعیت سند", item.attributes.get("document_status"));
            addDetail(details, "آماده انتقال سند", item.attributes.get("transfer_ready"));
            addDetail(details, "تعداد مالک قبلی", item.attributes.get("owners_count"));
            addDetail(details, "بیمه شخص ثالث باقی‌مانده", suffix(item.attributes.get("insurance_months"), " ماه"));
            addDetail(details, "بیمه بدنه", item.attributes.get("body_insurance"));
            addDetail(details, "معاینه فنی", item.attributes.get("inspection_status"));
            addDetail(details, "اعتبار معاینه فنی", item.attributes.get("inspection_expiry"));
            addDetail(details, "امکانات و تجهیزات اضافه", item.attributes.get("extra_equipment"));
            addDetail(details, "نوع قیمت‌گذاری", item.attributes.get("pricing_type"));
            addDetail(details, "معاوضه", item.attributes.get("exchange_allowed"));
            addDetail(details, "فروش اقساطی", item.attributes.get("installment_allowed"));
            addDetail(details, "پیش‌پرداخت", item.attributes.get("installment_down_payment"));
            addDetail(details, "تعداد اقساط", item.attributes.get("installment_count"));
            addDetail(details, "مبلغ هر قسط", item.attributes.get("installment_amount"));
            addDetail(details, "فاصله اقساط", item.attributes.get("installment_interval"));
            addDetail(details, "توضیحات اقساط", item.attributes.get("installment_details"));
        } else if ("restaurant".equals(item.itemType)) {
            addDetail(details, "گروه منو", item.attributes.get("menu_group"));
            addDetail(details, "مواد تشکیل‌دهنده", item.attributes.get("ingredients"));
            addDetail(details, "اندازه‌ها و قیمت‌ها", item.attributes.get("sizes"));
            addDetail(details, "افزودنی‌ها و قیمت‌ها", item.attributes.get("addons"));
            addDetail(details, "زمان آماده‌سازی", suffix(item.attributes.get("prep_minutes"), " دقیقه"));
            addDetail(details, "مناسب برای", suffix(item.attributes.get("serves"), " نفر"));
            addDetail(details, "نوع ارائه", item.attributes.get("service_modes"));
            addDetail(details, "ساعت عرضه", item.attributes.get("available_hours"));
            addDetail(details, "حساسیت غذایی", item.attributes.get("allergens"));
            addDetail(details, "ویژگی غذایی", item.attributes.get("dietary_tags"));
            addDetail(details, "میزان تندی", item.attributes.get("spicy_level"));
        } else if ("accommodation".equals(item.itemType)) {
            addDetail(details, "نوع واحد", item.attributes.get("accommodation_type"));
            addDetail(details, "ظرفیت پایه", suffix(item.attributes.get("base_capacity"), " نفر"));
            addDetail(details, "حداکثر ظرفیت", suffix(item.attributes.get("max_capacity"), " نفر"));
            addDetail(details, "اتاق خواب", item.attributes.get("bedrooms"));
            addDetail(details, "تخت‌ها", item.attributes.get("beds"));
            addDetail(details, "متراژ", suffix(item.attributes.get("area_m2"), " مترمربع"));
            addDetail(details, "امکانات", item.attributes.get("amenities"));
            addDetail(details, "تحویل", item.attributes.get("check_in_time"));
            addDetail(details, "تخلیه", item.attributes.get("check_out_time"));
            addDetail(details, "پذیرش کودک", item.attributes.get("children_allowed"));
            addDetail(details, "حیوان خانگی", item.attributes.get("pets_allowed"));
            addMoneyDetail(details, "هزینه نفر اضافه", item.attributes.get("extra_guest_price"));
            addDetail(details, "حداقل اقامت", suffix(item.attributes.get("min_nights"), " شب"));
        }
        // Every type except "product", including unknown ones, ends with an extra newline
        // separating this block from what the caller appends next.
        if (!"product".equals(item.itemType)) details.append("\n");
    }

    private static void addDetail(StringBuilder details, String label, String value) {
        // Blank values after clean produce no line; the others are passed through
        // CatalogModeConfig.persianValue before display.
        String cleaned = clean(value);
        if (cleaned.isEmpty()) return;
        details.append(label).append(": ").append(CatalogModeConfig.persianValue(cleaned)).append("\n");
    }

    private static void addMoneyDetail(StringBuilder details, String label, String value) {
        String cleaned = clean(value);
        // Money lines are also skipped for the exact value "0", so a rent of 0 is left out rather
        // than shown as zero.
        if (cleaned.isEmpty() || "0".equals(cleaned)) return;
        details.append(label).append(": ").append(cleaned).append(" تومان\n");
    }

    private static String suffix(String value, String unit) {
        // Returns empty for a blank value, so addDetail skips the line; otherwise the unit is
        // appended directly, as "85" plus the unit passed in.
        String cleaned = clean(value);
        return cleaned.isEmpty() ? "" : cleaned + unit;
    }

    static void appendPublicPrice(StringBuilder details, PublicProductItem item) {
        // Real estate prints no price here. A vehicle whose pricing_type is the negotiable marker
        // prints that word in place of a number. Otherwise the discount is used only when it is
        // positive and below the price. Example: price 120000 with discount 95000 prints 95,000,
        // and discount 130000 prints 120,000. A result at or below zero prints nothing, and no
        // newline is appended.
        if ("real_estate".equals(item.itemType)) return;
        if ("vehicle".equals(item.itemType) && "توافقی".equals(clean(item.attributes.get("pricing_type")))) {
            details.append("قیمت: توافقی");
            return;
        }
        DecimalFormat formatter = new DecimalFormat("#,###");
        double displayPrice = item.discountPrice > 0 && item.discountPrice < item.price ? item.discountPrice : item.price;
        if (displayPrice <= 0) return;
        // The label depends on type: a per-night base price for accommodation, a base price for
        // restaurant items, a plain price otherwise.
        details.append("accommodation".equals(item.itemType)
                ? "قیمت پایه هر شب: "
                : "restaurant".equals(item.itemType) ? "قیمت پایه: " : "قیمت: ");
        details.append(formatter.format(displayPrice)).append(" تومان");
    }

    private void toggleItemLike(PublicProductItem item) {
        // Optimistic update: the item flips and the list redraws before the request, and the old
        // values are restored on a non-1 status, a parse failure or a network error. Example:
        // unliking at a count of 0 shows 0, not -1, because of the clamp. On success the server's
        // liked flag and counts replace the guess, keeping current values for missing keys.
        if (item == null || item.id <= 0 || viewerUsername.isEmpty() || viewerApiKey.isEmpty()) return;
        final boolean oldLiked = item.liked;
        final int oldCount = item.likeCount;
        item.liked = !oldLiked;
        item.likeCount = Math.max(0, oldCount + (item.liked ? 1 : -1));
        adapter.notifyDataSetChanged();

        StringRequest request = new StringRequest(Request.Method.POST, ItemSocialEndpoints.like(this), response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("status", 0) != 1) {
                    item.liked = oldLiked; item.likeCount = oldCount;
                } else {
                    item.liked = json.optInt("is_liked", json.optInt("liked", item.liked ? 1 : 0)) == 1;
                    item.likeCount = Math.max(0, json.optInt("like_count", item.likeCount));
                    item.commentCount = Math.max(0, json.optInt("comment_count", item.commentCount));
                }
                adapter.notifyDataSetChanged();
            } catch (Exception ignored) {
                item.liked = oldLiked; item.likeCount = oldCount; adapter.notifyDataSetChanged();
            }
        }, error -> { item.liked = oldLiked; item.likeCount = oldCount; adapter.notifyDataSetChanged(); }) {
            // The action comes from the state before the tap, so the request matches what the user
            // tapped regardless of later redraws.
            @Override protected Map<String, String> getParams() { Map<String, String> params = itemSocialParams(item); params.put("action", oldLiked ? "unlike" : "like"); return params; }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    private void trackItemView(PublicProductItem item) {
        if (item == null || item.id <= 0 || viewerUsername.isEmpty() || viewerApiKey.isEmpty()) return;
        item.viewCount = FeedItemViewCountCache.open(this, viewerUsername)
                .bestKnown("product", businessId, item.id, item.viewCount);
        if (!FeedItemViewCountCache.beginReport(this, viewerUsername, "product", businessId, item.id)) return;
        StringRequest request = new StringRequest(Request.Method.POST, ItemSocialEndpoints.view(this), response -> {
            try { if (new JSONObject(response).optInt("status", 0) != 1) FeedItemViewCountCache.reportFailed(this, viewerUsername, "product", businessId, item.id); }
            catch (Exception ignored) { FeedItemViewCountCache.reportFailed(this, viewerUsername, "product", businessId, item.id); }
        }, error -> FeedItemViewCountCache.reportFailed(this, viewerUsername, "product", businessId, item.id)) {
            @Override protected Map<String, String> getParams() { return itemSocialParams(item); }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    private void showItemComments(PublicProductItem item) {
        if (item == null || item.id <= 0) return;
        // The dialog reports a new total through the callback; it is clamped at zero and stored on
        // the item before the list redraws.
        ItemCommentsDialog.show(this, queue, viewerUsername, viewerApiKey, businessId, "product", item.id, item.name, count -> { item.commentCount = Math.max(0, count); adapter.notifyDataSetChanged(); });
    }

    private Map<String, String> itemSocialParams(PublicProductItem item) {
        // Shared form body for the item social requests: viewer credentials, business id, the
        // fixed item type and the item id.
        Map<String, String> params = new HashMap<>();
        params.put("username", viewerUsername);
        params.put("api_key", viewerApiKey);
        params.put("business_id", String.valueOf(businessId));
        params.put("item_type", "product");
        params.put("item_id", String.valueOf(item.id));
        return params;
    }

    private void loadDialogImage(ImageView target, String imagePath) {
        String url = ApiConfig.media(this, imagePath);
        if (url == null || url.trim().isEmpty()) return;
        ParvazImageCache.load(target, url, "", 1400, 1400, ImageView.ScaleType.CENTER_CROP, null, null);
    }

    private int dpPublic(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void showOrderPreview(PublicProductItem item) {
        // Routing order matters. Sign-in is checked first, then accommodation and real estate or
        // vehicle items go to request flows that check requestEnabled themselves, and only the
        // remaining types depend on cartEnabled.
        if (!StorefrontSession.connected(this)) {
            StorefrontSession.login(this);
            return;
        }
        if ("accommodation".equals(item.itemType)) {
            showAccommodationBookingDialog(item);
            return;
        }
        if ("real_estate".equals(item.itemType) || "vehicle".equals(item.itemType)) {
            openSpecializedRequest(item);
            return;
        }
        if (!cartEnabled) {
            showMessage("ثبت سفارش این فروشگاه غیرفعال است.");
            return;
        }
        if ("restaurant".equals(item.itemType)) {
            // Restaurant items choose options in a dialog, which receives updateCartSummary as its
            // callback.
            RestaurantItemConfiguratorDialog.show(this, queue, businessId, item, this::updateCartSummary);
            return;
        }
        // add returns false when the store refuses the item, and the message shown treats that
        // refusal as insufficient stock.
        boolean added = ShoppingCartStore.add(this, businessId, item);
        if (!added) {
            showMessage("موجودی فعلی این کالا کافی نیست.");
            return;
        }
        // The toast's total counts units across the freshly loaded cart for this business only.
        Toast.makeText(this, "به سبد همین فروشگاه اضافه شد؛ مجموع "
                + ShoppingCartStore.totalQuantity(ShoppingCartStore.load(this, businessId)) + " عدد",
                Toast.LENGTH_SHORT).show();
        updateCartSummary();
    }

    private void openSpecializedRequest(PublicProductItem item) {
        // Opens the request form with the item's type, id, name and effective price, only while
        // the business accepts requests.
        if (!requestEnabled) {
            showMessage("دریافت درخواست برای این کسب‌وکار غیرفعال است.");
            return;
        }
        Intent intent = new Intent(this, CustomerRequestActivity.class);
        intent.putExtra("business_id", businessId);
        intent.putExtra("business_name", businessName);
        intent.putExtra("request_type", "product");
        intent.putExtra("catalog_item_type", item.itemType);
        intent.putExtra("item_id", item.id);
        intent.putExtra("item_name", item.name);
        intent.putExtra("unit_price", item.effectivePrice());
        startActivity(intent);
    }

    private void showAccommodationBookingDialog(PublicProductItem item) {
        // The business flag and the viewer's credentials are both required before the calendar
        // opens. The chosen dates, guest count and payment choice go straight to
        // submitAccommodationBooking, behind a progress dialog that cannot be cancelled.
        if (!requestEnabled) {
            showMessage("رزرو برای این کسب‌وکار غیرفعال است.");
            return;
        }
        if (viewerUsername.isEmpty() || viewerApiKey.isEmpty()) {
            showMessage("برای ثبت درخواست رزرو ابتدا وارد حساب کاربری شوید.");
            return;
        }
        AccommodationBookingCalendarDialog.show(this, queue, item.id, businessId, item.name,
                (checkIn, checkOut, guests, securePaymentChoice) -> {
            AlertDialog loadingDialog = new GlassAlertDialog.Builder(this)
                    .setTitle("ثبت درخواست رزرو")
                    .setMessage("در حال بررسی نهایی ظرفیت و ثبت درخواست…")
                    .setCancelable(false)
                    .create();
            loadingDialog.show();
            submitAccommodationBooking(item, checkIn, checkOut, guests, securePaymentChoice, loadingDialog);
        });
    }

    private void submitAccommodationBooking(PublicProductItem item, String checkIn, String checkOut,
                                            int guests, String securePaymentChoice, AlertDialog loadingDialog) {
        if (loadingDialog != null && loadingDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            loadingDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
        // A fresh 32-character hex token for each submission. getParams reads this captured value,
        // so every send of this request object carries the same token.
        String operationToken = UUID.randomUUID().toString().replace("-", "");
        StringRequest request = new StringRequest(Request.Method.POST, ApiEndpoints.publicAccommodationBookingRequest(this), response -> {
            if (loadingDialog != null && loadingDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                loadingDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
            try {
                JSONObject json = new JSONObject(response);
                // A refused booking closes the progress dialog and shows the server's message, or
                // a default one.
                if (json.optInt("status") != 1) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    showMessage(json.optString("message", "رزرو ثبت نشد"));
                    return;
                }
                // The estimate and the hold expiry are appended only when present; a total at or
                // below zero is left out.
                double totalPrice = json.optDouble("total_price", 0);
                String message = json.optString("message", "درخواست رزرو ثبت شد");
                if (totalPrice > 0) {
                    message += "\nمبلغ برآوردی: "
                            + new DecimalFormat("#,###").format(totalPrice)
                            + " تومان";
                }
                String holdExpiresAt = clean(json.optString("hold_expires_at", ""));
                if (!holdExpiresAt.isEmpty()) {
                    message += "\nمهلت نگه‌داری موقت ظرفیت: "
                            + PersianDateUi.formatDateTime(holdExpiresAt);
                }
                loadingDialog.dismiss();
                new GlassAlertDialog.Builder(this)
                        .setTitle("درخواست رزرو ثبت شد")
                        .setMessage(message)
                        .setPositiveButton("باشه", null)
                        .show();
            } catch (Exception e) {
                if (loadingDialog != null) loadingDialog.dismiss();
                showMessage("پاسخ رزرو معتبر نیست");
            }
        }, error -> {
            if (loadingDialog != null && loadingDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                loadingDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
            if (loadingDialog != null) loadingDialog.dismiss();
            showMessage("خطا در ارتباط با سرور");
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", viewerUsername);
                params.put("api_key", viewerApiKey);
                params.put("product_id", String.valueOf(item.id));
                params.put("check_in", checkIn);
                params.put("check_out", checkOut);
                params.put("guests", String.valueOf(guests));
                // A null payment choice is sent as direct.
                params.put("secure_payment_choice",
                        securePaymentChoice == null ? "direct" : securePaymentChoice);
                params.put("operation_token", operationToken);
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    private void updateCartSummary() {
        // The bar shows only when ordering is enabled and the stored cart for this business holds
        // at least one unit. Example: if uniqueItemCount returns 2 and totalQuantity 5, the text
        // shows 2 lines and 5 units over the formatted subtotal. Restaurant mode swaps the leading
        // label.
        ArrayList<CartItem> cart = ShoppingCartStore.load(this, businessId);
        int totalQuantity = ShoppingCartStore.totalQuantity(cart);
        boolean visible = cartEnabled && totalQuantity > 0;
        layoutCartBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) return;
        DecimalFormat formatter = new DecimalFormat("#,###");
        int lines = ShoppingCartStore.uniqueItemCount(cart);
        txtCartSummary.setText(("restaurant".equals(catalogMode) ? "سفارش غذا: " : "سبد این فروشگاه: ") + lines + " قلم / " + totalQuantity + " عدد\n"
                + formatter.format(ShoppingCartStore.subtotal(cart)) + " تومان");
    }

    private void openCart() {
        if (!StorefrontSession.connected(this)) {
            StorefrontSession.login(this);
            return;
        }
        // Requires a session, as ordering does. Restaurant mode opens the restaurant cart, and
        // either screen receives the business id, name and both logo forms.
        Intent intent = new Intent(this, "restaurant".equals(catalogMode)
                ? RestaurantCartActivity.class : CartActivity.class);
        intent.putExtra("business_id", businessId);
        intent.putExtra("business_name", businessName);
        intent.putExtra("logo_url", businessLogoUrl);
        intent.putExtra("logo", businessLogoPath);
        startActivity(intent);
    }

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void showServerMessage(JSONObject json) {
        // Shown in a dialog rather than a toast, with a default text when the reply has no
        // message; if the reply carries the extra field, its text is added below.
        String message = json.optString("message", "خطایی رخ داده است");
        if (json.has("__debug_hidden_in_production")) {
            message += "\n\n" + json.optString("__debug_hidden_in_production");
        }

        new GlassAlertDialog.Builder(this)
                .setTitle("پیام")
                .setMessage(message)
                .setPositiveButton("باشه", null)
                .show();
    }

    private void showVolleyError(String title, VolleyError error) {
        // Formatting of network errors is left entirely to NetworkErrorUi, which receives the
        // error and the title.
        NetworkErrorUi.show(this, error, title);
    }
}
