/*
 * Base map item wrapping one GeoObject: it takes its point from the object, keeps the marker
 * drawable, and records the pixel position of the last draw for subclasses and callers. Subclasses
 * supply the callout text and say whether a callout is offered.
 */
package com.belronor.android.framework.ui.overlay.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.utils.MapRect;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;

public abstract class GeoObjectOverlayItem<T extends GeoObject> extends WSIOverlayItem {
    protected T geoObject;
    protected int startX;
    protected int startY;

    public GeoObjectOverlayItem(T geoObject, Drawable marker) {
        super(geoObject.getGeoPoint());
        this.geoObject = geoObject;
        mMarker = marker;
    }

    /**
     * Stores the pixel origin only. Subclasses call this first and then draw from startX and
     * startY.
     */
    public void draw(Canvas canvas, int zoomLevel, int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
    }

    /**
     * Squared distance in microdegree units, with no square root, which is enough for comparing
     * nearness: offsets of 3 and 4 give 25.
     */
    public double squaredDistanceTo(GeoPoint point) {
        return Math.pow(point.getLatitudeE6() - mPoint.getLatitudeE6(), 2) + Math.pow(point.getLongitudeE6() - mPoint.getLongitudeE6(), 2);
    }

    public boolean isTouched(MapRect mapRect) {
        return mapRect.contains(mPoint);
    }

    /**
     * Animates the map to the item's own point.
     */
    public void positionMap(WSIMapView mapView, GeoPoint geoPoint) {
        mapView.animateTo(mPoint);
    }

    public T getGeoObject() {
        return geoObject;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public abstract String getDescription(Context context);

    public abstract boolean supportsCallout();
}
