/*
 * Drives the symbol settings screen under Robolectric. It edits two of the five fields, checks the
 * live preview, saves, and reads the stored snapshot back. It then resets everything to the
 * defaults.
 */
package com.example.asankabinet.cutmaster;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.example.asankabinet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The five edge symbols are edited, saved (sanitised) and reset in their screen. */
@RunWith(RobolectricTestRunner.class)
public class CutMasterSymbolSettingsJobTest {
    @Test
    public void symbolsAreSavedSanitisedAndReset() {
        CutMasterSymbolSettingsActivity screen = Robolectric.buildActivity(CutMasterSymbolSettingsActivity.class).setup().get();
        EditText edge = screen.findViewById(R.id.symbol_edge_band), groove = screen.findViewById(R.id.symbol_groove);
        assertEquals("ن", edge.getText().toString());
        // The surrounding space and the newline should be trimmed on save, leaving only the bar
        // character.
        edge.setText(" ▬\n");
        groove.setText("شیار۸");      // five code points: the fifth is dropped
        TextView preview = screen.findViewById(R.id.symbol_preview);
        // The preview follows the unsaved field text before any save. It already shows the groove
        // symbol cut to four code points while the field still holds five.
        assertEquals("▬ = نوار   •   شیار = شیار   •   ف = فارسی   •   د = دوبل   •   س = سوبل", preview.getText().toString());

        screen.findViewById(R.id.symbol_save).performClick();
        CutMasterSymbolSettings.Snapshot saved = CutMasterSymbolSettings.load(screen);
        assertEquals("▬", saved.symbolFor(1));
        assertEquals("شیار", saved.symbolFor(2));
        // Saving writes the sanitised value back into the field, so the dropped fifth code point
        // disappears from the edit box too.
        assertEquals("شیار", groove.getText().toString());

        // Reset restores both the stored value and the field text to the default symbol.
        screen.findViewById(R.id.symbol_reset).performClick();
        assertEquals("ن", CutMasterSymbolSettings.load(screen).symbolFor(1));
        assertEquals("ن", edge.getText().toString());
    }
}
