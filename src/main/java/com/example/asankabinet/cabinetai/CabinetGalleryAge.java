/*
 * Turns an elapsed time in seconds into a Persian relative-age phrase, with digits in Extended
 * Arabic-Indic form.
 */
package com.example.asankabinet.cabinetai;

final class CabinetGalleryAge {
    private CabinetGalleryAge() {}

    static String format(long seconds) {
        if (seconds < 0) return "";
        if (seconds < 60) return "همین حالا";
        long minutes = seconds / 60;
        // Exactly 30 minutes, that is 1800 to 1859 seconds, gets a fixed phrase instead of a
        // number.
        if (minutes == 30) return "نیم ساعت پیش";
        if (minutes < 60) return digits(minutes) + " دقیقه پیش";
        long hours = minutes / 60;
        if (hours < 24) return digits(hours) + " ساعت پیش";
        return digits(hours / 24) + " روز پیش";
    }

    private static String digits(long value) {
        StringBuilder out = new StringBuilder();
        String latin = Long.toString(value);
        for (int i = 0; i < latin.length(); i++) {
            // Shifts each ASCII digit by its offset from '0' onto the block starting at '۰'.
            out.append((char) ('۰' + latin.charAt(i) - '0'));
        }
        return out.toString();
    }
}
