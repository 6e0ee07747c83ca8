/*
 * Parses typed numbers and dimensions into whole millimetres, reading Extended Arabic-Indic and
 * Arabic-Indic digits and taking a comma or U+066B as the decimal point. The unit-aware overloads
 * scale cm or mm explicitly; a legacy, null or empty unit falls back to guessing the unit from the
 * size of the value. Bad input gives 0, the fallback in integer, or {0,0} for sheets.
 */
package com.example.asankabinet.cutmaster.engine;

import java.math.BigDecimal;
import java.util.Locale;

public final class CutInputRules {
    private CutInputRules() {}
    /**
     * Digits are mapped to ASCII by offset; null gives an empty string.
     */
    public static String normalize(String raw) { if (raw == null) return ""; StringBuilder out = new StringBuilder(); for (char character : raw.trim().toCharArray()) { if (character >= '\u06f0' && character <= '\u06f9') character -= '\u06f0' - '0'; else if (character >= '\u0660' && character <= '\u0669') character -= '\u0660' - '0'; if (character == '\u066b' || character == ',') character = '.'; out.append(character); } return out.toString(); }
    public static int integer(String raw, int fallback) { try { return Integer.parseInt(normalize(raw)); } catch (Exception error) { return fallback; } }
    /**
     * Values at or below max (with cm) or below max (otherwise) are read as cm and multiplied by
     * 10; results above 100,000 mm give 0.
     */
    private static int dimension(String raw, double max, boolean cm) { try { double value = Double.parseDouble(normalize(raw)); if (Double.isNaN(value) || Double.isInfinite(value) || value <= 0) return 0; if (cm ? value <= max : value < max) value *= 10; return value > 100_000d ? 0 : (int) Math.round(value); } catch (Exception error) { return 0; } }
    public static int partMm(String raw, String unit) {
        if ("legacy".equals(unit) || unit == null || unit.isEmpty()) return partMm(raw);
        if (!"cm".equals(unit) && !"mm".equals(unit)) return 0;
        // Example: "12.5" in cm gives 125 mm; a zero, negative or non-finite value, or one above
        // 100,000 mm, gives 0.
        try { double value = Double.parseDouble(normalize(raw)) * ("cm".equals(unit) ? 10 : 1); return Double.isNaN(value) || Double.isInfinite(value) || value <= 0 || value > 100_000 ? 0 : (int) Math.round(value); }
        catch (Exception error) { return 0; }
    }
    /**
     * Example: 125 mm gives "12.5" and 600 mm gives "60".
     */
    public static String editCentimeters(String raw, String unit) { return BigDecimal.valueOf(partMm(raw, unit)).movePointLeft(1).stripTrailingZeros().toPlainString(); }
    public static int[] sheetMm(String raw, String unit) {
        if ("legacy".equals(unit) || unit == null || unit.isEmpty()) return sheetMm(raw);
        // ×, x and X all become '*', and spaces are dropped; the split keeps empty parts, so
        // "244*" yields two parts and the empty one parses as 0.
        String[] parts = normalize(raw).toLowerCase(Locale.US).replace('\u00d7', '*').replace('x', '*').replace(" ", "").split("\\*", -1);
        if (parts.length != 2) return new int[]{0,0};
        return new int[]{partMm(parts[0], unit), partMm(parts[1], unit)};
    }
    /**
     * Legacy rule: values up to 600 are cm, so "60" gives 600 mm and "601" gives 601 mm.
     */
    public static int partMm(String raw) { return dimension(raw, 600, true); }
    /**
     * Legacy rule: values below 1000 are cm, so "244x183" gives {2440, 1830}, while 1000 stays
     * 1000 mm.
     */
    public static int[] sheetMm(String raw) { String[] parts = normalize(raw).toLowerCase(Locale.US).replace('\u00d7','*').replace('x','*').replace(" ","").split("\\*", -1); if (parts.length != 2) return new int[]{0,0}; return new int[]{dimension(parts[0], 1000, false), dimension(parts[1], 1000, false)}; }
}
