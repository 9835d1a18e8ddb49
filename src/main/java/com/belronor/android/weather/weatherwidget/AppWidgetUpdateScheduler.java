/*
 * Plans the alarms that drive weather widget updates. onReceive takes a cancel path for
 * CANCEL_WIDGET_UPDATES and a scheduling path for every other action. The scheduling path runs
 * only when the LocationManager is initialized. It either sets a one-shot update plus a RENEW_GPS
 * alarm, when the home location is the mobile location, or a repeating 30-minute update. RENEW_GPS
 * is itself handled by onReceive, so each renewal can schedule the next pair. PendingIntents are
 * rebuilt with identical intents and request code 0 so cancel matches alarms set earlier.
 * CONTINUE_SCHEDULE uses the stored "last_successful_update_time" so an update does not run
 * earlier than the previous timing planned.
 */
package com.belronor.android.weather.weatherwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;
import com.belronor.android.weather.ui.WeatherApp;

import java.util.Date;

public class AppWidgetUpdateScheduler extends BroadcastReceiver {

    private static final String TAG = AppWidgetUpdateScheduler.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "onReceive :: action = " + action);
        }

        WeatherApp weatherApp = getWeatherApp(context);

        if ("com.talvivan.android.weather.CANCEL_WIDGET_UPDATES".equals(action)) {
            // A missing extra yields CANCEL_REASON_UNKNOWN, which falls into the cancel-everything
            // branch.
            int cancelationReason = intent.getIntExtra("reason", CANCEL_REASON_UNKNOWN);

            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "onReceive: cancel reason = " + cancelationReason);
            }
            // With no station configured, the alarms are replaced by one immediate run of the
            // station-not-configured update service instead of a plain cancel.
            if (cancelationReason == CANCEL_REASON_NO_STATION_CONFIGURED) {
                scheduleNoStationWidgetUpdate(context);
            } else {
                cancelUpdates(context, getRenewGPSLocationOperation(context),
                        getUpdateWidgetOperation(context));
            }
        } else {
            LocationManager lm = weatherApp.getDataLayerAccessor().getLocationManager();

            // When not initialized, the acknowledge step still runs, but nothing is scheduled
            // below.
            boolean lmInitialized = lm.isInitialized();
            boolean continueLastSchedule = false;
            if ("com.talvivan.android.weather.ACKNOWLEDGE_ALERT".equals(action)) {
                WeatherAlert alert = weatherApp.getLastActiveAlert();
                // After acknowledging, control falls through to rescheduling.
                weatherApp.setAlertAcknowledged(alert);
            } else if ("com.talvivan.android.weather.RENEW_GPS".equals(action)) {
                if (lmInitialized) {
                    // A false result from the location check ends handling with no new alarms;
                    // when lm is not initialized the check is skipped.
                    if (!lm.checkUpdateMobileLocation(false)) {
                        return;
                    }
                }
            } else if ("com.talvivan.android.weather.CONTINUE_SCHEDULE".equals(action)) {
                continueLastSchedule = true;
            }

            if (lmInitialized) {
                // Delay is always 0 on this path.
                scheduleWidgetUpdate(lm.getLocationHolder().isMobileLocationHome(), context, 0,
                        continueLastSchedule);
            }

        }

    }

    /**
     * Reason codes travel in the "reason" extra; only NO_STATION_CONFIGURED gets its own handling,
     * and every other value cancels both alarms.
     */
    static final int CANCEL_REASON_NETWORK_NOT_AVAILABLE = 10;
    static final int CANCEL_REASON_NO_STATION_CONFIGURED = 11;
    static final int CANCEL_REASON_WIDGETS_DISABLED = 9;
    static final int CANCEL_REASON_UNKNOWN = 12;

    private void scheduleWidgetUpdate(boolean homeLocationIsGPS, Context context, long delay,
            boolean continueLastSchedule) {
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "scheduleWidgetUpdate");
        }
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // start is on the elapsed-realtime clock the alarms use; localStart is wall-clock time.
        // Their difference, bootTimeDelta, converts between them: wall 1,000,000,000 and elapsed
        // 400,000 give 999,600,000.
        long start = SystemClock.elapsedRealtime() + delay;

        long localStart = System.currentTimeMillis() + delay;

        long bootTimeDelta = localStart - start;

        if (continueLastSchedule) {
            final SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // With no stored time, the default 0 gives 1,800,000 ms after the epoch, which is
            // always in the past, so the schedule starts now.
            long nextUpdateTimeOnLastSchedule = sharedPreferences.getLong(
                    "last_successful_update_time", 0)
                    + UPDATE_PERIOD;
            // This can only push start later, never earlier. Example: last success at 10:00 wall
            // time and now 10:10 give a next time of 10:30, so start becomes now plus 20 minutes.
            if (localStart < nextUpdateTimeOnLastSchedule) {
                if (ConfigInfo.DEBUG) {
                    Log.d(TAG, "scheduleWidgetUpdate: continuing last schedule");

                    Log.d(TAG, "new start = " + (new Date(localStart)) + "; actual = "
                            + (new Date(nextUpdateTimeOnLastSchedule)));
                }
                // Converts the wall-clock target back to elapsed realtime by subtracting
                // bootTimeDelta.
                start = nextUpdateTimeOnLastSchedule - bootTimeDelta;
            }
        }
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "scheduleWidgetUpdate: start time = " + (new Date(bootTimeDelta + start)));
        }

        // For a mobile home location, only one update is set, and a RENEW_GPS alarm one period
        // later re-enters onReceive to check the location again and set the next pair.
        if (homeLocationIsGPS) {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "scheduleWidgetUpdate: home is GPS: single start of update service now");
                Log.d(TAG, "scheduleWidgetUpdate: home is GPS: next GPS renew: "
                        + (new Date(bootTimeDelta + start + UPDATE_PERIOD)));
            }
            // schedule update
            am.set(AlarmManager.ELAPSED_REALTIME, start,
                    getUpdateWidgetOperation(context));
            // schedule scheduler
            am.set(AlarmManager.ELAPSED_REALTIME, start + UPDATE_PERIOD,
                    getRenewGPSLocationOperation(context));
        } else {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "scheduleWidgetUpdate: schedule update service");
            }
            // Dropping any pending GPS renewal keeps the two modes from running together.
            // setRepeating with the same PendingIntent replaces an earlier update alarm.
            am.cancel(getRenewGPSLocationOperation(context));
            // schedule update
            am.setRepeating(AlarmManager.ELAPSED_REALTIME, start, UPDATE_PERIOD,
                    getUpdateWidgetOperation(context));
        }

    }

    /**
     * 1000 * 60 * 30 = 1,800,000 ms, i.e. 30 minutes.
     */
    private static final long UPDATE_PERIOD = 1000 * 60 * 30;

    private void scheduleNoStationWidgetUpdate(Context context) {
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "scheduleNoStationWidgetUpdate");
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "scheduleNoStationWidgetUpdate: schedule update service "
                    + (new Date(System.currentTimeMillis())));
        }
        // Both alarms are cancelled before the service is started once, immediately.
        am.cancel(getRenewGPSLocationOperation(context));
        am.cancel(getUpdateWidgetOperation(context));
        context.startService(new Intent(
                "com.talvivan.android.weather.UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED")
                .setPackage(context.getPackageName()));
    }

    /**
     * Request code 0, flags 0 and the same intent let getService return a PendingIntent that
     * AlarmManager.cancel matches against earlier alarms; setPackage limits the intent to this
     * app.
     */
    private PendingIntent getUpdateWidgetOperation(Context context) {
        String serviceName = "com.talvivan.android.weather.UPDATE_WEATHER_WIDGET";
        return PendingIntent.getService(context, 0, new Intent(serviceName).setPackage(context.getPackageName()), 0);
    }

    private PendingIntent getRenewGPSLocationOperation(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent("com.talvivan.android.weather.RENEW_GPS"), 0);
    }

    /**
     * Each PendingIntent passed in is cancelled separately.
     */
    private void cancelUpdates(Context context, PendingIntent... alarmIntents) {
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "cancelUpdates: canceling everything");
        }
        final AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        for (PendingIntent alarmIntent : alarmIntents) {
            am.cancel(alarmIntent);
        }
    }

    private WeatherApp getWeatherApp(Context context) {
        return ((WeatherApp) context.getApplicationContext());
    }
}
