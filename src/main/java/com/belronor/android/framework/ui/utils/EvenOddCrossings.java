package com.belronor.android.framework.ui.utils;

/**
 * Tests a rectangle (a finger's touch region) against a polygon given edge by edge: it tells whether an edge lies in
 * or crosses the rectangle, and counts the edges that a ray from the rectangle's centre eastwards crosses, so that,
 * when no edge touches the rectangle, an odd count means the rectangle lies inside the polygon. The polygon must be a
 * closed ring (its last point equal to its first). Coordinates are E6 degrees; the rectangle is given as a MapRect's
 * (left = west longitude, top = north latitude, right, bottom), each edge as latitude before longitude of each end.
 */
public class EvenOddCrossings {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final double centerLon;
    private final double centerLat;
    private int crossings;

    public EvenOddCrossings(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // Halves are taken in double so that an odd sum keeps its half: left 1 and right 4 give a
        // centre of 2.5.
        this.centerLon = (left + (double) right) / 2;
        this.centerLat = (top + (double) bottom) / 2;
    }

    /**
     * Takes the polygon edge from (lat1, lon1) to (lat2, lon2).
     *
     * @return true if the edge lies in or crosses the rectangle
     */
    public boolean processLine(int lat1, int lon1, int lat2, int lon2) {
        // An edge counts only when one end is strictly above the centre's latitude and the other
        // is at or below it. An edge lying along that latitude never counts, and a shared end
        // exactly on it counts once across its two edges.
        if ((lat1 > centerLat) != (lat2 > centerLat)) {
            // This is the longitude where the edge meets the centre's latitude. lat2 - lat1 is
            // never 0 here, since the ends lie on opposite sides.
            final double lon = lon1 + (centerLat - lat1) * (lon2 - (double) lon1) / (lat2 - (double) lat1);
            // Only crossings east of the centre count, because the ray runs eastwards.
            if (lon > centerLon) {
                crossings++;
            }
        }
        // Arguments are reordered to x = longitude, y = latitude.
        return clipsRectangle(lon1, lat1, lon2, lat2);
    }

    /**
     * @return true if the edges taken so far cross the ray from the rectangle's centre an odd number of times
     */
    public boolean hasCrossings() {
        return (crossings & 1) == 1;
    }

    /**
     * Liang-Barsky: whether some part of the segment from (x1, y1) to (x2, y2) lies within the rectangle.
     */
    private boolean clipsRectangle(double x1, double y1, double x2, double y2) {
        final double dx = x2 - x1, dy = y2 - y1;
        // t runs from 0 at the first end to 1 at the second. The four p/q pairs stand for the
        // west, east, south and north sides; latitude grows northwards, so bottom is the lower y.
        final double[] p = { -dx, dx, -dy, dy };
        final double[] q = { x1 - left, right - x1, y1 - bottom, top - y1 };
        double t0 = 0, t1 = 1;
        for (int i = 0; i < 4; i++) {
            // An edge parallel to a side lies wholly outside when its start is beyond that side.
            if (p[i] == 0) {
                if (q[i] < 0) {
                    return false;
                }
            } else {
                // p < 0 enters through that side and raises t0; p > 0 leaves and lowers t1. The
                // part inside is t0..t1.
                final double r = q[i] / p[i];
                if (p[i] < 0) {
                    t0 = Math.max(t0, r);
                } else {
                    t1 = Math.min(t1, r);
                }
                if (t0 > t1) {
                    return false;
                }
            }
        }
        // Touching counts: an edge that only meets a side ends with t0 equal to t1 and returns
        // true.
        return true;
    }
}
