/*
 * Packs rectangular pieces onto identical stock sheets, using guillotine splits of free
 * rectangles, and keeps the best of many seeded greedy passes. optimize and optimizeAll validate
 * the sheet, expand the piece list and choose a pass budget. optimizeMode then repeats a loop:
 * buildPassConfig, orderPieces, runSinglePass. Each pass places pieces through findBestCandidate
 * and place, then aggregates sheet totals in finishResult. better ranks results by unplaced count,
 * then sheet count, then a mode-specific score. optimizeAll passes a shared tracker array so that
 * every pass in any mode competes for every mode's best slot. Pass seeds come from inputSignature,
 * so the same input repeats the same search.
 */
package com.example.asankabinet.cutmaster.engine;

import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.CutStep;
import com.example.asankabinet.cutmaster.model.LayoutResult;
import com.example.asankabinet.cutmaster.model.Offcut;
import com.example.asankabinet.cutmaster.model.Placement;
import com.example.asankabinet.cutmaster.model.SheetLayout;
import com.example.asankabinet.cutmaster.model.SheetSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CancellationException;

public final class CutOptimizer {
    /**
     * Each mode sets the baseline ordering, fit scoring and split rule of pass 0, and the weights
     * that modeScore uses to rank finished layouts.
     */
    public enum Mode { BALANCED, MAX_YIELD, EASY_CUT }

    /**
     * finishOffcuts keeps a leftover rectangle as an offcut only if it meets all three limits:
     * short side, long side and area.
     */
    private static final int MIN_REUSABLE_SHORT_MM = 100;
    private static final int MIN_REUSABLE_LONG_MM = 150;
    private static final long MIN_REUSABLE_AREA_MM2 = 30000L;
    private static final String ENGINE_VERSION = "V2.3";

    private CutOptimizer() {}

    /**
     * Fingerprints the raw, unexpanded list, so callers can match the result to the list they
     * passed in; a null list is treated as empty in both places.
     */
    public static LayoutResult optimize(SheetSpec sheet, List<CutPiece> rawPieces, Mode mode) {
        validateSpec(sheet);
        List<CutPiece> pieces = CutPiece.expand(rawPieces == null ? Collections.<CutPiece>emptyList() : rawPieces);
        LayoutResult out = optimizeMode(sheet, pieces, mode, adaptivePassBudget(pieces.size()));
        out.inputFingerprint = CutPreflight.fingerprint(sheet, rawPieces == null ? Collections.<CutPiece>emptyList() : rawPieces, null);
        return out;
    }

    /**
     * All three mode runs share one budget and one tracker array. Each mode's final answer is its
     * tracker entry, which may come from a pass run under another mode.
     */
    public static List<LayoutResult> optimizeAll(SheetSpec sheet, List<CutPiece> rawPieces) {
        validateSpec(sheet);
        List<CutPiece> pieces = CutPiece.expand(rawPieces == null ? Collections.<CutPiece>emptyList() : rawPieces);
        int budget = adaptivePassBudget(pieces.size());
        LayoutResult[] bestByMode = new LayoutResult[Mode.values().length];
        int totalPasses = 0;
        for (Mode mode : Mode.values()) {
            // Only the pass count of the per-mode result is used here; the layouts themselves
            // reach the output through bestByMode.
            LayoutResult local = optimizeMode(sheet, pieces, mode, budget, bestByMode);
            totalPasses += local.optimizationPasses;
        }
        List<LayoutResult> out = new ArrayList<>();
        for (Mode mode : Mode.values()) {
            // One LayoutResult object can be the best for several modes at once, so each slot gets
            // its own copy. applyModeText then overwrites the titles for that slot's mode without
            // disturbing the other slots.
            LayoutResult copy = copyResult(bestByMode[mode.ordinal()]);
            applyModeText(copy, mode);
            copy.engineVersion = ENGINE_VERSION;
            copy.optimizationPasses = totalPasses;
            copy.lowerBoundSheets = areaLowerBound(sheet, pieces);
            copy.optimalSheetCountReached = copy.unplacedCount == 0 && copy.sheetCount() == copy.lowerBoundSheets;
            copy.recommendationScore = recommendationScore(copy);
            copy.subtitle = copy.subtitle + " • بررسی مشترک " + totalPasses + " چیدمان";
            out.add(copy);
        }
        String fingerprint = CutPreflight.fingerprint(sheet, rawPieces == null ? Collections.<CutPiece>emptyList() : rawPieces, null);
        for (LayoutResult r : out) r.inputFingerprint = fingerprint;
        return out;
    }

    /**
     * Picks the lowest recommendationScore among options that place every piece; ties keep the
     * earlier index, and if every option leaves pieces out it returns 0.
     */
    public static int recommendedIndex(List<LayoutResult> options) {
        if (options == null || options.isEmpty()) return 0;
        int best = 0;
        double bestScore = Double.MAX_VALUE;
        for (int i = 0; i < options.size(); i++) {
            LayoutResult r = options.get(i);
            if (r.unplacedCount > 0) continue;
            if (r.recommendationScore < bestScore) {
                bestScore = r.recommendationScore;
                best = i;
            }
        }
        return best;
    }

    private static LayoutResult optimizeMode(SheetSpec sheet, List<CutPiece> pieces, Mode mode, int passBudget) {
        return optimizeMode(sheet, pieces, mode, passBudget, null);
    }

    /**
     * With a budget of 360, early stopping is possible only after 120 passes and 90 passes in a
     * row without a better result. With a budget of 12, the stale limit of 16 can never be
     * reached, so every pass runs.
     */
    private static LayoutResult optimizeMode(SheetSpec sheet, List<CutPiece> pieces, Mode mode, int passBudget, LayoutResult[] trackerByMode) {
        int lowerBound = areaLowerBound(sheet, pieces);
        long baseHash = inputSignature(sheet, pieces, mode);
        LayoutResult best = null;
        int performed = 0;
        int stale = 0;
        int minimumBeforeEarlyStop = Math.min(passBudget, Math.max(18, passBudget / 3));
        int staleLimit = Math.max(16, passBudget / 4);
        for (int pass = 0; pass < passBudget; pass++) {
            // Checked once per pass, so an interrupted worker thread stops with
            // CancellationException instead of finishing the whole budget.
            if (Thread.currentThread().isInterrupted()) throw new CancellationException();
            PassConfig cfg = buildPassConfig(mode, pass, baseHash);
            List<CutPiece> ordered = orderPieces(pieces, mode, cfg);
            LayoutResult candidate = runSinglePass(sheet, ordered, mode, cfg);
            performed++;

            // Every candidate is judged under each mode's own criteria, so a layout found by one
            // mode's ordering can still win another mode's slot.
            if (trackerByMode != null) {
                for (Mode tracked : Mode.values()) {
                    int idx = tracked.ordinal();
                    if (trackerByMode[idx] == null || better(candidate, trackerByMode[idx], tracked)) {
                        trackerByMode[idx] = candidate;
                    }
                }
            }

            if (best == null || better(candidate, best, mode)) {
                best = candidate;
                stale = 0;
            } else {
                stale++;
            }

            // Stops early only when the best result places everything on the area lower bound,
            // which no layout can beat, and further passes have stopped improving it.
            boolean reachedPhysicalLimit = pass + 1 >= minimumBeforeEarlyStop
                    && best != null
                    && best.unplacedCount == 0
                    && best.sheetCount() == lowerBound
                    && stale >= staleLimit;
            if (reachedPhysicalLimit) break;
        }
        // best is still null only when no pass ran; an empty result with mode texts is returned
        // instead.
        if (best == null) {
            best = new LayoutResult();
            applyModeText(best, mode);
        }
        best.engineVersion = ENGINE_VERSION;
        best.optimizationPasses = performed;
        best.lowerBoundSheets = lowerBound;
        best.optimalSheetCountReached = best.unplacedCount == 0 && best.sheetCount() == lowerBound;
        best.recommendationScore = recommendationScore(best);
        best.subtitle = best.subtitle + " • جست‌وجوی چندپاس " + performed + " حالت";
        return best;
    }

    /**
     * Greedy single pass. Each piece goes to the lowest-scoring spot across all open sheets, and
     * ties keep the earlier sheet. A new sheet opens only when no open sheet has room.
     */
    private static LayoutResult runSinglePass(SheetSpec sheet, List<CutPiece> pieces, Mode mode, PassConfig cfg) {
        List<WorkingSheet> working = new ArrayList<>();
        LayoutResult out = new LayoutResult();
        applyModeText(out, mode);
        int sheetIndex = 1;
        for (CutPiece piece : pieces) {
            if (Thread.currentThread().isInterrupted()) throw new CancellationException();
            // Pieces with non-positive sizes, or that fit no allowed orientation of the usable
            // area, are counted as unplaced and do not open a sheet.
            if (piece.widthMm <= 0 || piece.heightMm <= 0) { out.unplacedCount++; continue; }
            if (!fitsSheetAtAll(piece, sheet)) { out.unplacedCount++; continue; }
            WorkingSheet chosenSheet = null;
            Candidate bestCandidate = null;
            for (WorkingSheet ws : working) {
                Candidate c = findBestCandidate(ws, piece, sheet, mode, cfg);
                if (c != null && (bestCandidate == null || c.score < bestCandidate.score)) {
                    chosenSheet = ws;
                    bestCandidate = c;
                }
            }
            if (chosenSheet == null) {
                chosenSheet = new WorkingSheet(sheetIndex++, sheet);
                working.add(chosenSheet);
                bestCandidate = findBestCandidate(chosenSheet, piece, sheet, mode, cfg);
            }
            // If even a fresh sheet offers no spot, the piece counts as unplaced.
            if (bestCandidate == null) {
                out.unplacedCount++;
                continue;
            }
            place(chosenSheet, piece, bestCandidate, sheet, mode, cfg);
        }
        finishResult(out, working, sheet);
        return out;
    }

    /**
     * Turns each sheet's remaining free rectangles into offcuts first, then sums area, cuts and
     * rotations across sheets. Scrap is the full sheet area minus used and reusable area, so trim
     * margins count as scrap. For example, 3,000,000 mm² used on 2 sheets of 2,000,000 mm² gives
     * 75% utilization and 25% waste.
     */
    static void finishResult(LayoutResult out, List<WorkingSheet> sheets, SheetSpec spec) {
        long used = 0;
        int cuts = 0;
        int offcuts = 0;
        int directionChanges = 0;
        int rotated = 0;
        long reusable = 0;
        long length = 0;
        for (WorkingSheet ws : sheets) {
            finishOffcuts(ws);
            out.sheets.add(ws.layout);
            used += ws.layout.usedArea;
            length += ws.layout.cuttingLengthMm;
            cuts += ws.layout.cutCount;
            offcuts += ws.layout.offcuts.size();
            directionChanges += countDirectionChanges(ws.layout.cutSteps);
            for (Placement p : ws.layout.placements) if (p.rotated) rotated++;
            for (Offcut o : ws.layout.offcuts) reusable += o.area();
        }
        long totalSheet = (long) out.sheets.size() * spec.area();
        out.utilizationPercent = totalSheet <= 0 ? 0.0 : (used * 100.0 / totalSheet);
        out.wastePercent = totalSheet <= 0 ? 0.0 : Math.max(0.0, 100.0 - out.utilizationPercent);
        out.totalCuttingLengthMm = length;
        out.totalCutCount = cuts;
        out.usableOffcuts = offcuts;
        out.reusableOffcutAreaMm2 = reusable;
        out.scrapAreaMm2 = Math.max(0L, totalSheet - used - reusable);
        out.trimAreaMm2 = (long) out.sheets.size() * (spec.area() - spec.usableArea());
        out.totalSheetAreaMm2 = totalSheet;
        out.usedAreaMm2 = used;
        out.scrapPercent = totalSheet <= 0 ? 0.0 : out.scrapAreaMm2 * 100.0 / totalSheet;
        out.reusablePercent = totalSheet <= 0 ? 0.0 : reusable * 100.0 / totalSheet;
        out.directionChanges = directionChanges;
        out.rotatedPieceCount = rotated;
    }

    /**
     * The modeId strings set here are what recommendationScore checks for "balanced"; null or
     * BALANCED falls through to the balanced texts.
     */
    static void applyModeText(LayoutResult out, Mode mode) {
        if (mode == Mode.MAX_YIELD) {
            out.modeId = "max_yield";
            out.title = "حداکثر راندمان";
            out.subtitle = "کمترین مصرف ورق و بیشترین پرت قابل استفاده";
        } else if (mode == Mode.EASY_CUT) {
            out.modeId = "easy_cut";
            out.title = "برش کارگاهی";
            out.subtitle = "برش‌های ساده‌تر، منظم‌تر و تغییر جهت کمتر";
        } else {
            out.modeId = "balanced";
            out.title = "متعادل حرفه‌ای";
            out.subtitle = "تعادل مصرف ورق، پرت، طول برش و سرعت اجرا";
        }
    }

    /**
     * The seed is mixed from the input hash plus a per-pass odd increment, so the passes get
     * unrelated random streams.
     */
    static PassConfig buildPassConfig(Mode mode, int pass, long baseHash) {
        PassConfig cfg = new PassConfig();
        cfg.baseline = pass == 0;
        cfg.seed = mix64(baseHash + (pass + 1L) * 0x9E3779B97F4A7C15L);
        // Pass 0 is a fixed baseline per mode. candidateFor's baseline branch applies its own
        // constant penalties rather than reading these fields.
        if (pass == 0) {
            cfg.orderVariant = mode == Mode.MAX_YIELD ? 0 : (mode == Mode.EASY_CUT ? 1 : 2);
            cfg.fitVariant = mode == Mode.MAX_YIELD ? 0 : (mode == Mode.EASY_CUT ? 4 : 3);
            cfg.splitVariant = 0;
            cfg.rotationPenalty = mode == Mode.EASY_CUT ? 3500.0 : 250.0;
            cfg.sliverPenalty = mode == Mode.EASY_CUT ? 850.0 : 300.0;
            return cfg;
        }
        // Later passes cycle the three variants at different rates. For example, pass 10 gives
        // order 1, fit 3 and split 1.
        cfg.orderVariant = pass % 9;
        cfg.fitVariant = (pass / 3) % 6;
        cfg.splitVariant = (pass / 7) % 7;
        Random rnd = new Random(cfg.seed);
        double baseRotation = mode == Mode.EASY_CUT ? 1600.0 : (mode == Mode.MAX_YIELD ? 60.0 : 220.0);
        double baseSliver = mode == Mode.EASY_CUT ? 700.0 : 260.0;
        // The rotation factor falls in [0.55, 1.90) and the sliver factor in [0.55, 2.05), so each
        // pass weighs rotation and thin leftovers differently.
        cfg.rotationPenalty = baseRotation * (0.55 + rnd.nextDouble() * 1.35);
        cfg.sliverPenalty = baseSliver * (0.55 + rnd.nextDouble() * 1.50);
        return cfg;
    }

    /**
     * Sorts a copy, so the caller's list is untouched. All keys sort descending except the grain
     * key, which puts pieces with non-zero grainMode first. Collections.sort is stable, so equal
     * pieces keep their input order.
     */
    static List<CutPiece> orderPieces(List<CutPiece> input, Mode mode, PassConfig cfg) {
        List<CutPiece> list = new ArrayList<>(input);
        if (list.isEmpty()) return list;

        Comparator<CutPiece> area = Comparator.comparingLong(CutPiece::area).reversed();
        Comparator<CutPiece> longerSide = Comparator.comparingInt((CutPiece p) -> Math.max(p.widthMm, p.heightMm)).reversed();
        Comparator<CutPiece> shorterSide = Comparator.comparingInt((CutPiece p) -> Math.min(p.widthMm, p.heightMm)).reversed();
        Comparator<CutPiece> width = Comparator.comparingInt((CutPiece p) -> p.widthMm).reversed();
        Comparator<CutPiece> height = Comparator.comparingInt((CutPiece p) -> p.heightMm).reversed();
        Comparator<CutPiece> perimeter = Comparator.comparingInt((CutPiece p) -> p.widthMm + p.heightMm).reversed();
        Comparator<CutPiece> freeFirst = Comparator.comparingInt(p -> p.grainMode == 0 ? 1 : 0);

        Comparator<CutPiece> comparator;
        switch (cfg.orderVariant) {
            case 0: comparator = area.thenComparing(longerSide); break;
            case 1: comparator = longerSide.thenComparing(shorterSide).thenComparing(area); break;
            case 2: comparator = longerSide.thenComparing(area); break;
            case 3: comparator = width.thenComparing(height).thenComparing(area); break;
            case 4: comparator = height.thenComparing(width).thenComparing(area); break;
            case 5: comparator = perimeter.thenComparing(area); break;
            case 6: comparator = freeFirst.thenComparing(longerSide).thenComparing(area); break;
            case 7: comparator = shorterSide.thenComparing(longerSide).thenComparing(area); break;
            default: comparator = area.thenComparing(perimeter); break;
        }
        Collections.sort(list, comparator);
        // Non-baseline passes perturb the sorted order. Variant 8 shuffles fully; the others make
        // local swaps. For 40 pieces that is 13 swaps, each within ±7 positions (maxJump = min(12,
        // 40/8 + 2) = 7).
        if (!cfg.baseline) {
            Random rnd = new Random(cfg.seed);
            if (cfg.orderVariant == 8) Collections.shuffle(list, rnd);
            else {
                int swaps = Math.max(1, list.size() / 3);
                int maxJump = Math.max(2, Math.min(12, list.size() / 8 + 2));
                for (int s = 0; s < swaps; s++) {
                    int a = rnd.nextInt(Math.max(1, list.size()));
                    int jump = rnd.nextInt(maxJump * 2 + 1) - maxJump;
                    int b = Math.max(0, Math.min(list.size() - 1, a + jump));
                    if (a != b) Collections.swap(list, a, b);
                }
            }
        }
        return list;
    }

    /**
     * Tests against the usable area inside the trims, honoring only the orientations the piece
     * allows.
     */
    static boolean fitsSheetAtAll(CutPiece p, SheetSpec sheet) {
        boolean normal = p.allowsOrientation(false) && p.widthMm <= sheet.usableWidthMm() && p.heightMm <= sheet.usableHeightMm();
        boolean rotated = p.allowsOrientation(true) && p.heightMm <= sheet.usableWidthMm() && p.widthMm <= sheet.usableHeightMm();
        return normal || rotated;
    }

    /**
     * Scores every free rectangle in both allowed orientations and keeps the lowest; ties keep the
     * first one found.
     */
    static Candidate findBestCandidate(WorkingSheet sheet, CutPiece p, SheetSpec spec, Mode mode, PassConfig cfg) {
        Candidate best = null;
        for (int i = 0; i < sheet.free.size(); i++) {
            Rect r = sheet.free.get(i);
            Candidate c;
            if (p.allowsOrientation(false)) {
                c = candidateFor(r, i, p.widthMm, p.heightMm, false, mode, cfg);
                if (c != null && (best == null || c.score < best.score)) best = c;
            }
            if (p.allowsOrientation(true)) {
                c = candidateFor(r, i, p.heightMm, p.widthMm, true, mode, cfg);
                if (c != null && (best == null || c.score < best.score)) best = c;
            }
        }
        return best;
    }

    /**
     * Kerf is not considered here; place deducts it when splitting. For example, a 600x500 piece
     * in a 600x800 rectangle gives dx 0, dy 300, waste 180000 and one exact side. The baseline
     * MAX_YIELD score is then 180000 + 0*4 + 300 = 180300.
     */
    static Candidate candidateFor(Rect r, int index, int w, int h, boolean rotated, Mode mode, PassConfig cfg) {
        if (w > r.w || h > r.h) return null;
        long waste = r.area() - ((long) w * (long) h);
        int dx = r.w - w;
        int dy = r.h - h;
        int short1 = Math.min(dx, dy);
        int long1 = Math.max(dx, dy);
        // exact is 0, 1 or 2, the number of sides matched with no leftover; fit variants 4 and 5
        // subtract a large bonus for each.
        int exact = (dx == 0 ? 1 : 0) + (dy == 0 ? 1 : 0);
        double sliver = sliverPenalty(dx, r.h) + sliverPenalty(dy, r.w);
        double score;
        if (cfg.baseline) {
            if (mode == Mode.MAX_YIELD) score = waste + short1 * 4.0 + long1;
            else if (mode == Mode.EASY_CUT) score = waste * 0.08 + (short1 * 80.0 + long1 * 8.0);
            else score = waste * 0.55 + short1 * 28.0 + long1 * 5.0;
            return new Candidate(index, rotated, w, h, rotated ? score + (mode == Mode.EASY_CUT ? 3500.0 : 250.0) : score);
        }

        switch (cfg.fitVariant) {
            case 0: score = waste + short1 * 3.0 + long1; break;
            case 1: score = short1 * 120.0 + long1 * 10.0 + waste * 0.05; break;
            case 2: score = long1 * 80.0 + short1 * 20.0 + waste * 0.04; break;
            case 3: score = waste * 0.45 + short1 * 34.0 + long1 * 6.0; break;
            case 4: score = short1 * 95.0 + long1 * 7.0 + waste * 0.06 - exact * 12000.0; break;
            default: score = waste * 0.25 + short1 * 48.0 + long1 * 11.0 - exact * 18000.0; break;
        }
        // The mode adjustment is added on top of the fit variant's score, so a pass's random
        // variant still leans toward its mode's priorities.
        if (mode == Mode.MAX_YIELD) score += waste * 0.18 + sliver * cfg.sliverPenalty * 0.35;
        else if (mode == Mode.EASY_CUT) score += short1 * 42.0 + sliver * cfg.sliverPenalty;
        else score += sliver * cfg.sliverPenalty * 0.65;
        if (rotated) score += cfg.rotationPenalty;
        return new Candidate(index, rotated, w, h, score);
    }

    /**
     * The piece goes to the free rectangle's top-left corner, and the rectangle is split by up to
     * two guillotine cuts. The first cut runs the full span, and the second runs only along the
     * piece. Kerf comes off each leftover strip, and strips with no positive size are dropped, but
     * the cut itself is still recorded.
     */
    static void place(WorkingSheet ws, CutPiece p, Candidate c, SheetSpec spec, Mode mode, PassConfig cfg) {
        Rect r = ws.free.remove(c.freeIndex);
        Placement placement = new Placement(p, r.x, r.y, c.w, c.h, c.rotated);
        ws.layout.placements.add(placement);
        ws.layout.usedArea += placement.area();

        int rightWaste = r.w - c.w - spec.kerfMm;
        int bottomWaste = r.h - c.h - spec.kerfMm;
        boolean splitVertical = chooseVerticalSplit(r, c, mode, cfg);

        int step = ws.layout.cutSteps.size() + 1;
        // For example, with a 1000x600 rectangle at (0,0), a 400x600 piece and kerf 4, a vertical
        // split leaves free (404,0,596,600). No horizontal cut is made, since the heights match,
        // and cutting length grows by 600.
        if (splitVertical) {
            if (r.w > c.w) {
                if (rightWaste > 0) ws.free.add(new Rect(r.x + c.w + spec.kerfMm, r.y, rightWaste, r.h));
                ws.layout.cutSteps.add(new CutStep(step++, "عمودی", r.x + c.w, r.h, p.code, r.x + c.w, r.y, r.x + c.w, r.y + r.h));
                ws.layout.cuttingLengthMm += r.h;
            }
            if (r.h > c.h) {
                if (bottomWaste > 0) ws.free.add(new Rect(r.x, r.y + c.h + spec.kerfMm, c.w, bottomWaste));
                ws.layout.cutSteps.add(new CutStep(step++, "افقی", r.y + c.h, c.w, p.code, r.x, r.y + c.h, r.x + c.w, r.y + c.h));
                ws.layout.cuttingLengthMm += c.w;
            }
        } else {
            if (r.h > c.h) {
                if (bottomWaste > 0) ws.free.add(new Rect(r.x, r.y + c.h + spec.kerfMm, r.w, bottomWaste));
                ws.layout.cutSteps.add(new CutStep(step++, "افقی", r.y + c.h, r.w, p.code, r.x, r.y + c.h, r.x + r.w, r.y + c.h));
                ws.layout.cuttingLengthMm += r.w;
            }
            if (r.w > c.w) {
                if (rightWaste > 0) ws.free.add(new Rect(r.x + c.w + spec.kerfMm, r.y, rightWaste, c.h));
                ws.layout.cutSteps.add(new CutStep(step++, "عمودی", r.x + c.w, c.h, p.code, r.x + c.w, r.y, r.x + c.w, r.y + c.h));
                ws.layout.cuttingLengthMm += c.h;
            }
        }
        // Pruning after each placement keeps the free list small and keeps candidate indexes valid
        // for the next findBestCandidate call.
        ws.layout.cutCount = ws.layout.cutSteps.size();
        pruneTinyAndContained(ws.free, spec.kerfMm);
    }

    /**
     * Variants 1 and 2 force the cut direction, and 6 picks one pseudo-randomly from the seed and
     * position. Variant 5 is the opposite of 3 and differs from 4 only when both leftovers are
     * equal: 4 cuts vertically then, 5 does not. Variant 0 uses the mode's own rule.
     */
    private static boolean chooseVerticalSplit(Rect r, Candidate c, Mode mode, PassConfig cfg) {
        int dx = r.w - c.w;
        int dy = r.h - c.h;
        switch (cfg.splitVariant) {
            case 1: return true;
            case 2: return false;
            case 3: return dx > dy;
            case 4: return dx <= dy;
            case 5: return (r.h - c.h) > (r.w - c.w);
            case 6: {
                long mixed = mix64(cfg.seed + r.x * 31L + r.y * 17L + c.w * 13L + c.h);
                return (mixed & 1L) == 0L;
            }
            default:
                if (mode == Mode.EASY_CUT) return r.h >= r.w;
                if (mode == Mode.MAX_YIELD) return dx > dy;
                return Math.max(dx, c.h) > Math.max(dy, c.w);
        }
    }

    /**
     * Iterates backwards so that removals never shift unvisited indexes. With two identical
     * rectangles, the later one is found inside the earlier and removed, and the earlier one is
     * then kept.
     */
    private static void pruneTinyAndContained(List<Rect> rects, int kerf) {
        for (int i = rects.size() - 1; i >= 0; i--) {
            Rect a = rects.get(i);
            if (a.w <= kerf || a.h <= kerf) { rects.remove(i); continue; }
            boolean contained = false;
            for (int j = 0; j < rects.size(); j++) {
                if (i == j) continue;
                Rect b = rects.get(j);
                if (a.x >= b.x && a.y >= b.y && a.x + a.w <= b.x + b.w && a.y + a.h <= b.y + b.h) { contained = true; break; }
            }
            if (contained) rects.remove(i);
        }
    }

    /**
     * For example, 120x200 (area 24000) is discarded, while 150x200 (area 30000) meets every limit
     * and becomes an offcut.
     */
    private static void finishOffcuts(WorkingSheet ws) {
        for (Rect r : ws.free) {
            int shortSide = Math.min(r.w, r.h);
            int longSide = Math.max(r.w, r.h);
            if (shortSide >= MIN_REUSABLE_SHORT_MM && longSide >= MIN_REUSABLE_LONG_MM && r.area() >= MIN_REUSABLE_AREA_MM2) {
                ws.layout.offcuts.add(new Offcut(r.x, r.y, r.w, r.h));
            }
        }
    }

    /**
     * Trim steps count too, so H, V, V, H gives 2. A null orientation adds nothing and resets the
     * comparison for the next step.
     */
    private static int countDirectionChanges(List<CutStep> steps) {
        int changes = 0;
        String last = null;
        for (CutStep s : steps) {
            if (last != null && s.orientation != null && !s.orientation.equals(last)) changes++;
            last = s.orientation;
        }
        return changes;
    }

    /**
     * Comparison is strict, so on a full tie b stays the best and the earlier result is kept.
     */
    public static boolean better(LayoutResult a, LayoutResult b, Mode mode) {
        if (a.unplacedCount != b.unplacedCount) return a.unplacedCount < b.unplacedCount;
        if (a.sheetCount() != b.sheetCount()) return a.sheetCount() < b.sheetCount();
        return modeScore(a, mode) < modeScore(b, mode);
    }

    /**
     * Scalar fields are copied, but the sheet layouts are the same objects as in src; a null
     * source gives a blank result.
     */
    static LayoutResult copyResult(LayoutResult src) {
        LayoutResult dest = new LayoutResult();
        if (src == null) return dest;
        dest.modeId = src.modeId;
        dest.title = src.title;
        dest.subtitle = src.subtitle;
        dest.inputFingerprint = src.inputFingerprint;
        dest.unplacedCount = src.unplacedCount;
        dest.utilizationPercent = src.utilizationPercent;
        dest.wastePercent = src.wastePercent;
        dest.totalSheetAreaMm2 = src.totalSheetAreaMm2;
        dest.usedAreaMm2 = src.usedAreaMm2;
        dest.scrapPercent = src.scrapPercent;
        dest.reusablePercent = src.reusablePercent;
        dest.totalCuttingLengthMm = src.totalCuttingLengthMm;
        dest.totalCutCount = src.totalCutCount;
        dest.usableOffcuts = src.usableOffcuts;
        dest.reusableOffcutAreaMm2 = src.reusableOffcutAreaMm2;
        dest.scrapAreaMm2 = src.scrapAreaMm2;
        dest.trimAreaMm2 = src.trimAreaMm2;
        dest.directionChanges = src.directionChanges;
        dest.rotatedPieceCount = src.rotatedPieceCount;
        dest.recommendationScore = src.recommendationScore;
        dest.engineVersion = src.engineVersion;
        dest.optimizationPasses = src.optimizationPasses;
        dest.lowerBoundSheets = src.lowerBoundSheets;
        dest.optimalSheetCountReached = src.optimalSheetCountReached;
        dest.sheets.addAll(src.sheets);
        return dest;
    }

    /**
     * Any unplaced piece outweighs everything else, and each sheet adds 1e9, far above the other
     * terms. For example, in MAX_YIELD, 0.5 m² of scrap adds 3,500,000 and 0.2 m² of offcut
     * subtracts 260,000.
     */
    private static double modeScore(LayoutResult r, Mode mode) {
        if (r.unplacedCount > 0) return 1_000_000_000_000_000_000.0 + r.unplacedCount * 1_000_000_000_000_000.0;
        double sheetPenalty = r.sheetCount() * 1_000_000_000.0;
        double wasteM2 = r.scrapAreaMm2 / 1_000_000.0;
        double offcutM2 = r.reusableOffcutAreaMm2 / 1_000_000.0;
        if (mode == Mode.MAX_YIELD) return sheetPenalty + wasteM2 * 7_000_000.0 - offcutM2 * 1_300_000.0 + r.totalCuttingLengthMm * 14.0 + r.totalCutCount * 2000.0 + r.directionChanges * 900.0;
        if (mode == Mode.EASY_CUT) return sheetPenalty + r.totalCutCount * 18000.0 + r.directionChanges * 22000.0 + r.totalCuttingLengthMm * 22.0 + wasteM2 * 1_700_000.0 + r.rotatedPieceCount * 700.0;
        return sheetPenalty + wasteM2 * 3_800_000.0 - offcutM2 * 450_000.0 + r.totalCutCount * 8000.0 + r.directionChanges * 7000.0 + r.totalCuttingLengthMm * 18.0;
    }

    /**
     * Uses fixed weights for every mode, so results from different modes can be compared; the 2500
     * credit for balanced only settles near-ties in its favor.
     */
    static double recommendationScore(LayoutResult r) {
        if (r.unplacedCount > 0) return 1_000_000_000_000_000_000.0 + r.unplacedCount * 1_000_000_000_000_000.0;
        double wasteM2 = r.scrapAreaMm2 / 1_000_000.0;
        double offcutM2 = r.reusableOffcutAreaMm2 / 1_000_000.0;
        double score = r.sheetCount() * 1_000_000_000.0
                + wasteM2 * 4_200_000.0
                - offcutM2 * 500_000.0
                + r.totalCutCount * 8500.0
                + r.directionChanges * 8000.0
                + r.totalCuttingLengthMm * 18.0;
        if ("balanced".equals(r.modeId)) score -= 2500.0;
        return score;
    }


    /**
     * Ceiling division of total piece area by usable sheet area. For example, 4,500,000 mm² of
     * pieces on a 2,000,000 mm² usable area gives 3. The max(1, ...) guard keeps the divisor
     * positive.
     */
    static int areaLowerBound(SheetSpec sheet, List<CutPiece> pieces) {
        long area = 0;
        for (CutPiece p : pieces) {
            if (p.widthMm <= 0 || p.heightMm <= 0) continue;
            area += p.area();
        }
        long sheetArea = Math.max(1L, sheet.usableArea());
        if (area == 0) return 0;
        return (int) ((area + sheetArea - 1) / sheetArea);
    }

    /**
     * Mutates the caller's spec: a negative kerf is reset to 0 before any layout uses it.
     */
    private static void validateSpec(SheetSpec sheet) {
        if (sheet == null) throw new IllegalArgumentException("sheet spec is required");
        if (sheet.widthMm <= 0 || sheet.heightMm <= 0) throw new IllegalArgumentException("invalid sheet dimensions");
        if (!sheet.validTrim()) throw new IllegalArgumentException("invalid sheet trim");
        if (sheet.kerfMm < 0) sheet.kerfMm = 0;
    }

    /**
     * An xor-then-multiply hash over the sheet size, kerf, trims, mode and each piece's size,
     * rotation flag and code. Piece order affects the value.
     */
    static long inputSignature(SheetSpec sheet, List<CutPiece> pieces, Mode mode) {
        long h = 0x14650fb0739d0383L;
        h = (h ^ sheet.widthMm) * 0x100000001b3L;
        h = (h ^ sheet.heightMm) * 0x100000001b3L;
        h = (h ^ sheet.kerfMm) * 0x100000001b3L;
        if (sheet.hasTrim()) {
            h = (h ^ sheet.trimLeftMm) * 0x100000001b3L;
            h = (h ^ sheet.trimRightMm) * 0x100000001b3L;
            h = (h ^ sheet.trimTopMm) * 0x100000001b3L;
            h = (h ^ sheet.trimBottomMm) * 0x100000001b3L;
        }
        h = (h ^ mode.ordinal()) * 0x100000001b3L;
        for (CutPiece piece : pieces) {
            h = (h ^ piece.widthMm) * 0x100000001b3L;
            h = (h ^ piece.heightMm) * 0x100000001b3L;
            h = (h ^ (piece.canRotate() ? 1L : 0L)) * 0x100000001b3L;
            if (piece.code != null) h = (h ^ piece.code.hashCode()) * 0x100000001b3L;
        }
        return h;
    }

    /**
     * A null result returns only the engine version.
     */
    public static String engineSummary(LayoutResult result) {
        if (result == null) return ENGINE_VERSION;
        return String.format(Locale.US, "%s • %d حالت • کران ورق %d", result.engineVersion, result.optimizationPasses, result.lowerBoundSheets);
    }

    /**
     * Larger jobs get fewer passes to bound run time; for example, 100 pieces get 140 passes.
     */
    private static int adaptivePassBudget(int pieceCount) {
        if (pieceCount <= 25) return 360;
        if (pieceCount <= 60) return 220;
        if (pieceCount <= 120) return 140;
        if (pieceCount <= 250) return 80;
        if (pieceCount <= 500) return 42;
        if (pieceCount <= 1000) return 24;
        return 12;
    }

    /**
     * Scrambles all 64 bits so that nearby inputs, such as consecutive pass numbers, give
     * unrelated seeds and split bits.
     */
    private static long mix64(long x) {
        x = (x ^ (x >>> 30)) * 0xbf58476d1ce4e5b9L;
        x = (x ^ (x >>> 27)) * 0x94d049bb133111ebL;
        return x ^ (x >>> 31);
    }

    /**
     * Penalizes thin leftover strips. The division is integer division, so delta 10 gives 4 +
     * 25/10 = 6.0, delta 50 gives 2.0, and delta 80 beside a side over 500 gives 0.8. An exact fit
     * (delta 0) gives nothing.
     */
    private static double sliverPenalty(int delta, int other) {
        if (delta <= 0) return 0.0;
        if (delta < 35) return 4.0 + (35 - delta) / 10.0;
        if (delta < 70) return 2.0;
        if (delta < 100 && other > 500) return 0.8;
        return 0.0;
    }

    /**
     * One pass's settings, built by buildPassConfig and read by orderPieces, candidateFor and
     * chooseVerticalSplit.
     */
    static class PassConfig {
        boolean baseline;
        int orderVariant;
        int fitVariant;
        int splitVariant;
        double rotationPenalty;
        double sliverPenalty;
        long seed;
    }

    /**
     * Pairs a sheet's growing layout with its list of free rectangles; the list starts as the
     * whole usable area inside the trims.
     */
    static class WorkingSheet {
        final SheetLayout layout = new SheetLayout();
        final List<Rect> free = new ArrayList<>();

        WorkingSheet(int index, SheetSpec spec) {
            layout.sheetIndex = index;
            free.add(new Rect(spec.trimLeftMm, spec.trimTopMm, spec.usableWidthMm(), spec.usableHeightMm()));
            // Each trimmed edge is recorded as a trim cut step before any piece, so those cuts
            // come first in the step numbering and count toward cutting length.
            if (spec.trimTopMm > 0) trim("افقی", "TRIM-T", 0, spec.trimTopMm, spec.widthMm, spec.trimTopMm);
            if (spec.trimBottomMm > 0) trim("افقی", "TRIM-B", 0, spec.heightMm - spec.trimBottomMm, spec.widthMm, spec.heightMm - spec.trimBottomMm);
            if (spec.trimLeftMm > 0) trim("عمودی", "TRIM-L", spec.trimLeftMm, spec.trimTopMm, spec.trimLeftMm, spec.heightMm - spec.trimBottomMm);
            if (spec.trimRightMm > 0) trim("عمودی", "TRIM-R", spec.widthMm - spec.trimRightMm, spec.trimTopMm, spec.widthMm - spec.trimRightMm, spec.heightMm - spec.trimBottomMm);
        }

        /**
         * Copies the counters and the placement, cut-step and free-rectangle lists; the elements
         * are the same objects as in the source.
         */
        WorkingSheet(WorkingSheet copy) {
            layout.sheetIndex = copy.layout.sheetIndex;
            layout.placements.addAll(copy.layout.placements);
            layout.cutSteps.addAll(copy.layout.cutSteps);
            layout.usedArea = copy.layout.usedArea;
            layout.cuttingLengthMm = copy.layout.cuttingLengthMm;
            layout.cutCount = copy.layout.cutCount;
            free.addAll(copy.free);
        }

        /**
         * Trim lines are axis-aligned, so adding both coordinate differences gives the line
         * length. The position is x for a vertical line and y for a horizontal one.
         */
        void trim(String orientation, String code, int x1, int y1, int x2, int y2) {
            int length = Math.abs(x2 - x1) + Math.abs(y2 - y1);
            CutStep st = new CutStep(layout.cutSteps.size() + 1, orientation, x1 == x2 ? x1 : y1, length, code, x1, y1, x2, y2);
            st.isTrim = true;
            layout.cutSteps.add(st);
            layout.cuttingLengthMm += length;
            layout.cutCount = layout.cutSteps.size();
        }
    }

    static class Rect {
        int x, y, w, h;
        Rect(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; }
        long area() { return (long) w * h; }
    }

    /**
     * freeIndex points into the free list as it was when scored, so place must use the candidate
     * before that list changes.
     */
    static class Candidate {
        int freeIndex;
        boolean rotated;
        int w, h;
        double score;
        Candidate(int freeIndex, boolean rotated, int w, int h, double score) {
            this.freeIndex = freeIndex; this.rotated = rotated; this.w = w; this.h = h; this.score = score;
        }
    }
}
