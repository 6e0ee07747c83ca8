/*
 * Reads a server response object into a caller-owned SheetSpec and CutPiece list. Sheet fields
 * come from "project"; the list is replaced with one piece per entry of "items". Dimension text is
 * converted to millimetres by CutInputRules. A missing unit field on the sheet or on any row marks
 * the sheet as using assumed legacy units. Absent option codes read as 0, while present ones are
 * parsed with -1 as the fallback.
 */
package com.example.asankabinet.cutmaster;

import com.example.asankabinet.cutmaster.engine.CutInputRules;
import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.SheetSpec;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CutProjectParser {
    private CutProjectParser() {
    }

    /**
     * Throws when "ok" is missing or false, or when "project" is absent. The sheet is updated
     * before the list is cleared, so a failure on a later row leaves the sheet changed and the
     * list partly filled.
     */
    public static void read(JSONObject body, SheetSpec sheet, List<CutPiece> items) throws JSONException {
        if (!body.optBoolean("ok", false)) throw new JSONException("project unavailable");
        JSONObject project = body.getJSONObject("project");
        sheet.dimensionLabel = text(project, "dimansionsheet");
        String legacySheetUnit = project.optString("sheet_unit", "legacy");
        int[] sheetMillimeters = CutInputRules.sheetMm(sheet.dimensionLabel, legacySheetUnit);
        sheet.widthMm = sheetMillimeters[0];
        sheet.heightMm = sheetMillimeters[1];
        sheet.legacyUnitsAssumed = "legacy".equals(legacySheetUnit);
        sheet.material = text(project, "sheet");
        sheet.thickness = text(project, "ticknesssheet");
        sheet.edgeThickness = text(project, "ticknessedge");
        // Clearing happens before the "items" check, so a response without items yields an empty
        // list.
        items.clear();
        JSONArray parts = body.optJSONArray("items");
        if (parts == null) return;
        for (int i = 0; i < parts.length(); i++) {
            JSONObject row = parts.getJSONObject(i);
            CutPiece item = new CutPiece();
            // The fallback id uses the zero-based index while the code is one-based: the third row
            // gets "item_2" and "P-003".
            item.itemId = row.optString("id", "item_" + i);
            item.code = String.format(Locale.US, "P-%03d", i + 1);
            item.name = text(row, "part_name");
            if (item.name.isEmpty()) item.name = "قطعه " + (i + 1);
            String legacyDimensionUnit = row.optString("dimension_unit", "legacy");
            item.widthMm = CutInputRules.partMm(text(row, "len"), legacyDimensionUnit);
            item.heightMm = CutInputRules.partMm(text(row, "wid"), legacyDimensionUnit);
            // A row can only set the flag, never clear it, so one unitless row keeps it true for
            // the whole sheet.
            if ("legacy".equals(legacyDimensionUnit)) sheet.legacyUnitsAssumed = true;
            item.quantity = CutInputRules.integer(text(row, "num"), 0);
            int trun = optionalCode(row, "trun");
            int gazor = optionalCode(row, "gazor");
            item.allowRotate = trun == 1;
            item.hingeCup = gazor == 1;
            // Only 0 or 1 are accepted. A missing field reads as 0, but unparsable text gives -1
            // and is flagged here while still reading as "off" above.
            if (trun < 0 || trun > 1 || gazor < 0 || gazor > 1) {
                item.inputIssue = "مقدار چرخش یا گازور نامعتبر است.";
            }
            item.grainMode = optionalCode(row, "grain_mode");
            item.edgeL1 = optionalCode(row, "sl1");
            item.edgeL2 = optionalCode(row, "sl2");
            item.edgeW1 = optionalCode(row, "sw1");
            item.edgeW2 = optionalCode(row, "sw2");
            item.grooveInfo = text(row, "groove_info");
            item.note = text(row, "note");
            items.add(item);
        }
    }

    /**
     * Missing keys and JSON null both become "", and other values are stringified and trimmed, so
     * a numeric 600 becomes "600".
     */
    private static String text(JSONObject row, String name) {
        Object value = row.opt(name);
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value).trim();
    }

    private static int optionalCode(JSONObject row, String name) {
        String raw = text(row, name);
        return raw.isEmpty() ? 0 : CutInputRules.integer(raw, -1);
    }
}
