package com.belronor.android.framework.wxdata.geodata.parsers;

import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.GeoPolygonArea;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBox;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBoxCollection;
import com.belronor.android.framework.wxdata.utils.ParserUtils;

import org.xml.sax.Attributes;

/**
 * Reads watch and warning areas: {@code <WatchWarnings><Box Type SubType ActiveTime Desc>} holding the Points of its
 * polygon. Type is the significance letter (V L M H S Y A W), SubType the phenomenon code.
 */
public class WatchWarningDataParser extends GeoObjectDataParser<WatchWarningBox> {

    @Override
    protected GeoDataCollection<WatchWarningBox> createCollection() {
        return new WatchWarningBoxCollection();
    }

    @Override
    protected void startGeoElement(String localName, Attributes attributes) {
        if ("Box".equals(localName)) {
            WatchWarningBox box = new WatchWarningBox();
            box.setType(ParserUtils.stringValue(attributes, "Type"));
            box.setSubType(ParserUtils.stringValue(attributes, "SubType"));
            box.setActiveTime(ParserUtils.stringValue(attributes, "ActiveTime"));
            box.setDesc(ParserUtils.stringValue(attributes, "Desc"));
            // Each Box gets a fresh polygon and makes it the open area, so its Point children go
            // into it. No endElement resets area, so it stays on this box until the next Box or
            // document.
            area = new GeoPolygonArea();
            box.setPolygon(area);
            // Added before its Points are read; the polygon fills in afterwards in place.
            add(box);
        }
    }
}
