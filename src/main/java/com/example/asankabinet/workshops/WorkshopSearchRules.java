/*
 * Static helpers that turn loosely typed input into a province index or a workshop kind, and map
 * province indexes to and from spinner positions, where position 0 stands for no province (-1).
 * The nested RequestGate separately decides whether an asynchronous result is still the newest
 * one.
 */
package com.example.asankabinet.workshops;

/**
 * Pure filter rules for the workshop search.
 */
public final class WorkshopSearchRules {
    private WorkshopSearchRules() {
    }

    /**
     * Only CharSequence and Number values pass. Any other type, including null, gives "", and the
     * text "null" in any letter case also becomes "".
     */
    public static String text(Object value) {
        if (!(value instanceof CharSequence) && !(value instanceof Number)) return "";
        String text = value.toString().trim();
        return "null".equalsIgnoreCase(text) ? "" : text;
    }


    /**
     * Returns -1 for blank text, for any non-digit character (so "-5", "+5" and "3.0" fail) and
     * for values above Integer.MAX_VALUE. The check runs before multiplying, so "2147483648" fails
     * on its last digit. Character.digit also accepts other Unicode decimal digits.
     */
    private static int nonNegativeInt(Object value) {
        String raw = text(value);
        if (raw.isEmpty()) return -1;
        int result = 0;
        for (int i = 0; i < raw.length(); i++) {
            int digit = Character.digit(raw.charAt(i), 10);
            if (digit < 0) return -1;
            if (result > (Integer.MAX_VALUE - digit) / 10) return -1;
            result = result * 10 + digit;
        }
        return result;
    }

    public static int provinceId(Object value, int itemCount) {
        int id = nonNegativeInt(value);
        // Valid ids lie in [0, itemCount); with itemCount 0 every input gives -1.
        return id >= 0 && id < itemCount ? id : -1;
    }

    public static int initialProvince(Object savedProvince, Object deviceProvince, int itemCount) {
        int saved = provinceId(savedProvince, itemCount);
        // A saved value of exactly "-1" (text or the Number -1) returns -1 without looking at the
        // device province. Any other unusable saved value falls through to the device value.
        if ("-1".equals(text(savedProvince))) return -1;
        if (saved >= 0) return saved;

        return provinceId(deviceProvince, itemCount);
    }

    public static int spinnerPosition(Object provinceId, int itemCount) {
        // Example: "4" with 10 items gives 5, and an invalid id gives -1 + 1 = 0.
        return provinceId(provinceId, itemCount) + 1;
    }

    public static int workshopKind(Object value) {
        int kind = nonNegativeInt(value);
        return kind >= 1 && kind <= 3 ? kind : 0;
    }

    /**
     * Inverse of spinnerPosition: position 5 gives 4, while 0, negatives and positions above
     * itemCount give -1.
     */
    public static int provinceForSpinner(int selectedPosition, int itemCount) {
        return selectedPosition <= 0 || selectedPosition > itemCount
                ? -1 : selectedPosition - 1;
    }

    public static boolean selectablePosition(int position, int itemCount) {
        return position >= 0 && position < itemCount;
    }

    /** Accepts only the latest asynchronous result until it is invalidated or closed. */
    public static final class RequestGate {
        /**
         * Every result is compared against this counter, and each increment makes all earlier tags
         * stale.
         */
        private int generation;
        private boolean active = true;

        /**
         * The caller tags a request with the returned value, which rejects any request started
         * before it.
         */
        public int next() {
            generation++;
            return generation;
        }

        public boolean accepts(int requestGeneration) {
            return active && requestGeneration == generation;
        }

        public void invalidate() {
            generation++;
        }

        /**
         * Once closed, active never becomes true again, so accepts stays false even for later
         * next() values.
         */
        public void close() {
            active = false;
            invalidate();
        }
    }
}
