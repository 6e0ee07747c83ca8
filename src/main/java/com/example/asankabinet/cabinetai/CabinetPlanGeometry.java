/*
 * Builds axis-aligned wall segments for integer layout codes and answers point queries against
 * them: projection along a wall, distance to the segment, the nearest wall for a dropped item, and
 * a snapped start on it. orientation instead describes layouts by name.
 */
package com.example.asankabinet.cabinetai;

/**
 * Plan geometry: each wall has an origin (x, y) and a unit direction (dx, dy).
 */
final class CabinetPlanGeometry {
    static final class Wall {
        final int index, length;
        final double x, y, dx, dy;
        Wall(int index, int length, double x, double y, double dx, double dy) {
            this.index = index; this.length = length; this.x = x; this.y = y; this.dx = dx; this.dy = dy;
        }
        double x(double start) { return x + dx * start; }
        double y(double start) { return y + dy * start; }
        /**
         * Distance along the wall to the point's perpendicular foot; it is a true length because
         * walls() builds only unit directions.
         */
        double project(double px, double py) { return (px - x) * dx + (py - y) * dy; }
        double distance(double px, double py) {
            double t = Math.max(0, Math.min(length, project(px, py)));
            return Math.hypot(px - x(t), py - y(t));
        }
    }

    static String orientation(String layout) {
        switch (layout) {
            case "linear": case "island": return "A top left to right";
            case "l": return "A left bottom to top; B top left to right";
            case "u": return "A left bottom to top; B top left to right; C right top to bottom";
            case "parallel": return "A top, B opposite; both left to right";
            case "custom": return "A left bottom to top; B top left to right; C right top to bottom; D bottom right to left";
            default: return "";
        }
    }

    /**
     * Returns an empty array for an unknown layout or fewer than four lengths. It does the same
     * for a non-positive length on a used wall, or for layout 4 without a positive secondDepth.
     */
    static Wall[] walls(int layout, int[] lengths, int secondDepth) {
        int count = count(layout);
        if (count == 0 || lengths.length < 4) return new Wall[0];
        for (int i = 0; i < count; i++) if (lengths[i] <= 0) return new Wall[0];
        if (layout == 4 && secondDepth <= 0) return new Wall[0];
        Wall[] walls = new Wall[count];
        if (layout == 4) {
            walls[0] = new Wall(0, lengths[0], 0, 0, 1, 0);
            walls[1] = new Wall(1, lengths[1], 0, secondDepth, 1, 0);
        } else if (count == 1) {
            walls[0] = new Wall(0, lengths[0], 0, 0, 1, 0);
        } else {
            // Each wall ends where the next begins: wall 0 runs from (0, lengths[0]) down to the
            // origin, where wall 1 starts along +x.
            walls[0] = new Wall(0, lengths[0], 0, lengths[0], 0, -1);
            walls[1] = new Wall(1, lengths[1], 0, 0, 1, 0);
            if (count > 2) walls[2] = new Wall(2, lengths[2], lengths[1], 0, 0, 1);
            if (count > 3) walls[3] = new Wall(3, lengths[3], lengths[1], lengths[2], -1, 0);
        }
        return walls;
    }

    static int startAt(Wall wall, double px, double py, int width) {
        if (width <= 0 || width > wall.length) return -1;
        // Centres the item on the projected point, snaps to 10 and clamps: projection 1000 and
        // width 600 give 700, and projection 100 gives 0.
        double raw = wall.project(px, py) - width / 2.0;
        return (int) Math.max(0, Math.min(wall.length - width, Math.round(raw / 10.0) * 10));
    }

    static boolean overlaps(int aStart, int aWidth, int bStart, int bWidth) {
        return Math.max(aStart, bStart) < Math.min(aStart + (long) aWidth, bStart + (long) bWidth);
    }

    static boolean hoodAligned(int lowerWall, int lowerStart, int lowerWidth, int upperWall, int upperStart, int upperWidth) {
        // Centres compared doubled, so 200 allows centres up to 100 apart.
        return lowerWall == upperWall && Math.abs((lowerStart * 2L + lowerWidth) - (upperStart * 2L + upperWidth)) <= 200;
    }

    static boolean closes(int[] bottom) {
        return bottom[0] == bottom[2] && bottom[1] == bottom[3];
    }

    static Wall nearest(Wall[] walls, double x, double y, int itemWidth, double maxDistance, int preferredWall) {
        Wall result = null; double best = maxDistance;
        for (Wall wall : walls) {
            if (itemWidth > wall.length) continue;
            double distance = wall.distance(x, y);
            // A wall within best replaces the pick when it is over 0.001 closer or is the
            // preferred wall. Result is null when no wall lies within maxDistance.
            if (distance <= best && (result == null || distance < best - 0.001 || wall.index == preferredWall)) { result = wall; best = distance; }
        }
        return result;
    }

    static int count(int layout) {
        switch (layout) {
            case 1: case 5: return 1;
            case 2: case 4: return 2;
            case 3: return 3;
            case 6: return 4;
            default: return 0;
        }
    }
}
