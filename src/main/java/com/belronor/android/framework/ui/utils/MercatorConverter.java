package com.belronor.android.framework.ui.utils;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Projection;
import com.belronor.android.framework.wxdata.tiles.TileDescriptor;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

/**
 * Finds weather tiles in the Web-Mercator tile grid. Tiles are numbered as {@link TileDescriptor} says: x from 180°W
 * eastward, y from the south edge northward.
 */
public class MercatorConverter {

    private MercatorConverter() {
    }

    /**
     * @param point a point of the map
     * @param tileSize the tile edge in pixels
     * @param zoom the zoom level, at which the world is tileSize·2^zoom pixels wide
     * @param projection the map's projection; the grid follows from Web-Mercator alone, so it is not needed
     * @return the tile that holds the point, and the point of that tile's north-west corner
     */
    public static MutablePair<TileDescriptor, GeoPoint> calculateCoordinates(GeoPoint point, int tileSize, int zoom,
            Projection projection) {
        // 2^zoom tiles along each side; zoom must stay below 31, or the shift overflows.
        int tiles = 1 << zoom;
        double worldSize = (double) tileSize * tiles;
        double pixelX = ServiceUtils.getWorldX(point, worldSize);
        double pixelY = ServiceUtils.getWorldY(point, worldSize);
        // Clamped so that a point on the grid's east or south edge, or beyond its latitude limit,
        // falls in the last tile.
        int column = Math.max(0, Math.min(tiles - 1, (int) Math.floor(pixelX / tileSize)));
        int row = Math.max(0, Math.min(tiles - 1, (int) Math.floor(pixelY / tileSize)));

        // For example, zoom 2, column 1 gives -90°.
        double cornerLongitude = column * 360.0 / tiles - 180;
        // Inverse Web-Mercator of the row's top edge. Row 0 gives about 85.05°N, the grid's north
        // limit, and row tiles/2 gives the equator.
        double cornerLatitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * row / tiles))));
        // The row is flipped to count from the south: at zoom 2, row 0 becomes y 3.
        return new MutablePair<TileDescriptor, GeoPoint>(new TileDescriptor(column, tiles - 1 - row, zoom),
                new GeoPoint((int) Math.round(cornerLatitude * 1E6), (int) Math.round(cornerLongitude * 1E6)));
    }
}
