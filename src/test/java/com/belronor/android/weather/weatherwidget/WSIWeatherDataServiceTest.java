/*
 * Checks the status-bar notification that the weather data service posts. set mirrors the settings
 * screen: it commits the boolean preference, then notifies the settings accessor, then runs the
 * looper so receivers react. home switches the home place by zip code, and each update fires the
 * next alarm and returns the posted notification. The cases cover the plain temperature
 * notification and switching it off, alert signalling that sounds only for a new alert, and the
 * critical-only signalling mode.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.AcknowledgementActivity;
import com.talvivan.android.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WSIWeatherDataServiceTest {

    private WidgetHost host;

    /**
     * Default shared preferences, the same store that set and the alert-mode test write into.
     */
    private SharedPreferences prefs;

    /**
     * The app's location manager returned by initialize, used to read the current home location.
     */
    private LocationManager lm;

    @Before
    public void setUp() throws Exception {
        host = new WidgetHost();
        prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        lm = host.initialize();
    }

    /** Changes a setting as the settings screen does: the preference, then the settings accessor. */
    private void set(final int key, final boolean on) throws Exception {
        prefs.edit().putBoolean(host.app.getString(key), on).commit();
        host.app.getSettingsAccessor().onPreferencesChanged(prefs, host.app.getString(key));
        MainLooper.runFor(0);
    }

    /**
     * Extracts the tap intent and asserts it opens the acknowledgement activity, so every caller
     * checks the target as a side effect.
     */
    private Intent tapIntent(final Notification notification) {
        final Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AcknowledgementActivity.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    /**
     * Any state other than explicitly disabled, including the manifest default, counts as enabled.
     */
    private boolean enabled(final Class<?> component) {
        return host.app.getPackageManager().getComponentEnabledSetting(new ComponentName(host.app, component))
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    @Test
    public void statusBarShowsHomeWeatherUntilTurnedOff() throws Exception {
        final Notification notification = host.update();
        final WeatherInfo info = host.app.getDataLayerAccessor().getWeatherDataProvider()
                .getWeatherInfoForLocation(lm.getHomeLocation());
        // The icon is a drawable named after the Fahrenheit temperature: 72 gives
        // ic_stat_notify_degree_72 and -5 gives ic_stat_notify_degree_n5.
        final int temp = info.getCurrentConditions().getTempF();
        assertEquals(host.app.getResources().getIdentifier("ic_stat_notify_degree_" + (temp < 0 ? "n" : "")
                + Math.abs(temp), "drawable", host.app.getPackageName()), notification.icon);
        // The ongoing flag keeps the notification pinned, and defaults of 0 mean no sound,
        // vibration or default light for a plain update.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(0, notification.defaults);
        final View content = host.notificationView();
        assertEquals("New York, NY", WidgetHost.text(content, R.id.sb_location));
        assertEquals(temp + "°F", WidgetHost.text(content, R.id.sb_current_temp));
        assertEquals(info.getCurrentConditions().getWeather(), WidgetHost.text(content, R.id.sb_current_conditions_desc));
        // With no alert, the alert holder stays invisible and the tap intent carries no
        // ALERT_VISIBLE extra.
        assertEquals(View.INVISIBLE, content.findViewById(R.id.sb_weather_alert_holder).getVisibility());
        assertFalse(tapIntent(notification).hasExtra("com.talvivan.android.weather.ALERT_VISIBLE"));

        // turned off with no widget placed: the notification goes, and so do the updates
        set(R.string.show_weather_in_sb, false);
        // Switching the setting off with no widget placed must remove the notification, clear
        // every alarm and disable both the scheduler and the connectivity receiver.
        assertNull(host.notification());
        assertTrue(host.alarms.getScheduledAlarms().isEmpty());
        assertFalse(enabled(AppWidgetUpdateScheduler.class));
        assertFalse(enabled(ConnectivityChangeBroadcastReceiver.class));

        // on again: the updates come back
        set(R.string.show_weather_in_sb, true);
        // Switching it back on must re-enable the scheduler, and the next update must post a
        // notification again.
        assertTrue(enabled(AppWidgetUpdateScheduler.class));
        assertNotNull(host.update());
    }

    @Test
    public void newAlertSignalsAsSetOnceThenQuietly() throws Exception {
        set(R.string.sb_notification_sound, true);
        set(R.string.sb_notification_led_lights, true);
        set(R.string.sb_notification_vibro, false);
        // Sound and lights are on and vibration is off before the home moves, so the alert at the
        // new home is expected to bring sound and LED only.
        host.home("73102");

        Notification notification = host.update();
        assertEquals(R.drawable.ic_stat_notify_alert_warning, notification.icon);
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
        assertTrue((notification.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        // The LED colour must equal the warning-alert colour resource.
        assertEquals(host.app.getResources().getColor(R.color.alert_led_color_warning), notification.ledARGB);
        final View content = host.notificationView();
        assertEquals(View.VISIBLE, content.findViewById(R.id.sb_weather_alert_holder).getVisibility());
        assertTrue(WidgetHost.text(content, R.id.sb_current_alerts_desc).startsWith("Severe Thunderstorm Warning"));
        // The tap intent carries ALERT_VISIBLE set to true while an alert is shown.
        assertTrue(tapIntent(notification).getBooleanExtra("com.talvivan.android.weather.ALERT_VISIBLE", false));

        // the same alert again: shown, but no sound and no light
        notification = host.update();
        // A second update with the same alert keeps the warning icon but clears defaults and the
        // lights flag, so signalling happens once per new alert.
        assertEquals(R.drawable.ic_stat_notify_alert_warning, notification.icon);
        assertEquals(0, notification.defaults);
        assertEquals(0, notification.flags & Notification.FLAG_SHOW_LIGHTS);
    }

    @Test
    public void criticalModeSignalsOnlyCriticalHeadlines() throws Exception {
        // The alert mode is written straight to preferences without notifying the accessor; the
        // test expects the service to read it on the next update.
        prefs.edit().putString(host.app.getString(R.string.sb_notification_alerts_pref_key), "CRITICAL").commit();
        host.home("60601");
        final Notification advisory = host.update();
        assertEquals(View.VISIBLE, host.notificationView().findViewById(R.id.sb_weather_alert_holder).getVisibility());
        // This home's alert is shown in the content, but it is not treated as critical, so the
        // temperature icon stays and no defaults are set.
        assertTrue(host.app.getResources().getResourceEntryName(advisory.icon).startsWith("ic_stat_notify_degree_"));
        assertEquals(0, advisory.defaults);

        host.home("33128");
        final Notification hurricane = host.update();
        assertEquals(R.drawable.ic_stat_notify_alert_warning, hurricane.icon);
        // This home's alert counts as critical, so sound and vibration are both expected as
        // defaults.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, hurricane.defaults);
    }
}
