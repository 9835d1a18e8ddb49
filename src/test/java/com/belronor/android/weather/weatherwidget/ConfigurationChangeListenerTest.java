/*
 * Checks that a locale change throws away cached weather and pulls the next update forward. After
 * one normal update, the forecast is cached and the next alarm lies in the future.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;

import com.belronor.android.framework.wxdata.controller.WeatherForecastDataProvider;
import com.belronor.android.weather.MainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationChangeListenerTest {

    @Test
    public void localeChangeDropsCachedWeatherAndUpdatesAtOnce() throws Exception {
        final WidgetHost host = new WidgetHost();
        host.initialize();
        host.update();
        final WeatherForecastDataProvider weather = host.app.getDataLayerAccessor().getWeatherDataProvider();
        assertNotNull(weather.getWeatherInfoForCurrentLocation());
        assertTrue(host.alarms.peekNextScheduledAlarm().triggerAtTime > SystemClock.elapsedRealtime());

        host.app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        MainLooper.runFor(0);
        // After the ACTION_LOCALE_CHANGED receiver runs, the cached info must be null and the next
        // alarm's trigger at or before now, so it is due at once.
        assertNull(weather.getWeatherInfoForCurrentLocation());
        assertTrue(host.alarms.peekNextScheduledAlarm().triggerAtTime <= SystemClock.elapsedRealtime());
    }
}
