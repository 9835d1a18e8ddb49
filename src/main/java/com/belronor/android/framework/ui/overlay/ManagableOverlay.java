package com.belronor.android.framework.ui.overlay;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.utils.MapRect;

/**
 * An overlay drawn and given taps by the map's {@link OverlayController} rather than by the map itself. SCALE overlays
 * are drawn into the controller's cache, which is rebuilt when one of them asks for a redraw through
 * {@link #invalidate()}.
 */
public abstract class ManagableOverlay extends AbstractItemizedOverlay {

    protected WSIMapView map;

    /**
     * Starts true so that the first cache draw happens. It is volatile because invalidate may run
     * on any thread.
     */
    private volatile boolean redrawRequired = true;

    public ManagableOverlay(WSIMapView map) {
        this.map = map;
    }

    /**
     * Draws the overlay. While a zoom is shown, matrix maps the last drawn positions to the scaled view; the corners
     * are those of the area drawn (null while panning).
     */
    public void draw(Canvas canvas, MapView mapView, Matrix matrix, GeoPoint topLeft, GeoPoint bottomRight) {
        // Cleared when the draw starts. Overrides that call this first keep any invalidate that
        // arrives during their draw pending for the next one.
        redrawRequired = false;
    }

    public abstract ZoomReaction getActionOnZoom();

    public abstract void onZoomLevelChanged(MapView mapView);

    public abstract void onSizeChanged();

    /**
     * A tap near items: bounds is a square of {@link OverlayController#TOUCH_PIXEL_RADIUS} pixels around the touch.
     *
     * @return true when the tap was used
     */
    public boolean onTap(MapRect bounds, MapView mapView) {
        return false;
    }

    public boolean requiresRedraw() {
        return redrawRequired;
    }

    public void invalidate() {
        invalidate(0);
    }

    /**
     * Asks for a redraw; may be called from any thread.
     */
    public void invalidate(int delayMillis) {
        // The flag is set before the view is invalidated, so the draw that follows sees it.
        redrawRequired = true;
        map.postInvalidateDelayed(delayMillis);
    }

    /**
     * Draws the drawable with its bounds taken relative to the pixel (x, y).
     */
    public static void drawAt(Canvas canvas, Drawable drawable, int x, int y) {
        // save and restore keep the translation from reaching later draws on the same canvas.
        canvas.save();
        canvas.translate(x, y);
        drawable.draw(canvas);
        canvas.restore();
    }
}
