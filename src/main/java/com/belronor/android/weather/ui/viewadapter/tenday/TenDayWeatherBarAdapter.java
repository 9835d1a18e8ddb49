/*
 * Fills a row of day panels from daily forecasts, and lets a tap on any panel ask the navigator
 * for another screen. The constructor stores numberOfDays and the navigator, then builds one
 * TenDayWeatherBarDayAdapter per panel. It finds each panel by the resource name "weather_bar_day"
 * plus its zero-based index. updateView sends forecast key k to days[k - 1], and a null or empty
 * forecast map resets every panel instead. numberOfDays must be assigned before initDaysPanel
 * runs, because it sizes the array and bounds the loop.
 */
package com.belronor.android.weather.ui.viewadapter.tenday;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.TenDayPanel;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;
import com.belronor.android.framework.ui.utils.Navigator;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.weather.ui.viewadapter.WeatherViewAdapter;
import com.belronor.android.weather.ui.viewadapter.weatherbar.MapWeatherBarDayAdapter;

import java.util.Map;
import java.util.SortedMap;

public class TenDayWeatherBarAdapter extends WeatherViewAdapter {

    private final static String TAG = TenDayWeatherBarAdapter.class.getSimpleName();

    private Navigator screenNavigator;

    /**
     * Number of panels; it is also the largest forecast key that updateView will place.
     */
    private int numberOfDays;

    /**
     * Slot i holds panel "weather_bar_day" + i, which shows forecast key i + 1.
     */
    private TenDayWeatherBarDayAdapter[] days;

    public TenDayWeatherBarAdapter(View daysPanel, TenDayPanel weatherBarSkin,
            WeatherTextPanel tempMinSkin, WeatherTextPanel tempMaxSkin,
            SimpleTextView dayOfTheWeekSkin, int numberOfDays, Navigator navigator) {
        this.numberOfDays = numberOfDays;
        screenNavigator = navigator;
        days = new TenDayWeatherBarDayAdapter[numberOfDays];
        initDaysPanel(daysPanel, weatherBarSkin, tempMinSkin, tempMaxSkin, dayOfTheWeekSkin);
    }

    private void initDaysPanel(View daysPanel, TenDayPanel weatherBarSkin,
            WeatherTextPanel tempMinSkin, WeatherTextPanel tempMaxSkin,
            SimpleTextView dayOfTheWeekSkin) {
        for (int i = 0; i < numberOfDays; i++) {
            // A final copy is needed because the anonymous listener captures it; the loop variable
            // i itself keeps changing.
            final int panelNumber = i;
            TenDayWeatherBarDayAdapter dayAdapter = new TenDayWeatherBarDayAdapter(
                    daysPanel.findViewById(ResourceUtils.getViewId("weather_bar_day" + panelNumber,
                            -1)), weatherBarSkin, tempMinSkin,
                    tempMaxSkin, dayOfTheWeekSkin);

            dayAdapter.getView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle(1);
                    params.putInt("ten_day_details_day_number",
                            panelNumber);
                    // The bundle carries the zero-based panel index, so the first panel sends 0
                    // even though it shows forecast key 1.
                    screenNavigator.navigateTo(1000,
                            params);

                }
            });
            days[i] = dayAdapter;
        }
    }

    @Override
    protected void updateView(WeatherInfo weatherInfo) {
        SortedMap<Integer, DailyForecast> dailyForecasts = weatherInfo.getDailyForecasts();
        if (dailyForecasts != null && !dailyForecasts.isEmpty()) {
            for (Map.Entry<Integer, DailyForecast> daily : dailyForecasts.entrySet()) {
                int dayNumber = daily.getKey();
                // Keys outside 1..numberOfDays are skipped.
                if (dayNumber < 1 || dayNumber > numberOfDays) {
                    if (ConfigInfo.DEBUG) {
                        Log.d(TAG, "updateWithData: day forecast outside the range: ["
                                + dayNumber + "]");
                    }
                } else {
                    // Keys start at 1 and the array at 0; for example, key 3 goes to days[2].
                    // Panels whose key is absent from a non-empty map keep what they showed
                    // before.
                    days[dayNumber - 1].updateWithData(daily.getValue());
                }
            }
        } else {
            reset();
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Typed as the base class, but each element is a TenDayWeatherBarDayAdapter, so its
        // override also clears the date text.
        for (MapWeatherBarDayAdapter d : days) {
            d.reset();
        }
    }
}
