/*
 * Tests MRSSDataProvider on the video feed with the app's MRSSVideoSettings. Each test configures
 * the provider, registers an inner Listener that stores the delivered feed in the volatile field,
 * and waits with MainLooper.runUntil. The first test checks content types and downloaded
 * thumbnails. The second copies the settings, adds a Brightcove token, and checks the typed items
 * and findVideoById.
 */
package com.belronor.android.framework.wxdata.rss.mrss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belronor.android.framework.settings.MRSSVideoSettings;
import com.belronor.android.framework.wxdata.rss.RSSFeed;
import com.belronor.android.framework.wxdata.rss.RSSItem;
import com.belronor.android.framework.wxdata.rss.RSSUpdateListener;
import com.belronor.android.framework.wxdata.rss.mrss.bc.BrightcoveMRSSItem;
import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.WeatherApp;
import com.brightcove.mobile.mediaapi.model.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The video feed through MRSSDataProvider with the app's video settings, against the stand-in feeds and media API.
 */
@RunWith(RobolectricTestRunner.class)
public class MRSSDataProviderTest {

    private static final long TIMEOUT = 20000;

    private final MRSSDataProvider provider = new MRSSDataProvider();
    private MRSSVideoSettings settings;
    /**
     * Written by the inner Listener and read by the runUntil condition, so it is volatile.
     */
    private volatile RSSFeed feed;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        settings = ((WeatherApp) RuntimeEnvironment.getApplication()).getSettingsAccessor().getMrssVideo();
    }

    @Test
    public void videoFeedComesWithThumbnails() throws Exception {
        // The configuration is set before registering, since registering is what triggers the
        // fetch that reads it.
        provider.updateConfiguration(settings);
        provider.registerListener(new Listener());
        assertTrue(MainLooper.runUntil(() -> feed != null, TIMEOUT));

        assertEquals(3, feed.getItems().size());
        for (RSSItem item : feed.getItems()) {
            MRSSItem video = (MRSSItem) item;
            assertEquals(settings.getVideoType(), video.getContent().getType());
            // Checks that each thumbnail was downloaded and decoded into a bitmap 120 px wide.
            assertEquals(120, video.getThumbnail().getImage().getBitmap().getWidth());
        }
    }

    @Test
    public void brightcoveTokenBringsItsFieldsAndVideos() throws Exception {
        // Copies URL, video type and polling from the app's settings and adds only the token.
        // Because of the token, the items come back as BrightcoveMRSSItem.
        MRSSVideoSettings brightcove = new MRSSVideoSettings();
        brightcove.setUrl(settings.getUrl());
        brightcove.setVideoType(settings.getVideoType());
        brightcove.setPolling(settings.getPolling());
        brightcove.setBrightcoveToken("read-token");
        provider.updateConfiguration(brightcove);
        provider.registerListener(new Listener());
        assertTrue(MainLooper.runUntil(() -> feed != null, TIMEOUT));

        BrightcoveMRSSItem first = (BrightcoveMRSSItem) feed.getItems().get(0);
        assertEquals(1001, first.getTitleId());
        // The expected title id and duration of the first video, as served.
        assertEquals(95000, first.getDuration());
        Video video = provider.findVideoById(first.getTitleId());
        // The provider looks the video up by title id, and its FLV URL ends with that id.
        assertTrue(video.getFLVURL().endsWith("/1001.flv"));
    }

    /**
     * An inner, non-static class so that it can write the test's feed field.
     */
    private class Listener implements RSSUpdateListener {
        @Override
        public void onRSSUpdated(RSSFeed rssFeed) {
            feed = rssFeed;
        }

        @Override
        public void onRSSUpdateFailed() {
        }

        @Override
        public void onPreRSSUpdate() {
        }
    }
}
