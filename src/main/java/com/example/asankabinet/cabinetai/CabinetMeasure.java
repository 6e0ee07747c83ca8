/*
 * Converts centimetre text, in any Unicode decimal digits with a dot or comma separator, to an
 * integer count of tenths and back. Stored values are either that integer as text or, for input
 * that does not parse, the raw text prefixed with ui:, which fromStored strips again.
 */
package com.example.asankabinet.cabinetai;

import java.math.BigDecimal;

final class CabinetMeasure {
    private CabinetMeasure() {}

    static String normalize(String raw) {
        return raw.trim()
                .replace('٫', '.')
                .replace('،', '.')
                .replace(',', '.');
    }

    static int mm(String raw) {
        try {
            String normalized = normalize(raw);
            if (normalized.isEmpty()) return -1;
            StringBuilder latin = new StringBuilder();
            for (char c : normalized.toCharArray()) {
                int d = Character.digit(c, 10);
                latin.append(d >= 0 ? (char) ('0' + d) : c);
            }
            // Allows at most one digit after the point: 12.5 and 12. pass, 12.55 and .5 fail.
            if (!latin.toString().matches("[0-9]+(?:\\.[0-9]?)?")) {
                throw new NumberFormatException();
            }
            // e.g. 12.5 becomes 125; intValueExact throws for values beyond int range, which
            // becomes the IllegalArgumentException below.
            return new BigDecimal(latin.toString()).movePointRight(1).intValueExact();
        } catch (ArithmeticException | NumberFormatException error) {
            throw new IllegalArgumentException("اندازه نامعتبر است", error);
        }
    }

    static String cm(int mm) {
        return BigDecimal.valueOf(mm, 1).stripTrailingZeros().toPlainString();
    }

    static String fromStored(String value) {
        if (value.startsWith("ui:")) return value.substring(3);
        try {
            // An integer is read as tenths, e.g. 125 gives 12.5 and 120 gives 12 once trailing
            // zeros are stripped.
            return cm(Integer.parseInt(value));
        } catch (NumberFormatException ignored) {
            return value.isEmpty() ? "" : value;
        }
    }

    static String toStored(String value) {
        if (value.trim().isEmpty()) return "";
        try {
            return Integer.toString(mm(value));
        } catch (IllegalArgumentException ignored) {
            return "ui:" + value;
        }
    }
}
