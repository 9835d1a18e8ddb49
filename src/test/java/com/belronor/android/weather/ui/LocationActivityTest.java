/*
 * Tests the saved-locations list as the main screen's location bar opens it: renaming through the
 * actions popup and alias dialog, deleting after a confirmation, choosing a row to make it
 * current, and saving to the "locations" preference when the screen stops. setUp calls
 * FirstStation.choose(), whose LocationManager the assertions read, and takes the WeatherApp from
 * Robolectric. The row helpers read views by child index, so they depend on every row being laid
 * out and the list being unscrolled. The dialog and popup helpers read whatever Robolectric
 * recorded last, so each step must open exactly the dialog or popup it then acts on.
 */
package com.belronor.android.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.weather.FirstStation;
import com.talvivan.android.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;


/**
 * The locations list as the main screen opens it, with the stand-in location service behind the saved locations.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    /**
     * Added on top of the one stored location, "New York, NY", so the list order becomes New York,
     * Chicago, Atlanta.
     */
    private static final Location CHICAGO =
            new Location("USIL0225", "Chicago", 41.88, -87.63, "Illinois", "IL", "United States", "60601");

    private static final Location ATLANTA =
            new Location("USGA0028", "Atlanta", 33.75, -84.39, "Georgia", "GA", "United States", "30303");

    private WeatherApp app;

    private LocationManager manager;

    @Before
    public void setUp() throws Exception {
        manager = FirstStation.choose();
        app = (WeatherApp) RuntimeEnvironment.getApplication();
    }

    private static ListView list(final Activity activity) {
        return (ListView) activity.findViewById(R.id.locations_list);
    }

    private static String text(final ListView list, final int position) {
        // getChildAt counts only attached rows, so the position equals the adapter position only
        // while every row is on screen.
        return ((TextView) list.getChildAt(position).findViewById(R.id.location_description)).getText().toString();
    }

    private static int star(final ListView list, final int position) {
        // Gives the drawable resource the star was created from, which tells the filled home star
        // apart from the empty one.
        return shadowOf(((ImageView) list.getChildAt(position).findViewById(R.id.home_location_icon))
                .getDrawable()).getCreatedFromResId();
    }

    private static View actions(final ListView list, final int position) {
        // Per-row button that opens the rename and delete actions; on the current-location row it
        // is disabled.
        return list.getChildAt(position).findViewById(R.id.location_more_actions);
    }

    private static void confirm(final String alias) {
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null alias skips the field; the delete confirmation passes null because that dialog is
        // not expected to hold an alias field.
        if (alias != null) {
            ((EditText) dialog.findViewById(R.id.location_alias)).setText(alias);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list refresh is posted by the dialog's handler, so the main looper must idle before
        // the caller reads the rows.
        settle();
    }

    private static void settle() {
        // Runs every task that is due now on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow popup() {
        // Null when no popup has been shown yet in this test, which is what the single-location
        // case asserts.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void locationBarOpensListThatRenamesDeletesChoosesAndSavesOnStop() throws Exception {
        final MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
        master.findViewById(R.id.current_location).performClick();
        // The location bar starts the list by startActivity; the recorded intent is replayed
        // below, so the list opens exactly as the main screen asked.
        final Intent opened = shadowOf(master).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), opened.getComponent().getClassName());
        // Added after the main screen is built but before the list is, so the list shows them when
        // it loads.
        app.getDataLayerAccessor().addNewLocation(CHICAGO);
        app.getDataLayerAccessor().addNewLocation(ATLANTA);

        final ActivityController<LocationActivity> controller =
                Robolectric.buildActivity(LocationActivity.class, opened).setup();
        final ListView list = list(controller.get());
        // a location provider is on: the current location comes first
        assertEquals(4, list.getCount());
        assertEquals("Current location", text(list, 0));
        assertEquals("New York, NY", text(list, 1));
        // New York is the home location and has the filled star; Chicago, at row 2, has the empty
        // one.
        assertEquals(R.drawable.btn_star_big_on, star(list, 1));
        assertEquals(R.drawable.btn_star_big_off, star(list, 2));

        // rename through the actions popup and the alias dialog
        actions(list, 2).performClick();
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.location_popup_rename).performClick();
        // The popup closes before the alias dialog opens, so confirm acts on that dialog only.
        assertFalse(popup().isShowing());
        confirm("Office");
        assertEquals("Office", text(list, 2));

        // delete through the popup and the confirmation
        actions(list, 3).performClick();
        popup().getContentView().findViewById(R.id.location_popup_delete).performClick();
        // The message uses the location's short description, for example "Atlanta, GA".
        assertEquals("Delete Atlanta, GA from your locations?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm(null);
        // Three rows remain: the current-location row, New York, and Chicago renamed to Office.
        assertEquals(3, list.getCount());

        // choosing a location makes it current and returns
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Choosing row 2 makes Chicago current in the manager and finishes the list with
        // RESULT_OK.
        assertEquals(CHICAGO, manager.getCurrentLocation());
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());

        // the changes are saved when the screen stops
        final String before = PreferenceManager.getDefaultSharedPreferences(app).getString("locations", "");
        controller.pause().stop();
        final String saved = PreferenceManager.getDefaultSharedPreferences(app).getString("locations", "");
        assertFalse(before.contains("Office"));
        assertTrue(saved.contains("Office"));
        assertFalse(saved.contains("Atlanta"));
    }

    @Test
    public void currentLocationRowComesWithAProviderAndOneStoredLocationCanOnlyBeRenamed() throws Exception {
        // Provider state is read as the environment starts; it is changed only further down in
        // this test.
        final ShadowLocationManager providers =
                shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        ListView list = list(activity);
        // Two rows: the current-location row and the single stored location.
        assertEquals(2, list.getCount());
        assertFalse(actions(list, 0).isEnabled());

        // the only stored location: its action renames at once, there is no delete
        actions(list, 1).performClick();
        // With one stored location there is no popup, because delete is not offered; the action
        // opens the alias dialog directly.
        assertNull(popup());
        confirm("Home");
        assertEquals("Home", text(list, 1));

        // the current-location row makes the mobile location current
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The current-location row sets the mobile location as current rather than a stored one.
        assertTrue(manager.isMobileLocationCurrent());

        // no provider, no current-location row
        providers.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        providers.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        list = list(activity);
        assertEquals(1, list.getCount());
        // The alias "Home" set earlier in the app is kept for the new activity.
        assertEquals("Home", text(list, 0));
        actions(list, 0).performClick();
        assertNull(popup());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
