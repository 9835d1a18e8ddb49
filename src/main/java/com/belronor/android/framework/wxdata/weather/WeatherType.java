package com.belronor.android.framework.wxdata.weather;

/**
 * Contains list of the weather types supported by the current SDK version
 */
public class WeatherType {

    /** Identifies weather current conditions type */
    public static final int CURRENT_CONDITIONS = 1;
    /** Identifies weather hourly forecasts type */
    public static final int HOURLY_FORECASTS = 3;
    /** Identifies weather daily forecasts type */
    public static final int DAILY_FORECASTS = 4;
   /** Identifies weather alerts type */
    public static final int WEATHER_ALERTS = 9;
   
}
