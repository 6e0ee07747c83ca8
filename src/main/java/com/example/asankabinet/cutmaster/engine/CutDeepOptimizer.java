/*
 * Runs a time- and step-limited beam search that tries to beat three given baseline layouts, one
 * per optimizer mode, for the same sheet and piece list. improve checks the inputs, builds a
 * Search that holds the best layout for each mode and the budget counters, then runs passes that
 * cycle through the modes until Search.check throws BudgetEnded, which is caught to build the
 * Outcome. Each pass grows partial layouts (Node) one placement at a time: makeMove scores
 * candidate placements, applyMove turns the best ones into child nodes, and signature removes
 * duplicate nodes. Complete layouts, whether finished at full depth or filled in greedily by
 * complete, go to Search.consider.
 */
package com.example.asankabinet.cutmaster.engine;

import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.LayoutResult;
import com.example.asankabinet.cutmaster.model.SheetSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CutDeepOptimizer {
    /**
     * Time budget used by the mobile preset.
     */
    public static final long DEFAULT_TIME_MS = 10_000L;
    private CutDeepOptimizer() {}

    /**
     * Immutable search budget; the constructor rejects a time outside 1..30,000 ms, a transition
     * count outside 1..2,000,000 or a beam width outside 1..48.
     */
    public static final class Options {
        public final long timeLimitMs, transitionLimit; public final int beamWidth;
        public Options(long time, long transitions, int width) {
            if (time < 1 || time > 30_000 || transitions < 1 || transitions > 2_000_000 || width < 1 || width > 48)
                throw new IllegalArgumentException("invalid search budget");
            timeLimitMs = time; transitionLimit = transitions; beamWidth = width;
        }
        /**
         * Preset of 10 s, 600,000 transitions and beam width 24.
         */
        public static Options mobile() { return new Options(DEFAULT_TIME_MS, 600_000, 24); }
    }
    /**
     * Called from Search.check when at least 400 ms have passed since the last report, with the
     * number of complete layouts considered so far.
     */
    public interface Progress { void update(long elapsedMs, int completeLayouts); }
    /**
     * Results are in Mode ordinal order, one per mode; stopped is the stop flag as read when the
     * search ended.
     */
    public static final class Outcome {
        public final List<LayoutResult> results; public final int improvedModes, completeLayouts, peakBeam;
        public final long elapsedMs, transitions; public final boolean stopped;
        Outcome(List<LayoutResult> r, int m, int c, int w, long e, long t, boolean s) {
            results = Collections.unmodifiableList(r); improvedModes = m; completeLayouts = c;
            peakBeam = w; elapsedMs = e; transitions = t; stopped = s;
        }
    }

    /**
     * Thrown by check to leave deeply nested search loops in one jump; overriding fillInStackTrace
     * skips capturing a stack, so each throw is cheap.
     */
    private static final class BudgetEnded extends RuntimeException {
        @Override public synchronized Throwable fillInStackTrace() { return this; }
    }
    /**
     * Mutable state for one improve call; plain fields are updated only by the searching thread,
     * and only stop is atomic so another thread can request a halt.
     */
    private static final class Search {
        final SheetSpec spec; final List<CutPiece> input, expanded; final Options options;
        final AtomicBoolean stop; final Progress progress; final String fingerprint;
        /**
         * Best layout per mode, indexed by Mode ordinal and seeded with the baselines, so an entry
         * is replaced only by a layout that CutOptimizer.better ranks above it.
         */
        final LayoutResult[] best = new LayoutResult[CutOptimizer.Mode.values().length];
        final long started = System.nanoTime();
        /**
         * transitions counts generated moves and also gives each Move its serial; lastProgress is
         * the elapsed time in ms of the last progress report.
         */
        long transitions, lastProgress; int completeLayouts, peakBeam;
        Search(SheetSpec spec, List<CutPiece> input, List<LayoutResult> baselines,
               Options options, AtomicBoolean stop, Progress progress) {
            this.spec = spec; this.input = input; expanded = CutPiece.expand(input);
            this.options = options; this.stop = stop; this.progress = progress;
            // Computed once and stamped on every complete layout in consider.
            fingerprint = CutPreflight.fingerprint(spec, input, null);
            // Exactly one baseline per mode is required, at its mode's ordinal, carrying the
            // matching modeId and passing preflight inspection.
            if (baselines == null || baselines.size() != best.length) throw new IllegalArgumentException("three baseline layouts required");
            for (CutOptimizer.Mode mode : CutOptimizer.Mode.values()) {
                LayoutResult baseline = baselines.get(mode.ordinal());
                if (baseline == null || !modeId(mode).equals(baseline.modeId) ||
                        CutPreflight.inspect(spec, input, baseline).blocked())
                    throw new IllegalArgumentException("baseline does not match input");
                best[mode.ordinal()] = baseline;
            }
        }
        long elapsed() { return (System.nanoTime() - started) / 1_000_000L; }
        /**
         * An interrupt raises CancellationException, which improve does not catch, while the stop
         * flag or an exhausted time or transition budget raises BudgetEnded, which improve turns
         * into a normal Outcome.
         */
        void check() {
            if (Thread.currentThread().isInterrupted()) throw new CancellationException();
            if (stop.get() || elapsed() >= options.timeLimitMs || transitions >= options.transitionLimit) throw new BudgetEnded();
            long now = elapsed();
            if (progress != null && now - lastProgress >= 400L) { lastProgress = now; progress.update(now, completeLayouts); }
        }
        /**
         * Largest sheet count among the current bests, used to prune. With bests of 4, 5 and 5
         * sheets the ceiling is 5: a node that already has 5 sheets may not open a sixth, and a
         * move whose lower bound is 6 is dropped.
         */
        int ceiling() { int c = 0; for (LayoutResult r : best) c = Math.max(c, r.sheetCount()); return c; }
        /**
         * Every non-null layout is counted and fingerprinted. The first loop only checks whether
         * it beats any mode, so the costlier preflight inspection runs only for possible
         * improvements. Each mode it beats then gets its own copy with that mode's text, bound and
         * score.
         */
        void consider(LayoutResult found) {
            if (found == null) return;
            completeLayouts++; found.inputFingerprint = fingerprint; boolean improved = false;
            for (CutOptimizer.Mode mode : CutOptimizer.Mode.values())
                if (CutOptimizer.better(found, best[mode.ordinal()], mode)) improved = true;
            if (!improved || CutPreflight.inspect(spec, input, found).blocked()) return;
            for (CutOptimizer.Mode mode : CutOptimizer.Mode.values()) {
                if (CutOptimizer.better(found, best[mode.ordinal()], mode)) {
                    LayoutResult copy = CutOptimizer.copyResult(found);
                    CutOptimizer.applyModeText(copy, mode); copy.engineVersion = "V2.4-Beam";
                    copy.lowerBoundSheets = CutOptimizer.areaLowerBound(spec, expanded);
                    // Marked optimal when the sheet count equals the area-based lower bound.
                    copy.optimalSheetCountReached = copy.sheetCount() == copy.lowerBoundSheets;
                    copy.recommendationScore = CutOptimizer.recommendationScore(copy);
                    best[mode.ordinal()] = copy;
                }
            }
        }
    }

    /**
     * Partial layout: sheets used so far, indices of unplaced pieces in the pass's stream, their
     * total area, the retained free area estimate and the accumulated guide cost. Child nodes
     * reuse the parent's untouched WorkingSheet objects.
     */
    private static final class Node {
        final List<CutOptimizer.WorkingSheet> sheets; final int[] remaining; final long remainingArea, freeArea;
        final double guideCost;
        Node(List<CutOptimizer.WorkingSheet> s, int[] remaining, long remainingArea, long freeArea, double guide) {
            sheets = s; this.remaining = remaining; this.remainingArea = remainingArea;
            this.freeArea = freeArea; guideCost = guide;
        }
    }
    /**
     * One possible placement for a parent node, holding what applyMove needs plus the ranking
     * keys.
     */
    private static final class Move {
        Node parent; int lowerBound, boards, sheetIndex, piecePosition, split; long remainingArea, freeArea;
        double cost; long serial; CutOptimizer.Candidate candidate;
    }
    /**
     * Ascending order: fewer sheets by lower bound first, then fewer boards in use, then lower
     * cost, then earlier serial. Serials come from the transition counter, which rises before each
     * move is made, so no two moves tie.
     */
    private static final Comparator<Move> MOVE_ORDER = (a, b) -> {
        int bound = Integer.compare(a.lowerBound, b.lowerBound);
        if (bound == 0) bound = Integer.compare(a.boards, b.boards);
        if (bound == 0) bound = Double.compare(a.cost, b.cost);
        if (bound == 0) bound = Long.compare(a.serial, b.serial);
        return bound;
    };

    /**
     * Any mode other than BALANCED and MAX_YIELD maps to easy_cut; the result must equal the
     * baseline's modeId.
     */
    private static String modeId(CutOptimizer.Mode mode) {
        return mode == CutOptimizer.Mode.BALANCED ? "balanced" :
                mode == CutOptimizer.Mode.MAX_YIELD ? "max_yield" : "easy_cut";
    }

    public static Outcome improve(SheetSpec rawSpec, List<CutPiece> input, List<LayoutResult> baselines,
                                  Options options, AtomicBoolean stop, Progress progress) {
        if (Thread.currentThread().isInterrupted()) throw new CancellationException();
        if (options == null || stop == null || CutPreflight.inputs(rawSpec, input).blocked())
            throw new IllegalArgumentException("valid inputs and search options required");
        Search search = new Search(rawSpec, input, baselines, options, stop, progress);
        try {
            // Beam width shrinks as the piece count grows: 2400 divided by the expanded count,
            // raised to at least 2 and never above beamWidth. With beamWidth 24: 200 pieces give
            // 12, 50 pieces give 24 and 2,000 pieces give 2.
            int width = Math.min(options.beamWidth, Math.max(2, Math.min(options.beamWidth,
                    2_400 / Math.max(1, search.expanded.size()))));
            // The loop has no exit condition; it ends only when check throws.
            for (int pass = 0; ; pass++) {
                search.check();
                // Modes cycle by pass number, and the one-based pass number goes into the pass
                // config so repeated passes of a mode can differ.
                CutOptimizer.Mode mode = CutOptimizer.Mode.values()[pass % CutOptimizer.Mode.values().length];
                CutOptimizer.PassConfig config = CutOptimizer.buildPassConfig(
                        mode, pass + 1, CutOptimizer.inputSignature(rawSpec, search.expanded, mode));
                runBeam(search, CutOptimizer.orderPieces(search.expanded, mode, config), mode, config, width, pass);
            }
        } catch (BudgetEnded ended) {
            List<LayoutResult> results = new ArrayList<>();
            int improved = 0;
            for (CutOptimizer.Mode mode : CutOptimizer.Mode.values()) {
                LayoutResult result = search.best[mode.ordinal()];
                if (CutOptimizer.better(result, baselines.get(mode.ordinal()), mode)) {
                    improved++; result = CutOptimizer.copyResult(result);
                    result.optimizationPasses = baselines.get(mode.ordinal()).optimizationPasses + search.completeLayouts;
                    result.subtitle += " \u2022 \u0628\u0647\u06cc\u0646\u0647\u200c\u0633\u0627\u0632\u06cc \u0628\u06cc\u0634\u062a\u0631";
                }
                results.add(result);
            }
            return new Outcome(results, improved, search.completeLayouts, search.peakBeam,
                    search.elapsed(), search.transitions, stop.get());
        }
    }

    private static void runBeam(Search search, List<CutPiece> stream, CutOptimizer.Mode mode,
                                CutOptimizer.PassConfig config, int width, int pass) {
        // The root node has no sheets and holds every stream index in order, with the total piece
        // area.
        int[] all = new int[stream.size()]; long allArea = 0;
        for (int i = 0; i < all.length; i++) { all[i] = i; allArea += stream.get(i).area(); }
        List<Node> beam = new ArrayList<>();
        beam.add(new Node(Collections.emptyList(), all, allArea, 0, 0));
        // Each node expands at most 6 distinct piece shapes, or 3 when the stream has more than
        // 300 pieces, taken in remaining order.
        int branching = stream.size() > 300 ? 3 : 6;
        // Each depth keeps only the best 3 × width moves over all nodes.
        int moveLimit = width * 3;
        // Stands in for an empty new sheet so its free rectangles can be scanned; applyMove
        // creates the real sheet.
        CutOptimizer.WorkingSheet scratch = new CutOptimizer.WorkingSheet(1, search.spec);
        // Each depth places one piece in every surviving node, so nodes hold complete layouts
        // after the last depth.
        for (int depth = 0; depth < stream.size(); depth++) {
            search.check();
            // The reversed order puts the worst kept move at the head, so a better move can
            // replace it with poll and add.
            PriorityQueue<Move> moves = new PriorityQueue<>(moveLimit, MOVE_ORDER.reversed());
            for (Node node : beam) {
                search.check(); Set<String> classes = new HashSet<>(); int used = 0;
                for (int pos = 0; pos < node.remaining.length && used < branching; pos++) {
                    CutPiece piece = stream.get(node.remaining[pos]);
                    String shape = piece.widthMm + ":" + piece.heightMm + ":" + piece.allowsOrientation(false) +
                            ":" + piece.allowsOrientation(true);
                    // Pieces with the same size and orientation rights give the same placements,
                    // so only the first of each shape is expanded.
                    if (!classes.add(shape)) continue;
                    used++;
                    for (int loc = 0; loc <= node.sheets.size(); loc++) {
                        boolean opens = loc == node.sheets.size();
                        // The extra slot opens a new sheet, which is skipped once the node already
                        // has as many sheets as the ceiling.
                        if (opens && loc >= search.ceiling()) continue;
                        CutOptimizer.WorkingSheet sheet = opens ? scratch : node.sheets.get(loc);
                        for (int rectIndex = 0; rectIndex < sheet.free.size(); rectIndex++) {
                            search.check(); CutOptimizer.Rect rect = sheet.free.get(rectIndex);
                            for (boolean rotate : new boolean[]{false, true}) {
                                if (!piece.allowsOrientation(rotate)) continue;
                                int width2 = rotate ? piece.heightMm : piece.widthMm;
                                int height = rotate ? piece.widthMm : piece.heightMm;
                                CutOptimizer.Candidate candidate = CutOptimizer.candidateFor(
                                        rect, rectIndex, width2, height, rotate, mode, config);
                                if (candidate == null) continue;
                                // Split 1 keeps the right offcut at full rectangle height; split 2
                                // keeps the bottom offcut at full rectangle width.
                                for (int split = 1; split <= 2; split++) {
                                    search.check(); search.transitions++;
                                    Move move = makeMove(search, node, pos, loc, candidate, rect, split, opens);
                                    if (move.lowerBound > search.ceiling()) continue;
                                    if (moves.size() < moveLimit) moves.add(move);
                                    else if (MOVE_ORDER.compare(move, moves.peek()) < 0) { moves.poll(); moves.add(move); }
                                    if (width2 == rect.w || height == rect.h) break; // variants identical
                                }
                            }
                        }
                    }
                }
            }
            // No node can take any piece, so the pass ends without a complete layout from this
            // depth.
            if (moves.isEmpty()) break;
            List<Move> ordered = new ArrayList<>(moves); ordered.sort(MOVE_ORDER);
            List<Node> next = new ArrayList<>(); Set<Long> visited = new HashSet<>();
            for (Move move : ordered) {
                search.check();
                Node child = applyMove(search, stream, move, mode);
                // Different orders of moves can reach the same layout state; only the first node
                // with a given signature is kept.
                if (!visited.add(signature(child))) continue;
                next.add(child); if (next.size() == width) break;
            }
            search.peakBeam = Math.max(search.peakBeam, next.size()); beam = next;
            // At the last depth every beam node has placed all pieces and is finished; at depths
            // 0, 8, 16 and so on the two best nodes are completed greedily, so complete layouts
            // appear early in long passes.
            if (depth == stream.size() - 1) for (Node node : beam) { search.check(); search.consider(finish(node.sheets, search.spec)); }
            else if (depth % 8 == 0) for (int i = 0; i < Math.min(2, beam.size()); i++) {
                search.check(); search.consider(complete(search, beam.get(i), stream, mode, config));
            }
        }
    }

    private static Move makeMove(Search search, Node parent, int position, int sheetIndex,
                                 CutOptimizer.Candidate candidate, CutOptimizer.Rect rect, int split,
                                 boolean openNew) {
        int kerf = search.spec.kerfMm;
        // Space left beside and below the piece after one kerf; a negative value means nothing is
        // retained on that side.
        int spareRight = rect.w - candidate.w - kerf;
        int spareLoad = rect.h - candidate.h - kerf;
        // Example: rect 1000×800, piece 600×500, kerf 4 gives spares of 396 and 296. Split 1 keeps
        // a = 396×800 = 316,800 and b = 600×296 = 177,600; split 2 keeps a = 396×500 = 198,000 and
        // b = 1000×296 = 296,000.
        long a = retainedArea(spareRight, split == 1 ? rect.h : candidate.h, kerf);
        long b = retainedArea(split == 1 ? candidate.w : rect.w, spareLoad, kerf);
        long spareArea = a + b;
        long waste;
        // Adds a full side of the rect or piece for each side that needs trimming. In the example
        // above, split 1 gives 800 + 600 = 1,400 and split 2 gives 1,000 + 500 = 1,500.
        if (split == 1) {
            waste = (rect.w > candidate.w ? rect.h : 0) + (rect.h > candidate.h ? candidate.w : 0);
        } else {
            waste = (rect.h > candidate.h ? rect.w : 0) + (rect.w > candidate.w ? candidate.h : 0);
        }
        int trims = (rect.w > candidate.w ? 1 : 0) + (rect.h > candidate.h ? 1 : 0);
        Move move = new Move();
        move.parent = parent; move.candidate = candidate; move.piecePosition = position;
        move.sheetIndex = sheetIndex; move.split = split; move.boards = parent.sheets.size() + (openNew ? 1 : 0);
        move.remainingArea = parent.remainingArea - (long) candidate.w * candidate.h;
        // Adds one sheet's usable area when a sheet is opened, removes the consumed rectangle and
        // adds back the retained offcuts.
        move.freeArea = parent.freeArea + (openNew ? search.spec.usableArea() : 0) -
                rect.area() + spareArea;
        long uncovered = Math.max(0, move.remainingArea - move.freeArea);
        // Boards in use plus the ceiling of the area that free space cannot cover. Example: 3
        // boards, remaining area 5,000,000, free area 1,200,000 and usable area 2,900,000 leave
        // 3,800,000 uncovered, which needs 2 more sheets, so the bound is 5.
        move.lowerBound = move.boards + (int) ((uncovered + search.spec.usableArea() - 1) / search.spec.usableArea());
        // Area lost to kerf strips and to offcuts too thin to keep.
        long placementWaste = rect.area() - (long) candidate.w * candidate.h - spareArea;
        long remnants = (a > 0 ? 1 : 0) + (b > 0 ? 1 : 0);
        // Cost adds to the parent's: 1 per mm² lost, 0.15 per unit of waste, 120 per trimmed side
        // and 150 per retained offcut; the candidate score only breaks near ties.
        move.cost = parent.guideCost + placementWaste + waste * 0.15 + trims * 120 +
                remnants * 150.0 + candidate.score * 0.0001; move.serial = search.transitions;
        return move;
    }

    private static Node applyMove(Search search, List<CutPiece> stream, Move move,
                                  CutOptimizer.Mode mode) {
        // A new list, so the parent's list stays unchanged; only the touched sheet is replaced by
        // a new WorkingSheet built from it.
        List<CutOptimizer.WorkingSheet> sheets = new ArrayList<>(move.parent.sheets);
        CutOptimizer.WorkingSheet sheet;
        if (move.sheetIndex == sheets.size()) { sheet = new CutOptimizer.WorkingSheet(sheets.size() + 1, search.spec); sheets.add(sheet); }
        else { sheet = new CutOptimizer.WorkingSheet(sheets.get(move.sheetIndex)); sheets.set(move.sheetIndex, sheet); }
        // place gets a default PassConfig that carries only the move's split variant, not the
        // pass's config.
        CutOptimizer.PassConfig config = new CutOptimizer.PassConfig(); config.splitVariant = move.split;
        CutOptimizer.place(sheet, stream.get(move.parent.remaining[move.piecePosition]),
                move.candidate, search.spec, mode, config);
        // Drops the placed position while keeping the order of the other indices.
        int[] rest = new int[move.parent.remaining.length - 1];
        System.arraycopy(move.parent.remaining, 0, rest, 0, move.piecePosition);
        System.arraycopy(move.parent.remaining, move.piecePosition + 1, rest, move.piecePosition,
                rest.length - move.piecePosition);
        return new Node(sheets, rest, move.remainingArea, move.freeArea, move.cost);
    }

    /**
     * A 64-bit hash over the remaining order and, per sheet, the sum of its free-rectangle hashes
     * (so rectangle order within a sheet does not matter), cutting length and cut count;
     * arithmetic wraps on overflow.
     */
    private static long signature(Node node) {
        long value = 17; for (int piece : node.remaining) value = value * 31 + piece;
        for (CutOptimizer.WorkingSheet sheet : node.sheets) {
            long free = 0; for (CutOptimizer.Rect rect : sheet.free) free += Objects.hash(rect.x, rect.y, rect.w, rect.h);
            value = value * 31 + free; value = value * 31 + sheet.layout.cuttingLengthMm;
            value = value * 31 + sheet.layout.cutCount;
        }
        return value;
    }

    /**
     * Greedy completion on new WorkingSheets, leaving the beam node's sheets unchanged. Each
     * remaining piece goes to the sheet whose candidate has the lowest score, with the first sheet
     * winning ties; a new sheet opens only below the ceiling. It returns null when a piece cannot
     * be placed, and consider ignores null.
     */
    private static LayoutResult complete(Search search, Node node, List<CutPiece> stream,
                                         CutOptimizer.Mode mode, CutOptimizer.PassConfig config) {
        List<CutOptimizer.WorkingSheet> sheets = new ArrayList<>();
        for (CutOptimizer.WorkingSheet sheet : node.sheets) sheets.add(new CutOptimizer.WorkingSheet(sheet));
        for (int index : node.remaining) {
            search.check(); CutPiece piece = stream.get(index);
            CutOptimizer.WorkingSheet target = null; CutOptimizer.Candidate candidate = null;
            for (CutOptimizer.WorkingSheet sheet : sheets) {
                search.check(); CutOptimizer.Candidate found = CutOptimizer.findBestCandidate(
                        sheet, piece, search.spec, mode, config);
                if (found != null && (candidate == null || found.score < candidate.score)) {
                    candidate = found; target = sheet;
                }
            }
            if (target == null) {
                if (sheets.size() >= search.ceiling()) return null;
                target = new CutOptimizer.WorkingSheet(sheets.size() + 1, search.spec); sheets.add(target);
                candidate = CutOptimizer.findBestCandidate(target, piece, search.spec, mode, config);
            }
            if (candidate == null) return null;
            CutOptimizer.place(target, piece, candidate, search.spec, mode, config);
        }
        search.check();
        return finish(sheets, search.spec);
    }

    /**
     * Each sheet is wrapped in a new WorkingSheet before finishResult, so the result is built from
     * sheets not shared with beam nodes.
     */
    private static LayoutResult finish(List<CutOptimizer.WorkingSheet> source, SheetSpec spec) {
        List<CutOptimizer.WorkingSheet> sheets = new ArrayList<>();
        for (CutOptimizer.WorkingSheet sheet : source) sheets.add(new CutOptimizer.WorkingSheet(sheet));
        LayoutResult result = new LayoutResult(); CutOptimizer.finishResult(result, sheets, spec); return result;
    }

    // Offcut area that stays usable: both sides must be wider than the kerf.
    private static long retainedArea(int width, int height, int kerf) {
        // Example with kerf 4: a 5×900 offcut keeps 4,500, while a 4×900 offcut keeps 0.
        return width > kerf && height > kerf ? (long) width * height : 0L;
    }
}
