/*
 * Resolves free-text, zip code, city/state and coordinate queries into lists of Location by
 * building REST-style URLs under a prefix made from WxDataSettings and fetching XML from them.
 * Each public search method checks its input, picks one of four URL builders, and every builder
 * ends in getLocations, which retries the download through WSIServerConnector with one
 * LocationXmlParseHandler. The handler turns each City element into a Location and logs the text
 * of an Error element. Its result stays null when no City appears, and callers treat that null as
 * "nothing found".
 */
package com.belronor.android.framework.wxdata.locations;

import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocationSearchProvider {

    /**
     * Element names matched against the SAX localName in LocationXmlParseHandler.
     */
    public static final String E_CITY = "City";
    public static final String E_ERROR = "Error";

    /**
     * Attribute names read from each City element; a missing one becomes an empty string, or 0.0
     * for the two coordinates.
     */
    public static final String A_LATITUDE = "Latitude";
    public static final String A_LONGITUDE = "Longitude";
    public static final String A_NAME = "Name";
    public static final String A_ID = "Id";
    public static final String A_COUNTRY_NAME = "CountryName";
    public static final String A_STATE_NAME = "StateName";
    public static final String A_STATE_ABBREVIATION = "StateAbbr";
    public static final String A_PREFERRED_ZIP_CODE = "PreferredZipCode";

    private static String getLocationServiceUrlPrefix(WxDataSettings wxDataSettings) {
        // The services URL is joined directly to the service id, so it must already end with any
        // separator it needs; the trailing slash lets the builders append "Locations/Cities/..."
        // as a relative path.
        return wxDataSettings.getServicesUrl() + wxDataSettings.getServiceId() + '/';
    }

    /**
     * @return found locations, or null for empty input or when nothing was found
     */
    public static List<Location> searchLocation(String location, WxDataSettings wxDataSettings) throws ConnectionException, XmlParseException,
            WrongResourceTypeException {

        if (location == null || "".equals(location)) {
            return null;
        }

        List<Location> locationList = null;
        String urlPrefix = getLocationServiceUrlPrefix(wxDataSettings);

        // Empty tokens are skipped, so "a,,b" still counts as two tokens and "," as none, which
        // falls to the single-query branch.
        StringTokenizer stringTokenizer = new StringTokenizer(location, ",");

        // Two tokens are either a coordinate pair or a city and state. "40.7, -74.0" parses both
        // as floats and goes to the coordinate lookup; "Boston, MA" fails on "Boston" and goes to
        // the city/state lookup. A numeric first token with a non-numeric second one also ends in
        // the city/state lookup.
        if (stringTokenizer.countTokens() == 2) {
            String city = stringTokenizer.nextToken().trim();
            String stateOrCoordinate = stringTokenizer.nextToken().trim();
            try {
                Float.parseFloat(city);
                Float.parseFloat(stateOrCoordinate);

                locationList = getLatitudeLongitudeLocation(urlPrefix, city, stateOrCoordinate);

            } catch (NumberFormatException e) {
                locationList = getCityStateLocation(urlPrefix, city, stateOrCoordinate);
            }

        } else {
            // Zero, one, or three or more tokens send the whole trimmed string as one query. A
            // null result from the city or zip lookup means no City element came back, and it
            // triggers a second request that treats the text as an airport id.
            location = location.trim();
            locationList = getCityOrZipCodeLocation(urlPrefix, location);
            if (locationList == null) {
                locationList = getAirportLocation(urlPrefix, location);
            }
        }

        return locationList;
    }

    /**
     * @return found locations, or null for empty input or when nothing was found
     */
    public static List<Location> searchLocationByZipCode(String zipCode, WxDataSettings wxDataSettings) throws ConnectionException,
            XmlParseException, WrongResourceTypeException {
        return zipCode != null && !"".equals(zipCode) ? getCityOrZipCodeLocation(getLocationServiceUrlPrefix(wxDataSettings), zipCode)
                : null;
    }

    /**
     * @return found locations, or null for empty input or when nothing was found
     */
    public static List<Location> searchLocationByCityState(String city, String state, WxDataSettings wxDataSettings)
            throws ConnectionException, XmlParseException, WrongResourceTypeException {
        return city != null && !"".equals(city) && state != null && !"".equals(state) ? getCityStateLocation(
                getLocationServiceUrlPrefix(wxDataSettings), city, state) : null;
    }

    /**
     * Unlike the other searches there is no input check; the doubles are turned into text with
     * String.valueOf and sent as latitude, then longitude.
     */
    public static List<Location> searchLocationByCoordinates(double latitude, double longitude, WxDataSettings wxDataSettings)
            throws ConnectionException, XmlParseException, WrongResourceTypeException {
        return getLatitudeLongitudeLocation(getLocationServiceUrlPrefix(wxDataSettings), String.valueOf(latitude),
                String.valueOf(longitude));
    }

    private static List<Location> getLocations(String urlString) throws ConnectionException, XmlParseException, WrongResourceTypeException {

        if (ConfigInfo.DEBUG) {
            Log.i(LocationSearchProvider.class.getSimpleName(), "Location Request URL: " + urlString);
        }

        // One handler serves every attempt; startDocument resets its result whenever a parse
        // begins, so cities from a failed partial parse are not carried into the next attempt.
        LocationXmlParseHandler handler = new LocationXmlParseHandler();

        // Retries until processException rethrows after too many failures
        int failedAttempts = 0;
        // Connection and parse failures count toward the same limit. processException lets the
        // first five pass and rethrows the sixth, giving at most six requests with no delay
        // between them. WrongResourceTypeException is not caught and ends the loop at once.
        while (true) {

            try {
                WSIServerConnector.getConnector().loadAndParseXml(urlString, handler, false);
                return handler.getResult();
            } catch (ConnectionException ce) {
                failedAttempts++;
                processException(ce, failedAttempts);
            } catch (XmlParseException xpe) {
                failedAttempts++;
                processException(xpe, failedAttempts);
            }

        }
    }

    /**
     * The type parameter lets the caught exception be rethrown with its own checked type, so
     * getLocations declares ConnectionException and XmlParseException instead of Exception.
     */
    private static <E extends Exception> void processException(E e, int failedAttempts) throws E {

        if(failedAttempts > 5) {
            throw e;
        }

        Log.d(LocationSearchProvider.class.getSimpleName(), "Failed to get locations from the server. Retrying...");
    }

    private static List<Location> getLatitudeLongitudeLocation(String urlPrefix, String latitude, String longitude)
            throws ConnectionException, XmlParseException, WrongResourceTypeException {
        String url = urlPrefix + "Locations/Cities/" + ServiceUtils.encodeForUrl(latitude) + '/' + ServiceUtils.encodeForUrl(longitude);
        return getLocations(url);
    }

    private static List<Location> getCityStateLocation(String urlPrefix, String city, String state) throws ConnectionException, XmlParseException,
            WrongResourceTypeException {
        // The state comes before the city in the path, and the US segment is fixed: city "Boston"
        // and state "MA" give "Locations/Cities/US/MA/Boston".
        String url = urlPrefix + "Locations/Cities/US/" + ServiceUtils.encodeForUrl(state) + '/' + ServiceUtils.encodeForUrl(city);
        return getLocations(url);
    }

    private static List<Location> getCityOrZipCodeLocation(String urlPrefix, String city) throws ConnectionException, XmlParseException,
            WrongResourceTypeException {
        // Serves both city names and zip codes, leaving the server to tell them apart.
        String url = urlPrefix + "Locations/Cities/" + ServiceUtils.encodeForUrl(city);
        return getLocations(url);
    }

    private static List<Location> getAirportLocation(String urlPrefix, String airportId) throws ConnectionException, XmlParseException,
            WrongResourceTypeException {
        String url = urlPrefix + "Locations/Cities/Airport/" + ServiceUtils.encodeForUrl(airportId);
        return getLocations(url);
    }

    /**
     * SAX handler used by getLocations; its fields carry state between callbacks of one parse, so
     * one instance must not parse two documents at the same time.
     */
    static class LocationXmlParseHandler extends DefaultHandler {

        private List<Location> result;

        private boolean isInErrorMessage;
        private StringBuffer errorMessage;

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            result = null;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);

            // Each City element adds one Location. The list is created only on the first one, so a
            // response without cities leaves result null rather than empty.
            if (E_CITY.equals(localName)) {
                if (result == null) {
                    result = new ArrayList<Location>();
                }

                Location location = new Location(getAttributeValue(A_ID, attributes), getAttributeValue(A_NAME, attributes),
                        getAttributeValueAsDouble(A_LATITUDE, attributes), getAttributeValueAsDouble(A_LONGITUDE, attributes), getAttributeValue(
                                A_STATE_NAME, attributes), getAttributeValue(A_STATE_ABBREVIATION, attributes), getAttributeValue(A_COUNTRY_NAME,
                                attributes), getAttributeValue(A_PREFERRED_ZIP_CODE, attributes));
                result.add(location);

            } else if (E_ERROR.equals(localName)) {
                // The message is collected until the matching end tag. An Error is only logged and
                // does not fail the parse, so a response holding just an error yields a null
                // result.
                isInErrorMessage = true;
                errorMessage = new StringBuffer();
            }
        }

        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {

            if (E_ERROR.equals(localName)) {
                isInErrorMessage = false;
                Log.e(LocationSearchProvider.class.getSimpleName(), "Error Message: " + errorMessage.toString());
            }

            super.endElement(uri, localName, name);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // The parser may deliver one text node in several chunks, so pieces are appended
            // rather than replacing each other.
            if (isInErrorMessage) {
                errorMessage.append(new String(ch, start, length));
            }

            super.characters(ch, start, length);
        }

        private String getAttributeValue(String name, Attributes attributes) {
            // Attributes are looked up with an empty namespace URI, and a missing attribute comes
            // back as an empty string, so Location never receives null from here.
            String result = attributes.getValue("", name);
            return result != null ? result : "";
        }

        private double getAttributeValueAsDouble(String name, Attributes attributes) {
            double result = 0.0;
            try {
                // A missing or malformed value, such as "" from an absent attribute, logs the
                // exception and leaves 0.0.
                result = Double.parseDouble(getAttributeValue(name, attributes));
            } catch (NumberFormatException e) {
                Log.e(LocationSearchProvider.class.getSimpleName(), e.toString());
            }

            return result;
        }

        public List<Location> getResult() {
            return result;
        }

    }
}
