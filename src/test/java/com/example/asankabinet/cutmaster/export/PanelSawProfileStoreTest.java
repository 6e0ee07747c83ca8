/*
 * Checks PanelSawProfileStore. saveAs stores a custom template with a generated id and a trimmed
 * name, and load reads it back with its settings and columns. update and delete change the stored
 * list, and fromJson fills an empty entry with defaults.
 */
package com.example.asankabinet.cutmaster.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelSawProfileStoreTest {
    @Test
    public void savedTemplatesRoundTripUpdateAndDelete() {
        Context context = RuntimeEnvironment.getApplication();
        PanelSawExportProfile source = PanelSawPresetFactory.genericExcel();
        source.format = "csv";
        source.delimiter = ";";
        source.quoteAll = true;
        source.columns.clear();
        // A non-ASCII header shows that column text survives storage unchanged.
        source.columns.add(new PanelSawExportProfile.Column("Länge", PanelSawField.LENGTH.id));

        // The name has surrounding spaces, which are trimmed on save.
        PanelSawExportProfile saved = PanelSawProfileStore.saveAs(context, source, "  دستگاه ۱ ");
        assertTrue(saved.custom);
        // Ids are custom_ followed by 32 lowercase hex digits.
        assertTrue(saved.id.matches("custom_[0-9a-f]{32}"));
        List<PanelSawExportProfile> all = PanelSawProfileStore.load(context);
        // Each Robolectric test starts with empty storage, so exactly one template is found.
        assertEquals(1, all.size());
        PanelSawExportProfile back = all.get(0);
        assertEquals("دستگاه ۱", back.name);
        assertEquals(";", back.delimiter);
        assertTrue(back.quoteAll);
        assertEquals("Länge", back.columns.get(0).header);
        assertEquals(PanelSawField.LENGTH.id, back.columns.get(0).fieldId);

        back.name = "B";
        // update replaces the stored entry that has the same id.
        PanelSawProfileStore.update(context, back);
        assertEquals("B", PanelSawProfileStore.load(context).get(0).name);
        PanelSawProfileStore.delete(context, back.id);
        assertTrue(PanelSawProfileStore.load(context).isEmpty());
    }

    @Test
    public void partialEntryLoadsWithDefaultsAndGenericColumns() {
        // An empty JSON object still gives a usable custom template with xlsx format and the
        // generic Excel preset's columns.
        PanelSawExportProfile p = PanelSawProfileStore.fromJson(new JSONObject());
        assertTrue(p.custom);
        assertEquals("xlsx", p.format);
        assertEquals(PanelSawPresetFactory.genericExcel().columns.size(), p.columns.size());
    }
}
