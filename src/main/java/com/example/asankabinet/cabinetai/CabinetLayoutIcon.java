/*
 * Draws a small plan-view pictogram of a layout type on a 100 by 70 design grid stretched to the
 * bounds. A light rounded panel is drawn first, then a top band in every case, then extra bands
 * picked by type; each band is a filled rectangle with an outline and slat lines every 13 units.
 * Alpha and color filter live on one shared Paint, whose color and style band and draw reset
 * before each shape.
 */
package com.example.asankabinet.cabinetai;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class CabinetLayoutIcon extends Drawable {
    /**
     * Only type values 2 to 6 add bands beyond the top one; any other value shows the top band
     * alone.
     */
    private final int type, w, h;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    CabinetLayoutIcon(int type, int w, int h) {
        this.type = type;
        this.w = w;
        this.h = h;
    }

    @Override
    public int getIntrinsicWidth() {
        return w;
    }

    @Override
    public int getIntrinsicHeight() {
        return h;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private void band(Canvas canvas, float left, float top, float right, float bottom, boolean vertical) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffd8c29a);
        // setColor overwrites the Paint's alpha, so the stored alpha is reapplied after each color
        // change.
        paint.setAlpha(alpha);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(0xff8e7958);
        paint.setAlpha(alpha);
        canvas.drawRect(left, top, right, bottom, paint);
        if (vertical) {
            // Slat lines start 13 units in and stop more than 3 units before the far edge; e.g. a
            // band from 10 to 90 gets lines at 23, 36, 49, 62 and 75.
            for (float x = left + 13f; x < right - 3f; x += 13f) canvas.drawLine(x, top, x, bottom, paint);
        } else {
            for (float y = top + 13f; y < bottom - 3f; y += 13f) canvas.drawLine(left, y, right, y, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        // x and y scale independently, so bounds that are not in a 10:7 ratio stretch the icon.
        canvas.scale(bounds.width() / 100f, bounds.height() / 70f);
        paint.setColor(0xfff2eee6);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(3, 3, 97, 67, 5, 5, paint);
        band(canvas, 10, 9, 90, 25, true);
        if (type == 2 || type == 3 || type == 6) band(canvas, 10, 25, 26, 61, false);
        if (type == 3 || type == 6) band(canvas, 74, 25, 90, 61, false);
        if (type == 4) band(canvas, 10, 45, 90, 61, true);
        if (type == 6) band(canvas, 26, 45, 74, 61, true);
        if (type == 5) band(canvas, 29, 43, 71, 57, true);
        canvas.restore();
    }
}
