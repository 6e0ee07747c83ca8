/*
 * Records one cut on a sheet: its sequence number, orientation text, the coordinate and length of
 * the cut, and the code of the piece it relates to. Optional start and end points in millimetres
 * let the cut be drawn, and the isTrim flag marks it.
 */
package com.example.asankabinet.cutmaster.model;

public class CutStep {

    public int number;

    public String orientation;

    public int coordinateMm;

    public int startXmm;
    public int startYmm;
    public int endXmm;
    public int endYmm;

    public boolean isTrim;

    public int lengthMm;

    public String pieceCode;

    public CutStep(int number, String orientation,
            int coordinateMm, int lengthMm, String pieceCode) {
        // Leaves all four endpoints at 0, so hasGeometry reports false for steps built this way.
        this(number, orientation, coordinateMm, lengthMm, pieceCode, 0, 0, 0, 0);
    }

    public CutStep(int number, String orientation, int coordinateMm,
            int lengthMm, String pieceCode, int startXmm, int startYmm,
            int endXmm, int endYmm) {
        this.number = number;
        this.orientation = orientation;
        this.coordinateMm = coordinateMm;
        this.lengthMm = lengthMm;
        this.pieceCode = pieceCode;
        this.startXmm = startXmm;
        this.startYmm = startYmm;
        this.endXmm = endXmm;
        this.endYmm = endYmm;
    }

    public boolean hasGeometry() {
        // A step counts as drawable only when its start and end differ on some axis, so a
        // zero-length step has no geometry.
        return startXmm != endXmm || startYmm != endYmm;
    }
}
