package com.belronor.android.framework.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.ui.overlay.loopingmode.LoopTileOverlayController;
import com.belronor.android.framework.ui.overlay.loopingmode.LoopTileUpdateMessageHandller;
import com.belronor.android.framework.ui.overlay.staticmode.StaticTileOverlayController;
import com.belronor.android.framework.ui.overlay.staticmode.StaticTileUpdateMessageHandler;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.wxdata.controller.WeatherTileProvider;
import com.belronor.android.framework.wxdata.controller.helpers.UITileMode;
import com.belronor.android.framework.wxdata.tiles.TileDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The weather tiles of the layer chosen in the settings, in static mode (the newest tiles) or in looping mode (the
 * frames played in turn). When the map's size changes and each time the overlay is drawn into the map's cache (after
 * a pan, a zoom or new imagery), its tile controller brings the tile grid up to date with the view, which requests
 * the imagery of new tiles.
 */
public class WSITiledOverlay extends ManagableOverlay {

    /** Held while tiles are drawn and while a looping frame is handed over for drawing. */
    public static final Object DRAW_SYNCHRONIZATION_OBJECT = new Object();

    /**
     * Shared with both controllers. Iterating it needs the map's own lock, as draw takes it.
     */
    private final Map<TileDescriptor, TileOverlayItem> tiles = Collections
            .synchronizedMap(new HashMap<TileDescriptor, TileOverlayItem>());

    private final UISettings settings;

    private final WeatherTileProvider tileProvider;

    private final WeatherTileChangeListener tileChangeListener;

    private StaticTileOverlayController controller;

    private UITileMode mode;

    /**
     * Reused for each tile's pixel position, so draw allocates nothing per tile.
     */
    private final Point point = new Point();

    public WSITiledOverlay(WSIMapView map, UISettings settings, WeatherTileProvider tileProvider,
            WeatherTileChangeListener tileChangeListener) {
        super(map);
        this.settings = settings;
        this.tileProvider = tileProvider;
        this.tileChangeListener = tileChangeListener;
        // mode starts null, so this call always builds the first controller.
        setMode(UITileMode.STATIC);
    }

    /**
     * Switches between static and looping mode; the tiles of the old mode are dropped.
     */
    public void setMode(UITileMode newMode) {
        // Setting the current mode again keeps its controller and tiles.
        if (newMode == mode) {
            return;
        }
        if (controller != null) {
            controller.cleanUp();
            // answers and frames still on their way belong to the old mode
            controller.getHandler().generateRequestId();
            // Queued messages of the old handler are dropped before the tiles are cleared, so none
            // of them reaches the overlay after the clear.
            controller.getHandler().removeCallbacksAndMessages(null);
            controller.clearAllTiles();
        }
        mode = newMode;
        // Both controllers work on the same tiles map, so the new one starts from the emptied map.
        if (mode == UITileMode.ANIMATION) {
            controller = new LoopTileOverlayController(tiles, map, new LoopTileUpdateMessageHandller(this,
                    tileChangeListener), settings);
        } else {
            controller = new StaticTileOverlayController(tiles, map, new StaticTileUpdateMessageHandler(this,
                    tileChangeListener), settings);
        }
        controller.setDataLayer(tileProvider);
        controller.updateLayerFromSettings();
        // The new mode's tiles appear on the next draw, which recalculates the grid.
        invalidate();
    }

    public UITileMode getMode() {
        return mode;
    }

    /**
     * Takes up the layer chosen in the settings, if it has changed.
     */
    public void updateLayerFromSettings() {
        controller.updateLayerFromSettings();
        invalidate();
    }

    /**
     * Stops the looping, for good.
     */
    public void cleanUp() {
        // Only the current controller is stopped; a later setMode to the other mode builds a fresh
        // one.
        controller.cleanUp();
    }

    /**
     * This is the live shared map; callers that iterate it must hold its lock.
     */
    public Map<TileDescriptor, TileOverlayItem> getTiles() {
        return tiles;
    }

    public Context getContext() {
        return map.getContext();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, Matrix matrix, GeoPoint topLeft, GeoPoint bottomRight) {
        // Called first, so an invalidate made while this draw runs stays pending.
        super.draw(canvas, mapView, matrix, topLeft, bottomRight);
        // The grid is brought up to date on every draw, outside the drawing locks and before the
        // tiles are drawn.
        controller.recalculateTiles();
        // Lock order is DRAW_SYNCHRONIZATION_OBJECT, then tiles. Code that takes both must keep
        // this order, or two threads can deadlock.
        synchronized (DRAW_SYNCHRONIZATION_OBJECT) {
            synchronized (tiles) {
                for (TileOverlayItem tile : tiles.values()) {
                    // A tile that has no marker yet is skipped.
                    Drawable marker = tile.getMarker(0);
                    if (marker != null) {
                        // The marker's bounds are taken relative to the pixel of the tile's point.
                        mapView.getProjection().toPixels(tile.getPoint(), point);
                        drawAt(canvas, marker, point.x, point.y);
                    }
                }
            }
        }
    }

    @Override
    public ZoomReaction getActionOnZoom() {
        // The tiles are drawn into the cache and scaled with it during a zoom, not redrawn every
        // frame.
        return ZoomReaction.SCALE;
    }

    @Override
    public void onZoomLevelChanged(MapView mapView) {
        // the grid follows on the draw that comes with the zoom change
    }

    @Override
    public void onSizeChanged() {
        // Dimensions are reset before recalculating, so the grid is laid out for the new size.
        controller.resetDimensions();
        controller.recalculateTiles();
    }
}
