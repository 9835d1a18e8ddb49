package com.belronor.android.weather;

import static org.junit.Assert.assertTrue;

import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.weather.ui.WeatherApp;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Test helper: the app once the first station is chosen, as the splash screen does, and its saved locations are
 * loaded from the stand-in server.
 */
public final class FirstStation {

    private static final long TIMEOUT = 20000;

    private FirstStation() {
    }

    /** Chooses the first station and waits for the locations; answers the app's location manager. */
    public static LocationManager choose() throws Exception {
        StandInServer.start();
        final WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
        // The first station, as a tap on the list's first row chooses it.
        app.getInitGuardian().setStation(app.getInitGuardian().getStations().get(0));
        final LocationManager manager = app.getDataLayerAccessor().getLocationManager();
        // Returns only once the location manager is initialized; otherwise the assertion fails
        // after the timeout.
        assertTrue(MainLooper.runUntil(manager::isInitialized, TIMEOUT));
        return manager;
    }
}
