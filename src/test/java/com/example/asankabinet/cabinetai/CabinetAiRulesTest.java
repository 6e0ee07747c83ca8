/*
 * Exercises the static helpers behind the cabinet design tool with plain JUnit, without the
 * Robolectric runner the Cut Master tests use. Each test feeds fixed inputs and compares exact
 * outputs, strings or thrown exceptions. Changes to rounding, limits, truncation or wording in
 * those helpers therefore show up here first. The tests share no state and can run in any order.
 */
package com.example.asankabinet.cabinetai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules the design tool's jobs rest on. */
public class CabinetAiRulesTest {
    @Test
    public void angleBudgetSpendsFreeViewsFirstThenPaidWhileCreditsLast() {
        // The expected 9 equals (5 − 2) × 3. With the first two arguments swapped, the test
        // expects 0 rather than a negative count.
        assertEquals(9, CabinetAngleBudget.paidCredits(5, 2, 3));
        assertEquals(0, CabinetAngleBudget.paidCredits(2, 5, 3));
        // The budget is built for "2K". The test then expects index 0, then 1, and -1 once the
        // resolution passed to next changes to "4K" or the last argument is too small.
        CabinetAngleBudget budget = new CabinetAngleBudget("2K", 2, 1, 3);
        assertEquals(0, budget.next("2K", 2, 1, 0));
        budget.sent(0);
        // After view 0 is sent, the same call gives -1 with a last argument of 1 but index 1 with
        // 2. So that argument alone decides whether the second view is offered.
        assertEquals(-1, budget.next("2K", 2, 0, 1));
        assertEquals(1, budget.next("2K", 2, 0, 2));
        assertEquals(-1, budget.next("4K", 2, 0, 2));
        budget.sent(1);
        // Index 1 is sent twice, and afterwards even a last argument of 10 yields -1.
        budget.sent(1);
        assertEquals(-1, budget.next("2K", 2, 0, 10));
        // The constructor itself rejects a last argument of 7 together with these other values,
        // instead of failing later in next.
        assertThrows(IllegalArgumentException.class, () -> new CabinetAngleBudget("2K", 2, 0, 7));
    }

    @Test
    public void draftCodecRoundTripsAndRejectsDamagedDrafts() throws IOException {
        byte[] photo = {1, 2, 3};
        // The meta JSON holds non-ASCII text and the two references have different lengths. The
        // round trip therefore checks multi-byte strings and ragged arrays together.
        CabinetDraftCodec.Snapshot draft = new CabinetDraftCodec.Snapshot("{\"prompt\":\"سفید\"}", photo, new byte[][]{{4}, {5, 6}});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CabinetDraftCodec.write(out, draft);
        CabinetDraftCodec.Snapshot back = CabinetDraftCodec.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(draft.meta, back.meta);
        assertArrayEquals(photo, back.photo);
        assertArrayEquals(new byte[]{5, 6}, back.refs[1]);

        ByteArrayOutputStream noPhoto = new ByteArrayOutputStream();
        // A snapshot with a null photo and zero references is expected to come back with a null
        // photo, not an empty array.
        CabinetDraftCodec.write(noPhoto, new CabinetDraftCodec.Snapshot("{}", null, new byte[0][]));
        assertNull(CabinetDraftCodec.read(new ByteArrayInputStream(noPhoto.toByteArray())).photo);

        // Appending a single zero byte after a valid draft must make read fail rather than ignore
        // the extra data.
        byte[] trailing = Arrays.copyOf(out.toByteArray(), out.size() + 1);
        assertThrows(IOException.class, () -> CabinetDraftCodec.read(new ByteArrayInputStream(trailing)));
        // Three references are refused when writing, so a too-large draft never reaches storage.
        assertThrows(IOException.class, () -> CabinetDraftCodec.write(new ByteArrayOutputStream(),
                new CabinetDraftCodec.Snapshot("{}", null, new byte[][]{{1}, {2}, {3}})));
    }

    @Test
    public void measureReadsCentimetresInPersianOrLatinDigits() {
        // Persian digits with the Arabic decimal separator parse like Latin ones: 12.5 cm becomes
        // 125 mm.
        assertEquals(125, CabinetMeasure.mm("۱۲٫۵"));
        // A trailing point is accepted (12. → 120 mm). A blank string gives -1 instead of
        // throwing, while a second decimal place throws.
        assertEquals(120, CabinetMeasure.mm("12."));
        assertEquals(-1, CabinetMeasure.mm("  "));
        assertThrows(IllegalArgumentException.class, () -> CabinetMeasure.mm("12.55"));
        assertEquals("100", CabinetMeasure.cm(1000));
        // A comma also works as the separator. Text that is not a number is kept with the "ui:"
        // prefix, and fromStored strips it or turns millimetres back into centimetre text (125 →
        // "12.5").
        assertEquals("125", CabinetMeasure.toStored("12,5"));
        assertEquals("ui:abc", CabinetMeasure.toStored("abc"));
        assertEquals("abc", CabinetMeasure.fromStored("ui:abc"));
        assertEquals("12.5", CabinetMeasure.fromStored("125"));
    }

    @Test
    public void dragMeasureFitsItemsOnTheWall() {
        assertEquals(900, CabinetDragMeasure.end(2400, 600, 900));
        // 1500 + 900 is exactly 2400 and fits, while 1501 does not.
        assertTrue(CabinetDragMeasure.fits(2400, 1500, 900));
        assertFalse(CabinetDragMeasure.fits(2400, 1501, 900));
        // Two Integer.MAX_VALUE inputs must not wrap around into a fitting result.
        assertFalse(CabinetDragMeasure.fits(Integer.MAX_VALUE, Integer.MAX_VALUE, 1));
        assertThrows(IllegalArgumentException.class, () -> CabinetDragMeasure.end(2400, -1, 900));
        assertEquals(800, CabinetDragMeasure.suggestedWidth(0));
    }

    @Test
    public void galleryAgeTruncatesToTheLargestUnit() {
        // A negative age yields an empty string.
        assertEquals("", CabinetGalleryAge.format(-1));
        assertEquals("همین حالا", CabinetGalleryAge.format(59));
        // 30 × 60 + 59 = 1859 seconds still reads as half an hour. 5400 seconds (1.5 h) reads as 1
        // hour, and 2 days plus 7200 s reads as 2 days, so ages round down.
        assertEquals("نیم ساعت پیش", CabinetGalleryAge.format(30 * 60 + 59));
        assertEquals("۱ ساعت پیش", CabinetGalleryAge.format(5400));
        assertEquals("۲ روز پیش", CabinetGalleryAge.format(2 * 86400 + 7200));
    }

    @Test
    public void designGuideBuildsTheBriefAndMergesItIntoThePrompt() {
        // The blank and null answers drop out of the brief. The remaining answers keep their index
        // order, each with its own label and a closing semicolon.
        String[] answers = {"مدرن", " ", null, "کوارتز"};
        assertEquals("سبک: مدرن؛ صفحه کابینت: کوارتز؛", CabinetDesignGuide.brief(answers));
        assertEquals("", CabinetDesignGuide.suffix(new String[]{" "}));
        String prompt = "کابینت" + CabinetDesignGuide.suffix(answers);
        // merge swaps the old suffix for one built from a different style answer. The expected
        // text shows the suffix starting on a new line after the prompt.
        String changed = CabinetDesignGuide.merge(prompt, CabinetDesignGuide.suffix(answers), CabinetDesignGuide.suffix(new String[]{"کلاسیک"}));
        assertEquals("کابینت\nخلاصه خواسته‌های تأییدشده: سبک: کلاسیک؛", changed);
        // When the old suffix "x" is not found, the new text is appended unchanged: "a" + "b"
        // gives "ab".
        assertEquals("ab", CabinetDesignGuide.merge("a", "x", "b"));
        assertEquals(1, CabinetDesignGuide.styleIndex("کلاسیک"));
        assertEquals(-1, CabinetDesignGuide.styleIndex(null));
    }

    @Test
    public void planGeometryChainsWallsAndPlacesItemsOnThem() {
        // Two walls are chained from lengths 3000 and 4000, and the first wall's y coordinate is
        // expected to be 3000.
        CabinetPlanGeometry.Wall[] l = CabinetPlanGeometry.walls(2, new int[]{3000, 4000, 0, 0}, 0);
        assertEquals(2, l.length);
        assertEquals(3000, l[0].y, 0);
        // Asking for three or four walls while later lengths are 0 gives an empty array, not walls
        // of length zero.
        assertEquals(0, CabinetPlanGeometry.walls(3, new int[]{3000, 4000, 0, 0}, 0).length);
        assertEquals(0, CabinetPlanGeometry.walls(4, new int[]{3000, 3000, 0, 0}, 0).length);
        assertEquals(930, CabinetPlanGeometry.startAt(l[1], 1234, 50, 600));
        // A start of 9000 is pulled back to 3400, which is 4000 − 600, so a 600-wide item still
        // ends on the 4000 wall.
        assertEquals(3400, CabinetPlanGeometry.startAt(l[1], 9000, 0, 600));
        // Ranges 0–600 and 600–1200 only touch, and touching is not counted as an overlap.
        assertFalse(CabinetPlanGeometry.overlaps(0, 600, 600, 600));
        assertTrue(CabinetPlanGeometry.hoodAligned(0, 100, 600, 0, 0, 800));
        // A point near wall 1 finds that wall, while a point far from both walls gives null.
        assertEquals(1, CabinetPlanGeometry.nearest(l, 2000, 100, 600, 500, -1).index);
        assertNull(CabinetPlanGeometry.nearest(l, 2000, 2000, 600, 500, -1));
    }

    @Test
    public void placementRulesFindCollisionsBoundsAndHoodGap() {
        // One 3000 mm wall holds six items. Two of them are placed inside or beside another item,
        // and one runs past the wall's end.
        CabinetPlanGeometry.Wall[] walls = CabinetPlanGeometry.walls(1, new int[]{3000, 0, 0, 0}, 0);
        List<CabinetPlacementRules.Item> items = new ArrayList<>();
        items.add(new CabinetPlacementRules.Item(1, CabinetPlacementRules.BASE, 0, 0, 1200, 0, 870, 600, 0));
        items.add(new CabinetPlacementRules.Item(2, 0, 0, 200, 800, 0, 900, 600, 0));
        items.add(new CabinetPlacementRules.Item(3, CabinetPlacementRules.TALL, 0, 1000, 600, 0, 2100, 600, 0));
        items.add(new CabinetPlacementRules.Item(4, 2, 0, 2000, 600, 0, 900, 600, 0));
        items.add(new CabinetPlacementRules.Item(5, 3, 0, 2000, 600, 1400, 600, 400, 0));
        items.add(new CabinetPlacementRules.Item(6, CabinetPlacementRules.BASE, 0, 2800, 600, 0, 870, 600, 0));
        List<String> found = new ArrayList<>();
        // Each issue is rendered as "code:a", with "/b" added only when b is not negative. The
        // expected list therefore also fixes the order in which check reports issues.
        for (CabinetPlacementRules.Issue issue : CabinetPlacementRules.check(items, walls, 1, 2700, 650, 0))
            found.add(issue.code + ":" + issue.a + (issue.b < 0 ? "" : "/" + issue.b));
        // The sink inside the base is hosted and only touches the tall unit, which hits the base; the last base runs off the wall.
        assertEquals(Arrays.asList("bounds:6", "collision:1/3", "hood_gap:4/5"), found);
        // 1235 snaps up to 1240. alignedStart on the base item at 0 with width 800 is expected to
        // give 200.
        assertEquals(1240, CabinetPlacementRules.snap(1235, 3000));
        assertEquals(200, CabinetPlacementRules.alignedStart(items.get(0), 800));
    }
}
