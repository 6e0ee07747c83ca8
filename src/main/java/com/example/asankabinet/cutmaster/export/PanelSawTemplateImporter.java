/*
 * Builds an editable export profile from a sample machine file by reading only its header row.
 * importProfile picks a path by file extension: XLSX goes through the ZIP and XML readers, and
 * anything else is decoded as text, with its delimiter detected from the first line. Each header
 * is then matched to a PanelSawField by normalized keyword search. inferScope runs over all
 * headers before scopeField adjusts each column, so the scope decided for the whole file can remap
 * individual fields. All helpers are static and keep no state between calls.
 */
package com.example.asankabinet.cutmaster.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class PanelSawTemplateImporter {
    private PanelSawTemplateImporter() {}

    /**
     * Reads only the header row from CSV/TXT/XLSX. Values are ignored.
     */
    public static PanelSawExportProfile importProfile(InputStream input, String displayName) throws Exception {
        // A null name becomes "sample", which has no known extension, so it takes the text path
        // and is labelled "txt".
        if (displayName == null) displayName = "sample";
        String lower = displayName.toLowerCase(Locale.US);
        List<String> headers;
        String delimiter = ",";
        String encoding = "UTF-8";
        String sourceFormat;
        if (lower.endsWith(".xlsx")) {
            headers = readXlsxHeaders(input);
            sourceFormat = "xlsx";
        } else {
            // Only the first line is used, but the whole stream up to 256 KB is read so the
            // charset guess sees all of it; a larger file fails rather than being cut short.
            byte[] bytes = readLimited(input, 256 * 1024);
            Charset charset = guessCharset(bytes);
            encoding = charset.name();
            // The BOM is stripped before decoding so it does not end up inside the first header
            // cell.
            String text = charset.decode(java.nio.ByteBuffer.wrap(stripUtf8Bom(bytes))).toString();
            String firstLine = firstLine(text);
            delimiter = detectDelimiter(firstLine);
            headers = parseDelimited(firstLine, delimiter);
            sourceFormat = lower.endsWith(".csv") ? "csv" : "txt";
        }
        // The text path always yields at least one cell, because an empty line parses to a single
        // empty string; in practice this only fires for an XLSX whose first row is missing or has
        // no cells.
        if (headers.isEmpty()) throw new IllegalArgumentException("سطر عنوان در فایل نمونه پیدا نشد");

        PanelSawExportProfile profile = new PanelSawExportProfile();
        profile.id = "custom_imported";
        profile.custom = true;
        profile.name = "قالب واردشده • " + baseName(displayName);
        profile.brand = "قالب نمونه دستگاه";
        profile.note = "عنوان ستون\u200Cها از فایل نمونه خوانده شد. نگاشت هر ستون را بررسی کنید و سپس قالب را ذخیره کنید.";
        profile.format = sourceFormat;
        profile.scope = inferScope(headers);
        profile.delimiter = delimiter;
        profile.charset = encoding;
        // A BOM is requested only when the detected encoding is UTF-8; the windows-1256 fallback
        // never gets one.
        profile.utf8Bom = "UTF-8".equalsIgnoreCase(encoding);
        for (String h : headers) {
            String label = h == null ? "" : h.trim();
            // Blank headers still produce a column so column positions line up with the sample
            // file.
            if (label.isEmpty()) label = "Column";
            profile.columns.add(new PanelSawExportProfile.Column(label, scopeField(label, profile.scope).id));
        }
        return profile;
    }

    /**
     * In layout scope, size and rotation fields are mapped to their placed variants, because
     * layout rows describe parts as laid out on the sheet.
     */
    private static PanelSawField scopeField(String label, String scope) {
        PanelSawField field = guessField(label);
        if ("layout".equals(scope)) {
            if (field == PanelSawField.LENGTH) return PanelSawField.PLACED_LENGTH;
            if (field == PanelSawField.WIDTH) return PanelSawField.PLACED_WIDTH;
            if (field == PanelSawField.ROTATE_CODE) return PanelSawField.ROTATED_CODE;
        }
        return field;
    }

    /**
     * Scans every ZIP entry once, keeping the shared string table and the worksheet whose name
     * sorts lowest as a string, so sheet1.xml wins over sheet2.xml. Entries can arrive in any
     * order, so a later, lower-sorting sheet replaces data read earlier.
     */
    private static List<String> readXlsxHeaders(InputStream input) throws Exception {
        ZipInputStream zip = new ZipInputStream(input);
        ZipEntry entry;
        byte[] sheet = null;
        byte[] shared = null;
        String selectedSheetName = null;
        while ((entry = zip.getNextEntry()) != null) {
            String name = entry.getName();
            if ("xl/sharedStrings.xml".equals(name)) {
                shared = readEntry(zip, 4 * 1024 * 1024);
            } else if (name.startsWith("xl/worksheets/sheet") && name.endsWith(".xml")
                && (selectedSheetName == null || name.compareTo(selectedSheetName) < 0)) {
                selectedSheetName = name;
                sheet = readEntry(zip, 8 * 1024 * 1024);
            }
            zip.closeEntry();
        }
        if (sheet == null) throw new IllegalArgumentException("Worksheet در فایل XLSX پیدا نشد");
        List<String> strings = shared == null ? new ArrayList<String>() : parseSharedStrings(shared);
        Document doc = parseXml(sheet);
        NodeList rows = doc.getElementsByTagName("row");
        // Only the first row element in document order is read, whatever its r attribute says.
        if (rows.getLength() == 0) return new ArrayList<String>();
        Element first = (Element) rows.item(0);
        NodeList cells = first.getElementsByTagName("c");
        Map<Integer, String> cellsByColumn = new HashMap<Integer, String>();
        int maxColumn = -1;
        for (int i = 0; i < cells.getLength(); i++) {
            Element cell = (Element) cells.item(i);
            // The position within the row is the fallback when the cell reference is absent or has
            // no column letters.
            int column = columnIndex(cell.getAttribute("r"), i);
            String type = cell.getAttribute("t");
            String value = "";
            if ("inlineStr".equals(type)) {
                NodeList texts = cell.getElementsByTagName("t");
                StringBuilder sb = new StringBuilder();
                for (int t = 0; t < texts.getLength(); t++) sb.append(texts.item(t).getTextContent());
                value = sb.toString();
            } else {
                NodeList values = cell.getElementsByTagName("v");
                if (values.getLength() > 0) value = values.item(0).getTextContent();
                if ("s".equals(type)) {
                    try {
                        int shareIndex = Integer.parseInt(value);
                        // An index that is out of range or not a number leaves the raw value text
                        // as the header.
                        if (shareIndex >= 0 && shareIndex < strings.size()) value = strings.get(shareIndex);
                    } catch (Exception ignored) {}
                }
            }
            cellsByColumn.put(column, value);
            maxColumn = Math.max(maxColumn, column);
        }
        List<String> headers = new ArrayList<String>();
        // Gaps in column letters are filled with empty strings, so a row holding only A1 and C1
        // yields three headers with the middle one blank.
        for (int c = 0; c <= maxColumn; c++) headers.add(cellsByColumn.getOrDefault(c, ""));
        return headers;
    }

    private static List<String> parseSharedStrings(byte[] xml) throws Exception {
        Document doc = parseXml(xml);
        NodeList items = doc.getElementsByTagName("si");
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            NodeList texts = item.getElementsByTagName("t");
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < texts.getLength(); j++) sb.append(texts.item(j).getTextContent());
            out.add(sb.toString());
        }
        return out;
    }

    /**
     * DOCTYPE declarations and external entities are refused. Each feature is set inside its own
     * try because not every parser supports it, and the entity resolver plus the post-parse
     * DOCTYPE check still apply when a feature is unsupported.
     */
    private static Document parseXml(byte[] bytes) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        try { factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (Exception ignored) {}
        try { factory.setFeature("http://xml.org/sax/features/external-general-entities", false); } catch (Exception ignored) {}
        try { factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); } catch (Exception ignored) {}
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver((publicId, systemId) -> { throw new SAXException("External entities are not allowed"); });
        Document doc = builder.parse(new ByteArrayInputStream(bytes));
        if (doc.getDoctype() != null) throw new IllegalArgumentException("DOCTYPE is not allowed");
        return doc;
    }

    /**
     * Converts the letters of a cell reference to a zero-based column in base 26, stopping at the
     * first digit. For example, "AB12" gives A=1 and then 1*26+2=28, which returns 27. A result
     * above 16384 throws.
     */
    private static int columnIndex(String reference, int fallback) {
        if (reference == null || reference.isEmpty()) return fallback;
        int value = 0;
        for (int i = 0; i < reference.length(); i++) {
            char ch = Character.toUpperCase(reference.charAt(i));
            if (ch < 'A' || ch > 'Z') break;
            value = value * 26 + (ch - 'A' + 1);
            if (value > 16384) throw new IllegalArgumentException("Invalid XLSX column");
        }
        return value > 0 ? value - 1 : fallback;
    }

    /**
     * Step fields win over coordinates: a header set that has both X/Y and a cut step column is
     * scoped as cut_steps.
     */
    private static String inferScope(List<String> headers) {
        boolean steps = false;
        boolean x = false;
        boolean y = false;
        for (String header : headers) {
            PanelSawField field = guessField(header);
            if (field == PanelSawField.X) x = true;
            if (field == PanelSawField.Y) y = true;
            if (field == PanelSawField.CUT_STEP_NO || field == PanelSawField.CUT_LENGTH) steps = true;
        }
        if (steps) return "cut_steps";
        if (x && y) return "layout";
        return "parts";
    }

    /**
     * Rules are tried in order and the first match wins, so specific phrases must come before the
     * broader keywords they contain. For example, "cutlength" must be checked before "length" to
     * avoid becoming LENGTH. Any header that matches no rule becomes NOTE.
     */
    public static PanelSawField guessField(String rawHeader) {
        String h = normalize(rawHeader);
        if (has(h, "cutlength", "sawlength", "طولبرش")) return PanelSawField.CUT_LENGTH;
        if (has(h, "sheetno", "boardno", "panelno", "شمارهورق")) return PanelSawField.SHEET_NO;
        if (has(h, "cutcoordinate", "sawposition", "موقعیتتیغ")) return PanelSawField.CUT_COORDINATE;
        // ROW_NO requires an exact whole-header match, because short keys like "no" would
        // otherwise match inside many other headers.
        if (h.matches("(row|rowno|no|index|ردیف)")) return PanelSawField.ROW_NO;
        if (has(h, "project", "job", "order", "پروژه", "سفارش")) return PanelSawField.PROJECT_NAME;
        // Code and name columns of other fields, such as "Grain Code" or "Material Name", must
        // come before the broad "code" and "name" keywords of the part code and part name rules.
        if (has(h, "grain", "texture", "رگه")) return PanelSawField.GRAIN_CODE;
        if (has(h, "rotate", "rotation", "turn", "چرخش")) return PanelSawField.ROTATE_CODE;
        if (has(h, "hinge", "gazor", "گازور")) return PanelSawField.HINGE_CODE;
        if (has(h, "materialcode", "materialname", "کدجنس")) return PanelSawField.MATERIAL;
        if (has(h, "partcode", "partno", "partnumber", "code", "itemcode", "کدقطعه", "کد")) return PanelSawField.PART_CODE;
        if (has(h, "partname", "description", "desc", "name", "نامقطعه", "شرح")) return PanelSawField.PART_NAME;
        if (has(h, "quantity", "qty", "count", "pcs", "تعداد")) return PanelSawField.QUANTITY;
        // Single letters such as "l" and "w" are compared exactly, because a substring test on one
        // letter would match almost any header.
        if (h.equals("l") || has(h, "length", "len", "طول")) return PanelSawField.LENGTH;
        if (h.equals("w") || has(h, "width", "wid", "عرض")) return PanelSawField.WIDTH;
        if (has(h, "thickness", "thick", "thk", "ضخامت")) return PanelSawField.THICKNESS;
        if (has(h, "material", "decor", "board", "sheettype", "جنس", "رنگ")) return PanelSawField.MATERIAL;
        if (h.equals("l1") || has(h, "edgel1")) return PanelSawField.EDGE_L1_SYMBOL;
        if (h.equals("l2") || has(h, "edgel2")) return PanelSawField.EDGE_L2_SYMBOL;
        if (h.equals("w1") || has(h, "edgew1")) return PanelSawField.EDGE_W1_SYMBOL;
        if (h.equals("w2") || has(h, "edgew2")) return PanelSawField.EDGE_W2_SYMBOL;
        if (has(h, "edge", "band", "لبه", "نوار")) return PanelSawField.EDGE_SUMMARY;
        if (has(h, "groove", "slot", "شیار")) return PanelSawField.GROOVE_INFO;
        if (has(h, "sheetno", "boardno", "panelno", "شمارهورق")) return PanelSawField.SHEET_NO;
        if (h.equals("x") || has(h, "posx", "positionx", "coordinatex")) return PanelSawField.X;
        if (h.equals("y") || has(h, "posy", "positiony", "coordinatey")) return PanelSawField.Y;
        if (has(h, "cutstep", "stepno", "step", "مرحلهبرش")) return PanelSawField.CUT_STEP_NO;
        if (has(h, "cutlength", "sawlength", "طولبرش")) return PanelSawField.CUT_LENGTH;
        if (has(h, "cutdirection", "direction", "جهتبرش")) return PanelSawField.CUT_DIRECTION;
        if (has(h, "cutcoordinate", "sawposition", "موقعیتتیغ")) return PanelSawField.CUT_COORDINATE;
        if (has(h, "note", "remark", "comment", "توضیح", "یادداشت")) return PanelSawField.NOTE;
        return PanelSawField.NOTE;
    }

    /**
     * Needles are normalized the same way as headers, so keywords can be written with spaces or
     * punctuation and still match.
     */
    private static boolean has(String h, String... needles) {
        for (String n : needles) if (h.contains(normalize(n))) return true;
        return false;
    }

    /**
     * Lowercases the text, removes whitespace and common separators, and folds Arabic yeh and kaf
     * to their Persian forms so both spellings match. For example, "Part_No." becomes "partno".
     */
    private static String normalize(String value) {
        return (value == null ? "" : value).toLowerCase(Locale.US)
            .replaceAll("[\\s_\\-./\\\\():]+", "")
            .replace("\u064a", "\u06cc")
            .replace("\u0643", "\u06a9");
    }

    /**
     * Handles both LF and CRLF line endings; a lone CR does not end a line here.
     */
    private static String firstLine(String text) {
        if (text == null) return "";
        int n = text.indexOf('\n');
        String line = n >= 0 ? text.substring(0, n) : text;
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    /**
     * Counts every candidate outside quotes, and the highest count wins. Ties go to the earlier
     * candidate in the array, so "a;b,c" gives ";". A line with no delimiters at all also gives
     * ";", because its count of 0 beats the starting -1.
     */
    private static String detectDelimiter(String line) {
        String best = ",";
        int bestCount = -1;
        for (String d : new String[]{";", ",", "\t", "|"}) {
            int c = countOutsideQuotes(line, d.charAt(0));
            if (c > bestCount) {
                bestCount = c;
                best = d;
            }
        }
        return best;
    }

    private static int countOutsideQuotes(String line, char delimiter) {
        int count = 0;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '"') {
                // A doubled quote inside a quoted field is an escaped quote and must not end the
                // quoted span.
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') { i++; continue; }
                quoted = !quoted;
            } else if (!quoted && ch == delimiter) count++;
        }
        return count;
    }

    /**
     * Splits one line by RFC-4180-style quoting: quotes toggle quoted mode and never appear in the
     * output, and a doubled quote inside quotes adds one literal quote. For example, "a,""b""",c
     * produces the cells a,"b" and c.
     */
    private static List<String> parseDelimited(String line, String delimiterText) {
        List<String> out = new ArrayList<String>();
        char delimiter = delimiterText.charAt(0);
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '"') {
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    cell.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (!quoted && ch == delimiter) {
                out.add(cell.toString());
                cell.setLength(0);
            } else {
                cell.append(ch);
            }
        }
        // The final cell is always added, so a trailing delimiter gives a last empty cell and an
        // empty line gives one empty cell.
        out.add(cell.toString());
        return out;
    }

    /**
     * Strict UTF-8 decoding of the whole buffer decides the charset: any malformed sequence
     * switches to windows-1256, and UTF-8 is used again only if that charset is unavailable.
     */
    private static Charset guessCharset(byte[] bytes) {
        byte[] clean = stripUtf8Bom(bytes);
        try {
            StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(java.nio.ByteBuffer.wrap(clean));
            return StandardCharsets.UTF_8;
        } catch (CharacterCodingException ignored) {
            try { return Charset.forName("windows-1256"); } catch (Exception ignored2) { return StandardCharsets.UTF_8; }
        }
    }

    private static byte[] stripUtf8Bom(byte[] bytes) {
        if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
            byte[] out = new byte[bytes.length - 3];
            System.arraycopy(bytes, 3, out, 0, out.length);
            return out;
        }
        return bytes;
    }

    private static byte[] readEntry(InputStream input, int maxBytes) throws Exception {
        return readLimited(input, maxBytes);
    }

    /**
     * Throws as soon as the running total passes the limit, so no more than one extra buffer
     * beyond the cap is read before failing. The stream is not closed here.
     */
    private static byte[] readLimited(InputStream input, int maxBytes) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int total = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
            total += read;
            if (total > maxBytes) throw new IllegalArgumentException("فایل نمونه بیش از حد بزرگ است");
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Drops any directory part and then the last extension, so "C:\\jobs\\cut.list.csv" becomes
     * "cut.list". A name whose only dot is at index 0, such as ".csv", is kept whole.
     */
    private static String baseName(String name) {
        if (name == null) name = "sample";
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0) name = name.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
