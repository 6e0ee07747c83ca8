/*
 * Keeps a comparison list of at most three product JSON objects in SharedPreferences, stored as
 * one JSON array string. Each call reads and parses the stored list fresh, and toggle writes the
 * whole list back. All public methods synchronize on the class, so a read-modify-write in toggle
 * is not interleaved with another caller in the same process. toggle reports its outcome as one of
 * the int codes below instead of throwing.
 */
package com.example.myapplication;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductCompareStore {
    private static final String PREFS = "product_compare_v1";
    private static final String KEY = "items";

    public static final int ADDED = 1;
    public static final int REMOVED = 0;
    public static final int TYPE_MISMATCH = -1;
    public static final int FULL = -2;

    private ProductCompareStore() {
    }

    /**
     * Returns a new mutable list parsed from storage; a null context or corrupt JSON gives an
     * empty list, and array entries that are not objects are skipped.
     */
    public static synchronized List<JSONObject> items(Context context) {
        ArrayList<JSONObject> result = new ArrayList<>();
        if (context == null) return result;
        try {
            String raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "[]");
            JSONArray arr = new JSONArray(raw == null ? "[]" : raw);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) {
                    result.add(item);
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static synchronized boolean contains(Context context, int productId) {
        for (JSONObject item : items(context)) {
            // Missing ids default to 0, so a product id of 0 matches any stored item without an
            // id.
            if (item.optInt("id", 0) == productId) return true;
        }
        return false;
    }

    /**
     * Removes the product if its id is already stored, whatever its mode; otherwise it adds a
     * tagged copy, unless the catalog mode conflicts or three items are stored.
     */
    public static synchronized int toggle(Context context, JSONObject product, int businessId, String businessName, String catalogMode) {
        // A null argument reports FULL, the same code used when the list has no room.
        if (context == null || product == null) return FULL;
        List<JSONObject> current = items(context);
        int productId = product.optInt("id", 0);
        for (int i = 0; i < current.size(); i++) {
            if (current.get(i).optInt("id", 0) == productId) {
                current.remove(i);
                persist(context, current);
                return REMOVED;
            }
        }
        String newMode = safe(catalogMode);
        if (!current.isEmpty()) {
            // Only the first stored item's mode is checked; a blank mode on either side never
            // counts as a mismatch.
            String oldMode = safe(current.get(0).optString("_catalog_mode", ""));
            if (!oldMode.isEmpty() && !newMode.isEmpty() && !oldMode.equals(newMode)) {
                return TYPE_MISMATCH;
            }
        }
        if (current.size() >= 3) {
            return FULL;
        }
        try {
            // Round-trips through toString so the stored copy and its extra _business_id,
            // _business_name and _catalog_mode keys do not touch the caller's object.
            JSONObject copy = new JSONObject(product.toString());
            copy.put("_business_id", businessId);
            copy.put("_business_name", safe(businessName));
            copy.put("_catalog_mode", newMode);
            current.add(copy);
            persist(context, current);
            return ADDED;
        } catch (Exception e) {
            return FULL;
        }
    }

    public static synchronized void clear(Context context) {
        if (context == null) return;
        // Removing the key makes items fall back to its "[]" default, giving an empty list.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).apply();
    }

    private static void persist(Context context, List<JSONObject> items) {
        JSONArray arr = new JSONArray();
        for (JSONObject item : items) {
            arr.put(item);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, arr.toString()).apply();
    }

    private static String safe(String s) {
        return s == null ? "" : s.trim();
    }
}
