/*
 * Checks cabinet items placed along plan walls and returns Issue records, each either blocking or
 * advisory and tagged with a code. check first tests each item on its own (wall bounds, ceiling,
 * floor, depth, swing). It then tests every pair for collisions, corner footprints, gaps and door
 * sweeps, and finally compares the last placed kind 2 and kind 3 items. checkOptional runs check,
 * re-grades some codes and adds overlaps for pairs whose heights are not both known.
 */
package com.example.asankabinet.cabinetai;

import java.util.ArrayList;
import java.util.List;

final class CabinetPlacementRules {
    static final int BASE = 12, UPPER = 13, TALL = 14;

    /**
     * A negative wall or start, or a zero width, marks the item unplaced. A negative bottom or
     * non-positive height marks its height unknown. Kinds 7 to 9 are utility items, which the
     * pairwise checks skip; kinds 4 and 5 are openings.
     */
    static final class Item {
        final int id, kind, wall, start, width, bottom, height, depth, swing;
        Item(int id, int kind, int wall, int start, int width, int bottom, int height, int depth, int swing) {
            this.id = id; this.kind = kind; this.wall = wall; this.start = start; this.width = width;
            this.bottom = bottom; this.height = height; this.depth = depth; this.swing = swing;
        }
        /**
         * Returns a moved copy that keeps id, kind, size, depth and swing.
         */
        Item at(int nextWall, int nextStart, int nextBottom) { return new Item(id, kind, nextWall, nextStart, width, nextBottom, height, depth, swing); }
        boolean utility() { return kind >= 7 && kind <= 9; }
        boolean opening() { return kind == 4 || kind == 5; }
        boolean known() { return bottom >= 0 && height > 0; }
        boolean placed() { return wall >= 0 && start >= 0 && width > 0; }
    }

    /**
     * a and b are item ids, with b set to -1 for single-item findings; block separates blocking
     * findings from advisory ones.
     */
    static final class Issue {
        final int a, b; final boolean block; final String code;
        Issue(int a, int b, boolean block, String code) { this.a = a; this.b = b; this.block = block; this.code = code; }
    }

    static boolean overlap(int aStart, int aWidth, int bStart, int bWidth) { return CabinetPlanGeometry.overlaps(aStart, aWidth, bStart, bWidth); }
    /**
     * Signed clear distance between two spans, negative when they overlap: spans 0..600 and
     * 650..1250 give 650 - 600 = 50.
     */
    static int gap(int aStart, int aWidth, int bStart, int bWidth) { return Math.max(aStart, bStart) - Math.min(aStart + aWidth, bStart + bWidth); }
    /**
     * A BASE hosts an item of kind 0, 2 or 11 lying wholly inside its span, such as base 0..900
     * and item 100..700; such pairs are exempt from collision.
     */
    static boolean host(Item a, Item b) {
        if (a.kind != BASE && b.kind != BASE) return false;
        Item base = a.kind == BASE ? a : b, item = a.kind == BASE ? b : a;
        return (item.kind == 0 || item.kind == 2 || item.kind == 11)
                && item.start >= base.start && item.start + item.width <= base.start + base.width;
    }

    /**
     * Box [minX, minY, maxX, maxY] running from the item's start on the wall to its end, pushed
     * depth along the normal (-dy, dx). With shape 4, wall 1's normal is flipped so the two
     * parallel walls face each other. For a wall along +x at the origin, start 100, width 600 and
     * depth 560 give [100, 0, 700, 560].
     */
    static double[] footprint(Item item, CabinetPlanGeometry.Wall wall, int shape, int depth) {
        double inwardX = -wall.dy, inwardY = wall.dx;
        if (shape == 4 && wall.index == 1) { inwardX = -inwardX; inwardY = -inwardY; }
        double ax = wall.x(item.start), ay = wall.y(item.start);
        double bx = wall.x(item.start + item.width) + inwardX * depth;
        double by = wall.y(item.start + item.width) + inwardY * depth;
        return new double[]{Math.min(ax, bx), Math.min(ay, by), Math.max(ax, bx), Math.max(ay, by)};
    }
    static boolean inward(Item item) { return item.opening() && (item.swing == 1 || item.swing == 3); }
    /**
     * The sweep is first bounded by a width-by-width square. Clamping the hinge (the opening's end
     * when swing is 3, otherwise its start) into the overlap rectangle gives that rectangle's
     * nearest point, and the arc of radius width reaches the box only if this point is closer than
     * width.
     */
    static boolean sweepIntersects(Item item, CabinetPlanGeometry.Wall wall, int shape, double[] box) {
        double[] door = footprint(item, wall, shape, item.width);
        if (!intersects(door, box)) return false;
        int endStart = item.swing == 3 ? item.start + item.width : item.start;
        double hx = wall.x(endStart), hy = wall.y(endStart);
        double nearestX = Math.max(Math.max(door[0], box[0]), Math.min(Math.min(door[2], box[2]), hx));
        double nearestY = Math.max(Math.max(door[1], box[1]), Math.min(Math.min(door[3], box[3]), hy));
        return Math.hypot(nearestX - hx, nearestY - hy) < item.width;
    }

    /**
     * Strict comparisons, so boxes sharing only an edge do not intersect.
     */
    static boolean intersects(double[] a, double[] b) {
        return Math.max(a[0], b[0]) < Math.min(a[2], b[2]) && Math.max(a[1], b[1]) < Math.min(a[3], b[3]);
    }

    static List<Issue> check(List<Item> source, CabinetPlanGeometry.Wall[] walls, int shape, int maxHeight, int requiredHoodGap, int minimumGap) {
        List<Issue> issues = new ArrayList<>();
        // Keeps the last placed kind 2 and kind 3 items, even those later rejected as out of
        // bounds.
        Item bottom = null, upper = null;
        for (Item item : source) {
            if (!item.placed()) continue;
            if (item.kind == 2) bottom = item;
            if (item.kind == 3) upper = item;
            // Long arithmetic keeps start + width from overflowing; an item off its wall gets only
            // this issue.
            if (item.wall >= walls.length || item.start + (long) item.width > walls[item.wall].length) { issues.add(new Issue(item.id, -1, true, "bounds")); continue; }
            if (!item.utility() && !item.known()) issues.add(new Issue(item.id, -1, true, "height"));
            if (item.known() && maxHeight > 0 && item.bottom + (long) item.height > maxHeight) issues.add(new Issue(item.id, -1, true, "ceiling"));
            if ((item.kind == 5 || item.kind == 6 || item.kind == BASE || item.kind == TALL || item.kind == 1 || item.kind == 10) && item.bottom > 0) issues.add(new Issue(item.id, -1, true, "floor"));
            if (item.depth > 5000) issues.add(new Issue(item.id, -1, true, "depth_range"));
            if (!item.utility() && !item.opening() && item.depth <= 0) issues.add(new Issue(item.id, -1, false, "depth"));
            if (item.opening() && item.swing == 0) issues.add(new Issue(item.id, -1, false, "swing_unknown"));
        }
        for (int i = 0; i < source.size(); i++) {
            Item a = source.get(i); if (!a.placed() || a.wall >= walls.length || a.utility()) continue;
            for (int j = i + 1; j < source.size(); j++) {
                Item b = source.get(j); if (!b.placed() || b.wall >= walls.length || b.utility()) continue;
                boolean sameWall = a.wall == b.wall;
                boolean horizontal = overlap(a.start, a.width, b.start, b.width);
                boolean vertical = a.known() && b.known() && overlap(a.bottom, a.height, b.bottom, b.height);
                boolean hosted = sameWall && host(a, b);
                if (sameWall && horizontal && vertical && !hosted) issues.add(new Issue(a.id, b.id, true, "collision"));
                // Items on different walls clash only where their inward footprints meet; openings
                // and depthless items are skipped.
                if (!sameWall && vertical && !a.opening() && !b.opening() && a.depth > 0 && b.depth > 0 && intersects(footprint(a, walls[a.wall], shape, a.depth), footprint(b, walls[b.wall], shape, b.depth))) issues.add(new Issue(a.id, b.id, true, "corner"));
                // With minimumGap 3, spans 0..600 and 602..1200 leave a gap of 2, so a warning is
                // raised.
                if (sameWall && vertical && !horizontal && minimumGap > 0 && gap(a.start, a.width, b.start, b.width) < minimumGap) issues.add(new Issue(a.id, b.id, false, "gap"));
                // When both items are openings, the blocker is also an opening, so no sweep issue
                // is raised.
                Item opening = a.opening() ? a : b.opening() ? b : null;
                Item blocker = opening == a ? b : a;
                if (opening != null && inward(opening) && vertical && !blocker.opening() && blocker.depth > 0 && sweepIntersects(opening, walls[opening.wall], shape, footprint(blocker, walls[blocker.wall], shape, blocker.depth))) issues.add(new Issue(opening.id, blocker.id, false, "opening_sweep"));
            }
        }
        if (bottom != null && upper != null) {
            // Centres are compared doubled to stay in integers: 1000 + 600 gives 2600 and 1000 +
            // 601 gives 2601, a difference within the tolerance of 1.
            if (bottom.wall != upper.wall || Math.abs((bottom.start * 2L + bottom.width) - (upper.start * 2L + upper.width)) > 1) issues.add(new Issue(bottom.id, upper.id, true, "align"));
            // The gap is the clear height from the top of the bottom item to the underside of the
            // upper one. Any non-positive requiredHoodGap reports the pair as hood_min, whatever
            // the gap.
            if (bottom.known() && upper.known()) { int gap = upper.bottom - bottom.bottom - bottom.height; if (gap < 0 || requiredHoodGap <= 0 || gap < requiredHoodGap) issues.add(new Issue(bottom.id, upper.id, true, requiredHoodGap <= 0 ? "hood_min" : "hood_gap")); }
        }
        return issues;
    }

    /** Like check, but with softened height/align issues and extra overlap issues for items of unknown height. */
    static List<Issue> checkOptional(List<Item> source, CabinetPlanGeometry.Wall[] walls, int shape, int maxHeight, int requiredHoodGap, int minimumGap) {
        List<Issue> issues = new ArrayList<>();
        Item bottom = null, upper = null;
        for (Item item : source) { if (!item.placed()) continue; if (item.kind == 2) bottom = item; if (item.kind == 3) upper = item; }
        for (Issue issue : check(source, walls, shape, maxHeight, requiredHoodGap, minimumGap)) {
            if (issue.code.equals("height") || issue.code.equals("align")) issue = new Issue(issue.a, issue.b, false, issue.code);
            else if (issue.code.equals("hood_min")) {
                // hood_min becomes a blocking hood_gap only when the upper item starts below the
                // top of the bottom one.
                boolean hard = bottom != null && upper != null && bottom.known() && upper.known() && upper.bottom < bottom.bottom + bottom.height;
                issue = new Issue(issue.a, issue.b, hard, hard ? "hood_gap" : issue.code);
            }
            issues.add(issue);
        }
        for (int i = 0; i < source.size(); i++) {
            Item a = source.get(i); if (!a.placed() || a.wall >= walls.length || a.utility()) continue;
            for (int j = i + 1; j < source.size(); j++) {
                // Only same-wall, overlapping, non-hosted pairs with at least one unknown height
                // get through; check already judged pairs with both heights known.
                Item b = source.get(j); if (!b.placed() || b.wall != a.wall || b.utility() || a.known() && b.known() || !overlap(a.start, a.width, b.start, b.width) || host(a, b)) continue;
                if (a.kind == 3 && b.kind == 2 || a.kind == 2 && b.kind == 3 || a.kind == 0 && b.kind == 4 || a.kind == 4 && b.kind == 0) continue;
                // Only a kind 0 and kind 2 overlap blocks.
                boolean hard = a.kind == 0 && b.kind == 2 || a.kind == 2 && b.kind == 0;
                issues.add(new Issue(a.id, b.id, hard, hard ? "collision" : "unknown_overlap"));
            }
        }
        return issues;
    }
    /**
     * Rounds to the nearest 10 with halves going up, then clamps into 0..length: 1234 gives 1230,
     * 1235 gives 1240 and -4 gives 0.
     */
    static int snap(int mm, int length) {
        int snapped = (int) (Math.round(mm / 10.0) * 10L);
        return Math.max(0, Math.min(length, snapped));
    }

    /** Start that centers an element of the given width on the item. */
    static int alignedStart(Item item, int closureSum) {
        // Start 1000, width 600 and closureSum 300 give (2000 + 600 - 300) / 2 = 1150; halves
        // round up.
        return (int) Math.round((item.start * 2L + item.width - closureSum) / 2.0);
    }
}
