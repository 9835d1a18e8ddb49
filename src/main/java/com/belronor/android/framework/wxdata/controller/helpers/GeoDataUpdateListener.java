/*
 * Callbacks for map geo data: one data callback per type, plus three status callbacks keyed by
 * GeoDataType, for a download starting, a download failing and a type being switched off.
 * Hurricanes come as a flat list and watch/warning boxes as one collection; the other two come as
 * nested lists.
 */
package com.belronor.android.framework.wxdata.controller.helpers;

import java.util.List;

import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.items.earthquakes.Earthquake;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.Hurricane;
import com.belronor.android.framework.wxdata.geodata.items.stormcells.StormCell;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBoxCollection;

/**
 * Hears about the geo data of the map; decluttered types arrive as one list per declutter zoom level.
 */
public interface GeoDataUpdateListener {

    void onUpdateHurricanes(List<Hurricane> hurricanes);

    void onUpdateStormCells(List<List<StormCell>> stormCells);

    void onUpdateEarthquakes(List<List<Earthquake>> earthquakes);

    void onUpdateWatchWarningBoxes(WatchWarningBoxCollection collection);

    void onPreGeoDataUpdate(GeoDataType geoDataType);

    void onGeoDataUpdateFailed(GeoDataType geoDataType);

    void onGeoDataTypeDisabled(GeoDataType geoDataType);
}
