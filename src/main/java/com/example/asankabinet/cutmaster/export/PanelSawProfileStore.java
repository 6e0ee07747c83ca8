/*
 * Keeps user-made panel saw export profiles as one JSON array string under a single key in a
 * private shared-preferences file. Each change (saveAs, update, delete) reloads the full list
 * through load, edits it in memory, and rewrites the whole array through persist. toJson and
 * fromJson map one profile to and from a JSON object using the same keys, and fromJson supplies
 * defaults for anything missing.
 */
package com.example.asankabinet.cutmaster.export;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/** Stores user-customized export profiles locally in shared preferences. */
public final class PanelSawProfileStore {
    private static final String PREF = "panel_saw_export_profiles_v1";
    private static final String KEY = "profiles";

    private PanelSawProfileStore() {}

    public static List<PanelSawExportProfile> load(Context context) {
        List<PanelSawExportProfile> out = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // The "[]" default makes an absent key parse to an empty list.
        String raw = prefs.getString(KEY, "[]");
        try {
            JSONArray arr = new JSONArray(raw);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o != null) out.add(fromJson(o));
            }
        } catch (Exception ignored) {}
        return out;
    }

    public static PanelSawExportProfile saveAs(Context context, PanelSawExportProfile source, String name) {
        List<PanelSawExportProfile> all = load(context);
        // Changes go to the object returned by copy(), not to source.
        PanelSawExportProfile copy = source.copy();
        copy.custom = true;
        // The ID is "custom_" followed by the 32 hex digits of a random UUID with its dashes
        // removed.
        copy.id = "custom_" + UUID.randomUUID().toString().replace("-", "");
        // A null or blank name falls back to a fixed default label; otherwise it is trimmed, so "
        // Shop A " becomes "Shop A".
        copy.name = name == null || name.trim().isEmpty() ? "\u0642\u0627\u0644\u0628 \u0633\u0641\u0627\u0631\u0634\u06cc" : name.trim();
        copy.brand = "\u0633\u0641\u0627\u0631\u0634\u06cc";
        all.add(copy);
        persist(context, all);
        return copy;
    }

    public static void update(Context context, PanelSawExportProfile profile) {
        // Only profiles flagged custom are stored; null or non-custom input returns without
        // writing.
        if (profile == null || !profile.custom) return;
        List<PanelSawExportProfile> all = load(context);
        boolean found = false;
        for (int i = 0; i < all.size(); i++) {
            if (profile.id.equals(all.get(i).id)) {
                // Only the first entry with a matching id is replaced.
                all.set(i, profile.copy());
                found = true;
                break;
            }
        }
        // An id not in the list is appended, so update also works as an insert.
        if (!found) all.add(profile.copy());
        persist(context, all);
    }

    public static void delete(Context context, String id) {
        List<PanelSawExportProfile> all = load(context);
        // Walking backwards keeps indices of unvisited entries stable while removing every entry
        // with this id; a null id removes nothing but the list is still rewritten.
        for (int i = all.size() - 1; i >= 0; i--) if (id != null && id.equals(all.get(i).id)) all.remove(i);
        persist(context, all);
    }

    private static void persist(Context context, List<PanelSawExportProfile> all) {
        JSONArray arr = new JSONArray();
        for (PanelSawExportProfile p : all) arr.put(toJson(p));
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a load right after sees the new list.
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY, arr.toString())
                .apply();
    }

    public static JSONObject toJson(PanelSawExportProfile p) {
        JSONObject o = new JSONObject();
        // If any put throws, the object is returned with only the fields written before the
        // failure.
        try {
            o.put("id", p.id);
            o.put("name", p.name);
            o.put("brand", p.brand);
            o.put("note", p.note);
            o.put("custom", p.custom);
            o.put("format", p.format);
            o.put("scope", p.scope);
            o.put("unit", p.unit);
            o.put("delimiter", p.delimiter);
            o.put("charset", p.charset);
            o.put("utf8Bom", p.utf8Bom);
            o.put("includeHeader", p.includeHeader);
            o.put("quoteAll", p.quoteAll);
            o.put("decimalSeparator", p.decimalSeparator);
            JSONArray cols = new JSONArray();
            for (PanelSawExportProfile.Column c : p.columns) {
                JSONObject co = new JSONObject();
                co.put("header", c.header);
                // Stored under "field", the key fromJson reads back into fieldId.
                co.put("field", c.fieldId);
                cols.put(co);
            }
            o.put("columns", cols);
        } catch (Exception ignored) {}
        return o;
    }

    public static PanelSawExportProfile fromJson(JSONObject o) {
        PanelSawExportProfile p = new PanelSawExportProfile();
        // Missing keys take defaults: custom true, xlsx format, parts scope, mm, comma delimiter,
        // UTF-8 with BOM, header row on, no forced quoting, dot decimals.
        p.id = o.optString("id", "");
        p.name = o.optString("name", "\u0642\u0627\u0644\u0628 \u0633\u0641\u0627\u0631\u0634\u06cc");
        p.brand = o.optString("brand", "\u0633\u0641\u0627\u0631\u0634\u06cc");
        p.note = o.optString("note", "");
        p.custom = o.optBoolean("custom", true);
        p.format = o.optString("format", "xlsx");
        p.scope = o.optString("scope", "parts");
        p.unit = o.optString("unit", "mm");
        p.delimiter = o.optString("delimiter", ",");
        p.charset = o.optString("charset", "UTF-8");
        p.utf8Bom = o.optBoolean("utf8Bom", true);
        p.includeHeader = o.optBoolean("includeHeader", true);
        p.quoteAll = o.optBoolean("quoteAll", false);
        p.decimalSeparator = o.optString("decimalSeparator", ".");
        JSONArray cols = o.optJSONArray("columns");
        if (cols != null) {
            for (int i = 0; i < cols.length(); i++) {
                JSONObject co = cols.optJSONObject(i);
                // A column without "field" falls back to the PART_NAME field id; non-object
                // entries are skipped.
                if (co != null) p.columns.add(new PanelSawExportProfile.Column(co.optString("header", ""), co.optString("field", PanelSawField.PART_NAME.id)));
            }
        }
        // This also applies when the stored array is empty or holds no objects.
        if (p.columns.isEmpty()) {
            // Fall back to the generic Excel columns when none are stored.
            p.columns.addAll(PanelSawPresetFactory.genericExcel().columns);
        }
        return p;
    }
}
