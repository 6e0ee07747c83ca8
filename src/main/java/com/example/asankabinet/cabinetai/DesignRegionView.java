/*
 * Shows a bitmap scaled to fit and centred in the view, and lets the user drag a rectangle over
 * it. onSizeChanged computes frame, the letterboxed rectangle the image is drawn into.
 * onTouchEvent clamps touch points into frame and stores the drag's start and end corners; onDraw
 * paints the image and the selection. region reads those corners relative to frame, so it depends
 * on onSizeChanged having run.
 */
package com.example.asankabinet.cabinetai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

final class DesignRegionView extends View {
    private final Bitmap image;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG |
            Paint.FILTER_BITMAP_FLAG);
    /**
     * Area of the view that the image fills after scaling; it stays empty until the first size
     * change.
     */
    private final RectF frame = new RectF();
    /**
     * x0/y0 is the press point and x1/y1 the latest point, both in view pixels; they can be in
     * either order.
     */
    private float x0;
    private float y0;
    private float x1;
    private float y1;
    private boolean selected;

    DesignRegionView(Context context, Bitmap image) {
        super(context);
        this.image = image;
        setContentDescription(
                "\u0645\u062d\u062f\u0648\u062f\u0647 \u0645\u0648\u0631\u062f\u0646\u0638\u0631 \u0631\u0627 \u0628\u0627 \u06a9\u0634\u06cc\u062f\u0646 \u0627\u0646\u06af\u0634\u062a \u0631\u0648\u06cc \u062a\u0635\u0648\u06cc\u0631 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f");
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth,
            int oldHeight) {
        // The smaller ratio makes the whole image fit: a 1000x500 image in an 800x800 view scales
        // by 0.8 to 800x400, so frame spans top 200 to bottom 600.
        float scale = Math.min(width / (float) image.getWidth(),
                height / (float) image.getHeight());
        float imageWidth = image.getWidth() * scale;
        float imageHeight = image.getHeight() * scale;
        frame.set((width - imageWidth) / 2f, (height - imageHeight) / 2f,
                (width + imageWidth) / 2f, (height + imageHeight) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(image, null, frame, paint);
        if (selected) {
            // The corners are sorted because the drag can go in any direction.
            float left = Math.min(x0, x1);
            float top = Math.min(y0, y1);
            float right = Math.max(x0, x1);
            float bottom = Math.max(y0, y1);
            paint.setColor(0x553278F0);
            canvas.drawRect(left, top, right, bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3f * getResources().getDisplayMetrics()
                    .density);
            paint.setColor(Color.WHITE);
            canvas.drawRect(left, top, right, bottom, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first layout the frame is empty, so every touch is ignored.
        if (frame.width() <= 0 || frame.height() <= 0) return false;
        // Clamping pins points dragged past the image edge onto that edge.
        float x = Math.max(frame.left, Math.min(frame.right, event.getX()));
        float y = Math.max(frame.top, Math.min(frame.bottom, event.getY()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press must start on the image; returning false means the view gets no further
                // events from that gesture.
                if (!frame.contains(event.getX(), event.getY())) {
                    return false;
                }
                selected = true;
                x1 = x0 = x;
                y1 = y0 = y;
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!selected) return false;
                x1 = x;
                y1 = y;
                break;
            case MotionEvent.ACTION_UP:
                x1 = x;
                y1 = y;
                getParent().requestDisallowInterceptTouchEvent(false);
                // The selection stays in place after release, so region keeps reporting the last
                // drag.
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the selection.
                selected = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    // Selected area in thousandths of the image size, or null when nothing
    // or too small an area is selected.
    int[] region() {
        if (!selected) return null;
        // With frame.left 0 and width 800, a drag from x 200 to 600 gives left 250 and right 750.
        int left = Math.round(1000f * (Math.min(x0, x1) - frame.left) /
                frame.width());
        int right = Math.round(1000f * (Math.max(x0, x1) - frame.left) /
                frame.width());
        int top = Math.round(1000f * (Math.min(y0, y1) - frame.top) /
                frame.height());
        int bottom = Math.round(1000f * (Math.max(y0, y1) - frame.top) /
                frame.height());
        // A selection narrower or shorter than 30 thousandths (3%) of the image counts as no
        // selection.
        return right - left >= 30 && bottom - top >= 30
                ? new int[]{left, top, right, bottom}
                : null;
    }
}
