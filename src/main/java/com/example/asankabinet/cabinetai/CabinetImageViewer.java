/*
 * Shows a bitmap fitted to the view with pinch zoom, drag panning and double-tap reset; when a
 * second bitmap is given, it shows a vertical before/after split with the before image left of a
 * divider line. Zoom and the pan offsets dx and dy are shared by both images, so they stay aligned
 * across the split. Gesture listeners update these fields, clamp keeps the offsets within the
 * zoomed area, and onDraw repaints from the current state.
 */
package com.example.asankabinet.cabinetai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

final class CabinetImageViewer extends View {
    private final Bitmap after;
    private final Bitmap before;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scale;
    private final GestureDetector gestures;
    private float zoom = 1f;
    private float dx = 0f;
    private float dy = 0f;
    /**
     * Fraction of the width where the divider sits; 0 shows only the after image, 1 only the
     * before one.
     */
    private float split = .5f;

    CabinetImageViewer(Context c, Bitmap after, Bitmap before) {
        super(c);
        this.after = after;
        this.before = before;
        setContentDescription(before == null ? "تصویر طرح با قابلیت بزرگ‌نمایی" : "مقایسه تصویری قبل و بعد");
        setBackgroundColor(0xff142135);
        scale = new ScaleGestureDetector(c, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Zoom stays within 1x to 5x; e.g. zoom 4 times a pinch factor of 1.5 gives 6,
                // clamped to 5.
                zoom = Math.max(1f, Math.min(5f, zoom * d.getScaleFactor()));
                clamp();
                invalidate();
                return true;
            }
        });
        gestures = new GestureDetector(c, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom = 1f;
                dx = dy = 0f;
                invalidate();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent first, MotionEvent current, float nx, float ny) {
                // Panning is ignored while pinching and at 1x, where clamp would force the offset
                // back to zero anyway; the scroll distances are previous minus current position,
                // hence the subtraction.
                if (!scale.isInProgress() && zoom > 1f) {
                    dx -= nx;
                    dy -= ny;
                    clamp();
                    invalidate();
                }
                return true;
            }
        });
    }

    void setSplit(float value) {
        split = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    private void clamp() {
        // Zooming by z grows the view-sized area by (z - 1) times the view size, split evenly on
        // each side; e.g. width 1000 at zoom 2 allows dx from -500 to 500.
        float limitX = getWidth() * (zoom - 1f) / 2f;
        float limitY = getHeight() * (zoom - 1f) / 2f;
        dx = Math.max(-limitX, Math.min(limitX, dx));
        dy = Math.max(-limitY, Math.min(limitY, dy));
    }

    private void image(Canvas c, Bitmap b) {
        if (b == null || b.isRecycled()) return;
        // Fit-inside scale: the smaller ratio keeps the whole bitmap visible; e.g. a 2000x1000
        // bitmap in a 1000x1000 view gives base 0.5, drawn 1000x500 and centered vertically.
        float base = Math.min(getWidth() / (float) b.getWidth(), getHeight() / (float) b.getHeight());
        float drawScale = base * zoom;
        float w = b.getWidth() * drawScale;
        float h = b.getHeight() * drawScale;
        float left = (getWidth() - w) / 2f + dx;
        float top = (getHeight() - h) / 2f + dy;
        paint.setColor(Color.WHITE);
        c.drawBitmap(b, null, new RectF(left, top, left + w, top + h), paint);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (before == null) {
            image(c, after);
            return;
        }
        float x = getWidth() * split;
        c.save();
        // Both images are drawn at the same place and size, and each is clipped to its side of the
        // divider, so only the visible part differs.
        c.clipRect(0, 0, x, getHeight());
        image(c, before);
        c.restore();
        c.save();
        c.clipRect(x, 0, getWidth(), getHeight());
        image(c, after);
        c.restore();
        paint.setColor(0xfff4cc54);
        // Converts 3 dp to pixels using the display density.
        paint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        c.drawLine(x, 0, x, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Both detectors see every event, and returning true keeps the view receiving the rest of
        // the gesture.
        scale.onTouchEvent(e);
        gestures.onTouchEvent(e);
        return true;
    }
}
