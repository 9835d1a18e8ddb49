package com.belronor.android.framework.settings;

import java.util.LinkedHashMap;

import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;

/**
 * The configured overlays keyed by their type, in config order.
 */
public class GeoOverlays extends LinkedHashMap<GeoDataType, GeoOverlay> {

    private static final long serialVersionUID = 1L;

    public void add(GeoOverlay overlay) {
        // A second overlay of the same type replaces the first but keeps the first one's place in
        // iteration order.
        put(overlay.getType(), overlay);
    }
}
