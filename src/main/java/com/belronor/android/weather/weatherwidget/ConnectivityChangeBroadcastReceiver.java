/*
 * Turns the update scheduler off when the network drops and back on when a network becomes
 * available. The last known status is kept under "connection_status" in default shared
 * preferences. saveConnectivityStatus reports whether a broadcast actually changes it, so repeated
 * broadcasts with the same state do nothing. On loss, a cancel with the network reason is sent and
 * the scheduler is disabled. On regained availability, the scheduler is re-enabled and
 * CONTINUE_SCHEDULE keeps the earlier timing.
 */
package com.belronor.android.weather.weatherwidget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = ConnectivityChangeBroadcastReceiver.class
            .getSimpleName();

    /**
     * These values are only compared with each other; an unset status is read as AVAILABLE by
     * saveConnectivityStatus.
     */
    private static final int CONNECTION_STATUS_AVAILABLE = 5;
    private static final int CONNECTION_STATUS_NOT_AVAILABLE = 6;

    private static final String KEY_CONNECTION_STATUS = "connection_status";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "onReceive: connectivity intent = " + intent);

            for (String k : intent.getExtras().keySet()) {
                Log.d(TAG, "extra " + k + " = " + intent.getExtras().get(k));
            }
        }

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The default false means a broadcast without this extra is treated as connected.
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                false)) {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "no connectivity");
            }

            // This value is only logged; the decision is made in saveConnectivityStatus.
            int connectivityState = sharedPreferences.getInt(
                    KEY_CONNECTION_STATUS, -1);

            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "savedConnectivityState = " + connectivityState);
            }

            // On the first loss ever, the missing status reads as AVAILABLE, differs from
            // NOT_AVAILABLE, and so disables updates.
            if (saveConnectivityStatus(sharedPreferences, editor,
                    CONNECTION_STATUS_NOT_AVAILABLE)) {
                disableUpdateBroadcats(context);
            }
        } else {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "has connectivity");
            }

            NetworkInfo networkInfo = intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            int connectivityState = sharedPreferences.getInt(
                    KEY_CONNECTION_STATUS, -1);

            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "savedConnectivityState = " + connectivityState);
            }

            // A null or unavailable network leaves the stored status and components unchanged.
            if (networkInfo != null) {
                boolean available = networkInfo.isAvailable();
                if (available) {
                    // On the first availability ever, the default AVAILABLE equals the new status,
                    // so this returns false and nothing is re-enabled.
                    if (saveConnectivityStatus(sharedPreferences, editor,
                            CONNECTION_STATUS_AVAILABLE)) {
                        setComponentEnabled(AppWidgetUpdateScheduler.class,
                                true, context);
                        context.sendBroadcast(new Intent(
                                "com.talvivan.android.weather.CONTINUE_SCHEDULE"));
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the new status differs from the stored one (default AVAILABLE), and
     * writes it with a synchronous commit in that case.
     */
    private boolean saveConnectivityStatus(SharedPreferences sharedPreferences,
            SharedPreferences.Editor editor, int newConnectivityStatus) {
        int connectionStatus = sharedPreferences.getInt(KEY_CONNECTION_STATUS,
                CONNECTION_STATUS_AVAILABLE);

        if (connectionStatus != newConnectivityStatus) {
            editor.putInt(KEY_CONNECTION_STATUS, newConnectivityStatus);
            editor.commit();
            return true;
        }
        return false;
    }

    /**
     * Only the scheduler is disabled; this receiver stays enabled so it can see the network
     * return.
     */
    private void disableUpdateBroadcats(Context c) {
        final Intent i = new Intent(
                "com.talvivan.android.weather.CANCEL_WIDGET_UPDATES");
        i.putExtra("reason",
                AppWidgetUpdateScheduler.CANCEL_REASON_NETWORK_NOT_AVAILABLE);
        c.sendBroadcast(i);
        setComponentEnabled(AppWidgetUpdateScheduler.class, false, c);
    }

    /**
     * DONT_KILL_APP keeps the process running while the component state changes.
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
