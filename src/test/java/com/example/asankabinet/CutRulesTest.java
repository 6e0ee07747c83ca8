/*
 * Checks two parsers the cut-order screens use: cut.Getstrinffromjson for the part number, and
 * CutInputRules for quantity and centimetre input.
 */
package com.example.asankabinet;

import static org.junit.Assert.assertEquals;

import com.example.asankabinet.cutmaster.engine.CutInputRules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the cut-order screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CutRulesTest {
    @Test
    public void partnumberIsAWholeNumberFromAJsonArrayOrABareNumber() {
        cut screen = new cut();
        // "12.5" is rounded up to 13, and a padded " 7.0 " gives "7".
        assertEquals("13", screen.Getstrinffromjson("[{\"tt\":\"12.5\"}]"));
        assertEquals("7", screen.Getstrinffromjson(" 7.0 "));
        assertEquals("0", screen.Getstrinffromjson("[{\"tt\":null}]"));
        // An empty value, a null field or a non-number all give "0".
        assertEquals("0", screen.Getstrinffromjson(""));
        assertEquals("0", screen.Getstrinffromjson("many"));
    }

    @Test
    public void partQuantityAndSizesAsCutpartReadsThem() {
        assertEquals(3, CutInputRules.integer("۳", 0));
        // A non-whole value falls back to the default, here 0.
        assertEquals(0, CutInputRules.integer("2.5", 0));
        assertEquals("60", CutInputRules.editCentimeters("60", "legacy"));
        // With the legacy unit, 60 stays 60 and 700 reads as 70; the inch unit gives "0".
        assertEquals("70", CutInputRules.editCentimeters("700", "legacy"));
        assertEquals("0", CutInputRules.editCentimeters("60", "inch"));
    }
}
