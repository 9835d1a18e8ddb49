package com.belronor.android.weather.ui.viewadapter;

import android.os.Handler;
import android.os.Looper;

import com.belronor.android.framework.wxdata.controller.WeatherForecastDataProvider;
import com.belronor.android.framework.wxdata.controller.helpers.WeatherInfoUpdateListener;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.weather.ui.AlertInfoUpdateListener;

/**
 * Feeds a weather view adapter with the weather of the current location while started: the data provider's
 * updates (which come on its worker thread) reach the adapter on the main thread, and a failed update resets it.
 */
public class WeatherUpdateConnector implements WeatherInfoUpdateListener {

    /**
     * Posts run on the UI thread, whichever thread the provider calls from.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private final WeatherForecastDataProvider provider;

    private final WeatherViewAdapter adapter;

    public WeatherUpdateConnector(final WeatherForecastDataProvider provider, final WeatherViewAdapter adapter) {
        this.provider = provider;
        this.adapter = adapter;
    }

    /**
     * Hands the alerts of each update to the listener; no data counts as no alerts.
     */
    public WeatherUpdateConnector(final WeatherForecastDataProvider provider, final AlertInfoUpdateListener listener) {
        this(provider, new WeatherViewAdapter() {
            @Override
            protected void updateView(final WeatherInfo weatherInfo) {
                listener.onAlertInfoUpdated(weatherInfo.getWeatherAlerts());
            }

            @Override
            public void reset() {
                // null stands for no alerts.
                listener.onAlertInfoUpdated(null);
            }
        });
    }

    public void start() {
        // Must be paired with stop, which unregisters the connector.
        this.provider.registerListener(this);
    }

    public void stop() {
        this.provider.unregisterListener(this);
        // Drops updates that are queued but not yet run, so none reaches the adapter after stop.
        this.mainThread.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPreWeatherInfoUpdate() {
    }

    @Override
    public void onWeatherInfoUpdated(final WeatherInfo weatherInfo) {
        updateOnMainThread(weatherInfo);
    }

    @Override
    public void onWeatherInfoUpdateFailed() {
        // null tells the adapter the update failed.
        updateOnMainThread(null);
    }

    private void updateOnMainThread(final WeatherInfo weatherInfo) {
        this.mainThread.post(new Runnable() {
            @Override
            public void run() {
                WeatherUpdateConnector.this.adapter.update(weatherInfo);
            }
        });
    }
}
