/*
 * Draws a front view of the wall that the form selects, scaled to fit the view, with the items on
 * that wall as rectangles, a grid, a reference line and dimension lines around the selected item.
 * Touches on it move or resize an item, place the selected item with a tap, or pan while zoomed
 * in. onDraw computes scale, ox and oy, and the touch code reuses them through toPixelX, toPixelY
 * and box, so a touch is read using the geometry of the last frame. A drag changes only preview,
 * which starts from original, until ACTION_UP hands preview to form.placeElevation.
 */
package com.example.asankabinet.cabinetai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CabinetElevationView extends View {
    /**
     * Supplies walls, dimensions, items, the selection and conflict checks, and receives each
     * committed placement.
     */
    private final CabinetEngineeringForm form;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per model unit, with zoom included; ox and oy are the pixel position of the wall's
     * bottom-left corner. All three are written in onDraw and read by the touch code.
     */
    private float scale = 1;
    private float ox;
    private float oy;
    /**
     * During a gesture, preview holds the item's tentative position and is drawn in place of the
     * stored item. original is the item as it was at touch down, and every drag delta is applied
     * to it rather than to the last preview.
     */
    private CabinetPlacementRules.Item preview;
    private CabinetPlacementRules.Item original;
    /**
     * ACTION_DOWN sets at most one resize flag, checking in left, right, top, bottom order.
     */
    private boolean resizeBottom;
    private boolean resizeTop;
    private boolean resizeRight;
    private boolean resizeLeft;
    /**
     * move turns true once a drag passes the 4dp slop, or at once when a tap places an item. pan
     * turns true when a touch starts on empty space while zoomed in.
     */
    private boolean move;
    private boolean pan;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Kept between 1 and 4; panX and panY are pixel offsets added to the origin.
     */
    private float zoom = 1;
    private float panX;
    private float panY;
    /**
     * Wall index captured at touch down, or -1 when no gesture is running. update ignores moves
     * once the form's elevation wall differs from it.
     */
    private int touchWall = -1;

    CabinetElevationView(Context context, CabinetEngineeringForm form) {
        super(context);
        this.form = form;
        setBackgroundColor(0xFFFAF8F4);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        setContentDescription("نمای روبه‌روی دیوار؛ تجهیز را لمس و جابه‌جا کنید. دستگیره‌های انتخاب برای تغییر عرض و ارتفاع هستند. ورود عددی نیز در دسترس است.");
        setFocusable(true);
    }

    /**
     * Converts density-independent pixels to pixels with the display density.
     */
    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    void zoomBy(float multiplier) {
        // Example: zoom 3 times 2 gives 6, which clamps to 4; zoom 1 times 0.5 clamps back to 1.
        zoom = Math.max(1, Math.min(4, zoom * multiplier));
        // Back at fit zoom the pan is cleared, so the wall is centred again.
        if (zoom == 1) { panX = 0; panY = 0; }
        invalidate();
    }

    void reset() {
        // Also drops any gesture in progress.
        zoom = 1; panX = 0; panY = 0; cancel(); invalidate();
    }

    private void cancel() {
        preview = null;
        original = null;
        resizeLeft = resizeRight = resizeTop = resizeBottom = false;
        move = false;
        pan = false;
        touchWall = -1;
    }

    private float toPixelX(int cm) {
        return ox + cm * scale;
    }

    /**
     * Model y grows upward but screen y grows downward, so the offset is subtracted. Example: oy
     * 500, scale 0.5, value 200 gives 400.
     */
    private float toPixelY(int cm) {
        return oy - cm * scale;
    }

    /**
     * The rectangle's top edge comes from the item's top, bottom + height, because larger model y
     * maps to smaller screen y.
     */
    private RectF box(CabinetPlacementRules.Item item) {
        return new RectF(toPixelX(item.start), toPixelY(item.bottom + item.height),
                toPixelX(item.start + item.width), toPixelY(item.bottom));
    }

    private void text(Canvas canvas, String value, float x, float y, int color, float dp) {
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(dp));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(value, x, y, paint);
    }

    private void fill(Canvas canvas, RectF rect, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    }

    private void outline(Canvas canvas, RectF rect, int color, float width) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(width));
        canvas.drawRect(rect, paint);
        // Resets the style to FILL so that later draws which do not set a style, such as the
        // handle circles, are filled.
        paint.setStyle(Paint.Style.FILL);
    }

    private void line(Canvas canvas, float x1, float y1, float x2, float y2, int color, float width) {
        paint.setColor(color);
        paint.setStrokeWidth(dp(width));
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    /**
     * The checks run in order, so an opening keeps its colour even if its kind is 12 or more.
     */
    private int color(CabinetPlacementRules.Item item) {
        if (item.opening()) return 0xFFA5C7D9;
        if (item.kind >= 12) return 0xFFD9BE89;
        if (item.kind == 3) return 0xFF9FABB8;
        if (item.utility()) return 0xFFAFBBCF;
        return 0xFF8196A8;
    }

    /**
     * Keeps the items that are placed, known and on the current wall. It ranks kind 12 and above
     * first, openings second and the rest last. Collections.sort is stable, so the form's order
     * holds within a rank. The list is drawn in order, so later ranks paint over earlier ones, and
     * hit scans it backwards so that the topmost item wins.
     */
    private List<CabinetPlacementRules.Item> visible() {
        List<CabinetPlacementRules.Item> result = new ArrayList<>();
        for (CabinetPlacementRules.Item item : form.allItems()) {
            if (item.placed() && item.known() && item.wall == form.elevationWall()) result.add(item);
        }
        Collections.sort(result, (first, second) -> {
            int firstRank = first.kind >= 12 ? 0 : first.opening() ? 1 : 2;
            int secondRank = second.kind >= 12 ? 0 : second.opening() ? 1 : 2;
            return Integer.compare(firstRank, secondRank);
        });
        return result;
    }

    /**
     * Draws a horizontal dimension at pixel height y between model x1 and x2, with end ticks and a
     * label above it. Empty or inverted spans are skipped, for example when an item sits flush
     * against the wall start.
     */
    private void dimension(Canvas canvas, int x1, int x2, float y, String value) {
        if (x2 <= x1) return;
        line(canvas, toPixelX(x1), y, toPixelX(x2), y, 0xFF516174, 1);
        line(canvas, toPixelX(x1), y - dp(3), toPixelX(x1), y + dp(3), 0xFF516174, 1);
        line(canvas, toPixelX(x2), y - dp(3), toPixelX(x2), y + dp(3), 0xFF516174, 1);
        text(canvas, value, (toPixelX(x1) + toPixelX(x2)) / 2, y - dp(3), 0xFF36475A, 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CabinetPlanGeometry.Wall[] walls = form.planWalls();
        int wallIndex = form.elevationWall();
        // Dimension 0 is used as the wall height.
        int height = form.planDimension(0);
        // With no valid wall or a height under 1000 only a prompt is drawn, and scale, ox and oy
        // keep their values from an earlier frame.
        if (wallIndex < 0 || wallIndex >= walls.length || height < 1000) {
            text(canvas, "ابتدا طول دیوار و ارتفاع سقف را ثبت کنید", getWidth() / 2f, getHeight() / 2f, 0xFF444444, 13);
            return;
        }
        int length = walls[wallIndex].length;
        float padding = dp(35);
        // Kept at 1 or more so that the scale stays positive on very small views.
        float availableWidth = Math.max(1, getWidth() - 2 * padding);
        float availableHeight = Math.max(1, getHeight() - 2 * padding);
        // The smaller of the two ratios fits the whole wall. Example: a 600x400 view at density 1
        // leaves 530x330, and a 3000x2500 wall gives min(0.177, 0.132) = 0.132, which is then
        // multiplied by zoom.
        scale = Math.max(0.00001f,
                Math.min(availableWidth / length, availableHeight / height))
                * zoom;
        // Centres the wall horizontally. oy is the wall's bottom edge, so half the scaled height
        // is added below the vertical centre.
        ox = (getWidth() - length * scale) / 2 + panX;
        oy = (getHeight() + height * scale) / 2 + panY;
        RectF wall = new RectF(toPixelX(0), toPixelY(height), toPixelX(length), toPixelY(0));
        fill(canvas, wall, 0xFFF0EDE7);
        outline(canvas, wall, 0xFF536375, 2);
        // The clip keeps the grid and items inside the wall. It is restored before the selection
        // overlay, so handles and dimensions can extend past the wall.
        canvas.save();
        canvas.clipRect(wall);
        // Coarser grid when fine lines would be too dense
        int step = scale * 100 < dp(12) ? 500 : 100;
        // Example: at scale 0.1 and density 1, 100 units span 10 px, which is under 12 px, so
        // lines fall every 500 units.
        for (int x = step; x < length; x += step) {
            line(canvas, toPixelX(x), toPixelY(0), toPixelX(x), toPixelY(height), 0xFFDEDBD5, 0.5f);
        }
        for (int y = step; y < height; y += step) {
            line(canvas, toPixelX(0), toPixelY(y), toPixelX(length), toPixelY(y), 0xFFDEDBD5, 0.5f);
        }
        // Dimension 6 is drawn as a horizontal reference line only when it lies strictly inside
        // the wall height.
        int mounting = form.planDimension(6);
        if (mounting > 0 && mounting < height) {
            line(canvas, toPixelX(0), toPixelY(mounting), toPixelX(length),
                    toPixelY(mounting), 0xFFA28D67, 1);
        }
        List<CabinetPlacementRules.Item> items = visible();
        for (CabinetPlacementRules.Item item : items) {
            // The stored copy of the dragged item is skipped. The preview is drawn last, so it
            // lies on top, and it is checked with previewConflict.
            if (preview != null && item.id == preview.id) continue;
            drawItem(canvas, item, form.fixtureConflict(item.id), false);
        }
        if (preview != null) drawItem(canvas, preview, form.previewConflict(preview), true);
        canvas.restore();
        // While dragging, the overlay follows the preview instead of the stored selection.
        CabinetPlacementRules.Item selected = preview != null ? preview :
                form.item(form.elevationSelected());
        if (selected != null && selected.placed() && selected.known() &&
                selected.wall == wallIndex) {
            RectF r = box(selected);
            outline(canvas, r, 0xFF087E83, 2);
            // Left, right, top and bottom midpoints, matching the handles that ACTION_DOWN tests
            // for resizing.
            float[][] handles = {
                    {r.left, r.centerY()}, {r.right, r.centerY()},
                    {r.centerX(), r.top}, {r.centerX(), r.bottom}
            };
            for (float[] handle : handles) {
                paint.setColor(0xFF087E83); canvas.drawCircle(handle[0], handle[1], dp(5), paint);
            }
            // Three bottom dimensions: the gap to the wall start, the item width and the gap to
            // the wall end. Together they add up to the wall length.
            dimension(canvas, 0, selected.start, toPixelY(0) + dp(16),
                    CabinetMeasure.cm(selected.start));
            dimension(canvas, selected.start, selected.start + selected.width,
                    toPixelY(0) + dp(16), CabinetMeasure.cm(selected.width));
            dimension(canvas, selected.start + selected.width, length, toPixelY(0) + dp(16),
                    CabinetMeasure.cm(length - selected.start - selected.width));
            // Finds the nearest item edges to the left and right among items that share part of
            // the selected item's vertical range, skipping utility and unknown items. The wall
            // ends are the defaults. Example: selected start 100 width 60, one neighbour ending at
            // 80 and another starting at 200 give gaps of 20 and 40. Items that overlap
            // horizontally match neither test.
            int left = 0;
            int right = length;
            for (CabinetPlacementRules.Item other : items) {
                if (other.id == selected.id || other.utility() || !other.known() ||
                        !CabinetPlacementRules.overlap(selected.bottom, selected.height,
                                other.bottom, other.height)) continue;
                if (other.start + other.width <= selected.start)
                    left = Math.max(left, other.start + other.width);
                if (other.start >= selected.start + selected.width)
                    right = Math.min(right, other.start);
            }
            // Sits 13dp above the item but no higher than 29dp from the top, which keeps it below
            // the title drawn at 15dp.
            float upperY = Math.max(dp(29), r.top - dp(13));
            dimension(canvas, left, selected.start, upperY,
                    CabinetMeasure.cm(selected.start - left) + " cm");
            dimension(canvas, selected.start + selected.width, right, upperY,
                    CabinetMeasure.cm(right - selected.start - selected.width) + " cm");
        }
        // Shows the vertical gap between the top of item 2 and the bottom of item 3 when both are
        // on this wall. A preview of either one replaces its stored copy, so the gap updates live.
        // Example: bottom 0 and height 90 against a bottom of 150 give 60.
        CabinetPlacementRules.Item base = form.item(2);
        CabinetPlacementRules.Item wallUnit = form.item(3);
        if (preview != null) {
            if (preview.id == 2) base = preview;
            if (preview.id == 3) wallUnit = preview;
        }
        if (base.placed() && wallUnit.placed() && base.known() && wallUnit.known() &&
                base.wall == wallIndex && wallUnit.wall == wallIndex) {
            // Integer division, so an odd width is rounded down before converting.
            float x = toPixelX(base.start + base.width / 2);
            int baseTop = base.bottom + base.height;
            line(canvas, x, toPixelY(baseTop), x, toPixelY(wallUnit.bottom), 0xFF087E83, 2);
            text(canvas, CabinetMeasure.cm(wallUnit.bottom - baseTop) + " cm", x + dp(28),
                    (toPixelY(baseTop) + toPixelY(wallUnit.bottom)) / 2, 0xFF087E83, 11);
        }
        // The wall letter comes from the index: 0 gives A, 1 gives B.
        text(canvas, "دیوار " + (char) ('A' + wallIndex) +
                        " · " + CabinetMeasure.cm(length) + " × " + CabinetMeasure.cm(height) + " cm",
                getWidth() / 2f, dp(15), 0xFF36475A, 12);
    }

    /**
     * Conflict colours override the normal colours, and the active preview gets a thicker teal
     * outline. Kind 4 gets a cross and kind 5 a diagonal. The name is drawn only when the box is
     * larger than 35x15 dp, and it is clipped to the box.
     */
    private void drawItem(Canvas canvas, CabinetPlacementRules.Item item,
                          boolean conflict, boolean active) {
        RectF r = box(item);
        fill(canvas, r, conflict ? 0xFFE6A19A : color(item));
        outline(canvas, r, conflict ? 0xFFB42C25 : (active ? 0xFF087E83 : 0xFF5D6871),
                active ? 2 : 1);
        if (item.kind == 4) {
            line(canvas, r.centerX(), r.top, r.centerX(), r.bottom, 0xFF607F91, 1);
            line(canvas, r.left, r.centerY(), r.right, r.centerY(), 0xFF607F91, 1);
        }
        if (item.kind == 5) {
            line(canvas, r.left, r.top, r.right, r.bottom, 0xFF607F91, 1);
        }
        if (r.width() > dp(35) && r.height() > dp(15)) {
            canvas.save();
            canvas.clipRect(r);
            text(canvas, form.itemName(item), r.centerX(),
                    r.centerY() + dp(4), 0xFF233343, 10);
            canvas.restore();
        }
    }

    private boolean close(float x1, float y1, float x2, float y2) {
        // True when the touch is within 12dp of the handle point.
        return Math.hypot(x1 - x2, y1 - y2) <= dp(12);
    }

    private CabinetPlacementRules.Item hit(float x, float y) {
        List<CabinetPlacementRules.Item> items = visible();
        for (int i = items.size() - 1; i >= 0; i--) {
            CabinetPlacementRules.Item item = items.get(i);
            RectF box = box(item);
            // Grows each box by 4dp on every side so that thin items are easier to touch.
            box.inset(-dp(4), -dp(4));
            if (box.contains(x, y)) return item;
        }
        return null;
    }

    /**
     * Turns the finger's displacement since touch down into model units and applies it to original
     * according to the active mode, then builds a new preview. If the wall changed or the item is
     * larger than the wall, it returns and leaves the preview as it was.
     */
    private void update(float x, float y) {
        if (original == null || touchWall != form.elevationWall()) return;
        CabinetPlanGeometry.Wall[] walls = form.planWalls();
        if (touchWall < 0 || touchWall >= walls.length) return;
        int length = walls[touchWall].length;
        int height = form.planDimension(0);
        if (original.width > length || original.height > height) return;
        // dy is inverted because screen y grows downward. Example: at scale 0.2, a finger moved
        // 30px right gives dx 150.
        int dx = Math.round((x - downX) / scale);
        int dy = Math.round((downY - y) / scale);
        int start = original.start;
        int bottom = original.bottom;
        int width = original.width;
        int itemHeight = original.height;
        // The right edge stays fixed. start is snapped with right - 1 as its limit, and the width
        // is recomputed from the fixed edge.
        if (resizeLeft) {
            int right = original.start + original.width;
            start = CabinetPlacementRules.snap(original.start + dx, right - 1);
            width = right - start;
        } else if (resizeRight) {
            // The room left from start to the wall end is the limit, and the result is floored at
            // 1.
            width = Math.max(1, CabinetPlacementRules.snap(original.width + dx,
                    length - original.start));
        } else if (resizeTop) {
            itemHeight = Math.max(1,
                    CabinetPlacementRules.snap(original.height + dy, height - original.bottom));
        } else if (resizeBottom) {
            // Same as the left resize, but vertical: the top stays fixed and the height is
            // recomputed.
            int top = original.bottom + original.height;
            bottom = CabinetPlacementRules.snap(original.bottom + dy, top - 1);
            itemHeight = top - bottom;
        } else {
            start = CabinetPlacementRules.snap(original.start + dx, length - original.width);
            bottom = CabinetPlacementRules.snap(original.bottom + dy,
                    height - original.height);
            // For these kinds a body move keeps the bottom pinned to 0, the wall's bottom line.
            if (original.kind == 5 ||
                    original.kind == 6 ||
                    original.kind == 12 ||
                    original.kind == 14 ||
                    original.kind == 1 ||
                    original.kind == 10) {
                bottom = 0;
            }
        }
        // Keeps id, kind, depth and swing from original and takes the wall from touchWall.
        preview = new CabinetPlacementRules.Item(original.id, original.kind, touchWall,
                start, width, bottom, itemHeight, original.depth, original.swing);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Every new touch clears the previous gesture first.
                cancel();
                touchWall = form.elevationWall();
                // The same limits as onDraw. Returning false means no later events of this gesture
                // arrive.
                if (touchWall >= form.planWalls().length || form.planDimension(0) < 1000)
                    return false;
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                CabinetPlacementRules.Item selected =
                        form.item(form.elevationSelected());
                // Handles are tested only for the selected item on this wall. When several lie in
                // range, the order above picks one.
                if (selected != null && selected.placed() && selected.known() &&
                        selected.wall == touchWall) {
                    RectF r = box(selected);
                    resizeLeft = close(downX, downY, r.left, r.centerY());
                    resizeRight = !resizeLeft && close(downX, downY, r.right, r.centerY());
                    resizeTop = !resizeLeft && !resizeRight &&
                            close(downX, downY, r.centerX(), r.top);
                    resizeBottom = !resizeLeft && !resizeRight && !resizeTop &&
                            close(downX, downY, r.centerX(), r.bottom);
                    if (resizeLeft || resizeRight || resizeTop || resizeBottom) {
                        original = selected;
                    }
                }
                // With no handle hit, the item under the finger is used and selected. The drag
                // itself starts only after the 4dp slop.
                if (original == null) original = hit(downX, downY);
                if (original != null) {
                    form.selectElevation(original.id);
                } else if (zoom > 1) {
                    pan = true;
                } else {
                    // A touch on empty space at fit zoom places the selected item centred on the
                    // finger. Example: touching model x 500 with width 60 gives start 470 before
                    // snapping.
                    if (selected == null || selected.width <= 0 || !selected.known()) {
                        return true;
                    }
                    int length = form.planWalls()[touchWall].length;
                    int height = form.planDimension(0);
                    RectF wall = new RectF(toPixelX(0), toPixelY(height),
                            toPixelX(length), toPixelY(0));
                    if (selected.width <= length && selected.height <= height &&
                            wall.contains(downX, downY)) {
                        int modelX = Math.round((downX - ox) / scale);
                        int modelY = Math.round((oy - downY) / scale);
                        int start = CabinetPlacementRules.snap(modelX - selected.width / 2,
                                length - selected.width);
                        int bottom = CabinetPlacementRules.snap(modelY - selected.height / 2,
                                height - selected.height);
                        if (selected.kind == 5 ||
                                selected.kind == 6 ||
                                selected.kind == 12 ||
                                selected.kind == 14 ||
                                selected.kind == 1 ||
                                selected.kind == 10) {
                            bottom = 0;
                        }
                        // preview and original both take the new spot, so later moves drag from
                        // there. move is set so that ACTION_UP commits even if the finger never
                        // moves.
                        preview = selected.at(touchWall, start, bottom);
                        original = preview;
                        move = true;
                        // Keeps parent views from taking over the gesture while this view handles
                        // it.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        invalidate();
                        return true;
                    }
                    return true;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (pan) {
                    panX += event.getX() - lastX;
                    panY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    return true;
                }
                // A 4dp slop lets a plain tap select an item without moving it.
                if (original != null && (move || Math.hypot(event.getX() - downX,
                        event.getY() - downY) > dp(4))) {
                    move = true;
                    update(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Recomputes with the lift point and commits only a preview that still exists.
                if (move && preview != null) {
                    update(event.getX(), event.getY());
                    if (preview != null) form.placeElevation(preview);
                }
                // Reports the tap for accessibility, then clears the gesture and releases the
                // parent.
                performClick();
                cancel();
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
            // A second finger or a cancel ends the gesture without committing the preview.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
