/*
 * Draws one of several outline pictograms, chosen by an integer kind, on a 24-unit design grid
 * scaled to the target size. The Drawable instance holds the kind, intrinsic size, alpha and
 * optional color filter, and hands the real work to the static draw method, which other code can
 * also call directly with any canvas, position, size and color. When a filter is set, drawing is
 * routed through an offscreen layer so the filter applies to the whole composed icon.
 */
package com.example.asankabinet.cabinetai;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class CabinetFixtureIcon extends Drawable {
    /**
     * Selects the branch in the static draw switch; values 0 to 9 each have their own shapes and
     * any other value falls to the default outline.
     */
    private final int kind;
    /**
     * Reported as both intrinsic width and height, so the icon is square by default.
     */
    private final int size;
    /**
     * Folded into the alpha channel of the stroke color on each draw rather than kept on a Paint,
     * so a new value shows on the next frame after invalidateSelf.
     */
    private int alpha = 255;
    private ColorFilter filter;

    CabinetFixtureIcon(int kind, int size) {
        this.kind = kind;
        this.size = size;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // The static draw takes only a color, not a Paint, so a color filter is applied by drawing
        // into a saveLayer whose Paint carries the filter; restore then composites the layer
        // through it.
        if (filter != null) {
            Paint layer = new Paint();
            layer.setColorFilter(filter);
            canvas.saveLayer(null, layer);
        }
        // Uses the smaller side of the bounds so the square icon does not overflow a non-square
        // rect; e.g. bounds of 48x32 draw a 32-pixel icon anchored at the top-left corner, not
        // centered.
        draw(canvas, kind, r.left, r.top, Math.min(r.width(), r.height()), Color.argb(alpha, 35, 72, 86));
        // Pairs with the saveLayer above and runs only when one was made, keeping the canvas save
        // stack balanced.
        if (filter != null) {
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int value) {
        alpha = value;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter value) {
        filter = value;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Position and size are in canvas pixels; the save/restore pair undoes the translate and
     * scale, so the caller's canvas state is unchanged afterward.
     */
    static void draw(Canvas canvas, int kind, float x, float y, float size, int color) {
        canvas.save();
        canvas.translate(x, y);
        // Maps the 24-unit grid onto size; e.g. size 48 gives scale 2, and since stroke width
        // scales with the canvas, the 1.7 stroke becomes 3.4 pixels.
        float scale = size / 24f;
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.7f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        switch (kind) {
            case 0:
                canvas.drawRoundRect(2, 7, 22, 21, 3, 3, paint);
                canvas.drawRoundRect(5, 10, 19, 18, 2, 2, paint);
                canvas.drawLine(12, 10, 12, 4, paint);
                canvas.drawLine(12, 4, 16, 4, paint);
                canvas.drawLine(16, 4, 16, 7, paint);
                break;
            case 1:
                canvas.drawRoundRect(5, 2, 19, 22, 2, 2, paint);
                canvas.drawLine(5, 9, 19, 9, paint);
                canvas.drawLine(8, 5, 8, 7, paint);
                canvas.drawLine(8, 12, 8, 17, paint);
                break;
            case 2:
                canvas.drawRoundRect(2, 3, 22, 21, 2, 2, paint);
                // Draws a 2x2 grid of circles centered at x 7 and 17, y 8 and 16.
                for (int col = 0; col < 2; col++) {
                    for (int row = 0; row < 2; row++) {
                        canvas.drawCircle(7 + col * 10, 8 + row * 8, 2.7f, paint);
                    }
                }
                break;
            case 3:
                canvas.drawRect(9, 2, 15, 10, paint);
                Path tank = new Path();
                tank.moveTo(9, 10);
                tank.lineTo(3, 17);
                tank.lineTo(3, 20);
                tank.lineTo(21, 20);
                tank.lineTo(21, 17);
                tank.lineTo(15, 10);
                tank.close();
                canvas.drawPath(tank, paint);
                break;
            case 4:
                canvas.drawRect(3, 3, 21, 21, paint);
                canvas.drawLine(12, 3, 12, 21, paint);
                canvas.drawLine(3, 12, 21, 12, paint);
                break;
            case 5:
                canvas.drawRect(5, 2, 19, 22, paint);
                canvas.drawCircle(16, 12, 1, paint);
                canvas.drawLine(5, 22, 22, 22, paint);
                break;
            case 6:
                canvas.drawRect(7, 2, 17, 22, paint);
                canvas.drawLine(3, 22, 21, 22, paint);
                break;
            case 7:
                Path drop = new Path();
                drop.moveTo(12, 2);
                drop.cubicTo(9, 7, 5, 11, 5, 15);
                drop.cubicTo(5, 24, 19, 24, 19, 15);
                drop.cubicTo(19, 11, 15, 7, 12, 2);
                drop.close();
                canvas.drawPath(drop, paint);
                break;
            case 8:
                Path flame = new Path();
                flame.moveTo(12, 2);
                flame.cubicTo(16, 8, 20, 10, 19, 16);
                flame.cubicTo(18, 23, 6, 23, 5, 16);
                flame.cubicTo(4, 11, 9, 8, 9, 6);
                flame.lineTo(12, 12);
                flame.close();
                canvas.drawPath(flame, paint);
                break;
            case 9:
                Path bolt = new Path();
                bolt.moveTo(13, 2);
                bolt.lineTo(5, 13);
                bolt.lineTo(11, 13);
                bolt.lineTo(10, 22);
                bolt.lineTo(20, 10);
                bolt.lineTo(14, 10);
                bolt.close();
                canvas.drawPath(bolt, paint);
                break;
            // Catches every kind outside 0 to 9, including negatives.
            default:
                canvas.drawRoundRect(3, 2, 21, 22, 2, 2, paint);
                canvas.drawLine(3, 7, 21, 7, paint);
                canvas.drawCircle(12, 15, 4.5f, paint);
                canvas.drawLine(6, 5, 8, 5, paint);
                break;
        }
        canvas.restore();
    }
}
