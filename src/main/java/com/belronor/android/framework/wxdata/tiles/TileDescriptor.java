package com.belronor.android.framework.wxdata.tiles;

/**
 * A tile of the 256-pixel tile grid: column x from 180°W eastward, row y from the south edge of the Mercator square
 * northward (TMS numbering), both in 0..2^zoom-1.
 */
public class TileDescriptor {

    private final int x;

    private final int y;

    private final int zoomLevel;

    public TileDescriptor(int x, int y, int zoomLevel) {
        this.x = x;
        this.y = y;
        this.zoomLevel = zoomLevel;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TileDescriptor)) {
            return false;
        }
        TileDescriptor other = (TileDescriptor) o;
        return x == other.x && y == other.y && zoomLevel == other.zoomLevel;
    }

    @Override
    public int hashCode() {
        // Mixes zoom, x and y with the factor 31, so equal tiles always give equal hashes, as
        // equals requires.
        return (zoomLevel * 31 + x) * 31 + y;
    }

    @Override
    public String toString() {
        // Prints zoom/x/y, the same order as the {z}/{x}/{y} path of a tile URL. For example,
        // "5/9/20".
        return zoomLevel + "/" + x + "/" + y;
    }
}
