/*
 * Checks that CutDeepOptimizer.improve, seeded with CutOptimizer's per-mode baselines, returns
 * results that are never worse than those baselines and still pass preflight. It also checks that
 * a stop flag set before the call ends the search at once, and that an empty piece list is
 * refused.
 */
package com.example.asankabinet.cutmaster.engine;

import static com.example.asankabinet.cutmaster.CutFixtures.order;
import static com.example.asankabinet.cutmaster.CutFixtures.sheet;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.LayoutResult;
import com.example.asankabinet.cutmaster.model.SheetSpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;

public class CutDeepOptimizerTest {
    @Test
    public void deeperSearchIsNeverWorseAndStopsOnRequest() {
        SheetSpec spec = sheet();
        List<CutPiece> pieces = order();
        List<LayoutResult> baselines = CutOptimizer.optimizeAll(spec, pieces);
        CutDeepOptimizer.Outcome outcome = CutDeepOptimizer.improve(spec, pieces, baselines,
                new CutDeepOptimizer.Options(1500, 200_000, 8), new AtomicBoolean(), null);
        assertFalse(outcome.stopped);
        for (CutOptimizer.Mode mode : CutOptimizer.Mode.values()) {
            // Results are indexed by mode ordinal, the same order as the baseline list.
            LayoutResult improved = outcome.results.get(mode.ordinal());
            // better(baseline, improved, mode) being false means the improved layout does not lose
            // to the baseline under that mode's ranking.
            assertFalse(CutOptimizer.better(baselines.get(mode.ordinal()), improved, mode));
            assertFalse(CutPreflight.inspect(spec, pieces, improved).blocked());
        }

        CutDeepOptimizer.Outcome stopped = CutDeepOptimizer.improve(spec, pieces, baselines,
                CutDeepOptimizer.Options.mobile(), new AtomicBoolean(true), null);
        assertTrue(stopped.stopped);
        assertTrue(stopped.elapsedMs < 1000);
        // When stopped, the baseline object itself is returned for the mode, not a new result.
        assertSame(baselines.get(0), stopped.results.get(0));
    }

    @Test
    public void refusesBlockedInputs() {
        List<LayoutResult> baselines = CutOptimizer.optimizeAll(sheet(), order());
        // An empty piece list throws IllegalArgumentException instead of returning the baselines.
        assertThrows(IllegalArgumentException.class, () -> CutDeepOptimizer.improve(sheet(), new ArrayList<>(),
                baselines, CutDeepOptimizer.Options.mobile(), new AtomicBoolean(), null));
    }
}
