/*
 * On any broadcast it receives, clears the stored last-successful-update time, drops cached
 * weather data on a locale change, and then broadcasts CONTINUE_SCHEDULE. Because the stored time
 * becomes 0, the scheduler's continue check (0 plus 30 minutes) lies in the past, so updates
 * restart immediately.
 */
package com.belronor.android.weather.weatherwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.weather.ui.WeatherApp;

public class ConfigurationChangeListener extends BroadcastReceiver {

    private static final String TAG = ConfigurationChangeListener.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "onReceive: " + intent);
        }

        // commit() writes synchronously, so the reset is stored before CONTINUE_SCHEDULE is sent.
        resetLastSuccessfulUpdate(context);
        if(Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            resetLastWeatherData(context);
        }

        context.sendBroadcast(new Intent("com.talvivan.android.weather.CONTINUE_SCHEDULE"));
    }

    private void resetLastWeatherData(Context context) {
        WeatherApp weatherApp = (WeatherApp) context.getApplicationContext();
        // Cached data is only invalidated once the init guardian reports initialization.
        if (weatherApp.getInitGuardian().isInitialized()){
            weatherApp.getDataLayerAccessor().getWeatherDataProvider().invalidateWeatherData();
        }
    }

    private void resetLastSuccessfulUpdate(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("last_successful_update_time", 0).commit();
    }

}
