/*
 * Describes a stock board: its size, kerf, material labels, and the trim taken off each edge in
 * millimetres. The usable width, height and area subtract those trims. validTrim checks that the
 * trims leave a positive usable area, and copy duplicates every field into a new spec.
 */
package com.example.asankabinet.cutmaster.model;

public class SheetSpec {

    public String dimensionLabel;

    public int widthMm;

    public int heightMm;

    public int kerfMm;

    public String material;

    public String thickness;

    public String edgeThickness;

    public int trimLeftMm;

    public int trimRightMm;

    public int trimTopMm;

    public int trimBottomMm;

    public boolean legacyUnitsAssumed;

    public long area() {
        return widthMm * (long) heightMm;
    }

    public int usableWidthMm() {
        // For example, width 2800 with left and right trims of 10 gives 2780. The result can be
        // zero or negative when the trims are too large, which validTrim rejects.
        return widthMm - trimLeftMm - trimRightMm;
    }

    public int usableHeightMm() {
        return heightMm - trimTopMm - trimBottomMm;
    }

    public long usableArea() {
        // The long cast keeps the product from overflowing int.
        return usableWidthMm() * (long) usableHeightMm();
    }

    public boolean hasTrim() {
        return trimLeftMm != 0 || trimRightMm != 0
                || trimTopMm != 0 || trimBottomMm != 0;
    }

    /**
     * The sums are done in long so huge trims cannot wrap around. The strict less-than means a
     * 1830 mm sheet with trims of 915 and 915 fails, because nothing usable would remain.
     */
    public boolean validTrim() {
        return trimLeftMm >= 0 && trimRightMm >= 0
                && trimTopMm >= 0 && trimBottomMm >= 0
                && trimLeftMm + (long) trimRightMm < widthMm
                && trimTopMm + (long) trimBottomMm < heightMm;
    }

    public String trimSummary() {
        return "دوربری mm: بالا " + trimTopMm + "، پایین " + trimBottomMm
                + "، چپ " + trimLeftMm + "، راست " + trimRightMm;
    }

    /**
     * Copies all twelve fields, including dimensionLabel and legacyUnitsAssumed.
     */
    public SheetSpec copy() {
        SheetSpec copy = new SheetSpec();
        copy.widthMm = widthMm;
        copy.heightMm = heightMm;
        copy.kerfMm = kerfMm;
        copy.trimLeftMm = trimLeftMm;
        copy.trimRightMm = trimRightMm;
        copy.trimTopMm = trimTopMm;
        copy.trimBottomMm = trimBottomMm;
        copy.material = material;
        copy.thickness = thickness;
        copy.edgeThickness = edgeThickness;
        copy.dimensionLabel = dimensionLabel;
        copy.legacyUnitsAssumed = legacyUnitsAssumed;
        return copy;
    }
}
