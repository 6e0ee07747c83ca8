/*
 * Validates cutting inputs and cross-checks a computed layout against them, collecting messages
 * into a Report whose error list blocks output while warnings only inform. inputs checks the sheet
 * and each piece, and inspect runs it first, stopping if it already has errors. inspect then
 * compares the layout's stored fingerprint, placed pieces, geometry, offcuts, cut steps and
 * statistics with values it recomputes here. fingerprint hashes the inputs, and optionally a
 * layout, with SHA-256, so a layout computed from older inputs can be detected. All methods are
 * static and each check builds a fresh Report.
 */
package com.example.asankabinet.cutmaster.engine;

import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.CutStep;
import com.example.asankabinet.cutmaster.model.LayoutResult;
import com.example.asankabinet.cutmaster.model.Offcut;
import com.example.asankabinet.cutmaster.model.Placement;
import com.example.asankabinet.cutmaster.model.SheetLayout;
import com.example.asankabinet.cutmaster.model.SheetSpec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Safety checks for cutting inputs and computed layouts. */
public final class CutPreflight {
    /**
     * Caps the summed quantity of all pieces, not the number of list entries; for example, two
     * entries of quantity 3000 total 6000 and are rejected.
     */
    public static final int MAX_PIECES = 5000;

    private CutPreflight() {}

    /**
     * Holds the results of one check; the public lists are filled directly by inputs and inspect.
     */
    public static final class Report {
        public final List<String> errors = new ArrayList<>();
        public final List<String> warnings = new ArrayList<>();

        public boolean blocked() { return !errors.isEmpty(); }

        /**
         * Errors take priority, so the warning count is reported only when there are no errors.
         */
        public String summary() {
            if (blocked()) return errors.size() + " ایراد نیازمند اصلاح";
            if (!warnings.isEmpty()) return warnings.size() + " مورد نیازمند بررسی";
            return "کنترل نهایی: بدون ایراد شناسایی‌شده";
        }

        /**
         * The errors section comes before the warnings section, and the fallback text appears only
         * when both lists are empty.
         */
        public String details() {
            StringBuilder sb = new StringBuilder();
            append(sb, "نیاز به اصلاح", errors);
            append(sb, "نیاز به بررسی", warnings);
            if (sb.length() == 0) sb.append("ابعاد، تعداد، چرخش، حاشیه‌ها و چیدمان بررسی شدند.");
            return sb.toString();
        }

        private void append(StringBuilder sb, String title, List<String> items) {
            if (items.isEmpty()) return;
            sb.append(title).append(":\n");
            // Shows at most 40 items per section; with 55 errors it prints 40 lines and then one
            // line giving the remaining 15.
            for (int i = 0; i < Math.min(40, items.size()); i++) {
                sb.append("• ").append(items.get(i)).append('\n');
            }
            if (items.size() > 40) {
                sb.append("و ").append(items.size() - 40)
                        .append(" مورد دیگر؛ ابتدا موارد بالا را اصلاح کنید.\n");
            }
            sb.append('\n');
        }
    }

    /**
     * Returns early only when the sheet is null or there are no pieces; otherwise it records every
     * problem found instead of stopping at the first.
     */
    public static Report inputs(SheetSpec sheet, List<CutPiece> pieces) {
        Report r = new Report();
        if (sheet == null) {
            r.errors.add("مشخصات ورق موجود نیست.");
            return r;
        }
        if (sheet.widthMm <= 0 || sheet.heightMm <= 0) {
            r.errors.add("ابعاد ورق نامعتبر است؛ مشخصات سفارش را اصلاح کنید.");
        }
        // Kerf is accepted only in the inclusive range 1 to 12.
        if (sheet.kerfMm < 1 || sheet.kerfMm > 12) {
            r.errors.add("ضخامت تیغ باید بین ۱ و ۱۲ میلی‌متر باشد.");
        }
        if (!sheet.validTrim()) {
            r.errors.add("دوربری باید غیرمنفی باشد و سطح قابل برش باقی بماند.");
        }
        if (sheet.legacyUnitsAssumed) {
            r.warnings.add("واحد داده‌های قدیمی خودکار تبدیل شده است؛ ابعاد میلی‌متری ورق و قطعات را در «مشخصات قطعات» با سفارش تطبیق دهید.");
        }
        // Sheet-level errors found above stay in the report alongside this one.
        if (pieces == null || pieces.isEmpty()) {
            r.errors.add("قطعه‌ای برای برش ثبت نشده است.");
            return r;
        }
        Set<String> codes = new HashSet<>();
        long total = 0;
        for (CutPiece p : pieces) {
            // A null entry is reported and skipped, and the remaining pieces are still checked.
            if (p == null) { r.errors.add("اطلاعات یک قطعه ناقص است."); continue; }
            String label = label(p);
            if (present(p.inputIssue)) r.errors.add(label + ": " + p.inputIssue);
            if (p.widthMm <= 0 || p.heightMm <= 0
                    || p.widthMm > 100000 || p.heightMm > 100000)
                r.errors.add(label + ": ابعاد نامعتبر است.");
            if (p.quantity <= 0)
                r.errors.add(label + ": تعداد باید عدد صحیح مثبت باشد.");
            // Non-positive quantities add zero, so an invalid entry cannot lower the total; it is
            // already reported above.
            total += Math.max(0, p.quantity);
            // Trimming is used only for the emptiness test, so "A" and "A " count as different
            // codes. A null code short-circuits before Set.add, and add returns false for a
            // repeat.
            if (p.code == null || p.code.trim().isEmpty() || !codes.add(p.code))
                r.errors.add(label + ": کد قطعه خالی یا تکراری است.");
            // Only grain modes 0, 1 and 2 are accepted.
            if (p.grainMode < 0 || p.grainMode > 2)
                r.errors.add(label + ": جهت رگه نامعتبر است.");
            boolean hasGroove = false;
            int[] edges = {p.edgeL1, p.edgeL2, p.edgeW1, p.edgeW2};
            for (int e : edges) {
                // Edge codes must lie in 0 to 5. The break keeps this to one message per piece,
                // and edges after the bad one are not examined for a groove.
                if (e < 0 || e > 5) { r.errors.add(label + ": نوع عملیات لبه نامعتبر است."); break; }
                // edge operation 2 marks a groove side
                if (e == 2) hasGroove = true;
            }
            // A groove description without any edge marked as a groove is only a warning.
            if (!hasGroove && present(p.grooveInfo))
                r.warnings.add(label + ": توضیح شیار دارد ولی سمت شیار تعیین نشده است.");
            // Runs only when the trim is valid and the dimensions are positive, so the same bad
            // input is not reported twice. The piece passes if any allowed orientation fits the
            // usable area. For example, a 2000×600 piece on a usable 1800×2700 area fits only
            // rotated (600≤1800, 2000≤2700), so it fails when rotation is not allowed.
            if (sheet.validTrim() && p.widthMm > 0 && p.heightMm > 0
                    && !((p.allowsOrientation(false)
                            && p.widthMm <= sheet.usableWidthMm()
                            && p.heightMm <= sheet.usableHeightMm())
                        || (p.allowsOrientation(true)
                            && p.heightMm <= sheet.usableWidthMm()
                            && p.widthMm <= sheet.usableHeightMm())))
                r.errors.add(label + ": با ابعاد مفید ورق و محدودیت چرخش جا نمی‌شود.");
        }
        if (total > MAX_PIECES)
            r.errors.add("حداکثر " + MAX_PIECES + " قطعه در هر محاسبه؛ سفارش را تقسیم کنید.");
        return r;
    }

    /**
     * Layout checks run only when the inputs are free of errors, so the geometry below can rely on
     * a valid sheet and pieces.
     */
    public static Report inspect(SheetSpec sheet, List<CutPiece> originals, LayoutResult result) {
        Report r = inputs(sheet, originals);
        if (r.blocked()) return r;
        if (result == null || result.sheets.isEmpty()) {
            r.errors.add("نقشهٔ محاسبه‌شده در دسترس نیست."); return r;
        }
        // With a null layout the fingerprint covers inputs only, which is what
        // result.inputFingerprint must equal. A mismatch does not stop the remaining checks.
        if (!fingerprint(sheet, originals, null).equals(result.inputFingerprint)) {
            r.errors.add("ورودی‌ها از زمان محاسبه تغییر کرده‌اند؛ نقشه باید دوباره محاسبه شود.");
        }
        if (result.unplacedCount > 0) {
            r.errors.add(result.unplacedCount + " قطعه روی نقشه جا نشده است.");
        }
        // Keyed by code; each placement removes its match. Any entries left over mean pieces were
        // never placed, and a second placement with the same code finds nothing and marks the item
        // as invalid.
        Map<String, CutPiece> expected = new HashMap<>();
        for (CutPiece p : CutPiece.expand(originals))
            if (expected.put(p.code, p) != null)
                r.errors.add("کد تکراری در قطعات تکثیرشده: " + p.code);

        // Problems set flags rather than adding messages, so each kind of problem is reported at
        // most once.
        boolean geometryInvalid = false;
        boolean itemInvalid = false;
        long usedArea = 0;
        long reusableArea = 0;
        int cuts = 0;
        long cuttingMm = 0;
        int expectedIndex = 0;
        for (SheetLayout layout : result.sheets) {
            // Sheet indexes must run 1, 2, 3 in list order.
            if (layout.sheetIndex != ++expectedIndex) geometryInvalid = true;
            // The copy is sorted so the early break in the collision loop works without reordering
            // the layout's own list.
            List<Placement> placements = new ArrayList<>(layout.placements);
            Collections.sort(placements, (a, b) -> Integer.compare(a.x, b.x));
            for (int i = 0; i < placements.size(); i++) {
                Placement p = placements.get(i);
                if (!inside(sheet, p.x, p.y, p.width, p.height)) geometryInvalid = true;
                CutPiece original = p.piece == null ? null : expected.remove(p.piece.code);
                if (original == null || p.piece == null || !samePiece(original, p.piece)) {
                    itemInvalid = true;
                } else {
                    // A rotated placement must have swapped dimensions and rotation must be
                    // allowed; an unrotated one must match exactly and allow the original
                    // orientation.
                    if (p.rotated ? (!original.allowsOrientation(true)
                                    || p.width != original.heightMm
                                    || p.height != original.widthMm)
                            : (!original.allowsOrientation(false)
                                    || p.width != original.widthMm
                                    || p.height != original.heightMm))
                        geometryInvalid = true;
                }
                // Area is summed even for invalid placements, so the statistics comparison below
                // still uses every placement.
                usedArea += p.area();
                // placements are sorted by x, so later ones beyond the kerf gap cannot collide
                for (int j = i + 1; j < placements.size(); j++) {
                    Placement other = placements.get(j);
                    if ((long) other.x >= (long) p.x + p.width + sheet.kerfMm) break;
                    // Two pieces conflict unless they are separated by at least the kerf on the x
                    // or the y axis. With kerf 4, a piece at y=0 of height 300 and another at
                    // y=304 give 0+300+4 > 304, which is false, so there is no conflict.
                    if ((long) p.y + p.height + sheet.kerfMm > other.y
                            && (long) other.y + other.height + sheet.kerfMm > p.y) {
                        geometryInvalid = true;
                    }
                }
            }
            // Each offcut must lie inside the usable area and must not overlap any placement.
            // Unlike the piece check, no kerf gap is required here.
            for (Offcut cut : layout.offcuts) {
                if (!inside(sheet, cut.x, cut.y, cut.width, cut.height)) geometryInvalid = true;
                reusableArea += cut.area();
                for (Placement p : layout.placements)
                    if (overlap(cut.x, cut.y, cut.width, cut.height,
                            p.x, p.y, p.width, p.height))
                        geometryInvalid = true;
            }
            // Checks each pair of offcuts once; offcuts that only share an edge do not overlap.
            for (int i = 0; i < layout.offcuts.size(); i++)
                for (int j = i + 1; j < layout.offcuts.size(); j++) {
                    Offcut a = layout.offcuts.get(i);
                    Offcut b = layout.offcuts.get(j);
                    if (overlap(a.x, a.y, a.width, a.height, b.x, b.y, b.width, b.height))
                        geometryInvalid = true;
                }
            if (layout.cutCount != layout.cutSteps.size()) geometryInvalid = true;
            int stepNo = 0;
            for (CutStep step : layout.cutSteps) {
                // Step numbers restart at 1 on each sheet. Coordinates are bounded by the full
                // sheet rather than the trimmed area. Each cut must be horizontal or vertical,
                // with its length equal to its span; for example, (0,600) to (2800,600) must have
                // length 2800.
                if (step.number != ++stepNo || !step.hasGeometry()
                        || step.lengthMm <= 0
                        || step.startXmm < 0 || step.endXmm < 0
                        || step.startYmm < 0 || step.endYmm < 0
                        || step.startXmm > sheet.widthMm || step.endXmm > sheet.widthMm
                        || step.startYmm > sheet.heightMm || step.endYmm > sheet.heightMm
                        || (step.startXmm != step.endXmm && step.startYmm != step.endYmm)
                        || step.lengthMm != Math.abs(step.startXmm - step.endXmm)
                                + Math.abs(step.startYmm - step.endYmm)) geometryInvalid = true;
                // Invalid steps are still counted, so the totals match what the layout reports.
                cuttingMm += step.lengthMm;
                cuts++;
            }
        }
        if (!expected.isEmpty() || itemInvalid)
            r.errors.add("تعداد یا مشخصات قطعات با نقشه یکی نیست؛ دوباره محاسبه کنید.");
        if (geometryInvalid)
            r.errors.add("هندسهٔ نقشه، فاصلهٔ تیغ یا ترتیب مراحل معتبر نیست؛ خروجی متوقف شد.");

        // Derives the totals independently of the layout's own figures.
        long totalArea = result.sheetCount() * sheet.area();
        // Recomputed figures must match the stored ones exactly. Used, reusable and scrap area
        // must add up to the total sheet area, and the trim area is the per-sheet area minus
        // usable area, times the sheet count.
        if (result.usedAreaMm2 != usedArea
                || result.totalSheetAreaMm2 != totalArea
                || result.reusableOffcutAreaMm2 != reusableArea
                || result.scrapAreaMm2 < 0L
                || usedArea + reusableArea + result.scrapAreaMm2 != totalArea
                || result.trimAreaMm2 != result.sheetCount()
                        * (sheet.area() - sheet.usableArea())
                || result.totalCutCount != cuts
                || result.totalCuttingLengthMm != cuttingMm)
            r.errors.add("آمار با مشخصات فعلی مطابقت ندارد؛ دوباره محاسبه کنید.");
        // Percentages must agree within 1e-6. For example, 3,000,000 mm² used of 5,000,000 gives
        // 60.0 utilization, so waste must be 40.0.
        if (!near(result.utilizationPercent, usedArea * 100.0 / totalArea)
                || !near(result.scrapPercent, result.scrapAreaMm2 * 100.0 / totalArea)
                || !near(result.reusablePercent, reusableArea * 100.0 / totalArea)
                || !near(result.wastePercent, 100.0 - result.utilizationPercent))
            r.errors.add("درصدهای گزارش با مساحت‌ها مطابقت ندارند.");
        return r;
    }

    /**
     * A NaN or infinite stored value is rejected; a NaN expected value also fails, because the
     * comparison with NaN is false.
     */
    private static boolean near(double a, double b) {
        return !Double.isNaN(a) && !Double.isInfinite(a) && Math.abs(a - b) < 1.0e-6;
    }

    /**
     * Blank text and the literal text "null", in any case and after trimming, count as absent.
     */
    private static boolean present(String value) {
        return value != null && !value.trim().isEmpty()
                && !"null".equalsIgnoreCase(value.trim());
    }

    private static String label(CutPiece p) {
        return (p.code == null ? "قطعه" : p.code) + " (" + p.widthMm + "×" + p.heightMm + " mm)";
    }

    /**
     * Requires a positive size and placement within the sheet minus all four trims; long
     * arithmetic keeps x+w from overflowing int.
     */
    private static boolean inside(SheetSpec s, int x, int y, int w, int h) {
        return w > 0 && h > 0 && x >= s.trimLeftMm && y >= s.trimTopMm
                && (long) x + w <= s.widthMm - s.trimRightMm
                && (long) y + h <= s.heightMm - s.trimBottomMm;
    }

    /**
     * Compares every descriptive field except code and quantity; the code is already matched
     * through the map key.
     */
    private static boolean samePiece(CutPiece a, CutPiece b) {
        return a.widthMm == b.widthMm && a.heightMm == b.heightMm
                && a.grainMode == b.grainMode && a.allowRotate == b.allowRotate
                && a.edgeL1 == b.edgeL1 && a.edgeL2 == b.edgeL2
                && a.edgeW1 == b.edgeW1 && a.edgeW2 == b.edgeW2
                && a.hingeCup == b.hingeCup
                && java.util.Objects.equals(a.grooveInfo, b.grooveInfo)
                && java.util.Objects.equals(a.note, b.note)
                && java.util.Objects.equals(a.itemId, b.itemId)
                && java.util.Objects.equals(a.name, b.name);
    }

    /**
     * Returns 64 lowercase hex characters. Piece order changes the result, and any exception is
     * rethrown as IllegalStateException.
     */
    public static String fingerprint(SheetSpec s, List<CutPiece> p, LayoutResult r) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            add(md, s.widthMm, s.heightMm, s.kerfMm, s.trimLeftMm, s.trimRightMm,
                    s.trimTopMm, s.trimBottomMm, s.material, s.thickness, s.edgeThickness,
                    s.legacyUnitsAssumed);
            for (CutPiece c : p)
                add(md, c.itemId, c.code, c.name, c.widthMm, c.heightMm, c.quantity,
                        c.allowRotate, c.grainMode, c.edgeL1, c.edgeL2, c.edgeW1,
                        c.edgeW2, c.hingeCup, c.grooveInfo, c.note);
            if (r != null) {
                add(md, r.modeId, r.sheetCount());
                for (SheetLayout l : r.sheets) {
                    add(md, l.sheetIndex);
                    for (Placement pl : l.placements)
                        add(md, pl.piece.code, pl.x, pl.y, pl.width, pl.height,
                                pl.rotated);
                    for (CutStep st : l.cutSteps)
                        add(md, st.number, st.isTrim, st.coordinateMm,
                                st.startXmm, st.startYmm, st.endXmm, st.endYmm);
                }
            }
            StringBuilder out = new StringBuilder();
            // Masking the byte yields 0 to 255, and Locale.US keeps the hex digits ASCII.
            for (byte b : md.digest()) out.append(String.format(Locale.US, "%02x", b & 0xff));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Prefixing each value with its length keeps the concatenation unambiguous: "12","3" feeds
     * "2:121:3" while "1","23" feeds "1:12:23". A null value becomes the text "null".
     */
    private static void add(MessageDigest md, Object... values) {
        for (Object v : values) {
            String s = String.valueOf(v);
            md.update((s.length() + ":" + s).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Uses strict inequalities, so rectangles that only touch do not overlap; with a at x=0 of
     * width 100 and b at x=100, 100 > 100 is false.
     */
    private static boolean overlap(int ax, int ay, int aw, int ah,
                                   int bx, int by, int bw, int bh) {
        return (long) ax + aw > bx && (long) bx + bw > ax
                && (long) ay + ah > by && (long) by + bh > ay;
    }
}
