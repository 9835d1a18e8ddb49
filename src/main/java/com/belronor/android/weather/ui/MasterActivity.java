package com.belronor.android.weather.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.settings.ConfigurationManager;
import com.belronor.android.framework.settings.Tab;
import com.belronor.android.framework.settings.Tabs;
import com.belronor.android.framework.ui.ad.AdViewController;
import com.belronor.android.framework.ui.controlls.ScrollableNavigationBar;
import com.belronor.android.framework.ui.utils.ApplicationFacilities;
import com.belronor.android.framework.ui.utils.ComponentsProvider;
import com.belronor.android.framework.ui.utils.Navigator;
import com.belronor.android.framework.ui.utils.ProgressIndicatorController;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.rss.RSSDataProvider;
import com.belronor.android.framework.wxdata.rss.mrss.MRSSDataProvider;
import com.belronor.android.framework.wxdata.utils.IAnalyticsProvider;
import com.belronor.android.weather.ui.viewadapter.WeatherUpdateConnector;
import com.belronor.android.weather.utils.MainNavigator;
import com.belronor.android.weather.utils.Statics;
import com.talvivan.android.weather.R;

/**
 * The main screen: the location bar, the navigation bar with the config's tabs, the screen of the current
 * destination, the progress indicator and the ad of the current tab. Its menu opens a tab, the locations or the
 * settings. Started with {@link Statics#ACTION_RESET_STATION} it forgets the station and goes back to the station
 * choice.
 */
public class MasterActivity extends FragmentActivity implements ComponentsProvider {

    private static final int ALERTS_TAB = 4;

    private static final int MENU_ITEM_LOCATIONS = 101;

    private static final int MENU_ITEM_SETTINGS = 102;

    private WeatherApp weatherApp;

    private MainNavigator navigator;

    private RSSDataProvider rssDataProvider;

    private MRSSDataProvider mediaRssDataProvider;

    private ConfigurationManager configManager;

    private ProgressIndicatorController progressIndicatorController;

    private AdViewController adViewController;

    private WeatherUpdateConnector alertIndicatorConnector;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherApp = (WeatherApp) getApplication();
        if (resetStationIfAsked(getIntent())) {
            return;
        }
        // the navigation and location bars ask for the navigator and the location manager while they are inflated
        navigator = new MainNavigator(this);
        rssDataProvider = new RSSDataProvider();
        mediaRssDataProvider = new MRSSDataProvider();
        configManager = new ConfigurationManager(this, weatherApp.getSettingsAccessor());
        setContentView(R.layout.master_layout);

        progressIndicatorController = new ProgressIndicatorController(findViewById(R.id.progress_indicator));
        adViewController = new AdViewController(this, (ViewGroup) findViewById(R.id.advertising_holder));
        findViewById(R.id.location_bar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                startActivity(new Intent(MasterActivity.this, LocationActivity.class));
            }
        });
        initTabs();
        configManager.updateOverrideConfig();
    }

    private void initTabs() {
        final Tabs tabs = weatherApp.getSettingsAccessor().getTabs();
        navigator.registerNavigationListener(new Navigator.OnNavigationListener() {

            @Override
            public void onNavigation(final int destination) {
                final Tab tab = tabs.get(destination);
                if (tab != null) {
                    adViewController.setAdvertising(tab.getAd());
                }
            }
        });
        final ScrollableNavigationBar navigationBar = (ScrollableNavigationBar) findViewById(R.id.navigation_bar);
        for (Tab tab : tabs.values()) {
            final ScrollableNavigationBar.TabIndicator indicator =
                    navigationBar.addTab(tab.getId(), tab.getTitle(), tab.getId() == ALERTS_TAB);
            if (indicator != null) {
                alertIndicatorConnector = new WeatherUpdateConnector(
                        weatherApp.getDataLayerAccessor().getWeatherDataProvider(),
                        new AlertNotificationVisualizationManager(indicator));
            }
        }
        if (!tabs.isEmpty()) {
            navigator.navigateTo(tabs.keySet().iterator().next(), null);
        }
    }

    /**
     * Forgets the station and opens the station choice, when the intent asks for it.
     */
    private boolean resetStationIfAsked(final Intent intent) {
        if (!Statics.ACTION_RESET_STATION.equals(intent.getAction())) {
            return false;
        }
        weatherApp.getInitGuardian().resetStation();
        startActivity(new Intent(this, SplashScreen.class));
        finish();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        weatherApp.getAnalyticsProvider().onStartSession(this);
        adViewController.onStart();
        if (alertIndicatorConnector != null) {
            alertIndicatorConnector.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationFacilities.getInstance().setProgressIndicatorController(progressIndicatorController);
        adViewController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adViewController.onPause();
        ApplicationFacilities.getInstance().setProgressIndicatorController(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (alertIndicatorConnector != null) {
            alertIndicatorConnector.stop();
        }
        adViewController.onStop();
        weatherApp.getAnalyticsProvider().onEndSession(this);
    }

    @Override
    public void onBackPressed() {
        if (!navigator.popBackStack()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        for (Tab tab : weatherApp.getSettingsAccessor().getTabs().values()) {
            menu.add(Statics.MENU_GROUP_MODES, tab.getId(), Menu.NONE, tab.getTitle());
        }
        menu.add(Statics.MENU_GROUP_OTHER, MENU_ITEM_LOCATIONS, Menu.NONE, R.string.locations_title);
        menu.add(Statics.MENU_GROUP_OTHER, MENU_ITEM_SETTINGS, Menu.NONE, R.string.menu_option_settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getGroupId() == Statics.MENU_GROUP_MODES) {
            navigator.navigateTo(item.getItemId(), null);
        } else if (item.getItemId() == MENU_ITEM_LOCATIONS) {
            startActivity(new Intent(this, LocationActivity.class));
        } else if (item.getItemId() == MENU_ITEM_SETTINGS) {
            startActivity(new Intent(this, SettingsScreen.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public LocationManager getLocationManager() {
        return weatherApp.getDataLayerAccessor().getLocationManager();
    }

    @Override
    public Navigator getNavigator() {
        return navigator;
    }

    @Override
    public MRSSDataProvider getMediaRSSDataProvider() {
        return mediaRssDataProvider;
    }

    @Override
    public RSSDataProvider getRSSDataProvider() {
        return rssDataProvider;
    }

    @Override
    public IAnalyticsProvider getAnalyticsProvider() {
        return weatherApp.getAnalyticsProvider();
    }

    @Override
    public ProgressIndicatorController getProgressIndicatorController() {
        return progressIndicatorController;
    }

    @Override
    public ConfigurationManager getConfigManager() {
        return configManager;
    }
}
