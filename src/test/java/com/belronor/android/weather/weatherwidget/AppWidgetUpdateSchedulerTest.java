/*
 * Drives the widget update schedule through the simulated device in WidgetHost. Each test places a
 * widget on the fake home screen, selects the first station and then inspects the alarms the app
 * arms in the shadow alarm manager. Firing an alarm only queues a service start. runServices
 * executes that start, and the main looper is pumped until the widget's remote views show the
 * result. The cases cover three paths: a fixed home location with a repeating 30-minute service
 * alarm, a GPS-driven home with a one-shot update plus a renewal broadcast, and the failure
 * messages drawn on the widget.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;
import com.belronor.android.weather.MainLooper;
import com.talvivan.android.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetUpdateSchedulerTest {

    /**
     * Expected repeat interval of the update alarm: 30 × 60 × 1000 = 1,800,000 ms, in the same
     * millisecond units as the elapsed-realtime clock the alarm uses.
     */
    private static final long PERIOD = 30 * 60 * 1000L;

    private WidgetHost host;

    /**
     * Shadow of the platform location manager, so tests can switch providers on and off and inject
     * fixes by hand.
     */
    private ShadowLocationManager gps;

    @Before
    public void setUp() throws Exception {
        host = new WidgetHost();
        // The platform LocationManager is written out in full because the app's own
        // LocationManager class is imported under the short name.
        gps = shadowOf((android.location.LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE));
        // Both providers start off, so no fix arrives unless a test turns GPS on; the failure test
        // relies on this to reach the GPS-failure message.
        gps.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
    }

    /**
     * Reads the action of the intent saved inside an alarm's PendingIntent; the action is how the
     * update alarm and the GPS renewal alarm are told apart.
     */
    private static String action(final ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getAction();
    }

    /**
     * Returns the first scheduled alarm whose intent action matches, or null if none does; the GPS
     * test holds two alarms at once, so peekNextScheduledAlarm alone cannot choose between them.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(final String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : host.alarms.getScheduledAlarms()) {
            if (action.equals(action(alarm))) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void fixedHomeRepeatsServiceEvery30MinutesAndServiceFillsHourlyCells() throws Exception {
        final int id = host.widgets.createWidget(WSIWeatherWidget2x1.class, R.layout.weather_widget_2x1_layout);
        host.initialize();

        // With a fixed home location exactly one alarm is expected: non-wakeup elapsed realtime,
        // repeating every PERIOD, and targeting a service rather than a broadcast.
        final ShadowAlarmManager.ScheduledAlarm alarm = host.alarms.peekNextScheduledAlarm();
        assertEquals(1, host.alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(PERIOD, alarm.interval);
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals("com.talvivan.android.weather.UPDATE_WEATHER_WIDGET", action(alarm));

        // Firing the alarm only queues the service start; runServices then runs it and must report
        // exactly one data-service run.
        host.alarms.fireAlarm(alarm);
        assertEquals(1, host.runServices());
        final View widget = host.widget(id);
        // The widget is redrawn after the service's work completes, so the looper is polled until
        // the current-temperature text ends in °F or TIMEOUT passes.
        assertTrue(MainLooper.runUntil(() -> WidgetHost.text(widget, R.id.weather_widget_temp).endsWith("°F"),
                WidgetHost.TIMEOUT));
        // The expected hour labels come from the same cached forecast the service rendered, so the
        // check does not depend on any fixed forecast content.
        final List<HourlyForecast> hours = host.app.getDataLayerAccessor().getWeatherDataProvider()
                .getWeatherInfoForLocation(host.app.getDataLayerAccessor().getLocationManager().getHomeLocation())
                .getHourlyForecasts();
        final SimpleDateFormat hour = new SimpleDateFormat(host.app.getString(R.string.widget_time_hourly_pattern));
        // The formatter is pinned to GMT and its output upper-cased, so the check assumes the
        // widget labels hours in that zone and in capitals.
        hour.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        // Cells 0 to 2 are resolved by name through cellId, e.g. weather_widget_temp_0; each must
        // hold the matching hour label and a non-null icon drawable.
        for (int i = 0; i < 3; i++) {
            assertEquals(hour.format(hours.get(i).getValidDateLocal()).toUpperCase(),
                    WidgetHost.text(widget, host.cellId("weather_widget_temp_", i)));
            assertNotNull(((ImageView) widget.findViewById(host.cellId("weather_widget_image_", i))).getDrawable());
        }
    }

    @Test
    public void mobileHomeUpdatesOnceAndRenewsGpsAfter30Minutes() throws Exception {
        final int id = host.widgets.createWidget(WSIWeatherWidget2x2.class, R.layout.weather_widget_2x2_layout);
        final LocationManager lm = host.initialize();
        // GPS is switched on only after initialization and the home location is cleared, so the
        // home follows the device position instead of a saved place.
        gps.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        lm.setHomeLocation(null);
        // the GPS service listens; the fix of Atlanta arrives and is resolved to a place
        host.runServices();
        // A fix at 33.75, -84.39 stamped with the current wall-clock time is injected; the test
        // expects it to resolve to "Atlanta, GA".
        final Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.75);
        fix.setLongitude(-84.39);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);
        // Once the fix is resolved, two alarms are expected: a one-shot update and a GPS renewal.
        assertTrue(MainLooper.runUntil(() -> host.alarms.getScheduledAlarms().size() == 2, WidgetHost.TIMEOUT));

        final long now = SystemClock.elapsedRealtime();
        final ShadowAlarmManager.ScheduledAlarm update = alarm("com.talvivan.android.weather.UPDATE_WEATHER_WIDGET");
        final ShadowAlarmManager.ScheduledAlarm renew = alarm("com.talvivan.android.weather.RENEW_GPS");
        // An interval of 0 marks the update as non-repeating, and a trigger at or before now makes
        // it due at once.
        assertEquals(0, update.interval);
        assertTrue(update.triggerAtTime <= now);
        assertTrue(shadowOf(renew.operation).isBroadcastIntent());
        // The renewal is a broadcast set one period after the update trigger: an update due at T
        // puts the renewal at T + 1,800,000 ms.
        assertEquals(update.triggerAtTime + PERIOD, renew.triggerAtTime);

        host.alarms.fireAlarm(update);
        assertEquals(1, host.runServices());
        final View widget = host.widget(id);
        assertTrue(MainLooper.runUntil(() -> "Atlanta, GA".equals(WidgetHost.text(widget, R.id.weather_widget_location)),
                WidgetHost.TIMEOUT));

        // the fix is still fresh at renewal: the next update and renewal are armed at once
        host.alarms.fireAlarm(renew);
        // runFor(0) drains the pending main-looper work so the renewal receiver's rescheduling
        // becomes visible to the assertions.
        MainLooper.runFor(0);
        assertEquals(2, host.alarms.getScheduledAlarms().size());
        // The re-armed renewal must not fall before the one just fired, so the schedule moves
        // forward rather than back.
        assertTrue(alarm("com.talvivan.android.weather.RENEW_GPS").triggerAtTime >= renew.triggerAtTime);
    }

    @Test
    public void failuresShowTheirMessage() throws Exception {
        final int id = host.widgets.createWidget(WSIWeatherWidget2x1.class, R.layout.weather_widget_2x1_layout);
        final LocationManager lm = host.initialize();

        // offline before any update: the location with no data
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // With no active network the fired update still runs the service, which is expected to
        // draw the home name and the no-data text instead of a temperature.
        host.alarms.fireAlarm(host.alarms.peekNextScheduledAlarm());
        host.runServices();
        assertEquals("New York, NY", WidgetHost.text(host.widget(id), R.id.weather_widget_location));
        assertEquals(host.app.getString(R.string.no_temp_data),
                WidgetHost.text(host.widget(id), R.id.weather_widget_temp));

        // GPS home with no location provider on
        lm.setHomeLocation(null);
        // runServices handles any starts queued by clearing the home; with both providers off
        // since setUp, the expected line is the GPS retrieval failure.
        host.runServices();
        MainLooper.runFor(0);
        assertEquals(host.app.getString(R.string.gps_location_retrieving_failed),
                WidgetHost.text(host.widget(id), R.id.widget_failure_info_line));

        // the service found no home location
        host.app.sendBroadcast(new Intent("com.talvivan.android.weather.UPDATE_WIDGET_FAILED_RETRIEVE_LOCATION"));
        // The broadcast's receiver runs on the looper and is expected to replace the failure line
        // with the location-retrieval failure text.
        MainLooper.runFor(0);
        assertEquals(host.app.getString(R.string.location_retrieving_failed),
                WidgetHost.text(host.widget(id), R.id.widget_failure_info_line));

        // the station is reset
        host.app.getInitGuardian().resetStation();
        // A station reset must queue exactly one data-service run, and that run paints the
        // station-not-configured message on the widget.
        MainLooper.runFor(0);
        assertEquals(1, host.runServices());
        assertEquals(host.app.getString(R.string.station_not_configured_message),
                WidgetHost.text(host.widget(id), R.id.widget_failure_info_line));
    }
}
