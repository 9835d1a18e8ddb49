/*
 * Exercises how a station reset and a new station choice switch the widget machinery off and on.
 * After resetStation, the DEPENDENT components and the submission activity must be disabled and no
 * alarms may remain. The single data-service run then posts a notification that shows the
 * not-configured message and opens the splash screen. Choosing a station again, through the
 * guardian or by tapping the splash screen list, must re-enable the components and restore a
 * single update alarm.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.SplashScreen;
import com.belronor.android.weather.ui.UGCExternalFormSubmissionActivity;
import com.belronor.android.weather.utils.InitializationGuardian;
import com.talvivan.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationConfigurationBroadcastReceiverTest {

    /**
     * Components expected to follow the station state together; the submission activity is checked
     * on its own because its state also depends on the UGC settings.
     */
    private static final Class<?>[] DEPENDENT = { AppWidgetUpdateScheduler.class,
            AppWidgetStatusBroadcastReceiver.class, ConnectivityChangeBroadcastReceiver.class };

    private WidgetHost host;

    /**
     * Reads the enabled setting the package manager holds for a component of this app.
     */
    private int state(final Class<?> component) {
        return host.app.getPackageManager().getComponentEnabledSetting(new ComponentName(host.app, component));
    }

    @Test
    public void resetDisablesTheComponentsAndNewStationEnablesThem() throws Exception {
        host = new WidgetHost();
        host.initialize();
        final InitializationGuardian guardian = host.app.getInitGuardian();

        guardian.resetStation();
        MainLooper.runFor(0);
        for (Class<?> component : DEPENDENT) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(component));
        }
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(UGCExternalFormSubmissionActivity.class));
        assertTrue(host.alarms.getScheduledAlarms().isEmpty());
        // The reset must queue exactly one data-service run, and that run posts the notification
        // checked next.
        assertEquals(1, host.runServices());
        final Notification notification = host.notification();
        assertEquals(host.app.getString(R.string.station_not_configured_message),
                WidgetHost.text(host.notificationView(), R.id.sb_info_line));
        assertEquals(SplashScreen.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Index 1 chooses the second listed station, so this test needs at least two stations.
        guardian.setStation(guardian.getStations().get(1));
        MainLooper.runFor(0);
        for (Class<?> component : DEPENDENT) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(component));
        }
        // The submission activity is expected to be enabled only when the new station has UGC
        // settings, and disabled otherwise.
        assertEquals(host.app.getSettingsAccessor().getUGCSettings() != null
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                state(UGCExternalFormSubmissionActivity.class));
    }

    @Test
    public void stationChosenAgainOnTheSplashScreenResumesTheWidgetUpdates() throws Exception {
        host = new WidgetHost();
        final int id = host.widgets.createWidget(WSIWeatherWidget2x1.class, R.layout.weather_widget_2x1_layout);
        host.initialize();
        host.app.getInitGuardian().resetStation();
        MainLooper.runFor(0);
        host.runServices();

        // The activity is built through setup(); its station list appears later, hence the wait
        // for the list view.
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(MainLooper.runUntil(() -> splash.findViewById(android.R.id.list) != null, WidgetHost.TIMEOUT));
        final ListView stations = (ListView) splash.findViewById(android.R.id.list);
        // Clicking row 1 selects the second station, as a user's tap would.
        stations.performItemClick(stations.getChildAt(1), 1, 1);
        MainLooper.runFor(0);
        // A single alarm shows that the widget schedule resumed; the following update must then
        // fill both the notification and the widget.
        assertEquals(1, host.alarms.getScheduledAlarms().size());
        host.update();
        assertEquals("New York, NY", WidgetHost.text(host.notificationView(), R.id.sb_location));
        assertTrue(WidgetHost.text(host.widget(id), R.id.weather_widget_temp).endsWith("°F"));
    }
}
