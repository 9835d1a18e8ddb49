package com.belronor.android.framework.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.settings.Advertising;
import com.belronor.android.framework.settings.helpers.AdvertisingType;
import com.sun.net.httpserver.HttpServer;
import com.talvivan.android.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewControllerTest {

    private FragmentActivity activity;
    private FrameLayout holder;
    private AdViewController controller;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        holder = new FrameLayout(activity);
        activity.setContentView(holder);
        controller = new AdViewController(activity, holder);
        controller.onStart();
        controller.onResume();
    }

    private static Advertising ad(AdvertisingType type, String id) {
        Advertising ad = new Advertising();
        ad.setType(type);
        ad.setId(id);
        return ad;
    }

    /** Runs the main looper until the condition holds (the app's worker threads run for real). */
    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }

    private ViewGroup madsBanner() {
        return (ViewGroup) holder.getChildAt(0);
    }

    @Test
    public void madsBannerShowsTheServedAdAndOpensItsClickTarget() throws Exception {
        controller.setAdvertising(ad(AdvertisingType.MADS, "publisher/secret"));
        await(() -> madsBanner().getChildCount() > 0);
        ImageView image = (ImageView) madsBanner().getChildAt(0);
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        madsBanner().performClick();
        Intent click = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals("http://example.com/weather-sponsor", click.getDataString());

        controller.setAdvertising(ad(AdvertisingType.MADS, "textzone/secret"));
        await(() -> madsBanner().getChildCount() > 0);
        assertEquals("Storm alerts by phone", ((TextView) madsBanner().getChildAt(0)).getText().toString());
        madsBanner().performClick();
        click = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, click.getAction());
        assertEquals("tel:5550100", click.getDataString());
    }

    @Test
    public void madsNoAdAndErrorsFallBackToNoAd() throws Exception {
        for (String id : new String[] {"emptyzone/secret", "publisher/wrong"}) {
            controller.setAdvertising(ad(AdvertisingType.MADS, id));
            assertEquals(View.VISIBLE, holder.getVisibility());
            await(() -> holder.getVisibility() == View.GONE);
            assertEquals(0, holder.getChildCount());
        }
    }

    @Test
    public void sponsorImageShownAndRetriedWhenItFails() throws Exception {
        // a sponsor server that fails twice before it gives the banner
        AtomicInteger requests = new AtomicInteger();
        HttpServer flaky = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        flaky.createContext("/", exchange -> {
            byte[] banner = requests.incrementAndGet() <= 2 ? new byte[0]
                    : StandInServer.readAll(new URL(StandInServer.BASE_URL + "/ads/banner.png").openStream());
            StandInServer.respond(exchange, banner.length == 0 ? 503 : 200, "image/png", banner);
        });
        flaky.start();
        try {
            controller.setAdvertising(ad(AdvertisingType.SPONSOR,
                    "http://127.0.0.1:" + flaky.getAddress().getPort() + "/banner.png"));
            ImageView image = (ImageView) holder.getChildAt(0);
            await(() -> image.getDrawable() != null);
            assertEquals(3, requests.get());
            assertEquals(50, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
            assertEquals(activity.getResources().getColor(android.R.color.background_dark),
                    ((ColorDrawable) holder.getBackground()).getColor());
        } finally {
            flaky.stop(0);
        }
    }

    @Test
    public void medialetsAndMillennialBannersPlacedAndFollowTheLifecycle() throws Exception {
        controller.setAdvertising(ad(AdvertisingType.MEDIALETS, "app/slot"));
        TextView medialets = (TextView) ((ViewGroup) holder.getChildAt(0)).getChildAt(0);
        assertEquals(null, medialets);
        await(() -> ((ViewGroup) holder.getChildAt(0)).getChildCount() > 0);
        medialets = (TextView) ((ViewGroup) holder.getChildAt(0)).getChildAt(0);
        assertEquals("Medialets slot #1", medialets.getText().toString());
        controller.onPause();
        controller.onStop();
        controller.onStart();
        controller.onResume();
        TextView banner = medialets;
        await(() -> banner.getText().toString().equals("Medialets slot #2"));

        controller.setAdvertising(ad(AdvertisingType.MILLENNIAL, "apid"));
        assertEquals(1, holder.getChildCount());
        assertEquals(R.id.ad_view_id, holder.getChildAt(0).getId());
        assertEquals(null, holder.getBackground());
    }

    @Test
    public void noAdLeavesTheHolderEmptyAndSwitchingSwitchesProviders() throws Exception {
        controller.setAdvertising(ad(AdvertisingType.SPONSOR, StandInServer.BASE_URL + "/ads/banner.png"));
        ImageView image = (ImageView) holder.getChildAt(0);
        await(() -> image.getDrawable() != null);

        controller.setAdvertising(null);
        assertEquals(0, holder.getChildCount());
        assertEquals(View.GONE, holder.getVisibility());
        assertEquals(null, holder.getBackground());

        controller.setAdvertising(ad(AdvertisingType.MADS, "publisher/secret"));
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertEquals(1, holder.getChildCount());
        await(() -> madsBanner().getChildCount() > 0);
    }
}
