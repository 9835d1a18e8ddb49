/*
 * Verifies how connectivity broadcasts drive the update schedule. A loss notice must clear every
 * alarm and disable the update scheduler component. A connected Wi-Fi notice must re-enable the
 * component with the next update still anchored to the last success. schedulerState reads the
 * package manager's enabled setting, which is how the test sees the component switched.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.belronor.android.weather.MainLooper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeBroadcastReceiverTest {

    /**
     * One minute in milliseconds (60,000), used to bound the remaining wait.
     */
    private static final long MINUTE = 60 * 1000L;

    private WidgetHost host;

    @Before
    public void setUp() throws Exception {
        host = new WidgetHost();
        host.initialize();
    }

    private int schedulerState() {
        return host.app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(host.app, AppWidgetUpdateScheduler.class));
    }

    @Test
    public void lossCancelsUpdatesAndReturnResumesTheSchedule() throws Exception {
        // One successful update runs first, so the resumed schedule has a last success to be
        // measured from.
        host.update();

        // A broadcast with EXTRA_NO_CONNECTIVITY set to true marks a total loss of network.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        MainLooper.runFor(0);
        assertTrue(host.alarms.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, schedulerState());

        // The Wi-Fi NetworkInfo is built in the CONNECTED state and flagged available, so the
        // receiver treats it as a usable network.
        final NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        MainLooper.runFor(0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, schedulerState());
        // the next update keeps to the 30 minutes after the last successful one
        final long wait = host.alarms.peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime();
        // The remaining wait must fall in (28, 30] minutes, i.e. above 1,680,000 and at most
        // 1,800,000 ms, which allows for time elapsed since the update.
        assertTrue(wait > 28 * MINUTE && wait <= 30 * MINUTE);
    }
}
