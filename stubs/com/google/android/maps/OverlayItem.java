package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Maps add-on (API v1) class of that name: a point on the map with an optional marker. Title
 * and snippet are not kept, since nothing reads them. Written for this app from its callers.
 */
public class OverlayItem {

    protected GeoPoint mPoint;

    protected Drawable mMarker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
    }

    /**
     * @param stateBitset the drawable state; the stand-in has one marker for every state
     * @return the item's marker, or null when the overlay's default marker applies
     */
    public Drawable getMarker(int stateBitset) {
        return mMarker;
    }
}
