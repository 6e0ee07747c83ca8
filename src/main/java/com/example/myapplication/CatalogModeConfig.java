/*
 * Defines the dynamic form fields for catalog listings and the Persian display text for their keys
 * and values. The static fields method builds a fresh list of Field descriptors for one mode (real
 * estate, vehicle, restaurant or accommodation), falling back to a general product list for any
 * other mode or null. fromServer builds the same Field objects from a JSON array and checks each
 * server label against labelForKey. labelForKey searches every mode's list built by fields, so
 * both depend on the same definitions. persianValue translates common English status tokens,
 * independently of the field lists.
 */
package com.example.myapplication;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only holder with a private constructor; all state lives in the immutable Field objects
 * that each call creates.
 */
public final class CatalogModeConfig {
    /**
     * Immutable descriptor for one form field. The type string drives the derived numeric and
     * multiline flags, and the visibility and dependency members are stored as given, with nothing
     * here checking or combining them.
     */
    public static final class Field {
        public final String key;
        public final String label;
        public final String type;
        public final boolean required;
        /**
         * Null when the field has no fixed choices; an empty array still counts as non-null, which
         * matters for the short constructor's select detection.
         */
        public final String[] options;
        public final String unit;
        public final boolean numeric;
        public final boolean multiline;
        /**
         * Together with visibleWhenValues, names another field's key and the values under which
         * this field applies; both stay null for fields built by the local helpers other than
         * visible.
         */
        public final String visibleWhenKey;
        public final String[] visibleWhenValues;
        public final String dependsOnKey;
        /**
         * Map from a value of the dependsOnKey field to the options offered for that value; only
         * fromServer fills it, and local definitions leave it null.
         */
        public final Map<String, String[]> optionsByValue;

        /**
         * Shorthand constructor that picks the type by precedence: decimal wins over multiline,
         * which wins over options, else text. For example decimal=true with options given still
         * yields "decimal", and options of length zero yields "select". Fields built this way are
         * never required and have an empty unit.
         */
        Field(String key, String label, boolean decimal, boolean multiline, String[] options) {
            this(
                    key,
                    label,
                    decimal ? "decimal" : multiline ? "multiline" : options != null ? "select" : "text",
                    false,
                    options,
                    "",
                    null,
                    null,
                    null,
                    null);
        }

        Field(String key,
              String label,
              String type,
              boolean required,
              String[] options,
              String unit,
              String visibleWhenKey,
              String[] visibleWhenValues,
              String dependsOnKey,
              Map<String, String[]> optionsByValue) {
            this.key = key;
            this.label = label;
            this.type = type;
            this.required = required;
            this.options = options;
            // A null unit becomes the empty string, so callers can read unit without a null check.
            this.unit = unit == null ? "" : unit;
            // Only integer, decimal and currency count as numeric; "year" and "time" types, used
            // by vehicle and accommodation fields, are not numeric here.
            this.numeric = "integer".equals(type) || "decimal".equals(type) || "currency".equals(type);
            this.multiline = "multiline".equals(type);
            // The arrays and map are stored by reference, so any later change to the caller's
            // array shows through this Field.
            this.visibleWhenKey = visibleWhenKey;
            this.visibleWhenValues = visibleWhenValues;
            this.dependsOnKey = dependsOnKey;
            this.optionsByValue = optionsByValue;
        }
    }

    private CatalogModeConfig() {
    }

    private static Field f(String key, String label) {
        return new Field(key, label, false, false, null);
    }

    private static Field d(String key, String label) {
        return new Field(key, label, true, false, null);
    }

    private static Field t(String key, String label) {
        return new Field(key, label, false, true, null);
    }

    /**
     * With no varargs the options array is empty but non-null, so the resulting Field still gets
     * type "select".
     */
    private static Field c(String key, String label, String... options) {
        return new Field(key, label, false, false, options);
    }

    /**
     * Resolves a display label for a key. Each call rebuilds up to five field lists, so the cost
     * grows with the catalog size. When a key exists in several modes, the first mode in the loop
     * order wins; for example "brand" takes the product label before the vehicle one, and
     * "bedrooms" takes the real estate label before the accommodation one.
     */
    public static String labelForKey(String key) {
        String trimmed = key == null ? "" : key.trim();
        // Null, empty or whitespace-only keys all get the same generic label rather than an empty
        // string.
        if (trimmed.isEmpty()) {
            return "مشخصه";
        }
        // "product" is not a branch in fields; it reaches the default product list because any
        // unmatched mode falls through to it.
        for (String mode : new String[]{
                "product",
                "real_estate",
                "vehicle",
                "restaurant",
                "accommodation"}) {
            for (Field field : fields(mode)) {
                if (trimmed.equals(field.key)) {
                    return field.label;
                }
            }
        }

        // These common keys are checked only after the mode lists, so a mode field with one of
        // these keys would take precedence.
        if ("name".equals(trimmed)) return "نام";
        if ("description".equals(trimmed)) return "توضیحات";
        if ("price".equals(trimmed)) return "قیمت";
        if ("stock".equals(trimmed)) return "موجودی";
        if ("quantity".equals(trimmed)) return "تعداد";
        if ("category".equals(trimmed)) return "دسته‌بندی";
        if ("subcategory".equals(trimmed)) return "زیر‌دسته";
        if ("barcode".equals(trimmed)) return "بارکد";

        // Last resort turns separators into spaces, e.g. "max_speed-kmh" becomes "max speed kmh".
        // A key made only of separators, such as "_-_", trims to empty, so the trimmed original is
        // returned instead.
        String fallback = trimmed.replace('_', ' ').replace('-', ' ').trim();
        return fallback.isEmpty() ? trimmed : fallback;
    }

    /**
     * Maps English tokens to Persian display words case-insensitively; null becomes "" and
     * unmatched input returns trimmed, keeping its original case.
     */
    public static String persianValue(String value) {
        String trimmed = value == null ? "" : value.trim();
        if (trimmed.isEmpty()) {
            return trimmed;
        }
        // Locale.US keeps lowercasing stable regardless of the device locale, so tokens such as
        // "ACTIVE" still match "active".
        String lower = trimmed.toLowerCase(java.util.Locale.US);
        if ("yes".equals(lower) || "true".equals(lower) || "enabled".equals(lower)
                || "available".equals(lower)) return "دارد";
        if ("no".equals(lower) || "false".equals(lower) || "disabled".equals(lower)
                || "unavailable".equals(lower)) return "ندارد";
        if ("unknown".equals(lower) || "n/a".equals(lower) || "na".equals(lower)) return "نامشخص";
        if ("manual".equals(lower)) return "دستی";
        if ("automatic".equals(lower)) return "اتوماتیک";
        if ("diesel".equals(lower)) return "دیزلی";
        if ("gasoline".equals(lower) || "petrol".equals(lower)) return "بنزینی";
        if ("hybrid".equals(lower)) return "هیبریدی";
        if ("electric".equals(lower)) return "برقی";
        if ("negotiable".equals(lower)) return "قابل مذاکره";
        if ("fixed".equals(lower)) return "قطعی";
        if ("pending".equals(lower)) return "در انتظار";
        if ("active".equals(lower)) return "فعال";
        if ("inactive".equals(lower)) return "غیرفعال";
        return trimmed;
    }

    /**
     * Keeps a server label only when it is non-blank, differs from the key, and contains no ASCII
     * Latin letter; otherwise the local label is used. For example "Mileage" for key mileage_km
     * falls back to the vehicle label, while a label written wholly in Persian is kept. The local
     * label is computed even when the server label wins.
     */
    private static String safeServerLabel(String fieldKey, String serverLabel) {
        String localLabel = labelForKey(fieldKey);
        String trimmed = serverLabel == null ? "" : serverLabel.trim();
        if (trimmed.isEmpty() || trimmed.equals(fieldKey) || trimmed.matches(".*[A-Za-z].*")) {
            return localLabel;
        }
        return trimmed;
    }

    /**
     * Converts a server JSON array into Field objects in array order. A null array gives an empty
     * mutable list, and entries that are not objects or have a blank key are skipped without
     * error.
     */
    public static java.util.List<Field> fromServer(JSONArray array) {
        java.util.ArrayList<Field> fields = new java.util.ArrayList<>();
        if (array == null) {
            return fields;
        }
        for (int index = 0; index < array.length(); index++) {
            JSONObject item = array.optJSONObject(index);
            if (item == null) {
                continue;
            }
            // The key is trimmed before use, so " brand " and "brand" produce the same Field key.
            String key = item.optString("key", "").trim();
            if (key.isEmpty()) {
                continue;
            }
            JSONArray optionsArray = item.optJSONArray("options");
            String[] options = null;
            // A present but empty options array yields a zero-length array rather than null.
            if (optionsArray != null) {
                options = new String[optionsArray.length()];
                for (int optionIndex = 0; optionIndex < optionsArray.length(); optionIndex++) {
                    options[optionIndex] = optionsArray.optString(optionIndex, "");
                }
            }
            JSONObject visibleWhen = item.optJSONObject("visible_when");
            String visibleWhenKey = null;
            String[] visibleWhenValues = null;
            if (visibleWhen != null) {
                // A visible_when object without "key" leaves an empty-string key rather than null,
                // and one without an "in" array leaves the values null.
                visibleWhenKey = visibleWhen.optString("key", "");
                JSONArray values = visibleWhen.optJSONArray("in");
                if (values != null) {
                    visibleWhenValues = new String[values.length()];
                    for (int valueIndex = 0; valueIndex < values.length(); valueIndex++) {
                        visibleWhenValues[valueIndex] = values.optString(valueIndex, "");
                    }
                }
            }
            String dependsOnKey = item.optString("depends_on", "");
            // An empty depends_on becomes null, matching the local definitions, which never set
            // it.
            if (dependsOnKey.isEmpty()) {
                dependsOnKey = null;
            }
            Map<String, String[]> optionsByValue = null;
            JSONObject dependencyMap = item.optJSONObject("options_by_value");
            if (dependencyMap != null) {
                optionsByValue = new LinkedHashMap<>();
                Iterator<String> keys = dependencyMap.keys();
                while (keys.hasNext()) {
                    String dependencyValue = keys.next();
                    JSONArray values = dependencyMap.optJSONArray(dependencyValue);
                    // Dependency entries whose value is not a JSON array are dropped, so the map
                    // may hold fewer entries than the object has keys.
                    if (values == null) {
                        continue;
                    }
                    String[] dependencyOptions = new String[values.length()];
                    for (int optionIndex = 0; optionIndex < values.length(); optionIndex++) {
                        dependencyOptions[optionIndex] = values.optString(optionIndex, "");
                    }
                    optionsByValue.put(dependencyValue, dependencyOptions);
                }
            }
            fields.add(new Field(
                    key,
                    safeServerLabel(key, item.optString("label", key)),
                    item.optString("type", "text"),
                    item.optBoolean("required", item.optInt("required", 0) == 1),
                    options,
                    item.optString("unit", ""),
                    visibleWhenKey,
                    visibleWhenValues,
                    dependsOnKey,
                    optionsByValue));
        }
        return fields;
    }

    /**
     * Builds a required field with no options or conditions; req, opt, sel and visible all go
     * through the full constructor, so their type is taken literally instead of derived.
     */
    private static Field req(String key, String label, String type, String unit) {
        return new Field(key, label, type, true, null, unit, null, null, null, null);
    }

    private static Field opt(String key, String label, String type, String unit) {
        return new Field(key, label, type, false, null, unit, null, null, null, null);
    }

    private static Field sel(String key, String label, boolean required, String... options) {
        return new Field(key, label, "select", required, options, "", null, null, null, null);
    }

    /**
     * Builds a field that applies only when the field named by visibleKey holds one of
     * visibleValues. The required flag is stored separately, so a field can be marked required and
     * still be conditional.
     */
    private static Field visible(String key, String label, String type, boolean required,
                                 String unit, String visibleKey, String... visibleValues) {
        return new Field(key, label, type, required, null, unit, visibleKey, visibleValues, null, null);
    }

    /**
     * Returns a new list on every call, in insertion order. Any mode other than the four named
     * ones, including null, gets the general product fields.
     */
    public static java.util.List<Field> fields(String mode) {
        java.util.ArrayList<Field> fields = new java.util.ArrayList<>();
        if ("real_estate".equals(mode)) {
            fields.add(sel("deal_type", "نوع معامله", true,
                    "فروش", "رهن کامل", "رهن و اجاره", "اجاره", "پیش‌فروش"));
            fields.add(sel("property_type", "نوع ملک", true,
                    "آپارتمان", "ویلا", "خانه کلنگی", "زمین", "مغازه", "دفتر کار", "سوله", "باغ"));
            fields.add(req("area_m2", "متراژ", "integer", "مترمربع"));
            fields.add(opt("bedrooms", "تعداد خواب", "integer", "اتاق"));
            fields.add(opt("build_year", "سال ساخت", "integer", ""));
            fields.add(req("district", "محله یا محدوده", "text", ""));
            fields.add(opt("floor", "طبقه", "integer", ""));
            fields.add(opt("total_floors", "تعداد کل طبقات", "integer", ""));
            fields.add(sel("parking", "پارکینگ", false, "دارد", "ندارد"));
            fields.add(sel("elevator", "آسانسور", false, "دارد", "ندارد"));
            fields.add(sel("storage", "انباری", false, "دارد", "ندارد"));
            fields.add(sel("document_status", "وضعیت سند", false,
                    "تک‌برگ", "منگوله‌دار", "قولنامه‌ای", "در دست اقدام", "سایر"));
            // These conditions repeat deal_type option strings as plain literals with no link to
            // the select's option array, so editing an option's text above leaves these conditions
            // naming the old text. The three deposit_amount values partly overlap the two
            // monthly_rent values, so both can apply at once.
            fields.add(visible("total_price", "قیمت کل ملک", "currency", true,
                    "تومان", "deal_type", "فروش", "پیش‌فروش"));
            fields.add(visible("deposit_amount", "مبلغ رهن / ودیعه", "currency", false,
                    "تومان", "deal_type", "رهن کامل", "رهن و اجاره", "اجاره"));
            fields.add(visible("monthly_rent", "اجاره ماهانه", "currency", true,
                    "تومان", "deal_type", "رهن و اجاره", "اجاره"));
            fields.add(visible("price_per_m2", "قیمت هر متر", "currency", false,
                    "تومان", "deal_type", "فروش", "پیش‌فروش"));
            return fields;
        }
        if ("vehicle".equals(mode)) {
            fields.add(sel("vehicle_status", "وضعیت خودرو", true,
                    "صفر کیلومتر", "کارکرده", "حواله / تحویل آینده"));
            fields.add(req("brand", "برند", "text", ""));
            fields.add(req("model", "مدل", "text", ""));
            fields.add(opt("trim", "تیپ / نسخه", "text", ""));
            fields.add(req("model_year", "سال ساخت", "year", ""));
            fields.add(req("mileage_km", "کارکرد", "integer", "کیلومتر"));
            fields.add(req("color", "رنگ", "text", ""));
            fields.add(sel("gearbox", "گیربکس", true,
                    "دستی", "اتوماتیک", "CVT", "دوکلاچه", "نیمه‌اتوماتیک"));
            fields.add(sel("fuel_type", "نوع سوخت", true,
                    "بنزینی", "دوگانه‌سوز", "دیزلی", "هیبریدی", "پلاگین هیبرید", "برقی"));
            fields.add(sel("body_status", "وضعیت بدنه", true,
                    "بدون رنگ", "یک لکه رنگ", "چند لکه رنگ", "دور رنگ",
                    "تعویض قطعه", "تصادفی", "نیازمند کارشناسی"));
            fields.add(opt("body_damage_notes", "توضیحات رنگ و بدنه", "multiline", ""));
            fields.add(sel("front_chassis_status", "شاسی جلو", false,
                    "سالم", "ضربه‌خورده", "جوش‌خورده", "تعویض / تعمیر اساسی", "نیازمند کارشناسی"));
            fields.add(sel("rear_chassis_status", "شاسی عقب", false,
                    "سالم", "ضربه‌خورده", "جوش‌خورده", "تعویض / تعمیر اساسی", "نیازمند کارشناسی"));
            fields.add(sel("engine_status", "وضعیت موتور", false,
                    "سالم", "تعمیر شده", "تعویض شده", "نیازمند تعمیر", "نیازمند کارشناسی"));
            fields.add(opt("technical_notes", "توضیحات فنی", "multiline", ""));
            fields.add(sel("document_status", "وضعیت سند", false,
                    "آزاد", "در رهن", "لیزینگ", "وکالتی", "سایر"));
            fields.add(sel("transfer_ready", "آماده انتقال سند", false, "دارد", "ندارد"));
            fields.add(opt("owners_count", "تعداد مالک قبلی", "integer", "نفر"));
            fields.add(opt("insurance_months", "بیمه شخص ثالث باقی‌مانده", "integer", "ماه"));
            fields.add(sel("body_insurance", "بیمه بدنه", false, "دارد", "ندارد", "نامشخص"));
            fields.add(sel("inspection_status", "معاینه فنی", false,
                    "معتبر", "منقضی", "ندارد / مشمول نیست"));
            fields.add(opt("inspection_expiry", "تاریخ اعتبار معاینه فنی", "text", ""));
            fields.add(opt("extra_equipment", "امکانات و تجهیزات اضافه", "multiline", ""));
            fields.add(sel("pricing_type", "نوع قیمت‌گذاری", true,
                    "قطعی", "قابل مذاکره", "توافقی"));
            fields.add(sel("exchange_allowed", "امکان معاوضه", false, "دارد", "ندارد"));
            fields.add(sel("installment_allowed", "فروش اقساطی", false, "دارد", "ندارد"));
            // All five installment fields depend on installment_allowed holding the same string
            // offered as that select's first option; none of them are required even when visible.
            fields.add(visible("installment_down_payment", "پیش‌پرداخت", "currency", false,
                    "تومان", "installment_allowed", "دارد"));
            fields.add(visible("installment_count", "تعداد اقساط", "integer", false,
                    "قسط", "installment_allowed", "دارد"));
            fields.add(visible("installment_amount", "مبلغ هر قسط", "currency", false,
                    "تومان", "installment_allowed", "دارد"));
            fields.add(visible("installment_interval", "فاصله اقساط", "text", false,
                    "", "installment_allowed", "دارد"));
            fields.add(visible("installment_details", "توضیحات تکمیلی اقساط", "multiline", false,
                    "", "installment_allowed", "دارد"));
            return fields;
        }
        if ("restaurant".equals(mode)) {
            fields.add(sel("menu_group", "گروه منو", true,
                    "غذای اصلی", "پیش‌غذا", "نوشیدنی", "دسر",
                    "صبحانه", "افزودنی"));
            fields.add(req("ingredients", "مواد تشکیل‌دهنده", "multiline", ""));
            fields.add(opt("sizes", "اندازه‌ها و قیمت‌ها", "multiline", ""));
            fields.add(opt("addons", "افزودنی‌ها و قیمت‌ها", "multiline", ""));
            fields.add(req("prep_minutes", "زمان آماده‌سازی", "integer", "دقیقه"));
            fields.add(opt("serves", "مناسب برای", "integer", "نفر"));
            fields.add(sel("service_modes", "نوع ارائه", true,
                    "حضوری", "بیرون‌بر", "ارسال", "حضوری و بیرون‌بر", "همه موارد"));
            fields.add(opt("available_hours", "ساعت عرضه", "text", ""));
            fields.add(opt("allergens", "مواد حساسیت‌زا", "multiline", ""));
            fields.add(opt("dietary_tags", "ویژگی غذایی", "text", ""));
            fields.add(sel("spicy_level", "میزان تندی", false,
                    "بدون تندی", "کم", "متوسط", "تند"));
            return fields;
        }
        if ("accommodation".equals(mode)) {
            fields.add(sel("accommodation_type", "نوع واحد", true,
                    "اتاق هتل", "سوئیت", "ویلا", "آپارتمان",
                    "اقامتگاه بوم‌گردی", "هاستل", "کلبه", "کمپ"));
            fields.add(req("total_units", "تعداد کل واحد از این تیپ", "integer", "واحد"));
            fields.add(req("base_capacity", "ظرفیت پایه هر واحد", "integer", "نفر"));
            fields.add(req("max_capacity", "حداکثر ظرفیت هر واحد", "integer", "نفر"));
            fields.add(opt("bedrooms", "تعداد اتاق خواب", "integer", ""));
            fields.add(opt("beds", "تعداد و نوع تخت‌ها", "text", ""));
            fields.add(opt("area_m2", "متراژ", "integer", "مترمربع"));
            fields.add(opt("amenities", "امکانات", "multiline", ""));
            // "time" is not a numeric type, so these fields report numeric=false despite holding
            // clock values.
            fields.add(req("check_in_time", "ساعت تحویل", "time", ""));
            fields.add(req("check_out_time", "ساعت تخلیه", "time", ""));
            fields.add(sel("children_allowed", "پذیرش کودک", false,
                    "مجاز", "غیرمجاز", "با هماهنگی"));
            fields.add(sel("pets_allowed", "پذیرش حیوان خانگی", false,
                    "مجاز", "غیرمجاز", "با هماهنگی"));
            fields.add(opt("extra_guest_price", "هزینه نفر اضافه", "currency", "تومان"));
            fields.add(req("min_nights", "حداقل اقامت", "integer", "شب"));
            fields.add(sel("booking_mode", "نحوه تأیید رزرو", true,
                    "نیازمند تأیید هتل", "تأیید خودکار"));
            fields.add(opt("hold_minutes", "مهلت پاسخ به درخواست", "integer", "دقیقه"));
            fields.add(sel("location_precision", "نمایش موقعیت عمومی", true,
                    "محدوده تقریبی", "محله", "نشانی دقیق پس از رزرو"));
            return fields;
        }
        // Default product list, also used by labelForKey for the "product" mode; its brand and
        // model are optional, unlike the required vehicle fields with the same keys.
        fields.add(opt("brand", "برند", "text", ""));
        fields.add(opt("model", "مدل", "text", ""));
        fields.add(sel("condition", "وضعیت", false, "نو", "در حد نو", "کارکرده"));
        fields.add(sel("sale_unit", "واحد فروش", false, "عدد", "بسته", "کیلوگرم", "متر", "مترمربع", "شاخه", "کارتن"));
        fields.add(opt("min_order", "حداقل سفارش", "integer", ""));
        fields.add(opt("warranty", "گارانتی", "text", ""));
        fields.add(opt("weight", "وزن", "decimal", ""));
        fields.add(sel("weight_unit", "واحد وزن", false, "میلی‌گرم", "گرم", "کیلوگرم", "تن"));
        return fields;
    }
}
