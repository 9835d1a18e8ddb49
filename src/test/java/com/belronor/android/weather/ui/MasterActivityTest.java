/*
 * Drives the app from the splash screen into the main screen, covering station choice and reset,
 * the location bar buttons and fling, tab navigation with its back stack, the options menu, the
 * current-location lookup, and tabs served from an override config URL. setUp starts StandInServer
 * first so the requests made during startup get answers. Most tests go splash, then chooseStation,
 * then main, which waits for the station list or for the splash to finish, then for a non-empty
 * location label. Asynchronous steps are polled with MainLooper.runUntil under TIMEOUT and
 * asserted true.
 */
package com.belronor.android.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.settings.Tab;
import com.belronor.android.framework.ui.utils.Navigator;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.utils.Statics;
import com.talvivan.android.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MasterActivityTest {

    /**
     * Time limit for every MainLooper.runUntil wait in this class.
     */
    private static final long TIMEOUT = 20000;

    private WeatherApp app;

    @Before
    public void setUp() throws Exception {
        // Started before the app is used, so config, feed and image requests made by the screens
        // get responses.
        StandInServer.start();
        app = (WeatherApp) RuntimeEnvironment.getApplication();
    }

    /** Opens the splash screen as the intent does and runs it until it has shown the splash. */
    private SplashScreen splash(final Intent intent) throws Exception {
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        // The splash either finishes at once when a station is already chosen, or shows the
        // station list; waiting for either lets one helper serve both cases.
        assertTrue(MainLooper.runUntil(
                () -> splash.isFinishing() || splash.findViewById(android.R.id.list) != null, TIMEOUT));
        return splash;
    }

    private static void chooseStation(final SplashScreen splash, final int position) {
        final ListView stations = (ListView) splash.findViewById(android.R.id.list);
        // The row view is passed along with its position, so listeners that read the clicked view
        // get it.
        stations.performItemClick(stations.getChildAt(position), position, position);
    }

    /** Starts the main screen as the splash screen asked and runs it until the location is shown. */
    private static MasterActivity main(final SplashScreen splash) throws Exception {
        // The splash only records the start of MasterActivity; the recorded intent is replayed so
        // the main screen gets whatever the splash put in it.
        final Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), next.getComponent().getClassName());
        final MasterActivity master = Robolectric.buildActivity(MasterActivity.class, next).setup().get();
        // A non-empty label means the current location has loaded.
        assertTrue(MainLooper.runUntil(() -> locationLabel(master).length() > 0, TIMEOUT));
        return master;
    }

    /** The main screen of the first station. */
    private MasterActivity main() throws Exception {
        final SplashScreen splash = splash(new Intent(app, SplashScreen.class));
        chooseStation(splash, 0);
        return main(splash);
    }

    private static String locationLabel(final MasterActivity master) {
        return ((TextView) master.findViewById(R.id.current_location)).getText().toString();
    }

    private static ViewGroup tabs(final MasterActivity master) {
        return (ViewGroup) master.findViewById(R.id.navigation_bar_content_holder);
    }

    private static List<String> tabTitles(final MasterActivity master) {
        final List<String> shown = new ArrayList<String>();
        // Only even children are read as tab items, which matches the clicks at child 2 * index
        // further down.
        for (int i = 0; i < tabs(master).getChildCount(); i += 2) {
            shown.add(((TextView) tabs(master).getChildAt(i).findViewById(R.id.navigation_bar_item_text))
                    .getText().toString());
        }
        return shown;
    }

    @Test
    public void launcherReachesMainScreenWithLocationAndConfigTabs() throws Exception {
        final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        final SplashScreen splash = splash(launcher);
        chooseStation(splash, 0);
        final MasterActivity master = main(splash);

        assertEquals("New York, NY", locationLabel(master));
        // Titles in the iteration order of the settings' tab map, so the bar must show every
        // configured tab in that order.
        final List<String> expected = new ArrayList<String>();
        for (Tab tab : app.getSettingsAccessor().getTabs().values()) {
            expected.add(tab.getTitle());
        }
        assertEquals(expected, tabTitles(master));

        // the widget and the notification open the splash screen, which goes straight on once there is a station;
        // it now shows the sponsor image that the first start downloaded
        final File sponsorImages = new File(app.getFilesDir(), "sponsor_image");
        // Waits until the first start's download has written a file into the sponsor_image folder
        // under the app's files directory.
        assertTrue(MainLooper.runUntil(() -> sponsorImages.list().length > 0, TIMEOUT));
        final SplashScreen again = splash(new Intent(app, SplashScreen.class));
        // With a station already chosen, the second splash finishes at once and starts the main
        // screen.
        assertTrue(again.isFinishing());
        assertNotNull(((ImageView) again.findViewById(R.id.splash_sponsor_image)).getDrawable());
        assertEquals(MasterActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationBarButtonsAndFlingSwitchBetweenSavedLocations() throws Exception {
        final SplashScreen splash = splash(new Intent(app, SplashScreen.class));
        chooseStation(splash, 0);
        final MasterActivity master = main(splash);
        // Added after New York, so next moves to Chicago and prev comes back to New York.
        app.getDataLayerAccessor().addNewLocation(
                new Location("USIL0225", "Chicago", 41.88, -87.63, "Illinois", "IL", "United States", "60601"));

        master.findViewById(R.id.next_location).performClick();
        assertEquals("Chicago, IL", locationLabel(master));
        master.findViewById(R.id.prev_location).performClick();
        assertEquals("New York, NY", locationLabel(master));

        final View label = master.findViewById(R.id.current_location);
        final long t = SystemClock.uptimeMillis();
        // A swipe along the label from x 20 to x 140 over 20 ms, sharing one down time, moves to
        // the next location just as the button does.
        label.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
        label.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 10, 0));
        label.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 140, 10, 0));
        assertEquals("Chicago, IL", locationLabel(master));

        // A plain click on the same label opens the locations list instead.
        label.performClick();
        assertEquals(LocationActivity.class.getName(),
                shadowOf(master).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stationIsChosenOnceAndResetBringsTheChoiceBack() throws Exception {
        final SplashScreen splash = splash(new Intent(app, SplashScreen.class));
        // On a first start there is no station yet, so the splash stays and lists the two
        // stations.
        assertFalse(splash.isFinishing());
        assertEquals(app.getString(R.string.gas_station_configuration),
                ((TextView) splash.findViewById(R.id.screen_title)).getText().toString());
        assertEquals(2, ((ListView) splash.findViewById(android.R.id.list)).getCount());
        // Position 1 stores station "METRO", broadcasts that a station is configured and starts
        // the main screen.
        chooseStation(splash, 1);
        assertEquals("METRO", app.getStationConfig().station);
        assertEquals(Statics.ACTION_STATION_CONFIGURED, lastBroadcast());
        assertEquals(MasterActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        final Intent reset = new Intent(app, MasterActivity.class).setAction(Statics.ACTION_RESET_STATION);
        // Only create() runs: on the reset action the screen clears the station, broadcasts that
        // none is configured, starts the splash and finishes during creation.
        final MasterActivity master = Robolectric.buildActivity(MasterActivity.class, reset).create().get();
        assertTrue(master.isFinishing());
        assertNull(app.getStationConfig());
        assertEquals(Statics.ACTION_STATION_NOT_CONFIGURED, lastBroadcast());
        assertEquals(SplashScreen.class.getName(),
                shadowOf(master).getNextStartedActivity().getComponent().getClassName());

        // the widget configuration asks for an initialized app and gets it back once a station is chosen
        final SplashScreen forResult = splash(new Intent(app, SplashScreen.class)
                .putExtra(Statics.EXTRA_RETURN_RESULT, true));
        chooseStation(forResult, 0);
        assertTrue(forResult.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(forResult).getResultCode());
        assertNull(shadowOf(forResult).getNextStartedActivity());
        assertEquals("CH7", app.getStationConfig().station);
    }

    private String lastBroadcast() {
        // Broadcasts are listed in send order, so the last one is the most recent; an empty list
        // makes get throw.
        final List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1).getAction();
    }

    @Test
    public void navigationShowsTabsAndDetailsAndGoesBack() throws Exception {
        final SplashScreen splash = splash(new Intent(app, SplashScreen.class));
        chooseStation(splash, 0);
        final MasterActivity master = main(splash);
        final Navigator navigator = master.getNavigator();
        // Index of tab id 10 in the settings' key order; its view is child 2 * index in the bar.
        final int blogTab = indexOfTab(master, 10);

        tabs(master).getChildAt(2 * blogTab).performClick();
        assertTrue(navigator.isDestinationActive(10));
        // Selection is applied after looper work, so it is polled, while the navigator state is
        // checked at once.
        assertTrue(MainLooper.runUntil(master, () -> tabs(master).getChildAt(2 * blogTab).isSelected(), TIMEOUT));
        assertTrue(master.findViewById(R.id.background_holder).isShown());

        // the menu offers the tabs, the locations and the settings
        final Menu menu = new RoboMenu(master);
        master.onCreateOptionsMenu(menu);
        // The menu holds every tab plus two more items; settings is the last, and item 1 is the
        // tab checked just below.
        assertEquals(app.getSettingsAccessor().getTabs().size() + 2, menu.size());
        master.onOptionsItemSelected(menu.getItem(menu.size() - 1));
        assertEquals(SettingsScreen.class.getName(),
                shadowOf(master).getNextStartedActivity().getComponent().getClassName());
        master.onOptionsItemSelected(menu.getItem(1));
        assertTrue(navigator.isDestinationActive(menu.getItem(1).getItemId()));
        master.onOptionsItemSelected(menu.getItem(blogTab));

        final android.os.Bundle post = new android.os.Bundle();
        post.putSerializable("rss_details_url", StandInServer.BASE_URL + "/feeds/blog.xml");
        // Destination 1002 with an rss_details_url shows a detail page: the back button appears
        // and the tab background hides.
        navigator.navigateTo(1002, post);
        MainLooper.runFor(100);
        assertTrue(master.findViewById(R.id.back_button).isShown());
        assertFalse(master.findViewById(R.id.background_holder).isShown());

        // Back pops the detail and returns to tab 10; the stack is then empty, so popBackStack
        // returns false and a further back finishes the screen.
        master.onBackPressed();
        MainLooper.runFor(100);
        assertTrue(navigator.isDestinationActive(10));
        assertTrue(master.findViewById(R.id.background_holder).isShown());
        assertFalse(navigator.popBackStack());
        master.onBackPressed();
        assertTrue(master.isFinishing());

        // more tabs than fit: the bar's right button scrolls it
        final View scroll = master.findViewById(R.id.navigation_bar_scroll);
        // The tab row is wider than its scroll view, so the right button has room to scroll it.
        assertTrue(tabs(master).getWidth() > scroll.getWidth());
        master.findViewById(R.id.navigation_bar_scroll_to_right_button).performClick();
        assertTrue(MainLooper.runUntil(master, () -> scroll.getScrollX() > 0, TIMEOUT));
    }

    private int indexOfTab(final MasterActivity master, final int tabId) {
        return new ArrayList<Integer>(app.getSettingsAccessor().getTabs().keySet()).indexOf(tabId);
    }

    @Test
    public void currentLocationSearchShowsProgressAndCancelBringsBackThePreviousPlace() throws Exception {
        main();
        final LocationManager locations = app.getDataLayerAccessor().getLocationManager();
        // Opens a progress dialog and leaves no current location until a fix arrives.
        locations.setMobileLocationAsCurrent(); // as "Current location" in the locations list does
        final ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.getting_current_location_mes), shadowOf(dialog).getMessage());
        assertNull(locations.getCurrentLocation());

        // Backing out of the dialog cancels the lookup and brings back the previous place, New
        // York.
        dialog.onBackPressed();
        MainLooper.runFor(100);
        assertFalse(dialog.isShowing());
        assertEquals("New York, NY", locations.getCurrentLocation().getShortDescription());
    }

    @Test
    public void currentLocationSearchWithoutFixShowsNotFound() throws Exception {
        main();
        final LocationManager locations = app.getDataLayerAccessor().getLocationManager();
        locations.setMobileLocationAsCurrent();
        // A null update means no fix: the dialog is dismissed and a not-found toast is shown.
        locations.onMobileLocationUpdated(null); // the GPS service's answer when no fix comes
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.current_location_not_found_mes), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void servedOverrideTabsReplaceTheTabBarAndTheMenu() throws Exception {
        // Set before main() so that startup fetches the served config, whose two tabs replace the
        // configured ones.
        app.getSettingsAccessor().getAppSettings().setOverrideConfigUrl(StandInServer.BASE_URL + "/config/tabs.xml");
        final MasterActivity master = main();
        assertTrue(MainLooper.runUntil(() -> tabTitles(master).equals(Arrays.asList("Ten days", "By the hour")),
                TIMEOUT));
        // the map tab in view is gone: the first served tab is shown
        assertTrue(master.getNavigator().isDestinationActive(3));
        final Menu menu = new RoboMenu(master);
        master.onCreateOptionsMenu(menu);
        // Four items: the two served tabs plus the two extra menu items.
        assertEquals(4, menu.size());
        assertEquals("By the hour", menu.getItem(1).getTitle().toString());
    }

    @Test
    public void servedOverrideWithoutTheAlertsTabStopsTheAlertRequests() throws Exception {
        app.getSettingsAccessor().getAppSettings().setOverrideConfigUrl(StandInServer.BASE_URL + "/config/tabs.xml");
        main();
        // The served config has no alerts tab, so the app stops showing alert data; weather info
        // for a new location then carries no alerts.
        assertTrue(MainLooper.runUntil(() -> !app.getSettingsAccessor().isDisplayAlertData(), TIMEOUT));
        final Location chicago =
                new Location("USIL0225", "Chicago", 41.88, -87.63, "Illinois", "IL", "United States", "60601");
        assertTrue(app.getDataLayerAccessor().getWeatherDataProvider().getWeatherInfoForLocation(chicago)
                .getWeatherAlerts().isEmpty());
    }
}
