package com.example.asankabinet.cutmaster.model;

/**
 * A reusable leftover rectangle on a sheet, in mm from the raw sheet's top-left.
 */
public class Offcut {

    public final int x;

    public final int y;

    public final int width;

    public final int height;

    public Offcut(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public long area() {
        return width * (long) height;
    }
}
