package com.example.asankabinet.cutmaster.export;

import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.LayoutResult;
import com.example.asankabinet.cutmaster.model.SheetSpec;

import java.util.ArrayList;
import java.util.List;

/** Result + project data bundle fed to the exporter. */
public class PanelSawExportData {
    public final List<CutPiece> pieces = new ArrayList<>();
    /**
     * Null when no layout exists. The layout and cut-step rowsets then have no rows, and the
     * workbook leaves out the optimization figures.
     */
    public LayoutResult layoutResult;
    public SheetSpec sheetSpec = new SheetSpec();
    public String projectId = "";
    public String projectName = "";

    /** Operation symbol per operation id (index = operation id). */
    public final String[] operationSymbols = {"", "\u0646", "\u0634", "\u0641", "\u062f", "\u0633"};
}
