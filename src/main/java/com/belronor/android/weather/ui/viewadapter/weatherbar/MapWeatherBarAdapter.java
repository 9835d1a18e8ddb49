/*
 * Drives a weather bar made of one current-conditions panel and a fixed row of numberOfDays day
 * panels, each backed by a child adapter built in the constructor. updateView passes current
 * conditions to the CurrentConditionsAdapter and spreads the daily forecasts over the day adapters
 * by day number. reset clears the base state and then every child. Panel clicks go to the shared
 * Navigator: the current panel sends no parameters, and each day panel sends its zero-based index.
 */
package com.belronor.android.weather.ui.viewadapter.weatherbar;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.settings.skins.CurrentCondition;
import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.SimpleWeatherPanel;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;
import com.belronor.android.framework.ui.utils.Navigator;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.weather.ui.viewadapter.WeatherViewAdapter;
import com.talvivan.android.weather.R;

import java.util.Map;
import java.util.SortedMap;

public class MapWeatherBarAdapter extends WeatherViewAdapter {

    private static final String TAG = MapWeatherBarAdapter.class.getSimpleName();

    private CurrentConditionsAdapter curCondAdapter;

    /**
     * Slot i wraps the view named "weather_bar_day" + i and receives the forecast keyed i + 1.
     */
    private MapWeatherBarDayAdapter[] days;

    private int numberOfDays;

    public MapWeatherBarAdapter(View weatherbar, CurrentCondition curCondSkin,
            SimpleTextView curCondTitleSkin, SimpleWeatherPanel weatherBarSkin,
            WeatherTextPanel tempMinSkin, WeatherTextPanel tempMaxSkin,
            SimpleTextView dayOfWeekSkin, int numberOfDays, Navigator navigator) {
        this.numberOfDays = numberOfDays;
        // The array length fixes how many day panels exist. A negative numberOfDays throws
        // NegativeArraySizeException here, and zero leaves the bar with no day panels, so every
        // forecast key is skipped.
        this.days = new MapWeatherBarDayAdapter[numberOfDays];

        initCurrentConditionsAdapter(weatherbar.findViewById(R.id.cur_cond_stroke), curCondSkin,
                curCondTitleSkin, navigator);

        initDaysPanel(weatherbar.findViewById(R.id.weather_bar_days), weatherBarSkin, tempMinSkin,
                tempMaxSkin, dayOfWeekSkin, navigator);
    }

    private void initCurrentConditionsAdapter(View currentConditionsPanel,
            CurrentCondition curCondSkin, SimpleTextView curCondTitleSkin,
            final Navigator navigator) {
        currentConditionsPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigator
                        .navigateTo(2, null);
            }
        });

        this.curCondAdapter = new CurrentConditionsAdapter(currentConditionsPanel, curCondSkin,
                curCondTitleSkin);
    }
    
    @Override
    protected void updateView(WeatherInfo weatherInfo) {
        // weatherInfo is dereferenced directly, so it must not be null. A null current-conditions
        // value is handled by the child adapter, which clears its views.
        curCondAdapter.updateWithData(weatherInfo.getCurrentConditions());

        SortedMap<Integer, DailyForecast> dailyForecasts = weatherInfo
                .getDailyForecasts();
        // A null or empty map resets all day panels. A non-empty map only updates panels whose
        // keys it contains, so a panel with no matching key keeps what it showed before.
        if (dailyForecasts != null && !dailyForecasts.isEmpty()) {
            updateDayPanels(dailyForecasts);
        } else {
            resetDayPanels();
        }
    }

    private void updateDayPanels(Map<Integer, DailyForecast> dailyForecasts) {
        for (Map.Entry<Integer, DailyForecast> daily : dailyForecasts
                .entrySet()) {
            // With numberOfDays 5, key 1 fills days[0] and key 5 fills days[4]; keys 0 and 6 are
            // skipped.
            int dayNumber = daily.getKey();
            // Keys outside 1..numberOfDays are skipped and only logged in debug builds.
            if (dayNumber < 1 || dayNumber > numberOfDays) {
                if (ConfigInfo.DEBUG)
                    Log.d(TAG, "updateDayPanels: day forecast outside the range: [" + dayNumber
                            + "]");
            } else {
                // forecast day numbers start at 1
                days[dayNumber - 1].updateWithData(daily.getValue());
            }
        }
    }
   
    @Override
    public void reset() {
        // Base class state is reset first; then the current-conditions panel is blanked and every
        // day panel shows its placeholder values.
        super.reset();
        
        curCondAdapter.reset();
        resetDayPanels();
    }
   
    private void resetDayPanels() {
        for (MapWeatherBarDayAdapter d : days) {
            d.reset();
        }
    }

    private void initDaysPanel(View daysPanel, SimpleWeatherPanel weatherBarSkin,
            WeatherTextPanel tempMinSkin, WeatherTextPanel tempMaxSkin,
            SimpleTextView dayOfWeekSkin, final Navigator navigator) {
        for (int i = 0; i < numberOfDays; i++) {
            // Copied into a final local so each listener keeps its own index instead of the loop
            // variable.
            final int panelNumber = i;

            MapWeatherBarDayAdapter dayAdapter = new MapWeatherBarDayAdapter(
                    daysPanel.findViewById(ResourceUtils.getViewId("weather_bar_day" + panelNumber, -1)),
                    weatherBarSkin, tempMinSkin, tempMaxSkin, dayOfWeekSkin);

            dayAdapter.getView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle(1);
                    // The parameter is the zero-based panel index, so the panel showing forecast
                    // key 3 sends 2.
                    params.putInt("ten_day_details_day_number",
                            panelNumber);
                    navigator.navigateTo(1000,
                            params);
                }
            });

            days[i] = dayAdapter;
        }
    }
}
