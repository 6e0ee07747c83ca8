/*
 * Exercises PanelSawExportEngine on the fixture order laid out in EASY_CUT mode. It checks
 * buildTable row counts for each scope and CSV output with a custom delimiter, decimal separator,
 * unit, quoting and formula guarding. It counts worksheet entries in the XLSX workbooks, and it
 * checks that nothing is written when preflight blocks.
 */
package com.example.asankabinet.cutmaster.export;

import static com.example.asankabinet.cutmaster.CutFixtures.order;
import static com.example.asankabinet.cutmaster.CutFixtures.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.example.asankabinet.cutmaster.engine.CutOptimizer;
import com.example.asankabinet.cutmaster.model.SheetLayout;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;
import org.junit.Test;

public class PanelSawExportEngineTest {
    /**
     * Builds export data from the shared sheet and order, with a layout computed in easy-cut mode
     * so the layout and step scopes have rows.
     */
    private static PanelSawExportData data() {
        PanelSawExportData data = new PanelSawExportData();
        data.sheetSpec = sheet();
        data.pieces.addAll(order());
        data.projectName = "کابینت";
        data.layoutResult = CutOptimizer.optimize(data.sheetSpec, data.pieces, CutOptimizer.Mode.EASY_CUT);
        return data;
    }

    /**
     * Starts from the generic Excel preset and overrides only scope and format.
     */
    private static PanelSawExportProfile profile(String scope, String format) {
        PanelSawExportProfile p = PanelSawPresetFactory.genericExcel();
        p.scope = scope;
        p.format = format;
        return p;
    }

    @Test
    public void eachScopeHasItsRows() {
        PanelSawExportData data = data();
        int placements = 0, steps = 0;
        for (SheetLayout s : data.layoutResult.sheets) { placements += s.placements.size(); steps += s.cutSteps.size(); }
        // parts gives one row per part line (five) and expanded gives one per copy (fourteen).
        // layout gives one per placement and cut_steps one per step.
        assertEquals(5, PanelSawExportEngine.buildTable(profile("parts", "csv"), data).rows.size());
        assertEquals(14, PanelSawExportEngine.buildTable(profile("expanded", "csv"), data).rows.size());
        assertEquals(placements, PanelSawExportEngine.buildTable(profile("layout", "csv"), data).rows.size());
        assertEquals(steps, PanelSawExportEngine.buildTable(profile("cut_steps", "csv"), data).rows.size());
        // All fourteen copies are placed, so the layout rows equal the expanded rows.
        assertEquals(14, placements);
    }

    @Test
    public void csvKeepsItsSettingsAndDisarmsFormulas() throws IOException {
        PanelSawExportData data = data();
        // A leading equals sign and an embedded semicolon exercise formula guarding and quoting
        // once the delimiter is set to a semicolon.
        data.pieces.get(0).name = "=SUM(A1)";
        data.pieces.get(1).name = "a;b";
        // A width of 725 mm should print as 72,5 in cm. The layout is recomputed after these edits
        // so preflight does not see stale inputs.
        data.pieces.get(0).widthMm = 725;
        data.layoutResult = CutOptimizer.optimize(data.sheetSpec, data.pieces, CutOptimizer.Mode.EASY_CUT);
        PanelSawExportProfile p = profile("parts", "csv");
        p.columns.clear();
        p.columns.add(new PanelSawExportProfile.Column("Name", PanelSawField.PART_NAME.id));
        // An empty header falls back to the field's titleFa in the header row.
        p.columns.add(new PanelSawExportProfile.Column("", PanelSawField.LENGTH.id));
        p.delimiter = ";";
        p.decimalSeparator = ",";
        p.unit = "cm";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PanelSawExportEngine.write(out, p, data);
        byte[] bytes = out.toByteArray();
        // The output starts with the three-byte UTF-8 byte order mark, which is skipped before
        // decoding.
        assertEquals(0xEF, bytes[0] & 0xFF);
        String text = new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8);
        // Rows end in CRLF, and the -1 limit keeps the empty string after the last one.
        String[] lines = text.split("\r\n", -1);
        assertEquals("Name;" + PanelSawField.LENGTH.titleFa, lines[0]);
        // The formula gets a leading apostrophe, and 725 mm prints as 72,5 with the comma
        // separator.
        assertEquals("'=SUM(A1);72,5", lines[1]);
        // The value holding the delimiter is quoted. The second part's 600 mm prints as 60.
        assertEquals("\"a;b\";60", lines[2]);
        assertEquals(7, lines.length);            // header, five parts, and the empty tail after the last CRLF
    }

    @Test
    public void xlsxAndCompleteWriteWorkbooksAndBlockedPreflightWritesNothing() throws Exception {
        PanelSawExportData data = data();
        // XLSX with the layout scope writes a single worksheet.
        assertEquals(1, sheets(profile("layout", "xlsx"), data));
        // The complete scope writes a four-worksheet workbook even though the format is csv.
        assertEquals(4, sheets(profile("complete", "csv"), data));

        // A zero kerf blocks preflight, so write throws IOException before any byte reaches the
        // stream.
        data.sheetSpec.kerfMm = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertThrows(IOException.class, () -> PanelSawExportEngine.write(out, profile("parts", "csv"), data));
        assertEquals(0, out.size());
    }

    /**
     * Writes the export to memory and counts zip entries under xl/worksheets/sheet, one per
     * worksheet.
     */
    private static int sheets(PanelSawExportProfile p, PanelSawExportData data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PanelSawExportEngine.write(out, p, data);
        int count = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; )
                if (e.getName().startsWith("xl/worksheets/sheet")) count++;
        }
        return count;
    }
}
