package com.belronor.android.framework.wxdata.controller;

import android.os.Handler;

import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.wxdata.exceptions.WrongRequestParameterException;
import com.belronor.android.framework.wxdata.tiles.AnimationTileUpdatingRequestProcessor;
import com.belronor.android.framework.wxdata.tiles.StaticTileUpdatingRequestProcessor;
import com.belronor.android.framework.wxdata.tiles.TileBindingService;

import java.util.List;

/**
 * Hands the map's tile requests to the {@link TileBindingService}: a request asks for the imagery of the tiles of a
 * layer (its config Url) at a zoom level, and its answers go to the handler with the request id in arg1.
 */
public class WeatherTileProvider {

    /**
     * Also passed into each request processor.
     */
    private final TileBindingService tileBindingService;

    public WeatherTileProvider(TileBindingService tileBindingService) {
        this.tileBindingService = tileBindingService;
    }

    /**
     * Requests the newest tiles.
     */
    public void bindStaticTiles(int requestId, String layerType, int zoomLevel, List<TileOverlayItem> tiles,
            Handler handler) throws WrongRequestParameterException {
        // Checked before the processor is built, so a refused request never reaches the binding
        // service.
        checkParameters(layerType, handler);
        tileBindingService.updateActiveTiles(new StaticTileUpdatingRequestProcessor(requestId, layerType, zoomLevel,
                tiles, handler, tileBindingService));
    }

    /**
     * Requests the tiles of every looping frame.
     */
    public void bindAnimationTiles(int requestId, String layerType, int zoomLevel, List<TileOverlayItem> tiles,
            Handler handler) throws WrongRequestParameterException {
        checkParameters(layerType, handler);
        tileBindingService.updateActiveTiles(new AnimationTileUpdatingRequestProcessor(requestId, layerType,
                zoomLevel, tiles, handler, tileBindingService));
    }

    /**
     * Stops downloading and polling.
     */
    public void stop(boolean forceCacheCleanup) {
        tileBindingService.releaseResources(forceCacheCleanup);
    }

    /**
     * Only a null layer type or handler is refused; the zoom level and tile list are not checked.
     */
    private static void checkParameters(String layerType, Handler handler) throws WrongRequestParameterException {
        if (layerType == null || handler == null) {
            throw new WrongRequestParameterException("A tile request needs a layer type and a handler.");
        }
    }
}
