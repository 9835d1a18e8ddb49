/*
 * Turns each StormCell element into a StormCell with its id, position, motion, height, severity,
 * GMT valid time and optional color. The cells go into a collection whose decluttering is switched
 * by the constructor flag. Elements with any other name are ignored.
 */
package com.belronor.android.framework.wxdata.geodata.parsers;

import android.graphics.Color;

import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.stormcells.StormCell;
import com.belronor.android.framework.wxdata.geodata.items.stormcells.StormCellCollection;
import com.belronor.android.framework.wxdata.utils.ParserUtils;

import org.xml.sax.Attributes;

/**
 * Reads storm cells: {@code <StormCells><StormCell Id Lat Lon Direction (degrees) Speed (mph) Height Severity
 * ValidTime="MM/dd/yyyy HH:mm:ss" Color="#RRGGBB"/>}.
 */
public class StormCellDataParser extends GeoObjectDataParser<StormCell> {

    private final boolean declutteringEnabled;

    public StormCellDataParser(boolean declutteringEnabled) {
        this.declutteringEnabled = declutteringEnabled;
    }

    @Override
    protected GeoDataCollection<StormCell> createCollection() {
        return new StormCellCollection(declutteringEnabled);
    }

    @Override
    protected void startGeoElement(String localName, Attributes attributes) {
        if ("StormCell".equals(localName)) {
            StormCell cell = new StormCell();
            cell.setStormId(ParserUtils.stringValue(attributes, "Id"));
            cell.setGeoPoint(geoPointValue(attributes));
            // Lat and Lon are kept as raw degrees as well as in the micro-degree GeoPoint; for
            // example, Lat 35.25 gives 35250000 in the point and 35.25 here.
            cell.setLatitude(ParserUtils.floatValue(attributes, "Lat", 0));
            cell.setLongitude(ParserUtils.floatValue(attributes, "Lon", 0));
            cell.setDirection(ParserUtils.intValue(attributes, "Direction", 0));
            cell.setSpeed(ParserUtils.intValue(attributes, "Speed", 0));
            cell.setHeight(ParserUtils.floatValue(attributes, "Height", 0));
            cell.setSeverity(ParserUtils.intValue(attributes, "Severity", 0));
            // Parsed with the base class's GMT pattern MM/dd/yyyy HH:mm:ss.
            cell.setValidTime(ParserUtils.dateValue(attributes, "ValidTime", dateFormat));
            String color = ParserUtils.stringValue(attributes, "Color");
            // Color is optional; without the attribute, setColor is never called for this cell.
            if (color != null) {
                cell.setColor(Color.parseColor(color));
            }
            add(cell);
        }
    }
}
