/*
 * Builds the alerts tab by finding the alert list and its empty-text view in the inflated layout
 * and handing both, with the navigator, the location manager and the app, to
 * AlertsListWeatherAdapter, which fills the rows.
 */
package com.belronor.android.weather.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.weather.ui.viewadapter.AlertsListWeatherAdapter;
import com.belronor.android.weather.ui.viewadapter.WeatherViewAdapter;
import com.talvivan.android.weather.R;

/**
 * The weather alerts of the current location; a row opens the alert's details.
 */
public class AlertsListFragment extends WeatherTabFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_alerts_list;
    }

    @Override
    protected WeatherViewAdapter createAdapter(final View content) {
        final ListView alertsList = (ListView) content.findViewById(R.id.alert_list);
        final TextView emptyView = (TextView) content.findViewById(android.R.id.empty);
        // The ListView hides itself and shows this text whenever its adapter has no rows.
        alertsList.setEmptyView(emptyView);
        return new AlertsListWeatherAdapter(alertsList, emptyView, componentsProvider.getNavigator(),
                componentsProvider.getLocationManager(), weatherApp);
    }

    @Override
    protected String getScreenName() {
        // TabFragment reports this name to analytics when the tab is resumed or unhidden.
        return "Alerts";
    }
}
