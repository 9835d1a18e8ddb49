package com.belronor.android.framework.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.os.Looper;

import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.settings.SettingsAccessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationManagerTest {

    private SettingsAccessor settings;

    private ConfigurationManager manager;

    /**
     * Every accessor the listener received, in call order; its size is the number of notifications
     * so far.
     */
    private final List<SettingsAccessor> updates = new ArrayList<SettingsAccessor>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
        settings = app.getSettingsAccessor();
        manager = new ConfigurationManager(app, settings);
        manager.registerOverrideConfigListener(new ConfigurationManager.OverrideConfigUpdateListener() {
            @Override
            public void onAppConfigUpdated(SettingsAccessor settingsAccessor) {
                updates.add(settingsAccessor);
            }
        });
    }

    /** Runs the main looper until the listener was told count times, or the time is up. */
    private void awaitUpdates(int count, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        // This loop never fails by itself: at the deadline it returns and the caller's size
        // assertion decides. Sleeping between idles gives work outside the main looper time to
        // progress.
        while (updates.size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Job 2: the served override config is applied over the app's settings, its message shown once. */
    @Test
    public void appliesServedOverrideConfig() throws Exception {
        // The flag starts off, so a later true value can only come from the served config.
        assertFalse(settings.isUseShortPhrase());

        manager.updateOverrideConfig();
        awaitUpdates(1, 20000);

        assertEquals(1, updates.size());
        // The listener gets the very accessor built in setUp, not another object.
        assertSame(settings, updates.get(0));
        assertTrue(settings.isUseShortPhrase());
        assertEquals("SERVICE_ID", settings.getServiceId());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Forecasts now show short phrases.", ShadowToast.getTextOfLatestToast());

        manager.updateOverrideConfig();
        awaitUpdates(2, 20000);

        assertEquals(2, updates.size());
        // The second update notifies the listener again, but the toast count stays at one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** An override that can't be had leaves the settings as they are and tells nobody. */
    @Test
    public void missingOverrideChangesNothing() throws Exception {
        settings.getAppSettings().setOverrideConfigUrl(StandInServer.BASE_URL + "/config/missing.xml");

        manager.updateOverrideConfig();
        // This waits the full three seconds, since no notification is expected to end the loop
        // early.
        awaitUpdates(1, 3000);

        assertTrue(updates.isEmpty());
        assertFalse(settings.isUseShortPhrase());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
