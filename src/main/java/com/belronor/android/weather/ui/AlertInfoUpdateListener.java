package com.belronor.android.weather.ui;

import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;

import java.util.List;

/**
 * Implemented by views that show alert state; the list passed in is in priority order, highest
 * first, as the visualization manager relies on.
 */
public interface AlertInfoUpdateListener {

    /**
     *  onAlertInfoUpdated() is used for signaling to subscribers that severe weather information
     *  for the current location has been updated.
     *
     * @param alerts an updated severe weather information for the current location
     *               if a null or empty collection is passed then no severe weather was found for
     *               the current location
     */
    public void onAlertInfoUpdated(List<WeatherAlert> alerts);
}
