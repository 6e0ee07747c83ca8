/*
 * Turns project data into export tables and writes them either as an xlsx workbook or as delimited
 * text. write runs a preflight check, then either builds the four-sheet complete workbook or one
 * flat table. buildTable expands the chosen scope into row contexts via rowsFor and resolves each
 * profile column for each row through value(), which routes dimensions through dim or thickness
 * for unit conversion. Delimited output goes through writeDelimited, which resolves the charset,
 * optionally writes a BOM, and prefixes and quotes text cells. All members are static and keep no
 * state between calls.
 */
package com.example.asankabinet.cutmaster.export;

import com.example.asankabinet.cutmaster.engine.CutPreflight;
import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.CutStep;
import com.example.asankabinet.cutmaster.model.Placement;
import com.example.asankabinet.cutmaster.model.SheetLayout;
import com.example.asankabinet.cutmaster.model.SheetSpec;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a {@link PanelSawTable} from project data + a user profile, and writes it in the
 * user-chosen container format. Supports four rowsets
 * (parts / expanded pieces / layout placements / cut steps) and a multi-sheet
 * complete workbook.
 *
 * <p>All values are RAW millimetres internally; the profile's unit decides the
 * final unit (mm values are divided by 10 when cm is chosen).</p>
 */
public final class PanelSawExportEngine {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private PanelSawExportEngine() {
    }

    /** Writes the export described by the profile to the given stream. */
    public static void write(OutputStream out, PanelSawExportProfile profile,
                             PanelSawExportData data) throws IOException {
        // The preflight runs before anything is written, so a blocked report aborts with its
        // summary as the IOException message and the stream receives no bytes.
        CutPreflight.Report report = CutPreflight.inspect(data.sheetSpec, data.pieces, data.layoutResult);
        if (report.blocked()) throw new IOException(report.summary());
        // The complete scope always produces xlsx, whatever profile.format says, and only the
        // profile's unit is carried into its sheets; the profile's columns are not used.
        if (PanelSawExportProfile.SCOPE_COMPLETE.equals(profile.scope)) {
            SimpleXlsxWriter.write(out, completeWorkbook(data, profile));
            return;
        }
        // A single table is written as a one-sheet workbook for xlsx; every other format value,
        // including csv, txt or an unrecognised one, goes to the delimited writer.
        PanelSawTable table = buildTable(profile, data);
        if (PanelSawExportProfile.FORMAT_XLSX.equals(profile.format)) {
            List<PanelSawTable> sheets = new ArrayList<>();
            sheets.add(table);
            SimpleXlsxWriter.write(out, sheets);
        } else {
            writeDelimited(out, table, profile);
        }
    }

    /** Builds the flat table without writing it. */
    public static PanelSawTable buildTable(PanelSawExportProfile profile, PanelSawExportData data) {
        // Headers and cells are both produced in profile.columns order, so each data row has
        // exactly one cell per column and lines up with the header row when it is included.
        PanelSawTable table = new PanelSawTable(sheetName(profile.scope));
        if (profile.includeHeader) {
            for (PanelSawExportProfile.Column col : profile.columns) {
                table.headers.add(safeHeader(col));
            }
        }
        for (RowContext row : rowsFor(profile.scope, data)) {
            List<PanelSawTable.Cell> cells = new ArrayList<>();
            for (PanelSawExportProfile.Column col : profile.columns) {
                PanelSawField field = PanelSawField.fromId(col.fieldId);
                cells.add(value(field, row, data, profile));
            }
            table.rows.add(cells);
        }
        return table;
    }

    /** Multi-sheet workbook: project + parts + layout + cut steps. */
    public static List<PanelSawTable> completeWorkbook(PanelSawExportData data) {
        // Uses a fresh default profile, whose unit is mm, so dimensions stay unconverted.
        return completeWorkbook(data, new PanelSawExportProfile());
    }

    /**
     * Multi-sheet workbook of flat Excel tables: project info, parts, layout and cut steps.
     */
    public static List<PanelSawTable> completeWorkbook(PanelSawExportData data, PanelSawExportProfile profile) {
        List<PanelSawTable> sheets = new ArrayList<>();
        // The Project sheet holds key/value rows whose values are all text cells (asText), so
        // numbers appear as strings there; each dimension key carries the unit suffix, e.g.
        // Thickness_cm.
        PanelSawTable meta = new PanelSawTable("Project");
        meta.headers.add("Field");
        meta.headers.add("Value");
        addKV(meta, "Project", data.projectName);
        addKV(meta, "ProjectId", data.projectId);
        addKV(meta, "DimensionUnit", profile.unit);
        addKV(meta, "Material", data.sheetSpec.material);
        addKV(meta, "Thickness_" + profile.unit, thickness(data.sheetSpec.thickness, profile).asText());
        // Sheet length reads widthMm and sheet width reads heightMm, the same mapping value() uses
        // for SHEET_LENGTH and SHEET_WIDTH.
        addKV(meta, "SheetLength_" + profile.unit, dim(data.sheetSpec.widthMm, profile).asText());
        addKV(meta, "SheetWidth_" + profile.unit, dim(data.sheetSpec.heightMm, profile).asText());
        addKV(meta, "Kerf_" + profile.unit, dim(data.sheetSpec.kerfMm, profile).asText());
        addKV(meta, "EdgeThickness_" + profile.unit, thickness(data.sheetSpec.edgeThickness, profile).asText());
        addKV(meta, "TrimTop_" + profile.unit, dim(data.sheetSpec.trimTopMm, profile).asText());
        addKV(meta, "TrimBottom_" + profile.unit, dim(data.sheetSpec.trimBottomMm, profile).asText());
        addKV(meta, "TrimLeft_" + profile.unit, dim(data.sheetSpec.trimLeftMm, profile).asText());
        addKV(meta, "TrimRight_" + profile.unit, dim(data.sheetSpec.trimRightMm, profile).asText());
        addKV(meta, "UsableLength_" + profile.unit, dim(data.sheetSpec.usableWidthMm(), profile).asText());
        addKV(meta, "UsableWidth_" + profile.unit, dim(data.sheetSpec.usableHeightMm(), profile).asText());
        addKV(meta, "CoordinateOrigin", "Raw sheet top-left; finished-edge coordinates, NOT blade centre / machine commands");
        addKV(meta, "TrimRule", "Total edge reduction including kerf; blade on discarded side. TRIM-T/B/L/R = top/bottom/left/right");
        // Optimisation rows are added only when a layout exists; the percentages are formatted
        // with Locale.US, so 83.456 becomes "83.46" with a dot on any device locale.
        if (data.layoutResult != null) {
            addKV(meta, "Optimization", data.layoutResult.title);
            addKV(meta, "Sheets", Integer.toString(data.layoutResult.sheetCount()));
            addKV(meta, "Utilization_percent", String.format(Locale.US, "%.2f", Double.valueOf(data.layoutResult.utilizationPercent)));
            addKV(meta, "Waste_percent", String.format(Locale.US, "%.2f", Double.valueOf(data.layoutResult.wastePercent)));
        }
        sheets.add(meta);

        // The parts preset gets its scope and header forced here, while the layout and cut-step
        // presets keep the scope they define; every sheet copies the caller's unit so all tables
        // agree.
        PanelSawExportProfile partsProfile = PanelSawPresetFactory.genericExcel();
        partsProfile.unit = profile.unit;
        partsProfile.scope = PanelSawExportProfile.SCOPE_PARTS;
        partsProfile.includeHeader = true;
        sheets.add(buildTable(partsProfile, data));

        PanelSawExportProfile layoutProfile = PanelSawPresetFactory.layoutExcel();
        layoutProfile.includeHeader = true;
        layoutProfile.unit = profile.unit;
        sheets.add(buildTable(layoutProfile, data));

        PanelSawExportProfile cutProfile = PanelSawPresetFactory.cutStepsExcel();
        cutProfile.includeHeader = true;
        cutProfile.unit = profile.unit;
        sheets.add(buildTable(cutProfile, data));
        return sheets;
    }

    /**
     * A null value becomes an empty text cell, so missing project fields still produce a row.
     */
    private static void addKV(PanelSawTable t, String field, String value) {
        List<PanelSawTable.Cell> row = new ArrayList<>();
        row.add(PanelSawTable.Cell.text(field));
        row.add(PanelSawTable.Cell.text(value == null ? "" : value));
        t.rows.add(row);
    }

    // ---- rowset building ----

    private static final class RowContext {
        /**
         * Holds one output row; each scope fills only the fields it needs and leaves the rest null
         * or zero, which value() turns into blanks or zeros.
         */
        int rowNo;
        CutPiece piece;
        int sheetNo;
        Placement placement;
        CutStep step;
    }

    /**
     * Row numbers start at 1 and run continuously across all sheets. Any scope not matched below,
     * including complete or an unknown value, falls through to one row per part.
     */
    private static List<RowContext> rowsFor(String scope, PanelSawExportData data) {
        List<RowContext> out = new ArrayList<>();
        int no = 1;
        if (PanelSawExportProfile.SCOPE_EXPANDED.equals(scope)) {
            // Expanded scope uses CutPiece.expand and gives one row per resulting piece.
            for (CutPiece p : CutPiece.expand(data.pieces)) {
                RowContext r = new RowContext();
                r.rowNo = no++;
                r.piece = p;
                out.add(r);
            }
        } else if (PanelSawExportProfile.SCOPE_LAYOUT.equals(scope)) {
            // Without a layout result the layout and cut-step scopes yield no rows rather than
            // failing.
            if (data.layoutResult != null) {
                for (SheetLayout sheet : data.layoutResult.sheets) {
                    for (Placement pl : sheet.placements) {
                        RowContext r = new RowContext();
                        r.rowNo = no++;
                        r.sheetNo = sheet.sheetIndex;
                        r.piece = pl.piece;
                        r.placement = pl;
                        out.add(r);
                    }
                }
            }
        } else if (PanelSawExportProfile.SCOPE_CUT_STEPS.equals(scope)) {
            if (data.layoutResult != null) {
                // Maps piece codes to pieces so each cut step can find its piece; when two
                // placements share a code, the later one wins.
                Map<String, CutPiece> byCode = new HashMap<>();
                for (SheetLayout sheet : data.layoutResult.sheets) {
                    for (Placement pl : sheet.placements) byCode.put(pl.piece.code, pl.piece);
                }
                for (SheetLayout sheet : data.layoutResult.sheets) {
                    for (CutStep st : sheet.cutSteps) {
                        RowContext r = new RowContext();
                        r.rowNo = no++;
                        r.sheetNo = sheet.sheetIndex;
                        r.step = st;
                        // Stays null when no placement carries the step's piece code; piece-based
                        // columns then export blanks or zeros for this row.
                        r.piece = byCode.get(st.pieceCode);
                        out.add(r);
                    }
                }
            }
        } else { // parts (default)
            for (CutPiece p : data.pieces) {
                RowContext r = new RowContext();
                r.rowNo = no++;
                r.piece = p;
                out.add(r);
            }
        }
        return out;
    }

    // ---- field value resolution ----

    private static PanelSawTable.Cell value(PanelSawField field, RowContext row,
                                            PanelSawExportData data, PanelSawExportProfile profile) {
        // p can be null, as in cut-step rows without a matching piece, so every piece field below
        // checks it and falls back to "" or 0.
        CutPiece p = row.piece;
        SheetSpec sheet = data.sheetSpec;
        switch (field) {
            case ROW_NO: return number(row.rowNo);
            case ZERO: return number(0);
            case ONE: return number(1);
            case BLANK: return text("");

            case PROJECT_ID: return text(data.projectId);
            case PROJECT_NAME: return text(data.projectName);
            case MATERIAL: return text(sheet.material);
            case THICKNESS: return thickness(sheet.thickness, profile);
            case SHEET_LENGTH: return dim(sheet.widthMm, profile);
            case SHEET_WIDTH: return dim(sheet.heightMm, profile);
            case KERF: return dim(sheet.kerfMm, profile);
            case TRIM_TOP: return dim(sheet.trimTopMm, profile);
            case TRIM_BOTTOM: return dim(sheet.trimBottomMm, profile);
            case TRIM_LEFT: return dim(sheet.trimLeftMm, profile);
            case TRIM_RIGHT: return dim(sheet.trimRightMm, profile);
            case USABLE_LENGTH: return dim(sheet.usableWidthMm(), profile);
            case USABLE_WIDTH: return dim(sheet.usableHeightMm(), profile);

            case CUT_IS_TRIM: return number(row.step != null && row.step.isTrim ? 1 : 0);

            case PART_CODE: return text(p != null ? p.code : "");
            case PART_NAME: return text(p != null ? p.name : "");
            // A real piece always reports at least 1, so a quantity of 0 or less exports as 1; a
            // row without a piece reports 0.
            case QUANTITY: return number(p != null ? Math.max(1, p.quantity) : 0);
            case LENGTH: return dim(p != null ? p.widthMm : 0, profile);
            case WIDTH: return dim(p != null ? p.heightMm : 0, profile);
            // Divides area() by 1,000,000, so an area of 720000 exports as 0.72.
            case AREA_M2: return number(p != null ? p.area() / 1_000_000.0 : 0);
            case GRAIN_TEXT: return text(p != null ? grainText(p.grainMode) : "");
            case GRAIN_CODE: return number(p != null ? p.grainMode : 0);
            case ROTATE_TEXT: return text(p != null && p.canRotate() ? "YES" : "NO");
            case ROTATE_CODE: return number(p != null && p.canRotate() ? 1 : 0);
            case EDGE_L1_CODE: return number(p != null ? p.edgeL1 : 0);
            case EDGE_L2_CODE: return number(p != null ? p.edgeL2 : 0);
            case EDGE_W1_CODE: return number(p != null ? p.edgeW1 : 0);
            case EDGE_W2_CODE: return number(p != null ? p.edgeW2 : 0);
            case EDGE_L1_SYMBOL: return text(symbol(data, p != null ? p.edgeL1 : 0));
            case EDGE_L2_SYMBOL: return text(symbol(data, p != null ? p.edgeL2 : 0));
            case EDGE_W1_SYMBOL: return text(symbol(data, p != null ? p.edgeW1 : 0));
            case EDGE_W2_SYMBOL: return text(symbol(data, p != null ? p.edgeW2 : 0));
            case EDGE_SUMMARY: return text(edgeSummary(data, p));
            case GROOVE_INFO: return text(p != null ? p.grooveInfo : "");
            case HINGE_TEXT: return text(p != null && p.hingeCup ? "YES" : "NO");
            case HINGE_CODE: return number(p != null && p.hingeCup ? 1 : 0);
            case NOTE: return text(p != null ? p.note : "");

            case SHEET_NO: return number(row.sheetNo);
            case X: return dim(row.placement != null ? row.placement.x : 0, profile);
            case Y: return dim(row.placement != null ? row.placement.y : 0, profile);
            case PLACED_LENGTH: return dim(row.placement != null ? row.placement.width : 0, profile);
            case PLACED_WIDTH: return dim(row.placement != null ? row.placement.height : 0, profile);
            case ROTATED_TEXT: return text(row.placement != null && row.placement.rotated ? "YES" : "NO");
            case ROTATED_CODE: return number(row.placement != null && row.placement.rotated ? 1 : 0);
            // Looks up the first cut step on this row's sheet for the piece; in parts scope
            // sheetNo stays 0, so only a sheet whose index is 0 can match.
            case CUT_ORDER: return number(firstCutOrder(data, row.sheetNo, p != null ? p.code : ""));

            case CUT_STEP_NO: return number(row.step != null ? row.step.number : 0);
            case CUT_DIRECTION: return text(row.step != null ? row.step.orientation : "");
            case CUT_COORDINATE: return dim(row.step != null ? row.step.coordinateMm : 0, profile);
            case CUT_LENGTH: return dim(row.step != null ? row.step.lengthMm : 0, profile);
            case CUT_PIECE_CODE: return text(row.step != null ? row.step.pieceCode : "");
            // Any field not handled above exports as empty text.
            default: return text("");
        }
    }

    /**
     * Scans the matching sheet's steps in list order and returns the number of the first step for
     * the code; it returns 0 when there is no layout, no such sheet or no such step.
     */
    private static int firstCutOrder(PanelSawExportData data, int sheetNo, String pieceCode) {
        if (data.layoutResult == null || pieceCode == null) return 0;
        for (SheetLayout sheet : data.layoutResult.sheets) {
            if (sheet.sheetIndex != sheetNo) continue;
            for (CutStep st : sheet.cutSteps) {
                if (pieceCode.equals(st.pieceCode)) return st.number;
            }
        }
        return 0;
    }

    // ---- dimension helpers ----

    /** Converts a raw mm dimension per the profile's unit. */
    private static PanelSawTable.Cell dim(int mm, PanelSawExportProfile profile) {
        // For cm, values are divided by 10.0, e.g. 2440 mm becomes 244.0 and a 5 mm kerf becomes
        // 0.5; any other unit exports the millimetre value unchanged.
        if (PanelSawExportProfile.UNIT_CM.equals(profile.unit)) return number(mm / 10.0);
        return number(mm);
    }

    private static PanelSawTable.Cell thickness(String raw, PanelSawExportProfile profile) {
        // Thickness fields are stored as user text; export them numerically when parseable.
        PanelSawTable.Cell c = numberOrText(raw);
        // Only parsed numbers are converted to cm; unparseable thickness text is passed through as
        // entered.
        if (c.isNumber() && PanelSawExportProfile.UNIT_CM.equals(profile.unit)) {
            return number(c.number.doubleValue() / 10.0);
        }
        return c;
    }

    private static PanelSawTable.Cell numberOrText(String raw) {
        if (raw == null) return text("");
        // Trims the text and turns commas into dots, so "18,5" parses as 18.5.
        String t = raw.trim().replace(',', '.');
        try {
            return number(Double.parseDouble(t));
        } catch (Exception ignored) {
            // The fallback keeps only digits, dots and signs, so "18mm" becomes 18. If nothing
            // remains, or the remainder still fails to parse (e.g. "1.2.3"), the original
            // untrimmed text is returned.
            String digits = t.replaceAll("[^0-9.+-]", "");
            try {
                return digits.isEmpty() ? text(raw) : number(Double.parseDouble(digits));
            } catch (Exception e2) {
                return text(raw);
            }
        }
    }

    private static PanelSawTable.Cell number(double v) {
        return PanelSawTable.Cell.number(v);
    }

    private static PanelSawTable.Cell text(String v) {
        return PanelSawTable.Cell.text(v == null ? "" : v);
    }

    /**
     * Grain code 1 maps to LENGTH, 2 to WIDTH, and any other value, including 0, maps to NONE.
     */
    private static String grainText(int grain) {
        if (grain == 1) return "LENGTH";
        if (grain == 2) return "WIDTH";
        return "NONE";
    }

    /** Symbol for an operation id. */
    private static String symbol(PanelSawExportData data, int opId) {
        // Id 0, negative ids and ids past the end of the table all map to an empty symbol, so
        // edges with these ids drop out of the summary.
        if (opId < 1 || opId >= data.operationSymbols.length) return "";
        return data.operationSymbols[opId];
    }

    /**
     * Lists only edges with a non-empty symbol, in L1, L2, W1, W2 order, joined by " | "; for
     * example, with only L1 and W2 set it gives "L1=a | W2=b", where a and b are their symbols.
     */
    private static String edgeSummary(PanelSawExportData data, CutPiece p) {
        if (p == null) return "";
        StringBuilder sb = new StringBuilder();
        appendEdge(sb, "L1", symbol(data, p.edgeL1));
        appendEdge(sb, "L2", symbol(data, p.edgeL2));
        appendEdge(sb, "W1", symbol(data, p.edgeW1));
        appendEdge(sb, "W2", symbol(data, p.edgeW2));
        return sb.toString();
    }

    private static void appendEdge(StringBuilder sb, String name, String sym) {
        if (sym == null || sym.isEmpty()) return;
        if (sb.length() > 0) sb.append(" | ");
        sb.append(name).append('=').append(sym);
    }

    /**
     * A null or whitespace-only caption falls back to the field's titleFa.
     */
    private static String safeHeader(PanelSawExportProfile.Column col) {
        String h = col.header == null ? "" : col.header.trim();
        if (h.isEmpty()) return PanelSawField.fromId(col.fieldId).titleFa;
        return h;
    }

    /**
     * Unknown scopes, like the default rowset, are named Parts.
     */
    private static String sheetName(String scope) {
        if (PanelSawExportProfile.SCOPE_LAYOUT.equals(scope)) return "Layout";
        if (PanelSawExportProfile.SCOPE_CUT_STEPS.equals(scope)) return "CutSteps";
        if (PanelSawExportProfile.SCOPE_EXPANDED.equals(scope)) return "PiecesExpanded";
        return "Parts";
    }

    // ---- delimited writer (safe text escaping) ----

    private static void writeDelimited(OutputStream out, PanelSawTable table,
                                       PanelSawExportProfile profile) throws IOException {
        Charset cs;
        try {
            // A null charset means UTF-8, and a name that Charset.forName rejects also falls back
            // to UTF-8.
            cs = Charset.forName(profile.charset == null ? "UTF-8" : profile.charset);
        } catch (Exception e) {
            cs = StandardCharsets.UTF_8;
        }
        // The BOM bytes go straight to the stream before the writer exists, so they precede all
        // text; they are written only when the resolved charset is UTF-8.
        if (profile.utf8Bom && StandardCharsets.UTF_8.equals(cs)) {
            out.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
        }
        Writer osw = new OutputStreamWriter(out, cs);
        // An empty or null delimiter means comma, and the two-character text backslash-t is turned
        // into a real tab.
        String delim = profile.delimiter == null || profile.delimiter.isEmpty() ? "," : profile.delimiter;
        if ("\\t".equals(delim)) delim = "\t";

        // A header line is written only when headers exist, which happens only when includeHeader
        // was set; every line ends in CRLF.
        if (!table.headers.isEmpty()) {
            List<String> hdr = new ArrayList<>();
            for (String h : table.headers) hdr.add(safeText(h));
            writeStringRow(osw, hdr, delim, profile.quoteAll);
            osw.write("\r\n");
        }
        for (List<PanelSawTable.Cell> row : table.rows) {
            List<String> vals = new ArrayList<>();
            for (PanelSawTable.Cell c : row) {
                String v = c == null ? "" : c.asText();
                // A decimal comma turns "0.5" into "0,5"; with a comma delimiter that value then
                // contains the delimiter and writeStringRow quotes it.
                if (c != null && c.isNumber() && ",".equals(profile.decimalSeparator)) {
                    v = v.replace('.', ',');
                }
                // Only text cells get the prefix check, so a negative number such as -3 is written
                // as is.
                if (c != null && !c.isNumber()) v = safeText(v);
                vals.add(v);
            }
            writeStringRow(osw, vals, delim, profile.quoteAll);
            osw.write("\r\n");
        }
        // The writer is flushed but not closed, which leaves the caller's stream open.
        osw.flush();
    }

    /**
     * Prefixes an apostrophe when the trimmed text starts with =, +, - or @, or when the raw text
     * starts with a tab, CR or LF, so spreadsheets read it as text; "=SUM(A1)" becomes
     * "'=SUM(A1)". The prefix goes before the untrimmed value, so leading spaces survive.
     */
    private static String safeText(String v) {
        if (v == null) return "";
        String t = v.trim();
        if (!t.isEmpty() && "=+-@".indexOf(t.charAt(0)) >= 0) return "'" + v;
        if (!v.isEmpty() && (v.charAt(0) == '\t' || v.charAt(0) == '\r' || v.charAt(0) == '\n')) return "'" + v;
        return v;
    }

    /**
     * Writes one line without its line ending. A cell is quoted when quoteAll is set or when it
     * contains the delimiter, a double quote, CR or LF, and inner quotes are doubled, so a"b
     * becomes "a""b".
     */
    private static void writeStringRow(Writer w, List<String> cells, String delim,
                                       boolean quoteAll) throws IOException {
        for (int i = 0; i < cells.size(); i++) {
            if (i > 0) w.write(delim);
            String s = cells.get(i) == null ? "" : cells.get(i);
            boolean needQuote = quoteAll
                    || s.contains(delim) || s.contains("\"")
                    || s.contains("\n") || s.contains("\r");
            if (needQuote) {
                w.write('"');
                w.write(s.replace("\"", "\"\""));
                w.write('"');
            } else {
                w.write(s);
            }
        }
    }
}
