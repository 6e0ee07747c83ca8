package com.example.asankabinet.cutmaster.model;

/**
 * One piece placed on a sheet. x and y are the top-left corner in mm from the raw sheet's
 * top-left (trim included); width and height are already swapped when the piece is rotated.
 */
public class Placement {

    public final CutPiece piece;

    public final int x;

    public final int y;

    public final int width;

    public final int height;

    public final boolean rotated;

    public Placement(CutPiece piece, int x, int y, int width, int height, boolean rotated) {
        this.piece = piece;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rotated = rotated;
    }

    public long area() {
        return width * (long) height;
    }
}
