/*
 * Builds a multi-page PDF cutting report from a sheet spec, the piece list and a finished layout,
 * using Android's PdfDocument and Canvas drawing. The main write method runs a preflight check
 * first, then emits up to five optional sections in a fixed order: summary, sheet drawings, cut
 * steps, the parts table and offcuts. Each optional section is gated by a PrintOptions flag.
 * Sections longer than one page are split by page-drawing helpers that return a cursor, and the
 * caller loops until that cursor is exhausted. Two Paint objects are created once and passed to
 * every helper, which resets colour, typeface, alignment and size before it draws. The public
 * drawSheet scales one sheet layout into any box and adds trim hatching, offcuts, pieces, edge
 * symbols, grain arrows and cut-order badges.
 */
package com.example.asankabinet.cutmaster;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import com.example.asankabinet.cutmaster.engine.CutPreflight;
import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.CutStep;
import com.example.asankabinet.cutmaster.model.LayoutResult;
import com.example.asankabinet.cutmaster.model.Offcut;
import com.example.asankabinet.cutmaster.model.Placement;
import com.example.asankabinet.cutmaster.model.SheetLayout;
import com.example.asankabinet.cutmaster.model.SheetSpec;

import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * خروجی PDF ساختاریافته CutMaster.
 *
 * یک جریان کامل مهندسی را تولید می‌کند:
 * جلد خلاصه + نقشه‌های A4 + ترتیب اجرای بُرش + جدول قطعات/عملیات + قطعات استفاده‌پذیر.
 */
public final class CutMasterPdfExporter {

    /**
     * Page size is in PDF points, where A4 is 595 × 842. Two-up map pages swap the two constants
     * to get a portrait page.
     */
    private static final int PAGE_W = 842;
    private static final int PAGE_H = 595; // A4 افقی

    private static final int C_GOLD = 0xFF000000;
    private static final int C_PRIMARY = 0xFF000000;
    private static final int C_TEXT = 0xFF000000;
    private static final int C_MUTED = 0xFF000000;
    private static final int C_BORDER = 0xFF000000;
    private static final int C_PANEL = 0xFFFFFFFF;

    /**
     * Only static helpers are exposed, so the class is never instantiated.
     */
    private CutMasterPdfExporter() {

    }

    /**
     * Uses the default symbol snapshot and then delegates to the overload below.
     */
    public static void write(OutputStream out, String title, SheetSpec spec, List<CutPiece> pieces, LayoutResult result) throws Exception {
        write(out, title, spec, pieces, result, CutMasterSymbolSettings.defaults());
    }

    /**
     * Uses a freshly constructed PrintOptions, so the defaults of that class decide which sections
     * are printed.
     */
    public static void write(OutputStream out, String title, SheetSpec spec, List<CutPiece> pieces, LayoutResult result, CutMasterSymbolSettings.Snapshot symbols) throws Exception {
        write(out, title, spec, pieces, result, symbols, new PrintOptions());
    }

    /**
     * خروجی PDF کل یک‌پارچه. بخش‌ها و تعداد نقشه در هر صفحه از PrintOptions خوانده می‌شوند.
     */
    public static void write(OutputStream out,
                             String title,
                             SheetSpec spec,
                             List<CutPiece> pieces,
                             LayoutResult result,
                             CutMasterSymbolSettings.Snapshot symbols,
                             PrintOptions printOptions) throws Exception {
        // A null symbol snapshot is replaced with the defaults, so every later helper can call
        // symbols without checking for null.
        if (symbols == null) symbols = CutMasterSymbolSettings.defaults();
        // The preflight runs before any page exists. If it reports blocked, its summary becomes
        // the exception message and nothing is written to out.
        CutPreflight.Report preflight = CutPreflight.inspect(spec, pieces, result);
        if (preflight.blocked()) throw new IllegalArgumentException(preflight.summary());
        // Later code works only on opt, and a null argument is treated as a default PrintOptions.
        PrintOptions opt = printOptions == null ? new PrintOptions() : printOptions.copy();
        // This rejects a null layout, and also any option set that pageCount says would produce
        // zero pages, before any PdfDocument is allocated.
        if (result == null || opt.pageCount(result, pieces.size()) == 0) {
            throw new IllegalArgumentException("No printable section");
        }
        // The try/finally closes the document even when drawing or writeTo throws, so native page
        // resources are released on every path.
        PdfDocument pdf = new PdfDocument();
        try {
            // These two paints are shared by every helper. Helpers change fill's style, colour,
            // typeface, alignment and size, so each draw call must set the attributes it relies on
            // rather than assume earlier state.
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(0.7f);
            stroke.setColor(C_BORDER);

            // pageNo is post-incremented when each page starts, so pageNo - 1 is the current
            // page's number. For example, the summary page is created as page 1, pageNo becomes 2,
            // and the footer receives 1.
            int pageNo = 1;
            // 1) Executive summary
            if (opt.summary) {
                PdfDocument.Page summary = pdf.startPage(new PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNo++).create());
                drawSummary(summary.getCanvas(), fill, stroke, title, spec, pieces, result, pageNo - 1, symbols);
                pdf.finishPage(summary);
            }

            // 2) Sheet drawings: one per landscape page, or two per portrait page.
            if (opt.maps) for (int start = 0; start < result.sheets.size(); start += opt.mapsPerPage()) {
                // Two-up pages are portrait, 595 wide and 842 high, and draw their own title block
                // instead of calling header(), which is laid out for landscape width.
                boolean two = opt.mapsPerPage() == 2;
                int w = two ? PAGE_H : PAGE_W;
                int h = two ? PAGE_W : PAGE_H;
                PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder(w, h, pageNo++).create());
                Canvas c = page.getCanvas();
                if (two) {
                    fill.setColor(C_TEXT);
                    fill.setTypeface(Typeface.DEFAULT_BOLD);
                    fill.setTextAlign(Paint.Align.RIGHT);
                    fill.setTextSize(12f);
                    c.drawText(trim(title, 48) + " | نقشه برش", w - 30, 35, fill);
                    fill.setTypeface(Typeface.DEFAULT);
                    fill.setTextSize(8f);
                    c.drawText("ابعاد: میلی‌متر | تیغ " + spec.kerfMm + " mm", w - 30, 52, fill);
                    // The trim line sits at y 66, just above the first slot's label at 74 + 10.
                    if (spec.hasTrim()) c.drawText(spec.trimSummary(), w - 30, 66, fill);
                    // The break stops an odd sheet count from reading past the list on the final
                    // page.
                    for (int slot = 0; slot < 2; slot++) {
                        int idx = start + slot;
                        if (idx >= result.sheets.size()) break;
                        SheetLayout sheet = result.sheets.get(idx);
                        // Slots start at y 74 and 428. Each slot uses its label at +10, a drawing
                        // box from +20 to +298, a stats line at +316 and a rule at +328. The
                        // second slot's rule ends at 756, which clears the footer at 826.
                        float y = 74 + slot * 354;
                        fill.setColor(C_TEXT); fill.setTextAlign(Paint.Align.RIGHT); fill.setTypeface(Typeface.DEFAULT_BOLD); fill.setTextSize(10f);
                        c.drawText("ورق " + sheet.sheetIndex + " از " + result.sheetCount(), w - 32, y + 10, fill);
                        // The drawing box is 531 × 278 points on the portrait page. drawSheet
                        // centres the scaled sheet inside it.
                        drawSheet(c, fill, stroke, spec, sheet, 32, y + 20, w - 64, 278, symbols, opt.cutNumbers);
                        fill.setColor(C_TEXT); fill.setTypeface(Typeface.DEFAULT); fill.setTextSize(8f); fill.setTextAlign(Paint.Align.RIGHT);
                        c.drawText(sheet.placements.size() + " قطعه | "+ sheet.cutCount + " برش", w -32, y+316, fill);
                        c.drawLine(32, y+328, w-32, y+328, stroke);
                    }
                    fill.setTextAlign(Paint.Align.CENTER); fill.setTextSize(8f); fill.setColor(C_TEXT);
                    // This footer is drawn inline because footer() centres on the landscape width
                    // and bottom.
                    c.drawText("Asan Kabinet - Page " + (pageNo - 1), w / 2f, h - 16, fill);
                } else {
                    // In single-map mode start advances by one, so this index is always within the
                    // list.
                    SheetLayout sheet = result.sheets.get(start);
                    header(c, fill, title, "نقشه برش - ورق " + sheet.sheetIndex + " از " + result.sheetCount());
                    if (spec.hasTrim()) {
                        fill.setColor(C_TEXT); fill.setTypeface(Typeface.DEFAULT); fill.setTextAlign(Paint.Align.RIGHT); fill.setTextSize(9f);
                        // On landscape map pages, the usable width and height are shown beside the
                        // trim summary.
                        c.drawText(spec.trimSummary() + " | مفید " + spec.usableWidthMm() + "×" + spec.usableHeightMm() + " mm", PAGE_W - 40, 84, fill);
                    }
                    drawSheet(c, fill, stroke, spec, sheet, 38, 92, PAGE_W - 76, 365, symbols, opt.cutNumbers);
                    drawSheetFooterInfo(c, fill, spec, sheet, result, symbols);
                    footer(c, fill, pageNo - 1);
                }
                pdf.finishPage(page);
            }

            // 3) Cutting steps grouped by sheet.
            if (opt.steps) for (SheetLayout sheet : result.sheets) {
                // offset is advanced only by drawCutStepsPage, which draws at most 17 rows. For
                // example, 40 steps produce pages of 17, 17 and 6 rows. A sheet with no steps gets
                // no page.
                for (int offset = 0; offset < sheet.cutSteps.size();) {
                    PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNo++).create());
                    Canvas c = page.getCanvas();
                    header(c, fill, title, "ترتیب اجرای برش - ورق " + sheet.sheetIndex);
                    offset = drawCutStepsPage(c, fill, stroke, sheet, offset);
                    footer(c, fill, pageNo - 1);
                    pdf.finishPage(page);
                }
            }

            // 4) Parts / operations table.
            if (opt.parts) for (int offset = 0; offset < pieces.size();) {
                PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNo++).create());
                Canvas c = page.getCanvas();
                header(c, fill, title, "جدول قطعات و عملیات ساخت");
                offset = drawPartsTablePage(c, fill, stroke, spec, pieces, offset, symbols);
                footer(c, fill, pageNo - 1);
                pdf.finishPage(page);
            }

            // 5) Reusable real offcuts.
            if (opt.offcuts) for (int s = 0, o = 0; s < result.sheets.size(); ) {
                // Sheets whose offcuts are used up, including sheets with none, are skipped before
                // a page is started. Without this skip, a trailing exhausted cursor would emit an
                // empty page.
                while (s < result.sheets.size() && o >= result.sheets.get(s).offcuts.size()) { s++; o = 0; }
                if (s >= result.sheets.size()) break;
                PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNo++).create());
                Canvas c = page.getCanvas();
                header(c, fill, title, "باقی‌مانده‌های قابل استفاده");
                // For sheets holding 0, 20 and 3 offcuts, the first page returns (1, 17). The
                // second page draws 3 rows from sheet 1 and 3 from sheet 2, then returns (3, 0),
                // which ends the loop.
                int[] next = drawOffcutPage(c, fill, stroke, result, s, o);
                s = next[0]; o = next[1];
                footer(c, fill, pageNo - 1);
                pdf.finishPage(page);
            }
            // writeTo is called only after every started page has been finished.
            pdf.writeTo(out);
        } finally {
            pdf.close();
        }
    }

    /**
     * page is passed in because the summary is drawn before pageNo has a usable value for the
     * footer here.
     */
    private static void drawSummary(Canvas c, Paint fill, Paint stroke, String title, SheetSpec spec, List<CutPiece> pieces, LayoutResult result, int page, CutMasterSymbolSettings.Snapshot symbols) {
        header(c, fill, title, "گزارش کامل CutMaster - موتور " + result.engineVersion);
        fill.setTextAlign(Paint.Align.RIGHT);
        fill.setTypeface(Typeface.DEFAULT_BOLD);
        fill.setTextSize(22f); fill.setColor(C_TEXT);
        c.drawText("خلاصه پروژه و بهینه‌سازی", PAGE_W - 40, 111, fill);

        // Quantities below 1 count as one piece for both the count and the area. For example, a
        // piece with area() 240000 and quantity 3 adds 3 to count and 720000 to area, which prints
        // as 0.72 m².
        int count = 0; long area = 0L;
        for (CutPiece p : pieces) { count += Math.max(1, p.quantity); area += p.area() * Math.max(1,p.quantity); }
        // Four 183-point KPI boxes with 10-point gaps span x 40 to 802, the same margins as the
        // panel below.
        drawKpi(c, fill, stroke, new RectF(40,137,223,205), String.valueOf(result.sheetCount()), "تعداد ورق");
        drawKpi(c, fill, stroke, new RectF(233,137,416,205), String.format(Locale.US, "%.2f%%", result.utilizationPercent), "مصرف قطعات");
        drawKpi(c, fill, stroke, new RectF(426,137,609,205), String.format(Locale.US, "%.2f%%", result.scrapPercent), "دورریز");
        drawKpi(c, fill, stroke, new RectF(619,137,802,205), String.valueOf(result.totalCutCount), "تعداد برش");

        RectF panel = new RectF(40,222,802,363);
        fill.setColor(C_PANEL); fill.setStyle(Paint.Style.FILL); c.drawRoundRect(panel, 8, 8, fill);
        c.drawRoundRect(panel, 8, 8, stroke);
        fill.setTextAlign(Paint.Align.RIGHT); fill.setColor(C_TEXT); fill.setTypeface(Typeface.DEFAULT_BOLD); fill.setTextSize(12f);
        c.drawText("مشخصات ورق", 784, 246, fill);
        fill.setTypeface(Typeface.DEFAULT); fill.setTextSize(10f); fill.setColor(C_TEXT);
        c.drawText("جنس: " + safe(spec.material) + "   |   ابعاد: " + spec.widthMm + "×" + spec.heightMm + " mm   |   ضخامت: " + safe(spec.thickness) + "   |   ضخامت تیغ: " + spec.kerfMm + " mm   |   نوار: " + safe(spec.edgeThickness), 784, 268, fill);
        fill.setColor(C_TEXT); fill.setTypeface(Typeface.DEFAULT_BOLD);
        c.drawText("نتیجه انتخاب‌شده", 784, 292, fill);
        fill.setTypeface(Typeface.DEFAULT); fill.setColor(C_TEXT);
        c.drawText(result.title + " - " + result.subtitle, 784, 313, fill);
        // Millimetre area is divided by 1,000,000 to give m², and cutting length is divided by
        // 1000 to give metres. Locale.US keeps a dot as the decimal separator.
        c.drawText("قطعات: " + count + " عدد   |   مساحت قطعات: " + String.format(Locale.US,"%.2f m²", area / 1_000_000.0)
                + "   |   طول برش: " + String.format(Locale.US,"%.1f m", result.totalCuttingLengthMm / 1000.0)
                + "   |   تغییر جهت تیغ: " + result.directionChanges, 784, 334, fill);
        // The lower-bound note is extended only when optimalSheetCountReached is true.
        c.drawText("پرت قابل استفاده: " + result.usableOffcuts + " قطعه (" + String.format(Locale.US,"%.2f m²", result.reusableOffcutAreaMm2 / 1_000_000.0) + ")" + "   |   حداقل نظری ورق: " + result.lowerBoundSheets + (result.optimalSheetCountReached ? " - دست‌یافته" : ""), 784, 355, fill);

        fill.setTypeface(Typeface.DEFAULT_BOLD); fill.setColor(C_TEXT); fill.setTextSize(12f); fill.setTextAlign(Paint.Align.RIGHT);
        c.drawText("راهنمای علائم", PAGE_W - 40, 397, fill);
        drawLegend(c, fill, 40, 414, symbols);
        fill.setTypeface(Typeface.DEFAULT); fill.setTextSize(9f); fill.setColor(C_TEXT); fill.setTextAlign(Paint.Align.RIGHT);
        // The text chosen depends on whether the spec has trim margins.
        c.drawText(spec.hasTrim() ? spec.trimSummary() + " | دوربری جزء دورریز است؛ شامل تیغ و بدون کسر دوباره." : "اطلاعات کامل لبه، شیار و رگه در جدول قطعات و PDF لیبل موجود است.", 802, 480, fill);
        c.drawText("خط پیوسته = نوار | خط‌چین = شیار | سایر عملیات با علامت اختصاصی مشخص‌اند.", 802, 500, fill);
        fill.setTypeface(Typeface.DEFAULT_BOLD); fill.setTextSize(8.2f); fill.setColor(C_PRIMARY); fill.setTextAlign(Paint.Align.RIGHT);
        c.drawText("آسان کابینت • توسعه‌یافته توسط استودیو آلفا", 802, 529, fill);
        footer(c, fill, page);
    }

    /**
     * This draws a rounded panel with the value in large bold text 30 points below the top and the
     * caption in small text 50 points below the top.
     */
    private static void drawKpi(Canvas c, Paint fill, Paint stroke, RectF r, String v, String s){
        fill.setStyle(Paint.Style.FILL); fill.setColor(C_PANEL); c.drawRoundRect(r, 8, 8, fill); c.drawRoundRect(r, 8, 8, stroke);
        fill.setTextAlign(Paint.Align.CENTER); fill.setColor(C_TEXT); fill.setTypeface(Typeface.DEFAULT_BOLD); fill.setTextSize(19f);
        c.drawText(v, r.centerX(), r.top + 30, fill); fill.setTextSize(9f); fill.setColor(C_TEXT); fill.setTypeface(Typeface.DEFAULT); c.drawText(s, r.centerX(), r.top + 50, fill);
    }


    private static void drawSheetFooterInfo(Canvas c, Paint t, SheetSpec spec, SheetLayout sheet, LayoutResult result, CutMasterSymbolSettings.Snapshot symbols) {
        // The sheet area uses the full sheet dimensions, not the usable area inside trims. The
        // long cast makes the multiplication 64-bit, so large dimensions do not overflow int.
        long sheetArea = (long) spec.widthMm * spec.heightMm;
        // A zero or negative sheet area yields 0 % instead of a division by zero. For example,
        // usedArea 4,637,000 on a 2800 × 2070 sheet (5,796,000 mm²) gives 80.0 %.
        double util = sheetArea <= 0 ? 0 : sheet.usedArea * 100.0 / sheetArea;
        t.setColor(C_TEXT); t.setTextAlign(Paint.Align.RIGHT); t.setTypeface(Typeface.DEFAULT_BOLD); t.setTextSize(10.5f);
        c.drawText("ورق " + sheet.sheetIndex + "   |   مصرف " + String.format(Locale.US,"%.1f%%", util) + "   |   " + sheet.placements.size() + " قطعه   |   " + sheet.cutCount + " برش   |   " + String.format(Locale.US,"%.1f m", sheet.cuttingLengthMm / 1000.0), PAGE_W - 40, 482, t);
        t.setTypeface(Typeface.DEFAULT); t.setColor(C_TEXT); t.setTextSize(8.5f);
        c.drawText("پرت قابل استفاده این ورق: " + sheet.offcuts.size() + "   |   مقیاس نقشه متناسب با صفحه است - ابعاد درج‌شده همیشه میلی‌متر هستند.", PAGE_W - 40, 500, t);
        // The legend row starts at y 514, below the two info lines at 482 and 500.
        drawLegend(c, t, 40, 514, symbols);
    }

    /**
     * This returns the index of the first step not drawn, which the caller feeds back in to
     * continue on a new page.
     */
    private static int drawCutStepsPage(Canvas c, Paint t, Paint stroke, SheetLayout sheet, int offset) {
        t.setColor(C_PANEL); t.setStyle(Paint.Style.FILL); c.drawRoundRect(new RectF(40,90,PAGE_W-40,123),6,6,t);
        t.setColor(C_TEXT); t.setTypeface(Typeface.DEFAULT_BOLD); t.setTextSize(9.5f); t.setTextAlign(Paint.Align.RIGHT);
        c.drawText("مرحله", 790, 112, t); c.drawText("جهت", 700, 112, t); c.drawText("لبهٔ نهایی برش", 585, 112, t); c.drawText("طول برش", 460, 112, t); c.drawText("کد قطعه / دوربری", 320, 112, t); c.drawText("مسیر روی ورق خام", 150, 112, t);
        t.setTypeface(Typeface.DEFAULT); t.setTextSize(9f);
        // Rows start at y 143 and are spaced 24 points apart, so row 17 sits at 527, clear of the
        // footnote at 552. That spacing is where the 17-row cap comes from.
        float y = 143; int rows = 0;
        while (offset < sheet.cutSteps.size() && rows < 17) {
            CutStep step = sheet.cutSteps.get(offset++);
            // Even rows get a filled band behind them to make a striped table.
            if (rows % 2 == 0) { t.setStyle(Paint.Style.FILL); t.setColor(C_PANEL); c.drawRect(40, y-13, PAGE_W-40, y+8, t); }
            t.setColor(C_TEXT); t.setTextAlign(Paint.Align.RIGHT);
            c.drawText(String.valueOf(step.number), 790, y, t);
            c.drawText(step.orientation, 700, y, t);
            c.drawText(step.coordinateMm + " mm", 585, y, t);
            c.drawText(step.lengthMm + " mm", 460, y, t);
            c.drawText(step.pieceCode, 320, y, t);
            // A step without geometry shows its single coordinate instead of a start→end path.
            c.drawText(cutPath(step), 150, y, t); c.drawLine(40, y+10, PAGE_W-40, y+10, stroke); y += 24; rows++;
        }
        t.setTextSize(8.5f); t.setColor(C_TEXT); t.setTextAlign(Paint.Align.RIGHT);
        c.drawText("مبدأ: بالا-چپ ورق خام؛ مختصات لبهٔ نهایی است نه مرکز تیغ. TRIM-T/B/L/R: دوربری بالا/پایین/چپ/راست؛ تیغ سمت دورریز.", PAGE_W - 40, 552, t);
        return offset;
    }

    /**
     * Draws up to 17 pieces starting at offset and returns the next index. Each entry is one row,
     * whatever its quantity.
     */
    private static int drawPartsTablePage(Canvas c, Paint t, Paint stroke, SheetSpec spec, List<CutPiece> pieces, int offset, CutMasterSymbolSettings.Snapshot symbols) {
        // The column layout matches drawCutStepsPage but uses 35-point side margins and starts at
        // y 142.
        t.setColor(C_PANEL); t.setStyle(Paint.Style.FILL); c.drawRoundRect(new RectF(35,88,PAGE_W-35,121),6,6,t);
        t.setTypeface(Typeface.DEFAULT_BOLD); t.setTextSize(8.7f); t.setColor(C_TEXT); t.setTextAlign(Paint.Align.RIGHT);
        c.drawText("نام / کد", 800, 109, t); c.drawText("ابعاد mm", 620, 109, t); c.drawText("تعداد", 535, 109, t); c.drawText("چرخش", 470, 109, t); c.drawText("رگه", 410, 109, t); c.drawText("چهار ضلع", 315, 109, t); c.drawText("عملیات تکمیلی", 125, 109, t);
        t.setTypeface(Typeface.DEFAULT); t.setTextSize(8f); float y=142; int rows=0;
        while (offset < pieces.size() && rows < 17) {
            CutPiece p = pieces.get(offset++);
            if (rows % 2 == 0) { t.setColor(C_PANEL); t.setStyle(Paint.Style.FILL); c.drawRect(35,y-13,PAGE_W-35,y+8,t); }
            t.setColor(C_TEXT); t.setTextAlign(Paint.Align.RIGHT);
            c.drawText(trim(p.name,18) + " / " + p.code, 800, y, t);
            c.drawText(p.widthMm + "×" + p.heightMm, 620, y, t);
            c.drawText(String.valueOf(p.quantity), 535, y, t);
            // canRotate decides the rotation column, while grain() maps grainMode 1 and 2 to their
            // labels and anything else to the free label.
            c.drawText(p.canRotate() ? "مجاز" : "ثابت", 470, y, t);
            c.drawText(grain(p.grainMode), 410, y, t);
            c.drawText(edgeText(p, spec.edgeThickness, symbols), 315, y, t);
            // Operation text is cut to 27 characters to fit the narrow last column. The full text
            // is built by operationText.
            c.drawText(trim(operationText(p),27), 125, y, t);
            c.drawLine(35,y+10,PAGE_W-35,y+10,stroke); y += 24; rows++;
        }
        t.setTextSize(7.5f); t.setColor(C_TEXT); t.setTextAlign(Paint.Align.RIGHT);
        c.drawText("L1/L2 = اضلاع طولی، W1/W2 = اضلاع عرضی | " + symbols.legend(), PAGE_W - 40, 552, t);
        return offset;
    }

    /**
     * Fills at most 17 rows and may cross sheet boundaries within one page. It returns {next
     * sheet, next offcut} for the caller's cursor.
     */
    private static int[] drawOffcutPage(Canvas c, Paint t, Paint stroke, LayoutResult result, int sheet, int offcut) {
        // sheet and offcut are the caller's cursor. Both are advanced locally and returned, so no
        // state is kept between calls.
        t.setColor(C_PANEL); t.setStyle(Paint.Style.FILL); c.drawRoundRect(new RectF(40,90,PAGE_W-40,123),6,6,t);
        t.setTypeface(Typeface.DEFAULT_BOLD); t.setTextSize(9.5f); t.setColor(C_TEXT); t.setTextAlign(Paint.Align.RIGHT);
        c.drawText("کد پرت", 780, 112, t); c.drawText("ورق", 680, 112, t); c.drawText("ابعاد mm", 555, 112, t); c.drawText("مساحت m²", 410, 112, t); c.drawText("پیشنهاد", 215, 112, t);
        float y = 144; int rows=0;
        while (sheet < result.sheets.size() && rows < 17) {
            SheetLayout sh = result.sheets.get(sheet);
            // An exhausted sheet moves the cursor to the next sheet without using a row, so one
            // page can mix offcuts from several sheets.
            if (offcut >= sh.offcuts.size()) { sheet++; offcut = 0; continue; }
            Offcut o = sh.offcuts.get(offcut);
            if (rows % 2 == 0) { t.setColor(C_PANEL); t.setStyle(Paint.Style.FILL); c.drawRect(40,y-13,PAGE_W-40,y+8,t); }
            t.setTypeface(Typeface.DEFAULT); t.setTextSize(9f); t.setColor(C_TEXT); t.setTextAlign(Paint.Align.RIGHT);
            // The pre-increment both forms the 1-based label, such as R2-3 for the third offcut of
            // sheet 2, and advances the cursor. The label matches the R numbering drawn on the
            // sheet map.
            c.drawText("R" + sh.sheetIndex + "-" + (++offcut), 780, y, t);
            c.drawText(String.valueOf(sh.sheetIndex), 680, y, t);
            c.drawText(o.width + "×" + o.height, 555, y, t);
            // Offcut area is converted from mm² to m² with three decimals. For example, 600 × 500
            // prints as 0.300.
            c.drawText(String.format(Locale.US,"%.3f", o.area()/1_000_000.0), 410, y, t);
            // Offcuts with both sides at least 300 get the reusable suggestion. Any smaller one is
            // marked for workshop checking.
            c.drawText(o.width >= 300 && o.height >= 300 ? "باقی‌مانده قابل استفاده" : "بررسی کارگاهی", 215, y, t);
            c.drawLine(40,y+10,PAGE_W-40,y+10,stroke); y += 24; rows++;
        }
        int[] indexes = new int[]{sheet, offcut}; t.setTextSize(8.5f); t.setColor(C_TEXT); t.setTextAlign(Paint.Align.RIGHT);
        c.drawText("پرت‌های مناسب را با کد R روی خود نقشه نیز می‌توانید پیدا کنید.", PAGE_W - 40, 552, t);
        return indexes;
    }

    /**
     * This draws the right-aligned brand lines and the left-aligned "title | subtitle", then a
     * thin filled bar at y 67–70 that separates the header from the content.
     */
    private static void header(Canvas c, Paint t, String title, String subtitle) {
        t.setColor(C_TEXT); t.setTextAlign(Paint.Align.RIGHT); t.setTypeface(Typeface.DEFAULT_BOLD); t.setTextSize(19f);
        c.drawText("آسان کابینت", PAGE_W - 40, 35, t); t.setTextSize(8.3f); t.setColor(C_TEXT);
        c.drawText("CutMaster • نقشه و گزارش برش", PAGE_W - 40, 51, t);
        t.setTextAlign(Paint.Align.LEFT); t.setTextSize(10.5f); t.setTypeface(Typeface.DEFAULT);
        // A null title becomes empty, and the combined string is cut to 70 characters.
        c.drawText(trim((title == null ? "" : title) + "  |  " + subtitle, 70), 40, 39, t);
        t.setColor(C_TEXT); c.drawRect(40,67,PAGE_W-40,70,t);
    }

    /**
     * The footer is centred on the landscape page 12 points above the bottom edge.
     */
    private static void footer(Canvas c, Paint t, int page) {
        t.setColor(C_TEXT); t.setTextSize(7.5f); t.setTextAlign(Paint.Align.CENTER); t.setTypeface(Typeface.DEFAULT);
        c.drawText("Asan Kabinet CutMaster - Professional Workshop Report - Page " + page, PAGE_W / 2f, PAGE_H - 12, t);
    }

    /**
     * The scale is the smaller of the two fit ratios, so the whole sheet fits the box and is
     * centred. For example, a 2800 × 2070 sheet in a 766 × 365 box uses scale 0.1763, which gives
     * 493.7 × 365 points with left = 38 + 136.1.
     */
    public static void drawSheet(Canvas c, Paint fill, Paint stroke, SheetSpec spec, SheetLayout sheet, float ox, float oy, float maxW, float maxH, CutMasterSymbolSettings.Snapshot symbols, boolean cutNumbers) {
        float scale = Math.min(maxW / (float) spec.widthMm, maxH / (float) spec.heightMm);
        float sw = spec.widthMm * scale; float sh = spec.heightMm * scale;
        float left = ox + (maxW - sw) / 2f; float top = oy + (maxH - sh) / 2f;
        fill.setColor(C_PANEL); fill.setStyle(Paint.Style.FILL); c.drawRoundRect(new RectF(left, top, left+sw, top+sh), 3, 3, fill);
        // The border paint is a copy, so the shared stroke keeps its 0.7 width and colour.
        Paint border = new Paint(stroke); border.setColor(C_TEXT); border.setStrokeWidth(1.2f); c.drawRect(left, top, left+sw, top+sh, border);
        // The top and bottom strips span the full width, while the left and right strips run only
        // between them. This keeps corners from being hatched twice.
        if (spec.hasTrim()) {
            hatch(c, stroke, left, top, sw, spec.trimTopMm * scale);
            hatch(c, stroke, left, top + sh - spec.trimBottomMm * scale, sw, spec.trimBottomMm * scale);
            hatch(c, stroke, left, top + spec.trimTopMm * scale, spec.trimLeftMm * scale, spec.usableHeightMm() * scale);
            hatch(c, stroke, left + sw - spec.trimRightMm * scale, top + spec.trimTopMm * scale, spec.trimRightMm * scale, spec.usableHeightMm() * scale);
        }
        // r counts every offcut, including ones too small to label, so the label numbers stay
        // aligned with the offcut table's 1-based index.
        int r=1;
        // Offcuts are drawn before placements, so piece fills cover any overlap.
        for (Offcut o : sheet.offcuts) {
            Paint dash = new Paint(stroke); dash.setColor(C_TEXT); dash.setPathEffect(new DashPathEffect(new float[]{4,3},0));
            RectF rr = new RectF(left+o.x*scale, top+o.y*scale, left+(o.x+o.width)*scale, top+(o.y+o.height)*scale);
            c.drawRect(rr, dash);
            // Offcut labels are drawn only when the scaled rectangle exceeds 48 × 17 points.
            if (rr.width() > 48 && rr.height() > 17) { fill.setColor(C_TEXT); fill.setTextSize(6.5f); fill.setTextAlign(Paint.Align.CENTER); fill.setTypeface(Typeface.DEFAULT); c.drawText("R" + r + " " + o.width + "×" + o.height, rr.centerX(), rr.centerY()+2, fill); }
            r++;
        }
        int i=0;
        for (Placement p : sheet.placements) {
            RectF rr = new RectF(left+p.x*scale, top+p.y*scale, left+(p.x+p.width)*scale, top+(p.y+p.height)*scale);
            fill.setStyle(Paint.Style.FILL); fill.setColor(colorFor(i++)); c.drawRect(rr, fill); c.drawRect(rr, stroke);
            // The detail level comes from the scaled size. Edge lines need level 2, edge symbols
            // need level 3, and the grain arrow needs level 2 plus a non-zero grainMode.
            int level = pdfDetailLevel(rr);
            if (level >= 2) drawPdfEdges(c, fill, rr, p, level >= 3, symbols);
            drawPdfPieceText(c, fill, rr, p, level);
            // The arrow is always drawn horizontal here, whatever the grain mode value is.
            if (level >= 2 && p.piece.grainMode != 0) drawPdfGrain(c, rr, true);
        }
        // Cut order is drawn last, so its dashed lines and numbered dots sit on top of the pieces.
        if (cutNumbers) drawPdfCutOrder(c, fill, sheet, left, top, scale, new RectF(left, top, left+sw, top+sh));
    }

    /**
     * Diagonal lines are spaced 6 points apart along the longer side, with each end clamped to the
     * strip's far edge. A strip with zero or negative width or height draws nothing.
     */
    private static void hatch(Canvas c, Paint stroke, float left, float top, float w, float h){ if(w<=0||h<=0)return; Paint p=new Paint(stroke);p.setColor(C_TEXT);p.setStrokeWidth(.35f); if(w>=h){for(float x=0;x<w;x+=6)c.drawLine(left+x,top,Math.min(left+w,left+x+h),top+h,p);}else{for(float y=0;y<h;y+=6)c.drawLine(left,top+y,left+w,Math.min(top+h,top+y+w),p);} }

    /**
     * Steps are mapped from sheet millimetres to page points with the same left, top and scale
     * used for the pieces, so the lines land on the drawn cut edges.
     */
    private static void drawPdfCutOrder(Canvas c, Paint fill, SheetLayout sheet, float left, float top, float scale, RectF sheetRect) {
        if (sheet == null || sheet.cutSteps == null || sheet.cutSteps.isEmpty()) return;
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(.85f);
        line.setColor(C_PRIMARY);
        line.setPathEffect(new DashPathEffect(new float[]{3f, 2.2f}, 0));
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setStyle(Paint.Style.FILL);
        dot.setColor(C_PRIMARY);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(C_PANEL);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(5.4f);
        for (CutStep step : sheet.cutSteps) {
            if (step == null || !step.hasGeometry()) continue;
            float x1 = left + step.startXmm * scale;
            float y1 = top + step.startYmm * scale;
            float x2 = left + step.endXmm * scale;
            float y2 = top + step.endYmm * scale;
            c.drawLine(x1, y1, x2, y2, line);
            float len = (float) Math.hypot(x2 - x1, y2 - y1);
            // Lines shorter than 14 points are still drawn but get no badge, because a
            // 5.2-point-radius dot would hide them.
            if (len < 14f) continue;
            // The midpoint is clamped 5.2 points inside the sheet rectangle, so the whole dot
            // stays on the sheet even for cuts along its border.
            float mx = Math.max(sheetRect.left + 5.2f, Math.min(sheetRect.right - 5.2f, (x1 + x2) / 2f));
            float my = Math.max(sheetRect.top + 5.2f, Math.min(sheetRect.bottom - 5.2f, (y1 + y2) / 2f));
            c.drawCircle(mx, my, 5.2f, dot);
            Paint.FontMetrics fm = text.getFontMetrics();
            // Subtracting half of ascent plus descent centres the digits vertically on the dot's
            // centre.
            c.drawText(String.valueOf(step.number), mx, my - (fm.ascent + fm.descent) / 2f, text);
        }
    }

    /**
     * With geometry the result reads (x1,y1) → (x2,y2) in millimetres. Otherwise it is the single
     * coordinate, and a null step shows 0.
     */
    private static String cutPath(CutStep s) {
        if (s != null && s.hasGeometry()) {
            return "(" + s.startXmm + "," + s.startYmm + ") → (" + s.endXmm + "," + s.endYmm + ")";
        }
        return "موقعیت " + (s == null ? 0 : s.coordinateMm) + " mm";
    }

    /**
     * Level 0 applies when the shorter side is under 13 or the longer side under 28. Levels 1–3
     * then step up at a shorter side of 24 and 43. For example, a 30 × 20 rectangle is level 1 and
     * a 50 × 45 rectangle is level 3.
     */
    private static int pdfDetailLevel(RectF r) {
        float minSide = Math.min(r.width(), r.height());
        float maxSide = Math.max(r.width(), r.height());
        if (minSide < 13f || maxSide < 28f) return 0;
        if (minSide < 24f) return 1;
        if (minSide < 43f) return 2;
        return 3;
    }

    private static void drawPdfPieceText(Canvas c, Paint fill, RectF r, Placement p, int level) {
        // A blank or null name falls back to the piece code.
        String nm = p.piece.name == null || p.piece.name.trim().isEmpty() ? p.piece.code : p.piece.name;
        if (level == 0) {
            // At level 0, only the code (up to 8 characters) is shown, and only if the rectangle
            // is wider than 24 and taller than 9 points.
            if (r.width() <= 24f || r.height() <= 9f) return;
            fill.setColor(C_TEXT);
            fill.setTypeface(Typeface.DEFAULT_BOLD);
            fill.setTextAlign(Paint.Align.CENTER);
            fill.setTextSize(5.3f);
            c.drawText(trim(p.piece.code, 8), r.centerX(), r.centerY() + 2f, fill);
            return;
        }
        fill.setColor(C_TEXT); fill.setTypeface(Typeface.DEFAULT_BOLD); fill.setTextAlign(Paint.Align.CENTER);
        fill.setTextSize(level == 1 ? 5.8f : (level == 2 ? 7.0f : 8.0f));
        float y = r.centerY() - 2f;
        c.drawText(trim(nm, level == 1 ? 10 : (level == 2 ? 14 : 17)), r.centerX(), y, fill);
        // The dimensions line needs more than 18 points of height. The rotation mark is added only
        // at level 3 for rotated placements.
        if (r.height() > 18f) {
            fill.setTypeface(Typeface.DEFAULT);
            fill.setTextSize(level == 1 ? 5.2f : (level == 2 ? 6.2f : 7.0f));
            c.drawText(p.width + "×" + p.height + (level >= 3 && p.rotated ? " ↻" : ""), r.centerX(), y + 9f, fill);
        }
        // The operation hint appears only on level-3 pieces taller than 50 points, and only when
        // operationShort is non-empty.
        if (level >= 3 && r.height() > 50f) {
            String ops = operationShort(p.piece);
            if (!ops.isEmpty()) {
                fill.setTextSize(5.8f);
                fill.setColor(C_TEXT);
                c.drawText(ops, r.centerX(), y + 18f, fill);
            }
        }
    }

    private static void drawPdfEdges(Canvas c, Paint fill, RectF r, Placement p, boolean full, CutMasterSymbolSettings.Snapshot symbols) {
        // When rotated, the long-side edges become the right and left sides and the short-side
        // edges become the top and bottom. Unrotated, L1/L2 are top/bottom and W1/W2 are
        // left/right.
        int top = p.rotated ? p.piece.edgeW1 : p.piece.edgeL1;
        int bottom = p.rotated ? p.piece.edgeW2 : p.piece.edgeL2;
        int left = p.rotated ? p.piece.edgeL2 : p.piece.edgeW1;
        int right = p.rotated ? p.piece.edgeL1 : p.piece.edgeW2;
        drawPdfEdge(c, fill, r, top, 0, full, symbols);
        drawPdfEdge(c, fill, r, bottom, 1, full, symbols);
        drawPdfEdge(c, fill, r, left, 2, full, symbols);
        drawPdfEdge(c, fill, r, right, 3, full, symbols);
    }

    private static void drawPdfEdge(Canvas c, Paint fill, RectF r, int type, int side, boolean full, CutMasterSymbolSettings.Snapshot symbols) {
        // An edge type of zero or less means no edge. Types 2–5 get distinct dash patterns, while
        // type 1 and any other positive type draw solid.
        if (type <= 0) return;
        Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
        edge.setStyle(Paint.Style.STROKE);
        edge.setStrokeWidth(2f);
        edge.setColor(edgeColor(type));
        if (type == 2) edge.setPathEffect(new DashPathEffect(new float[]{3f, 2f}, 0));
        else if (type == 3) edge.setPathEffect(new DashPathEffect(new float[]{1f, 2f}, 0));
        else if (type == 4) edge.setPathEffect(new DashPathEffect(new float[]{5f, 2f, 1f, 2f}, 0));
        else if (type == 5) edge.setPathEffect(new DashPathEffect(new float[]{5f, 2f, 1f, 2f, 1f, 2f}, 0));
        // Side codes are 0 for top, 1 for bottom, 2 for left and 3 for right, and each draws along
        // that edge of r.
        if (side == 0) c.drawLine(r.left, r.top, r.right, r.top, edge);
        else if (side == 1) c.drawLine(r.left, r.bottom, r.right, r.bottom, edge);
        else if (side == 2) c.drawLine(r.left, r.top, r.left, r.bottom, edge);
        else c.drawLine(r.right, r.top, r.right, r.bottom, edge);
        if (full) {
            fill.setColor(edgeColor(type)); fill.setTypeface(Typeface.DEFAULT_BOLD); fill.setTextSize(5.5f); fill.setTextAlign(Paint.Align.CENTER);
            // An empty thickness is passed so map symbols never carry the thickness suffix that
            // edgeText adds in the table.
            String symbol = edgeShort(type, "", symbols);
            if (side == 0) c.drawText(symbol, r.centerX(), r.top + 7f, fill);
            else if (side == 1) c.drawText(symbol, r.centerX(), r.bottom - 2f, fill);
            else if (side == 2) c.drawText(symbol, r.left + 6f, r.centerY(), fill);
            else c.drawText(symbol, r.right - 6f, r.centerY(), fill);
        }
    }

    private static void drawPdfGrain(Canvas c, RectF r, boolean horizontal) {
        // Pieces smaller than 32 points on either side get no arrow. The horizontal arrow sits 10
        // points below the top with its head on the right, and the vertical one points up.
        if (r.width() < 32f || r.height() < 32f) return;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(C_TEXT); p.setStrokeWidth(.9f);
        if (horizontal) {
            float y = r.top + 10f;
            c.drawLine(r.left + 8f, y, r.right - 8f, y, p);
            c.drawLine(r.right - 8f, y, r.right - 12f, y - 3f, p);
            c.drawLine(r.right - 8f, y, r.right - 12f, y + 3f, p);
        } else {
            float x = r.left + 10f;
            c.drawLine(x, r.bottom - 7f, x, r.top + 7f, p);
            c.drawLine(x, r.top + 7f, x - 3f, r.top + 11f, p);
            c.drawLine(x, r.top + 7f, x + 3f, r.top + 11f, p);
        }
    }

    /**
     * Each of the five edge types is drawn as a 16-point top-edge sample plus its symbol and
     * label, 96 points apart. x ends 480 points to the right, where the trailing note is placed.
     */
    private static void drawLegend(Canvas c, Paint t, float x, float y, CutMasterSymbolSettings.Snapshot symbols) {
        String symbol;
        String[] labels = {"نوار","شیار","فارسی","دوبل","سوبل"};
        int[] values = {1,2,3,4,5};
        for (int i = 0; i < 5; i++) {
            drawPdfEdge(c, t, new RectF(x, y + 3f, x + 16f, y + 6f), values[i], 0, false, symbols);
            t.setColor(C_TEXT); t.setTextAlign(Paint.Align.LEFT); t.setTypeface(Typeface.DEFAULT); t.setTextSize(7.5f);
            symbol = symbols.symbolFor(values[i]);
            c.drawText(symbol + " = " + labels[i], x + 21f, y + 6f, t);
            x += 96f;
        }
        t.setColor(C_TEXT); t.setTextAlign(Paint.Align.LEFT); t.setTextSize(7.5f);
        c.drawText("R = پرت قابل استفاده   |   ↻ = قطعه چرخیده   |   ● شماره = ترتیب برش", x + 3f, y + 6f, t);
    }

    /**
     * The edges are listed in L1, L2, W1, W2 order, and each passes the sheet's edge thickness.
     */
    private static String edgeText(CutPiece p, String thickness, CutMasterSymbolSettings.Snapshot s) { return "L1:" + edgeShort(p.edgeL1, thickness, s) + " L2:" + edgeShort(p.edgeL2, thickness, s) + " W1:" + edgeShort(p.edgeW1, thickness, s) + " W2:" + edgeShort(p.edgeW2, thickness, s); }
    /**
     * No edge gives "-". A null snapshot falls back to defaultFor. Only type 1 has the thickness
     * appended, and only when it is non-empty; for example, thickness "0.8" gives symbol + "0.8".
     */
    private static String edgeShort(int t, String thickness, CutMasterSymbolSettings.Snapshot s){ if(t<=0)return "-"; String sym = s == null ? CutMasterSymbolSettings.defaultFor(t) : s.symbolFor(t); return t == 1 && thickness != null && !thickness.isEmpty() ? sym + thickness : sym; }
    /**
     * A groove counts only when grooveInfo has non-blank text, and hingeCup combined with a groove
     * gives the combined label.
     */
    private static String operationShort(CutPiece p){ boolean groove=p.grooveInfo!=null&&!p.grooveInfo.trim().isEmpty(); if(p.hingeCup&&groove)return "گازور + شیار"; if(p.hingeCup)return "گازور"; if(groove)return "شیار"; return ""; }
    /**
     * The short label, groove text and note are joined with " - " and " | ", skipping blanks. The
     * result is "-" when all are empty.
     */
    private static String operationText(CutPiece p){ String s=operationShort(p); if(p.grooveInfo!=null&&!p.grooveInfo.trim().isEmpty())s+=(s.isEmpty()?"":" - ")+p.grooveInfo; if(p.note!=null&&!p.note.trim().isEmpty())s+=(s.isEmpty()?"":" | ")+p.note; return s.isEmpty()?"-":s; }
    private static String grain(int g){ return g==1?"طولی":(g==2?"عرضی":"آزاد"); }
    private static String safe(String s){ return s == null ? "" : s; }
    /**
     * The result keeps max − 1 characters plus an ellipsis, so it never exceeds max. For example,
     * "ABCDEFGHIJ" with max 8 becomes "ABCDEFG…". max must be at least 1 for strings longer than
     * max.
     */
    private static String trim(String s, int max){ if(s==null)return ""; if(s.length()<=max)return s; return s.substring(0,max-1)+"…"; }
    /**
     * Returns C_PANEL for every index, so all pieces share one fill colour.
     */
    private static int colorFor(int i){ return C_PANEL; }
    /**
     * Returns C_TEXT for every type, so edge types differ only by dash pattern and symbol.
     */
    private static int edgeColor(int t){ return C_TEXT; }
}
