/*
 * Tests LocationSearchProvider.searchLocation with the app's WxDataSettings against StandInServer.
 * The first test covers plain names, city with state, coordinates, an airport code and a name with
 * no match. The second makes two connections fail, once by an Outage and once by a settings proxy
 * pointing at a closed port. It checks that each failure surfaces as a ConnectionException whose
 * cause shows which of the two occurred.
 */
package com.belronor.android.framework.wxdata.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.belronor.android.weather.ui.WeatherApp;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Outage;
import standin.StandInServer;

/**
 * Location search through LocationSearchProvider with the app's settings, against the stand-in location service.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchProviderTest {

    /**
     * Taken from the application in setUp, which runs before each test.
     */
    private WxDataSettings settings;

    @Before
    public void setUp() throws IOException {
        StandInServer.start();
        settings = ((WeatherApp) RuntimeEnvironment.getApplication()).getSettingsAccessor();
    }

    @After
    public void tearDown() {
        Outage.end();
    }

    @Test
    public void searchesByNameCityStateCoordinatesAndAirport() throws Exception {
        List<Location> springfields = LocationSearchProvider.searchLocation("Springfield", settings);
        // A bare city name returns every match; there are two Springfields.
        assertEquals(2, springfields.size());

        // Adding the state narrows the result to a single location.
        List<Location> illinois = LocationSearchProvider.searchLocation("Springfield, IL", settings);
        assertEquals(1, illinois.size());
        assertEquals("Springfield, IL", illinois.get(0).getShortDescription());

        // A "latitude,longitude" query resolves to a location id, here USNY0996.
        assertEquals("USNY0996", LocationSearchProvider.searchLocation("40.7,-74.0", settings).get(0).getId());

        // no city is called JFK: the airport search finds it
        Location jfk = LocationSearchProvider.searchLocation("JFK", settings).get(0);
        assertEquals("New York", jfk.getCity());
        assertEquals("10001", jfk.getZipCode());

        // No match gives null, not an empty list.
        assertNull(LocationSearchProvider.searchLocation("Atlantis", settings));
    }

    @Test
    public void serverErrorAndNoNetworkFailWithTheirCause() throws Exception {
        // With the service path down, the search must throw, and the cause is an IOException
        // rather than a connection refusal.
        Outage.begin("/services");
        try {
            LocationSearchProvider.searchLocation("Atlanta", settings);
            fail();
        } catch (ConnectionException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
        Outage.end();

        // nothing listens on port 1
        final WxDataSettings app = settings;
        // A dynamic proxy over WxDataSettings answers getServicesUrl with the closed address and
        // forwards every other call to the app's settings, so only the host differs. The refused
        // connection gives a ConnectException as the cause.
        WxDataSettings offline = (WxDataSettings) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { WxDataSettings.class },
                (proxy, method, args) -> method.getName().equals("getServicesUrl") ? "http://127.0.0.1:1/services/200904-01/"
                        : method.invoke(app, args));
        try {
            LocationSearchProvider.searchLocation("Atlanta", offline);
            fail();
        } catch (ConnectionException e) {
            assertTrue(e.getCause() instanceof ConnectException);
        }
    }
}
