/*
 * Tests RSSDataProvider on the blog feed at the URL taken from the app's tab settings, polled
 * hourly. Registering a listener starts a fetch, and results come back through the listener while
 * MainLooper pumps the main looper. One test checks the parsed items. The other begins an Outage,
 * shows a failure being reported, removes one listener and moves the looper's clock ahead one
 * polling interval. The remaining listener must then get the feed.
 */
package com.belronor.android.framework.wxdata.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.WeatherApp;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Outage;
import standin.StandInServer;

/**
 * The blog feed through RSSDataProvider, configured as the blog tab configures it, against the stand-in feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class RSSDataProviderTest {

    private static final long TIMEOUT = 20000;
    /**
     * One hour in ms, 3,600,000. It is both the polling interval and the unit of the publication
     * age check.
     */
    private static final long HOUR = 60 * 60 * 1000;

    private final RSSDataProvider provider = new RSSDataProvider();
    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
        // The tab at index 10 supplies the feed URL through its "URL" parameter, with HOUR as the
        // polling interval.
        provider.updateConfiguration(app.getSettingsAccessor().getTabs().get(10).getParameter("URL"), HOUR);
    }

    @After
    public void tearDown() {
        Outage.end();
    }

    @Test
    public void blogFeedIsParsed() throws Exception {
        // Nothing else asks for data, so this registration is what starts the first fetch.
        provider.registerListener(listener);
        assertTrue(MainLooper.runUntil(() -> listener.feed != null, TIMEOUT));

        RSSItem post = listener.feed.getItems().get(0);
        assertEquals(4, listener.feed.getItems().size());
        // An item's toString gives its title.
        assertEquals("Storm season outlook", post.toString());
        assertTrue(post.getUrl().endsWith("/feeds/blog/storm-season-outlook.html"));
        // The description must carry no markup.
        assertFalse(post.getDescription().contains("<"));
        long age = System.currentTimeMillis() - post.getPubDate().getTime();
        // The first post must be between 3 and 4 hours old at the time of the check.
        assertTrue(age >= 3 * HOUR && age < 4 * HOUR);
    }

    @Test
    public void pollingGoesOnAfterAFailureForTheRemainingListener() throws Exception {
        Listener leaving = new Listener();
        Outage.begin("/feeds");
        provider.registerListener(listener);
        provider.registerListener(leaving);
        // Both listeners are registered during the outage, so the first fetch fails and reports a
        // failure.
        assertTrue(MainLooper.runUntil(() -> listener.failures > 0, TIMEOUT));
        // One listener leaves after the failure, which tests that polling continues for the
        // listener still registered.
        provider.unregisterListener(leaving);
        Outage.end();

        // Moves the main looper's clock ahead by one polling interval, so that the next scheduled
        // poll runs now that the feed is reachable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HOUR));
        assertTrue(MainLooper.runUntil(() -> listener.feed != null, TIMEOUT));
    }

    /**
     * The fields are volatile so that the runUntil conditions see values written by the callbacks.
     */
    private static class Listener implements RSSUpdateListener {
        volatile RSSFeed feed;
        volatile int failures;

        @Override
        public void onRSSUpdated(RSSFeed rssFeed) {
            feed = rssFeed;
        }

        @Override
        public void onRSSUpdateFailed() {
            failures++;
        }

        @Override
        public void onPreRSSUpdate() {
        }
    }
}
