/*
 * Gives default widths per recipe index and checks whether a measured width starting at a left
 * offset fits within a maximum.
 */
package com.example.asankabinet.cabinetai;

final class CabinetDragMeasure {
    private static final int[] SUGGESTED = {
            800, 900, 600, 600, 1000, 900, 300, 100, 100, 100, 600, 600,
    };

    static int suggestedWidth(int recipeIndex) { return SUGGESTED[recipeIndex]; }

    static boolean fits(int maxWidth, int localLeft, int measuredWidth) {
        return maxWidth > 0 && localLeft >= 0 && measuredWidth > 0
                && (long) localLeft + measuredWidth <= maxWidth;
    }

    static int end(int maxWidth, int localLeft, int measuredWidth) {
        if (!fits(maxWidth, localLeft, measuredWidth)) throw new IllegalArgumentException("bounds");
        return maxWidth - localLeft - measuredWidth;
    }
}
