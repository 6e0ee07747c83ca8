/*
 * Checks PanelSawTemplateImporter.importProfile, which reads a sample file's header row and
 * returns a profile. The format matches the file extension, the delimiter and charset come from
 * the bytes, the scope from the kinds of columns found, and each header gets a field. It also
 * refuses an XLSX sheet that declares a DOCTYPE, and text over the size limit.
 */
package com.example.asankabinet.cutmaster.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

public class PanelSawTemplateImporterTest {
    private static PanelSawExportProfile load(byte[] bytes, String name) throws Exception {
        return PanelSawTemplateImporter.importProfile(new ByteArrayInputStream(bytes), name);
    }

    /**
     * Renders each column as header=fieldId for compact list comparisons.
     */
    private static List<String> fields(PanelSawExportProfile p) {
        List<String> out = new ArrayList<>();
        for (PanelSawExportProfile.Column c : p.columns) out.add(c.header + "=" + c.fieldId);
        return out;
    }

    @Test
    public void csvHeaderGivesDelimiterCharsetAndColumns() throws Exception {
        // The header has a BOM, semicolons, a quoted name, an empty cell and an English edge
        // header. The data row below it does not change the columns.
        byte[] csv = "\uFEFFردیف;\"نام قطعه\";طول;عرض;تعداد;;Edge L1\r\n1;a;2;3;4;;5\r\n"
                .getBytes(StandardCharsets.UTF_8);
        // From a Windows path with dots in the name, the profile name keeps only the file name
        // without its last extension.
        PanelSawExportProfile p = load(csv, "C:\\jobs\\cut.list.csv");
        assertEquals("csv", p.format);
        assertEquals(";", p.delimiter);
        assertEquals("UTF-8", p.charset);
        assertTrue(p.utf8Bom);
        assertEquals("parts", p.scope);
        assertEquals("قالب واردشده • cut.list", p.name);
        assertEquals(PanelSawField.ROW_NO.id, p.columns.get(0).fieldId);
        assertEquals(PanelSawField.PART_NAME.id, p.columns.get(1).fieldId);
        assertEquals(PanelSawField.LENGTH.id, p.columns.get(2).fieldId);
        assertEquals(PanelSawField.WIDTH.id, p.columns.get(3).fieldId);
        assertEquals(PanelSawField.QUANTITY.id, p.columns.get(4).fieldId);
        // The empty header is given the name Column.
        assertEquals("Column", p.columns.get(5).header);
        // Edge L1 maps to the edge symbol field for that side.
        assertEquals(PanelSawField.EDGE_L1_SYMBOL.id, p.columns.get(6).fieldId);
    }

    @Test
    public void codeAndNameColumnsOfOtherFieldsAreNotTakenForThePartsCodeOrName() throws Exception {
        // Headers that contain Code or Name but belong to other fields must not map to part code
        // or part name. Both material headers map to MATERIAL.
        byte[] csv = "Part Code,Part Name,Grain Code,Rotation Code,Hinge Code,Material Code,Material Name\n"
                .getBytes(StandardCharsets.UTF_8);
        assertEquals(List.of("Part Code=" + PanelSawField.PART_CODE.id, "Part Name=" + PanelSawField.PART_NAME.id,
                "Grain Code=" + PanelSawField.GRAIN_CODE.id, "Rotation Code=" + PanelSawField.ROTATE_CODE.id,
                "Hinge Code=" + PanelSawField.HINGE_CODE.id, "Material Code=" + PanelSawField.MATERIAL.id,
                "Material Name=" + PanelSawField.MATERIAL.id), fields(load(csv, "machine.csv")));
    }

    @Test
    public void nonUtf8TextFallsBackToArabicWindowsAndCoordinatesMeanLayout() throws Exception {
        // windows-1256 bytes that are not valid UTF-8 fall back to that charset with no BOM, and
        // tab is found as the delimiter.
        byte[] txt = "کد\tL\tW\tX\tY\tچرخش\n".getBytes(Charset.forName("windows-1256"));
        PanelSawExportProfile p = load(txt, "machine.txt");
        assertEquals("txt", p.format);
        assertEquals("\t", p.delimiter);
        assertEquals("windows-1256", p.charset);
        assertFalse(p.utf8Bom);
        // X and Y columns select the layout scope, where L and W map to placed sizes.
        assertEquals("layout", p.scope);
        assertEquals(List.of("کد=" + PanelSawField.PART_CODE.id, "L=" + PanelSawField.PLACED_LENGTH.id,
                "W=" + PanelSawField.PLACED_WIDTH.id, "X=" + PanelSawField.X.id, "Y=" + PanelSawField.Y.id,
                "چرخش=" + PanelSawField.ROTATED_CODE.id), fields(p));
        // A cut-step column outranks coordinates.
        assertEquals("cut_steps", load("Step,X,Y\n".getBytes(StandardCharsets.UTF_8), "s.csv").scope);
    }

    @Test
    public void refusesDoctypeInXlsxAndOversizedText() throws Exception {
        // Builds a minimal XLSX zip whose only worksheet declares a DOCTYPE with an external
        // entity and uses it in a cell.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("xl/worksheets/sheet1.xml"));
            out.write(("<?xml version=\"1.0\"?><!DOCTYPE x [<!ENTITY e SYSTEM \"file:///etc/passwd\">]>"
                    + "<worksheet><sheetData><row><c t=\"inlineStr\"><is><t>&e;</t></is></c></row></sheetData></worksheet>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The import must fail rather than return a profile.
        assertThrows(Exception.class, () -> load(zip.toByteArray(), "a.xlsx"));
        // One byte more than 256 KiB is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> load(new byte[256 * 1024 + 1], "big.csv"));
    }
}
