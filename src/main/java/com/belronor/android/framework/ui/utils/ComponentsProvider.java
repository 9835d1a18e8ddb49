package com.belronor.android.framework.ui.utils;

import com.belronor.android.framework.settings.ConfigurationManager;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.rss.RSSDataProvider;
import com.belronor.android.framework.wxdata.rss.mrss.MRSSDataProvider;
import com.belronor.android.framework.wxdata.utils.IAnalyticsProvider;

/**
 * Implemented by the activities that host the app's screens: hands the shared components to their views and fragments.
 * A host may answer null for a component that it doesn't provide.
 */
public interface ComponentsProvider {

    LocationManager getLocationManager();

    Navigator getNavigator();

    MRSSDataProvider getMediaRSSDataProvider();

    RSSDataProvider getRSSDataProvider();

    IAnalyticsProvider getAnalyticsProvider();

    ProgressIndicatorController getProgressIndicatorController();

    ConfigurationManager getConfigManager();
}
