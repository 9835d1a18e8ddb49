/*
 * Builds the ten-day bar from the skin's panel, temperature limits and day-of-week text and passes
 * it the navigator. Each creation or unhiding tells TenDayDetailsUsageTracker that the details
 * were not used this time.
 */
package com.belronor.android.weather.ui.fragment;

import android.view.View;

import com.belronor.android.weather.ui.viewadapter.WeatherViewAdapter;
import com.belronor.android.weather.ui.viewadapter.tenday.TenDayWeatherBarAdapter;
import com.belronor.android.weather.utils.Statics;
import com.belronor.android.weather.utils.TenDayDetailsUsageTracker;
import com.belronor.android.weather.utils.settings.SkinSettings;
import com.talvivan.android.weather.R;

/**
 * The ten-day forecast bar of the current location; a day opens its details. Each opening counts towards the tip
 * about the details.
 */
public class TenDayForecastFragment extends WeatherTabFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_ten_day_forecast;
    }

    @Override
    protected WeatherViewAdapter createAdapter(final View content) {
        // Called on creation and again on each unhide, so every showing of the bar counts.
        TenDayDetailsUsageTracker.getInstance().onFeatureNotUsed(getActivity());
        final SkinSettings skin = weatherApp.getSettingsAccessor().getSkinSettings();
        // The bar draws into the weather_bar_days view, with the minimum number of daily forecasts
        // from Statics.
        return new TenDayWeatherBarAdapter(content.findViewById(R.id.weather_bar_days), skin.getTenDayPanel(),
                skin.getTempLimit10Min(), skin.getTempLimit10Max(), skin.getDayOfWeekText10Days(),
                Statics.MIN_DAILY_FORECASTS_NUM, componentsProvider.getNavigator());
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // The reused screen is not recreated, so it counts here when shown again.
        if (!hidden) {
            TenDayDetailsUsageTracker.getInstance().onFeatureNotUsed(getActivity());
        }
    }

    @Override
    protected String getScreenName() {
        return "10 Day";
    }
}
