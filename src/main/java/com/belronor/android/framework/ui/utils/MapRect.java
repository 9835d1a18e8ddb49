package com.belronor.android.framework.ui.utils;

import com.google.android.maps.GeoPoint;

/**
 * A latitude/longitude box in microdegrees: left is its west longitude, right its east one, top its north latitude and
 * bottom its south one (top is above bottom). A box whose right lies west of its left crosses the 180° meridian.
 */
public class MapRect {

    /**
     * E6 degrees, so 360° is 360000000.
     */
    private static final long FULL_CIRCLE = 360000000L;

    private static final long HALF_CIRCLE = 180000000L;

    public int left;

    public int top;

    public int right;

    public int bottom;

    /**
     * An empty box, which the first {@link #correctBounds(MapRect)} replaces.
     */
    public MapRect() {
        set(Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public MapRect(GeoPoint topLeft, GeoPoint bottomRight) {
        set(topLeft.getLongitudeE6(), topLeft.getLatitudeE6(), bottomRight.getLongitudeE6(),
                bottomRight.getLatitudeE6());
    }

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Grows this box to take in the other one.
     */
    public void correctBounds(MapRect other) {
        set(Math.min(left, other.left), Math.max(top, other.top), Math.max(right, other.right),
                Math.min(bottom, other.bottom));
    }

    /**
     * A box wider than half the world is taken to be one that crosses the 180° meridian, whose west and east ends were
     * found the wrong way round: they are swapped.
     */
    public void checkForDateChangeMeridianCross() {
        // Done in long, because the int difference would overflow with values like the empty
        // box's.
        if ((long) right - left > HALF_CIRCLE) {
            set(right, top, left, bottom);
        }
    }

    public boolean intersects(MapRect other) {
        // Latitudes must overlap. Longitudes overlap when either box's west edge lies within the
        // other's span going eastward, which also works across 180°. For example, left 170°, right
        // -170° and another box from 175° give 5° ≤ 20°.
        return top >= other.bottom && other.top >= bottom
                && (eastward(left, other.left) <= getLongitudeSpan()
                        || eastward(other.left, left) <= other.getLongitudeSpan());
    }

    public boolean contains(GeoPoint point) {
        int latitude = point.getLatitudeE6();
        // For the box from 170° to -170°, a point at -175° lies 15° east of left, within the 20°
        // span.
        return latitude <= top && latitude >= bottom && eastward(left, point.getLongitudeE6()) <= getLongitudeSpan();
    }

    public double getLatitudeSpan() {
        return (double) top - bottom;
    }

    public double getLongitudeSpan() {
        // A box across 180° gets a full circle added: left 170° and right -170° span 20°.
        return right >= left ? (double) right - left : (double) right - left + FULL_CIRCLE;
    }

    public GeoPoint getCenter() {
        // The midpoint is measured eastwards from left and brought back into range. For left 170°
        // and right -160°, 170° + 15° = 185° becomes -175°.
        long longitude = left + (long) (getLongitudeSpan() / 2);
        if (longitude > HALF_CIRCLE) {
            longitude -= FULL_CIRCLE;
        }
        // Summed in long so that two large latitudes can't overflow int.
        return new GeoPoint((int) (((long) top + bottom) / 2), (int) longitude);
    }

    /**
     * @return how far east of the first longitude the second one lies, 0 up to a full circle
     */
    private static long eastward(long from, long to) {
        // Java's % keeps the sign of the dividend. Adding a full circle and taking % again gives 0
        // up to just under a full circle: from 170° to -170° gives -340°, then 20°.
        return ((to - from) % FULL_CIRCLE + FULL_CIRCLE) % FULL_CIRCLE;
    }
}
