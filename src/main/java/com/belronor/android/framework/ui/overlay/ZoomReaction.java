package com.belronor.android.framework.ui.overlay;

/**
 * How a managed overlay follows a zoom: SCALE overlays are drawn into the cache and scaled with it, STATIC overlays
 * are drawn directly every frame.
 */
public enum ZoomReaction {
    /**
     * WSITiledOverlay answers SCALE, so its tiles are scaled with the cache.
     */
    STATIC, SCALE
}
