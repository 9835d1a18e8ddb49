/*
 * Checks what FlurryAnalyticsProvider hands to the analytics agent, read back from the log entries
 * under the tag "FlurryAgent". The first test runs MasterActivity from setup through a page change
 * to stop, and expects a session start with the configured key, a page event and a session end.
 * The second test installs a recording default handler before building the provider, raises an
 * exception with a long message through the default handler, and checks the chunked error reports
 * and that the same exception was handed on. Because the second test changes the process-wide
 * default handler, setUp saves it and tearDown restores it.
 */
package com.belronor.android.weather.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.ui.WeatherApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FlurryAnalyticsProviderTest {

    private WeatherApp app;

    /**
     * Restored after each test, so a handler set in one test cannot leak into later tests.
     */
    private Thread.UncaughtExceptionHandler handlerBefore;

    @Before
    public void setUp() throws Exception {
        // The local server has to be running before the app loads anything from its addresses.
        StandInServer.start();
        app = (WeatherApp) RuntimeEnvironment.getApplication();
        handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
    }

    /**
     * Gathers the message of each log entry with the agent's tag, in the order they were logged.
     */
    private static List<String> reports() {
        final List<String> reports = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            reports.add(item.msg);
        }
        return reports;
    }

    @Test
    public void sessionsAndPageOpensOfTheMainScreenReachTheAgent() throws Exception {
        // Gives the app a chosen station before the activity starts.
        app.getInitGuardian().setStation(app.getInitGuardian().getStations().get(0));
        final ActivityController<MasterActivity> master =
                Robolectric.buildActivity(MasterActivity.class, new Intent(app, MasterActivity.class)).setup();
        // Destination 10 is the tab configured with the blog feed, so opening it is expected to
        // log the "Blog" event.
        master.get().getNavigator().navigateTo(10, null);
        MainLooper.runFor(100);
        // Pausing and stopping the activity ends the session, which makes "session end" the last
        // report.
        master.pause().stop();

        final String key = app.getSettingsAccessor().getAppSettings().getAnalyticsSettings().getParams().get("key");
        final List<String> reports = reports();
        assertEquals("session start: " + key, reports.get(0));
        assertTrue(reports.contains("event: Blog"));
        assertEquals("session end", reports.get(reports.size() - 1));
    }

    @Test
    public void uncaughtExceptionIsReportedInChunksAndHandedOn() {
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // Installed before the provider is built, so this recording handler is the one the
        // provider passes exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        new FlurryAnalyticsProvider(app);
        // A message of 3000 'x' characters, long enough to be split into chunks.
        final RuntimeException crash = new RuntimeException(new String(new char[3000]).replace('\0', 'x'));
        // A single stack frame keeps the report text short and known.
        crash.setStackTrace(new StackTraceElement[] {new StackTraceElement("a.B", "c", "SourceFile", 7)});

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        final List<String> reports = reports();
        // 3000 characters in chunks of 255 would make 12: the report keeps to the first 9, two to an error
        assertEquals(6, reports.size());
        // Parts 1&2, 3&4, 5&6 and 7&8 share four reports and part 9 stands alone in a fifth, so
        // with the version info report there are six.
        assertTrue(reports.get(0).contains("; part 1 & 2 of 9;"));
        assertTrue(reports.get(4).contains("; part 9 of 9;"));
        assertTrue(reports.get(5).contains("; version info | version info | app " + app.getAppVersion()));
        // After reporting, the provider passes the very same exception object on to the handler
        // that was installed before it.
        assertSame(crash, handedOn.get(0));
    }
}
