/*
 * Keeps the product and service catalogs of a business view in two tiers: process-wide in-memory
 * maps, and a disk store reached through ParvazDiskCache that holds each payload as a JSON string.
 * Callers build a key with keyFor, read with getProducts or getServices, and write with
 * putProducts or putServices. The put methods stamp the current time and fill both tiers. Reads
 * hand back entries up to 30 days old, and isFresh reports whether one is within 10 minutes,
 * leaving callers to decide whether to refetch. Each to/from JSON pair must stay in step: every
 * field written under a name is read back under that same name, with its own default.
 */
package com.example.myapplication;

import android.content.Context;

import com.example.myapplication.model.ProductCategoryItem;
import com.example.myapplication.model.PublicProductItem;
import com.example.myapplication.model.PublicServiceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BusinessCatalogCache {
    /**
     * Ten minutes, or 600,000 ms. A payload whose age is at most this counts as fresh. The L
     * suffixes keep the arithmetic in long.
     */
    public static final long FRESH_MS = 10L * 60L * 1000L;
    /**
     * Thirty days, or 2,592,000,000 ms, is the oldest entry either tier will hand back. Without
     * the L suffixes this product would pass Integer.MAX_VALUE and overflow as int.
     */
    private static final long MAX_STALE_MS = 30L * 24L * 60L * 60L * 1000L;
    /**
     * Memory tier keyed by the keyFor string. It holds the very payload objects that callers
     * passed to put or received from get, so later changes to those objects show up in later
     * reads. Entries leave only when a read finds them older than MAX_STALE_MS.
     */
    private static final Map<String, ProductPayload> PRODUCT_CACHE = new HashMap<>();
    private static final Map<String, ServicePayload> SERVICE_CACHE = new HashMap<>();

    private BusinessCatalogCache() {}

    // The last flag is accepted but does not take part in the key.
    public static String keyFor(int businessId, boolean owner, String username, boolean unusedFlag) {
        // Trims the username and lower-cases it with Locale.US, turning null into empty, so that
        // different viewers and owner versus public views never share a payload. For example,
        // keyFor(42, true, " UserA ", false) yields "42|owner=1|viewer=usera".
        String viewer = username == null ? "" : username.trim().toLowerCase(Locale.US);
        return businessId + "|owner=" + (owner ? "1" : "0") + "|viewer=" + viewer;
    }

    /**
     * A null payload is never fresh. Neither is one whose cachedAt is zero or less, because age
     * reports Long.MAX_VALUE for it.
     */
    public static boolean isFresh(ProductPayload payload) {
        return payload != null && age(payload.cachedAt) <= FRESH_MS;
    }

    /**
     * Same ten-minute test, applied to service payloads.
     */
    public static boolean isFresh(ServicePayload payload) {
        return payload != null && age(payload.cachedAt) <= FRESH_MS;
    }

    /**
     * Looks in memory first, then on disk, passing the same 30-day limit to the disk read. Returns
     * null on a miss or when the disk body fails to parse. A hit may still be older than FRESH_MS,
     * so callers pair it with isFresh.
     */
    public static ProductPayload getProducts(Context context, String key) {
        ProductPayload memory = PRODUCT_CACHE.get(key);
        // A memory entry older than 30 days is not returned. The remove below drops it so the disk
        // read decides; on a plain miss the remove does nothing.
        if (memory != null && age(memory.cachedAt) <= MAX_STALE_MS) return memory;
        PRODUCT_CACHE.remove(key);
        ParvazDiskCache.Entry entry = ParvazDiskCache.get(context, productDiskKey(key), MAX_STALE_MS);
        if (entry == null) return null;
        // cachedAt is taken from the disk entry's savedAt, not from the load time. A payload saved
        // 20 minutes ago therefore stays non-fresh after it is reloaded.
        ProductPayload payload = productFromJson(entry.body, entry.savedAt);
        // Only a payload that parsed is promoted to memory. A failed parse leaves memory empty and
        // returns null.
        if (payload != null) PRODUCT_CACHE.put(key, payload);
        return payload;
    }

    /**
     * Does nothing when context or payload is null or the key is blank. Otherwise it stamps
     * cachedAt with the current time on the caller's own object, stores that same object in
     * memory, and writes its JSON form to disk under the product prefix.
     */
    public static void putProducts(Context context, String key, ProductPayload payload) {
        if (context == null || key == null || key.trim().isEmpty() || payload == null) return;
        payload.cachedAt = System.currentTimeMillis();
        PRODUCT_CACHE.put(key, payload);
        ParvazDiskCache.put(context, productDiskKey(key), productToJson(payload).toString());
    }

    /**
     * Mirror of getProducts for services, with its own map and disk prefix. A product payload and
     * a service payload under one key therefore never collide.
     */
    public static ServicePayload getServices(Context context, String key) {
        ServicePayload memory = SERVICE_CACHE.get(key);
        if (memory != null && age(memory.cachedAt) <= MAX_STALE_MS) return memory;
        SERVICE_CACHE.remove(key);
        ParvazDiskCache.Entry entry = ParvazDiskCache.get(context, serviceDiskKey(key), MAX_STALE_MS);
        if (entry == null) return null;
        ServicePayload payload = serviceFromJson(entry.body, entry.savedAt);
        if (payload != null) SERVICE_CACHE.put(key, payload);
        return payload;
    }

    /**
     * Same guards and write-through as putProducts, applied to service payloads.
     */
    public static void putServices(Context context, String key, ServicePayload payload) {
        if (context == null || key == null || key.trim().isEmpty() || payload == null) return;
        payload.cachedAt = System.currentTimeMillis();
        SERVICE_CACHE.put(key, payload);
        ParvazDiskCache.put(context, serviceDiskKey(key), serviceToJson(payload).toString());
    }

    /**
     * Serializes a product payload into the shape productFromJson reads. Booleans go out as 1 or 0
     * ints, and strings are trimmed with null turned to empty. Any exception stops the fill and
     * returns what was built so far, so a failure partway through can leave out the products or
     * categories key.
     */
    private static JSONObject productToJson(ProductPayload payload) {
        JSONObject root = new JSONObject();
        try {
            root.put("sync_token", safe(payload.syncToken));
            root.put("business_name", safe(payload.businessName));
            root.put("logo_url", safe(payload.logoUrl));
            root.put("logo_path", safe(payload.logoPath));
            root.put("cart_enabled", payload.cartEnabled ? 1 : 0);
            root.put("request_enabled", payload.requestEnabled ? 1 : 0);
            root.put("catalog_mode", safe(payload.catalogMode));
            root.put("catalog_section", safe(payload.catalogSection));
            root.put("catalog_single", safe(payload.catalogSingle));
            JSONArray products = new JSONArray();
            for (PublicProductItem product : payload.products) {
                // Null entries in the list are skipped rather than written.
                if (product == null) continue;
                JSONObject item = new JSONObject();
                item.put("id", product.id);
                item.put("business_id", product.businessId);
                item.put("category_id", product.categoryId);
                item.put("category_name", safe(product.categoryName));
                item.put("item_type", safe(product.itemType));
                JSONObject attributes = new JSONObject();
                // Attribute values are trimmed; keys are written as they stand.
                for (Map.Entry<String, String> entry : product.attributes.entrySet()) attributes.put(entry.getKey(), safe(entry.getValue()));
                item.put("attributes", attributes);
                item.put("name", safe(product.name));
                item.put("description", safe(product.description));
                item.put("price", product.price);
                item.put("discount_price", product.discountPrice);
                item.put("stock_managed", product.stockManaged ? 1 : 0);
                item.put("stock", product.stock);
                item.put("featured", product.featured ? 1 : 0);
                item.put("image_path", safe(product.imagePath));
                item.put("image_version", safe(product.imageVersion));
                item.put("like_count", product.likeCount);
                item.put("view_count", product.viewCount);
                item.put("comment_count", product.commentCount);
                item.put("liked", product.liked ? 1 : 0);
                item.put("save_count", product.saveCount);
                item.put("saved", product.saved ? 1 : 0);
                JSONArray gallery = new JSONArray();
                // Gallery paths are written even when empty; the reader drops the empty ones.
                for (String path : product.galleryPaths) gallery.put(safe(path));
                item.put("gallery", gallery);
                products.put(item);
            }
            root.put("products", products);
            root.put("categories", categoriesToJson(payload.categories));
        } catch (Exception ignored) {}
        return root;
    }

    /**
     * Rebuilds a product payload from a disk body, using savedAt as cachedAt. Missing keys fall
     * back to defaults that match ProductPayload's initial values. Counts and stock are clamped to
     * at least 0, so a stored like_count of -3 reads back as 0. Malformed JSON, or any other
     * exception, yields null.
     */
    private static ProductPayload productFromJson(String raw, long savedAt) {
        try {
            JSONObject root = new JSONObject(raw);
            ProductPayload payload = new ProductPayload();
            payload.cachedAt = savedAt;
            payload.syncToken = safe(root.optString("sync_token", ""));
            payload.businessName = safe(root.optString("business_name", ""));
            payload.logoUrl = safe(root.optString("logo_url", ""));
            payload.logoPath = safe(root.optString("logo_path", ""));
            // A flag is true only for the exact value 1; an absent key or any other number reads
            // as false.
            payload.cartEnabled = root.optInt("cart_enabled", 0) == 1;
            payload.requestEnabled = root.optInt("request_enabled", 0) == 1;
            // These three fallbacks match the field initializers in ProductPayload, so a body
            // without them reads back like a newly built payload.
            payload.catalogMode = safe(root.optString("catalog_mode", "product"));
            payload.catalogSection = safe(root.optString("catalog_section", "کالاها"));
            payload.catalogSingle = safe(root.optString("catalog_single", "محصول"));
            JSONArray products = root.optJSONArray("products");
            if (products != null) {
                for (int i = 0; i < products.length(); i++) {
                    JSONObject item = products.optJSONObject(i);
                    if (item == null) continue;
                    PublicProductItem product = new PublicProductItem();
                    product.id = item.optInt("id", 0);
                    product.businessId = item.optInt("business_id", 0);
                    product.categoryId = item.optInt("category_id", 0);
                    product.categoryName = safe(item.optString("category_name", ""));
                    product.itemType = safe(item.optString("item_type", "product"));
                    // Attributes are copied key by key into the item's existing map. Values are
                    // read through optString, so non-string values arrive in their string form.
                    JSONObject attributes = item.optJSONObject("attributes");
                    if (attributes != null) {
                        Iterator<String> keys = attributes.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            product.attributes.put(key, safe(attributes.optString(key, "")));
                        }
                    }
                    product.name = safe(item.optString("name", ""));
                    product.description = safe(item.optString("description", ""));
                    // Prices are read as doubles and, unlike the counts, are not clamped.
                    product.price = item.optDouble("price", 0d);
                    product.discountPrice = item.optDouble("discount_price", 0d);
                    product.stockManaged = item.optInt("stock_managed", 0) == 1;
                    product.stock = Math.max(0, item.optInt("stock", 0));
                    product.featured = item.optInt("featured", 0) == 1;
                    product.imagePath = safe(item.optString("image_path", ""));
                    product.imageVersion = safe(item.optString("image_version", ""));
                    product.likeCount = Math.max(0, item.optInt("like_count", 0));
                    product.viewCount = Math.max(0, item.optInt("view_count", 0));
                    product.commentCount = Math.max(0, item.optInt("comment_count", 0));
                    product.liked = item.optInt("liked", 0) == 1;
                    product.saveCount = Math.max(0, item.optInt("save_count", 0));
                    product.saved = item.optInt("saved", 0) == 1;
                    JSONArray gallery = item.optJSONArray("gallery");
                    if (gallery != null) {
                        for (int g = 0; g < gallery.length(); g++) {
                            String path = safe(gallery.optString(g, ""));
                            // After trimming, blank gallery paths are dropped.
                            if (!path.isEmpty()) product.galleryPaths.add(path);
                        }
                    }
                    payload.products.add(product);
                }
            }
            // Categories are parsed by the shared helper; a missing array adds none.
            payload.categories.addAll(categoriesFromJson(root.optJSONArray("categories")));
            return payload;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Serializes a service payload into the shape serviceFromJson reads. It uses the same 1/0
     * flags, trimming and stop-on-exception behaviour as productToJson.
     */
    private static JSONObject serviceToJson(ServicePayload payload) {
        JSONObject root = new JSONObject();
        try {
            root.put("sync_token", safe(payload.syncToken));
            root.put("business_name", safe(payload.businessName));
            root.put("logo_url", safe(payload.logoUrl));
            root.put("logo_path", safe(payload.logoPath));
            JSONArray services = new JSONArray();
            for (PublicServiceItem service : payload.services) {
                if (service == null) continue;
                JSONObject item = new JSONObject();
                item.put("id", service.id);
                item.put("business_id", service.businessId);
                item.put("category_id", service.categoryId);
                item.put("category_name", safe(service.categoryName));
                item.put("name", safe(service.name));
                item.put("short_description", safe(service.shortDescription));
                item.put("description", safe(service.description));
                item.put("price_type", safe(service.priceType));
                item.put("price", service.price);
                item.put("discount_price", service.discountPrice);
                item.put("price_visible", service.priceVisible ? 1 : 0);
                item.put("image_path", safe(service.imagePath));
                item.put("image_version", safe(service.imageVersion));
                item.put("duration_minutes", service.durationMinutes);
                item.put("booking_enabled", service.bookingEnabled ? 1 : 0);
                item.put("booking_mode", safe(service.bookingMode));
                item.put("location_mode", safe(service.locationMode));
                item.put("featured", service.featured ? 1 : 0);
                item.put("like_count", service.likeCount);
                item.put("view_count", service.viewCount);
                item.put("comment_count", service.commentCount);
                item.put("liked", service.liked ? 1 : 0);
                services.put(item);
            }
            root.put("services", services);
            root.put("categories", categoriesToJson(payload.categories));
        } catch (Exception ignored) {}
        return root;
    }

    /**
     * Service counterpart of productFromJson. It applies the same defaults for missing keys,
     * clamps counts and duration to at least 0, and returns null on any exception.
     */
    private static ServicePayload serviceFromJson(String raw, long savedAt) {
        try {
            JSONObject root = new JSONObject(raw);
            ServicePayload payload = new ServicePayload();
            payload.cachedAt = savedAt;
            payload.syncToken = safe(root.optString("sync_token", ""));
            payload.businessName = safe(root.optString("business_name", ""));
            payload.logoUrl = safe(root.optString("logo_url", ""));
            payload.logoPath = safe(root.optString("logo_path", ""));
            JSONArray services = root.optJSONArray("services");
            if (services != null) {
                for (int i = 0; i < services.length(); i++) {
                    JSONObject item = services.optJSONObject(i);
                    if (item == null) continue;
                    PublicServiceItem service = new PublicServiceItem();
                    service.id = item.optInt("id", 0);
                    service.businessId = item.optInt("business_id", 0);
                    service.categoryId = item.optInt("category_id", 0);
                    service.categoryName = safe(item.optString("category_name", ""));
                    service.name = safe(item.optString("name", ""));
                    service.shortDescription = safe(item.optString("short_description", ""));
                    service.description = safe(item.optString("description", ""));
                    // A missing price_type falls back to "fixed".
                    service.priceType = safe(item.optString("price_type", "fixed"));
                    service.price = item.optDouble("price", 0d);
                    service.discountPrice = item.optDouble("discount_price", 0d);
                    // Unlike the other flags, price_visible defaults to 1, so a service without
                    // the key shows its price.
                    service.priceVisible = item.optInt("price_visible", 1) == 1;
                    service.imagePath = safe(item.optString("image_path", ""));
                    service.imageVersion = safe(item.optString("image_version", ""));
                    service.durationMinutes = Math.max(0, item.optInt("duration_minutes", 0));
                    service.bookingEnabled = item.optInt("booking_enabled", 0) == 1;
                    // Missing booking and location modes fall back to "approval" and "business".
                    service.bookingMode = safe(item.optString("booking_mode", "approval"));
                    service.locationMode = safe(item.optString("location_mode", "business"));
                    service.featured = item.optInt("featured", 0) == 1;
                    service.likeCount = Math.max(0, item.optInt("like_count", 0));
                    service.viewCount = Math.max(0, item.optInt("view_count", 0));
                    service.commentCount = Math.max(0, item.optInt("comment_count", 0));
                    service.liked = item.optInt("liked", 0) == 1;
                    payload.services.add(service);
                }
            }
            payload.categories.addAll(categoriesFromJson(root.optJSONArray("categories")));
            return payload;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Writes the categories for both payload types; a null list gives an empty array. Each
     * category has its own try, so one that fails to serialize is dropped while the rest are kept.
     * The item loops above differ: there, one failure ends the whole list.
     */
    private static JSONArray categoriesToJson(ArrayList<ProductCategoryItem> categories) {
        JSONArray result = new JSONArray();
        if (categories == null) return result;
        for (ProductCategoryItem category : categories) {
            if (category == null) continue;
            JSONObject item = new JSONObject();
            try {
                item.put("id", category.getId());
                item.put("name", safe(category.getName()));
                item.put("description", safe(category.getDescription()));
                item.put("count", category.getProductCount());
                item.put("active", category.isActive() ? 1 : 0);
                result.put(item);
            } catch (Exception ignored) {}
        }
        return result;
    }

    /**
     * Reads categories back, skipping non-object entries. The count is clamped to at least 0, and
     * active defaults to true when absent.
     */
    private static ArrayList<ProductCategoryItem> categoriesFromJson(JSONArray categories) {
        ArrayList<ProductCategoryItem> result = new ArrayList<>();
        if (categories == null) return result;
        for (int i = 0; i < categories.length(); i++) {
            JSONObject item = categories.optJSONObject(i);
            if (item == null) continue;
            result.add(new ProductCategoryItem(
                    item.optInt("id", 0),
                    safe(item.optString("name", "")),
                    safe(item.optString("description", "")),
                    Math.max(0, item.optInt("count", 0)),
                    item.optInt("active", 1) == 1));
        }
        return result;
    }

    /**
     * The prefixes keep product and service disk entries apart for one view key. Changing a prefix
     * makes entries written under the earlier prefix unreachable.
     */
    private static String productDiskKey(String key) { return "catalog_product_v3|" + safe(key); }
    private static String serviceDiskKey(String key) { return "catalog_service_v2|" + safe(key); }
    /**
     * Age in ms since savedAt. A savedAt of zero or less gives Long.MAX_VALUE and fails both
     * limits, while a time in the future gives 0 and counts as fresh. For example, saved 5 minutes
     * ago gives 300,000 and is fresh; saved 11 minutes ago gives 660,000, which is stale but still
     * returned by get.
     */
    private static long age(long savedAt) { return savedAt <= 0L ? Long.MAX_VALUE : Math.max(0L, System.currentTimeMillis() - savedAt); }
    /**
     * Null becomes the empty string and other values are trimmed, so serialized and parsed strings
     * are never null.
     */
    private static String safe(String value) { return value == null ? "" : value.trim(); }

    /**
     * Initial values match the fallbacks in productFromJson. cachedAt stays 0 until a put or a
     * disk load sets it, which keeps a never-stored payload from counting as fresh.
     */
    public static class ProductPayload {
        public long cachedAt;
        public String syncToken = "";
        public String businessName = "";
        public String logoUrl = "";
        public String logoPath = "";
        public boolean cartEnabled;
        public boolean requestEnabled;
        public String catalogMode = "product";
        public String catalogSection = "کالاها";
        public String catalogSingle = "محصول";
        public final ArrayList<PublicProductItem> products = new ArrayList<>();
        public final ArrayList<ProductCategoryItem> categories = new ArrayList<>();
    }

    /**
     * Service counterpart of ProductPayload, without the cart, request or catalog label fields.
     */
    public static class ServicePayload {
        public long cachedAt;
        public String syncToken = "";
        public String businessName = "";
        public String logoUrl = "";
        public String logoPath = "";
        public final ArrayList<PublicServiceItem> services = new ArrayList<>();
        public final ArrayList<ProductCategoryItem> categories = new ArrayList<>();
    }
}
