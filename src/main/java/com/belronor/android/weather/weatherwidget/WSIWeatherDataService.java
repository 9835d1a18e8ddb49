/*
 * Runs as an IntentService that, for each intent, finds the home location and its weather data and
 * publishes them as an ongoing status-bar notification and as broadcasts to the home-screen
 * widgets. onHandleIntent first reads the status-bar preference and whether any widget exists into
 * fields. It then goes through a chain of early exits: station not configured, location manager
 * not ready, no home location, offline with no earlier update, and no weather data. Each exit
 * calls a helper that updates the notification, broadcasts a widget intent, or both. On success,
 * updateWithWeatherData builds the notification view, picks either a temperature icon or an alert
 * icon with LED, sound and vibration flags, broadcasts the data to the widgets and saves the
 * update time. A Handler then records the time of the last successful update in the default shared
 * preferences.
 */
package com.belronor.android.weather.weatherwidget;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.settings.helpers.WeatherAlertNotificationMode;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.AlertType;
import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;
import com.belronor.android.weather.ui.AcknowledgementActivity;
import com.belronor.android.weather.ui.SplashScreen;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.DataLayerAccessor;
import com.belronor.android.weather.utils.Statics;
import com.belronor.android.weather.utils.settings.SettingsAccessor;
import com.talvivan.android.weather.R;

import java.util.Date;
import java.util.List;
import java.util.SortedMap;

/**
 * Service to get weather data for the home location.
 */
public class WSIWeatherDataService extends IntentService {
	/**
	 * Message code posted to messageQueue after a successful update; any other code is only logged
	 * as unknown.
	 */
	protected static final int MESSAGE_SUCCESSFUL_UPDATE = 104;
	/**
	 * Flags passed to updateNotification keep Notification defaults in bits 0-7 and the LED RGB
	 * colour above them, shifted by this amount.
	 */
	private static final int RGB_BITWISE_SHIFT = 8;
	/**
	 * Temperature icons are looked up by name: this prefix, then "n" for negatives, then the
	 * absolute value, e.g. -7 gives ic_stat_notify_degree_n7.
	 */
	private static final String NOTIFICATION_ICON_PREFIX = "ic_stat_notify_degree_";
	private static final String NEGATIVE_SIGN = "n";
	/**
	 * The left shift in getNotificationFlags drops the colour's alpha byte, so an opaque alpha is
	 * OR-ed back in before the colour is set as ledARGB.
	 */
	private static final int LED_LIGHT_COLOR_ALPHA = 0xFF000000;
	/**
	 * All bits in mask are set to 1.
	 */
	private static final int NOTIFICATION_DEFAULTS_MASK = 255;
	/**
	 * Widget provider classes counted by checkWidgetsEnabled and isSingleWidgetAdded; a widget
	 * class missing from this array is ignored by both checks.
	 */
	private static Class<?>[] knownWidgets = new Class<?>[] {
			WSIWeatherWidget2x2.class,
			WSIWeatherWidget2x1.class
	};
	
	public static final String TAG = "WSIWeatherDataService";
	private DataLayerAccessor accessor;
	/**
	 * Set by init so that weatherApp and accessor are looked up only once per service instance.
	 */
	private boolean initialized;
	/**
	 * Lazily built acknowledgement intents, one plain and one flagged for a visible alert, reused
	 * on every later notification.
	 */
	private PendingIntent ackIntent;
	private PendingIntent ackIntentWithAlert;
	private NotificationManager nm;
	private WeatherApp weatherApp;
	/**
	 * Both flags are refreshed at the start of every onHandleIntent and decide whether the helpers
	 * notify, broadcast or do both.
	 */
	private boolean isStatusBarNotificationEnabled;
	private boolean isWeatherWidgetEnabled;
	/**
	 * Cached copy of the persisted update time; 0 means no update has been recorded, and the
	 * boolean below marks whether the preference was read yet.
	 */
	private long weatherInfoUpdateTime = 0L;
	private boolean isWeatherInfoUpdateTimeInitialized;
	
	

	/**
	 * A Handler built with no explicit Looper handles messages on the thread that created the
	 * service, not on the IntentService worker thread.
	 */
	private Handler messageQueue = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MESSAGE_SUCCESSFUL_UPDATE: {
					SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(weatherApp).edit();
					long currentTimeMillis = System.currentTimeMillis();
					sp.putLong("last_successful_update_time", currentTimeMillis);
					// commit writes the preference synchronously before the debug log runs.
					sp.commit();
					if (ConfigInfo.DEBUG) {
						Log.d(TAG, "handleMessage: last successful update at " + new Date(currentTimeMillis));
					}
				}
				break;
				
			default:
				Log.w(TAG, "handleMessage: unknown message = " + msg.what);
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Fetched once per service instance; every updateNotification overload ends in nm.notify.
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
	}

	/**
	 * Checks that there is at least one widget added.
	 * 
	 * @param context
	 * @return True if there &gt; 0 widgets added, false otherwise
	 */
	public static boolean checkWidgetsEnabled(Context context) {
		// Returns true as soon as any provider class has at least one instance, so later classes
		// are not queried.
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		
		for (Class<?> clazz : knownWidgets) {
			ComponentName widgetComponent = new ComponentName(context, clazz);
			int[] appWidgetIds = manager.getAppWidgetIds(widgetComponent);
			if (appWidgetIds.length > 0) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Checks that there is only one widget added.
	 * 
	 * @param context
	 * @return True if there is only one widget added, false otherwise
	 */
	public static boolean isSingleWidgetAdded(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Example: one 2x2 and one 2x1 widget give sum 2 and return false; with no widgets at all
		// the sum is 0, so this also returns true.
		int sum = 0;
		
		for (Class<?> clazz : knownWidgets) {
			ComponentName widgetComponent = new ComponentName(context, clazz);
			int[] appWidgetIds = manager.getAppWidgetIds(widgetComponent);
			if (appWidgetIds.length > 1) { // if there are 2 or more widgets of some kind
				return false;
			}
			sum += appWidgetIds.length;
		}
		
		return sum <= 1;
	}
	
	public WSIWeatherDataService() {
		// The name is given to the IntentService worker thread.
		super("WSIWeatherDataService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "onHandleIntent :: action = " + intent.getAction());
		}

		// Defaults to true when the preference has never been set.
		isStatusBarNotificationEnabled = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean(getString(R.string.show_weather_in_sb), true);
		isWeatherWidgetEnabled = checkWidgetsEnabled(getApplicationContext()); 
		// This action is handled before init because its helper needs neither weatherApp nor
		// accessor.
		if ("com.talvivan.android.weather.UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED".equals(intent.getAction())) {
			stationNotConfiguredNotification();
			return;
		}

		if (!initialized) {
			init();
		}
		LocationManager manager = accessor.getLocationManager();
		if (!manager.isInitialized()) {
			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "onHandleIntent :: location manager haven't been initialized yet");
			}
			// No location is known yet, so a generic message takes the place of the location name
			// in the notification and widget broadcast.
			noWeatherDataNotification(getString(R.string.no_location_data));
			return;
		}
	
		Location homeLocation = accessor.getLocationManager().getHomeLocation();
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "onHandleIntent :: homeLocation = " + homeLocation);
		}
		if (homeLocation == null) {
			// When the mobile location is home, the method returns without changing the
			// notification or widgets.
			if (!accessor.getLocationManager().getLocationHolder().isMobileLocationHome()) {
				locationRetrieveFailedNotification();
			}

			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "onHandleIntent :: end no location; thread = " + Thread.currentThread().getId());
			}
			return;
		}

		// Going offline stops the update only when no update time was ever recorded; after an
		// earlier update the provider is still asked for data.
		if (!WSIServerConnector.getConnector().isNetworkAvailable(getApplicationContext())
				&& isWeatherInfoUpdateTimeUndefined()) {
			noWeatherDataNotification(homeLocation.getShortDescription());
			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "onHandleIntent :: end network unavailable; thread = " + Thread.currentThread().getId());
			}
			return;
		}

		WeatherInfo weatherInfo = accessor.getWeatherDataProvider().getWeatherInfoForLocation(
				homeLocation);
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "onHandleIntent :: weatherInfo = " + weatherInfo);
		}

		if (weatherInfo == null) {
			noWeatherDataNotification(homeLocation.getShortDescription());
			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "onHandleIntent :: end no weather data; thread = " + Thread.currentThread().getId());
			}
		} else {
			// updateWithWeatherData reads settings through weatherApp, which init has set by this
			// point.
			updateWithWeatherData(weatherInfo, weatherApp.getSettingsAccessor().getCurrentTemperatureUnits(), homeLocation);
			// The timestamp message is posted only when weather info was returned; every early
			// exit skips it.
			messageQueue.sendEmptyMessage(MESSAGE_SUCCESSFUL_UPDATE);
		}
	}
	
	private void init() {
		if (weatherApp == null) {
			weatherApp = (WeatherApp) getApplication();
			accessor = weatherApp.getDataLayerAccessor();
		}
		initialized = true;
	}

	/**
	 * The alert variant carries its own action and the ALERT_VISIBLE extra; both PendingIntents
	 * are created once and then reused.
	 */
	private PendingIntent getAcknowledgementActivityPendingIntent(boolean alertVisible) {
		PendingIntent acknowledgementActivityPendingIntent = null;
		if (alertVisible) {
			if (ackIntentWithAlert == null) {
				Intent intent = new Intent(getApplicationContext(), AcknowledgementActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("com.talvivan.android.weather.ACKNOWLEDGE_ALERT");
				intent.putExtra("com.talvivan.android.weather.ALERT_VISIBLE", true);
				ackIntentWithAlert = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
			}
			acknowledgementActivityPendingIntent = ackIntentWithAlert;
		} else {
			if (ackIntent == null) {
				Intent intent = new Intent(getApplicationContext(), AcknowledgementActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ackIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
			}
			acknowledgementActivityPendingIntent = ackIntent;
		}
		return acknowledgementActivityPendingIntent;
	}
	
	private void updateNotification(int icon, String ticker, RemoteViews contentView) {
		updateNotification(icon, ticker, contentView, getAcknowledgementActivityPendingIntent(false));
	}
	
	private void updateNotification(int icon, String ticker, RemoteViews contentView,
			PendingIntent pIntent) {
		updateNotification(icon, ticker, contentView, pIntent, 0);
	}
	
	/**
	 * The low byte of flags becomes notification.defaults (sound, vibrate); the upper bits hold an
	 * LED colour. With no colour the lights stay off.
	 */
	private void updateNotification(int icon, String ticker, RemoteViews contentView,
			PendingIntent pIntent, int flags) {
		Notification notification = new Notification(icon, ticker, System.currentTimeMillis());
		notification.contentIntent = pIntent;
		// Assigning the flags field drops any earlier flags, so every notification starts as
		// ongoing only.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		// Example: a colour 0xFF336699 packed as 0x33669900 unpacks here to 0x00336699 and becomes
		// 0xFF336699 again with the alpha.
		int rgb = flags >>> RGB_BITWISE_SHIFT;
		if (rgb != 0) {
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.ledARGB = rgb | LED_LIGHT_COLOR_ALPHA;
		}
		// do not use any bits besides 0-7
		notification.defaults = flags & NOTIFICATION_DEFAULTS_MASK;
		
        notification.contentView = contentView;

		// Always the same id, so each update replaces the single weather notification.
		nm.notify(Statics.WEATHER_NOTIFICATION_ID, notification);
	}
	
	/**
	 * Chooses icon, click intent and alerting flags. An alert is shown only when the first alert
	 * is not the acknowledged one and passes the mode filter. Sound, vibration and lights are
	 * added only when that alert differs from the last active one.
	 */
	private void updateNotification(String ticker, RemoteViews contentView, CurrentConditions currentConditions, int tempInDegrees, 
			List<WeatherAlert> notificationAlerts) {
		
		WeatherAlert alertToShow = null;
		int flags = 0;
		PendingIntent acknowledgementPendingIntent = null;
		int iconToShow = 0;
		boolean needToStoreLastActiveAlert = false;
		boolean needToAcknowledge = false;
		
		WeatherAlert lastActiveAlert = weatherApp.getLastActiveAlert();
		
		if (notificationAlerts.isEmpty()) {
			// With no alerts there is nothing to show; a stored last active alert is marked for
			// clearing.
			needToAcknowledge = true;
			if (lastActiveAlert != null) {
				needToStoreLastActiveAlert = true;
			}
		} else {
			// Only the first alert in the list is considered.
			alertToShow = notificationAlerts.get(0);
			WeatherAlert acknowledgedAlert = weatherApp.getAcknowledgedAlert();
			needToStoreLastActiveAlert = !alertToShow.equals(lastActiveAlert);
			needToAcknowledge = alertToShow.equals(acknowledgedAlert) || !isShowAlerts(alertToShow);
		}

		if (needToAcknowledge) {
			acknowledgementPendingIntent = getAcknowledgementActivityPendingIntent(false);
			if (currentConditions != null) {
				iconToShow = getSbDegreeIconRes(tempInDegrees);
			} else {
				iconToShow = R.drawable.wx_86;
			}
		} else { // show alert
			if (needToStoreLastActiveAlert) {
				// Flags are set only for a newly active alert, so refreshing the same alert does
				// not replay sound, vibration or lights.
				flags = getNotificationFlags(alertToShow);
			}
			acknowledgementPendingIntent = getAcknowledgementActivityPendingIntent(true);
			iconToShow = getAlertIcon(alertToShow.getType());
		}
		
		if (needToStoreLastActiveAlert) {
			// With an empty alert list this stores null, so a later alert counts as new and alerts
			// again.
			weatherApp.setLastActiveAlert(alertToShow);
		}
		
		updateNotification(iconToShow, ticker, contentView, acknowledgementPendingIntent, flags);
	}
	
	/**
	 * Only CRITICAL filters: the alert's string type must equal one of the critical headlines from
	 * resources; ALL and any other mode return true.
	 */
	private boolean isShowAlerts(WeatherAlert alert) {
		WeatherAlertNotificationMode alertsMode = weatherApp.getSettingsAccessor()
				.getWeatherAlertNotificationMode();
		switch (alertsMode) {
			
			case ALL:
				return true;
				
			case CRITICAL:
				String[] criticalAlertHeadlines = getResources().getStringArray(R.array.critical_alert_headlines);
				for (String headline : criticalAlertHeadlines) {
					if (headline.equals(alert.getStrType())) {
						return true;
					}
				}
				return false;
			
			default:
				return true;
		}
	}
	
	/**
	 * Builds the packed flags value described at updateNotification; each part depends on its own
	 * user setting.
	 */
	private int getNotificationFlags(WeatherAlert alert) {
		int flags = 0;
		SettingsAccessor settingsAccessor = weatherApp.getSettingsAccessor();
		if (settingsAccessor.useNotificationLedLights()) {
			int alertColor = getAlertColor(alert.getType());
			flags |= alertColor << RGB_BITWISE_SHIFT;
		}
		if (settingsAccessor.useNotificationSounds()) {
			flags |= Notification.DEFAULT_SOUND;
		}
		if (settingsAccessor.useNotificationVibro()) {
			flags |= Notification.DEFAULT_VIBRATE;
		}
		return flags;
	}
	
	private void stationNotConfiguredNotification() {
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.status_bar_notification_info_line_layout);
		contentView.setTextViewText(R.id.sb_info_line,
				getResources().getString(R.string.station_not_configured_message));

		if (isStatusBarNotificationEnabled) {
			// Unlike the other helpers, tapping this notification opens SplashScreen instead of
			// the acknowledgement activity.
			updateNotification(R.drawable.wx_86, getString(R.string.station_not_configured_message), contentView,
					getStationConfigureOperation());
		}
		if (isWeatherWidgetEnabled) {
	        Intent intent = new Intent("com.talvivan.android.weather.STATION_NOT_CONFIGURED_WIDGET");
	        sendBroadcast(intent);
		}
	}

	private PendingIntent getStationConfigureOperation() {
		Intent launchConfiguratorIntent = new Intent(getApplicationContext(), SplashScreen.class);
		return PendingIntent.getActivity(getApplicationContext(),
				0, launchConfiguratorIntent, 0);
	}

	private void locationRetrieveFailedNotification() {
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.status_bar_notification_info_line_layout);
		contentView.setTextViewText(R.id.sb_info_line, getResources().getString(R.string.location_retrieving_failed));

		if (isStatusBarNotificationEnabled) {
			updateNotification(R.drawable.wx_86, getString(R.string.location_retrieve_failed_text), contentView);
		}
		if (isWeatherWidgetEnabled) {
	        Intent intent = new Intent(
	        		"com.talvivan.android.weather.UPDATE_WIDGET_FAILED_RETRIEVE_LOCATION");
	        sendBroadcast(intent);
		}
	}

	private void noWeatherDataNotification(String homeLocationName) {
		String tickerText = getString(R.string.no_temp_data);
		
		if (isStatusBarNotificationEnabled) {
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.status_bar_temperature_layout);
			contentView.setTextViewText(R.id.sb_location, homeLocationName);
			contentView.setImageViewResource(R.id.sb_weather_icon, R.drawable.wx_86);
			contentView.setTextViewText(R.id.sb_current_temp, tickerText);
			// GONE here removes the alert area from the layout, while a successful update without
			// alerts uses INVISIBLE and keeps its space.
			contentView.setViewVisibility(R.id.sb_weather_alert_holder, View.GONE);
			contentView.setTextViewText(R.id.sb_current_conditions_desc, "");
			
			// The location name serves as the ticker, while the "no data" text is shown inside the
			// view.
			updateNotification(R.drawable.wx_86, homeLocationName, contentView);
		}
		if (isWeatherWidgetEnabled) {
	        Intent intent = new Intent("com.talvivan.android.weather.UPDATE_WIDGET_NO_DATA");
	        intent.putExtra("homeLocationName_key", homeLocationName);
	        sendBroadcast(intent);
		}
	}

	/**
	 * When currentConditions is null, currentTemp stays 0, the texts stay empty and the icon is
	 * wx_86; a unit other than F or C also leaves the temperature text empty.
	 */
	private void updateWithWeatherData(WeatherInfo weatherInfo,
			TemperatureUnit temperatureUnit, Location homeLocation) {
		List<WeatherAlert> notificationAlerts = weatherInfo.getWeatherAlerts();
		
		CurrentConditions currentConditions = weatherInfo.getCurrentConditions();
		int currentTemp = 0;
		String temperatureString = "";
		String conditionsDesc = "";
		int iconRes;
		
		if (currentConditions != null) {
			switch (temperatureUnit) {
			
				case F:
					currentTemp = currentConditions.getTempF();
					temperatureString = currentTemp + getResources().getString(R.string.degree_f_sign);
					break;
					
				case C:
					currentTemp = currentConditions.getTempC();
					temperatureString = currentTemp + getResources().getString(R.string.degree_c_sign);
					break;
			}
			conditionsDesc = currentConditions.getWeather();
			// An empty weather description falls back to the sky description.
			if ("".equals(conditionsDesc)) {
				conditionsDesc = currentConditions.getSky();
			}

			iconRes = getWeatherIcon(currentConditions.getIconCode());

		} else {
			iconRes = R.drawable.wx_86;
		}

		if (isStatusBarNotificationEnabled) {
	        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.status_bar_temperature_layout);
	        contentView.setTextViewText(R.id.sb_location, homeLocation.toString());
			contentView.setTextViewText(R.id.sb_current_conditions_desc, conditionsDesc);

	        contentView.setImageViewResource(R.id.sb_weather_icon, iconRes);
	        contentView.setTextViewText(R.id.sb_current_temp, temperatureString);
	        // Only the first alert's icon and headline are shown, matching the alert chosen in
	        // updateNotification.
	        if (!notificationAlerts.isEmpty()) {
	        	WeatherAlert alert = notificationAlerts.get(0);
	        	contentView.setImageViewResource(R.id.sb_weather_alert_icon, getAlertIcon(alert.getType()));
	        	contentView.setViewVisibility(R.id.sb_weather_alert_holder, View.VISIBLE);
	        	contentView.setTextViewText(R.id.sb_current_alerts_desc, alert.getHeadline()); 
	        } else {
	        	contentView.setViewVisibility(R.id.sb_weather_alert_holder, View.INVISIBLE);
	        }
			updateNotification(homeLocation.toString(), contentView, currentConditions, currentTemp, notificationAlerts);
		}
		if (isWeatherWidgetEnabled) {
			// The contents are logged only when a widget will receive them.
			logWeatherInfoContents(weatherInfo);
	        Intent intent = new Intent("com.talvivan.android.weather.UPDATE_WIDGET_WITH_DATA");
	        // putExtra accepts this object only because WeatherInfo is Serializable or Parcelable;
	        // the widgets read it back under "weatherInfo_key".
	        intent.putExtra("weatherInfo_key", weatherInfo);
	        intent.putExtra("homeLocation_key", homeLocation.toString());
	        intent.putExtra("tempUnit_key", temperatureUnit.getValueResId());
	        sendBroadcast(intent);
		}
		// The time is saved even when neither output is enabled, so later offline runs pass the
		// check in onHandleIntent.
		setWeatherInfoUpdateTime(ServiceUtils.getCurrentTimeMs());
	}

	private void logWeatherInfoContents(WeatherInfo weatherInfo) {
		if (ConfigInfo.DEBUG) {
			if (weatherInfo == null) {
				Log.d(TAG, "logWeatherInfoContents: no weather data");
				return;
			}

			Log.d(TAG, "logWeatherInfoContents: timeReceived = " + weatherInfo.getTimeReceived());
			Log.d(TAG, "logWeatherInfoContents: CurrentConditions = " + weatherInfo.getCurrentConditions());
			
			List<HourlyForecast> hourlyForecasts = weatherInfo.getHourlyForecasts();
			Log.d(TAG, "logWeatherInfoContents: hourlyForecasts = "
					+ (hourlyForecasts == null ? "null" : hourlyForecasts.size() + " hours"));
			
			SortedMap<Integer, DailyForecast> dailyForecasts = weatherInfo.getDailyForecasts();
			Log.d(TAG, "logWeatherInfoContents: dailyForecasts = "
					+ (dailyForecasts == null ? "null" : dailyForecasts.size() + " days"));
			
			List<WeatherAlert> weatherAlerts = weatherInfo.getWeatherAlerts();
			Log.d(TAG, "logWeatherInfoContents: weatherAlerts = "
					+ (weatherAlerts == null ? "null" : weatherAlerts.size() + " alerts"));
		}
	}
	
	private int getWeatherIcon(String iconCode) {
		// Builds the drawable name from "wx_" and the icon code of the current conditions.
		return ResourceUtils.getImageResourceId("wx_" + iconCode, this);
	}
	
	/**
	 * Clamps to ±130. Example: 140 uses the 130 icon, -200 uses n130, -7 looks up
	 * ic_stat_notify_degree_n7 by name.
	 */
	private int getSbDegreeIconRes(int temperature) {
		StringBuilder resourceIdBuilder = new StringBuilder(NOTIFICATION_ICON_PREFIX);
		int res;
		if (temperature < -130) {
			res = R.drawable.ic_stat_notify_degree_n130;
		} else if (temperature > 130) {
			res = R.drawable.ic_stat_notify_degree_130;
		} else {
			if (temperature < 0) {
				resourceIdBuilder.append(NEGATIVE_SIGN);
			}
			resourceIdBuilder.append(Math.abs(temperature));
			
			res = ResourceUtils.getDrawableId(resourceIdBuilder.toString(),
					android.R.drawable.stat_sys_download);
		}
		return res;
	}

	private int getAlertIcon(AlertType alertType) {
		// Alert icons are looked up by severity string, so every severity needs a matching
		// ic_stat_notify_alert_ drawable.
		return ResourceUtils.getImageResourceId("ic_stat_notify_alert_" + alertType.strSeverity, this);
	}

	private int getAlertColor(AlertType alertType) {
		int res;
		switch (alertType) {
		
		case STATEMENT:
			res = getResources().getColor(R.color.alert_led_color_statement);
			break;
			
		case ADVISORY:
			res = getResources().getColor(R.color.alert_led_color_advisory);
			break;

		case WATCH:
			res = getResources().getColor(R.color.alert_led_color_watch);
			break;

		case WARNING:
			res = getResources().getColor(R.color.alert_led_color_warning);
			break;

		default:
			// 0 packs to flags with no colour bits, so updateNotification leaves FLAG_SHOW_LIGHTS
			// unset for these types.
			res = 0;
			break;
			
		}
		return res;
	}

    /**
     * Reads the preference only once. If the key holds a non-long value, the ClassCastException
     * clears the key and the time is treated as 0.
     */
    private synchronized long getWeatherInfoUpdateTime() {
        if (!isWeatherInfoUpdateTimeInitialized) {
            Context context = getApplicationContext();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String key = getString(R.string.weather_info_update_time_key);
            try {
                weatherInfoUpdateTime = sp.getLong(key, 0);
            } catch (ClassCastException cce) {
                Log.e(TAG, "Unable to get the weather info update time.", cce);
                weatherApp.clearPreference(sp, key);
                weatherInfoUpdateTime = 0;
            }
            isWeatherInfoUpdateTimeInitialized = true;
        }
        return weatherInfoUpdateTime;
    }
    
    private boolean isWeatherInfoUpdateTimeUndefined() {
        // 0 means no successful update has been recorded yet.
        return getWeatherInfoUpdateTime() == 0;
    }
    
    /**
     * The cache is updated first; 0 removes the key instead of storing 0, which still reads back
     * as 0 through the default.
     */
    private synchronized void setWeatherInfoUpdateTime(long updateTime) {
        this.weatherInfoUpdateTime = updateTime;
        isWeatherInfoUpdateTimeInitialized = true;
        Context context = getApplicationContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = getString(R.string.weather_info_update_time_key);
        if (updateTime == 0) {
            weatherApp.clearPreference(sp, key);
        } else {
            sp.edit().putLong(key, updateTime).commit();
        }
    }
}
