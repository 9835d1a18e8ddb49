/*
 * Drives the app's LocationManager through saved and mobile locations under Robolectric, with
 * StandInServer started before each test and ShadowLocationManager playing the device's providers.
 * setUp picks the first station, registers an Events listener and waits on the main looper until
 * the manager is initialized. Tests that simulate a later start write JSON to the default shared
 * preferences and build a new LocationManager over it. GPS tests set the providers and ask for the
 * mobile location, then start GPSLocationService by hand from the queued intent before waiting on
 * the listener's flags.
 */
package com.belronor.android.framework.wxdata.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.belronor.android.framework.wxdata.controller.helpers.LocationChangeListener;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.locations.LocationSearchProvider;
import com.belronor.android.framework.wxdata.locations.MobileLocation;
import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.Statics;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import standin.StandInServer;

/**
 * Saved and mobile locations through the app's LocationManager (from DataLayerAccessor), against the stand-in location
 * service; Robolectric's location manager stands in for the device's position.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    /**
     * Limit passed to every MainLooper.runUntil wait in this class.
     */
    private static final long TIMEOUT = 20000;

    private WeatherApp app;
    private LocationManager manager;
    /**
     * Collects the manager's callbacks into fields that the tests read directly or poll through
     * runUntil.
     */
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = (WeatherApp) RuntimeEnvironment.getApplication();
        // the station chosen at first start
        app.getInitGuardian().setStation(app.getInitGuardian().getStations().get(0));
        manager = app.getDataLayerAccessor().getLocationManager();
        manager.registerCurrentLocationChangeListener(events);
        // Every test starts only once isInitialized turns true.
        assertTrue(MainLooper.runUntil(manager::isInitialized, TIMEOUT));
    }

    @Test
    public void savedLocationsStartWithTheDefaultAndPersist() throws Exception {
        Location newYork = manager.getHomeLocation();
        // With nothing saved yet, the home is the default location USNY0996.
        assertEquals("USNY0996", newYork.getId());
        assertTrue(newYork.isDefaultLocation());

        // The first result of each search is used.
        Location atlanta = LocationSearchProvider.searchLocation("Atlanta", app.getSettingsAccessor()).get(0);
        Location miami = LocationSearchProvider.searchLocation("Miami", app.getSettingsAccessor()).get(0);
        app.getDataLayerAccessor().addNewLocation(atlanta);
        app.getDataLayerAccessor().addNewLocation(miami);
        // The callback arrives synchronously: the next assertion reads events.current without
        // waiting.
        manager.setStationaryLocationAsCurrent(atlanta);
        assertEquals(atlanta, events.current);
        assertTrue(manager.setHomeLocation(atlanta));
        manager.setLocationAlias(atlanta, "Office");
        // Miami is deleted after being added, so only New York and Atlanta should survive the
        // reload.
        assertTrue(manager.deleteLocation(miami));
        // Writes the list to shared preferences, where the manager built below reads it back.
        manager.saveLocationsIfChanged();

        // the next start reads them back
        LocationManager next = new LocationManager(app, PreferenceManager.getDefaultSharedPreferences(app), app.getSettingsAccessor(),
                Statics.TIME_TO_CACHE_MOBILE_LOCATION);
        assertTrue(MainLooper.runUntil(next::isInitialized, TIMEOUT));
        // Order is kept, with the default first and then Atlanta, and the alias comes back as the
        // home's short description.
        assertEquals(Arrays.asList(newYork, atlanta), next.getLocationHolder().getLocationsForManagement(false));
        assertEquals(atlanta, next.getHomeLocation());
        assertEquals("Office", next.getHomeLocation().getShortDescription());
    }

    @Test
    public void anEmptySavedListStartsWithTheDefault() throws Exception {
        // An empty "la" array still ends with the default location as home.
        LocationManager next = start("{\"la\":[]}", null, null);
        assertTrue(MainLooper.runUntil(next::isInitialized, TIMEOUT));
        assertEquals("USNY0996", next.getHomeLocation().getId());
    }

    @Test
    public void aMobileLocationWithMissingFieldsKeepsTheSavedLocations() {
        // The stored mobile location is an array holding only an id, yet the manager is
        // initialized at once, without a wait, and keeps the saved list and its "dli" home.
        LocationManager next = start("{\"la\":[" + ATLANTA + "],\"dli\":\"USGA0028\"}", "[\"USOK0400\"]", null);
        assertTrue(next.isInitialized());
        assertEquals("USGA0028", next.getHomeLocation().getId());
    }

    @Test
    public void theNewStationsStoredDefaultBecomesTheSavedHome() throws Exception {
        // Its last field is true, as in the station default below, while ATLANTA's is false.
        String oldDefault = "[\"USXX0001\",\"Old\",1,2,\"S\",\"SS\",\"C\",\"99999\",null,true]";
        // "default_locations" maps the current station to USFL0316 while the saved "dli" still
        // names USXX0001; after the start, both the home and the stored "dli" are USFL0316.
        LocationManager next = start("{\"la\":[" + oldDefault + "," + ATLANTA + "],\"dli\":\"USXX0001\"}", null,
                "{\"" + app.getStationConfig().station + "\":[\"USFL0316\",\"Miami\",25.77,-80.19,\"Florida\",\"FL\",\"United States\",\"33101\",null,true]}");
        assertEquals("USFL0316", next.getHomeLocation().getId());
        // No save is called here, so the manager must rewrite the stored JSON while it starts.
        JSONObject saved = new JSONObject(PreferenceManager.getDefaultSharedPreferences(app).getString("locations", null));
        assertEquals("USFL0316", saved.getString("dli"));
    }

    @Test
    public void theMobileLocationMadeHomeIsTheHome() {
        MobileLocation here = new MobileLocation("USOK0400", "Oklahoma City", 35.47, -97.52, "Oklahoma", "OK", "United States",
                "73102", System.currentTimeMillis());
        // The location arrives as a mobile update first; setHomeLocation then returns true and the
        // home is that same object.
        manager.onMobileLocationUpdated(here);
        assertTrue(manager.setHomeLocation(here));
        assertEquals(here, manager.getHomeLocation());
    }

    /**
     * One saved location in its stored array form; its first field is the id that "dli" refers to.
     */
    private static final String ATLANTA = "[\"USGA0028\",\"Atlanta\",33.75,-84.39,\"Georgia\",\"GA\",\"United States\",\"30303\",null,false]";

    /** The next start, over the given stored locations, mobile location and station defaults. */
    private LocationManager start(String locations, String mobile, String defaults) {
        // SharedPreferences.Editor treats a null putString value as a removal, so a null argument
        // means nothing is stored under that key.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("locations", locations)
                .putString("mobile_location", mobile).putString("default_locations", defaults).commit();
        return new LocationManager(app, PreferenceManager.getDefaultSharedPreferences(app), app.getSettingsAccessor(),
                Statics.TIME_TO_CACHE_MOBILE_LOCATION);
    }

    @Test
    public void gpsFixBecomesTheCurrentMobileLocation() throws Exception {
        // Only GPS is enabled, so the fix below must come through that provider.
        device().setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        manager.setMobileLocationAsCurrent();
        startGpsService();

        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(-97.5);
        fix.setTime(System.currentTimeMillis());
        // The fix at 35.5, -97.5 is expected to resolve to the id USOK0400.
        device().simulateLocation(fix);

        // obtained is set by onMobileLocationObtained; by then the current location is a
        // MobileLocation that was also reported through onCurrentLocationChanged.
        assertTrue(MainLooper.runUntil(() -> events.obtained, TIMEOUT));
        Location current = manager.getCurrentLocation();
        assertTrue(current instanceof MobileLocation);
        assertEquals("USOK0400", current.getId());
        assertEquals(current, events.current);
    }

    @Test
    public void noLocationProviderReportsTheFailure() throws Exception {
        device().setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        device().setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        manager.setMobileLocationAsCurrent();
        startGpsService();

        // With both providers off, the manager reports the failure and the current location falls
        // back to the home.
        assertTrue(MainLooper.runUntil(() -> events.failed, TIMEOUT));
        assertEquals(manager.getHomeLocation(), manager.getCurrentLocation());
    }

    /**
     * Robolectric's shadow of the system location service, used to switch providers and feed
     * fixes.
     */
    private ShadowLocationManager device() {
        return shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /** Starts the service as Android does for the intent that the LocationManager sent. */
    private void startGpsService() {
        Intent intent;
        // Skips other services the app started until the GPS activation intent appears; if the
        // queue runs out first, intent is null and the loop throws.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!Statics.ACTION_GPS_FEATURE_ACTIVATED.equals(intent.getAction()));
        // The intent must name the app's own package.
        assertEquals(app.getPackageName(), intent.getPackage());
        // Runs create and then startCommand with flags 0 and start id 1, as the system would for
        // this intent.
        Robolectric.buildService(GPSLocationService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Records the last current location and whether a mobile fix arrived or failed; the home and
     * pre-get callbacks do nothing.
     */
    private static class Events implements LocationChangeListener {
        volatile Location current;
        volatile boolean obtained;
        volatile boolean failed;

        @Override
        public void onCurrentLocationChanged(Location location) {
            current = location;
        }

        @Override
        public void onHomeLocationChanged() {
        }

        @Override
        public void onMobileLocationPreGet(boolean isMobileCurrent) {
        }

        @Override
        public void onMobileLocationObtained(boolean isMobileCurrent) {
            obtained = true;
        }

        @Override
        public void onMobileLocationFailedObtain(boolean isMobileCurrent) {
            failed = true;
        }
    }
}
