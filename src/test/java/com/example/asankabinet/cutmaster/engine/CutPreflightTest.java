/*
 * Checks CutPreflight. inputs sorts problems into blocking errors and non-blocking warnings.
 * inspect ties a computed layout to the inputs it came from and to sound geometry. fingerprint is
 * a fixed-length value that changes with any piece field the test touches.
 */
package com.example.asankabinet.cutmaster.engine;

import static com.example.asankabinet.cutmaster.CutFixtures.order;
import static com.example.asankabinet.cutmaster.CutFixtures.piece;
import static com.example.asankabinet.cutmaster.CutFixtures.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.LayoutResult;
import com.example.asankabinet.cutmaster.model.Placement;
import com.example.asankabinet.cutmaster.model.SheetSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class CutPreflightTest {
    @Test
    public void inputErrorsBlockAndWarningsDoNot() {
        SheetSpec spec = sheet();
        // A 13 mm kerf is out of range. With an empty piece list as well, this gives exactly two
        // errors, kerf first.
        spec.kerfMm = 13;
        assertEquals(Arrays.asList("ضخامت تیغ باید بین ۱ و ۱۲ میلی‌متر باشد.", "قطعه‌ای برای برش ثبت نشده است."),
                CutPreflight.inputs(spec, new ArrayList<>()).errors);

        CutPiece tooLong = piece("A", 1000, 2500, 1, 1);     // fits only turned, but grain forbids it
        // twin repeats code A, so it draws the empty-or-duplicate code error.
        CutPiece twin = piece("A", 500, 500, 1, 0);
        // A quantity of 0 and an edgeW2 of 6 each give their own error on this piece.
        CutPiece badEdge = piece("C", 500, 500, 0, 0);
        badEdge.edgeW2 = 6;
        CutPreflight.Report r = CutPreflight.inputs(sheet(), Arrays.asList(tooLong, twin, badEdge));
        // Errors follow piece order: fit for the first A, the code for the twin, then quantity and
        // edge operation for C.
        assertEquals(4, r.errors.size());
        assertTrue(r.errors.get(0).endsWith("با ابعاد مفید ورق و محدودیت چرخش جا نمی‌شود."));
        assertTrue(r.errors.get(1).endsWith("کد قطعه خالی یا تکراری است."));
        assertTrue(r.errors.get(2).endsWith("تعداد باید عدد صحیح مثبت باشد."));
        assertTrue(r.errors.get(3).endsWith("نوع عملیات لبه نامعتبر است."));

        CutPiece groove = piece("G", 500, 500, 1, 0);
        groove.grooveInfo = "8 mm";
        // A groove note and a sheet with assumed legacy units give two warnings, and warnings
        // alone do not block.
        SheetSpec legacy = sheet();
        legacy.legacyUnitsAssumed = true;
        r = CutPreflight.inputs(legacy, Arrays.asList(groove));
        assertFalse(r.blocked());
        assertEquals(2, r.warnings.size());
    }

    @Test
    public void inspectCatchesStaleInputsAndBrokenGeometry() {
        SheetSpec spec = sheet();
        List<CutPiece> pieces = order();
        LayoutResult result = CutOptimizer.optimize(spec, pieces, CutOptimizer.Mode.BALANCED);
        // A layout fresh from the optimizer on unchanged inputs passes inspect.
        assertFalse(CutPreflight.inspect(spec, pieces, result).blocked());

        // Changing only a note after optimizing makes inspect report stale inputs, so the note is
        // covered by the check.
        pieces.get(0).note = "changed";
        assertTrue(CutPreflight.inspect(spec, pieces, result).errors
                .contains("ورودی‌ها از زمان محاسبه تغییر کرده‌اند؛ نقشه باید دوباره محاسبه شود."));
        // The note is restored so the next check sees only the geometry change.
        pieces.get(0).note = "";

        List<Placement> placed = result.sheets.get(0).placements;
        Placement a = placed.get(0), b = placed.get(1);
        // Moving the second placement to the first one's origin makes the two overlap, which
        // inspect reports as broken geometry.
        placed.set(1, new Placement(b.piece, a.x, a.y, b.width, b.height, b.rotated));
        assertTrue(CutPreflight.inspect(spec, pieces, result).errors
                .contains("هندسهٔ نقشه، فاصلهٔ تیغ یا ترتیب مراحل معتبر نیست؛ خروجی متوقف شد."));
    }

    @Test
    public void fingerprintFollowsEveryInput() {
        List<CutPiece> pieces = order();
        String before = CutPreflight.fingerprint(sheet(), pieces, null);
        // The fingerprint is 64 characters long.
        assertEquals(64, before.length());
        // Two separate order() lists give the same value, so it depends on content, not identity.
        // A null layout is accepted.
        assertEquals(before, CutPreflight.fingerprint(sheet(), order(), null));
        // Setting one edge value on the fifth piece changes the fingerprint.
        pieces.get(4).edgeL1 = 1;
        assertNotEquals(before, CutPreflight.fingerprint(sheet(), pieces, null));
    }
}
