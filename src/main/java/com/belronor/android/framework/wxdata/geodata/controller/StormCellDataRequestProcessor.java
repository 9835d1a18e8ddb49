/*
 * Supplies the storm cell parser, whose output depends on whether decluttering is on.
 */
package com.belronor.android.framework.wxdata.geodata.controller;

import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.parsers.GeoObjectDataParser;
import com.belronor.android.framework.wxdata.geodata.parsers.StormCellDataParser;

/**
 * The StormCellDataRequestProcessor class requests storm cell geo data.
 */
public class StormCellDataRequestProcessor extends GeoDataRequestProcessor {

    public StormCellDataRequestProcessor(final GeoDataType geoDataType, final GeoDataManager geoDataManager) {
        super(geoDataType, geoDataManager);
    }

    @Override
    protected GeoObjectDataParser<? extends GeoObject> createReponseParser() {
        // Reads the flag when run starts the download, so setDeclutteringEnabled must be called
        // before the processor runs.
        return new StormCellDataParser(isDeclutteringEnabled);
    }
}
