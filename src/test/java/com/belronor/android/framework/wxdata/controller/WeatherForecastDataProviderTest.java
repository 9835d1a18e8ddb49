/*
 * Tests the weather provider taken from the app's data layer, using one Listener that records its
 * callbacks. Each test starts StandInServer and registers the listener. Teardown ends any Outage
 * and stops the provider. A location change starts retrieval on threads named
 * "WeatherInfoRetriever", and the results reach the listener while MainLooper.runUntil pumps the
 * main looper. Other tests read and write WeatherInfo through a Parcel, and check that stop()
 * during a server failure ends the retry threads.
 */
package com.belronor.android.framework.wxdata.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.belronor.android.framework.wxdata.controller.helpers.WeatherInfoUpdateListener;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.locations.LocationSearchProvider;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.AlertType;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;
import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.WeatherApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Outage;
import standin.StandInServer;

/**
 * Weather of a location through the app's WeatherForecastDataProvider, against the stand-in weather service.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherForecastDataProviderTest {

    /**
     * Upper bound in ms for each runUntil wait; a wait ends as soon as its condition holds, so
     * this only limits how long a failing test takes.
     */
    private static final long TIMEOUT = 20000;

    private WeatherApp app;
    private WeatherForecastDataProvider provider;
    /**
     * JUnit 4 makes a new test instance per test method, so each test gets a fresh listener with
     * null info and zero counters.
     */
    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = (WeatherApp) RuntimeEnvironment.getApplication();
        provider = app.getDataLayerAccessor().getWeatherDataProvider();
        // The listener is registered before any request is made, so no callback can arrive before
        // there is something to record it.
        provider.registerListener(listener);
    }

    @After
    public void tearDown() {
        // Ending the outage here means a test that began one, as the retry test does, cannot leave
        // later tests facing a failing server.
        Outage.end();
        provider.stop();
    }

    @Test
    public void currentLocationWeatherIsDeliveredAndCached() throws Exception {
        // The search runs synchronously against the server. get(0) relies on a match, because
        // searchLocation returns null when nothing matches.
        Location oklahomaCity = LocationSearchProvider.searchLocation("Oklahoma City, OK", app.getSettingsAccessor()).get(0);
        // as the LocationManager tells the provider
        provider.onCurrentLocationChanged(oklahomaCity);

        // Pumps the main looper until the provider has delivered info, and fails if that takes
        // longer than TIMEOUT.
        assertTrue(MainLooper.runUntil(() -> listener.info != null, TIMEOUT));
        WeatherInfo info = listener.info;
        assertNotNull(info.getCurrentConditions());
        assertTrue(info.getHourlyForecasts().size() >= 24);
        assertEquals(10, info.getDailyForecasts().size());
        assertNotNull(info.getDailyForecast(1).getSunrise());
        List<AlertType> types = new ArrayList<AlertType>();
        for (WeatherAlert alert : info.getWeatherAlerts()) {
            types.add(alert.getType());
            assertTrue(alert.getStartTime().before(alert.getEndTime()));
        }
        // The alerts must arrive in the served order: warning, then watch, then statement.
        assertEquals(Arrays.asList(AlertType.WARNING, AlertType.WATCH, AlertType.STATEMENT), types);
        // The same instance, not an equal one, shows the delivered info was cached under this
        // location rather than fetched or built again.
        assertSame(info, provider.getWeatherInfoForLocation(oklahomaCity));

        // the widget service sends it in an Intent; an alert may come without dates
        info.getWeatherAlerts().add(new WeatherAlert(AlertType.WARNING, "Warning", null, null, "Undated", "", "", ""));
        // Rewinding with setDataPosition(0) before createFromParcel is needed: otherwise reading
        // would start after the written data.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WeatherInfo copy = WeatherInfo.CREATOR.createFromParcel(parcel);
        assertEquals(info.getWeatherAlerts(), copy.getWeatherAlerts());
        // Index 3 is the alert added above, after the three served ones; its null start time must
        // survive the parcel.
        assertNull(copy.getWeatherAlerts().get(3).getStartTime());
    }

    @Test
    public void weatherWithoutDailyForecastsIsParcelled() {
        // A new WeatherInfo has no daily forecasts; once read back, asking for one gives null
        // instead of throwing.
        Parcel parcel = Parcel.obtain();
        new WeatherInfo().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNull(WeatherInfo.CREATOR.createFromParcel(parcel).getDailyForecast(1));
    }

    @Test
    public void unknownLocationGivesNoConditions() {
        // The provider is asked directly for a location it does not know. It answers with a
        // non-null WeatherInfo that has no conditions and no hourly forecasts.
        WeatherInfo info = provider.getWeatherInfoForLocation(new Location("XXXX0000", "Atlantis", 0, 0, "", "", "", ""));
        assertNull(info.getCurrentConditions());
        assertTrue(info.getHourlyForecasts().isEmpty());
    }

    @Test
    public void serverErrorIsReportedAndStopEndsTheRetries() throws Exception {
        // A snapshot of the retriever threads already alive, so that only threads started by this
        // test are checked afterwards.
        Set<Thread> before = retrievers();
        Outage.begin("/services");
        provider.onCurrentLocationChanged(new Location("USNY0996", "New York", 40.71, -74.01, "New York", "NY", "United States", "10001"));
        // A pre-update callback shows that retrieval began despite the outage.
        assertTrue(MainLooper.runUntil(() -> listener.preUpdates > 0, TIMEOUT));

        Set<Thread> started = retrievers();
        started.removeAll(before);
        assertFalse(started.isEmpty());

        // stopped while it waits between attempts
        MainLooper.runFor(500);
        // Stopping must still report one failure and end every thread started above, each within 3
        // s, and no weather may ever be delivered.
        provider.stop();
        assertTrue(MainLooper.runUntil(() -> listener.failures > 0, 3000));
        assertTrue(MainLooper.runUntil(() -> {
            for (Thread t : started) {
                if (t.isAlive()) {
                    return false;
                }
            }
            return true;
        }, 3000));
        assertNull(listener.info);
    }

    /**
     * Thread.getAllStackTraces covers live threads only, so a thread that has ended drops out of
     * later snapshots.
     */
    private static Set<Thread> retrievers() {
        Set<Thread> result = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("WeatherInfoRetriever")) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * The fields are volatile so that conditions polled by runUntil see values written by
     * whichever thread runs the callbacks.
     */
    private static class Listener implements WeatherInfoUpdateListener {
        volatile WeatherInfo info;
        volatile int preUpdates;
        volatile int failures;

        @Override
        public void onPreWeatherInfoUpdate() {
            preUpdates++;
        }

        @Override
        public void onWeatherInfoUpdated(WeatherInfo weatherInfo) {
            info = weatherInfo;
        }

        @Override
        public void onWeatherInfoUpdateFailed() {
            failures++;
        }
    }
}
