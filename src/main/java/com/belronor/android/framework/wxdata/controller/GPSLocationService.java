/*
 * Runs one search for the device position and ends itself once it has an answer. onStartCommand
 * reads the intent action: activation calls startListening, and deactivation calls stopListening
 * and stops the service. startListening registers the service as listener with every enabled
 * provider and arms a timeout. isSearching is the shared state: whichever comes first, a fix or
 * the timeout, calls stopListening, and that unregisters the listener and cancels the other path.
 * A fix is turned into a place off the main thread, and report hands over the result and calls
 * stopSelf.
 */
package com.belronor.android.framework.wxdata.controller;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.exceptions.WxFrameworkException;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.locations.LocationSearchProvider;
import com.belronor.android.framework.wxdata.locations.MobileLocation;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.Statics;

import java.util.List;

/**
 * Finds the mobile location. GPS_FEATURE_ACTIVATED makes it listen to the enabled GPS and network providers; the first
 * fix is resolved to a place with {@link LocationSearchProvider#searchLocationByCoordinates} and handed, as a
 * MobileLocation, to the app's LocationManager. When no provider is on, no fix arrives in time or no place is found,
 * the LocationManager gets null. GPS_FEATURE_DEACTIVATED ends the search.
 */
public class GPSLocationService extends Service implements android.location.LocationListener {

    private static final String TAG = GPSLocationService.class.getSimpleName();

    /**
     * Takes the looper of the thread that builds the service, so the timeout runs on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Set only by startListening; stopListening uses it only while isSearching is true, so it is
     * never null when removeUpdates runs.
     */
    private android.location.LocationManager deviceLocationManager;

    /**
     * True from the first provider registration until stopListening; it blocks a second start,
     * drops late fixes and makes cleanup run once.
     */
    private boolean isSearching;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (ConfigInfo.DEBUG) Log.d(TAG, "no fix in time");
            // Unregistering before reporting keeps a fix that arrives late from starting a second
            // lookup.
            stopListening();
            report(null);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent has no action, so it matches neither branch and is ignored.
        String action = intent != null ? intent.getAction() : null;
        if (Statics.ACTION_GPS_FEATURE_ACTIVATED.equals(action)) {
            // A repeated activation during a search neither registers twice nor re-arms the
            // timeout.
            if (!isSearching) {
                startListening();
            }
        } else if (Statics.ACTION_GPS_FEATURE_DEACTIVATED.equals(action)) {
            stopListening();
            stopSelf();
        }
        // If the process is killed, the system does not recreate the service until a new start
        // intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener and removes the pending timeout so neither calls into a
        // destroyed service.
        stopListening();
        super.onDestroy();
    }

    private void startListening() {
        deviceLocationManager = (android.location.LocationManager) getSystemService(LOCATION_SERVICE);
        // Each enabled provider is registered, so with both on, the first fix from either one
        // wins.
        for (String provider : new String[] { android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER }) {
            if (deviceLocationManager.isProviderEnabled(provider)) {
                deviceLocationManager.requestLocationUpdates(provider, 0, Statics.MIN_LOCATION_UPDATES_DISTANCE, this);
                isSearching = true;
            }
        }
        if (isSearching) {
            // The timeout is armed only when at least one registration happened.
            handler.postDelayed(timeout, Statics.LOCATION_UPDATE_TIMEOUT);
        } else {
            if (ConfigInfo.DEBUG) Log.d(TAG, "no location provider is enabled");
            // With no provider enabled, the LocationManager hears null at once and the service
            // stops.
            report(null);
        }
    }

    private void stopListening() {
        if (isSearching) {
            deviceLocationManager.removeUpdates(this);
            handler.removeCallbacks(timeout);
            isSearching = false;
        }
    }

    @Override
    public void onLocationChanged(final android.location.Location fix) {
        // Drops fixes that arrive after the search ended, such as the second provider's fix or one
        // after the timeout.
        if (!isSearching) {
            return;
        }
        // Stops before the background lookup starts, so the other provider and the timeout cannot
        // report as well.
        stopListening();
        new AsyncTask<Void, Void, MobileLocation>() {
            @Override
            protected MobileLocation doInBackground(Void... params) {
                try {
                    List<Location> places = LocationSearchProvider.searchLocationByCoordinates(fix.getLatitude(), fix.getLongitude(),
                            ((WeatherApp) getApplication()).getSettingsAccessor());
                    if (places != null && !places.isEmpty()) {
                        // Only the first place found is used, stamped with the fix's own time
                        // rather than the current time.
                        return new MobileLocation(places.get(0), fix.getTime());
                    }
                } catch (WxFrameworkException e) {
                    Log.e(TAG, "Unable to resolve the fix " + fix, e);
                }
                // An empty or null place list and a search error both end here, so the result is
                // null.
                return null;
            }

            @Override
            protected void onPostExecute(MobileLocation result) {
                // Runs on the main thread after the lookup, so report is always called there.
                report(result);
            }
        }.execute();
    }

    /**
     * Hands the result to the app's LocationManager; the service's work is then done.
     */
    private void report(MobileLocation location) {
        ((WeatherApp) getApplication()).getDataLayerAccessor().getLocationManager().onMobileLocationUpdated(location);
        // Each path that reports also ends the service, so one start gives exactly one report.
        stopSelf();
    }

    /**
     * The provider callbacks are empty: a provider turned on or off during a search changes
     * nothing, and only a fix or the timeout ends it.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
