package com.belronor.android.weather.ui;

import com.belronor.android.framework.ui.controlls.ScrollableNavigationBar;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.weather.wo.AlertType;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;

import java.util.List;

/**
 * Shows only the icon of the first alert, and hides the indicator when there are no alerts or no
 * matching drawable.
 */
public class AlertNotificationVisualizationManager implements AlertInfoUpdateListener {

    private ScrollableNavigationBar.TabIndicator alertTabIndicator;
    private AlertType curAlertType;

    public AlertNotificationVisualizationManager (ScrollableNavigationBar.TabIndicator alertTabIndicator) {
        this.alertTabIndicator = alertTabIndicator;
    }

    @Override
    public void onAlertInfoUpdated(List<WeatherAlert> alerts) {

        // Null and empty both mean no severe weather, so either one hides the indicator.
        if (alerts == null || alerts.isEmpty()) {
            alertTabIndicator.hideIndicator();
        } else {
            // displays highest priority alert icon only
            curAlertType = alerts.get(0).getType();

            // Update alert type icon
            setAlertIcon(curAlertType);
        }
    }

    private void setAlertIcon(AlertType severity) {

        // The drawable is looked up by name: "alert_" followed by the severity string;
        // 0 means no such drawable was found.
        final int alertImageRes = ResourceUtils.getDrawableId("alert_" + severity.strSeverity,
                0);

        // A severity with no matching drawable hides the indicator rather than leaving an older
        // icon showing.
        if (alertImageRes != 0) {
            alertTabIndicator.setIndicator(alertImageRes);
        } else {
            alertTabIndicator.hideIndicator();
        }
    }

}
