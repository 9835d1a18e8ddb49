/*
 * Earthquake variant of GeoDataRequestProcessor: it supplies the response parser and reports its
 * type, while the request flow comes from the base class.
 */
package com.belronor.android.framework.wxdata.geodata.controller;

import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.parsers.EarthquakeDataParser;
import com.belronor.android.framework.wxdata.geodata.parsers.GeoObjectDataParser;

/**
 * The EarthquakeDataRequestProcessor class requests earthquake geo data.
 */
public class EarthquakeDataRequestProcessor extends GeoDataRequestProcessor {

    public EarthquakeDataRequestProcessor(final GeoDataType geoDataType,
                                          final GeoDataManager geoDataManager) {
        super(geoDataType, geoDataManager);
    }

    @Override
    protected GeoObjectDataParser<? extends GeoObject> createReponseParser() {
        // The inherited decluttering flag is passed to the parser; GeoDataManager sets that flag
        // before submitting the processor.
        return new EarthquakeDataParser(isDeclutteringEnabled);
    }

    @Override
    public GeoDataType getGeoDataType() {
        // Returns EARTHQUAKE regardless of the type given to the constructor.
        return GeoDataType.EARTHQUAKE;
    }
}
