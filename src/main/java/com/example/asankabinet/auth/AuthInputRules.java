/*
 * Cleans raw login input: an identifier becomes the normalized mobile number when it parses as one
 * and otherwise stays as trimmed text, a new password needs four or more characters that are not
 * all blank, and an OTP must be exactly six digits.
 */
package com.example.asankabinet.auth;

public final class AuthInputRules {
    private AuthInputRules() {}

    public static String identifier(String value) {
        String text = value == null ? "" : value.trim();
        String mobile = MobileNumber.normalize(text);
        return mobile.isEmpty() ? text : mobile;
    }

    public static boolean validNewPassword(String value) {
        return value != null && value.length() >= 4 && !value.trim().isEmpty();
    }

    public static String otp(String value) {
        if (value == null) return "";
        StringBuilder result = new StringBuilder();
        for (char character : value.trim().toCharArray()) {
            // Persian and Arabic-Indic digits are shifted to ASCII, and any other non-digit
            // empties the whole result, so "۱۲۳۴۵۶" gives "123456" while "12a456" gives "".
            if (character >= '۰' && character <= '۹') character -= '۰' - '0';
            if (character >= '٠' && character <= '٩') character -= '٠' - '0';
            if (character < '0' || character > '9') return "";
            result.append(character);
        }
        return result.length() == 6 ? result.toString() : "";
    }
}
