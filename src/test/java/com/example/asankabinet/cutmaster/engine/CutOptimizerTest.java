/*
 * Checks CutOptimizer. optimizeAll gives one result per mode in a fixed order, and each one places
 * every piece, passes preflight and repeats exactly on a second run. Grain mode locks a piece's
 * orientation, an oversized piece stays unplaced, and a bad sheet or an interrupted thread aborts
 * the run.
 */
package com.example.asankabinet.cutmaster.engine;

import static com.example.asankabinet.cutmaster.CutFixtures.order;
import static com.example.asankabinet.cutmaster.CutFixtures.piece;
import static com.example.asankabinet.cutmaster.CutFixtures.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.LayoutResult;
import com.example.asankabinet.cutmaster.model.Placement;
import com.example.asankabinet.cutmaster.model.SheetLayout;
import com.example.asankabinet.cutmaster.model.SheetSpec;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import org.junit.Test;

public class CutOptimizerTest {
    @Test
    public void threeModesPlaceEverythingPassPreflightAndRepeat() {
        SheetSpec spec = sheet();
        List<CutPiece> pieces = order();
        List<LayoutResult> results = CutOptimizer.optimizeAll(spec, pieces);
        assertEquals(3, results.size());
        // Result order follows the mode ids balanced, max_yield, easy_cut.
        String[] ids = {"balanced", "max_yield", "easy_cut"};
        // A second run on the same input lets the matching fingerprints show the search is
        // deterministic.
        List<LayoutResult> again = CutOptimizer.optimizeAll(spec, pieces);
        for (int i = 0; i < 3; i++) {
            LayoutResult r = results.get(i);
            assertEquals(ids[i], r.modeId);
            assertEquals(0, r.unplacedCount);
            // The sheet count can never fall below the computed lower bound.
            assertTrue(r.sheetCount() >= r.lowerBoundSheets);
            // Preflight's details text is the assertion message, so a failure explains why the
            // layout was blocked.
            assertFalse(CutPreflight.inspect(spec, pieces, r).details(), CutPreflight.inspect(spec, pieces, r).blocked());
            assertEquals(CutPreflight.fingerprint(spec, pieces, r), CutPreflight.fingerprint(spec, pieces, again.get(i)));
        }
        int best = CutOptimizer.recommendedIndex(results);
        assertTrue(best >= 0 && best < 3);
    }

    @Test
    public void grainFixesOrientationAndOversizedPiecesStayUnplaced() {
        // The last argument is the grain mode. A (mode 1) must never turn, and B (mode 2) must
        // always turn. C, at 3000 by 2500, exceeds the sheet.
        List<CutPiece> pieces = Arrays.asList(piece("A", 700, 400, 3, 1), piece("B", 700, 400, 3, 2),
                piece("C", 3000, 2500, 1, 0));
        LayoutResult r = CutOptimizer.optimize(sheet(), pieces, CutOptimizer.Mode.MAX_YIELD);
        // Only C is left out; all three A and three B copies are placed.
        assertEquals(1, r.unplacedCount);
        int placed = 0;
        for (SheetLayout s : r.sheets)
            for (Placement p : s.placements) {
                placed++;
                // With the piece code as the message, rotated must be true exactly for the B
                // copies.
                assertEquals(p.piece.code, p.piece.code.startsWith("B"), p.rotated);
            }
        assertEquals(6, placed);
    }

    @Test
    public void badSheetAndInterruptStopTheSearch() {
        SheetSpec bad = sheet();
        // A zero sheet height is rejected with IllegalArgumentException before any search starts.
        bad.heightMm = 0;
        assertThrows(IllegalArgumentException.class, () -> CutOptimizer.optimizeAll(bad, order()));
        // Interrupting the test thread before the call makes optimizeAll throw
        // CancellationException.
        Thread.currentThread().interrupt();
        try {
            assertThrows(CancellationException.class, () -> CutOptimizer.optimizeAll(sheet(), order()));
        } finally {
            // Thread.interrupted clears the flag, so later tests on this thread are not cancelled.
            Thread.interrupted();
        }
    }
}
