/*
 * Turns an XML weather response into a WeatherInfo as a SAX handler: the parser calls
 * startDocument, then startElement, characters and endElement for each node, and finally
 * endDocument. startElement branches on the element's local name. It reads the City time zone,
 * builds current conditions, appends hourly forecasts and alerts, stores daily forecasts by day
 * number, and starts collecting the text of an Error element. Results build up in the handler's
 * own fields and are copied into the WeatherInfo only in endDocument, so the WeatherInfo holds
 * nothing from a parse until the document finishes.
 */
package com.belronor.android.framework.wxdata.weather;

import android.util.Log;

import com.belronor.android.framework.settings.Tabs;
import com.belronor.android.framework.wxdata.utils.ParserUtils;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.utils.Statics;
import com.belronor.android.framework.wxdata.weather.wo.AlertType;
import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WeatherResponseParser extends DefaultHandler {

    /**
     * The target object, filled through its package-private setters at the end of the document.
     */
    private final WeatherInfo info;

    /**
     * Each parser has its own SimpleDateFormat instances, as SimpleDateFormat is not thread-safe
     * and parsers run on different threads at once.
     */
    final DateFormat VALID_DATE_AS_GMT_FORMAT = new SimpleDateFormat("M/d/yyyy h:m:ss a", Statics.SERVICE_LOCALE);
    /**
     * This format gets no time zone in the initializer below, so report times are read in the
     * format's default zone, unlike the valid-date format.
     */
    final DateFormat REPORT_DATE_FORMAT = new SimpleDateFormat("M/d/yyyy h:m:ss a", Statics.SERVICE_LOCALE);
    /**
     * Two-digit year first, then month, day and 24-hour time, all separated by colons.
     */
    final DateFormat ALERT_TIME_FORMAT = new SimpleDateFormat("yy:MM:dd:HH:mm:ss", Statics.SERVICE_LOCALE);
    /**
     * Only a clock time with AM/PM is parsed, so the date part of sunrise and sunset values falls
     * back to SimpleDateFormat's default epoch day, in GMT.
     */
    final DateFormat RISE_SET_TIME_FORMAT = new SimpleDateFormat("hh:mm:ss a", Statics.SERVICE_LOCALE);

	{
		// The instance initializer runs before the constructor body, so the zones are set before
		// any parsing can start.
		ALERT_TIME_FORMAT.setTimeZone(Statics.GMT);
		VALID_DATE_AS_GMT_FORMAT.setTimeZone(Statics.GMT);
		RISE_SET_TIME_FORMAT.setTimeZone(Statics.GMT);
	}

	/**
	 * A null target is rejected at once rather than failing later in endDocument. The tabs
	 * argument is not stored.
	 */
	public WeatherResponseParser(final WeatherInfo info, final Tabs tabs) throws NullPointerException {
		super();
		if (info == null) {

			throw new NullPointerException();
		}

		this.info = info;
	}

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Only the hourly and alert lists are emptied when a document starts.
        hourlyForecats.clear();
        weatherAlerts.clear();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();

        // setting weather information results
        info.setCurrentConditions(currentConditions);
        // WeatherInfo copies and sorts the hourly and alert lists it receives, so this handler's
        // lists are not shared with it. The daily map is handed over as it is.
        info.setHourlyForecasts(hourlyForecats);
        info.setDailyForecasts(dailyForecasts);
        info.setWeatherAlerts(weatherAlerts);
        // The receipt time is the moment parsing finished, not the moment the object was created.
        info.setTimeReceived(ServiceUtils.getCurrentTimeMs());
        info.setTimeZoneOffset(timeZoneOffset);
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {

        super.startElement(uri, localName, qName, attributes);

        // SAX fills localName only when namespace processing is enabled, so these checks depend on
        // how the parser is configured.
        if (E_CITY.equals(localName)) {

            // The fallback argument 0 is passed for a missing or unreadable TimeZone attribute.
            timeZoneOffset = ParserUtils.intValue(attributes, A_TIME_ZONE, 0);
        } else if (E_CURRENT_OBSERVATION.equals(localName)) {

            // If a response has more than one CurrentObservation, each one replaces the last and
            // only the final one reaches endDocument.
            currentConditions = new CurrentConditions(

                    ParserUtils.stringValue(attributes, A_ICON_CODE),

                    ParserUtils.stringValue(attributes, A_REL_HUMIDITY),

                    ParserUtils.dateValue(attributes, A_REPORT_TIME, REPORT_DATE_FORMAT),

                    ParserUtils.<Integer> intValue(attributes, A_TEMP_F, 0),
                    ParserUtils.<Integer> intValue(attributes, A_TEMP_C, 0),

                    ParserUtils.<Integer> intValue(attributes, A_DEW_PT_F, 0),
                    ParserUtils.<Integer> intValue(attributes, A_DEW_PT_C, 0),


                    ParserUtils.intValue(attributes, A_WND_SPD_MPH, 0),
                    ParserUtils.stringValue(attributes, A_WND_DIR_DEGR),
                    ParserUtils.stringValue(attributes, A_WND_DIR_CARDINAL),

                    ParserUtils.intValue(attributes, A_WND_GUST_MPH, 0),
                    ParserUtils.floatValue(attributes, A_PRESSURE, 0),

                    ParserUtils.stringValue(attributes, A_WEATHER),
                    ParserUtils.stringValue(attributes, A_SKY),
                    ParserUtils.stringValue(attributes, A_CEILING),
                    ParserUtils.floatValue(attributes, A_VISIBILITY, 0),

                    ParserUtils.<Integer> intValue(attributes, A_HEAT_IDX_F, 0),
                    ParserUtils.<Integer> intValue(attributes, A_HEAT_IDX_C, 0),
                    ParserUtils.<Integer> intValue(attributes, A_WND_CHILL_F, 0),
                    ParserUtils.<Integer> intValue(attributes, A_WND_CHILL_C, 0),

                    ParserUtils.stringValue(attributes, A_CODED_WEATHER),
                    ParserUtils.stringValue(attributes, A_ENHANCED_WEATHER),
                    ParserUtils.stringValue(attributes, A_REPORT_TEXT));

        } else if (E_HOUR.equals(localName)) {

            // Hours are appended in document order; their final order comes from the sort in
            // WeatherInfo.setHourlyForecasts.
            hourlyForecats.add(new HourlyForecast(

                            ParserUtils.stringValue(attributes, A_ICON_CODE),
                            ParserUtils.stringValue(attributes, A_REL_HUMIDITY),
                            ParserUtils.dateValue(attributes, A_REPORT_TIME, REPORT_DATE_FORMAT),

                            ParserUtils.<Integer> intValue(attributes, A_HOUR_NUM, 0),
                            ParserUtils.<Integer> intValue(attributes, A_TEMP_F, 0),
                            ParserUtils.<Integer> intValue(attributes, A_TEMP_C, 0),

                            ParserUtils.dateValue(attributes, A_VALID_DATE_UTC, VALID_DATE_AS_GMT_FORMAT),
                            ParserUtils.dateValue(attributes, A_VALID_DATE_LOCAL, VALID_DATE_AS_GMT_FORMAT),

                            ParserUtils.intValue(attributes, A_PRECIP_CHANCE, 0),

                            ParserUtils.<Integer> intValue(attributes, A_WND_SPD_MPH, 0),
                            ParserUtils.<Integer> intValue(attributes, A_WND_SPD_KM, 0),
                            ParserUtils.<Integer> intValue(attributes, A_WND_SPD_KN, 0),
                            ParserUtils.<Integer> intValue(attributes, A_WND_DIR_DEGR, 0),
                            ParserUtils.stringValue(attributes, A_WND_DIR_CARDINAL),

                            ParserUtils.<Integer> intValue(attributes, A_HEAT_IDX_F, 0),
                            ParserUtils.<Integer> intValue(attributes, A_HEAT_IDX_C, 0),

                            ParserUtils.<Integer> intValue(attributes, A_WND_CHILL_F, 0),
                            ParserUtils.<Integer> intValue(attributes, A_WND_CHILL_C, 0),

                            ParserUtils.<Integer> intValue(attributes, A_VISIBILITY_MI, 0),
                            ParserUtils.<Integer> intValue(attributes, A_VISIBILITY_KM, 0),

                            ParserUtils.<Integer> intValue(attributes, A_DEW_PT_F, 0),
                            ParserUtils.<Integer> intValue(attributes, A_DEW_PT_C, 0),

                            ParserUtils.stringValue(attributes, A_SKY_DESCRIPTION)
                    )

            );

        } else if (E_DAY.equals(localName)) {
            // The day number is both the map key and a constructor argument. Two Day elements with
            // the same DayNum leave only the later one, and a missing DayNum gives key 0 when 0 is
            // used as the fallback.
            final int day = ParserUtils.<Integer> intValue(attributes, A_DAY_NUM, 0);
            dailyForecasts.put(day, new DailyForecast(

                    ParserUtils.stringValue(attributes, A_ICON_CODE),
                    ParserUtils.stringValue(attributes, A_REL_HUMIDITY),
                    day,

                    ParserUtils.<Integer> intValue(attributes, A_HI_TEMP_F, 0),
                    ParserUtils.<Integer> intValue(attributes, A_LO_TEMP_F, 0),

                    ParserUtils.<Integer> intValue(attributes, A_HI_TEMP_C, 0),
                    ParserUtils.<Integer> intValue(attributes, A_LO_TEMP_C, 0),

                    ParserUtils.dateValue(attributes, A_VALID_DATE_UTC, VALID_DATE_AS_GMT_FORMAT),
                    ParserUtils.dateValue(attributes, A_VALID_DATE_LOCAL, VALID_DATE_AS_GMT_FORMAT),

                    ParserUtils.intValue(attributes, A_PRECIP_CHANCE, 0),

                    ParserUtils.<Integer> intValue(attributes, A_WND_SPD_MPH, 0),
                    ParserUtils.<Integer> intValue(attributes, A_WND_SPD_KM, 0),
                    ParserUtils.<Integer> intValue(attributes, A_WND_SPD_KN, 0),
                    ParserUtils.<Integer> intValue(attributes, A_WND_DIR_DEGR, 0),
                    ParserUtils.stringValue(attributes, A_WND_DIR_CARDINAL),

                    ParserUtils.stringValue(attributes, A_SHORT_PHRASE),

                    ParserUtils.stringValue(attributes, A_PHRASE_DAY_F),
                    ParserUtils.stringValue(attributes, A_PHRASE_NIGHT_F),

                    ParserUtils.stringValue(attributes, A_PHRASE_DAY_C),
                    ParserUtils.stringValue(attributes, A_PHRASE_NIGHT_C),

                    ParserUtils.<Integer> intValue(attributes, A_UV_IDX, 0),
                    ParserUtils.stringValue(attributes, A_UV_DESCR),

                    ParserUtils.dateValue(attributes, A_SUNRISE, RISE_SET_TIME_FORMAT),
                    ParserUtils.dateValue(attributes, A_SUNSET, RISE_SET_TIME_FORMAT)

                    )

            );

        } else if (E_ALERT.equals(localName)) {

            // The raw type string is kept next to the AlertType mapped from it, so the original
            // text stays available.
            final String strType = ParserUtils.stringValue(attributes, A_TYPE);
            weatherAlerts.add(

                    new WeatherAlert(
                            AlertType.getTypeFromString(strType),
                            strType,
                            ParserUtils.dateValue(attributes, A_START_TIME, ALERT_TIME_FORMAT),
                            ParserUtils.dateValue(attributes, A_END_TIME, ALERT_TIME_FORMAT),
                            ParserUtils.stringValue(attributes, A_HEADLINE),
                            ParserUtils.stringValue(attributes, A_BULLETIN),
                            ParserUtils.stringValue(attributes, A_GEOGRAPHIC_NAME),
                            ParserUtils.stringValue(attributes, A_COUNTY_NAME)
                    )
            );

        } else if (E_ERROR.equals(localName)) {

            // A new buffer is created for each Error element, so text from an earlier error is not
            // carried over.
            isInErrorMessage = true;
            errorMessage = new StringBuffer();
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String name) throws SAXException {
        if (E_ERROR.equals(localName)) {
            // Clearing the flag first stops characters from appending anything that comes after
            // the closing tag.
            isInErrorMessage = false;

            Log.e(TAG, "Error Message: " + errorMessage.toString());
        }

        super.endElement(uri, localName, name);
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {

        if (isInErrorMessage) {
            // SAX can deliver one text node over several characters calls, so each chunk is
            // appended rather than assigned.
            errorMessage.append(new String(ch, start, length));
        }

        super.characters(ch, start, length);
    }

	private static final String TAG = WeatherResponseParser.class.getSimpleName();

	/**
	 * True only between the start and end of an Error element; characters checks it to decide
	 * whether to collect text.
	 */
	private boolean isInErrorMessage;
	private StringBuffer errorMessage;

	/**
	 * Kept here until endDocument passes it to the WeatherInfo.
	 */
	private int timeZoneOffset;

    /**
     * Null until a CurrentObservation element is seen; endDocument passes whatever it holds, null
     * included.
     */
    private CurrentConditions currentConditions;
    private ArrayList<HourlyForecast> hourlyForecats = new ArrayList<HourlyForecast>();
    /**
     * A TreeMap, so the day forecasts stay ordered by day number, as WeatherInfo's SortedMap field
     * requires.
     */
    private SortedMap<Integer, DailyForecast> dailyForecasts = new TreeMap<Integer, DailyForecast>();
    private ArrayList<WeatherAlert> weatherAlerts = new ArrayList<WeatherAlert>();


    /**
     * Element names compared with localName in startElement and endElement.
     */
    public static final String E_ERROR = "Error";
    public static final String E_CURRENT_OBSERVATION = "CurrentObservation";
    public static final String E_CITY = "City";
    public static final String E_HOUR = "Hour";
    public static final String E_DAY = "Day";
    public static final String E_ALERT = "Alert";

    // Attribute names
    public static final String A_ICON_CODE = "IconCode";
    public static final String A_REL_HUMIDITY = "RelHumidity";
    public static final String A_REPORT_TIME = "ReportTime";
    public static final String A_TEMPF = "TempF";
    public static final String A_TEMPC = "TempC";
    public static final String A_TEMP_F = "TempF";
    public static final String A_TEMP_C = "TempC";
    public static final String A_DEW_PT_F = "DewPtF";
    public static final String A_DEW_PT_C = "DewPtC";
    public static final String A_HEAT_IDX_F = "HeatIdxF";
    public static final String A_HEAT_IDX_C = "HeatIdxC";
    public static final String A_WND_SPD_MPH = "WndSpdMph";
    public static final String A_WND_DIR_DEGR = "WndDirDegr";
    public static final String A_WND_DIR_CARDINAL = "WndDirCardinal";
    public static final String A_WND_GUST_MPH = "WndGustMph";
    public static final String A_WND_SPD_KM = "WndSpdKm";
    public static final String A_WND_SPD_KN = "WndSpdKn";
    public static final String A_PRESSURE = "Pressure";
    public static final String A_WEATHER = "Weather";
    public static final String A_SKY = "Sky";
    /**
     * The hourly sky description is read from the SkyShort attribute.
     */
    public static final String A_SKY_DESCRIPTION = "SkyShort";
    public static final String A_CEILING = "Ceiling";
    public static final String A_VISIBILITY = "Visibility";
    public static final String A_CODED_WEATHER = "CodedWeather";
    public static final String A_ENHANCED_WEATHER = "EnhancedWeather";
    public static final String A_REPORT_TEXT = "ReportText";
    public static final String A_WND_CHILL_F = "WndChillF";
    public static final String A_WND_CHILL_C = "WndChillC";
    public static final String A_HOUR_NUM = "HourNum";
    public static final String A_VALID_DATE_UTC = "ValidDateUtc";
    public static final String A_VALID_DATE_LOCAL = "ValidDateLocal";
    public static final String A_PRECIP_CHANCE = "PrecipChance";
    public static final String A_DAY_NUM = "DayNum";
    public static final String A_HI_TEMP_F = "HiTempF";
    public static final String A_LO_TEMP_F = "LoTempF";
    public static final String A_HI_TEMP_C = "HiTempC";
    public static final String A_LO_TEMP_C = "LoTempC";
    public static final String A_SHORT_PHRASE = "ShortPhrase";
    /**
     * The day and night phrases passed as the Fahrenheit versions come from the attributes without
     * a unit suffix.
     */
    public static final String A_PHRASE_DAY_F = "PhraseDay";
    public static final String A_PHRASE_NIGHT_F = "PhraseNight";
    public static final String A_PHRASE_DAY_C = "PhraseDayC";
    public static final String A_PHRASE_NIGHT_C = "PhraseNightC";
    public static final String A_UV_IDX = "UvIdx";
    public static final String A_UV_DESCR = "UvDescr";
    public static final String A_SUNRISE = "Sunrise";
    public static final String A_SUNSET = "Sunset";
    public static final String A_VISIBILITY_MI = "VisibilityMi";
    public static final String A_VISIBILITY_KM = "VisibilityKm";
    public static final String A_TIME_ZONE = "TimeZone";
    public static final String A_TYPE = "Type";
    public static final String A_START_TIME = "StartTime";
    public static final String A_END_TIME = "EndTime";
    public static final String A_HEADLINE = "Headline";
    public static final String A_BULLETIN = "Bulletin";
    public static final String A_GEOGRAPHIC_NAME = "GeographicName";
    public static final String A_COUNTY_NAME = "CountyName";


}
