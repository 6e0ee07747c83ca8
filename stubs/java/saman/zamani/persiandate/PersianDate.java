/*
 * Stand-in for the Persian calendar library saman.zamani.persiandate (not served by any registry
 * here): only the members the storefront calls. Dates convert between the Jalali (Solar Hijri)
 * and Gregorian calendars with the usual arithmetic algorithm; times are in the default time zone.
 */
package saman.zamani.persiandate;

import java.util.Calendar;

public class PersianDate {
    private static final int[] GREGORIAN_DAYS_BEFORE = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private int shYear, shMonth, shDay;
    private int grgYear, grgMonth, grgDay;
    private int hour, minute;

    public PersianDate() {
        this(System.currentTimeMillis());
    }

    public PersianDate(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        grgYear = calendar.get(Calendar.YEAR);
        grgMonth = calendar.get(Calendar.MONTH) + 1;
        grgDay = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        toJalali();
    }

    public int getShYear() { return shYear; }
    public int getShMonth() { return shMonth; }
    public int getShDay() { return shDay; }
    public int getGrgYear() { return grgYear; }
    public int getGrgMonth() { return grgMonth; }
    public int getGrgDay() { return grgDay; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }

    public void setShYear(int year) {
        shYear = year;
        toGregorian();
    }

    public void setShMonth(int month) {
        shMonth = month;
        toGregorian();
    }

    public void setShDay(int day) {
        shDay = day;
        toGregorian();
    }

    private void toJalali() {
        int gy2 = grgMonth > 2 ? grgYear + 1 : grgYear;
        long days = 355666L + 365L * grgYear + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + grgDay + GREGORIAN_DAYS_BEFORE[grgMonth - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        shYear = (int) jy;
        if (days < 186) {
            shMonth = (int) (1 + days / 31);
            shDay = (int) (1 + days % 31);
        } else {
            shMonth = (int) (7 + (days - 186) / 30);
            shDay = (int) (1 + (days - 186) % 30);
        }
    }

    private void toGregorian() {
        long jy = shYear + 1595L;
        long days = -355668L + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + shDay
                + (shMonth < 7 ? (shMonth - 1) * 31 : (shMonth - 7) * 30 + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 11 && gd > monthDays[gm]) gd -= monthDays[gm++];
        grgYear = (int) gy;
        grgMonth = gm + 1;
        grgDay = (int) gd;
    }
}
