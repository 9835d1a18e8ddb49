package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Stand-in for the Google Maps add-on (API v1) class of that name: something drawn over the map that may take touches
 * and taps. The defaults draw nothing and take nothing. Written for this app from its callers.
 */
public abstract class Overlay {

    /** Called twice per frame by {@link MapView}, first with shadow true. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** @return true when the event is used up, so the map does not handle it */
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return false;
    }

    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
