package com.belronor.android.framework.wxdata.geodata.parsers;

import com.belronor.android.framework.wxdata.geodata.items.DeclutterableGeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.items.GeoPolygonArea;
import com.belronor.android.framework.wxdata.utils.ParserUtils;
import com.belronor.android.framework.wxdata.utils.Statics;
import com.google.android.maps.GeoPoint;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.text.SimpleDateFormat;

/**
 * Base of the geo data parsers. The data is in attributes; positions are the Lat and Lon attributes (degrees), and a
 * polygon or line is a list of Point elements inside its element. Times are "MM/dd/yyyy HH:mm:ss" in GMT. Each
 * document gives a new collection, so a parser can be used again after a failed attempt.
 */
public abstract class GeoObjectDataParser<T extends GeoObject> extends DefaultHandler {

    private static final String POINT = "Point";

    private GeoDataCollection<T> collection;

    /**
     * The area that the Point elements being read belong to, or null.
     */
    protected GeoPolygonArea area;

    /**
     * SimpleDateFormat keeps parse state, so a parser must not be used by two threads at once.
     */
    protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Statics.SERVICE_LOCALE);

    protected GeoObjectDataParser() {
        // The server's times are GMT. This stops parsing from using the device's time zone.
        dateFormat.setTimeZone(Statics.GMT);
    }

    protected abstract GeoDataCollection<T> createCollection();

    /**
     * Reads an element other than a Point.
     */
    protected abstract void startGeoElement(String localName, Attributes attributes);

    /**
     * @return the collection of the last document parsed
     */
    public GeoDataCollection<T> getCollection() {
        return collection;
    }

    protected void add(T geoObject) {
        // collection exists only after startDocument.
        collection.add(geoObject);
    }

    @Override
    public void startDocument() {
        // A new collection for every document, so a retry after a failed parse doesn't append to
        // the partial one. area is reset for the same reason.
        collection = createCollection();
        area = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (POINT.equals(localName)) {
            // Points outside an open area are dropped.
            if (area != null) {
                area.addGeoPoint(geoPointValue(attributes));
            }
        } else {
            startGeoElement(localName, attributes);
        }
    }

    @Override
    public void endDocument() {
        // Runs only once the whole document has been read, so decluttering sees every object.
        if (collection instanceof DeclutterableGeoDataCollection) {
            ((DeclutterableGeoDataCollection<?>) collection).prepareDecluttering();
        }
    }

    protected static GeoPoint geoPointValue(Attributes attributes) {
        // Degrees times 1E6, rounded: Lat 12.5 gives 12500000, and a missing Lat or Lon gives 0. A
        // float holds about seven significant digits, so the last microdegrees of a value like
        // 123.456789 may differ.
        return new GeoPoint((int) Math.round(ParserUtils.floatValue(attributes, "Lat", 0) * 1E6),
                (int) Math.round(ParserUtils.floatValue(attributes, "Lon", 0) * 1E6));
    }
}
