/*
 * Shows the ten-day details and opens them on the day named in the arguments. The day is set when
 * the adapter is created and again each time the reused screen is unhidden, and each showing
 * counts as a use of the details for TenDayDetailsUsageTracker.
 */
package com.belronor.android.weather.ui.fragment;

import android.view.View;

import com.belronor.android.weather.ui.viewadapter.WeatherViewAdapter;
import com.belronor.android.weather.ui.viewadapter.tenday.TenDayWeatherDetailsBarAdapter;
import com.belronor.android.weather.utils.Statics;
import com.belronor.android.weather.utils.TenDayDetailsUsageTracker;
import com.belronor.android.weather.utils.settings.SkinSettings;
import com.talvivan.android.weather.R;

/**
 * The ten-day details, paged by day; it opens on the day that its arguments name.
 */
public class TenDayDetailsFragment extends WeatherTabFragment {

    /**
     * Kept so that showRequestedDay can move the adapter to another day after creation.
     */
    private TenDayWeatherDetailsBarAdapter detailsAdapter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_ten_day_forecast_details;
    }

    @Override
    protected WeatherViewAdapter createAdapter(final View content) {
        final SkinSettings skin = weatherApp.getSettingsAccessor().getSkinSettings();
        detailsAdapter = new TenDayWeatherDetailsBarAdapter(content, skin.getTenDayDetailView(),
                skin.getDayOfWeekText10DayDetailView(), Statics.MIN_DAILY_FORECASTS_NUM,
                componentsProvider.getNavigator());
        // Runs before the adapter is returned, so it opens on the requested day.
        showRequestedDay();
        return detailsAdapter;
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // The screen is reused, so the arguments may name a new day when it is shown again.
        if (!hidden) {
            showRequestedDay();
        }
    }

    private void showRequestedDay() {
        TenDayDetailsUsageTracker.getInstance().onFeatureUsed(getActivity());
        // Bundle.getInt gives 0 when the key is missing.
        detailsAdapter.setDayToShow(getArguments().getInt("ten_day_details_day_number"));
    }

    @Override
    public int getEnterAnimation() {
        return R.anim.ten_day_details_appear;
    }

    @Override
    public int getExitAnimation() {
        return R.anim.ten_day_details_disappear;
    }

    @Override
    protected String getScreenName() {
        return "10 Day Details";
    }
}
