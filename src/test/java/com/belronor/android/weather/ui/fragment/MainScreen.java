package com.belronor.android.weather.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.InitializationGuardian;
import com.talvivan.android.weather.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Test helper: the main screen as the app opens it once a station is chosen, with the stand-in server.
 */
final class MainScreen {

    /**
     * Milliseconds to wait on the main looper before a test fails.
     */
    private static final long TIMEOUT = 20000;

    private MainScreen() {
    }

    static WeatherApp app() {
        return (WeatherApp) RuntimeEnvironment.getApplication();
    }

    /**
     * The server is started and a station chosen before the activity is built, so it opens
     * straight on the main screen.
     */
    static MasterActivity open() throws Exception {
        StandInServer.start();
        final InitializationGuardian guardian = app().getInitGuardian();
        guardian.setStation(guardian.getStations().get(0));
        return Robolectric.buildActivity(MasterActivity.class).setup().get();
    }

    /** Goes to the destination as the tabs and the screens do, and lets the screen settle. */
    static void navigate(final MasterActivity master, final int destination, final Bundle params) throws Exception {
        master.getNavigator().navigateTo(destination, params);
        // Lets the screen settle before checking that the navigator switched to it.
        MainLooper.runFor(100);
        assertTrue(master.getNavigator().isDestinationActive(destination));
    }

    /** The view of the screen in view (the navigator hides the others). */
    static View shown(final MasterActivity master) {
        // Returns the first visible child of the content holder, or null when none is visible.
        final ViewGroup screens = (ViewGroup) master.findViewById(R.id.fragment_content_holder);
        for (int i = 0; i < screens.getChildCount(); i++) {
            if (screens.getChildAt(i).getVisibility() == View.VISIBLE) {
                return screens.getChildAt(i);
            }
        }
        return null;
    }

    static void click(final View view) throws Exception {
        // performClick returns true only if a click listener ran, so a view that takes no clicks
        // fails here.
        assertTrue(view.performClick());
        MainLooper.runFor(100);
    }

    /**
     * Fails the test if the condition does not hold within TIMEOUT.
     */
    static void await(final Callable<Boolean> condition) throws Exception {
        assertTrue(MainLooper.runUntil(condition, TIMEOUT));
    }
}
