/*
 * Unit-tests the plain helpers of WorkshopSearchRules with 31 provinces, numbered 0 to 30. They
 * cover reading server values as text, province id and workshop kind; mapping provinces to spinner
 * rows, where row 0 is a prompt; and a RequestGate that lets through only the answer to the newest
 * request.
 */
package com.example.asankabinet.workshops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorkshopSearchRulesTest {
    private static final int PROVINCES = 31;

    @Test
    public void serverValuesAreReadAsTextProvinceAndKind() {
        // Both null and the text "NULL" read as empty, and surrounding blanks are trimmed.
        assertEquals("", WorkshopSearchRules.text(null));
        assertEquals("", WorkshopSearchRules.text(" NULL "));
        assertEquals("0912", WorkshopSearchRules.text(" 0912 "));
        assertEquals(7, WorkshopSearchRules.provinceId(7, PROVINCES));
        // With 31 provinces the last id is 30, so "31" is out of range and gives -1.
        assertEquals(-1, WorkshopSearchRules.provinceId("31", PROVINCES));
        assertEquals(-1, WorkshopSearchRules.provinceId("-1", PROVINCES));
        // 2147483648 is Integer.MAX_VALUE plus one, so a value that overflows int also gives -1.
        assertEquals(-1, WorkshopSearchRules.provinceId("2147483648", PROVINCES));
        assertEquals(2, WorkshopSearchRules.workshopKind("2"));
        // A kind outside the accepted values falls back to 0.
        assertEquals(0, WorkshopSearchRules.workshopKind("4"));
    }

    @Test
    public void spinnerRowZeroIsThePromptAndSavedMinusOneKeepsNoProvince() {
        // The row is the province plus one, and a province out of range selects prompt row 0.
        assertEquals(3, WorkshopSearchRules.spinnerPosition(2, PROVINCES));
        assertEquals(0, WorkshopSearchRules.spinnerPosition(99, PROVINCES));
        assertEquals(2, WorkshopSearchRules.provinceForSpinner(3, PROVINCES));
        assertEquals(-1, WorkshopSearchRules.provinceForSpinner(0, PROVINCES));
        // There are 32 rows, the prompt plus 31 provinces, so position 32 is past the end.
        assertEquals(-1, WorkshopSearchRules.provinceForSpinner(PROVINCES + 1, PROVINCES));
        // An unreadable saved value "x" falls back to the given default 5, while a saved -1 is
        // kept as no province.
        assertEquals(5, WorkshopSearchRules.initialProvince("x", 5, PROVINCES));
        assertEquals(-1, WorkshopSearchRules.initialProvince("-1", 5, PROVINCES));
        // Only positions from 0 to count minus one are selectable.
        assertFalse(WorkshopSearchRules.selectablePosition(-1, 3));
        assertFalse(WorkshopSearchRules.selectablePosition(3, 3));
    }

    @Test
    public void requestGateAcceptsOnlyTheLatestUntilClosed() {
        WorkshopSearchRules.RequestGate gate = new WorkshopSearchRules.RequestGate();
        int first = gate.next();
        int second = gate.next();
        // Only the token from the latest next() is accepted.
        assertFalse(gate.accepts(first));
        assertTrue(gate.accepts(second));
        // invalidate drops even the latest token, and close refuses a token issued before it.
        gate.invalidate();
        assertFalse(gate.accepts(second));
        int third = gate.next();
        gate.close();
        assertFalse(gate.accepts(third));
    }
}
