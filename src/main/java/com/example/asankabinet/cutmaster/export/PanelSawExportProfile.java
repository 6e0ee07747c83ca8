package com.example.asankabinet.cutmaster.export;

import java.util.ArrayList;
import java.util.List;

/**
 * A reusable export profile — what columns to emit, in what order, under what headers,
 * in which container format / delimiter / encoding / unit. NOT a machine profile: it says
 * nothing about a CNC controller.
 */
public class PanelSawExportProfile {

    public static final String FORMAT_XLSX = "xlsx";
    public static final String FORMAT_CSV = "csv";
    public static final String FORMAT_TXT = "txt";

    public static final String SCOPE_PARTS = "parts";
    public static final String SCOPE_EXPANDED = "expanded";
    public static final String SCOPE_LAYOUT = "layout";
    public static final String SCOPE_CUT_STEPS = "cut_steps";
    public static final String SCOPE_COMPLETE = "complete";

    public static final String UNIT_MM = "mm";
    public static final String UNIT_CM = "cm";

    public static final class Column {
        public String fieldId;
        /** User-editable header caption (may differ from the field's default). */
        public String header;

        public Column(String header, String fieldId) {
            this.header = header == null ? "" : header;
            // A null field id becomes the part-name field. A null header becomes empty, which the
            // exporter replaces with the field's titleFa.
            this.fieldId = fieldId == null ? PanelSawField.PART_NAME.id : fieldId;
        }

        public Column copy() {
            return new Column(header, fieldId);
        }
    }

    public String id = "";
    public String name = "";
    public String brand = "";
    public String note = "";
    public boolean custom;

    /**
     * Ignored for the complete scope, which always writes xlsx.
     */
    public String format = FORMAT_XLSX; // xlsx | csv | txt
    public String scope = SCOPE_PARTS;  // parts | expanded | layout | cut_steps | complete
    public String unit = UNIT_MM;       // final display unit for dimensions
    /**
     * The two characters \t stand for a tab. Null or empty falls back to a comma when writing.
     */
    public String delimiter = ",";      // csv / txt only
    public String charset = "UTF-8";
    public boolean utf8Bom = true;      // only meaningful for UTF-8
    public boolean includeHeader = true;
    public boolean quoteAll = false;
    public String decimalSeparator = "."; // "." or ","

    public final List<Column> columns = new ArrayList<>();

    /**
     * Deep copy: every column is copied too, so editing the copy's columns never changes this
     * profile.
     */
    public PanelSawExportProfile copy() {
        PanelSawExportProfile p = new PanelSawExportProfile();
        p.id = id;
        p.name = name;
        p.brand = brand;
        p.note = note;
        p.custom = custom;
        p.format = format;
        p.scope = scope;
        p.unit = unit;
        p.delimiter = delimiter;
        p.charset = charset;
        p.utf8Bom = utf8Bom;
        p.includeHeader = includeHeader;
        p.quoteAll = quoteAll;
        p.decimalSeparator = decimalSeparator;
        for (Column c : columns) {
            p.columns.add(c.copy());
        }
        return p;
    }

    @Override
    public String toString() {
        return name;
    }
}
