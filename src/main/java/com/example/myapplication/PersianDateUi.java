/*
 * Converts Gregorian date strings (yyyy-MM-dd, optionally followed by a time) into
 * Persian-calendar text with Persian digits, does simple Gregorian date arithmetic and comparison,
 * and shows a dialog for picking a Persian date. The format methods all share one pattern: trim
 * the input, parse the first ten characters, convert the timestamp with PersianDate, then run the
 * result through faDigits. When parsing fails, they fall back to returning the input rather than
 * throwing. The picker converts in both directions: jalaliFromGregorian sets the initial wheels,
 * and gregorianFromJalali turns the chosen wheels back into the ISO string that the callback
 * receives.
 */
package com.example.myapplication;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import saman.zamani.persiandate.PersianDate;

public final class PersianDateUi {
    public interface OnDateSelected {
        /**
         * Receives the chosen date twice: as a zero-padded yyyy-MM-dd Gregorian string, and as the
         * same date passed through formatDate for display.
         */
        void onSelected(String gregorianIso, String persianDisplay);
    }

    private static final String[] MONTHS = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    private PersianDateUi() {
    }

    public static String todayGregorianIso() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added; Locale.US keeps the digits ASCII so the
        // result parses back with the yyyy-MM-dd formats below.
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public static String formatDate(String raw) {
        String value = clean(raw);
        if (value.isEmpty()) return "";
        // Only the leading date is parsed, so "2024-03-20T14:05:00" and "2024-03-20" give the same
        // result.
        String datePart = value.length() >= 10 ? value.substring(0, 10) : value;
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(datePart);
            if (date != null) {
                PersianDate pd = new PersianDate(date.getTime());
                value = faDigits(String.format(Locale.US, "%04d/%02d/%02d", pd.getShYear(), pd.getShMonth(), pd.getShDay()));
            }
        } catch (Exception ignored) {
        }
        // If parsing throws, value is still the trimmed input with its original digits, so
        // unparseable text is shown unchanged.
        return value;
    }

    public static String formatDateLong(String raw) {
        String value = clean(raw);
        if (value.isEmpty()) return "";
        String datePart = value.length() >= 10 ? value.substring(0, 10) : value;
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(datePart);
            if (date == null) return value;
            PersianDate pd = new PersianDate(date.getTime());
            // Clamps the month to 1..12 so the MONTHS lookup cannot go out of bounds.
            int month = Math.max(1, Math.min(12, pd.getShMonth()));
            return faDigits(pd.getShDay() + " " + MONTHS[month - 1] + " " + pd.getShYear());
        } catch (Exception ignored) {
            // On any failure it falls back to formatDate, which itself returns the trimmed input
            // if that parse also fails.
            return formatDate(value);
        }
    }

    public static String formatDateTime(String raw) {
        String value = clean(raw).replace('T', ' ');
        if (value.isEmpty()) return "";
        String datePart = formatDate(value);
        // Characters 11..15 are HH:mm once T is replaced, e.g. "2024-03-20T14:05:00" gives
        // "14:05"; shorter inputs get the date only.
        String timePart = value.length() >= 16 ? value.substring(11, 16) : "";
        return timePart.isEmpty() ? datePart : datePart + " - " + faDigits(timePart);
    }

    public static String formatExpiryDateTime(String raw) {
        String value = clean(raw).replace('T', ' ');
        // Empty input yields a fixed Persian placeholder instead of an empty string.
        if (value.isEmpty()) return "نامشخص";
        // Accepts yyyy-MM-dd or dd-MM-yyyy, optionally followed by spaces and a 24-hour HH:mm with
        // optional seconds and fraction; group 2 and group 3 hold hour and minute.
        Pattern pattern = Pattern.compile("^(\\d{4}-\\d{2}-\\d{2}|\\d{2}-\\d{2}-\\d{4})(?: +([01]\\d|2[0-3]):([0-5]\\d)(?::[0-5]\\d(?:\\.\\d+)?)?)?$");
        Matcher matcher = pattern.matcher(value);
        if (!matcher.matches()) return faDigits(value);
        String datePart = matcher.group(1);
        try {
            // The separator position picks the format: "2024-03-20" has '-' at index 4, while
            // "20-03-2024" has '3' there, so it is read as dd-MM-yyyy.
            SimpleDateFormat parser = new SimpleDateFormat(datePart.charAt(4) == '-' ? "yyyy-MM-dd" : "dd-MM-yyyy", Locale.US);
            // Non-lenient parsing rejects impossible dates such as month 13; the exception then
            // returns the input with Persian digits.
            parser.setLenient(false);
            Date date = parser.parse(datePart);
            if (date == null) return faDigits(value);
            PersianDate pd = new PersianDate(date.getTime());
            String result = faDigits(pd.getShDay() + " " + MONTHS[pd.getShMonth() - 1] + " " + pd.getShYear());
            if (matcher.group(2) != null) {
                result += "، ساعت " + faDigits(matcher.group(2) + ":" + matcher.group(3));
            }
            return result;
        } catch (Exception ignored) {
            return faDigits(value);
        }
    }

    /**
     * Shifts a yyyy-MM-dd date by a signed number of days, carrying across months and years, e.g.
     * "2024-01-30" plus 3 gives "2024-02-02"; unparseable input is returned unchanged.
     */
    public static String addDays(String gregorianIso, int days) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = sdf.parse(gregorianIso);
            if (date == null) return gregorianIso;
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DAY_OF_MONTH, days);
            return sdf.format(c.getTime());
        } catch (Exception ignored) {
            return gregorianIso;
        }
    }

    /**
     * Compares the trimmed strings lexicographically, which matches date order only when both are
     * zero-padded yyyy-MM-dd, e.g. "2024-03-05" is before "2024-03-20"; an empty string sorts
     * before any date.
     */
    public static boolean isAfter(String gregorianA, String gregorianB) {
        return clean(gregorianA).compareTo(clean(gregorianB)) > 0;
    }

    public static boolean isBefore(String gregorianA, String gregorianB) {
        return clean(gregorianA).compareTo(clean(gregorianB)) < 0;
    }

    public static void showPicker(Context context, String selectedGregorian, String minGregorian, OnDateSelected listener) {
        // A blank selection opens the picker on today's date.
        String selected = clean(selectedGregorian).isEmpty() ? todayGregorianIso() : selectedGregorian;
        int[] jd = jalaliFromGregorian(selected);
        int[] today = jalaliFromGregorian(todayGregorianIso());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER);
        // Converts 14 dp of padding to pixels using the screen density.
        int pad = Math.round(14 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        NumberPicker day = new NumberPicker(context);
        NumberPicker month = new NumberPicker(context);
        NumberPicker year = new NumberPicker(context);

        // The year wheel spans from two years before the current Persian year, but never below
        // 1300, to six years after it; a preselected year outside that range is clamped to it.
        year.setMinValue(Math.max(1300, today[0] - 2));
        year.setMaxValue(today[0] + 6);
        year.setValue(clamp(jd[0], year.getMinValue(), year.getMaxValue()));

        month.setMinValue(1);
        month.setMaxValue(12);
        month.setDisplayedValues(MONTHS);
        month.setValue(clamp(jd[1], 1, 12));

        day.setMinValue(1);
        day.setMaxValue(daysInJalaliMonth(year.getValue(), month.getValue()));
        day.setValue(clamp(jd[2], 1, day.getMaxValue()));

        // When the year or month changes, the day wheel's maximum follows the month length and the
        // current day is capped to it, e.g. day 31 becomes 30 on moving to month 7 or 29 for month
        // 12 in a non-leap year.
        NumberPicker.OnValueChangeListener refresh = (picker, oldVal, newVal) -> {
            int oldDay = day.getValue();
            int maxDay = daysInJalaliMonth(year.getValue(), month.getValue());
            day.setMaxValue(maxDay);
            day.setValue(Math.min(oldDay, maxDay));
        };
        year.setOnValueChangedListener(refresh);
        month.setOnValueChangedListener(refresh);

        // Zero width with weight 1 gives the day, month and year wheels equal shares of the row,
        // in that order.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        root.addView(day, lp);
        root.addView(month, lp);
        root.addView(year, lp);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("انتخاب تاریخ شمسی")
                .setView(root)
                .setNegativeButton("انصراف", null)
                .setPositiveButton("انتخاب", null)
                .create();
        // The positive-button handler is attached after show, replacing the builder's
        // auto-dismissing one, so a rejected date leaves the dialog open; getButton has no button
        // before the dialog is shown.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String gregorian = gregorianFromJalali(year.getValue(), month.getValue(), day.getValue());
            String min = clean(minGregorian);
            // A date equal to the minimum is accepted; only strictly earlier dates show the toast.
            if (!min.isEmpty() && isBefore(gregorian, min)) {
                Toast.makeText(context, "تاریخ انتخاب‌شده مجاز نیست", Toast.LENGTH_SHORT).show();
                return;
            }
            if (listener != null) listener.onSelected(gregorian, formatDate(gregorian));
            dialog.dismiss();
        }));
        dialog.show();
    }

    public static String gregorianFromJalali(int jy, int jm, int jd) {
        // Starts from a PersianDate for the current moment, overwrites its Persian year, month and
        // day, and formats the Gregorian fields it then reports.
        PersianDate pd = new PersianDate();
        pd.setShYear(jy);
        pd.setShMonth(jm);
        pd.setShDay(jd);
        return String.format(Locale.US, "%04d-%02d-%02d", pd.getGrgYear(), pd.getGrgMonth(), pd.getGrgDay());
    }

    public static int[] jalaliFromGregorian(String gregorianIso) {
        try {
            String value = clean(gregorianIso);
            // Inputs longer than ten characters are cut to the date; on any parse failure the
            // method falls through to today's Persian date.
            String datePart = value.length() > 10 ? value.substring(0, 10) : value;
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(datePart);
            if (date != null) {
                PersianDate pd = new PersianDate(date.getTime());
                return new int[]{pd.getShYear(), pd.getShMonth(), pd.getShDay()};
            }
        } catch (Exception ignored) {
        }
        PersianDate pd = new PersianDate(System.currentTimeMillis());
        return new int[]{pd.getShYear(), pd.getShMonth(), pd.getShDay()};
    }

    public static String faDigits(String input) {
        if (input == null) return "";
        // Maps each ASCII digit to its Persian digit and leaves every other character as it is.
        return input.replace('0', '۰').replace('1', '۱').replace('2', '۲').replace('3', '۳')
                .replace('4', '۴').replace('5', '۵').replace('6', '۶').replace('7', '۷')
                .replace('8', '۸').replace('9', '۹');
    }

    /**
     * Persian months 1 to 6 have 31 days and months 7 to 11 have 30; the last month has 30 in a
     * leap year and 29 otherwise.
     */
    private static int daysInJalaliMonth(int year, int month) {
        if (month <= 6) return 31;
        if (month <= 11) return 30;
        return isJalaliLeapYear(year) ? 30 : 29;
    }

    // Arithmetic leap-year rule based on the 2820-year cycle.
    private static boolean isJalaliLeapYear(int year) {
        int base = year >= 0 ? 474 : 473;
        // floorMod keeps the remainder non-negative for years before the base, so the test below
        // works for any year.
        int r = Math.floorMod(year - base, 2820) + 512;
        return ((r * 682) % 2816) < 682;
    }

    /**
     * Limits value to the range min..max; if min exceeds max, min is returned.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }
}
