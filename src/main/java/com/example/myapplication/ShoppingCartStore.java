/*
 * Keeps one shopping cart per business as a JSON array string in a SharedPreferences file reached
 * through StorefrontSession.scoped, with each cart stored under its own key. load and save convert
 * between CartItem lists and that JSON. The three add methods each re-read the cart, either merge
 * into a matching line or append a new one, and then save the whole list. No cart is held in
 * memory between calls, so each change is a full load, modify and save. The count and total
 * helpers work only on a list already in memory.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.myapplication.model.CartItem;
import com.example.myapplication.model.PublicProductItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShoppingCartStore {
    /**
     * One preferences file holds the carts of all businesses, each under a separate key built by
     * key().
     */
    private static final String PREFS = "parvaz_product_carts";

    private ShoppingCartStore() {
    }

    /**
     * Business 42, for example, is stored under "business_42".
     */
    private static String key(int businessId) {
        return "business_" + businessId;
    }

    public static ArrayList<CartItem> load(Context context, int businessId) {
        ArrayList<CartItem> out = new ArrayList<>();
        // A non-positive business id gives an empty cart without reading storage.
        if (businessId <= 0) return out;
        SharedPreferences prefs = StorefrontSession.scoped(context, PREFS);
        // A missing key falls back to "[]", so a business with no saved cart loads as an empty
        // list.
        String raw = prefs.getString(key(businessId), "[]");
        try {
            JSONArray array = new JSONArray(raw == null ? "[]" : raw);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Array entries that are not JSON objects are skipped.
                if (object == null) continue;
                CartItem item = new CartItem();
                item.productId = object.optInt("product_id");
                item.name = object.optString("name");
                // A negative stored price is clamped to zero.
                item.unitPrice = Math.max(0d, object.optDouble("unit_price"));
                // A missing quantity defaults to 1, and a stored 0 or negative value is raised to
                // 1, so a loaded line always has at least one unit.
                item.quantity = Math.max(1, object.optInt("quantity", 1));
                // The flag is stored as 1 or 0 to match what save writes.
                item.stockManaged = object.optInt("stock_managed") == 1;
                item.stock = Math.max(0, object.optInt("stock"));
                item.itemType = object.optString("item_type", "product");
                // A variant id of 0 means the line has no variant, which add relies on when it
                // looks for a plain line.
                item.selectedVariantId = object.optLong("selected_variant_id", 0);
                item.selectedSize = object.optString("selected_size", "");
                item.itemNote = object.optString("item_note", "");
                item.optionSummary = object.optString("option_summary", "");
                JSONArray addonsJson = object.optJSONArray("selected_addons");
                if (addonsJson != null) {
                    for (int j = 0; j < addonsJson.length(); j++) {
                        String addon = addonsJson.optString(j, "").trim();
                        if (!addon.isEmpty()) item.selectedAddons.add(addon);
                    }
                }
                JSONArray addonIdsJson = object.optJSONArray("selected_addon_ids");
                if (addonIdsJson != null) {
                    for (int j = 0; j < addonIdsJson.length(); j++) {
                        long addonId = addonIdsJson.optLong(j, 0L);
                        // Only positive ids are kept, and each id is kept once.
                        if (addonId > 0L && !item.selectedAddonIds.contains(addonId)) item.selectedAddonIds.add(addonId);
                    }
                }
                JSONArray serviceModesJson = object.optJSONArray("service_modes");
                if (serviceModesJson != null) {
                    for (int j = 0; j < serviceModesJson.length(); j++) {
                        String mode = serviceModesJson.optString(j, "").trim();
                        if (!mode.isEmpty() && !item.serviceModes.contains(mode)) item.serviceModes.add(mode);
                    }
                }
                // The line is added only after all its fields are parsed. An entry with a missing
                // or non-positive product_id (optInt gives 0) is dropped.
                if (item.productId > 0) out.add(item);
            }
        } catch (Exception ignored) {
            // Corrupt local cart data is treated as an empty cart.
        }
        return out;
    }

    public static void save(Context context, int businessId, List<CartItem> items) {
        JSONArray array = new JSONArray();
        if (items != null) {
            for (CartItem item : items) {
                // Null lines, lines without a valid product and lines with zero or negative
                // quantity are not written. Setting a line's quantity to 0 and saving therefore
                // removes it from the cart.
                if (item == null || item.productId <= 0 || item.quantity <= 0) continue;
                JSONObject object = new JSONObject();
                try {
                    object.put("product_id", item.productId);
                    // Null strings are written as "" so that load reads back the same defaults.
                    object.put("name", item.name == null ? "" : item.name);
                    object.put("unit_price", item.unitPrice);
                    object.put("quantity", item.quantity);
                    object.put("stock_managed", item.stockManaged ? 1 : 0);
                    object.put("stock", item.stock);
                    object.put("item_type", item.itemType == null ? "product" : item.itemType);
                    object.put("selected_variant_id", item.selectedVariantId);
                    object.put("selected_size", item.selectedSize == null ? "" : item.selectedSize);
                    object.put("item_note", item.itemNote == null ? "" : item.itemNote);
                    object.put("option_summary", item.optionSummary == null ? "" : item.optionSummary);
                    JSONArray addonsJson = new JSONArray();
                    // Addon names are written as they are. load trims them and drops blank ones
                    // when reading them back.
                    for (String addon : item.selectedAddons) addonsJson.put(addon);
                    object.put("selected_addons", addonsJson);
                    JSONArray addonIdsJson = new JSONArray();
                    for (Long addonId : item.selectedAddonIds) {
                        // Only positive ids are written, and each is unboxed to a plain long.
                        if (addonId != null && addonId > 0L) addonIdsJson.put(addonId.longValue());
                    }
                    object.put("selected_addon_ids", addonIdsJson);
                    JSONArray serviceModesJson = new JSONArray();
                    for (String mode : item.serviceModes) {
                        if (mode != null && !mode.trim().isEmpty()) serviceModesJson.put(mode.trim());
                    }
                    object.put("service_modes", serviceModesJson);
                    array.put(object);
                } catch (Exception ignored) {
                    // Items that cannot be serialized are skipped.
                }
            }
        }
        SharedPreferences.Editor editor = StorefrontSession.scoped(context, PREFS).edit();
        // An empty cart removes the key instead of storing "[]". load then treats the absent key
        // as an empty cart.
        if (array.length() == 0) editor.remove(key(businessId)); else editor.putString(key(businessId), array.toString());
        // apply updates the in-memory preferences at once and writes to disk later, so a load
        // straight after this sees the new cart.
        editor.apply();
    }

    /** Returns true when the item was added, false when the stock limit has been reached. */
    public static boolean add(Context context, int businessId, PublicProductItem product) {
        // The cart is re-read from storage, so changes from other callers since the last load are
        // included.
        ArrayList<CartItem> items = load(context, businessId);
        for (CartItem item : items) {
            // Matches only a plain line of this product, one with no size, variant, addons or
            // restaurant options.
            if (item.productId == product.id && item.selectedVariantId == 0L
                    && (item.selectedSize == null || item.selectedSize.isEmpty())
                    && item.selectedAddons.isEmpty() && item.selectedAddonIds.isEmpty()
                    && !"restaurant".equals(item.itemType)) {
                // The limit is checked against the stock saved on the line before it is refreshed.
                // With stock 3 and quantity 3, this returns false and nothing is saved.
                if (item.stockManaged && item.quantity >= item.stock) return false;
                item.quantity++;
                // A successful add refreshes the price and stock from the current product.
                item.unitPrice = product.effectivePrice();
                item.stockManaged = product.stockManaged;
                item.stock = product.stock;
                save(context, businessId, items);
                return true;
            }
        }
        // A new line is refused only for a stock-managed product with no stock. Products without
        // stock management can always be added.
        if (product.stockManaged && product.stock <= 0) return false;
        CartItem item = new CartItem();
        item.productId = product.id;
        item.name = product.name;
        item.unitPrice = product.effectivePrice();
        item.quantity = 1;
        item.stockManaged = product.stockManaged;
        item.stock = product.stock;
        item.itemType = product.itemType == null ? "product" : product.itemType;
        items.add(item);
        save(context, businessId, items);
        return true;
    }

    /** Adds a product with a selected size and addons, merging with an identical configuration. */
    public static boolean addConfigured(Context context, int businessId, PublicProductItem product,
                                        String selectedSize, List<String> selectedAddons,
                                        double unitPrice, String optionSummary) {
        ArrayList<CartItem> items = load(context, businessId);
        // The size and addon names are trimmed. Blank and repeated addons are dropped, and the
        // first-seen order is kept.
        String size = selectedSize == null ? "" : selectedSize.trim();
        ArrayList<String> addons = new ArrayList<>();
        if (selectedAddons != null) {
            for (String addon : selectedAddons) {
                String cleanAddon = addon == null ? "" : addon.trim();
                if (!cleanAddon.isEmpty() && !addons.contains(cleanAddon)) addons.add(cleanAddon);
            }
        }
        StringBuilder addonPart = new StringBuilder();
        for (String addon : addons) {
            if (addonPart.length() > 0) addonPart.append(',');
            addonPart.append(addon);
        }
        // For product 7 with size "Large" and addons Cheese and Bacon, the key is
        // "7|Large|Cheese,Bacon". A stored line merges only if CartItem.variantKey builds exactly
        // the same text for it, including addon order.
        String incomingKey = product.id + "|" + size + "|" + addonPart;
        for (CartItem item : items) {
            if (item.variantKey().equals(incomingKey)) {
                // The merged line keeps its stored stock values. Unlike add, this branch does not
                // refresh stockManaged or stock from the product.
                if (item.stockManaged && item.quantity >= item.stock) return false;
                item.quantity++;
                // The caller's price replaces the stored one, clamped so it is never negative.
                item.unitPrice = Math.max(0d, unitPrice);
                item.optionSummary = optionSummary == null ? "" : optionSummary;
                save(context, businessId, items);
                return true;
            }
        }
        // The same stock rule as add applies before a new configured line is created.
        if (product.stockManaged && product.stock <= 0) return false;
        CartItem item = new CartItem();
        item.productId = product.id;
        item.name = product.name;
        item.unitPrice = Math.max(0d, unitPrice);
        item.quantity = 1;
        item.stockManaged = product.stockManaged;
        item.stock = product.stock;
        item.itemType = product.itemType == null ? "product" : product.itemType;
        item.selectedSize = size;
        item.selectedAddons.addAll(addons);
        item.optionSummary = optionSummary == null ? "" : optionSummary;
        items.add(item);
        save(context, businessId, items);
        return true;
    }

    /**
     * Adds one fully configured restaurant option line, merging it into an
     * existing line only when both have the same variant key.
     */
    public static boolean addConfiguredRestaurant(Context context, int businessId,
                                                  PublicProductItem product, long selectedVariantId,
                                                  String selectedVariantName,
                                                  List<Long> selectedAddonIds, List<String> selectedAddonNames,
                                                  List<String> serviceModes, double unitPrice,
                                                  String optionSummary, String itemNote,
                                                  int quantity) {
        ArrayList<CartItem> items = load(context, businessId);
        // The incoming line is built as a full CartItem first, so its key comes from the same
        // variantKey used for stored lines.
        CartItem candidate = new CartItem();
        candidate.productId = product.id;
        candidate.name = product.name;
        candidate.unitPrice = Math.max(0d, unitPrice);
        // A requested quantity below 1 still adds one unit.
        candidate.quantity = Math.max(1, quantity);
        // Restaurant lines are never stock-managed, so every path of this method returns true.
        candidate.stockManaged = false;
        candidate.stock = 0;
        candidate.itemType = "restaurant";
        // A negative variant id is stored as 0, the same as no variant.
        candidate.selectedVariantId = Math.max(0L, selectedVariantId);
        candidate.selectedSize = selectedVariantName == null ? "" : selectedVariantName.trim();
        candidate.itemNote = itemNote == null ? "" : itemNote.trim();
        candidate.optionSummary = optionSummary == null ? "" : optionSummary.trim();
        if (selectedAddonIds != null) {
            for (Long id : selectedAddonIds) {
                if (id != null && id > 0L && !candidate.selectedAddonIds.contains(id)) candidate.selectedAddonIds.add(id);
            }
        }
        if (selectedAddonNames != null) {
            for (String name : selectedAddonNames) {
                String clean = name == null ? "" : name.trim();
                if (!clean.isEmpty() && !candidate.selectedAddons.contains(clean)) candidate.selectedAddons.add(clean);
            }
        }
        if (serviceModes != null) {
            for (String mode : serviceModes) {
                String clean = mode == null ? "" : mode.trim();
                if (!clean.isEmpty() && !candidate.serviceModes.contains(clean)) candidate.serviceModes.add(clean);
            }
        }
        // Addon ids and names are deduplicated before the key is built, so repeated selections do
        // not create a separate line.
        String incomingKey = candidate.variantKey();
        for (CartItem item : items) {
            if (item.variantKey().equals(incomingKey)) {
                // Quantities are added together: an existing line of 2 merged with a request for 3
                // becomes 5.
                item.quantity += candidate.quantity;
                item.unitPrice = candidate.unitPrice;
                item.optionSummary = candidate.optionSummary;
                // Service modes are replaced by the newest selection, not combined. The existing
                // line's item note and addon names are left as they were.
                item.serviceModes.clear();
                item.serviceModes.addAll(candidate.serviceModes);
                save(context, businessId, items);
                return true;
            }
        }
        items.add(candidate);
        save(context, businessId, items);
        return true;
    }

    /**
     * Negative quantities count as zero, and a null list gives 0.
     */
    public static int totalQuantity(List<CartItem> items) {
        int total = 0;
        if (items != null) for (CartItem item : items) total += Math.max(0, item.quantity);
        return total;
    }

    /**
     * Lines are counted, not distinct products. Two configurations of the same product count as 2.
     */
    public static int uniqueItemCount(List<CartItem> items) {
        int count = 0;
        if (items != null) {
            for (CartItem item : items) {
                if (item != null && item.productId > 0 && item.quantity > 0) count++;
            }
        }
        return count;
    }

    /**
     * Each line's total comes from CartItem.lineTotal. A null list gives 0.
     */
    public static double subtotal(List<CartItem> items) {
        double total = 0;
        if (items != null) for (CartItem item : items) total += item.lineTotal();
        return total;
    }

    /**
     * Removing the key has the same effect as saving an empty list. The next load returns an empty
     * cart.
     */
    public static void clear(Context context, int businessId) {
        StorefrontSession.scoped(context, PREFS).edit().remove(key(businessId)).apply();
    }
}
