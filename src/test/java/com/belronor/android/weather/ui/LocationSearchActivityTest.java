/*
 * Tests the location search screen: opening it from the locations list's add button, a query that
 * shows a progress dialog until results arrive, and a picked result being added at the end of the
 * list. It also covers an empty query, a place that is not found, and a search cut short by a
 * recreate that can be run again from the query text kept in the box. Searches finish
 * asynchronously, so every wait goes through MainLooper.runUntil with TIMEOUT and is asserted
 * true, and a search that never ends fails the test. setUp chooses the first station and keeps the
 * app.
 */
package com.belronor.android.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.weather.FirstStation;
import com.belronor.android.weather.MainLooper;
import com.talvivan.android.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The location search as the locations list opens it, against the stand-in location service.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchActivityTest {

    /**
     * Time limit passed to every MainLooper.runUntil wait in this class.
     */
    private static final long TIMEOUT = 20000;

    private WeatherApp app;

    private LocationManager manager;

    @Before
    public void setUp() throws Exception {
        manager = FirstStation.choose();
        app = (WeatherApp) RuntimeEnvironment.getApplication();
    }

    private static ListView results(final LocationSearchActivity search) {
        return (ListView) search.findViewById(R.id.new_location_list);
    }

    /** Types the query and presses the search button. */
    private static void search(final LocationSearchActivity search, final String query) {
        ((EditText) search.findViewById(R.id.location_search_box)).setText(query);
        search.findViewById(R.id.location_search_button).performClick();
    }

    private static boolean progressShown() {
        // Only a ProgressDialog that is still showing counts; the latest dialog may be another
        // kind, or one that is already dismissed.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    private static boolean keyboardShown() {
        final Context context = RuntimeEnvironment.getApplication();
        // Reads soft keyboard visibility from Robolectric's shadow of the input method service.
        return shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible();
    }

    @Test
    public void addButtonOpensSearchWhosePickIsAddedToTheList() throws Exception {
        final ActivityController<LocationActivity> locations =
                Robolectric.buildActivity(LocationActivity.class).setup();
        locations.get().findViewById(R.id.locations_add).performClick();
        final Intent opened = shadowOf(locations.get()).getNextStartedActivity();
        assertEquals(LocationSearchActivity.class.getName(), opened.getComponent().getClassName());
        // Stopped as it would be while the search covers it, so that restart().resume() later
        // takes the path of returning to the list.
        locations.pause().stop();

        final LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class, opened)
                .setup().get();
        search(search, "Atlanta");
        // The progress dialog appears at once on the click, before the looper runs any of the
        // search.
        assertTrue(progressShown());
        assertTrue(MainLooper.runUntil(() -> !results(search).getAdapter().isEmpty(), TIMEOUT));
        // By the time results are in, the progress dialog has been dismissed.
        assertFalse(progressShown());
        assertEquals("Atlanta, GA", results(search).getItemAtPosition(0).toString());

        results(search).performItemClick(null, 0, 0);
        // Picking a result closes the search; the list then finds the new location at its end.
        assertTrue(search.isFinishing());

        // back on the list, the new location is there
        locations.restart().resume();
        final ListView list = (ListView) locations.get().findViewById(R.id.locations_list);
        assertEquals("Atlanta, GA", list.getItemAtPosition(list.getCount() - 1).toString());
    }

    @Test
    public void emptySearchOnlyRaisesKeyboardAndUnknownPlaceSaysNotFound() throws Exception {
        final LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        search(search, "");
        // An empty query only raises the keyboard; no search starts, so no dialog was ever shown.
        assertTrue(keyboardShown());
        assertNull(ShadowDialog.getLatestDialog());

        // A query that is expected to match nothing: the keyboard is hidden while the search runs,
        // then a not-found toast appears, the results stay empty and the keyboard comes back.
        search(search, "Atlantis");
        assertTrue(progressShown());
        assertFalse(keyboardShown());
        assertTrue(MainLooper.runUntil(() -> !progressShown(), TIMEOUT));
        assertEquals(app.getString(R.string.cannot_found_location_mes), ShadowToast.getTextOfLatestToast());
        assertTrue(results(search).getAdapter().isEmpty());
        assertTrue(keyboardShown());
    }

    @Test
    public void searchCutShortByRotationRunsAgain() throws Exception {
        final ActivityController<LocationSearchActivity> controller =
                Robolectric.buildActivity(LocationSearchActivity.class).setup();
        search(controller.get(), "Chicago");
        // recreate destroys and rebuilds the activity as a rotation does, cutting the running
        // search short.
        controller.recreate();

        final LocationSearchActivity rotated = controller.get();
        // The query text survives the recreate; pressing search again gives results on the new
        // instance.
        assertEquals("Chicago", ((TextView) rotated.findViewById(R.id.location_search_box)).getText().toString());
        rotated.findViewById(R.id.location_search_button).performClick();
        assertTrue(MainLooper.runUntil(() -> !results(rotated).getAdapter().isEmpty(), TIMEOUT));
        assertEquals("Chicago, IL", results(rotated).getItemAtPosition(0).toString());
    }
}
