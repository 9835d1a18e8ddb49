/*
 * Builds one Hurricane for each Hurricane element and attaches the child elements that follow to
 * that storm, which the hurricane field holds. Track and Cone set the inherited area, so the base
 * class adds their Point children to that track or cone. endElement clears area when either one
 * closes, so later Points are not added to any shape. Each Position element becomes a
 * HurricanePosition that copies the storm's id and name and is added to the storm. Children read
 * the storm from the field, so they must follow their Hurricane element.
 */
package com.belronor.android.framework.wxdata.geodata.parsers;

import android.graphics.Color;

import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.Hurricane;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricaneCollection;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricaneForecastCone;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricanePosition;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricaneTrack;
import com.belronor.android.framework.wxdata.utils.ParserUtils;

import org.xml.sax.Attributes;

/**
 * Reads tropical storms: {@code <Hurricanes><Hurricane Id Name>} holding a {@code <Track>} and an optional
 * {@code <Cone RefTime Color="#AARRGGBB">}, both lists of Points, and {@code <Position Lat Lon MaxWinds Gusts Pressure
 * Speed Direction ValidTime StormType Strength ForecastTime NodeType/>} elements (NodeType CURRENT for the current
 * position).
 */
public class HurricaneDataParser extends GeoObjectDataParser<Hurricane> {

    /**
     * Set by each Hurricane element and read by every Track, Cone and Position that follows it.
     */
    private Hurricane hurricane;

    @Override
    protected GeoDataCollection<Hurricane> createCollection() {
        return new HurricaneCollection();
    }

    @Override
    protected void startGeoElement(String localName, Attributes attributes) {
        if ("Hurricane".equals(localName)) {
            hurricane = new Hurricane();
            hurricane.setId(ParserUtils.stringValue(attributes, "Id"));
            hurricane.setName(ParserUtils.stringValue(attributes, "Name"));
            // The storm is added to the collection before its children are read; the later
            // elements fill it in through the same reference.
            add(hurricane);
        } else if ("Track".equals(localName)) {
            area = new HurricaneTrack();
            // The cast holds because area was just given a new HurricaneTrack.
            hurricane.setTrack((HurricaneTrack) area);
        } else if ("Cone".equals(localName)) {
            HurricaneForecastCone cone = new HurricaneForecastCone();
            cone.setRefTime(ParserUtils.stringValue(attributes, "RefTime"));
            // Color.parseColor reads #AARRGGBB, so the feed controls the cone's transparency; for
            // example, #80FF0000 gives half-transparent red.
            cone.setColor(Color.parseColor(ParserUtils.stringValue(attributes, "Color")));
            hurricane.setForecastCone(cone);
            // area is pointed at the cone only after the cone is attached, and the Points that
            // follow are added to it.
            area = cone;
        } else if ("Position".equals(localName)) {
            HurricanePosition position = new HurricanePosition();
            position.setId(hurricane.getId());
            position.setName(hurricane.getName());
            position.setGeoPoint(geoPointValue(attributes));
            position.setMaxWinds(ParserUtils.intValue(attributes, "MaxWinds", 0));
            position.setGusts(ParserUtils.intValue(attributes, "Gusts", 0));
            position.setPressure(ParserUtils.intValue(attributes, "Pressure", 0));
            position.setSpeed(ParserUtils.intValue(attributes, "Speed", 0));
            position.setDirection(ParserUtils.stringValue(attributes, "Direction"));
            position.setValidTime(ParserUtils.stringValue(attributes, "ValidTime"));
            position.setStormType(ParserUtils.stringValue(attributes, "StormType"));
            position.setType(HurricanePosition.Type.getTypeFromString(position.getStormType()));
            position.setStrength(ParserUtils.stringValue(attributes, "Strength"));
            position.setForecastTime(ParserUtils.stringValue(attributes, "ForecastTime"));
            position.setNodeType(ParserUtils.stringValue(attributes, "NodeType"));
            // The position is current only when NodeType equals the constant exactly; a missing
            // NodeType gives false because equals is called on the constant.
            position.setCurrent(HurricanePosition.TYPE_CURRENT.equals(position.getNodeType()));
            hurricane.addPosition(position);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Clearing area only when Track or Cone closes stops any Point outside them from being
        // added to the last shape. Hurricane and Position ends need no work.
        if ("Track".equals(localName) || "Cone".equals(localName)) {
            area = null;
        }
    }
}
