/*
 * Runnable that hands one collection for one type to GeoDataManager.notifyOnGeoDataUpdated, so
 * that delivery can run on whatever thread executes it rather than inline.
 */
package com.belronor.android.framework.wxdata.geodata.controller;

import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;

class GeoDataCollectionUpdater implements Runnable {

    private GeoDataType geoDataType;
    private final GeoDataManager geoDataManager;
    private GeoDataCollection<? extends GeoObject> collection;

    public GeoDataCollectionUpdater(final GeoDataCollection<? extends GeoObject> collection,
                                    final GeoDataType geoDataType, final GeoDataManager geoDataManager) {
        super();
        this.geoDataManager = geoDataManager;
        this.geoDataType = geoDataType;
        this.collection = collection;
    }

    @Override
    public void run() {
        // notifyOnGeoDataUpdated marks the type UPDATED, notifies each listener through the
        // collection, then stops the type's server activity indicator.
        geoDataManager.notifyOnGeoDataUpdated(geoDataType, collection);
    }

}
