/*
 * Redraws this app's home-screen weather widgets in response to broadcasts. onReceive stores the
 * Context in a field and calls process, which reads the intent action and loads the ids of every
 * widget of the concrete subclass. It then sends the action to one of the AllWidgets loops, which
 * set currentWidgetId before each per-widget call. Every per-widget path builds RemoteViews on the
 * layout the subclass supplies and ends in updateWidget, which attaches the click intents and
 * pushes the views. Each widget's forecast choice (hourly or daily) is kept in default shared
 * preferences under a prefix plus the widget id, and onDeleted removes it.
 */
package com.belronor.android.weather.weatherwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.ui.utils.DateTimeHelper;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;
import com.belronor.android.weather.ui.SplashScreen;
import com.belronor.android.weather.utils.Statics;
import com.belronor.android.weather.weatherwidget.config.WeatherWidgetForecastType;
import com.talvivan.android.weather.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;

public abstract class WSIAbstractWeatherWidget extends AppWidgetProvider {

    /**
     * Both prefixes are joined with a cell index from 0 to 2 and looked up as view ids by name,
     * e.g. "weather_widget_temp_1" for the middle cell's text.
     */
    private static final String WEATHER_WIDGET_CELL_TEMP_PREFIX = "weather_widget_temp_";
    private static final String WEATHER_WIDGET_CELL_IMAGE_PREFIX = "weather_widget_image_";
    /**
     * This count sets how many cells are filled and is also the minimum forecast count needed
     * before any cell is filled.
     */
    private static final int NUMBER_OF_FORECAST_CELLS = 3;

    /**
     * These fields are set by process and read by the per-widget methods; context is only non-null
     * while onReceive is running process.
     */
    protected AppWidgetManager appWidgetManager;
    protected int currentWidgetId;
    protected Context context;
    protected int[] appWidgetIds;

    /**
     * The formatter is recreated on each updateWithWeatherData call, and each forecast cell
     * applies its own pattern to it before formatting.
     */
    private SimpleDateFormat formatter;

    /**
     * This launch intent is created on first use and then reused for every widget while this
     * provider instance lives.
     */
    private PendingIntent pendIntent;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The field must be set before process, because every helper reads context from it rather
        // than from a parameter; super.onReceive then dispatches the standard callbacks, which
        // receive context directly.
        this.context = context;
        process(intent);
        this.context = null;
        super.onReceive(context, intent);
    }

    @Override
    public void onDisabled(final Context context) {
        if (ConfigInfo.DEBUG) {
            Log.d(getClass().getSimpleName(), "onDisabled");
        }

        // The disabled broadcast is only sent when checkWidgetsEnabled reports that no weather
        // widget is still enabled.
        if (!WSIWeatherDataService.checkWidgetsEnabled(context)) {
            context.sendBroadcast(new Intent("com.talvivan.android.weather.WEATHER_WIDGET_DISABLED"));
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        if (ConfigInfo.DEBUG) {
            Log.d(getClass().getSimpleName(), "onDeleted " + appWidgetIds);
        }

        // Each deleted widget's forecast-type entry is removed, with the key built the same way
        // updateWithWeatherData builds it; commit writes synchronously.
        SharedPreferences.Editor prefs =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int widgetId : appWidgetIds) {
            prefs.remove(context.getString(R.string.weather_widget_forecast_pref_key_prefix) +
                    widgetId);
        }
        prefs.commit();

        super.onDeleted(context, appWidgetIds);
    }

    protected void process(final Intent intent) {
        final String action = intent.getAction();
        if (ConfigInfo.DEBUG) {
            Log.d(getClass().getSimpleName(), "process " + action);
        }

        appWidgetManager = AppWidgetManager.getInstance(context);
        // The lookup uses the runtime subclass, so each widget kind updates only its own
        // instances.
        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        // With no widgets placed there is nothing to redraw, so the method returns before reading
        // the action.
        if (appWidgetIds.length <= 0) {
            if (ConfigInfo.DEBUG) {
                Log.d(getClass().getSimpleName(), "no widgets to update");
            }
            return;
        } else {
            if (ConfigInfo.DEBUG) {
                Log.d(getClass().getSimpleName(), "available widgets");
                for (int widgetId : appWidgetIds) {
                    Log.d(getClass().getSimpleName(), "widgetId = " + widgetId);
                }
            }
        }

        // Actions not matched by any branch below leave the widgets unchanged.
        if ("com.talvivan.android.weather.UPDATE_WIDGET_WITH_DATA".equals(action)) {
            final String homeLocation = intent.getStringExtra(
                    "homeLocation_key");
            // The temperature unit arrives as a string resource id, defaulting to the id of F's
            // value; it is resolved to its string and then mapped back to the enum.
            final String tempUnitKey = context.getString(intent
                    .getIntExtra("tempUnit_key",
                            TemperatureUnit.F.getValueResId()));
            final TemperatureUnit tempUnit = TemperatureUnit
                    .getUnitFromStringByKey(context, tempUnitKey);
            final WeatherInfo weatherInfo = intent
                    .getParcelableExtra("weatherInfo_key");

            updateWithWeatherDataAllWidgets(weatherInfo, tempUnit, homeLocation);
        } else if ("com.talvivan.android.weather.UPDATE_WIDGET_FAILED_RETRIEVE_LOCATION".equals(action)) {
            locationRetrieveFailedNotificationAllWidgets();
        } else if ("com.talvivan.android.weather.UPDATE_WIDGET_NO_DATA".equals(action)) {
            final String homeLocationName = intent.getStringExtra(
                    "homeLocationName_key");
            noWeatherDataNotificationAllWidgets(homeLocationName);
        } else if ("com.talvivan.android.weather.UPDATE_WIDGET_GPS_FAILED".equals(action)) {
            gpsFailedNotificationAllWidgets();
        } else if ("com.talvivan.android.weather.STATION_NOT_CONFIGURED_WIDGET".equals(action)) {
            stationNotConfiguredNotificationAllWidgets();
        }
    }


    protected PendingIntent getConfigurationIntent(final Context context, final int widgetId) {
        final Intent confIntent = new Intent(context,
                WeatherWidgetConfigurationActivity.class);
        // The widget id is appended to the action so that each widget gets a distinct
        // PendingIntent; with request code 0 for all, intents that differ only in extras would
        // match an existing PendingIntent and reuse its extras.
        confIntent.setAction("com.talvivan.android.weather.CONFIGURE_WIDGET_" + widgetId);
        confIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        confIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // The "edit" extra is passed to the configuration activity together with the widget id.
        confIntent.putExtra("edit", true);
        return PendingIntent.getActivity(context, 0, confIntent, 0);
    }

    protected int getWeatherIcon(final String icon) {
        // An icon code is turned into a drawable name by prefixing "wx_", e.g. code "12" looks up
        // "wx_12".
        return ResourceUtils.getImageResourceId("wx_" + icon, context);
    }

    protected PendingIntent getOnClickIntent() {
        if (pendIntent == null) {
            pendIntent = PendingIntent.getActivity(context, 0, new Intent(context,
                    SplashScreen.class), 0);
        }
        return pendIntent;
    }

    /**
     * The whole holder opens the given intent, while the configure view opens the per-widget
     * configuration intent; the views are then pushed for that one widget id.
     */
    protected void updateWidget(final RemoteViews views, final PendingIntent pendIntent,
                                final int appWidgetId) {
        views.setOnClickPendingIntent(R.id.weather_widget_holder, pendIntent);
        if (ConfigInfo.DEBUG) {
            Log.d(WSIAbstractWeatherWidget.this.getClass().getSimpleName(),
                    "updateWidget :: widgetId = " + appWidgetId + "; this = " + this);
        }
        views.setOnClickPendingIntent(R.id.weather_widget_configure,
                    getConfigurationIntent(context, appWidgetId));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    protected void updateWidget(final RemoteViews views, final int appWidgetId) {
        updateWidget(views, getOnClickIntent(), appWidgetId);
    }

    protected void updateWidgetOnFailure(final int appWidgetId, final String message) {
        // The failure layout replaces the normal weather layout and shows only the message line.
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget_failure_layout);
        views.setTextViewText(R.id.widget_failure_info_line, message);
        updateWidget(views, getOnClickIntent(), appWidgetId);
    }

    /**
     * This and the other notification methods act on currentWidgetId, so they rely on an
     * AllWidgets loop having set it first.
     */
    protected void gpsFailedNotification() {
        updateWidgetOnFailure(currentWidgetId,
                context.getResources().getString(R.string.gps_location_retrieving_failed));
    }

    protected void stationNotConfiguredNotification() {
        updateWidgetOnFailure(currentWidgetId,
                context.getResources().getString(R.string.station_not_configured_message));
    }

    /**
     * The normal layout is kept, but the main view and all three cells get the wx_86 drawable and
     * the no-data text.
     */
    protected void noWeatherDataNotification(final String homeLocationName) {
        final String noTempText = context.getString(R.string.no_temp_data);
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                getWidgetLayoutResId());
        views.setTextViewText(R.id.weather_widget_location, homeLocationName);

        // setting no data images and messages into forecast fields
        for (int i = 0; i < NUMBER_OF_FORECAST_CELLS; i++) {
            views.setTextViewText(
                    context.getResources().getIdentifier(WEATHER_WIDGET_CELL_TEMP_PREFIX + i, "id",
                            context.getPackageName()), noTempText);
            views.setImageViewResource(
                    context.getResources().getIdentifier(WEATHER_WIDGET_CELL_IMAGE_PREFIX + i, "id",
                            context.getPackageName()), R.drawable.wx_86);
        }

        views.setImageViewResource(R.id.weather_widget_image,
                R.drawable.wx_86);
        views.setTextViewText(R.id.weather_widget_temp, noTempText);
        updateWidget(views, currentWidgetId);
    }

    protected void locationRetrieveFailedNotification() {
        updateWidgetOnFailure(currentWidgetId,
                context.getResources().getString(R.string.location_retrieving_failed));
    }

    protected void updateWithWeatherData(final WeatherInfo weatherInfo,
                                         final TemperatureUnit tempUnit, final String homeLocation) {
        int icon;
        // temp stays empty if conditions are missing or the unit is neither F nor C.
        String temp = "";

        // update current weather
        final CurrentConditions currentConditions = weatherInfo.getCurrentConditions();
        if (currentConditions != null) {
            int tempValue = 0;
            // For unit F and a reading of 72, the text becomes "72" followed by the degree_f_sign
            // string.
            switch (tempUnit) {
                case F:
                    tempValue = currentConditions.getTempF();
                    temp = tempValue + context.getResources().getString(R.string.degree_f_sign);
                    break;
                case C:
                    tempValue = currentConditions.getTempC();
                    temp = tempValue + context.getResources().getString(R.string.degree_c_sign);
                    break;
            }
            icon = getWeatherIcon(currentConditions.getIconCode());
        } else {
            // With no current conditions the wx_86 drawable is shown and the temperature text
            // stays empty.
            icon = R.drawable.wx_86;
        }

        final RemoteViews views = new RemoteViews(context.getPackageName(),
                getWidgetLayoutResId());
        views.setTextViewText(R.id.weather_widget_location, homeLocation);
        views.setImageViewResource(R.id.weather_widget_image, icon);
        views.setTextViewText(R.id.weather_widget_temp, temp);

        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // A widget with no saved choice falls back to HOURLY's value string, so it shows hourly
        // cells.
        final String forecastTypeKey = prefs.getString(context
                        .getString(R.string.weather_widget_forecast_pref_key_prefix) + currentWidgetId,
                context.getString(WeatherWidgetForecastType.HOURLY.getValueResId()));

        formatter = new SimpleDateFormat();
        // The time zone comes from Statics.GMT; no pattern is set here, because each cell applies
        // its own before formatting.
        formatter.setTimeZone(Statics.GMT);

        // updating data to forecast cells
        switch (WeatherWidgetForecastType.getTypeByValue(context, forecastTypeKey)) {
            case HOURLY:
                final List<HourlyForecast> hourlyForecasts = weatherInfo.getHourlyForecasts();
                if (hourlyForecasts != null) {
                    prepareHourlyViewForecast(hourlyForecasts, views);
                }
                break;
            case DAILY:
                final SortedMap<Integer, DailyForecast> dailyForecasts = weatherInfo
                        .getDailyForecasts();
                if (dailyForecasts != null) {
                    prepareDailyViewForecast(dailyForecasts, views);
                }
                break;
        }
        updateWidget(views, currentWidgetId);
    }

    /**
     * Cells 0 to 2 read map keys 1 to 3, so key 0 is never shown. The size check only ensures
     * three entries exist; a missing key among 1 to 3 still yields null, and that cell is then
     * left untouched.
     */
    private void prepareDailyViewForecast(final SortedMap<Integer, DailyForecast> dailyForecasts,
                                          final RemoteViews views) {
        if (dailyForecasts.size() < NUMBER_OF_FORECAST_CELLS) {
            if (ConfigInfo.DEBUG) {
                Log.e(getClass().getSimpleName(), "no daily forecast available");
            }
        } else {
            for (int i = 0; i < NUMBER_OF_FORECAST_CELLS; i++) {
                final DailyForecast record = dailyForecasts.get(i + 1);

                if (record == null) {
                    if (ConfigInfo.DEBUG) {
                        Log.e(getClass().getSimpleName(), "daily forecast [" + (i + 1) +
                                " is null");
                    }
                } else {
                    // The daily pattern is reapplied for every cell even though it does not change
                    // between cells.
                    formatter.applyPattern(context.getString(R.string.widget_time_daily_pattern));
                    prepareViewForecastCell(record.getIconCode(), record.getValidDateLocal(), i,
                            views);
                }
            }
        }
    }

    /**
     * The first three list entries fill cells 0 to 2; with fewer than three entries no cell is
     * filled at all.
     */
    private void prepareHourlyViewForecast(final List<HourlyForecast> hourlyForecasts,
                                           final RemoteViews views) {
        if (hourlyForecasts.size() < NUMBER_OF_FORECAST_CELLS) {
            if (ConfigInfo.DEBUG) {
                Log.e(getClass().getSimpleName(), "no hourly forecast available");
            }
        } else {
            for (int i = 0; i < NUMBER_OF_FORECAST_CELLS; i++) {
                final HourlyForecast record = hourlyForecasts.get(i);
                if (record == null) {
                    if (ConfigInfo.DEBUG) {
                        Log.e(getClass().getSimpleName(), "hourly forecast [" + i + " is null");
                    }
                } else {
                    // chooseFormat picks one of the two hourly patterns, and that choice is
                    // applied before each cell is formatted.
                    formatter.applyPattern(DateTimeHelper.chooseFormat(R.string.widget_time_hourly_pattern,
                            R.string.widget_time_hourly_pattern_h24,
                            context));
                    prepareViewForecastCell(record.getIconCode(), record.getValidDateLocal(), i,
                            views);
                }
            }
        }
    }

    private void prepareViewForecastCell(final String icon, final Date time,
                                         final int position, final RemoteViews views) {
        // getIdentifier returns 0 when the layout's package has no id of that name, and the check
        // below tests for that.
        final int tempView = context.getResources().getIdentifier(WEATHER_WIDGET_CELL_TEMP_PREFIX
                + position, "id", context.getPackageName());
        final int imageView = context.getResources().getIdentifier(WEATHER_WIDGET_CELL_IMAGE_PREFIX
                + position, "id", context.getPackageName());

        if (tempView != 0 && imageView != 0) {
            final int iconId = getWeatherIcon(icon);
            // The cell's text view shows the forecast's formatted local time in upper case, not a
            // temperature.
            views.setTextViewText(tempView, formatter.format(time).toUpperCase());
            views.setImageViewResource(imageView, iconId);
        } else {
            Log.e(getClass().getSimpleName(), "prepareViewForecastCell :: no such view");
        }
    }

    /**
     * The returned layout must contain the views used here: weather_widget_holder, configure,
     * location, image and temp, plus the three numbered cell views.
     */
    protected abstract int getWidgetLayoutResId();

    /**
     * Each loop writes currentWidgetId before the per-widget call; the calls must stay in that
     * order, because the callee reads only the field.
     */
    private void gpsFailedNotificationAllWidgets() {
        for (int widgetId : appWidgetIds) {
            currentWidgetId = widgetId;
            gpsFailedNotification();
        }
    }

    private void stationNotConfiguredNotificationAllWidgets() {
        for (int widgetId : appWidgetIds) {
            currentWidgetId = widgetId;
            stationNotConfiguredNotification();
        }
    }

    private void noWeatherDataNotificationAllWidgets(final String homeLocationName) {
        for (int widgetId : appWidgetIds) {
            currentWidgetId = widgetId;
            noWeatherDataNotification(homeLocationName);
        }
    }

    private void locationRetrieveFailedNotificationAllWidgets() {
        for (int widgetId : appWidgetIds) {
            currentWidgetId = widgetId;
            locationRetrieveFailedNotification();
        }
    }

    /**
     * The same WeatherInfo, unit and location go to every widget, but each widget reads its own
     * forecast type from preferences.
     */
    private void updateWithWeatherDataAllWidgets(final WeatherInfo weatherInfo,
                                                 final TemperatureUnit tempUnit, final String homeLocation) {
        for (int widgetId : appWidgetIds) {
            currentWidgetId = widgetId;
            updateWithWeatherData(weatherInfo, tempUnit, homeLocation);
        }
    }
}
