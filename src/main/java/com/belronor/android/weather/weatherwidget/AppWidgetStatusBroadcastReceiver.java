/*
 * Decides whether the periodic widget update machinery should run when the status-bar weather
 * notification or the weather widget is switched on or off. onReceive first reads both switches:
 * the status-bar preference, which defaults to true, and the widget check from
 * WSIWeatherDataService. A disable action turns off the update scheduler and connectivity receiver
 * only when the other display is also off. An enable action re-enables those components when
 * exactly one display is on, then always broadcasts a widget wake-up. Component state is changed
 * through PackageManager.
 */
package com.belronor.android.weather.weatherwidget;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.Statics;
import com.talvivan.android.weather.R;

public class AppWidgetStatusBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = AppWidgetStatusBroadcastReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "onReceive: action = " + action);
		}

		// The cast throws ClassCastException if the application context is not a WeatherApp.
		final WeatherApp weatherApp = (WeatherApp) context
				.getApplicationContext();

		boolean statusBarNotificationEnabled = isStatusBarNotificationEnabled(weatherApp);
		boolean weatherWidgetEnabled = isWeatherWidgetEnabled(context);

		if ("com.talvivan.android.weather.SB_DISABLED".equals(action)) {
			hideStatusBarNotifications(context);

			if (!weatherWidgetEnabled) {
				// The scheduler and connectivity receiver serve both displays, so they are only
				// shut down once the widget is off as well.
				disableUpdateBroadcats(context);
			}
		} else if ("com.talvivan.android.weather.WEATHER_WIDGET_DISABLED"
				.equals(action)) {
			if (!statusBarNotificationEnabled) {
				disableUpdateBroadcats(context);
			}
		} else if ("com.talvivan.android.weather.SB_ENABLED".equals(action)
				|| "com.talvivan.android.weather.WEATHER_WIDGET_ENABLED"
						.equals(action)) {
			// XOR is true only when exactly one display is on, e.g. widget just enabled with the
			// status bar off; with both on or both off the components are left unchanged.
			if (statusBarNotificationEnabled ^ weatherWidgetEnabled) {
				setComponentEnabled(AppWidgetUpdateScheduler.class, true,
						context);
				setComponentEnabled(ConnectivityChangeBroadcastReceiver.class,
						true, context);
			}
			// Sent for either enable action, whatever the XOR result was.
			context.sendBroadcast(new Intent(
					"com.talvivan.android.weather.WAKE_UP_WIDGET"));
		}

	}

	/**
	 * Maps the flag to an explicit ENABLED or DISABLED state; DONT_KILL_APP keeps the running
	 * process alive while the setting changes.
	 */
	private void setComponentEnabled(Class<?> componentClass,
			boolean enabled, Context c) {
		final ComponentName componentName = new ComponentName(c,
				componentClass);
		final PackageManager packageManager = c.getPackageManager();

		final int newState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		packageManager.setComponentEnabledSetting(componentName, newState,
				PackageManager.DONT_KILL_APP);
	}

	private void hideStatusBarNotifications(Context context) {
		final NotificationManager mNM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// id of the status bar weather notification
		mNM.cancel(Statics.WEATHER_NOTIFICATION_ID);

	}

	/**
	 * The cancel broadcast carries the widgets-disabled reason, which makes the scheduler cancel
	 * both of its alarms; it is sent first, while the scheduler component is still enabled.
	 */
	private void disableUpdateBroadcats(Context c) {
		final Intent i = new Intent(
				"com.talvivan.android.weather.CANCEL_WIDGET_UPDATES");
		i.putExtra("reason",
				AppWidgetUpdateScheduler.CANCEL_REASON_WIDGETS_DISABLED);
		c.sendBroadcast(i);
		setComponentEnabled(AppWidgetUpdateScheduler.class, false, c);
		setComponentEnabled(ConnectivityChangeBroadcastReceiver.class, false, c);
	}

	/**
	 * Returns true when the preference has never been written.
	 */
	private boolean isStatusBarNotificationEnabled(WeatherApp weatherApp) {
		return PreferenceManager.getDefaultSharedPreferences(weatherApp)
				.getBoolean(weatherApp.getString(R.string.show_weather_in_sb),
						true);
	}

	private boolean isWeatherWidgetEnabled(Context context) {
		return WSIWeatherDataService.checkWidgetsEnabled(context);
	}

}
