/*
 * Builds the built-in panel saw export profiles: each maps spreadsheet or text column titles to
 * field ids and records file format, delimiter, encoding and scope. Each preset is built through
 * base, which sets identity, format and the default "parts" scope, and then columns adds its cells
 * made by c. A few presets start from a copy of the generic Excel profile and overwrite only some
 * fields. defaults gathers twelve presets in a fixed order, while blankCustom stays outside that
 * list as the seed for a user template. Each method builds a new profile on every call.
 */
package com.example.asankabinet.cutmaster.export;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static-only holder; the private constructor blocks instantiation.
 */
public final class PanelSawPresetFactory {
    private PanelSawPresetFactory() { }

    /**
     * Returns a new mutable list of twelve freshly built profiles in this order; blankCustom is
     * deliberately not among them. Because every entry is a new object, editing one caller's list
     * or profiles cannot change another call's result.
     */
    public static List<PanelSawExportProfile> defaults() {
        List<PanelSawExportProfile> profiles = new ArrayList<>();
        profiles.add(genericExcel());
        profiles.add(homag());
        profiles.add(scm());
        profiles.add(kdt());
        profiles.add(holzher());
        profiles.add(biesse());
        profiles.add(schelling());
        profiles.add(giben());
        profiles.add(mayer());
        profiles.add(genericCsv());
        profiles.add(layoutExcel());
        profiles.add(cutStepsExcel());
        return profiles;
    }

    /**
     * Widest parts preset with fifteen columns. genericCsv and blankCustom both derive from it, so
     * adding or removing a column here changes those two as well.
     */
    public static PanelSawExportProfile genericExcel() {
        PanelSawExportProfile p = base("generic_xlsx", "Excel عمومی پانل‌بر", "عمومی", "xlsx");
        p.note = "پیشنهاد اصلی برای دستگاه‌ها و نرم‌افزارهایی که Excel می‌گیرند؛ ستون‌ها قابل تغییر و ذخیره به‌عنوان قالب اختصاصی هستند.";
        columns(p,
                c("PartCode", PanelSawField.PART_CODE),
                c("PartName", PanelSawField.PART_NAME),
                c("Length", PanelSawField.LENGTH),
                c("Width", PanelSawField.WIDTH),
                c("Qty", PanelSawField.QUANTITY),
                c("Thickness", PanelSawField.THICKNESS),
                c("Material", PanelSawField.MATERIAL),
                c("Grain", PanelSawField.GRAIN_CODE),
                c("Rotate", PanelSawField.ROTATE_CODE),
                c("L1", PanelSawField.EDGE_L1_SYMBOL),
                c("L2", PanelSawField.EDGE_L2_SYMBOL),
                c("W1", PanelSawField.EDGE_W1_SYMBOL),
                c("W2", PanelSawField.EDGE_W2_SYMBOL),
                c("Groove", PanelSawField.GROOVE_INFO),
                c("Note", PanelSawField.NOTE));
        return p;
    }

    /**
     * Copies a newly built generic Excel profile, so it keeps the same fifteen columns, brand and
     * "parts" scope. Only id, name, format and note change. The delimiter is not set here, so it
     * stays at whatever PanelSawExportProfile gives by default.
     */
    public static PanelSawExportProfile genericCsv() {
        PanelSawExportProfile p = genericExcel().copy();
        p.id = "generic_csv";
        p.name = "CSV عمومی پانل‌بر";
        p.format = "csv";
        p.note = "CSV استاندارد با امکان انتخاب جداکننده و Encoding؛ مناسب کنترلرها و نرم‌افزارهای قدیمی‌تر.";
        return p;
    }

    /**
     * Ten columns; edge and groove data go into two generic info columns as an edge summary and
     * groove text.
     */
    public static PanelSawExportProfile homag() {
        PanelSawExportProfile p = base("homag_cutrite", "HOMAG / HOLZMA • Cut Rite", "HOMAG / HOLZMA", "xlsx");
        p.note = "قالب Excel قابل Mapping برای Cut Rite؛ اگر Mapping کارگاه متفاوت است، ستون‌ها را همین‌جا مطابق Import Wizard تنظیم و ذخیره کنید.";
        columns(p,
                c("PartNo", PanelSawField.PART_CODE),
                c("Description", PanelSawField.PART_NAME),
                c("Length", PanelSawField.LENGTH),
                c("Width", PanelSawField.WIDTH),
                c("Quantity", PanelSawField.QUANTITY),
                c("Material", PanelSawField.MATERIAL),
                c("Thickness", PanelSawField.THICKNESS),
                c("Grain", PanelSawField.GRAIN_CODE),
                c("Info1", PanelSawField.EDGE_SUMMARY),
                c("Info2", PanelSawField.GROOVE_INFO));
        return p;
    }

    /**
     * Ten columns; unlike the previous preset it adds the rotate code and puts edges in a single
     * summary column, with no groove column.
     */
    public static PanelSawExportProfile scm() {
        PanelSawExportProfile p = base("scm_maestro", "SCM / Gabbiani • Maestro", "SCM / Gabbiani", "xlsx");
        p.note = "قالب ورودی Excel/CSV قابل تنظیم برای خانواده Maestro/Optiwise.";
        columns(p,
                c("Code", PanelSawField.PART_CODE),
                c("Description", PanelSawField.PART_NAME),
                c("Length", PanelSawField.LENGTH),
                c("Width", PanelSawField.WIDTH),
                c("Quantity", PanelSawField.QUANTITY),
                c("Material", PanelSawField.MATERIAL),
                c("Thickness", PanelSawField.THICKNESS),
                c("Grain", PanelSawField.GRAIN_CODE),
                c("Rotate", PanelSawField.ROTATE_CODE),
                c("Edges", PanelSawField.EDGE_SUMMARY));
        return p;
    }

    /**
     * Eight columns, and the part code comes last rather than first, so column order is not the
     * same across presets.
     */
    public static PanelSawExportProfile kdt() {
        PanelSawExportProfile p = base("kdt_precut", "KDT • PreCut Excel", "KDT", "xlsx");
        p.note = "قالب ساده Excel برای Import Cut List در PreCut؛ در صورت تفاوت نسخه دستگاه، ترتیب ستون‌ها قابل شخصی‌سازی است.";
        columns(p,
                c("Name", PanelSawField.PART_NAME),
                c("Length", PanelSawField.LENGTH),
                c("Width", PanelSawField.WIDTH),
                c("Qty", PanelSawField.QUANTITY),
                c("Material", PanelSawField.MATERIAL),
                c("Thickness", PanelSawField.THICKNESS),
                c("Grain", PanelSawField.GRAIN_CODE),
                c("Code", PanelSawField.PART_CODE));
        return p;
    }

    /**
     * CSV preset with eight columns.
     */
    public static PanelSawExportProfile holzher() {
        PanelSawExportProfile p = base("holzher_csv", "HOLZ-HER • CSV", "HOLZ-HER", "csv");
        // Overrides the profile's default delimiter with a semicolon; the following CSV presets
        // set the same delimiter separately.
        p.delimiter = ";";
        p.note = "قالب CSV قابل Mapping؛ جداکننده، Encoding و نام ستون‌ها قابل تغییر است.";
        columns(p,
                c("Part", PanelSawField.PART_CODE),
                c("Name", PanelSawField.PART_NAME),
                c("Length", PanelSawField.LENGTH),
                c("Width", PanelSawField.WIDTH),
                c("Qty", PanelSawField.QUANTITY),
                c("Material", PanelSawField.MATERIAL),
                c("Thickness", PanelSawField.THICKNESS),
                c("Grain", PanelSawField.GRAIN_CODE));
        return p;
    }

    /**
     * Same eight fields as the previous preset, under different header titles, and also with a
     * semicolon delimiter.
     */
    public static PanelSawExportProfile biesse() {
        PanelSawExportProfile p = base("biesse_flexible", "Biesse / Selco • ورودی قابل تنظیم", "Biesse / Selco", "csv");
        p.delimiter = ";";
        p.note = "خروجی لیست عمومی برای Import/Mapping. فرمت‌های Native اختصاصی Biesse باید با نمونه فایل واقعی همان کنترلر تطبیق داده شوند.";
        columns(p,
                c("Code", PanelSawField.PART_CODE),
                c("Description", PanelSawField.PART_NAME),
                c("Length", PanelSawField.LENGTH),
                c("Width", PanelSawField.WIDTH),
                c("Quantity", PanelSawField.QUANTITY),
                c("Material", PanelSawField.MATERIAL),
                c("Thickness", PanelSawField.THICKNESS),
                c("Grain", PanelSawField.GRAIN_CODE));
        return p;
    }

    /**
     * Eight-column CSV preset; only the part-code header differs from the one before it.
     */
    public static PanelSawExportProfile schelling() {
        PanelSawExportProfile p = base("ima_schelling", "IMA Schelling • FlexImport CSV", "IMA Schelling", "csv");
        p.delimiter = ";";
        p.note = "CSV قابل تنظیم برای جریان‌های FlexImport؛ قالب را می‌توانید دقیقاً مطابق فایل نمونه کارگاه ذخیره کنید.";
        columns(p,
                c("ID", PanelSawField.PART_CODE),
                c("Description", PanelSawField.PART_NAME),
                c("Length", PanelSawField.LENGTH),
                c("Width", PanelSawField.WIDTH),
                c("Quantity", PanelSawField.QUANTITY),
                c("Material", PanelSawField.MATERIAL),
                c("Thickness", PanelSawField.THICKNESS),
                c("Grain", PanelSawField.GRAIN_CODE));
        return p;
    }

    /**
     * Seven columns; this preset has no thickness column.
     */
    public static PanelSawExportProfile giben() {
        PanelSawExportProfile p = base("giben_excel", "Giben • Excel قابل Mapping", "Giben", "xlsx");
        p.note = "قالب Excel عمومی برای Mapping در نرم‌افزار کارگاه؛ ستون‌ها و ترتیب آن‌ها قابل ذخیره هستند.";
        columns(p,
                c("Code", PanelSawField.PART_CODE),
                c("Description", PanelSawField.PART_NAME),
                c("Length", PanelSawField.LENGTH),
                c("Width", PanelSawField.WIDTH),
                c("Qty", PanelSawField.QUANTITY),
                c("Material", PanelSawField.MATERIAL),
                c("Grain", PanelSawField.GRAIN_CODE));
        return p;
    }

    /**
     * Text-format preset with six columns; description comes after quantity instead of after the
     * code.
     */
    public static PanelSawExportProfile mayer() {
        PanelSawExportProfile p = base("mayer_ascii", "Mayer • CSV / ASCII", "Mayer", "txt");
        // Tab separator, so "txt" output is tab-delimited rather than comma- or
        // semicolon-separated.
        p.delimiter = "\t";
        p.charset = "UTF-8";
        // The charset and the BOM flag are both set, so the text file is written as UTF-8 and
        // marked with a byte-order mark.
        p.utf8Bom = true;
        p.note = "فایل متنی جدولی برای کنترلرهایی که ASCII/Text Import دارند؛ Encoding و Separator قابل تغییر است.";
        columns(p,
                c("Code", PanelSawField.PART_CODE),
                c("Length", PanelSawField.LENGTH),
                c("Width", PanelSawField.WIDTH),
                c("Qty", PanelSawField.QUANTITY),
                c("Description", PanelSawField.PART_NAME),
                c("Material", PanelSawField.MATERIAL));
        return p;
    }

    /**
     * Placement export: one row per placed part, with sheet number, X and Y position, placed size,
     * rotation flag and cut order.
     */
    public static PanelSawExportProfile layoutExcel() {
        PanelSawExportProfile p = base("layout_xlsx", "Excel نقشه چیدمان آسان کابینت", "خروجی چیدمان", "xlsx");
        // Must come after base, which has just set scope to "parts"; the scope value picks which
        // data set the columns read from.
        p.scope = "layout";
        p.note = "مختصات دقیق همان چیدمان Cut Master؛ مناسب اتصال سفارشی یا تبدیل توسط نرم‌افزار واسط دستگاه.";
        columns(p,
                c("SheetNo", PanelSawField.SHEET_NO),
                c("PartCode", PanelSawField.PART_CODE),
                c("PartName", PanelSawField.PART_NAME),
                c("X", PanelSawField.X),
                c("Y", PanelSawField.Y),
                c("Length", PanelSawField.PLACED_LENGTH),
                c("Width", PanelSawField.PLACED_WIDTH),
                c("Rotated", PanelSawField.ROTATED_CODE),
                c("CutOrder", PanelSawField.CUT_ORDER),
                c("Edges", PanelSawField.EDGE_SUMMARY));
        return p;
    }

    /**
     * Cut-sequence export: one row per cut step, giving direction, coordinate, length and the code
     * of the piece produced.
     */
    public static PanelSawExportProfile cutStepsExcel() {
        PanelSawExportProfile p = base("cutsteps_xlsx", "Excel مراحل برش", "خروجی مراحل", "xlsx");
        // Overrides the "parts" scope from base, as in layoutExcel.
        p.scope = "cut_steps";
        p.note = "ترتیب مرحله‌به‌مرحله برش‌های محاسبه‌شده توسط Cut Master.";
        columns(p,
                c("SheetNo", PanelSawField.SHEET_NO),
                c("Step", PanelSawField.CUT_STEP_NO),
                c("Direction", PanelSawField.CUT_DIRECTION),
                c("Coordinate", PanelSawField.CUT_COORDINATE),
                c("CutLength", PanelSawField.CUT_LENGTH),
                c("PartCode", PanelSawField.CUT_PIECE_CODE));
        return p;
    }

    /**
     * Starts from a copy of the generic Excel profile, so a new custom template begins with its
     * fifteen columns. Every call returns the same id "custom_new"; assigning a distinct id is
     * left to the caller before saving.
     */
    public static PanelSawExportProfile blankCustom() {
        PanelSawExportProfile p = genericExcel().copy();
        p.id = "custom_new";
        p.name = "قالب سفارشی جدید";
        p.brand = "سفارشی";
        // Marks the profile as user-defined, which sets it apart from the built-in presets above.
        p.custom = true;
        p.note = "نام، ترتیب و محتوای ستون‌ها را خودتان تعیین کنید و قالب را برای دفعات بعد ذخیره کنید.";
        return p;
    }

    /**
     * Common constructor for presets. It fills id, name, brand and format and defaults scope to
     * "parts"; the caller then adds columns and any delimiter, charset or scope override.
     */
    private static PanelSawExportProfile base(String id, String name, String brand, String format) {
        PanelSawExportProfile p = new PanelSawExportProfile();
        p.id = id;
        p.name = name;
        p.brand = brand;
        p.format = format;
        p.scope = "parts";
        return p;
    }

    /**
     * Stores the field's string id rather than the enum constant, so a saved profile refers to the
     * field by id; the title becomes the column header.
     */
    private static PanelSawExportProfile.Column c(String title, PanelSawField field) {
        return new PanelSawExportProfile.Column(title, field.id);
    }

    /**
     * Appends in argument order, so a preset's column order is exactly the order of its c calls. A
     * second call would add to the existing columns rather than replace them.
     */
    private static void columns(PanelSawExportProfile p, PanelSawExportProfile.Column... columns) {
        p.columns.addAll(Arrays.asList(columns));
    }
}
