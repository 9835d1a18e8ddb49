package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for the Google Maps add-on (API v1) interface of that name: converts between map points and pixels of the
 * map view at its current centre and zoom level (see {@link MapView}). Written for this app from its callers.
 */
public interface Projection {

    /**
     * @param out the point to fill, or null for a new one
     * @return view pixels of the point; longitudes land on the world copy nearest the view's centre
     */
    Point toPixels(GeoPoint in, Point out);

    /** @return the map point under the view pixel (also outside the view), latitudes clamped to ±80° */
    GeoPoint fromPixels(int x, int y);
}
