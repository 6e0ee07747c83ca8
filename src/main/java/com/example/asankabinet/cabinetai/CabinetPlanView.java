/*
 * Draws a top-down plan of the form's walls and the items placed on them, and lets the user move
 * an item along or between walls by touch or by a platform drag that carries a DragToken. onDraw
 * works out the plan-to-screen mapping (scale, ox, oy) from the wall bounds, zoom and pan, then
 * sets geometryReady. Hit-testing, target and preview reuse that mapping, so gestures work only
 * after a successful draw. During a drag, preview keeps dragWall and dragStart current, and onDraw
 * paints the item at that spot. On release the spot is committed through form.placeElevation
 * unless form.previewConflict reports a clash, and clearDrag resets the state after every gesture.
 */
package com.example.asankabinet.cabinetai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.List;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.hypot;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sin;
import static java.lang.Math.toDegrees;

final class CabinetPlanView extends View {
    private final CabinetEngineeringForm form;
    private final boolean editable;
    private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Recomputed on every onDraw; a plan value v maps to screen x as ox + v * scale and to screen
     * y as oy + v * scale.
     */
    private float scale = 1;
    private float ox;
    private float oy;
    /**
     * Clamped to 1..4 by zoomBy; panX and panY are added to the origin in onDraw.
     */
    private float zoom = 1f;
    private float panX;
    private float panY;
    /**
     * downX and downY hold the touch-down point for the 4dp drag threshold, and lastX and lastY
     * hold the previous point used for panning deltas.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Set once a drag passes the threshold or starts through preview; onDraw substitutes the
     * candidate position only while this is true.
     */
    private boolean moved;
    private boolean panning;
    private boolean dragging;

    /**
     * Item as it was when the gesture began; every candidate is built from it with at(dragWall,
     * dragStart, original.bottom), so its bottom value is kept.
     */
    private CabinetPlacementRules.Item original;
    private int dragFixture = -1;
    private int dragWidth;
    /**
     * A value of -1 in dragWall or dragStart means there is currently no valid drop position.
     */
    private int dragWall = -1;
    private int dragStart = -1;
    /**
     * Distance along the wall from the item's start to the grab point, so the item doesn't jump
     * under the finger; drags that don't start on the item use half its width, centring it on the
     * pointer.
     */
    private double grabOffset;
    /**
     * Stays false until onDraw has computed a mapping for a non-empty wall list; drag and touch
     * starts are refused before then.
     */
    private boolean geometryReady;
    /**
     * True while a platform drag is inside this view; onTouchEvent swallows touches meanwhile.
     */
    private boolean external;

    CabinetPlanView(Context context, CabinetEngineeringForm form, boolean editable) {
        super(context);
        this.form = form;
        this.editable = editable;
        setBackground(CabinetUi.surface(context, 0xFFFAF8F4, 0xFFE1E3E5, 12));
        setClipToOutline(true);
        // Keeps the layout direction left-to-right even under a right-to-left locale.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        setContentDescription(editable
                ? "پلان لمسی؛ از فهرست تجهیزات و ورود عددی نیز می\u200cتوانید استفاده کنید."
                : "پیش\u200cنمایش پلان اندازه\u200cگیری\u200cشده");
        setFocusable(true);
    }

    private float dp(float value) { return value * getResources().getDisplayMetrics().density; }

    /**
     * The product is clamped to [1, 4], so at zoom 3 a factor of 2 gives 4, not 6. Pan is cleared
     * on reaching 1 because onTouchEvent pans only above zoom 1.
     */
    void zoomBy(float factor) {
        zoom = max(1f, min(4f, zoom * factor));
        if (zoom == 1f) { panX = 0; panY = 0; }
        invalidate();
    }

    void reset() { zoom = 1f; panX = 0; panY = 0; invalidate(); }

    private float x(double value) { return ox + (float) value * scale; }

    private float y(double value) { return oy + (float) value * scale; }

    /**
     * Switches back to FILL after stroking, which rect, text and the fills in onDraw rely on.
     */
    private void line(Canvas c, float x1, float y1, float x2, float y2, int color, float width) {
        p.setColor(color);
        p.setStrokeWidth(width);
        p.setStyle(Paint.Style.STROKE);
        c.drawLine(x1, y1, x2, y2, p);
        p.setStyle(Paint.Style.FILL);
    }

    /**
     * Centre alignment makes px the horizontal centre of the text, and py is its baseline.
     */
    private void text(Canvas c, String value, float px, float py, int color, float size) {
        p.setColor(color);
        p.setTextSize(dp(size));
        p.setTextAlign(Paint.Align.CENTER);
        c.drawText(value, px, py, p);
    }

    private void rect(Canvas c, RectF rect, int color) {
        p.setStyle(Paint.Style.FILL);
        p.setColor(color);
        c.drawRect(rect, p);
    }

    @Override protected void onDraw(Canvas c) {
        super.onDraw(c);
        // Cleared first so that a draw with no walls leaves gestures disabled.
        geometryReady = false;
        CabinetPlanGeometry.Wall[] walls = form.planWalls();
        if (walls.length == 0) {
            text(c, "ابتدا طول دیوارها و عرض لازم را ثبت کنید", getWidth() / 2f, getHeight() / 2f, 0xFF444444, 13);
            return;
        }

        // Dimension 2 sets the depth of each wall strip; when it is missing, 600 is used and a
        // notice is drawn at the end. Dimensions 1 and 5 matter only for plan type 5.
        int depth = form.planDimension(2);
        boolean sampleDepth = depth <= 0;
        if (sampleDepth) depth = 600;
        int roomDepth = form.planDimension(1);
        int islandDepth = form.planDimension(5);

        double minX = 0; double maxX = 0; double minY = 0; double maxY = 0;
        // Bounds start at 0, so the plan origin is always in view. Each wall is stretched by its
        // normal (-dy, dx) times depth, and plan type 4 flips the normal of wall 1, the same flip
        // the draw loops and hit apply.
        for (CabinetPlanGeometry.Wall w : walls) {
            double dx = -w.dy; double dy = w.dx;
            if (form.planType() == 4 && w.index == 1) { dx = -dx; dy = -dy; }
            minX = min(minX, min(w.x, w.x(w.length)) + min(0, dx * depth));
            maxX = max(maxX, max(w.x, w.x(w.length)) + max(0, dx * depth));
            minY = min(minY, min(w.y, w.y(w.length)) + min(0, dy * depth));
            maxY = max(maxY, max(w.y, w.y(w.length)) + max(0, dy * depth));
        }
        if (form.planType() == 5 && roomDepth > 0) maxY = max(maxY, roomDepth);
        // Adds a 100-unit margin on every side before fitting.
        minX -= 100; maxX += 100; minY -= 100; maxY += 100;

        float pad = dp(43);
        // Uses the smaller of the two fit ratios; e.g. 714×514 px of usable space and 3200×1800
        // bounds give min(0.223, 0.286) = 0.223, times zoom. The max(1f, …) keeps the numerator
        // positive when the view is smaller than its padding.
        scale = (float) min(max(1f, getWidth() - pad * 2) / (maxX - minX), max(1f, getHeight() - pad * 2) / (maxY - minY)) * zoom;
        // Puts the centre of the bounds at the centre of the view, then shifts it by the pan.
        ox = (float) (getWidth() / 2.0 - (minX + maxX) / 2.0 * scale) + panX;
        oy = (float) (getHeight() / 2.0 - (minY + maxY) / 2.0 * scale) + panY;
        geometryReady = true;

        // For each wall, fills its depth strip, draws the wall line (teal while it is the drag
        // target), a dot at its start and a chevron at 20% of its length marking its direction.
        for (CabinetPlanGeometry.Wall w : walls) {
            double dx = -w.dy; double dy = w.dx;
            if (form.planType() == 4 && w.index == 1) { dx = -dx; dy = -dy; }
            RectF room = new RectF(min(x(w.x), x(w.x(w.length) + dx * depth)), min(y(w.y), y(w.y(w.length) + dy * depth)),
                    max(x(w.x), x(w.x(w.length) + dx * depth)), max(y(w.y), y(w.y(w.length) + dy * depth)));
            rect(c, room, 0xFFE5E9E7);
            line(c, x(w.x), y(w.y), x(w.x(w.length)), y(w.y(w.length)),
                    dragging && dragWall == w.index ? 0xFF087E83 : 0xFF36475A, dp(4));
            p.setColor(0xFF126E78); c.drawCircle(x(w.x), y(w.y), dp(4), p);

            float ax = x(w.x(w.length * .2)); float ay = y(w.y(w.length * .2));
            line(c, ax, ay, ax - (float) (w.dx + w.dy * .55) * dp(7), ay - (float) (w.dy - w.dx * .55) * dp(7), 0xFF126E78, dp(2));
            line(c, ax, ay, ax - (float) (w.dx - w.dy * .55) * dp(7), ay - (float) (w.dy + w.dx * .55) * dp(7), 0xFF126E78, dp(2));
            // The label sits 15dp outside the wall, opposite the normal, and is turned -90° for
            // walls running along y.
            float lx = x(w.x(w.length / 2.0)) - (float) dx * dp(15);
            float ly = y(w.y(w.length / 2.0)) - (float) dy * dp(15);
            c.save();
            if (w.dy != 0) c.rotate(-90, lx, ly);
            text(c, (char) ('A' + w.index) + " · " + CabinetMeasure.cm(w.length) + " cm", lx, ly + dp(4), 0xFF24364A, 11);
            c.restore();
        }

        // The island is a schematic block spanning 25%–75% of wall 0, centred halfway between
        // roomDepth and depth.
        if (form.planType() == 5 && roomDepth > 0 && islandDepth > 0) {
            float cy = y((roomDepth + depth) / 2.0);
            float left = x(walls[0].length * .25); float right = x(walls[0].length * .75);
            RectF island = new RectF(left, cy - islandDepth * scale / 2f, right, cy + islandDepth * scale / 2f);
            rect(c, island, 0xFFDBC8A7); p.setColor(0xFF917955); p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(dp(1));
            c.drawRect(island, p); p.setStyle(Paint.Style.FILL);
            text(c, "جزیره (طول شماتیک)", (left + right) / 2f, cy, 0xFF444444, 10);
        }

        List<CabinetPlacementRules.Item> items = form.allItems();
        // Items of kind 12 and above are drawn first, the others on top of them.
        Collections.sort(items, (first, second) -> Integer.compare(first.kind >= 12 ? 0 : 1, second.kind >= 12 ? 0 : 1));
        for (CabinetPlacementRules.Item item : items) {
            // While moving, the dragged item is drawn at its candidate spot instead of its stored
            // one.
            if (dragging && moved && item.id == dragFixture && dragWall >= 0 && original != null) {
                item = original.at(dragWall, dragStart, original.bottom);
            }
            int wallIndex = item.wall; int start = item.start; int width = item.width;
            // Skips items with no wall, no width or an extent past the wall's end.
            if (wallIndex < 0 || wallIndex >= walls.length || start < 0 || width <= 0 || start + width > walls[wallIndex].length) continue;
            CabinetPlanGeometry.Wall w = walls[wallIndex];
            double dx = -w.dy; double dy = w.dx;
            if (form.planType() == 4 && wallIndex == 1) { dx = -dx; dy = -dy; }
            boolean shallow = item.kind == 4 || item.kind == 3 || item.kind == 13;
            boolean appliance = item.utility();
            // Only the dragged item is checked live against its candidate; all others use the
            // form's stored conflict state.
            boolean conflict = dragging && moved && item.id == dragFixture
                    ? form.previewConflict(item) : form.fixtureConflict(item.id);
            // Colour precedence: conflict red, then the selected item (editable view only), then
            // shallow kinds 3, 4 and 13, then utilities, then the default.
            int accent = conflict ? 0xFFC53931
                    : item.id == form.elevationSelected() && editable ? 0xFF087E83
                    : shallow ? 0xFF9A6B27 : appliance ? 0xFF687D9B : 0xFF526D83;
            // Kinds 12 and up with a depth also get an exact footprint rectangle computed by
            // CabinetPlacementRules.footprint.
            if (item.kind >= 12 && item.depth > 0) {
                double[] footprint = CabinetPlacementRules.footprint(item, w, form.planType(), item.depth);
                RectF exact = new RectF(x(footprint[0]), y(footprint[1]), x(footprint[2]), y(footprint[3]));
                rect(c, exact, conflict ? 0xFFE6A19A : 0xFFC9AE78);
                p.setColor(accent); p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(dp(1.5f));
                c.drawRect(exact, p); p.setStyle(Paint.Style.FILL);
            }
            // Inward items get a door-swing wedge hinged at the item start, or at its end when
            // swing is 3. The leaf runs back along the wall, and the arc is sampled in 25 points
            // from 0 to 90° in 3.75° steps toward the normal.
            if (CabinetPlacementRules.inward(item)) {
                int hingeStart = item.swing == 3
                        ? item.start + item.width : item.start;
                double doorDirection = item.swing == 3 ? -1 : 1;
                Path leaf = new Path();
                leaf.moveTo(x(w.x(hingeStart)), y(w.y(hingeStart)));
                for (int step = 0; step <= 24; step++) {
                    double angle = step * Math.PI / 48.0;
                    leaf.lineTo(x(w.x(hingeStart) + item.width * (w.dx * doorDirection) * cos(angle)
                            + item.width * dx * sin(angle)),
                            y(w.y(hingeStart) + item.width * (w.dy * doorDirection) * cos(angle)
                                    + item.width * dy * sin(angle)));
                }
                leaf.close();
                p.setColor(0x449A6B27); p.setStyle(Paint.Style.FILL); c.drawPath(leaf, p);
                p.setColor(0xFF9A6B27); p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(dp(1));
                c.drawPath(leaf, p); p.setStyle(Paint.Style.FILL);
            }
            // Offset into the strip at which the item's centre line is drawn; at depth 600, kind 3
            // sits at 522 and the default at 276. hit() repeats this table, so both must change
            // together.
            double offset = item.kind == 3 ? depth * .87
                    : item.kind == 4 ? depth * .12
                    : item.kind == 5 ? depth * .15
                    : item.kind == 13 ? depth * .78
                    : item.utility() ? depth * .18 : depth * .46;
            float ax = x(w.x(start) + dx * offset); float ay = y(w.y(start) + dy * offset);
            float bx = x(w.x(start + width) + dx * offset); float by = y(w.y(start + width) + dy * offset);
            float mx = (ax + bx) / 2f; float my = (ay + by) / 2f;
            // Kinds below 12 are drawn as a rounded body across the centre line, rotated for walls
            // along y. The icon is capped at 24dp, kept 3dp inside the body and skipped below 5dp.
            if (item.kind < 12) {
                float length = (float) hypot(ax - bx, ay - by);
                float thickness = dp(shallow ? 19 : appliance ? 14 : 33);
                c.save(); c.translate(mx, my); if (w.dy != 0) c.rotate(-90);
                RectF body = new RectF(-length / 2f, -thickness / 2f, length / 2f, thickness / 2f);
                p.setColor(conflict ? 0xFFF9D8D5 : shallow ? 0xFFE5D7B8 : 0xFFFDFEFE);
                p.setStyle(Paint.Style.FILL); c.drawRoundRect(body, dp(4), dp(4), p);
                p.setColor(accent); p.setStrokeWidth(dp((item.id == form.elevationSelected() && editable) ? 2f : 1f));
                p.setStyle(Paint.Style.STROKE); c.drawRoundRect(body, dp(4), dp(4), p);
                p.setStyle(Paint.Style.FILL);
                float icon = min(dp(24f), min(length - dp(3f), thickness - dp(3f)));
                if (icon > dp(5f)) CabinetFixtureIcon.draw(c, item.kind, -icon / 2f, -icon / 2f, icon, accent);
                c.restore();
            } else {
                // Kinds 12 and up get only a line at their offset, on top of the footprint drawn
                // above.
                line(c, ax, ay, bx, by, accent, dp(2));
            }
            // Dimension edges follow the selected item, but are hidden during a drag that has no
            // candidate wall.
            if (editable && item.id == form.elevationSelected() && (!dragging || dragWall >= 0)) {
                drawEdges(c, w, item, dx, dy, conflict ? 0xFFC53931 : 0xFF087E83);
            }
        }
        if (sampleDepth) text(c, "عمق نمایشی ۶۰ cm", getWidth() / 2f, getHeight() - dp(6), 0xFF695438, 10);
    }

    private void drawEdges(Canvas c, CabinetPlanGeometry.Wall w, CabinetPlacementRules.Item item,
                           double dx, double dy, int color) {
        if (!CabinetDragMeasure.fits(w.length, item.start, item.width)) return;
        int[] cuts = {0, item.start, item.start + item.width, w.length};
        float shift = dp(31);
        float baseX = x(w.x) - (float) dx * shift;
        float baseY = y(w.y) - (float) dy * shift;
        c.save(); c.translate(baseX, baseY);
        // Aligns the canvas with the wall; the rotation is skipped only for walls running along
        // +x, where the angle is 0.
        if (w.dy != 0 || w.dx < 0) c.rotate((float) toDegrees(atan2(w.dy, w.dx)));
        line(c, 0, 0, w.length * scale, 0, color, dp(1));
        for (int cut : cuts) {
            float px = cut * scale;
            line(c, px, -dp(4), px, dp(4), color, dp(1));
        }
        p.setTextSize(dp(10));
        for (int i = 0; i < 3; i++) {
            String label = CabinetMeasure.cm(cuts[i + 1] - cuts[i]) + " cm";
            // Text size was set to 10dp just above, the same size text() uses, so the width
            // measured here matches what would be drawn; gaps too short for their label plus 7dp
            // go unlabelled.
            if ((cuts[i + 1] - cuts[i]) * scale <= p.measureText(label) + dp(7)) continue;
            float mid = (cuts[i] + cuts[i + 1]) * scale / 2f;
            // On walls running along -x the label is turned 180° so it doesn't read upside down.
            c.save(); if (w.dx < 0) c.rotate(180, mid, -dp(7));
            text(c, label, mid, -dp(6), color, 10); c.restore();
        }
        c.restore();
    }

    /**
     * Returns the placed item whose centre line passes nearest the touch, within 13dp of screen
     * distance. The touch is converted to plan units, shifted back by the item's offset, and
     * projected onto the wall, clamped to the item's span. Because the test is <=, a later item
     * wins a tie.
     */
    private CabinetPlacementRules.Item hit(float px, float py) {
        CabinetPlanGeometry.Wall[] walls = form.planWalls();
        int depth = form.planDimension(2) > 0
                ? form.planDimension(2) : 600;
        double best = dp(13); CabinetPlacementRules.Item selected = null;
        for (CabinetPlacementRules.Item item : form.allItems()) {
            if (!item.placed() || item.wall >= walls.length) continue;
            CabinetPlanGeometry.Wall w = walls[item.wall];
            double dx = -w.dy; double dy = w.dx;
            if (form.planType() == 4 && item.wall == 1) { dx = -dx; dy = -dy; }
            double offset = item.kind == 3 ? depth * .87
                    : item.kind == 4 ? depth * .12
                    : item.kind == 5 ? depth * .15
                    : item.kind == 13 ? depth * .78
                    : item.utility() ? depth * .18 : depth * .46;
            double targetX = (px - ox) / scale - dx * offset;
            double targetY = (py - oy) / scale - dy * offset;
            double along = max(item.start, min(item.start + item.width, w.project(targetX, targetY)));
            double distance = hypot(targetX - w.x(along), targetY - w.y(along)) * scale;
            if (distance <= best) { best = distance; selected = item; }
        }
        return selected;
    }

    /**
     * Re-shows the edges of the selected item, replacing the preview edges shown during the drag.
     */
    private void clearDrag() {
        dragging = false; external = false; moved = false; dragWall = -1; dragStart = -1; original = null;
        form.showEdges(form.item(form.elevationSelected())); invalidate();
    }

    @Override public boolean onDragEvent(DragEvent event) {
        // Only drags whose local state is a DragToken owned by this view are accepted, so tokens
        // from other plan views are ignored.
        if (!editable || !(event.getLocalState() instanceof DragToken)) return false;
        DragToken token = (DragToken) event.getLocalState();
        if (token.owner != this) return false;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Accepts the drag only once a draw has set up the mapping for at least one wall.
                return geometryReady && form.planWalls().length > 0;
            case DragEvent.ACTION_DRAG_ENTERED:
                // The item is resolved through form.dragItem from the token id; entering without a
                // resolvable item rejects the drag.
                original = form.dragItem(token.id);
                if (original == null) return false;
                dragFixture = original.id;
                dragWidth = original.width;
                dragWall = -1; dragStart = -1;
                grabOffset = dragWidth / 2.0;
                moved = true; external = true; dragging = true;
                preview(event.getX(), event.getY());
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                if (external) preview(event.getX(), event.getY());
                return true;
            case DragEvent.ACTION_DROP:
                // Commits the final preview position. The candidate and its conflict flag are
                // worked out before clearDrag clears original, and true is returned only when the
                // item was placed.
                if (!external || original == null) return false;
                preview(event.getX(), event.getY());
                if (dragWall >= 0 && dragStart >= 0) {
                    CabinetPlacementRules.Item placed = original.at(dragWall, dragStart, original.bottom);
                    boolean conflict = form.previewConflict(placed);
                    clearDrag();
                    if (!conflict) { form.placeElevation(placed); return true; }
                    form.planMessage("تداخل قطعی؛ جای دیگری انتخاب کنید.");
                } else {
                    clearDrag();
                    form.planMessage("تجهیز روی دیوار جا نمی\u200cشود؛ اندازه را اصلاح کنید.");
                }
                return false;
            case DragEvent.ACTION_DRAG_EXITED:
                clearDrag();
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                clearDrag();
                return true;
            default:
                return true;
        }
    }

    /**
     * The snapping distance in plan units is the larger of 30dp converted by scale and the strip
     * depth (600 when missing). The current dragWall is passed on to CabinetPlanGeometry.nearest.
     */
    private CabinetPlanGeometry.Wall target(float px, float py, int width) {
        CabinetPlanGeometry.Wall[] walls = form.planWalls();
        float threshold = max(dp(30) / scale, form.planDimension(2) > 0
                ? form.planDimension(2) : 600f);
        return CabinetPlanGeometry.nearest(walls, (px - ox) / scale, (py - oy) / scale, width, threshold, dragWall);
    }

    /**
     * Projects the pointer onto the target wall, subtracts grabOffset and snaps, with w.length -
     * dragWidth as the upper bound. On a 3000 wall with width 600, a projection of 1450 and an
     * offset of 300 give 1150 before snapping. The edges shown follow the candidate, or are
     * cleared with null when there is no wall.
     */
    private void preview(float px, float py) {
        CabinetPlanGeometry.Wall w = target(px, py, dragWidth);
        if (w == null) { dragWall = -1; dragStart = -1; } else {
            dragWall = w.index;
            dragStart = CabinetPlacementRules.snap(
                    (int) Math.round(w.project((px - ox) / scale, (py - oy) / scale) - grabOffset),
                    w.length - dragWidth);
        }
        form.showEdges(w == null || original == null ? null
                : original.at(dragWall, dragStart, original.bottom));
        invalidate();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (!editable) return super.onTouchEvent(event);
        // Touches are ignored while a platform drag is active, so the two gesture paths never
        // share state.
        if (external) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!geometryReady || form.planWalls().length == 0) return false;
                lastX = event.getX(); lastY = event.getY(); downX = lastX; downY = lastY; moved = false;
                // A touch on an item selects it and starts a drag from its stored position; moved
                // stays false until the pointer passes 4dp.
                original = hit(lastX, lastY);
                if (original != null) {
                    form.selectElevation(original.id); dragFixture = original.id;
                    dragWidth = original.width; dragWall = original.wall; dragStart = original.start;
                    CabinetPlanGeometry.Wall w = form.planWalls()[original.wall];
                    grabOffset = w.project((lastX - ox) / scale, (lastY - oy) / scale) - original.start;
                    dragging = true;
                } else {
                    // Otherwise the selected elevation, or failing that the selected fixture, is
                    // moved. A touch near a wall starts the drag at once with moved set, so a tap
                    // on a wall places that item there on release.
                    original = form.dragItem(form.elevationSelected());
                    if (original == null) original = form.dragItem(form.selectedFixture());
                    dragFixture = original.id; dragWidth = original.width; dragWall = original.wall;
                    grabOffset = dragWidth / 2.0;
                    dragging = dragWidth > 0 && target(lastX, lastY, dragWidth) != null;
                    if (dragging) { moved = true; preview(lastX, lastY); }
                }
                // Panning is possible only while zoomed in and not dragging. For either gesture
                // the parent is asked not to intercept, so it can't take over the touch stream.
                panning = !dragging && zoom > 1f;
                if (dragging || panning) getParent().requestDisallowInterceptTouchEvent(true);
                else form.planMessage("تجهیز را روی دیوار بکشید یا روی دیوار بزنید.");
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging && (moved || hypot(event.getX() - downX, event.getY() - downY) > dp(4))) {
                    moved = true; preview(event.getX(), event.getY());
                } else if (panning) {
                    // Pans by the delta since the previous event rather than since touch-down.
                    panX += event.getX() - lastX; panY += event.getY() - lastY;
                    lastX = event.getX(); lastY = event.getY(); invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A commit happens only if the drag moved. On a conflict or with no valid wall the
                // stored position is kept and a message is shown, and clearDrag runs in every
                // case.
                if (dragging && moved) {
                    preview(event.getX(), event.getY());
                    if (dragWall >= 0 && dragStart >= 0) {
                        CabinetPlacementRules.Item placed = original.at(dragWall, dragStart, original.bottom);
                        if (!form.previewConflict(placed)) form.placeElevation(placed);
                        else form.planMessage("تداخل قطعی؛ موقعیت قبلی حفظ شد.");
                    } else form.planMessage("تجهیز روی دیوار معتبر قرار نگرفت؛ موقعیت قبلی حفظ شد.");
                }
                performClick(); panning = false; clearDrag();
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
            // A second finger cancels the gesture without committing anything.
            case MotionEvent.ACTION_POINTER_DOWN:
                panning = false; clearDrag(); getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default: return true;
        }
    }

    @Override public boolean performClick() { super.performClick(); return true; }

    /**
     * Local state for a platform drag: owner names the only view that accepts it, and id is passed
     * to form.dragItem when the drag enters.
     */
    static final class DragToken {
        final CabinetPlanView owner; final int id;
        DragToken(CabinetPlanView owner, int id) { this.owner = owner; this.id = id; }
    }
}
