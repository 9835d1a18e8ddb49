/*
 * Turns location-manager callbacks into broadcast intents for the widget's data service. Each
 * callback that acts first asks the location holder whether the mobile location is the home
 * location. Mobile-location success and failure broadcast only when it is, and home changes
 * broadcast only when it is not. onConfigChanged broadcasts the preferences-changed action with no
 * check, and the four intents are built once per instance and reused on every send.
 */
package com.belronor.android.weather.weatherwidget.helpers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.controller.helpers.LocationChangeListener;
import com.belronor.android.framework.wxdata.locations.Location;

public class WeatherDataServiceHelper implements LocationChangeListener{

    private static final String TAG = "WeatherDataServiceHelper";
    /**
     * Sent after a mobile location is obtained while the mobile location is home.
     */
    private final Intent mobileLocationDetectedIntent = new Intent("com.talvivan.android.weather.GPS_LOCATION_DETECTED");
    private final Intent homeLocationChangedIntent = new Intent("com.talvivan.android.weather.HOME_LOCATION_CHANGED");

    /**
     * Same action the configuration activity sends after a save that does not trigger the
     * widget-enabled action.
     */
    private final Intent configChangedIntent = new Intent("com.talvivan.android.weather.WIDGET_PREFERENCES_CHANGED");

    private final Intent gpsRetvievingFailedIntent = new Intent("com.talvivan.android.weather.GPS_FAILED");

    private LocationManager locationManager;
    private Context context;

    public WeatherDataServiceHelper(Context context, LocationManager locationManager){
        this.context = context;
        this.locationManager = locationManager;
    }

    /**
     * Only logs; a current-location change sends no broadcast.
     */
    @Override
    public void onCurrentLocationChanged(Location pCurrentLocation) {
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "onCurrentLocationChanged :: start");
        }
    }

    private void fireIntentForWeatherDataService(Intent intent){
        context.sendBroadcast(intent);
    }


	/**
	 * Nothing is sent before a mobile location request.
	 */
	@Override
	public void onMobileLocationPreGet(boolean isUserRequest) {

	}

	@Override
	public void onMobileLocationFailedObtain(boolean isUserRequest) {
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "onMobileLocationFailedObtain :: start");
        }

        boolean isMobileHome = locationManager.getLocationHolder().isMobileLocationHome();

        // On failure with a mobile home, two broadcasts go out: the GPS_FAILED action through the
        // shared helper and UPDATE_WIDGET_GPS_FAILED sent directly.
        if( isMobileHome ) {
            fireIntentForWeatherDataService(gpsRetvievingFailedIntent);
            context.sendBroadcast(new Intent("com.talvivan.android.weather.UPDATE_WIDGET_GPS_FAILED"));
        }
	}

	@Override
	public void onMobileLocationObtained(boolean isUserRequest) {
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "onMobileLocationObtained :: start");
        }

        boolean isMobileHome = locationManager.getLocationHolder().isMobileLocationHome();

        if( isMobileHome ) {
            fireIntentForWeatherDataService(mobileLocationDetectedIntent);
        }
	}

	@Override
	public void onHomeLocationChanged() {
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "onDefaultLocationChanged :: start");
        }

        boolean isMobileHome = locationManager.getLocationHolder().isMobileLocationHome();
        // A home change is broadcast only when home is not the mobile location; with a mobile home
        // it is ignored.
        if( !isMobileHome ) {
            fireIntentForWeatherDataService(homeLocationChangedIntent);
        }
	}


    /**
     * Not a listener override; it sends the preferences-changed action with no location check.
     */
    public void onConfigChanged() {
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "onConfigChanged :: start");
        }

        fireIntentForWeatherDataService(configChangedIntent);
    }

}
