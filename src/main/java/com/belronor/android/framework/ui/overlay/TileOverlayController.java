package com.belronor.android.framework.ui.overlay;

/**
 * Lays out the weather tiles of the visible map area and requests their imagery.
 */
public interface TileOverlayController {

    void recalculateTiles();

    void requestImageryUpdate();

    /**
     * WSITiledOverlay calls this before it drops a controller on a mode switch.
     */
    void cleanUp();
}
