/*
 * Renders 1 to 6 PNG byte arrays into a PDF, one 595x842 page per image. Each page carries a
 * centred header (recipient, project name, optional client line), a gold rule, the image fitted
 * around the page's vertical centre, an optional translucent logo, a divider, a disclaimer and an
 * "n / total" counter. The shorter overloads supply an empty studio, no logo and opacity 18. Each
 * page bitmap is recycled as soon as its page finishes. The document is closed and the logo
 * recycled even when rendering fails.
 */
package com.example.asankabinet.cabinetai;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Builds the catalog PDF with one page per image. */
final class CabinetCatalogPdf {
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int INK = 0xFF202E43;
    private static final int MUTED = 0xFF59636F;

    /**
     * Lays out text centred within width at (left, top), cutting it at maxLines with an ending
     * ellipsis. FIRSTSTRONG_RTL falls back to right-to-left when the text has no strong direction.
     */
    private static void text(Canvas canvas, String value, int color, float size,
                             int left, int top, int width, int maxLines) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color); paint.setTextSize(size); paint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        StaticLayout layout = StaticLayout.Builder
                .obtain(value, 0, value.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_RTL)
                .setMaxLines(maxLines)
                .setEllipsize(TextUtils.TruncateAt.END).build();
        // Translating inside save/restore positions the layout without shifting later drawing on
        // the canvas.
        canvas.save(); canvas.translate(left, top); layout.draw(canvas); canvas.restore();
    }

    static void write(File destination, List<byte[]> pngs, String projectName, String preparedFor)
            throws IOException {
        write(destination, pngs, projectName, preparedFor, "", null);
    }

    static void write(File destination, List<byte[]> pngs, String projectName, String preparedFor,
                      String studio, byte[] logo) throws IOException {
        write(destination, pngs, projectName, preparedFor, studio, logo, 18);
    }

    static void write(File destination, List<byte[]> pngs, String projectName, String preparedFor,
                      String studio, byte[] logo, int logoOpacity)
            throws IOException {
        // Zero or more than six images are rejected before any page is created.
        if (pngs.isEmpty() || pngs.size() > 6) throw new IOException("invalid page count");
        Bitmap logoImage = logo == null ? null : CabinetAiActivity.displayBitmap(logo);
        // A logo that was supplied but does not decode aborts the export instead of being silently
        // omitted.
        if (logo != null && logoImage == null) throw new IOException("invalid logo");
        PdfDocument document = new PdfDocument();
        try {
            for (int i = 0; i < pngs.size(); i++) {
                Bitmap image = CabinetAiActivity.displayBitmap(pngs.get(i));
                if (image == null) throw new IOException("invalid image");
                PdfDocument.Page page = document.startPage(
                        new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, i + 1).create());
                try {
                    Canvas canvas = page.getCanvas();
                    canvas.drawColor(Color.WHITE);
                    Paint drawing = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
                    // Empty names fall back to fixed titles, so the header never draws blank.
                    text(canvas, preparedFor.isEmpty() ? "کاتالوگ طراحی کابینت" : preparedFor,
                            INK, 25f, 30, 38, 535, 1);
                    text(canvas, projectName.isEmpty() ? "پروژه طراحی کابینت" : projectName,
                            MUTED, 17f, 34, 81, 527, 2);
                    // The client line is drawn only when studio is non-empty.
                    if (!studio.isEmpty()) text(canvas, "مشتری: " + studio, MUTED, 13f, 34, 130, 527, 1);
                    // The 56-point rule spans 269.5 to 325.5, centred on 297.5, half the page
                    // width.
                    drawing.setColor(0xFFD5BD85); canvas.drawRect(269.5f, 160, 325.5f, 162, drawing);
                    // Fits the image into a 547x500 box with aspect kept, upscaling if needed. For
                    // example, 1024x1024 gives scale about 0.488, so 500x500 at left 47.5 and top
                    // 171, centred on y 421.
                    float scale = Math.min(547f / image.getWidth(), 500f / image.getHeight());
                    float width = image.getWidth() * scale, height = image.getHeight() * scale;
                    float left = (PAGE_WIDTH - width) / 2f, top = 421f - height / 2f;
                    canvas.drawBitmap(image, null, new RectF(left, top, left + width, top + height), drawing);
                    if (logoImage != null) {
                        // The logo box is limited to the smaller of 208.25 points or 65% of the
                        // image width, and of 112 points or 65% of the image height. Aspect is
                        // kept.
                        float logoMax = Math.min(208.25f, width * .65f);
                        float logoScale = Math.min(logoMax / logoImage.getWidth(), Math.min(112f, height * .65f) / logoImage.getHeight());
                        float logoWidth = logoImage.getWidth() * logoScale, logoHeight = logoImage.getHeight() * logoScale;
                        // Opacity is clamped to 8..30 percent and mapped to 0..255.
                        drawing.setAlpha(Math.round(Math.max(8, Math.min(30, logoOpacity)) * 255 / 100f));
                        // The logo is centred on the page centre, over the middle of the image.
                        canvas.drawBitmap(logoImage, null, new RectF((PAGE_WIDTH - logoWidth) / 2f,
                                (PAGE_HEIGHT - logoHeight) / 2f, (PAGE_WIDTH + logoWidth) / 2f,
                                (PAGE_HEIGHT + logoHeight) / 2f), drawing);
                        // Alpha is reset because the same Paint draws the opaque divider next.
                        drawing.setAlpha(0xFF);
                    }
                    drawing.setColor(0xFFE2E4E6); canvas.drawRect(34, 718, 561, 719, drawing);
                    text(canvas, "تصویر مفهومی هوش مصنوعی؛ ابعاد و قابلیت اجرا نیازمند بررسی کابینت\u200cساز است.",
                            MUTED, 11f, 38, 731, 519, 2);
                    text(canvas, CabinetUi.digits(String.valueOf(i + 1)) + " / "
                            + CabinetUi.digits(String.valueOf(pngs.size())), MUTED, 12f, 34, 797, 527, 1);
                } finally { document.finishPage(page); image.recycle(); }
            }
            // The destination is opened only after every page has rendered, so a bad image throws
            // before the file is created or truncated.
            try (FileOutputStream out = new FileOutputStream(destination)) { document.writeTo(out); }
        } finally { document.close(); if (logoImage != null) logoImage.recycle(); }
    }
}
