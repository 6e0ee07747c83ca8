/*
 * Checks PrintOptions.pageCount on a five-sheet layout. The first sheet has 18 cut steps and the
 * others 3, and every sheet has four offcuts. The count is checked as sections and maps per page
 * are switched.
 */
package com.example.asankabinet.cutmaster;

import static org.junit.Assert.assertEquals;

import com.example.asankabinet.cutmaster.model.CutStep;
import com.example.asankabinet.cutmaster.model.LayoutResult;
import com.example.asankabinet.cutmaster.model.Offcut;
import com.example.asankabinet.cutmaster.model.SheetLayout;
import org.junit.Test;

public class PrintOptionsTest {
    @Test
    public void pagesFollowTheChosenSectionsAndCapacities() {
        LayoutResult layout = new LayoutResult();
        for (int s = 0; s < 5; s++) {
            SheetLayout sheet = new SheetLayout();
            // Eighteen steps need two step pages and three steps need one, so one page holds
            // between 9 and 17 steps.
            for (int i = 0; i < (s == 0 ? 18 : 3); i++) sheet.cutSteps.add(new CutStep(i + 1, "H", 10, 100, "P"));
            for (int i = 0; i < 4; i++) sheet.offcuts.add(new Offcut(0, 0, 200, 200));
            layout.sheets.add(sheet);
        }
        PrintOptions options = new PrintOptions();
        assertEquals(5, options.pageCount(layout, 40));          // maps only, one per page
        options.mapsPerPage = 2;
        options.summary = true;
        options.parts = true;
        options.steps = true;
        options.offcuts = true;
        // 1 summary + 3 map pages + (2 + 4×1) step pages + 3 part pages (40 rows) + 2 offcut pages (20 rows)
        assertEquals(15, options.pageCount(layout, 40));
        // Only summary, parts and offcuts remain. With zero part rows, the parts section adds no
        // page.
        options.maps = false;
        options.steps = false;
        assertEquals(1 + 2, options.pageCount(layout, 0));   // summary + offcuts; no parts
    }
}
