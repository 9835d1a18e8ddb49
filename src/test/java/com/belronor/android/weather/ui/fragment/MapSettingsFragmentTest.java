/*
 * Runs the map page of the settings screen through Robolectric after the main activity has shown
 * its weather in °F. It taps layer radio buttons, overlay rows, watch/warning category rows, the
 * compass switch and unit rows, and reads each result back from SettingsAccessor. The two
 * activities are paused, stopped, restarted and resumed in the order Android uses when one covers
 * the other and then closes. That order lets the main screen pick up the new units, so its weather
 * bar must end up showing °C.
 */
package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.weather.ui.fragment.MainScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belronor.android.framework.settings.helpers.SpeedUnit;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.ui.SettingsScreen;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.settings.SettingsAccessor;
import com.talvivan.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The map tab of the settings screen, opened over the main screen as its menu does, with the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSettingsFragmentTest {

    /**
     * Assumes the view found by id is a TextView; a missing id or another view type makes the test
     * fail with an exception rather than an assertion.
     */
    private static String text(final View parent, final int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Each row of the layer group holds its radio button under select_layer_radio; row 0 is the
     * "None" row, so index 1 is the first layer from the config.
     */
    private static RadioButton layer(final ViewGroup layers, final int index) {
        return (RadioButton) layers.getChildAt(index).findViewById(R.id.select_layer_radio);
    }

    /**
     * Casting to Checkable lets one helper read radio buttons, CheckedTextView rows and unit rows
     * alike.
     */
    private static boolean checked(final View view) {
        return ((Checkable) view).isChecked();
    }

    /**
     * performClick runs the click listener at once, and idling the main looper then runs any work
     * the listener posted, such as showing a dialog, before the next assertion.
     */
    private static void tap(final View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choicesReachTheSettingsAndTheMainScreenFollowsThem() throws Exception {
        StandInServer.start();
        final WeatherApp app = MainScreen.app();
        // Picks the first station the init guardian lists, so MasterActivity is built with a
        // station already set.
        app.getInitGuardian().setStation(app.getInitGuardian().getStations().get(0));
        final ActivityController<MasterActivity> main = Robolectric.buildActivity(MasterActivity.class).setup();
        final View bar = main.get().findViewById(R.id.weather_bar);
        // Fixes Fahrenheit as the starting unit, so the °C check at the end proves the unit change
        // reached the main screen.
        await(() -> text(bar, R.id.cur_cond_temp).endsWith("°F"));
        // The main activity is paused before the settings screen is set up and stopped after it,
        // as Android does when a new activity opens over it.
        main.pause();
        final ActivityController<SettingsScreen> screen =
                Robolectric.buildActivity(SettingsScreen.class, new Intent(app, SettingsScreen.class)).setup();
        main.stop();
        final SettingsScreen settingsScreen = screen.get();
        final SettingsAccessor settings = app.getSettingsAccessor();

        // weather layer: "None", then the config's layers; the first one is in use until one is chosen
        final ViewGroup layers = (ViewGroup) settingsScreen.findViewById(R.id.settings_map_layer);
        // Four rows: "None" plus three layers.
        assertEquals(4, layers.getChildCount());
        assertEquals("Radar", layer(layers, 1).getText().toString());
        assertTrue(checked(layers.getChildAt(1)));
        tap(layer(layers, 2));
        assertEquals("Temperature", settings.getCurrentLayer().getUrl());
        // Choosing row 2 unchecks row 1, so the rows act as a single choice.
        assertFalse(checked(layers.getChildAt(1)));
        // a layer with a warning text shows it when chosen
        tap(layer(layers, 3));
        // getLatestDialog returns the dialog shown most recently, which here is the one the tap on
        // row 3 opened.
        final Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(settings.getCurrentLayer().getWarningText(), text(warning.getWindow().getDecorView(),
                R.id.dialog_warning_text));
        warning.dismiss();
        tap(layer(layers, 0));
        // The "None" row clears the layer, so getCurrentLayer returns null.
        assertNull(settings.getCurrentLayer());

        // overlays: the watch/warning one names its category, the others are on or off
        final ViewGroup overlays = (ViewGroup) settingsScreen.findViewById(R.id.settings_map_overlay);
        // Row 0 of the overlay group is the watch/warning row whose title is read below; row 1 is
        // the earthquake toggle, off by default.
        final CheckedTextView earthquakes = (CheckedTextView) overlays.getChildAt(1);
        assertEquals("Earthquakes", earthquakes.getText().toString());
        assertFalse(earthquakes.isChecked());
        tap(earthquakes);
        assertTrue(settings.isOverlayEnabled(GeoDataType.EARTHQUAKE));

        final ViewGroup categories = (ViewGroup) settingsScreen.findViewById(R.id.settings_map_wnw_overlay);
        // Seven category rows. Row 2 maps to the feature id "WatchWarningFlood" and changes the
        // watch/warning title from "Thunderstorm and tornado" to "Flood".
        assertEquals(7, categories.getChildCount());
        assertEquals("Thunderstorm and tornado", text(overlays.getChildAt(0), R.id.co_category_title));
        tap(categories.getChildAt(2));
        assertEquals("WatchWarningFlood", settings.getCategoryFeatureId(GeoDataType.WEATHER_ALERT));
        assertEquals("Flood", text(overlays.getChildAt(0), R.id.co_category_title));
        assertFalse(checked(categories.getChildAt(1)));
        // Category row 0 turns the watch/warning overlay off rather than choosing a category.
        tap(categories.getChildAt(0));
        assertFalse(settings.isOverlayEnabled(GeoDataType.WEATHER_ALERT));

        // compass and units
        tap(settingsScreen.findViewById(R.id.settings_map_show_compass));
        // One tap leaves the compass disabled, so it starts enabled.
        assertFalse(settings.isCompassEnabled());
        // The unit groups are found by position from the end of the page that holds the layer
        // group: temperature third from last, speed last. Adding rows below them shifts these
        // indices.
        final ViewGroup page = (ViewGroup) layers.getParent();
        final ViewGroup temperature = (ViewGroup) page.getChildAt(page.getChildCount() - 3);
        final ViewGroup speed = (ViewGroup) page.getChildAt(page.getChildCount() - 1);
        // Row 0 of each unit group is the default (°F); row 1 is °C for temperature and KPH for
        // speed.
        assertTrue(checked(temperature.getChildAt(0)));
        tap(temperature.getChildAt(1));
        tap(speed.getChildAt(1));
        assertEquals(TemperatureUnit.C, settings.getCurrentTemperatureUnits());
        assertEquals(SpeedUnit.KPH, settings.getCurrentSpeedUnits());
        assertFalse(checked(temperature.getChildAt(0)));

        // back on the main screen, the weather shows in the units chosen
        tap(settingsScreen.findViewById(R.id.settings_done_button));
        assertTrue(settingsScreen.isFinishing());
        // Return order: settings pauses, main restarts and resumes, and settings is then stopped
        // and destroyed.
        screen.pause();
        main.restart().resume();
        screen.stop().destroy();
        await(() -> text(bar, R.id.cur_cond_temp).endsWith("°C"));
    }
}
