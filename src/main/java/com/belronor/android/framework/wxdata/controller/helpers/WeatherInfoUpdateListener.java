package com.belronor.android.framework.wxdata.controller.helpers;

import com.belronor.android.framework.wxdata.weather.WeatherInfo;

/**
 * Hears about weather updates of the current location; called on the data provider's worker thread.
 */
public interface WeatherInfoUpdateListener {

    /**
     * Called on the worker thread, so UI work must be posted to the main thread.
     */
    void onPreWeatherInfoUpdate();

    void onWeatherInfoUpdated(WeatherInfo weatherInfo);

    void onWeatherInfoUpdateFailed();
}
