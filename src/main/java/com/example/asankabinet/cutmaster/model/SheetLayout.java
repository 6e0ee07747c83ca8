/*
 * Holds one sheet of a plan: its placements, cut steps and offcuts in lists created empty, plus
 * used area and cut totals.
 */
package com.example.asankabinet.cutmaster.model;

import java.util.ArrayList;
import java.util.List;

public class SheetLayout {

    public int sheetIndex;

    public final List<Placement> placements = new ArrayList<>();

    public final List<CutStep> cutSteps = new ArrayList<>();

    public final List<Offcut> offcuts = new ArrayList<>();

    public long usedArea;

    public int cutCount;

    public long cuttingLengthMm;
}
