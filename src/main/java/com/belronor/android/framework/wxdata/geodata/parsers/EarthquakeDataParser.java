/*
 * Turns each Earthquake element into an Earthquake with its position, magnitude, region and the
 * server's date and time strings. It then parses those two strings together as one GMT timestamp
 * and sorts its age into a date index. The base parser makes the collection, passes on the
 * declutter flag given here, and runs the sort and declutter step when the document ends.
 */
package com.belronor.android.framework.wxdata.geodata.parsers;

import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.earthquakes.Earthquake;
import com.belronor.android.framework.wxdata.geodata.items.earthquakes.EarthquakeCollection;
import com.belronor.android.framework.wxdata.utils.ParserUtils;

import org.xml.sax.Attributes;

import java.util.Date;

/**
 * Reads earthquakes: {@code <Earthquakes><Earthquake Lat Lon Magnitude Region Date="MM/dd/yyyy" Time="HH:mm:ss"/>}
 * (GMT). The age of each gives its date index: 1 up to an hour, 2 up to a day, 3 up to a week, 4 older or unknown.
 */
public class EarthquakeDataParser extends GeoObjectDataParser<Earthquake> {

    /**
     * Age limits in milliseconds; the trailing L makes the final multiplication long.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;

    private final boolean declutteringEnabled;

    public EarthquakeDataParser(boolean declutteringEnabled) {
        this.declutteringEnabled = declutteringEnabled;
    }

    @Override
    protected GeoDataCollection<Earthquake> createCollection() {
        return new EarthquakeCollection(declutteringEnabled);
    }

    @Override
    protected void startGeoElement(String localName, Attributes attributes) {
        if ("Earthquake".equals(localName)) {
            Earthquake earthquake = new Earthquake();
            earthquake.setGeoPoint(geoPointValue(attributes));
            earthquake.setMagnitude(ParserUtils.floatValue(attributes, "Magnitude", 0));
            earthquake.setRegion(ParserUtils.stringValue(attributes, "Region"));
            earthquake.setDate(ParserUtils.stringValue(attributes, "Date"));
            earthquake.setTime(ParserUtils.stringValue(attributes, "Time"));
            // Date and Time are joined with one space so that the text matches the base class
            // pattern MM/dd/yyyy HH:mm:ss.
            Date dateTime = ParserUtils.dateValue(earthquake.getDate() + " " + earthquake.getTime(), dateFormat);
            earthquake.setDateTime(dateTime);
            earthquake.setDateIndex(getDateIndex(dateTime));
            add(earthquake);
        }
    }

    private static int getDateIndex(Date dateTime) {
        if (dateTime == null) {
            return 4;
        }
        long age = System.currentTimeMillis() - dateTime.getTime();
        // Each limit is inclusive: exactly one hour old gives 1, 90 minutes gives 2, three days
        // gives 3 and eight days gives 4. A time in the future has a negative age and also gives
        // 1.
        return age <= HOUR ? 1 : age <= DAY ? 2 : age <= WEEK ? 3 : 4;
    }
}
