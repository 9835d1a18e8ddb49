/*
 * Builds the hourly tab by passing the skin's header, content and temperature panels and a row
 * limit from Statics to HourlyWeatherListAdapter, which draws into the hourly_forecarst_view
 * group.
 */
package com.belronor.android.weather.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.weather.ui.viewadapter.WeatherViewAdapter;
import com.belronor.android.weather.ui.viewadapter.hourly.HourlyWeatherListAdapter;
import com.belronor.android.weather.utils.Statics;
import com.belronor.android.weather.utils.settings.SkinSettings;
import com.talvivan.android.weather.R;

/**
 * The hourly forecast table of the current location.
 */
public class HourlyForecastFragment extends WeatherTabFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_hourly_forecast;
    }

    @Override
    protected WeatherViewAdapter createAdapter(final View content) {
        // The panels come from the skin chosen in the settings, so the table's look follows that
        // skin.
        final SkinSettings skin = weatherApp.getSettingsAccessor().getSkinSettings();
        return new HourlyWeatherListAdapter((ViewGroup) content.findViewById(R.id.hourly_forecarst_view),
                skin.getHourlyHeaderPanel(), skin.getHourlyContentPanel(), skin.getHourlyTempPanel(),
                Statics.HOURLY_FORECAST_MAX_HOURS_TO_SHOW);
    }

    @Override
    protected String getScreenName() {
        // Reported to analytics by TabFragment on resume or unhide.
        return "Hourly";
    }
}
