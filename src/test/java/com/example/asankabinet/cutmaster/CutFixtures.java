/*
 * Builds an in-memory 2800 × 2070 mm MDF sheet with a 4 mm kerf and a five-line order. Every piece
 * may rotate and has empty groove and note text.
 */
package com.example.asankabinet.cutmaster;

import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.SheetSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A small kitchen order on a 2800×2070 sheet, shared by the Cut Master rule tests. */
public final class CutFixtures {
    private CutFixtures() {}

    public static SheetSpec sheet() {
        SheetSpec s = new SheetSpec();
        s.widthMm = 2800;
        s.heightMm = 2070;
        s.kerfMm = 4;
        s.material = "MDF";
        s.thickness = "16";
        return s;
    }

    /**
     * itemId and code get the same value and the name is built from it, so pieces made here differ
     * only by code, size, quantity and grain.
     */
    public static CutPiece piece(String code, int w, int h, int quantity, int grain) {
        CutPiece p = new CutPiece();
        p.itemId = code;
        p.code = code;
        p.name = "قطعه " + code;
        p.widthMm = w;
        p.heightMm = h;
        p.quantity = quantity;
        p.allowRotate = true;
        p.grainMode = grain;
        p.grooveInfo = "";
        p.note = "";
        return p;
    }

    /**
     * A new mutable list is returned on each call, so a test can add or remove pieces without
     * affecting another. The quantities total 14 pieces, and the grain values 0, 1 and 2 all
     * appear.
     */
    public static List<CutPiece> order() {
        return new ArrayList<>(Arrays.asList(piece("P-001", 720, 560, 4, 0), piece("P-002", 600, 560, 2, 0),
                piece("P-003", 716, 396, 4, 1), piece("P-004", 1800, 300, 1, 2), piece("P-005", 1200, 900, 3, 0)));
    }
}
