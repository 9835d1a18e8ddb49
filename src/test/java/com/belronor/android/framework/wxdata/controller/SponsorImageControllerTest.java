/*
 * Tests sponsor-image caching for the splash screen through SponsorImageController, with
 * StandInServer serving the image and SponsorHandler switching its availability. The cache is a
 * directory holding one file whose name is the expiry time in milliseconds. setUp makes a first
 * request, which reports no image and then downloads one into the cache. Each test then calls
 * request(), which waits for either callback. expire() renames the file to a past time, and
 * tearDown makes the image available again.
 */
package com.belronor.android.framework.wxdata.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.belronor.android.framework.settings.SponsorImageConfig;
import com.belronor.android.framework.wxdata.utils.IOUtils;
import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.SplashScreen;
import com.belronor.android.weather.ui.WeatherApp;
import com.talvivan.android.weather.R;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.SponsorHandler;
import standin.StandInServer;

/**
 * The splash screen's sponsor image through the app's SponsorImageController, against the stand-in sponsor image.
 */
@RunWith(RobolectricTestRunner.class)
public class SponsorImageControllerTest {

    private static final long TIMEOUT = 20000;

    private SponsorImageController controller;
    private File cache;
    /**
     * Set by the callbacks and read in runUntil conditions, hence volatile.
     */
    private volatile Bitmap image;
    private volatile boolean notAvailable;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        controller = ((WeatherApp) RuntimeEnvironment.getApplication()).getDataLayerAccessor().getSponsorImageController();
        cache = IOUtils.getFilesDir("sponsor_image");
        // the first start: nothing cached yet, the image is downloaded for the next one
        request();
        assertTrue(notAvailable);
        // The download ends after the callback, so the test waits for the file to appear.
        assertTrue(MainLooper.runUntil(() -> cache.list().length == 1, TIMEOUT));
    }

    @After
    public void tearDown() {
        SponsorHandler.setAvailable(true);
    }

    @Test
    public void cachedImageIsShownUntilItExpires() throws Exception {
        // The file name parses as a long that is compared with the clock.
        long validTill = Long.parseLong(cache.list()[0]);
        assertTrue(validTill > System.currentTimeMillis());
        request();
        assertEquals(320, image.getWidth());
        // A cached image that has not expired is returned without adding a second file.
        assertEquals(1, cache.list().length);
    }

    @Test
    public void expiredImageIsDroppedWhenTheSponsorHasNone() throws Exception {
        expire();
        SponsorHandler.setAvailable(false);
        // The expired image is still returned, and because the sponsor now has none, the cache is
        // emptied afterwards.
        request();
        // still shown this time
        assertEquals(320, image.getWidth());
        assertTrue(MainLooper.runUntil(() -> cache.list().length == 0, TIMEOUT));
    }

    @Test
    public void expiredImageIsKeptWithoutNetwork() throws Exception {
        expire();
        // Cleared so that only a log line from this request ends the wait.
        ShadowLog.clear();
        // Built with a URL that is expected to be unreachable, so refreshing the expired image
        // fails and is logged under TAG while the file stays.
        controller = new SponsorImageController(new SponsorImageConfig(2, 720, "http://127.0.0.1:1/ads/sponsor.png"));
        request();
        assertTrue(MainLooper.runUntil(() -> !ShadowLog.getLogsForTag(SponsorImageController.TAG).isEmpty(), TIMEOUT));
        assertEquals(1, cache.list().length);
    }

    @Test
    public void splashStaysForTheSponsorImagesDisplayTime() throws Exception {
        // A first argument of 5 keeps the splash up through 4999 ms and moves on at 5000 ms.
        controller.config = new SponsorImageConfig(5, 720, controller.config.getUrl());
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        final ImageView sponsorImage = (ImageView) splash.findViewById(R.id.splash_sponsor_image);
        assertTrue(MainLooper.runUntil(() -> sponsorImage.getDrawable() != null, TIMEOUT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        // android.R.id.list is still absent one millisecond before the display time ends.
        assertNull(splash.findViewById(android.R.id.list));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNotNull(splash.findViewById(android.R.id.list));
    }

    private void expire() {
        // Renaming the file to 1 sets its expiry to one millisecond after the epoch, so the image
        // counts as expired.
        assertTrue(new File(cache, cache.list()[0]).renameTo(new File(cache, "1")));
    }

    private void request() throws Exception {
        // Both results are reset so the wait below sees only this request's callback.
        image = null;
        notAvailable = false;
        controller.requestSponsorImage(new SponsorImageController.SponsorImageCallback() {
            @Override
            public void onSponsorImageReady(Bitmap sponsorImage) {
                image = sponsorImage;
            }

            @Override
            public void onSponsorImageNotAvailable() {
                notAvailable = true;
            }
        });
        assertTrue(MainLooper.runUntil(() -> image != null || notAvailable, TIMEOUT));
    }
}
