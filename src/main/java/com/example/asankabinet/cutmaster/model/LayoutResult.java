/*
 * Collects the totals and scores for a whole cutting plan, with one SheetLayout per sheet in
 * sheets. All fields are public values filled in elsewhere. sheets is created empty and never
 * replaced, and sheetCount is derived from its size rather than stored.
 */
package com.example.asankabinet.cutmaster.model;

import java.util.ArrayList;
import java.util.List;

public class LayoutResult {

    public String title;

    public String subtitle;

    public final List<SheetLayout> sheets = new ArrayList<>();

    public long totalSheetAreaMm2;

    public long usedAreaMm2;

    public long trimAreaMm2;

    public int unplacedCount;

    public double wastePercent;

    /**
     * Defaults to "V2" unless the caller overwrites it.
     */
    public String engineVersion = "V2";

    public String modeId;

    public String inputFingerprint;

    public int lowerBoundSheets;

    public boolean optimalSheetCountReached;

    public long reusableOffcutAreaMm2;

    public double reusablePercent;

    public double utilizationPercent;

    public long scrapAreaMm2;

    public double scrapPercent;

    public int usableOffcuts;

    public int rotatedPieceCount;

    public int optimizationPasses;

    public int totalCutCount;

    public int directionChanges;

    public long totalCuttingLengthMm;

    public double recommendationScore;

    public int sheetCount() {
        return sheets.size();
    }
}
