package com.belronor.android.framework.wxdata.geodata.items;

import com.google.android.maps.GeoPoint;

/**
 * An object of the geo data shown on the map: its position and the declutter level (1..16) from which it is shown.
 */
public abstract class GeoObject {

    private GeoPoint geoPoint;

    /**
     * Starts at 1, the first declutter level, so an object never given a level is shown from the
     * start.
     */
    private int zoomLevel = 1;

    /**
     * @return the position, or null for an object that has none of its own
     */
    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    /**
     * Nothing here caps the level at 16; callers keep it in range.
     */
    public void increaseZoomLevel() {
        zoomLevel++;
    }
}
