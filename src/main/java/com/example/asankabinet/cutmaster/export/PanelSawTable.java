/*
 * Holds one sheet in memory: a name (defaulting to "Sheet"), a header list and rows of Cells. Each
 * Cell carries either text or a number, and asText turns either kind into the string to write.
 */
package com.example.asankabinet.cutmaster.export;

import java.util.ArrayList;
import java.util.List;

/** Simple spreadsheet model: a named sheet with headers and rows of cells. */
public class PanelSawTable {
    public final String name;
    public final List<String> headers = new ArrayList<>();
    public final List<List<Cell>> rows = new ArrayList<>();

    public PanelSawTable(String name) { this.name = name == null ? "Sheet" : name; }

    /** Either text or a numeric value. */
    public static final class Cell {
        public final String text;
        public final Double number;

        private Cell(String text, Double number) { this.text = text; this.number = number; }

        public static Cell text(String value) { return new Cell(value == null ? "" : value, null); }
        public static Cell number(double value) { return new Cell(null, value); }
        /**
         * NaN and infinities don't count as numbers, so asText falls back to text, which is null
         * for number cells and yields "".
         */
        public boolean isNumber() { return number != null && !number.isNaN() && !number.isInfinite(); }
        public String asText() {
            if (isNumber()) {
                // Whole values drop the fraction, so 1200.0 gives "1200", while 12.5 goes through
                // Double.toString as "12.5".
                if (Math.rint(number) == number) return Long.toString(Math.round(number));
                return Double.toString(number);
            }
            return text == null ? "" : text;
        }
    }
}
