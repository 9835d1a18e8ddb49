/*
 * Keeps at most one geo data collection per GeoDataType, in a map sized to the enum's constant
 * count. GeoDataManager reads it to serve cached data, to check poll times and to replay state to
 * new listeners.
 */
package com.belronor.android.framework.wxdata.geodata.controller;

import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;

import java.util.HashMap;

public class GeoDataCollectionHolder {
 
    private static int GEO_OBJECT_TYPE_NUMBER = GeoDataType.values().length;
    
    private HashMap<GeoDataType, GeoDataCollection<? extends GeoObject>> data;
    
    public GeoDataCollectionHolder() {
        data = new HashMap<GeoDataType, GeoDataCollection<? extends GeoObject>>(GEO_OBJECT_TYPE_NUMBER);
    }
    
    public <T extends GeoObject> void putGeoDataCollection(final GeoDataType geoDataType, 
                                                           final GeoDataCollection<T> geoDataCollection) {
        // Putting a type that is already present replaces its earlier collection.
        data.put(geoDataType, geoDataCollection);
    }
    
    /**
     * The cast is unchecked: the caller picks T, and a mismatch fails only where an element is
     * used. Returns null for a type never put.
     */
    @SuppressWarnings("unchecked")
    public <T extends GeoObject> GeoDataCollection<T> getGeoDataCollection(final GeoDataType geoDataType) {
        return (GeoDataCollection<T>)data.get(geoDataType);
    }

}
