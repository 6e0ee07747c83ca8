/*
 * Describes one part in a cutting list: its size, count, rotation and grain limits, four edge
 * values, and notes. expand turns a list with quantities into one piece per physical copy by
 * calling copySingle for each copy. canRotate and allowsOrientation tell a placer whether a piece
 * may be laid turned 90 degrees.
 */
package com.example.asankabinet.cutmaster.model;

import java.util.ArrayList;
import java.util.List;

public class CutPiece {

    public String itemId;

    public String code;

    public String name;

    public int widthMm;

    public int heightMm;

    public int quantity;

    public boolean allowRotate;

    /** 0=بدون قید، 1=فقط جهت اصلی، 2=فقط چرخیده. */
    public int grainMode;

    public int edgeL1;

    public int edgeL2;

    public int edgeW1;

    public int edgeW2;

    public boolean hingeCup;

    public String grooveInfo;

    public String note;

    public String inputIssue;

    public CutPiece copySingle(int copyIndex) {
        CutPiece piece = new CutPiece();
        piece.itemId = itemId;
        // A null or empty code falls back to "P". An index suffix is added only when quantity is
        // above 1, so code "A" with quantity 3 gives A-1, A-2 and A-3, while quantity 1 keeps "A".
        String base = code == null || code.isEmpty() ? "P" : code;
        piece.code = quantity > 1 ? base + "-" + copyIndex : base;
        piece.name = name;
        piece.widthMm = widthMm;
        piece.heightMm = heightMm;
        // Each copy stands for a single physical part, so its quantity is reset to 1.
        piece.quantity = 1;
        piece.allowRotate = allowRotate;
        piece.grainMode = grainMode;
        piece.edgeL1 = edgeL1;
        piece.edgeL2 = edgeL2;
        piece.edgeW1 = edgeW1;
        piece.edgeW2 = edgeW2;
        piece.hingeCup = hingeCup;
        piece.grooveInfo = grooveInfo;
        piece.note = note;
        piece.inputIssue = inputIssue;
        return piece;
    }

    public boolean canRotate() {
        // A square piece returns false because turning it changes nothing, and any grainMode other
        // than 0 also blocks free rotation.
        return allowRotate && grainMode == 0 && widthMm != heightMm;
    }

    /**
     * Grain mode 1 accepts only the unrotated layout and mode 2 only the rotated one, even when
     * allowRotate is false. Any other mode falls through, where rotation also needs canRotate, and
     * canRotate is false unless grainMode is 0.
     */
    public boolean allowsOrientation(boolean rotate90) {
        if (grainMode == 1) return !rotate90;
        if (grainMode == 2) return rotate90;
        return !rotate90 || canRotate();
    }

    public long area() {
        // The long cast keeps large width times height from overflowing int.
        return widthMm * (long) heightMm;
    }

    public static List<CutPiece> expand(List<CutPiece> source) {
        List<CutPiece> out = new ArrayList<>();
        for (CutPiece piece : source) {
            // A zero or negative quantity still yields one copy.
            int quantity = Math.max(1, piece.quantity);
            for (int index = 1; index <= quantity; index++) {
                out.add(piece.copySingle(index));
            }
        }
        return out;
    }
}
