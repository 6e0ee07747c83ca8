/*
 * Reduces a typed mobile number to an 11-digit form starting with 09, or returns an empty string
 * when that is impossible.
 */
package com.example.asankabinet.auth;

public final class MobileNumber {
    private MobileNumber() {}

    public static String normalize(String raw) {
        if (raw == null) return "";
        StringBuilder digits = new StringBuilder();
        for (char character : raw.toCharArray()) {
            // Arabic-Indic and extended Arabic-Indic digits become ASCII; +, -, parentheses and
            // whitespace are skipped, and any other character rejects the whole input.
            if (character >= '۰' && character <= '۹') character = (char) ('0' + character - '۰');
            if (character >= '٠' && character <= '٩') character = (char) ('0' + character - '٠');
            if (character >= '0' && character <= '9') digits.append(character);
            else if (character != '+' && character != '-' && character != '(' && character != ')' && !Character.isWhitespace(character)) return "";
        }
        String result = digits.toString();
        // For example "+98 912 345 6789" yields 989123456789 (12 digits), which is rewritten to
        // 09123456789.
        if (result.startsWith("0098") && result.length() == 14) result = "0" + result.substring(4);
        else if (result.startsWith("98") && result.length() == 12) result = "0" + result.substring(2);
        return result.matches("09[0-9]{9}") ? result : "";
    }
}
