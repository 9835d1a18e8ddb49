package com.google.android.maps;

/**
 * Stand-in for the Google Maps add-on (API v1) class of that name: moves and zooms its {@link MapView}. Zoom changes take
 * effect at once; the view then shows them with a scale animation. Written for this app from its callers.
 */
public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Jumps at once, where the add-on animates the pan to the point.
     */
    public void animateTo(GeoPoint point) {
        mapView.setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        mapView.setCenter(point);
    }

    /** @return the zoom level set, within the map's range */
    public int setZoom(int zoomLevel) {
        mapView.setZoom(zoomLevel, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        return mapView.getZoomLevel();
    }

    public boolean zoomIn() {
        return zoomInFixing(mapView.getWidth() / 2, mapView.getHeight() / 2);
    }

    public boolean zoomOut() {
        return zoomBy(-1, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
    }

    /** Zooms in one level keeping the map point under view pixel (x, y) in place. */
    public boolean zoomInFixing(int x, int y) {
        return zoomBy(1, x, y);
    }

    private boolean zoomBy(int levels, float x, float y) {
        if (!mapView.setZoom(mapView.getZoomLevel() + levels, x, y)) {
            return false;
        }
        float scale = levels > 0 ? 2f : 0.5f;
        mapView.getZoomHelper().animate(1f, scale, x, y);
        return true;
    }
}
