/*
 * Gathers the constants the weather app shares across its classes: resource-name prefixes, action
 * strings and intent extra keys under one common namespace, timing and retry limits, and a few
 * identifiers. Values are fixed literals, with three exceptions: ALERT_PAGE_IMAGE_PREFIX is built
 * from ALERT_BAR_IMAGE_PREFIX, GMT is taken from the framework's class of the same simple name,
 * and NO_DATA is not final and can be reassigned at run time.
 */
package com.belronor.android.weather.utils;

import com.talvivan.android.weather.R;

import java.util.TimeZone;

public class Statics {

    public static final String OVERRIDE_CONFIG_EXTENSION = ".xml";
    public static final String WEATHER_ICON_PREFIX = "wx_";
    public static final String OVERLAY_NAME_PREFIX = "overlay_";
    public static final String ALERT_MENU_IMAGE_PREFIX = "ic_menu_alert_";
    /**
     * These prefixes overlap as text: ALERT_PAGE_IMAGE_PREFIX and ALERT_CHOICE_IMAGE_PREFIX both
     * begin with "alert_", so any check that a name starts with ALERT_BAR_IMAGE_PREFIX also
     * accepts names carrying those two prefixes.
     */
    public static final String ALERT_BAR_IMAGE_PREFIX = "alert_";
    public static final String ALERT_SB_IMAGE_PREFIX = "ic_stat_notify_alert_";


    /**
     * Evaluates to "alert_page_"; editing ALERT_BAR_IMAGE_PREFIX changes this value as well.
     */
    public static final String ALERT_PAGE_IMAGE_PREFIX = ALERT_BAR_IMAGE_PREFIX + "page_";

    /**
     * Left non-final, so any class can replace this placeholder text, and every later reader sees
     * the new value.
     */
    public static String NO_DATA = "-";

    /**
     * Drawable wx_86, whose name is WEATHER_ICON_PREFIX followed by 86.
     */
    public static final int NO_DATA_ICON_ID = R.drawable.wx_86;

    /**
     * Fully qualified because this class shares its simple name with the framework's Statics; both
     * fields refer to the same TimeZone object.
     */
    public static final TimeZone GMT = com.belronor.android.framework.wxdata.utils.Statics.GMT;
    public static final float MIN_LOCATION_UPDATES_DISTANCE = 1000;
    public static final int SERVER_CONNECTION_CHECK_TIMEOUT = 150000;
    public static final int RECOMMENDED_VIDEO_ENC_RATE = 320000;
    /**
     * Zero serves as the sentinel for an unset time, so a real time value of 0 could not be told
     * apart from it.
     */
    public static final long TIME_IS_UNDEFINED = 0L;
    /**
     * Same value as TIME_TO_CACHE_MOBILE_LOCATION but a separate literal; changing one leaves the
     * other as it is.
     */
    public static final long WEATHER_DATA_SERVICE_UPDATE_INTERVAL = 1800000L;
    public static final long TIME_TO_CACHE_MOBILE_LOCATION = 1800000L;
    public static final long LOCATION_UPDATE_TIMEOUT = 120000;
    public static final int WEATHER_NOTIFICATION_ID = 16764091;
    public static final String XML_MIME_TYPE = "text/xml";
    public static final String VIDEO_MIME_TYPE = "video/*";
    /**
     * Holds the same 24 as MIN_HOURLY_FORECASTS_NUM, yet the two are independent constants.
     */
    public static final int HOURLY_FORECAST_MAX_HOURS_TO_SHOW = 24;
    public static final int OVERRIDE_CONFIG_GET_FAILED_ATTEMPTS = 3;
    public static final int DEFAULT_ZOOM_LEVEL = 7;
    /**
     * Same value as MIN_DELAY_BEFORE_START, again as two separate literals.
     */
    public static final int TIME_TO_SHOW_SPLASH_SCREEN = 2000;
    public static final int MIN_DELAY_BEFORE_START = 2000;
    public static final String BUG_SENSE_KEY = "BUG_SENSE_API_KEY_PLACEHOLDER";
    public static final long NOTIFICATION_UPDATE_DWELL_TIME = 20000L;
    /**
     * Uses the same "com.talvivan.android.weather." namespace as the action strings below.
     */
    public static final String ALERT_VISIBLE_KEY = "com.talvivan.android.weather.ALERT_VISIBLE";
    public static final String KEY_LAST_SUCCESSFUL_UPDATE_TIME = "last_successful_update_time";

    /**
     * Every action string in this block shares the "com.talvivan.android.weather." prefix; only
     * the part after it tells them apart.
     */
    public static final String ACTION_HOME_LOCATION_CHANGED = "com.talvivan.android.weather.HOME_LOCATION_CHANGED";
    public static final String ACTION_LOCATION_DETERMINATION = "com.talvivan.android.weather.LOCATION_DETERMINATION";
    public static final String ACTION_LOCATION_DETERMINATION_TIMEOUT = "com.talvivan.android.weather.LOCATION_DETERMINATION_TIMEOUT";
    public static final String ACTION_GPS_STARTED = "com.talvivan.android.weather.GPS_STARTED";
    public static final String ACTION_GPS_LOCATION_DETECTED = "com.talvivan.android.weather.GPS_LOCATION_DETECTED";
    public static final String ACTION_GPS_FEATURE_ACTIVATED = "com.talvivan.android.weather.GPS_FEATURE_ACTIVATED";
    public static final String ACTION_GPS_FEATURE_DEACTIVATED = "com.talvivan.android.weather.GPS_FEATURE_DEACTIVATED";
    public static final String ACTION_GPS_FAILED = "com.talvivan.android.weather.GPS_FAILED";
    public static final String ACTION_RENEW_GPS = "com.talvivan.android.weather.RENEW_GPS";
    public static final String ACTION_SB_DISABLED = "com.talvivan.android.weather.SB_DISABLED";
    public static final String ACTION_SB_ENABLED = "com.talvivan.android.weather.SB_ENABLED";
    public static final String ACTION_WEATHER_DATA_UPDATED = "com.talvivan.android.weather.WEATHER_DATA_UPDATED";
    public static final String ACTION_RESET_STATION = "com.talvivan.android.weather.RESET_STATION";
    public static final String ACTION_GPS_UPDATED = "com.talvivan.android.weather.GPS_UPDATED";
    public static final String ACTION_CONTINUE_SCHEDULE = "com.talvivan.android.weather.CONTINUE_SCHEDULE";
    public static final String ACTION_UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED = "com.talvivan.android.weather.UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED";
    public static final String ACTION_UPDATE_WEATHER_WIDGET = "com.talvivan.android.weather.UPDATE_WEATHER_WIDGET";
    public static final String ACTION_UPDATE_WIDGET_FAILED_RETRIEVE_LOCATION = "com.talvivan.android.weather.UPDATE_WIDGET_FAILED_RETRIEVE_LOCATION";
    public static final String ACTION_UPDATE_WIDGET_GPS_FAILED = "com.talvivan.android.weather.UPDATE_WIDGET_GPS_FAILED";
    /**
     * The string ends in UPDATE_WIDGET_NO_DATA rather than matching the constant's name, so
     * searching for "NO_WEATHER_DATA" will not find this value.
     */
    public static final String ACTION_UPDATE_WIDGET_NO_WEATHER_DATA = "com.talvivan.android.weather.UPDATE_WIDGET_NO_DATA";
    public static final String ACTION_UPDATE_WIDGET_WITH_DATA = "com.talvivan.android.weather.UPDATE_WIDGET_WITH_DATA";
    public static final String ACTION_STATION_CONFIGURED = "com.talvivan.android.weather.STATION_CONFIGURED";
    public static final String ACTION_STATION_NOT_CONFIGURED = "com.talvivan.android.weather.STATION_NOT_CONFIGURED";
    public static final String ACTION_STATION_NOT_CONFIGURED_WIDGET = "com.talvivan.android.weather.STATION_NOT_CONFIGURED_WIDGET";
    public static final String ACTION_WAKE_UP_WIDGET = "com.talvivan.android.weather.WAKE_UP_WIDGET";
    public static final String ACTION_WIDGET_PREFERENCES_CHANGED = "com.talvivan.android.weather.WIDGET_PREFERENCES_CHANGED";
    public static final String ACTION_CANCEL_WIDGET_UPDATES = "com.talvivan.android.weather.CANCEL_WIDGET_UPDATES";
    /**
     * Unlike its neighbours this is a prefix ending in an underscore, not a complete action
     * string.
     */
    public static final String ACTION_CONFIGURE_WIDGET_PREFIX = "com.talvivan.android.weather.CONFIGURE_WIDGET_";
    public static final String ACTION_NOTIFICATION_ACKNOWLEDGE_ALERT = "com.talvivan.android.weather.ACKNOWLEDGE_ALERT";
    public static final String ACTION_WEATHER_WIDGET_ENABLED = "com.talvivan.android.weather.WEATHER_WIDGET_ENABLED";
    public static final String ACTION_WEATHER_WIDGET_DISABLED = "com.talvivan.android.weather.WEATHER_WIDGET_DISABLED";
    public static final String GET_WATCH_WARNING_DATA_ACTION = "com.talvivan.android.weather.GET_WATCH_WARNING_DATA";
    public static final String WEATHER_WIDGET_ICON_PREFIX = "weather_widget_wx_";
    public static final String ALERT_CHOICE_IMAGE_PREFIX = "alert_choice_";

    public static final String EXTRA_HOME_LOCATION = "homeLocation_key";
    public static final String EXTRA_HOME_LOCATION_NAME = "homeLocationName_key";
    public static final String EXTRA_REASON = "reason";
    public static final String EXTRA_WEATHER_INFO = "weatherInfo_key";
    public static final String EXTRA_TEMP_UNIT = "tempUnit_key";
    public static final String EXTRA_RETURN_RESULT = "return_result";
    public static final String EXTRA_WIDGET_EDIT = "edit";
    /**
     * The four reason codes run from 9 to 12 and must stay distinct from one another for a
     * receiver to tell them apart.
     */
    public static final int EXTRA_REASON_SB_OR_WIDGET_DISABLED = 9;
    public static final int EXTRA_REASON_DISCONNECTED = 10;
    public static final int EXTRA_REASON_STATION_NOT_CONFIGURED = 11;
    public static final int EXTRA_REASON_UNKNOWN = 12;

    public static final int MIN_HOURLY_FORECASTS_NUM = 24;
    public static final int MIN_DAILY_FORECASTS_NUM = 10;
    /**
     * Paired with MENU_GROUP_OTHER, which is 2.
     */
    public static final int MENU_GROUP_MODES = 1;
    public static final String BUNDLE_APP_CONFIG_PREFIX = "bundle_app_config_";
    public static final String LANDSCAPE_ORIENTATION_EVENT = "Landscape Orientation";
    public static final String BAD_FORECAST_DATA_EVENT = "bad forecast data";
    public static final int MENU_GROUP_OTHER = 2;
    public static final int MAX_GEO_DATA_DOWNLOADING_FAILED_ATTEMPTS = 5;
    public final static String HINT_SUFFIX = "_hint";
    public final static String SUFFIX_SEPARATOR = "_";
}
