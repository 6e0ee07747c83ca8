/*
 * Turns an EditText into a whole-number amount field whose text is ASCII digits grouped in threes
 * with commas. The text is rewritten after every edit while the cursor keeps its place relative to
 * the digits. digits converts any Unicode decimal digits to ASCII and drops everything else, and
 * group inserts the separators.
 */
package com.example.myapplication;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

final class WalletAmountInput {
    private WalletAmountInput() { }

    static void install(EditText input) {
        // Accepts ASCII, Arabic-Indic and Extended Arabic-Indic digits, plus comma and the Arabic
        // thousands separator. afterTextChanged normalizes all of them.
        input.setKeyListener(DigitsKeyListener.getInstance(
            "0123456789۰۱۲۳۴۵۶۷۸۹٠١٢٣٤٥٦٧٨٩," + '\u066C'));
        input.setRawInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        input.addTextChangedListener(new TextWatcher() {
            // Set while the watcher rewrites the text, so the nested callbacks triggered by
            // replace are ignored.
            private boolean changing;
            private String previous = "";
            private int beforeStart;
            private int beforeCount;
            @Override public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                if (changing) return;
                previous = sequence.toString();
                beforeStart = start;
                beforeCount = count;
            }
            @Override public void onTextChanged(CharSequence sequence, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable e) {
                if (changing) return;
                String raw = e.toString();
                int rawCursor = Math.max(0, Math.min(input.getSelectionStart(), raw.length()));
                // Example: in "1,234", deleting the comma at index 1 leaves raw "1234". The digit
                // before it is then cut, giving "234" with the cursor at 0.
                if (beforeCount == 1 && previous.length() == raw.length() + 1
                    && beforeStart > 0 && beforeStart < previous.length()
                    && previous.charAt(beforeStart) == ',') {
                    // Deleting a separator removes the digit before it instead.
                    raw = raw.substring(0, beforeStart - 1) + raw.substring(beforeStart);
                    rawCursor = beforeStart - 1;
                }
                // Counts the digits left of the cursor, so the cursor can be placed after the same
                // digit once the commas move.
                int digitsBeforeCursor = digits(raw.substring(0, Math.min(rawCursor, raw.length()))).length();
                String grouped = group(digits(raw));
                if (grouped.equals(e.toString())) return;
                changing = true;
                try {
                    e.replace(0, e.length(), grouped);
                    int count = 0;
                    int index = 0;
                    // Walks the grouped text until that many digits have been passed. Example:
                    // "12345" with the cursor at the end has 5 digits before it, so in "12,345"
                    // the walk stops at index 6.
                    while (index < e.length() && count < digitsBeforeCursor) {
                        if (e.charAt(index++) != ',') count++;
                    }
                    input.setSelection(Math.min(index, e.length()));
                } finally {
                    changing = false;
                }
            }
        });
    }

    static String digits(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            int d = Character.digit(value.charAt(i), 10);
            if (d >= 0) out.append((char) ('0' + d));
        }
        return out.toString();
    }

    static String group(String digits) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A comma goes before position i whenever a multiple of three digits remains from i
            // onward. "1234567" gets commas before i=1 and i=4, giving "1,234,567".
            if (i > 0 && (digits.length() - i) % 3 == 0) out.append(',');
            out.append(digits.charAt(i));
        }
        return out.toString();
    }

}
