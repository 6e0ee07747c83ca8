/*
 * Shows one product from a JSON extra, without fetching it again. open turns a PublicProductItem
 * into that JSON, onCreate reads it back through itemFrom, and the same JSON object goes unchanged
 * to ProductCompareStore. item is the mutable state: the like toggle, the comments dialog and the
 * view cache change its counts, and renderSocial redraws the counts, the like button and the
 * compare button. In owner preview the like button is not created and no view is reported.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.example.myapplication.model.PublicProductItem;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One product of a store: pictures, price, the type's details and description, with like,
 * comments, compare and a link to the store's page. Opening it counts as a view, except in the
 * owner's preview.
 */
public class PublicProductDetailActivity extends BaseActivity {

    private RequestQueue queue;
    /**
     * Built from product in onCreate; its counts and like flag change while the screen is open.
     */
    private PublicProductItem item;
    /**
     * Kept as it arrived and handed to ProductCompareStore, so it does not reflect like or comment
     * changes made here.
     */
    private JSONObject product;
    private String businessName = "";
    private String catalogMode = "product";
    private boolean ownerPreview;
    private String viewerUsername = "";
    private String viewerApiKey = "";

    private TextView txtSocial;
    /**
     * Null in owner preview; renderSocial checks for that.
     */
    private MaterialButton btnLike;
    private MaterialButton btnCompare;

    /**
     * PublicProductItem is not Parcelable, so its fields travel as one JSON extra with the keys of
     * public/products.php; the same object is what ProductCompareStore keeps.
     */
    public static void open(Activity activity, PublicProductItem item, String businessName,
                            String catalogMode, boolean ownerPreview) {
        JSONObject product = new JSONObject();
        // An exception here leaves the later keys unset, but the intent is still sent with what
        // was filled.
        try {
            product.put("id", item.id);
            product.put("business_id", item.businessId);
            product.put("category_id", item.categoryId);
            product.put("category_name", item.categoryName);
            product.put("item_type", item.itemType);
            // The attribute map is wrapped as a JSON object, and itemFrom reads each value back as
            // a string.
            product.put("attributes", new JSONObject(item.attributes));
            product.put("name", item.name);
            product.put("description", item.description);
            product.put("price", item.price);
            product.put("discount_price", item.discountPrice);
            // An unmanaged stock is sent as JSON null, as the server does.
            product.put("stock", item.stockManaged ? item.stock : JSONObject.NULL);
            product.put("is_featured", item.featured ? 1 : 0);
            product.put("image_path", item.imagePath);
            product.put("image_version", item.imageVersion);
            JSONArray gallery = new JSONArray();
            // Each gallery path becomes an object with image_path, the same shape itemFrom reads.
            for (String path : item.galleryPaths) gallery.put(new JSONObject().put("image_path", path));
            product.put("gallery", gallery);
            product.put("like_count", item.likeCount);
            product.put("view_count", item.viewCount);
            product.put("comment_count", item.commentCount);
            product.put("is_liked", item.liked ? 1 : 0);
            product.put("save_count", item.saveCount);
            product.put("is_saved", item.saved ? 1 : 0);
        } catch (Exception ignored) {
        }
        Intent intent = new Intent(activity, PublicProductDetailActivity.class);
        intent.putExtra("product", product.toString());
        intent.putExtra("business_name", businessName);
        intent.putExtra("catalog_mode", catalogMode);
        intent.putExtra("owner_preview", ownerPreview);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure to parse the extra, including a missing one, ends the screen before any
            // field is used.
            product = new JSONObject(getIntent().getStringExtra("product"));
        } catch (Exception e) {
            Toast.makeText(this, "اطلاعات محصول معتبر نیست", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Built before anything below reads item.
        item = itemFrom(product);
        businessName = PlainViews.clean(getIntent().getStringExtra("business_name"));
        catalogMode = PlainViews.clean(getIntent().getStringExtra("catalog_mode"));
        ownerPreview = getIntent().getBooleanExtra("owner_preview", false);
        SharedPreferences prefs = StorefrontSession.user(this);
        viewerUsername = PlainViews.clean(prefs.getString("username", ""));
        viewerApiKey = PlainViews.clean(prefs.getString("api_key", ""));
        queue = ParvazRequestQueue.get(this);

        LinearLayout root = PlainViews.screen(this);
        addImages(root);
        PlainViews.text(root, item.name, 20, true);
        String place = PlainViews.clean(item.categoryName);
        // Category "C" and business "S" give "C • S"; with no category only "S" is shown, and with
        // no business only the category is shown.
        if (!businessName.isEmpty()) place = place.isEmpty() ? businessName : place + " • " + businessName;
        PlainViews.text(root, place, 13, false);
        StringBuilder details = new StringBuilder();
        PublicProductsActivity.appendPublicPrice(details, item);
        // Stock is shown only when it is managed.
        if (item.stockManaged) details.append("\nموجودی: ").append(item.stock);
        details.append("\n\n");
        PublicProductsActivity.appendSpecializedDetails(details, item);
        details.append(PlainViews.clean(item.description));
        // trim removes the blank lines left when the price, details or description are empty.
        PlainViews.text(root, details.toString().trim(), 15, false);
        txtSocial = PlainViews.text(root, "", 13, false);
        if (!ownerPreview) btnLike = PlainViews.button(root, "", v -> toggleLike());
        PlainViews.button(root, "نظرها", v -> ItemCommentsDialog.show(this, queue, viewerUsername,
                viewerApiKey, item.businessId, "product", item.id, item.name, count -> {
                    // The count returned by the dialog replaces the local one; a negative value is
                    // shown as 0.
                    item.commentCount = Math.max(0, count);
                    renderSocial();
                }));
        btnCompare = PlainViews.button(root, "", v -> toggleCompare());
        PlainViews.button(root, "صفحه فروشگاه", v -> {
            Intent intent = new Intent(this, PublicBusinessCardActivity.class);
            // The store page is opened by the product's own business id, not by a value from the
            // intent.
            intent.putExtra("business_id", item.businessId);
            intent.putExtra("business_name", businessName);
            startActivity(intent);
        });
        // Runs after every view exists, because it writes to txtSocial and btnCompare.
        renderSocial();
        if (!ownerPreview) trackView();
    }

    /**
     * Inverse of open. isNull is true both for JSON null and for a missing key, so a product
     * without stock counts as unmanaged and its stock reads 0. item_type defaults to "product".
     */
    static PublicProductItem itemFrom(JSONObject o) {
        PublicProductItem item = new PublicProductItem();
        item.id = o.optInt("id");
        item.businessId = o.optInt("business_id");
        item.categoryId = o.optInt("category_id");
        item.categoryName = o.optString("category_name");
        item.itemType = o.optString("item_type", "product");
        JSONObject attributes = o.optJSONObject("attributes");
        // A missing attributes object gives a null iterator and an empty map.
        for (Iterator<String> keys = attributes == null ? null : attributes.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            item.attributes.put(key, attributes.optString(key));
        }
        item.name = o.optString("name");
        item.description = o.optString("description");
        item.price = o.optDouble("price", 0);
        item.discountPrice = o.optDouble("discount_price", 0);
        item.stockManaged = !o.isNull("stock");
        item.stock = o.optInt("stock", 0);
        item.featured = o.optInt("is_featured", 0) == 1;
        item.imagePath = o.optString("image_path");
        item.imageVersion = o.optString("image_version");
        JSONArray gallery = o.optJSONArray("gallery");
        // Entries that are not objects are skipped, and a missing gallery adds nothing.
        for (int i = 0; gallery != null && i < gallery.length(); i++) {
            JSONObject picture = gallery.optJSONObject(i);
            if (picture != null) item.galleryPaths.add(picture.optString("image_path"));
        }
        item.likeCount = o.optInt("like_count", 0);
        item.viewCount = o.optInt("view_count", 0);
        item.commentCount = o.optInt("comment_count", 0);
        item.liked = o.optInt("is_liked", 0) == 1;
        item.saveCount = o.optInt("save_count", 0);
        item.saved = o.optInt("is_saved", 0) == 1;
        return item;
    }

    /**
     * The main image comes first and gallery paths follow without repeats: main "a" with gallery
     * ["a", "b"] gives [a, b]. With no paths, no strip is added.
     */
    private void addImages(LinearLayout root) {
        ArrayList<String> paths = new ArrayList<>();
        if (!PlainViews.clean(item.imagePath).isEmpty()) paths.add(item.imagePath);
        for (String path : item.galleryPaths) if (!paths.contains(path)) paths.add(path);
        if (paths.isEmpty()) return;
        LinearLayout strip = new LinearLayout(this);
        for (String path : paths) {
            ImageView image = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    PlainViews.dp(this, 300), PlainViews.dp(this, 220));
            params.setMarginEnd(PlainViews.dp(this, 8));
            strip.addView(image, params);
            // Each path is resolved through ApiConfig.media, and the item's imageVersion is passed
            // with it.
            ParvazImageCache.load(image, ApiConfig.media(this, path), item.imageVersion, 1400, 1400,
                    ImageView.ScaleType.CENTER_CROP, null, null);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.addView(strip);
        root.addView(scroll);
    }

    private void renderSocial() {
        txtSocial.setText(PersianDateUi.faDigits(item.likeCount + " پسند • " + item.viewCount + " بازدید • "
                + item.commentCount + " نظر"));
        if (btnLike != null) btnLike.setText(item.liked ? "پسندیده‌اید" : "پسندیدن");
        // Membership is read from ProductCompareStore on each call, so the label follows whatever
        // the store now holds.
        btnCompare.setText(ProductCompareStore.contains(this, item.id) ? "حذف از مقایسه" : "افزودن به مقایسه");
    }

    private void toggleCompare() {
        // Only TYPE_MISMATCH and FULL get a message; any other result just redraws the button.
        int result = ProductCompareStore.toggle(this, product, item.businessId, businessName, catalogMode);
        if (result == ProductCompareStore.TYPE_MISMATCH) {
            Toast.makeText(this, "فقط کالاهای یک نوع را می‌توان با هم مقایسه کرد", Toast.LENGTH_LONG).show();
        } else if (result == ProductCompareStore.FULL) {
            Toast.makeText(this, "حداکثر ۳ کالا را می‌توان مقایسه کرد", Toast.LENGTH_LONG).show();
        }
        renderSocial();
    }

    /** Shown at once and rolled back on any failure, as in the product list. */
    private void toggleLike() {
        // Guests go to login, and nothing changes locally.
        if (viewerUsername.isEmpty() || viewerApiKey.isEmpty()) {
            StorefrontSession.login(this);
            return;
        }
        // The old values are kept so that any failure can restore them exactly.
        final boolean oldLiked = item.liked;
        final int oldCount = item.likeCount;
        item.liked = !oldLiked;
        // Example: unliked with count 4 becomes liked with count 5 before the request is sent; the
        // count never drops below 0.
        item.likeCount = Math.max(0, oldCount + (item.liked ? 1 : -1));
        renderSocial();
        StringRequest request = new StringRequest(Request.Method.POST, ItemSocialEndpoints.like(this), response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("status", 0) != 1) {
                    item.liked = oldLiked;
                    item.likeCount = oldCount;
                } else {
                    // The server's is_liked is used, then liked, then the value already shown;
                    // like_count falls back the same way.
                    item.liked = json.optInt("is_liked", json.optInt("liked", item.liked ? 1 : 0)) == 1;
                    item.likeCount = Math.max(0, json.optInt("like_count", item.likeCount));
                }
            } catch (Exception ignored) {
                item.liked = oldLiked;
                item.likeCount = oldCount;
            }
            renderSocial();
        }, error -> {
            item.liked = oldLiked;
            item.likeCount = oldCount;
            renderSocial();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = socialParams();
                // The action comes from the state before the tap, so an unliked product sends
                // "like".
                params.put("action", oldLiked ? "unlike" : "like");
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    private void trackView() {
        // Anonymous viewers neither see cached counts nor report a view.
        if (viewerUsername.isEmpty() || viewerApiKey.isEmpty()) return;
        // The count shown comes from the cache's bestKnown, given the item's own count.
        item.viewCount = FeedItemViewCountCache.open(this, viewerUsername)
                .bestKnown("product", item.businessId, item.id, item.viewCount);
        renderSocial();
        // When beginReport returns false, no request is sent.
        if (!FeedItemViewCountCache.beginReport(this, viewerUsername, "product", item.businessId, item.id)) return;
        // Tells the cache the report did not count; it runs on a non-1 status, unparsable JSON or
        // a network error, and a successful report does nothing more.
        Runnable failed = () -> FeedItemViewCountCache.reportFailed(this, viewerUsername, "product", item.businessId, item.id);
        StringRequest request = new StringRequest(Request.Method.POST, ItemSocialEndpoints.view(this), response -> {
            try {
                if (new JSONObject(response).optInt("status", 0) != 1) failed.run();
            } catch (Exception ignored) {
                failed.run();
            }
        }, error -> failed.run()) {
            @Override
            protected Map<String, String> getParams() {
                return socialParams();
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * A new map on each call; the item type is always "product" on this screen.
     */
    private Map<String, String> socialParams() {
        Map<String, String> params = new HashMap<>();
        params.put("username", viewerUsername);
        params.put("api_key", viewerApiKey);
        params.put("business_id", String.valueOf(item.businessId));
        params.put("item_type", "product");
        params.put("item_id", String.valueOf(item.id));
        return params;
    }
}
