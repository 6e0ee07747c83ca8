/*
 * Holds which sections a printout includes and estimates how many pages it will take. A summary
 * adds one page. Maps are grouped by mapsPerPage. Steps, parts and offcut lists are paged at 17
 * rows with ceiling division.
 */
package com.example.asankabinet.cutmaster;

import com.example.asankabinet.cutmaster.model.LayoutResult;
import com.example.asankabinet.cutmaster.model.SheetLayout;

import java.io.Serializable;

public final class PrintOptions implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean maps = true;
    public boolean summary;
    public boolean parts;
    public boolean steps;
    public boolean offcuts;
    public boolean cutNumbers;
    public int mapsPerPage = 1;

    public PrintOptions copy() {
        PrintOptions value = new PrintOptions();
        value.maps = maps;
        value.summary = summary;
        value.parts = parts;
        value.steps = steps;
        value.offcuts = offcuts;
        value.cutNumbers = cutNumbers;
        value.mapsPerPage = mapsPerPage;
        return value;
    }

    /**
     * Any stored value other than 2, such as 0 or 3, counts as one map per page.
     */
    public int mapsPerPage() {
        return mapsPerPage == 2 ? 2 : 1;
    }

    public int pageCount(LayoutResult layout, int pieceCount) {
        int pages = summary ? 1 : 0;
        int offcutRows = 0;
        // Without a layout, maps, steps and offcuts add no pages.
        if (layout != null) {
            // Ceiling division: 5 sheets at 2 per page gives (5 + 1) / 2 = 3 pages.
            if (maps) pages += (layout.sheetCount() + mapsPerPage() - 1) / mapsPerPage();
            for (SheetLayout sheet : layout.sheets) {
                // Steps are rounded per sheet, so each sheet's list starts on its own page. For
                // example, 18 steps give 2 pages and a sheet with no steps gives none.
                if (steps) pages += (sheet.cutSteps.size() + 16) / 17;
                offcutRows += sheet.offcuts.size();
            }
        }
        // 17 rows per page; a negative count counts as zero.
        if (parts) pages += (Math.max(0, pieceCount) + 16) / 17;
        // Offcut rows are summed across sheets before rounding, so unlike steps they share pages.
        if (offcuts) pages += (offcutRows + 16) / 17;
        return pages;
    }
}
