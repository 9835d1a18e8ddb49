package com.belronor.android.framework.ui.overlay;

/**
 * The size of the tile grid, in tiles.
 */
public class OverlayDimension {

    private final int x;

    private final int y;

    public OverlayDimension(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * @return the number of tiles in the grid
     */
    public int getCapacity() {
        // For example, 4 columns by 3 rows give 12 tiles.
        return x * y;
    }
}
