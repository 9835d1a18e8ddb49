package com.belronor.android.framework.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.overlay.OverlayController;

/**
 * The app's map view: wraps the map controller's moves and zooms, tells the size of the world in pixels and hands size
 * changes and tile-memory shortages to its {@link OverlayController}.
 */
public class WSIMapView extends MapView {

    private static final String TAG = WSIMapView.class.getSimpleName();

    private static final int TILE_EDGE = 256;

    public WSIMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return the width of the whole world in pixels at the current zoom level
     */
    public int getPixelMapSize() {
        // Doubles with each zoom level. For example, zoom 3 gives 256 << 3 = 2048 pixels.
        return TILE_EDGE << getZoomLevel();
    }

    /**
     * @return true when the view shows the whole width of the world
     */
    public boolean isCoverWorldHorizontally() {
        // At zoom 1 the world is 512 pixels wide, so a view 600 pixels wide covers it.
        return getPixelMapSize() <= getWidth();
    }

    /**
     * Hook run once a zoom change has been shown.
     */
    public void onZoomLevelChanged() {
        if (ConfigInfo.DEBUG) Log.d(TAG, "onZoomLevelChanged: " + getZoomLevel());
    }

    /**
     * Frees the overlay cache after an allocation for tiles or the cache failed; it is rebuilt on the next draw.
     */
    public void processOutOfTileMemoryError(OutOfMemoryError error) {
        Log.e(TAG, "processOutOfTileMemoryError", error);
        OverlayController controller = getOverlayController();
        if (controller != null) {
            controller.cleanCache();
        }
        // Only asks the VM for a collection; it may not run at once.
        System.gc();
    }

    public void setZoomLevel(int zoomLevel) {
        getController().setZoom(zoomLevel);
    }

    public void zoomIn() {
        getController().zoomIn();
    }

    public void zoomOut() {
        getController().zoomOut();
    }

    public void zoomInFixing(int x, int y) {
        getController().zoomInFixing(x, y);
    }

    public void animateTo(GeoPoint point) {
        getController().animateTo(point);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        OverlayController controller = getOverlayController();
        if (controller != null) {
            // The controller hears the new size after MapView has handled it.
            controller.onSizeChanged(w, h);
        }
    }

    private OverlayController getOverlayController() {
        // The first OverlayController among the overlays wins. The result is null when there is
        // none, and callers then skip it.
        for (Overlay overlay : getOverlays()) {
            if (overlay instanceof OverlayController) {
                return (OverlayController) overlay;
            }
        }
        return null;
    }
}
