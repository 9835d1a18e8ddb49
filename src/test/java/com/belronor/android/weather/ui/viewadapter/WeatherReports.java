package com.belronor.android.weather.ui.viewadapter;

import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.WeatherResponseParser;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

/**
 * Test helper: weather of a made-up report, read by the app's own report parser.
 */
public final class WeatherReports {

    private WeatherReports() {
    }

    /** The report's date form, for a local time given as milliseconds. */
    public static String date(final long localMillis) {
        // GMT keeps the device zone from shifting the value, because the caller already passes
        // local time. For example, 0 formats as "1/1/1970 12:00:00 AM".
        final SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(localMillis);
    }

    /** Parses a report of one city with the given time zone offset (hours) and elements. */
    public static WeatherInfo parse(final int timeZone, final String elements) throws Exception {
        final WeatherInfo info = new WeatherInfo();
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        final XMLReader reader = factory.newSAXParser().getXMLReader();
        // The parser fills info in place, so the same object is returned after parsing.
        reader.setContentHandler(new WeatherResponseParser(info, null));
        reader.parse(new InputSource(new StringReader(
                "<WeatherReport><City TimeZone=\"" + timeZone + "\">" + elements + "</City></WeatherReport>")));
        return info;
    }
}
