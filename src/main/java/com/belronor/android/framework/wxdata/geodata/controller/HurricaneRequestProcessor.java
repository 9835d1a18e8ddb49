/*
 * Supplies the tropical storm parser; the download, the retries and the delivery all come from the
 * base class.
 */
package com.belronor.android.framework.wxdata.geodata.controller;

import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.parsers.GeoObjectDataParser;
import com.belronor.android.framework.wxdata.geodata.parsers.HurricaneDataParser;

/**
 * The HurricaneRequestProcessor class requests tropical storm geo data.
 */
public class HurricaneRequestProcessor extends GeoDataRequestProcessor {

    public HurricaneRequestProcessor(final GeoDataType geoDataType, final GeoDataManager geoDataManager) {
        super(geoDataType, geoDataManager);
    }

    @Override
    protected GeoObjectDataParser<? extends GeoObject> createReponseParser() {
        // retrieveGeoData calls this once per run and keeps the same parser across the retries
        // after feature-list reloads.
        return new HurricaneDataParser();
    }
}
