package com.belronor.android.framework.wxdata.utils;

import java.util.Map;

import android.content.Context;

import com.belronor.android.framework.settings.GeoOverlay;
import com.belronor.android.framework.settings.LoopingRestrictions;
import com.belronor.android.framework.settings.Polling;
import com.belronor.android.framework.settings.Tabs;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;

/**
 * The settings that the data layer reads: server addresses, overlays, polling, looping and the default location.
 */
public interface WxDataSettings {

    String getServicesUrl();

    String getServiceId();

    /**
     * The application context. WSITileMapHolder gets the connectivity service from it.
     */
    Context getAppContext();

    Tabs getTabs();

    Map<GeoDataType, GeoOverlay> getOverlays();

    boolean isOverlayEnabled(GeoDataType type);

    /**
     * @return the feature id of the category chosen for a category-based overlay
     */
    String getCategoryFeatureId(GeoDataType type);

    /**
     * @return the polling of the raster layer with that type (its Url), or null
     */
    Polling getPollingForLayerType(String layerType);

    /**
     * @return the zip code of the default location, never null
     */
    String getDefaultLocationZipcode();

    /**
     * "Maps?" and "Token?" are appended directly to this, so it must end with '/'.
     */
    String getLayerTilesUrl();

    /**
     * Sent URL-encoded in the token request. A null value is sent empty.
     */
    String getTokenSharedKey();

    /**
     * Sent URL-encoded next to the shared key. A change to either one makes getToken ask again.
     */
    String getTokenMemberId();

    /**
     * @return the largest numbers of frames a map loop may load on Wi-Fi and on a mobile network
     */
    LoopingRestrictions getLoopingRestrictions();
}
