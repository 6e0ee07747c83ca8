/*
 * Stores five short user-chosen symbols in shared preferences and returns them as a Snapshot.
 * Slots 1 to 5 of the parallel arrays hold each symbol's preference key, default and label. Slot 0
 * is unused, and every lookup outside 1..5 yields an empty string. Every value read, saved or
 * wrapped passes through sanitize, so a blank or missing entry falls back to its default.
 */
package com.example.asankabinet.cutmaster;

import android.content.Context;
import android.content.SharedPreferences;

public final class CutMasterSymbolSettings {

    private static final String PREF = "cutmaster_symbol_settings_v1";
    /**
     * Index 0 is a placeholder, so a symbol's number is its array index in all three arrays.
     */
    private static final String[] KEYS = {"", "edge_band", "groove", "miter", "double", "triple"};
    private static final String[] DEFAULTS = {"", "ن", "ش", "ف", "د", "س"};
    private static final String[] NAMES = {"", "نوار", "شیار", "فارسی", "دوبل", "سوبل"};

    private CutMasterSymbolSettings() { }

    public static Snapshot defaults() {
        return new Snapshot(DEFAULTS.clone());
    }

    /**
     * A key never saved, or removed by reset, reads as its default.
     */
    public static Snapshot load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String[] out = DEFAULTS.clone();
        for (int i = 1; i <= 5; i++) {
            out[i] = sanitize(prefs.getString(KEYS[i], DEFAULTS[i]), DEFAULTS[i]);
        }
        return new Snapshot(out);
    }

    /**
     * Reads all five preferences again on each call.
     */
    public static String get(Context context, int index) {
        return load(context).symbolFor(index);
    }

    /**
     * Blank input is stored as the default rather than as empty, and long input is cut to four
     * code points. apply writes in the background.
     */
    public static void save(Context context, String edgeBand, String groove,
                            String miter, String dbl, String triple) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
        String[] values = new String[]{"", edgeBand, groove, miter, dbl, triple};
        for (int i = 1; i <= 5; i++) {
            editor.putString(KEYS[i], sanitize(values[i], DEFAULTS[i]));
        }
        editor.apply();
    }

    /**
     * Removes every key, so later loads return the defaults.
     */
    public static void reset(Context context) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static String defaultFor(int index) {
        return index < 1 || index > 5 ? "" : DEFAULTS[index];
    }

    public static String nameFor(int index) {
        return index < 1 || index > 5 ? "" : NAMES[index];
    }

    public static String sanitize(String value, String fallback) {
        String v = value == null ? "" : value.trim()
                .replace("\n", "").replace("\r", "");
        if (v.isEmpty()) return fallback;
        // Counting code points rather than chars keeps a surrogate pair whole. For example,
        // "abcdef" becomes "abcd". A fallback is returned as given, without this cut.
        int cp = v.codePointCount(0, v.length());
        return cp > 4 ? v.substring(0, v.offsetByCodePoints(0, 4)) : v;
    }

    public static final class Snapshot {
        /**
         * Slot 0 stays null, but symbolFor never returns it.
         */
        private final String[] values = new String[6];
        private Snapshot(String[] input) {
            for (int i = 1; i <= 5; i++) {
                values[i] = sanitize(input[i], DEFAULTS[i]);
            }
        }
        public String symbolFor(int index) {
            return index < 1 || index > 5 ? "" : values[index];
        }
        public String legend() {
            return values[1] + "=نوار  •  " + values[2] + "=شیار  •  "
                    + values[3] + "=فارسی  •  " + values[4] + "=دوبل  •  "
                    + values[5] + "=سوبل";
        }
    }
}
