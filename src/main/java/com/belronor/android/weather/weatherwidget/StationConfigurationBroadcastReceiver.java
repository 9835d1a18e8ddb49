/*
 * Switches the widget update components on or off depending on whether a weather station is
 * configured. STATION_CONFIGURED enables the scheduler, the status receiver and the connectivity
 * receiver. It enables the UGC form submission activity only when UGC settings exist.
 * STATION_NOT_CONFIGURED first broadcasts a cancel with the no-station reason, which makes the
 * scheduler cancel its alarms and start the station-not-configured update service once, and then
 * disables all four components.
 */
package com.belronor.android.weather.weatherwidget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.belronor.android.framework.settings.UGCSettings;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.weather.ui.UGCExternalFormSubmissionActivity;
import com.belronor.android.weather.ui.WeatherApp;

public class StationConfigurationBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = StationConfigurationBroadcastReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "onReceive: action = " + action);
		}

		if ("com.talvivan.android.weather.STATION_CONFIGURED".equals(action)) {
			enableDependantComponents(context);
		} else if ("com.talvivan.android.weather.STATION_NOT_CONFIGURED"
				.equals(action)) {
			disableDependentComponents(context);
		}

	}

	private void disableDependentComponents(Context c) {
		final Intent i = new Intent(
				"com.talvivan.android.weather.CANCEL_WIDGET_UPDATES");
		i.putExtra("reason",
				AppWidgetUpdateScheduler.CANCEL_REASON_NO_STATION_CONFIGURED);
		// The cancel is sent before the scheduler component is disabled.
		c.sendBroadcast(i);
		setComponentEnabled(AppWidgetUpdateScheduler.class, false, c);
		setComponentEnabled(AppWidgetStatusBroadcastReceiver.class, false, c);
		setComponentEnabled(ConnectivityChangeBroadcastReceiver.class, false, c);
		setComponentEnabled(UGCExternalFormSubmissionActivity.class, false, c);

	}

	private void enableDependantComponents(Context c) {
		setComponentEnabled(AppWidgetUpdateScheduler.class, true, c);
		setComponentEnabled(AppWidgetStatusBroadcastReceiver.class, true, c);
		setComponentEnabled(ConnectivityChangeBroadcastReceiver.class, true, c);
		// A null UGC settings object is treated as UGC being unavailable.
		final UGCSettings ugcSettings = ((WeatherApp) c.getApplicationContext()).getSettingsAccessor().getUGCSettings();
		final boolean hasUgcSettings = ugcSettings != null;
		
		// If no UGC settings are available
		// then do not enable UGC report activity.
		setComponentEnabled(UGCExternalFormSubmissionActivity.class, hasUgcSettings, c);
	}

	/**
	 * DONT_KILL_APP keeps the process alive while each component is switched.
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

}
