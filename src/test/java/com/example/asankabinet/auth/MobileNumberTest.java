/*
 * Checks MobileNumber.normalize: the local form, the +98 and 0098 forms with spaces or dashes, and
 * Persian digits all reduce to the eleven-digit 09 form, while null, a letter, ten digits or an 08
 * prefix give an empty string.
 */
package com.example.asankabinet.auth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MobileNumberTest {
    @Test
    public void acceptsLocalInternationalAndPersianForms() {
        assertEquals("09123456789", MobileNumber.normalize("09123456789"));
        assertEquals("09123456789", MobileNumber.normalize("+98 912 345 6789"));
        assertEquals("09123456789", MobileNumber.normalize("0098-912-345-6789"));
        assertEquals("09123456789", MobileNumber.normalize("۰۹۱۲۳۴۵۶۷۸۹"));
    }

    @Test
    public void refusesLettersWrongLengthAndOtherPrefixes() {
        assertEquals("", MobileNumber.normalize(null));
        assertEquals("", MobileNumber.normalize("0912345678a"));
        assertEquals("", MobileNumber.normalize("0912345678"));
        assertEquals("", MobileNumber.normalize("08123456789"));
    }
}
