/*
 * Builds the settings screen directly with a station set, then taps the status-bar, sound, LED and
 * vibration switches, the alert mode rows and the station reset. It checks the values in
 * SettingsAccessor, the broadcasts recorded by Robolectric's shadow of the app, and the intent
 * started once the reset is confirmed. The broadcasts helper turns the recorded intents into their
 * action strings.
 */
package com.belronor.android.weather.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.belronor.android.framework.settings.helpers.WeatherAlertNotificationMode;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.ui.SettingsScreen;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.Statics;
import com.belronor.android.weather.utils.settings.SettingsAccessor;
import com.talvivan.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The other tab of the settings screen, as the main screen's menu opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingsFragmentTest {

    private static void tap(final View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casting to Checkable lets one helper read both the switches and the alert mode rows.
     */
    private static boolean checked(final View view) {
        return ((Checkable) view).isChecked();
    }

    @Test
    public void switchesAndAlertModeReachTheSettingsAndTheStationIsReset() throws Exception {
        final WeatherApp app = MainScreen.app();
        // Sets the first listed station, whose name the station row is expected to show as
        // "Channel 7 Weather".
        app.getInitGuardian().setStation(app.getInitGuardian().getStations().get(0));
        final SettingsScreen screen =
                Robolectric.buildActivity(SettingsScreen.class, new Intent(app, SettingsScreen.class)).setup().get();
        final SettingsAccessor settings = app.getSettingsAccessor();
        final View statusBar = screen.findViewById(R.id.settings_other_sb_not_switch);
        final View sound = screen.findViewById(R.id.settings_other_sb_not_sound_switch);
        final View led = screen.findViewById(R.id.settings_other_sb_not_led_switch);
        final View vibration = screen.findViewById(R.id.settings_other_sb_not_vibro_switch);
        final ViewGroup alertMode = (ViewGroup) screen.findViewById(R.id.settings_other_sb_alert_display_mode_row);

        // status-bar weather: on by default; off turns the alert options off with it
        assertTrue(checked(statusBar));
        tap(statusBar);
        // The broadcast list holds every broadcast sent since the test began, so the check at 291
        // that ENABLED is still absent is what makes the later check meaningful.
        assertTrue(broadcasts(app).contains(Statics.ACTION_SB_DISABLED));
        assertFalse(sound.isEnabled());
        assertFalse(led.isEnabled());
        assertFalse(vibration.isEnabled());
        // Alert mode row 1 is disabled along with the switches while status-bar weather is off,
        // and becomes enabled again when it is turned back on.
        assertFalse(alertMode.getChildAt(1).isEnabled());
        assertFalse(broadcasts(app).contains(Statics.ACTION_SB_ENABLED));
        tap(statusBar);
        assertTrue(broadcasts(app).contains(Statics.ACTION_SB_ENABLED));
        assertTrue(alertMode.getChildAt(1).isEnabled());

        // Sound, LED and vibration start on, so one tap each turns them off.
        tap(sound);
        tap(led);
        tap(vibration);
        assertFalse(settings.useNotificationSounds());
        assertFalse(settings.useNotificationLedLights());
        assertFalse(settings.useNotificationVibro());

        // alerts shown: all of them until critical ones are chosen
        assertTrue(checked(alertMode.getChildAt(0)));
        tap(alertMode.getChildAt(1));
        assertEquals(WeatherAlertNotificationMode.CRITICAL, settings.getWeatherAlertNotificationMode());

        // the station row names the station; its reset, once confirmed, restarts the main screen without it
        assertEquals("Channel 7 Weather",
                ((TextView) screen.findViewById(R.id.settings_other_station_name)).getText().toString());
        tap(screen.findViewById(R.id.settings_other_staion_reset));
        // getLatestAlertDialog returns the confirmation dialog the reset tap opened.
        final AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.android_gas_reset_alert_text),
                shadowOf(confirmation).getMessage().toString());
        tap(confirmation.getButton(AlertDialog.BUTTON_POSITIVE));
        // getNextStartedActivity takes the next intent recorded by the shadow activity, which here
        // is the restart of MasterActivity with ACTION_RESET_STATION.
        final Intent reset = shadowOf(screen).getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals(Statics.ACTION_RESET_STATION, reset.getAction());
    }

    /**
     * Keeps each action in the order it was sent, duplicates included; callers only test whether
     * an action is present.
     */
    private static List<String> broadcasts(final WeatherApp app) {
        final List<String> actions = new ArrayList<String>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            actions.add(broadcast.getAction());
        }
        return actions;
    }
}
