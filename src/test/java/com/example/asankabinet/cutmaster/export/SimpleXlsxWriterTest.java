/*
 * Writes two tables to an in-memory xlsx stream with SimpleXlsxWriter. It then reads the bytes
 * back through PanelSawTemplateImporter to check that the headers survive the round trip and that
 * the writer leaves the caller's stream open.
 */
package com.example.asankabinet.cutmaster.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SimpleXlsxWriterTest {
    @Test
    public void workbookReadsBackThroughTheTemplateImporterAndLeavesTheStreamOpen() throws Exception {
        PanelSawTable parts = new PanelSawTable("Parts");
        // The third header mixes XML markup characters and double quotes, and the second is
        // Persian, so the round trip holds only if the writer escapes and encodes them.
        parts.headers.addAll(Arrays.asList("Length", "نام قطعه", "Edge <L1> & \"W1\""));
        parts.rows.add(Arrays.asList(PanelSawTable.Cell.number(600.5), PanelSawTable.Cell.text("درب"),
                PanelSawTable.Cell.text("ن")));
        PanelSawTable project = new PanelSawTable("Project");
        project.headers.add("Other");
        boolean[] closed = {false};
        // close() only records the call, so the bytes stay readable after write and the flag shows
        // whether write tried to close the stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override public void close() { closed[0] = true; }
        };

        SimpleXlsxWriter.write(out, Arrays.asList(parts, project));

        assertFalse(closed[0]);
        PanelSawExportProfile profile = PanelSawTemplateImporter.importProfile(
                new ByteArrayInputStream(out.toByteArray()), "sample.xlsx");
        List<String> headers = new ArrayList<>();
        for (PanelSawExportProfile.Column column : profile.columns) headers.add(column.header);
        // The profile's columns equal the Parts headers in order, so the Project table's "Other"
        // header does not appear among them.
        assertEquals(parts.headers, headers);
    }
}
