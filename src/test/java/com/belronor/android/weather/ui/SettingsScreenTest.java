/*
 * Opens the settings screen from the main screen's options menu and checks its two-page pager, Map
 * and Other, and the title indicator that moves it. It also checks that a preference change
 * reaches the app's settings while the screen is started, and is not forwarded once the screen has
 * stopped. The station is set directly through the init guardian before the main screen is built,
 * so no splash runs.
 */
package com.belronor.android.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.belronor.android.weather.ui.fragment.MapSettingsFragment;
import com.belronor.android.weather.ui.fragment.OtherSettingsFragment;
import com.talvivan.android.weather.R;
import com.viewpagerindicator.TitlePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import standin.StandInServer;

/**
 * The settings screen as the main screen's menu opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void menuOpensTwoTabsWithTitlesForwardsPreferencesWhileStartedAndDoneCloses() throws Exception {
        StandInServer.start();
        final WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
        // A chosen station lets MasterActivity come up directly, without going through the splash.
        app.getInitGuardian().setStation(app.getInitGuardian().getStations().get(0));
        final MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
        final RoboMenu menu = new RoboMenu(master);
        master.onCreateOptionsMenu(menu);
        MenuItem settingsItem = null;
        // Finds the settings item by its title rather than its position; if several items matched,
        // the last one would win.
        for (int i = 0; i < menu.size(); i++) {
            if (app.getString(R.string.menu_option_settings).equals(menu.getItem(i).getTitle().toString())) {
                settingsItem = menu.getItem(i);
            }
        }
        master.onOptionsItemSelected(settingsItem);
        final Intent opened = shadowOf(master).getNextStartedActivity();
        assertEquals(SettingsScreen.class.getName(), opened.getComponent().getClassName());

        final ActivityController<SettingsScreen> controller =
                Robolectric.buildActivity(SettingsScreen.class, opened).setup();
        final SettingsScreen settings = controller.get();
        final ViewPager pager = (ViewPager) settings.findViewById(R.id.settings_screen_pager);
        // Cast to the screen's own adapter type so titles and fragments can be read by position.
        final SettingsScreen.SettingsFragmentAdapter tabs = (SettingsScreen.SettingsFragmentAdapter) pager.getAdapter();
        assertEquals(2, tabs.getCount());
        assertEquals("Map", tabs.getTitle(0));
        assertEquals("Other", tabs.getTitle(1));
        assertTrue(tabs.getItem(0) instanceof MapSettingsFragment);
        assertTrue(tabs.getItem(1) instanceof OtherSettingsFragment);
        assertTrue(settings.findViewById(R.id.settings_screen_titles) instanceof TitlePageIndicator);
        // Page 0 is the Map page, so its layer setting is on screen.
        assertTrue(settings.findViewById(R.id.settings_map_layer).isShown());

        // the indicator follows the pager to the other tab
        ((TitlePageIndicator) settings.findViewById(R.id.settings_screen_titles)).setCurrentItem(1);
        // Setting the indicator's item moves the pager; idling the looper lets the page change be
        // laid out before the Other page's switch is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(settings.findViewById(R.id.settings_other_sb_not_switch).isShown());

        // a preference change reaches the settings while the screen is started, and only then
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.show_compass), false).commit();
        assertFalse(app.getSettingsAccessor().isCompassEnabled());
        settings.findViewById(R.id.settings_done_button).performClick();
        assertTrue(settings.isFinishing());
        // After done and stop, turning the compass back on is not forwarded, so the setting stays
        // off.
        controller.pause().stop();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.show_compass), true).commit();
        assertFalse(app.getSettingsAccessor().isCompassEnabled());
    }
}
