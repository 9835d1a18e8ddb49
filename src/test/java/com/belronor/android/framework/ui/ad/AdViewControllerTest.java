package com.belronor.android.framework.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.settings.Tabs;
import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.ui.WeatherApp;
import com.sun.net.httpserver.HttpServer;
import com.talvivan.android.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/**
 * The ads of the main screen's tabs, in the holder of MasterActivity's controller (app_config: Map MADS, Hourly
 * sponsor banner, Ten-day Medialets, Alerts Millennial, Videos none).
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewControllerTest {

    /**
     * Milliseconds each await may run, that is 20 seconds.
     */
    private static final long TIMEOUT = 20000;

    private Tabs tabs;
    private ActivityController<MasterActivity> master;
    private ViewGroup holder;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
        // the station that the splash screen's choice sets
        app.getInitGuardian().setStation(app.getInitGuardian().getStations().get(0));
        tabs = app.getSettingsAccessor().getTabs();
        // the main screen, on the Map tab
        master = Robolectric.buildActivity(MasterActivity.class).setup();
        holder = (ViewGroup) master.get().findViewById(R.id.advertising_holder);
    }

    private void showTab(int id) {
        master.get().getNavigator().navigateTo(id, null);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        assertTrue(MainLooper.runUntil(condition, TIMEOUT));
    }

    private ViewGroup madsBanner() {
        // The MADS view is the holder's first child; the served image or text ad becomes its own
        // first child once loaded.
        return (ViewGroup) holder.getChildAt(0);
    }

    private Intent click(View view) {
        view.performClick();
        // Robolectric's record of the next activity the click started, or null if it started none.
        return shadowOf(master.get()).getNextStartedActivity();
    }

    @Test
    public void madsBannerShowsTheServedAdAndOpensItsClickTarget() throws Exception {
        await(() -> madsBanner().getChildCount() > 0);
        ImageView image = (ImageView) madsBanner().getChildAt(0);
        // 320 pixels is the banner width AdRequest asks for by default.
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        Intent target = click(madsBanner());
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals("http://example.com/weather-sponsor", target.getDataString());

        // a text ad, in the zone that has one
        showTab(5);
        // The id names a zone that serves a text ad, together with its secret; it takes effect
        // when tab 1 is shown again.
        tabs.get(1).getAd().setId("textzone/secret");
        showTab(1);
        await(() -> madsBanner().getChildCount() > 0);
        assertEquals("Storm alerts by phone", ((TextView) madsBanner().getChildAt(0)).getText().toString());
        target = click(madsBanner());
        assertEquals(Intent.ACTION_DIAL, target.getAction());
        // A click2call behaviour puts "tel:" before its number, so the click opens a dialer
        // instead of a view.
        assertEquals("tel:5550100", target.getDataString());
    }

    @Test
    public void madsNoAdAndErrorsFallBackToNoAd() throws Exception {
        // a zone without ads (MADSNOAD), a wrong secret (result ERROR)
        for (String id : new String[] {"emptyzone/secret", "publisher/wrong"}) {
            showTab(5);
            tabs.get(1).getAd().setId(id);
            showTab(1);
            // Just after the switch the holder is visible; it turns gone only once MADS answers
            // with no ad or an error.
            assertEquals(View.VISIBLE, holder.getVisibility());
            await(() -> holder.getVisibility() == View.GONE);
            // No view is left in the holder after the failed request.
            assertEquals(0, holder.getChildCount());
        }
    }

    @Test
    public void sponsorImageShownAndRetriedWhenItFails() throws Exception {
        // a sponsor server that fails twice before it gives the banner
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // ad id.
        HttpServer flaky = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        flaky.createContext("/", exchange -> {
            byte[] banner = requests.incrementAndGet() <= 2 ? new byte[0]
                    : StandInServer.readAll(new URL(StandInServer.BASE_URL + "/ads/banner.png").openStream());
            StandInServer.respond(exchange, banner.length == 0 ? 503 : 200, "image/png", banner);
        });
        flaky.start();
        try {
            showTab(2);
            ImageView image = (ImageView) holder.getChildAt(0);
            await(() -> image.getDrawable() != null);
            assertEquals(50, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
            // A sponsor banner sets the holder's background to the platform's dark background
            // colour.
            assertEquals(master.get().getResources().getColor(android.R.color.background_dark),
                    ((ColorDrawable) holder.getBackground()).getColor());

            showTab(5);
            tabs.get(2).getAd().setId("http://127.0.0.1:" + flaky.getAddress().getPort() + "/banner.png");
            showTab(2);
            ImageView retried = (ImageView) holder.getChildAt(0);
            await(() -> retried.getDrawable() != null);
            // Three requests show that the image was fetched again after each of the two failures.
            assertEquals(3, requests.get());
        } finally {
            // Stops the server even when an assertion fails, with no delay.
            flaky.stop(0);
        }
    }

    @Test
    public void medialetsAndMillennialBannersPlacedAndFollowTheLifecycle() throws Exception {
        showTab(3);
        ViewGroup medialets = (ViewGroup) holder.getChildAt(0);
        await(() -> medialets.getChildCount() > 0);
        TextView banner = (TextView) medialets.getChildAt(0);
        assertEquals("Medialets slotName #1", banner.getText().toString());
        // after a stop the banner loads again once the activity is back
        master.pause().stop().restart().resume();
        await(() -> banner.getText().toString().equals("Medialets slotName #2"));

        showTab(4);
        assertEquals(1, holder.getChildCount());
        // The Millennial tab puts one view with id ad_view_id in the holder and sets no
        // background.
        assertEquals(R.id.ad_view_id, holder.getChildAt(0).getId());
        assertNull(holder.getBackground());
    }

    @Test
    public void noAdLeavesTheHolderEmptyAndSwitchingTabsSwitchesProviders() throws Exception {
        showTab(2);
        ImageView image = (ImageView) holder.getChildAt(0);
        await(() -> image.getDrawable() != null);

        showTab(5);
        // Switching to the tab without an ad removes the sponsor view, hides the holder and clears
        // its dark background.
        assertEquals(0, holder.getChildCount());
        assertEquals(View.GONE, holder.getVisibility());
        assertNull(holder.getBackground());

        showTab(1);
        assertEquals(View.VISIBLE, holder.getVisibility());
        // The MADS view is put in at once, before its ad arrives; the await then waits for the ad.
        assertEquals(1, holder.getChildCount());
        await(() -> madsBanner().getChildCount() > 0);
    }
}
