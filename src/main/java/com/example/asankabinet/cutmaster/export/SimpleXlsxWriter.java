package com.example.asankabinet.cutmaster.export;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a minimal XLSX workbook: one worksheet per table (xl/worksheets/sheetN.xml), the headers
 * as row 1 when present, text as inline strings and numbers as plain values. The zip is finished
 * but the caller's stream is left open.
 */
final class SimpleXlsxWriter {
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";
    private static final String MAIN_NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
    private static final String REL_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    private static final String PKG_REL_NS = "http://schemas.openxmlformats.org/package/2006/relationships";

    private SimpleXlsxWriter() {
    }

    static void write(OutputStream out, List<PanelSawTable> tables) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8);
        StringBuilder types = new StringBuilder(XML)
                .append("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">")
                .append("<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>")
                .append("<Default Extension=\"xml\" ContentType=\"application/xml\"/>")
                .append("<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>");
        StringBuilder sheets = new StringBuilder();
        StringBuilder rels = new StringBuilder(XML).append("<Relationships xmlns=\"").append(PKG_REL_NS).append("\">");
        for (int i = 1; i <= tables.size(); i++) {
            types.append("<Override PartName=\"/xl/worksheets/sheet").append(i)
                    .append(".xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>");
            sheets.append("<sheet name=\"").append(escape(tables.get(i - 1).name)).append("\" sheetId=\"").append(i)
                    .append("\" r:id=\"rId").append(i).append("\"/>");
            rels.append("<Relationship Id=\"rId").append(i).append("\" Type=\"").append(REL_NS)
                    .append("/worksheet\" Target=\"worksheets/sheet").append(i).append(".xml\"/>");
        }
        entry(zip, "[Content_Types].xml", types.append("</Types>").toString());
        entry(zip, "_rels/.rels", XML + "<Relationships xmlns=\"" + PKG_REL_NS + "\"><Relationship Id=\"rId1\" Type=\""
                + REL_NS + "/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>");
        entry(zip, "xl/workbook.xml", XML + "<workbook xmlns=\"" + MAIN_NS + "\" xmlns:r=\"" + REL_NS + "\"><sheets>"
                + sheets + "</sheets></workbook>");
        entry(zip, "xl/_rels/workbook.xml.rels", rels.append("</Relationships>").toString());
        for (int i = 1; i <= tables.size(); i++) {
            entry(zip, "xl/worksheets/sheet" + i + ".xml", sheet(tables.get(i - 1)));
        }
        zip.finish();
        out.flush();
    }

    private static String sheet(PanelSawTable table) {
        StringBuilder xml = new StringBuilder(XML).append("<worksheet xmlns=\"").append(MAIN_NS).append("\"><sheetData>");
        int row = 0;
        if (!table.headers.isEmpty()) {
            xml.append("<row r=\"").append(++row).append("\">");
            for (int c = 0; c < table.headers.size(); c++) {
                inline(xml, reference(c, row), table.headers.get(c));
            }
            xml.append("</row>");
        }
        for (List<PanelSawTable.Cell> cells : table.rows) {
            xml.append("<row r=\"").append(++row).append("\">");
            for (int c = 0; c < cells.size(); c++) {
                PanelSawTable.Cell cell = cells.get(c);
                // asText prints numbers with Long/Double.toString, so the decimal point is always '.'.
                if (cell.isNumber()) {
                    xml.append("<c r=\"").append(reference(c, row)).append("\"><v>").append(cell.asText()).append("</v></c>");
                } else {
                    inline(xml, reference(c, row), cell.asText());
                }
            }
            xml.append("</row>");
        }
        return xml.append("</sheetData></worksheet>").toString();
    }

    private static void inline(StringBuilder xml, String reference, String text) {
        xml.append("<c r=\"").append(reference).append("\" t=\"inlineStr\"><is><t xml:space=\"preserve\">")
                .append(escape(text)).append("</t></is></c>");
    }

    /** Zero-based column and one-based row to a cell reference: (0, 1) gives A1, (27, 3) gives AB3. */
    private static String reference(int column, int row) {
        StringBuilder letters = new StringBuilder();
        for (int c = column + 1; c > 0; c = (c - 1) / 26) letters.insert(0, (char) ('A' + (c - 1) % 26));
        return letters.append(row).toString();
    }

    /** Escapes markup characters and drops control characters that XML 1.0 cannot hold. */
    private static String escape(String value) {
        StringBuilder out = new StringBuilder();
        for (char ch : (value == null ? "" : value).toCharArray()) {
            if (ch == '&') out.append("&amp;");
            else if (ch == '<') out.append("&lt;");
            else if (ch == '>') out.append("&gt;");
            else if (ch == '"') out.append("&quot;");
            else if (ch >= 0x20 || ch == '\t' || ch == '\n' || ch == '\r') out.append(ch);
        }
        return out.toString();
    }

    private static void entry(ZipOutputStream zip, String name, String content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
