package com.belronor.android.weather.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.weather.ui.viewadapter.WeatherUpdateConnector;
import com.belronor.android.weather.ui.viewadapter.WeatherViewAdapter;

/**
 * A screen that shows the weather of the current location through one weather view adapter, which gets every
 * weather update while the screen is started.
 */
public abstract class WeatherTabFragment extends TabFragment {

    private WeatherUpdateConnector weatherUpdates;

    /**
     * Builds the adapter over the inflated layout.
     */
    protected abstract WeatherViewAdapter createAdapter(View content);

    @Override
    protected void initializeContent(final LayoutInflater inflater, final View content) {
        // One connector is built per content setup, over the adapter the subclass builds.
        weatherUpdates = new WeatherUpdateConnector(
                weatherApp.getDataLayerAccessor().getWeatherDataProvider(), createAdapter(content));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter gets updates only while the screen is started.
        weatherUpdates.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping also drops updates already queued for the main thread.
        weatherUpdates.stop();
    }
}
