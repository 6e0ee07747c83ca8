/*
 * Defines every value that a panel-saw export column can be filled from, covering constants,
 * project, sheet, part, placement and cut-step data. Each constant carries a lowercase string id
 * for storage and lookup, a Persian title for display, and a flag saying whether the value is
 * numeric. fromId turns a stored id back into a constant, falling back to PART_NAME. toString
 * returns the title, so list widgets show Persian labels while the id is kept for saving.
 */
package com.example.asankabinet.cutmaster.export;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * منابع داده قابل استفاده در یک ستون خروجی اره پنل.
 */
public enum PanelSawField {

    // ---------- مقدار ثابت ----------
    BLANK      ("blank",   "خالی",               false),
    ZERO       ("zero",    "مقدار ثابت 0",        true),
    ONE        ("one",     "مقدار ثابت 1",        true),
    ROW_NO     ("row_no",  "شماره ردیف",         true),

    // ---------- پروژه ----------
    PROJECT_ID  ("project_id",  "شناسه پروژه",   false),
    PROJECT_NAME("project_name","نام پروژه",     false),

    // ---------- ورق ----------
    MATERIAL    ("material",     "جنس / دکور ورق",          false),
    THICKNESS   ("thickness",    "ضخامت ورق",              true),
    SHEET_LENGTH("sheet_length", "طول ورق",                 true),
    SHEET_WIDTH ("sheet_width",  "عرض ورق",                true),
    KERF        ("kerf",         "ضخامت تیغ",             true),
    TRIM_TOP    ("trim_top",     "دوربری بالا",            true),
    TRIM_BOTTOM ("trim_bottom",  "دوربری پایین",          true),
    TRIM_LEFT   ("trim_left",    "دوربری چپ",             true),
    TRIM_RIGHT  ("trim_right",   "دوربری راست",           true),
    USABLE_LENGTH("usable_length","طول مفید ورق",          true),
    USABLE_WIDTH ("usable_width", "عرض مفید ورق",          true),

    // ---------- قطعه ----------
    PART_CODE   ("part_code",   "کد قطعه",                false),
    PART_NAME   ("part_name",   "نام قطعه",               false),
    QUANTITY    ("quantity",    "تعداد",                  true),
    LENGTH      ("length",      "طول قطعه",                 true),
    WIDTH       ("width",       "عرض قطعه",                true),
    AREA_M2     ("area_m2",     "مساحت قطعه (m²)",         true),
    /**
     * Text and code variants come in pairs: the text form is marked non-numeric and the code form
     * numeric, so the same part property can be exported either as words or as a number.
     */
    GRAIN_TEXT  ("grain_text",  "جهت رگه - متن",          false),
    GRAIN_CODE  ("grain_code",  "جهت رگه - کد 0/1/2",      true),
    ROTATE_TEXT ("rotate_text", "اجازه چرخش - متن",        false),
    ROTATE_CODE ("rotate_code", "اجازه چرخش - 0/1",        true),

    EDGE_L1_CODE("edge_l1_code","عملیات ضلع L1 - کد",       true),
    EDGE_L2_CODE("edge_l2_code","عملیات ضلع L2 - کد",       true),
    EDGE_W1_CODE("edge_w1_code","عملیات ضلع W1 - کد",       true),
    EDGE_W2_CODE("edge_w2_code","عملیات ضلع W2 - کد",       true),
    EDGE_L1_SYMBOL("edge_l1_symbol", "علامت ضلع L1",       false),
    EDGE_L2_SYMBOL("edge_l2_symbol", "علامت ضلع L2",       false),
    EDGE_W1_SYMBOL("edge_w1_symbol", "علامت ضلع W1",       false),
    EDGE_W2_SYMBOL("edge_w2_symbol", "علامت ضلع W2",       false),
    EDGE_SUMMARY("edge_summary", "خلاصه چهار ضلع",           false),
    GROOVE_INFO ("groove_info", "اطلاعات شیار",           false),
    HINGE_TEXT  ("hinge_text",  "گازور - متن",            false),
    HINGE_CODE  ("hinge_code",  "گازور - 0/1",            true),
    NOTE        ("note",        "توضیحات",                false),

    // ---------- قرارگیری داخل ورق ----------
    SHEET_NO      ("sheet_no",     "شماره ورق",                  true),
    X             ("x",            "مختصات X",                  true),
    Y             ("y",            "مختصات Y",                  true),
    PLACED_LENGTH ("placed_length","طول قرارگیری",              true),
    PLACED_WIDTH  ("placed_width", "عرض قرارگیری",              true),
    ROTATED_TEXT  ("rotated_text", "چرخیده در نقشه - متن",      false),
    ROTATED_CODE  ("rotated_code", "چرخیده در نقشه - 0/1",      true),

    /**
     * Each id is the constant name in lower case; ids must stay unique, because fromId returns the
     * first match in declaration order.
     */
    CUT_ORDER       ("cut_order",       "اولین شماره مرحله برش قطعه", true),
    CUT_STEP_NO     ("cut_step_no",     "شماره مرحله برش",        true),
    CUT_DIRECTION   ("cut_direction",   "جهت برش",              false),
    CUT_COORDINATE  ("cut_coordinate",    "مختصات لبه\u0654 نهایی برش",  true),
    CUT_IS_TRIM     ("cut_is_trim",     "مرحله\u0654 دوربری - 0/1",  true),
    CUT_LENGTH      ("cut_length",      "طول برش",             true),
    CUT_PIECE_CODE  ("cut_piece_code","کد قطعه مرحله برش",     false);

    /** شناسهٔ داخلی */
    public final String id;

    /** عنوان فارسی */
    public final String titleFa;

    /**
     * آیا این فیلد عدد است؟
     */
    public final boolean numeric;

    /**
     * Stores the three values unchanged; since the fields are public and final, the id, title and
     * flag are fixed for each constant.
     */
    PanelSawField(String id, String titleFa, boolean numeric) {
        this.id       = id;
        this.titleFa  = titleFa;
        this.numeric  = numeric;
    }

    /**
     * Scans values() in declaration order with exact, case-sensitive equals, so "Length" does not
     * match LENGTH.
     */
    public static PanelSawField fromId(String id) {
        if (id != null) {
            for (PanelSawField f : values()) {
                if (f.id.equals(id)) return f;
            }
        }
        // A null, unknown or differently cased id never throws; it yields PART_NAME, so callers
        // cannot tell a missing id from a real "part_name".
        return PART_NAME; // پیش‌فرض
    }

    /** لیست ساده همهٔ گزینه‌ها */
    public static List<PanelSawField> all() {
        // Builds a new list on every call, in declaration order, so a caller may sort or remove
        // entries without affecting other callers.
        ArrayList<PanelSawField> list = new ArrayList<>();
        Collections.addAll(list, values());
        return list;
    }

    /** عنوان فارسی برای نمایش */
    @Override
    public String toString() {
        // Display code that relies on toString shows titleFa; persist id rather than this text or
        // name(), since only id is read back by fromId.
        return titleFa;
    }
}
