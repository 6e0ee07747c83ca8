/*
 * Pins CutInputRules parsing: part sizes and sheet strings in Persian or Latin digits with a unit,
 * plain integers, and conversion back to centimetres for editing.
 */
package com.example.asankabinet.cutmaster.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CutInputRulesTest {
    @Test
    public void partsReadPersianDigitsAndTheirUnit() {
        assertEquals(600, CutInputRules.partMm("۶۰", null));      // legacy: up to 600 is cm
        assertEquals(700, CutInputRules.partMm("700", "legacy"));
        // The Persian decimal separator is accepted, so 60.5 cm becomes 605 mm.
        assertEquals(605, CutInputRules.partMm("۶۰٫۵", "cm"));
        assertEquals(60, CutInputRules.partMm("60", "mm"));
        // An unknown unit or a negative size yields 0.
        assertEquals(0, CutInputRules.partMm("60", "inch"));
        assertEquals(0, CutInputRules.partMm("-5", "mm"));
        // 605 mm converts to the text 60.5 for a centimetre edit box.
        assertEquals("60.5", CutInputRules.editCentimeters("605", "mm"));
        assertEquals(12, CutInputRules.integer("۱۲", 0));
        // A fraction is not an integer, so the fallback -1 comes back.
        assertEquals(-1, CutInputRules.integer("1.5", -1));
    }

    @Test
    public void sheetsTakeEitherSeparatorAndNeedTwoSides() {
        // With no unit, 244 x 183 is read as cm. The separator may be x, * or ×.
        assertArrayEquals(new int[]{2440, 1830}, CutInputRules.sheetMm("244 x 183", null));
        assertArrayEquals(new int[]{2800, 2070}, CutInputRules.sheetMm("280*207", "cm"));
        assertArrayEquals(new int[]{2800, 2070}, CutInputRules.sheetMm("2800×2070", "mm"));
        // A missing second side gives 0 for that side, and a single number gives 0 for both.
        assertArrayEquals(new int[]{2440, 0}, CutInputRules.sheetMm("244*", "cm"));
        assertArrayEquals(new int[]{0, 0}, CutInputRules.sheetMm("244", null));
    }
}
