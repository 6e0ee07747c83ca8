/*
 * Renders cut-piece labels into a multi-page A4 PDF and writes it to a stream. The write overloads
 * chain down to the full one, which runs CutPreflight and refuses blocked input. It then builds
 * one LabelItem per placed piece from the layout, or from the piece list when no placement exists,
 * tiles the items in a 2 × 6 or 3 × 7 grid per page, and calls drawLabel for each cell. drawLabel
 * shares one Paint across cards and resets the attributes it needs before each text block. It
 * draws text through fitText, edges through drawEdgeMark and a Code 39 barcode through drawCode39,
 * whose patterns come from Code39Holder.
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
import com.example.asankabinet.cutmaster.model.LayoutResult;
import com.example.asankabinet.cutmaster.model.Placement;
import com.example.asankabinet.cutmaster.model.SheetLayout;
import com.example.asankabinet.cutmaster.model.SheetSpec;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Prints compact A4 labels for cut pieces. */
public final class CutMasterLabelPdfExporter {
    /**
     * Page size in PDF points (1/72 inch), where 595 × 842 is A4 portrait. The margins and gaps
     * below use the same units and feed the card-size arithmetic in the full write method.
     */
    private static final int PAGE_W = 595;
    private static final int PAGE_H = 842;
    private static final float MARGIN_X = 18f;
    private static final float MARGIN_Y = 22f;
    private static final float GAP_X = 7f;
    private static final float GAP_Y = 6f;

    /**
     * Every colour role resolves to the same opaque black ARGB value, so the labels print
     * monochrome.
     */
    private static final int C_PRIMARY = 0xFF000000;
    private static final int C_TEXT = 0xFF000000;
    private static final int C_MUTED = 0xFF000000;
    private static final int C_BORDER = 0xFF000000;

    private CutMasterLabelPdfExporter() {}

    /**
     * With no layout, labels come from the piece list and show sheet 0. The chained overloads
     * supply default symbols and 12 labels per page.
     */
    public static void write(OutputStream outputStream, String projectName, SheetSpec spec, List<CutPiece> pieces) throws Exception {
        write(outputStream, projectName, spec, pieces, null);
    }

    /**
     * Passes default symbol settings. A null layout is accepted and handled by buildLabels.
     */
    public static void write(OutputStream outputStream, String projectName, SheetSpec spec, List<CutPiece> pieces, LayoutResult layout) throws Exception {
        write(outputStream, projectName, spec, pieces, layout, CutMasterSymbolSettings.defaults());
    }

    /**
     * Fixes the grid at 12 labels per page, which is 2 columns × 6 rows.
     */
    public static void write(OutputStream outputStream, String projectName, SheetSpec spec, List<CutPiece> pieces, LayoutResult layout, CutMasterSymbolSettings.Snapshot symbolSnapshot) throws Exception {
        write(outputStream, projectName, spec, pieces, layout, symbolSnapshot, 12);
    }

    /**
     * Throws IllegalArgumentException carrying the preflight summary when the report is blocked,
     * before any PDF object is created. Exceptions from writing propagate after the document has
     * been closed.
     */
    public static void write(OutputStream outputStream, String projectName, SheetSpec spec, List<CutPiece> pieces, LayoutResult layout, CutMasterSymbolSettings.Snapshot symbolSnapshot, int labelsPerA4) throws Exception {
        CutPreflight.Report report = CutPreflight.inspect(spec, pieces, layout);
        if (report.blocked()) throw new IllegalArgumentException(report.summary());
        CutMasterSymbolSettings.Snapshot symbols = symbolSnapshot == null ? CutMasterSymbolSettings.defaults() : symbolSnapshot;
        // Only the value 21 selects the 3 × 7 grid. Any other number, including 12 or 0, falls
        // back to 2 × 6.
        int columns = labelsPerA4 == 21 ? 3 : 2;
        int rows = labelsPerA4 == 21 ? 7 : 6;
        int perPage = columns * rows;
        List<LabelItem> items = buildLabels(pieces, layout);

        PdfDocument document = new PdfDocument();
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(0.8f);
        border.setColor(C_BORDER);

        float usableW = PAGE_W - MARGIN_X * 2f;
        float usableH = PAGE_H - MARGIN_Y * 2f;
        // The usable area is 559 × 798. With 2 × 6, cards are (559 − 7) / 2 = 276 wide and (798 −
        // 30) / 6 = 128 tall. With 3 × 7 they are (559 − 14) / 3 ≈ 181.7 wide and (798 − 36) / 7 ≈
        // 108.9 tall, which is under drawLabel's 220 compact threshold.
        float cardW = (usableW - GAP_X * (columns - 1)) / columns;
        float cardH = (usableH - GAP_Y * (rows - 1)) / rows;

        int page = 1;
        // Each pass fills one page with up to perPage consecutive items, and page numbers start at
        // 1. For example, 25 items at 12 per page give pages starting at items 0, 12 and 24, and
        // the last page holds one label.
        for (int start = 0; start < items.size(); start += perPage) {
            PdfDocument.Page pageObj = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, page).create());
            Canvas canvas = pageObj.getCanvas();
            for (int i = 0; i < perPage && start + i < items.size(); i++) {
                int col = i % columns;
                // Placement is row-major: with 2 columns, item 5 lands at column 1, row 2.
                int row = i / columns;
                float left = MARGIN_X + col * (cardW + GAP_X);
                float top = MARGIN_Y + row * (cardH + GAP_Y);
                RectF card = new RectF(left, top, left + cardW, top + cardH);
                drawLabel(canvas, p, border, card, projectName, spec, items.get(start + i), symbols);
            }
            // drawLabel leaves the shared Paint in whatever state its last text block set, so the
            // footer sets its own typeface, size, colour and centre alignment.
            p.setTypeface(Typeface.DEFAULT);
            p.setTextSize(6.5f);
            p.setColor(C_MUTED);
            p.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("Asan Kabinet • CutMaster Labels • Page " + page, PAGE_W / 2f, PAGE_H - 7f, p);
            document.finishPage(pageObj);
            page++;
        }
        // With no items the loop above creates no page, so this adds a single page numbered 1
        // carrying a centred message.
        if (items.isEmpty()) {
            PdfDocument.Page pageObj = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, 1).create());
            Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
            empty.setTextAlign(Paint.Align.CENTER);
            empty.setTextSize(16f);
            empty.setColor(C_TEXT);
            pageObj.getCanvas().drawText("قطعه‌ای برای چاپ لیبل وجود ندارد", PAGE_W / 2f, PAGE_H / 2f, empty);
            document.finishPage(pageObj);
        }
        // The finally block closes the document even when writing to the stream throws. The stream
        // itself is left open for the caller.
        try {
            document.writeTo(outputStream);
        } finally {
            document.close();
        }
    }

    /**
     * Prefers the layout, adding one item per non-null placement with a non-null piece and
     * carrying its sheet index, position and rotation. If the layout is null, has no sheets or
     * yields nothing usable, it falls back to CutPiece.expand over the piece list, using an empty
     * list when pieces is null. Each fallback item gets sheet 0, origin 0,0 and no rotation.
     */
    private static List<LabelItem> buildLabels(List<CutPiece> pieces, LayoutResult layout) {
        List<LabelItem> labels = new ArrayList<>();
        if (layout != null && layout.sheets != null && !layout.sheets.isEmpty()) {
            for (SheetLayout sheet : layout.sheets) {
                for (Placement placement : sheet.placements) {
                    if (placement == null || placement.piece == null) continue;
                    labels.add(new LabelItem(placement.piece, sheet.sheetIndex, placement.x, placement.y, placement.rotated));
                }
            }
            // Returning only a non-empty result means a layout whose placements are all null still
            // produces labels from the piece list.
            if (!labels.isEmpty()) return labels;
        }
        for (CutPiece piece : CutPiece.expand(pieces == null ? new ArrayList<CutPiece>() : pieces)) labels.add(new LabelItem(piece, 0, 0, 0, false));
        return labels;
    }

    /**
     * One printable label: the piece plus where the layout placed it. drawLabel prints the sheet
     * index and rotation flag in the card's info line.
     */
    private static final class LabelItem {
        CutPiece piece;
        int sheetIndex;
        int x;
        int y;
        boolean rotated;

        LabelItem(CutPiece piece, int sheetIndex, int x, int y, boolean rotated) {
            this.piece = piece;
            this.sheetIndex = sheetIndex;
            this.x = x;
            this.y = y;
            this.rotated = rotated;
        }
    }

    /**
     * Draws one card: a rounded frame, code and name on the top line, dimensions, a project/sheet
     * line, the edge diagram with its legend, grain and groove rows, and a bottom barcode. Every
     * vertical offset is relative to card.top or card.bottom, so both grid sizes reuse the same
     * layout, and compact mode only shrinks fonts and boxes.
     */
    private static void drawLabel(Canvas canvas, Paint p, Paint border, RectF card, String projectName, SheetSpec spec, LabelItem item, CutMasterSymbolSettings.Snapshot symbols) {
        CutPiece piece = item.piece;
        canvas.drawRoundRect(card, 4f, 4f, border);
        float inset = 7f;
        float x = card.right - inset;
        // With the grids built in write, compact mode applies to the 3-column layout (≈181.7 wide)
        // and not to the 2-column one (276 wide).
        boolean compact = card.width() <= 220f;

        p.setStyle(Paint.Style.FILL);
        p.setColor(C_PRIMARY);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextAlign(Paint.Align.LEFT);
        p.setTextSize(compact ? 7f : 9f);
        // The code is left-aligned and capped at 55 or 80 points. The right-aligned name gets the
        // card width minus 72 or 100, e.g. 276 − 100 = 176 on a wide card, so the two stay apart
        // on the shared baseline.
        fitText(canvas, p, piece.code, card.left + inset, card.top + 13f, compact ? 55f : 80f);

        p.setTextAlign(Paint.Align.RIGHT);
        p.setTextSize(compact ? 9f : 11f);
        fitText(canvas, p, piece.name, x, card.top + 13f, card.width() - (compact ? 72 : 100));
        p.setTextSize(compact ? 12f : 14f);
        fitText(canvas, p, piece.widthMm + " × " + piece.heightMm + " mm", x, card.top + 29f, card.width() - 14f);

        p.setTypeface(Typeface.DEFAULT);
        p.setTextSize(compact ? 6.5f : 8f);
        // A null project name prints as empty, and the rotation note appears only when the layout
        // placed the piece rotated.
        fitText(canvas, p, (projectName == null ? "" : projectName) + " | ورق " + item.sheetIndex + (item.rotated ? " | چرخیده در نقشه" : ""), x, card.top + 40f, card.width() - 14f);

        // Edge-perimeter diagram with explicit L1/L2/W1/W2 names on all four sides.
        float diagW = compact ? 69f : 100f;
        float diagH = compact ? 17f : 38f;
        // The diagram box starts 19 points in from the card's left edge, leaving room for the
        // right-aligned W1 tag. Wide cards get a 100 × 38 box at top + 55, and compact cards get
        // 69 × 17 at top + 48.
        RectF d = new RectF(card.left + 19f, card.top + (compact ? 48 : 55), card.left + 19f + diagW, card.top + (compact ? 48 : 55) + diagH);
        Paint dp = new Paint(Paint.ANTI_ALIAS_FLAG);
        dp.setStyle(Paint.Style.STROKE);
        dp.setStrokeWidth(0.6f);
        dp.setColor(C_PRIMARY);
        canvas.drawRect(d, dp);
        // The side indexes passed to drawEdgeMark mean 0 top, 1 bottom, 2 left and 3 right,
        // matching the tag positions drawn below.
        drawEdgeMark(canvas, d, piece.edgeL1, 0);
        drawEdgeMark(canvas, d, piece.edgeL2, 1);
        drawEdgeMark(canvas, d, piece.edgeW1, 2);
        drawEdgeMark(canvas, d, piece.edgeW2, 3);

        p.setColor(C_PRIMARY);
        p.setTextSize(compact ? 6.5f : 8f);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextAlign(Paint.Align.CENTER);
        // The tags sit outside the box: L1 is 3 points above, L2 is 8 below, W1 is right-aligned 3
        // points to the left, and W2 is left-aligned 3 points to the right.
        canvas.drawText("L1", d.centerX(), d.top - 3f, p);
        canvas.drawText("L2", d.centerX(), d.bottom + 8f, p);
        p.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("W1", d.left - 3f, d.centerY() + 2f, p);
        p.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("W2", d.right + 3f, d.centerY() + 2f, p);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(compact ? 5.7f : 7f);
        p.setTypeface(Typeface.DEFAULT);
        canvas.drawText("جهت اصلی قطعه", d.centerX(), d.centerY() + 2f, p);

        p.setTextAlign(Paint.Align.RIGHT);
        p.setTextSize(compact ? 6.7f : 8f);
        float legendRight = x;
        // The legend width is the space between the diagram and the right inset. On a wide card
        // that is 276 − 119 − 23 = 134 points, and on a compact one 181.7 − 88 − 23 ≈ 70.7.
        float legendW = card.right - d.right - 23f;
        int[] edges = {piece.edgeL1, piece.edgeL2, piece.edgeW1, piece.edgeW2};
        String[] sides = {"L1", "L2", "W1", "W2"};
        float firstLegendY = card.top + (compact ? 48 : 54);
        int rowGap = compact ? 8 : 11;
        for (int i = 0; i < 4; i++) {
            // Codes of 0 or below print a fixed placeholder, while positive codes take their name
            // from CutMasterSymbolSettings.nameFor.
            String line = sides[i] + ": " + (edges[i] <= 0 ? "بدون عملیات" : CutMasterSymbolSettings.nameFor(edges[i]));
            // Only codes 1 to 5 get a bracketed symbol from the snapshot.
            if (edges[i] > 0 && edges[i] <= 5) line += " [" + symbols.symbolFor(edges[i]) + "]";
            // Code 1 additionally carries the sheet spec's edge thickness when one is set and
            // non-empty.
            if (edges[i] == 1 && spec != null && spec.edgeThickness != null && !spec.edgeThickness.isEmpty()) line += " " + spec.edgeThickness;
            fitText(canvas, p, line, legendRight, firstLegendY + i * rowGap, legendW);
        }

        p.setTextSize(compact ? 6f : 7f);
        p.setTypeface(Typeface.DEFAULT);
        // The grain row (plus the hinge-cup note) sits at top + 99 or 81, and the groove row at
        // top + 108 or 89. The groove row is skipped when the groove text is null or blank.
        fitText(canvas, p, "رگه " + grain(piece.grainMode) + (piece.hingeCup ? " | گازور" : ""), legendRight, card.top + (compact ? 81 : 99), card.width() - 14f);
        if (piece.grooveInfo != null && !piece.grooveInfo.trim().isEmpty()) {
            fitText(canvas, p, "شیار: " + piece.grooveInfo, legendRight, card.top + (compact ? 89 : 108), card.width() - 14f);
        }

        // Code 39 barcode of the piece code.
        RectF barcode = new RectF(card.left + (compact ? 7 : 145), card.bottom - (compact ? 16 : 19), card.right - 10f, card.bottom - 7f);
        drawCode39(canvas, barcode, normalizeBarcode(piece.code));

        p.setTextSize(compact ? 5.4f : 6.3f);
        p.setTextAlign(Paint.Align.LEFT);
        p.setColor(C_PRIMARY);
        if (!compact) canvas.drawText("پیوسته: نوار | خط‌چین: شیار", card.left + inset, card.bottom - 6f, p);
    }

    /**
     * Strokes one side of the diagram box according to the edge code. Codes of 0 or below draw
     * nothing, so the plain outline shows through.
     */
    private static void drawEdgeMark(Canvas canvas, RectF d, int code, int side) {
        if (code <= 0) return;
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        // Code 1 gets a heavier solid stroke, and codes 2 to 5 get distinct dash on/off patterns
        // in points. Any other positive code draws a plain 1.5-point solid line.
        line.setStrokeWidth(code == 1 ? 2.2f : 1.5f);
        line.setColor(C_PRIMARY);
        if (code == 2) line.setPathEffect(new DashPathEffect(new float[]{3f, 2f}, 0));
        else if (code == 3) line.setPathEffect(new DashPathEffect(new float[]{1f, 2f}, 0));
        else if (code == 4) line.setPathEffect(new DashPathEffect(new float[]{5f, 2f, 1f, 2f}, 0));
        else if (code == 5) line.setPathEffect(new DashPathEffect(new float[]{5f, 2f, 1f, 2f, 1f, 2f}, 0));
        if (side == 0) canvas.drawLine(d.left, d.top, d.right, d.top, line);
        else if (side == 1) canvas.drawLine(d.left, d.bottom, d.right, d.bottom, line);
        else if (side == 2) canvas.drawLine(d.left, d.top, d.left, d.bottom, line);
        else canvas.drawLine(d.right, d.top, d.right, d.bottom, line);
    }

    /**
     * Drops characters from the end one at a time until the text measures within max, then draws
     * it at x with the paint's current alignment. It never shortens below one character, so a
     * single over-wide character still prints. A null string becomes empty.
     */
    private static void fitText(Canvas canvas, Paint p, String text, float x, float y, float max) {
        if (text == null) text = "";
        while (text.length() > 1 && p.measureText(text) > max) {
            text = text.substring(0, text.length() - 1);
        }
        canvas.drawText(text, x, y, p);
    }

    /**
     * Sizes the barcode in two passes. The first sums each character's pattern in narrow units
     * (wide = 2.4, narrow = 1) plus one narrow gap per character. The second scales those units so
     * the bars fill the area width exactly. For example, nnnwwnwnn is 3 × 2.4 + 6 × 1 = 13.2
     * units, or 14.2 with its gap.
     */
    private static void drawCode39(Canvas canvas, RectF area, String value) {
        // Asterisks frame the value as start and stop characters. normalizeBarcode strips
        // asterisks from the value, so none appear inside it.
        String encoded = "*" + value + "*";
        float narrow = 1f;
        float wide = 2.4f;
        float totalUnits = 0f;
        List<String> patterns = new ArrayList<>();
        for (int i = 0; i < encoded.length(); i++) {
            String pattern = code39Pattern(encoded.charAt(i));
            // Characters without a pattern are skipped both when sizing and when drawing, keeping
            // the width sum consistent with what is drawn.
            if (pattern == null) continue;
            patterns.add(pattern);
            for (int p = 0; p < pattern.length(); p++) totalUnits += pattern.charAt(p) == 'w' ? wide : narrow;
            totalUnits += narrow;
        }
        if (totalUnits <= 0f) return;
        float unit = area.width() / totalUnits;
        float x = area.left;
        Paint bars = new Paint();
        bars.setStyle(Paint.Style.FILL);
        bars.setColor(C_PRIMARY);
        for (String pattern : patterns) {
            // Elements alternate bar and space starting with a bar, so the even positions of each
            // nine-element pattern are dark and each character ends on a bar.
            boolean dark = true;
            for (int i = 0; i < pattern.length(); i++) {
                float width = unit * (pattern.charAt(i) == 'w' ? wide : narrow);
                if (dark) canvas.drawRect(x, area.top, x + width, area.bottom, bars);
                x += width;
                dark = !dark;
            }
            // This one-unit inter-character gap is already counted in totalUnits, so the last one
            // leaves a one-unit blank at the right edge.
            x += unit;
        }
    }

    /**
     * Null or blank codes, and codes that lose every character, become P-000. Otherwise the code
     * is upper-cased with Locale.US so the result does not depend on the device locale. Then
     * everything but digits, A–Z, space, dot and hyphen is removed, e.g. ab_12 becomes AB12. Every
     * surviving character has an entry in Code39Holder.MAP.
     */
    private static String normalizeBarcode(String code) {
        if (code == null || code.trim().isEmpty()) return "P-000";
        String clean = code.toUpperCase(Locale.US).replaceAll("[^0-9A-Z .\\-]", "");
        return clean.isEmpty() ? "P-000" : clean;
    }

    private static String code39Pattern(char ch) {
        return Code39Holder.MAP.get(ch);
    }

    /**
     * The JVM initialises this holder, filling MAP, on the first call to code39Pattern rather than
     * when the exporter class loads.
     */
    private static final class Code39Holder {
        static final Map<Character, String> MAP = new HashMap<>();
        static {
            String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *";
            String[] codes = {
                "nnnwwnwnn", "wnnwnnnnw", "nnwwnnnnw", "wnwwnnnnn", "nnnwwnnnw",
                "wnnwwnnnn", "nnwwwnnnn", "nnnwnnwnw", "wnnwnnwnn", "nnwwnnwnn",
                "wnnnnwnnw", "nnwnnwnnw", "wnwnnwnnn", "nnnnwwnnw", "wnnnwwnnn",
                "nnwnwwnnn", "nnnnnwwnw", "wnnnnwwnn", "nnwnnwwnn", "nnnnwwwnn",
                "wnnnnnnww", "nnwnnnnww", "wnwnnnnwn", "nnnnwnnww", "wnnnwnnwn",
                "nnwnwnnwn", "nnnnnnwww", "wnnnnnwwn", "nnwnnnwwn", "nnnnwnwwn",
                "wwnnnnnnw", "nwwnnnnnw", "wwwnnnnnn", "nwnnwnnnw", "wwnnwnnnn",
                "nwwnwnnnn", "nwnnnnwnw", "wwnnnnwnn", "nwwnnnwnn", "nwnnwnwnn"
            };
            // Pairs characters and patterns by index, so the two orders must match. The loop stops
            // at the shorter of the two.
            for (int i = 0; i < chars.length() && i < codes.length; i++) MAP.put(chars.charAt(i), codes[i]);
        }
    }

    private static int edgeColor(int code) {
        return C_PRIMARY;
    }

    /**
     * Joins the four sides as "L1 x / L2 x / W1 x / W2 x", with edgeShort producing each value.
     */
    private static String edgeCompact(CutPiece piece, String thickness, CutMasterSymbolSettings.Snapshot symbols) {
        return "L1 " + edgeShort(piece.edgeL1, thickness, symbols) + " / L2 " + edgeShort(piece.edgeL2, thickness, symbols)
                + " / W1 " + edgeShort(piece.edgeW1, thickness, symbols) + " / W2 " + edgeShort(piece.edgeW2, thickness, symbols);
    }

    /**
     * Returns "-" for codes of 0 or below, otherwise the snapshot's symbol, or the default symbol
     * when the snapshot is null. Code 1 gets the trimmed thickness appended with no separator.
     */
    private static String edgeShort(int code, String thickness, CutMasterSymbolSettings.Snapshot symbols) {
        if (code <= 0) return "-";
        String symbol = symbols == null ? CutMasterSymbolSettings.defaultFor(code) : symbols.symbolFor(code);
        if (code == 1 && thickness != null && !thickness.trim().isEmpty()) return symbol + thickness.trim();
        return symbol;
    }

    /**
     * Modes 1 and 2 have their own words, while 0 and every other value return the third.
     */
    private static String grain(int mode) {
        if (mode == 1) return "طولی";
        if (mode == 2) return "عرضی";
        return "آزاد";
    }

    /**
     * Longer strings are cut to max − 1 characters plus an ellipsis, giving exactly max
     * characters. For example, a 10-character string with max 6 becomes 5 characters plus the
     * ellipsis. Null yields an empty string.
     */
    private static String trim(String s, int max) {
        if (s == null) return "";
        if (s.length() <= max) return s;
        return s.substring(0, max - 1) + "…";
    }
}
