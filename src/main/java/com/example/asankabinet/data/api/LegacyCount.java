/*
 * Pulls the "tt" value out of a JSON-like string with a regex, not a parser, and formats it as a
 * plain non-negative decimal; null, a missing field or an unparsable number all give "0".
 */
package com.example.asankabinet.data.api;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LegacyCount {
    private LegacyCount() {
    }

    public static String display(String raw) {
        if (raw == null) {
            return "0";
        }
        Matcher matcher = Pattern.compile("\"tt\"\\s*:\\s*(?:\"([^\"]*)\"|([^},]+))")
                .matcher(raw);
        if (!matcher.find()) {
            return "0";
        }
        // Group 1 holds a quoted value, group 2 an unquoted one that runs to the next comma or
        // brace.
        String value = matcher.group(matcher.group(1) == null ? 2 : 1);
        try {
            // E.g. "12.500" gives "12.5", "-3" gives "0", and "100" stays "100" because
            // toPlainString undoes 1E+2.
            return new BigDecimal(value.trim())
                    .max(BigDecimal.ZERO)
                    .stripTrailingZeros()
                    .toPlainString();
        } catch (RuntimeException ignored) {
            return "0";
        }
    }
}
