/*
 * Hosts the main screen and is the components provider its screens ask for the navigator, data
 * providers, location manager and config manager. onCreate builds these before inflating the
 * layout, then wires navigation so that the ad follows the current tab. It fills the tabs,
 * registers itself and the data layer for override config updates, and then requests one. Each
 * update rebuilds the tabs and the alert indicator connector, which runs only between onStart and
 * onStop, as isStarted records. The same start/stop pair subscribes to current-location events and
 * shows their search as a progress dialog.
 */
package com.belronor.android.weather.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.belronor.android.framework.wxdata.controller.helpers.LocationChangeListener;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.rss.RSSDataProvider;
import com.belronor.android.framework.wxdata.rss.mrss.MRSSDataProvider;
import com.belronor.android.framework.wxdata.utils.IAnalyticsProvider;
import com.belronor.android.weather.ui.viewadapter.WeatherUpdateConnector;
import com.belronor.android.weather.utils.MainNavigator;
import com.belronor.android.weather.utils.Statics;
import com.belronor.android.weather.utils.settings.SettingsAccessor;
import com.talvivan.android.weather.R;

/**
 * The main screen: the location bar, the navigation bar with the config's tabs, the screen of the current
 * destination, the progress indicator and the ad of the current tab. Its menu opens a tab, the locations or the
 * settings. Started with {@link Statics#ACTION_RESET_STATION} it forgets the station and goes back to the station
 * choice. While started it shows the search for the current location; its tabs follow the served override config.
 */
public class MasterActivity extends FragmentActivity implements ComponentsProvider, LocationChangeListener,
        ConfigurationManager.OverrideConfigUpdateListener {

    /**
     * Id of the tab that gets an alert indicator; addTab is passed true only for this id.
     */
    private static final int ALERTS_TAB = 4;

    /**
     * Ids of the two non-tab menu entries. Tab items share the item id space, but
     * onOptionsItemSelected checks the modes group first, so a tab with the same id still
     * navigates.
     */
    private static final int MENU_ITEM_LOCATIONS = 101;

    private static final int MENU_ITEM_SETTINGS = 102;

    private WeatherApp weatherApp;

    private MainNavigator navigator;

    private RSSDataProvider rssDataProvider;

    private MRSSDataProvider mediaRssDataProvider;

    private ConfigurationManager configManager;

    private ProgressIndicatorController progressIndicatorController;

    private AdViewController adViewController;

    /**
     * Replaced on each initTabs pass and null when the bar returned no indicator. It is started
     * and stopped along with the activity.
     */
    private WeatherUpdateConnector alertIndicatorConnector;

    /**
     * True between onStart and onStop. It lets a config update that arrives while stopped rebuild
     * the connector without starting it.
     */
    private boolean isStarted;

    /**
     * Non-null only while the search dialog is up, which also keeps a second dialog from being
     * opened.
     */
    private ProgressDialog locationSearchDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherApp = (WeatherApp) getApplication();
        // The reset path finishes before any other field is set. An activity finished inside
        // onCreate goes straight to onDestroy, so only onDestroy sees these null fields, hence its
        // null check.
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
        navigator.registerNavigationListener(new Navigator.OnNavigationListener() {

            @Override
            public void onNavigation(final int destination) {
                // Destinations that are not tabs give null and leave the current ad in place.
                final Tab tab = weatherApp.getSettingsAccessor().getTabs().get(destination);
                if (tab != null) {
                    adViewController.setAdvertising(tab.getAd());
                }
            }
        });
        // Tabs are built from the settings already held, so the screen has them before a served
        // config arrives. The listeners are registered before the update request so that neither
        // misses its result.
        initTabs();
        configManager.registerOverrideConfigListener(this);
        configManager.registerOverrideConfigListener(weatherApp.getDataLayerAccessor());
        configManager.updateOverrideConfig();
    }

    /**
     * Fills the navigation bar with the config's tabs and goes to the first one unless one of them is in view.
     */
    private void initTabs() {
        final Tabs tabs = weatherApp.getSettingsAccessor().getTabs();
        final ScrollableNavigationBar navigationBar = (ScrollableNavigationBar) findViewById(R.id.navigation_bar);
        // The bar and the connector are both cleared, so only what this pass adds is used.
        navigationBar.resetTabs();
        alertIndicatorConnector = null;
        boolean isTabInView = false;
        for (Tab tab : tabs.values()) {
            // Every tab is checked, so a destination already in view survives a rebuild instead of
            // being replaced.
            isTabInView |= navigator.isDestinationActive(tab.getId());
            final ScrollableNavigationBar.TabIndicator indicator =
                    navigationBar.addTab(tab.getId(), tab.getTitle(), tab.getId() == ALERTS_TAB);
            // Each returned indicator gets a connector feeding it weather updates. If several are
            // returned, only the last one is kept.
            if (indicator != null) {
                alertIndicatorConnector = new WeatherUpdateConnector(
                        weatherApp.getDataLayerAccessor().getWeatherDataProvider(),
                        new AlertNotificationVisualizationManager(indicator));
            }
        }
        // For example, with tabs 1, 2 and 4 and destination 2 active, nothing moves. With none
        // active, the first key in the map's order is opened. An empty map opens nothing.
        if (!isTabInView && !tabs.isEmpty()) {
            navigator.navigateTo(tabs.keySet().iterator().next(), null);
        }
    }

    @Override
    public void onAppConfigUpdated(final SettingsAccessor settingsAccessor) {
        // The old connector is stopped here because initTabs drops the reference, and it could not
        // be stopped later.
        if (alertIndicatorConnector != null) {
            alertIndicatorConnector.stop();
        }
        initTabs();
        if (isStarted && alertIndicatorConnector != null) {
            alertIndicatorConnector.start();
        }
        // The menu lists the tabs, so it must be rebuilt from the new set.
        supportInvalidateOptionsMenu();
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
        // Analytics session, ads, connector and location listener are set up here and undone in
        // onStop in roughly reverse order.
        weatherApp.getAnalyticsProvider().onStartSession(this);
        adViewController.onStart();
        isStarted = true;
        if (alertIndicatorConnector != null) {
            alertIndicatorConnector.start();
        }
        getLocationManager().registerCurrentLocationChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The progress controller is published globally only while this activity is resumed, and
        // cleared in onPause.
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
        getLocationManager().unregisterCurrentLocationChangeListener(this);
        // The location listener is already unregistered, so no obtained or failed event would
        // close the dialog; it is closed here instead.
        hideLocationSearchDialog();
        isStarted = false;
        if (alertIndicatorConnector != null) {
            alertIndicatorConnector.stop();
        }
        adViewController.onStop();
        weatherApp.getAnalyticsProvider().onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only on the reset path, where registration never happened.
        if (configManager != null) {
            configManager.unregisterOverrideConfigListener(this);
        }
    }

    /**
     * Only the mobile-location search events matter to this screen.
     */
    @Override
    public void onCurrentLocationChanged(final Location location) {
    }

    @Override
    public void onHomeLocationChanged() {
    }

    /**
     * Shows the search for the current location until it ends; cancelling it brings the previous location back.
     */
    @Override
    public void onMobileLocationPreGet(final boolean needToInformUser) {
        // The dialog is indeterminate and cancelable. A second pre-get while it is up is ignored.
        if (needToInformUser && locationSearchDialog == null) {
            locationSearchDialog = ProgressDialog.show(this, null, getString(R.string.getting_current_location_mes),
                    true, true, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            // The field is cleared before cancelling, so if cancelling leads to a
                            // failed event, hideLocationSearchDialog finds nothing left to
                            // dismiss.
                            locationSearchDialog = null;
                            getLocationManager().cancelMobileLocationSearch();
                        }
                    });
        }
    }

    @Override
    public void onMobileLocationObtained(final boolean needToInformUser) {
        hideLocationSearchDialog();
    }

    @Override
    public void onMobileLocationFailedObtain(final boolean needToInformUser) {
        hideLocationSearchDialog();
        // Searches the user was not told about also fail silently.
        if (needToInformUser) {
            Toast.makeText(this, R.string.current_location_not_found_mes, Toast.LENGTH_SHORT).show();
        }
    }

    private void hideLocationSearchDialog() {
        if (locationSearchDialog != null) {
            locationSearchDialog.dismiss();
            locationSearchDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // A false result means the navigator had nothing to pop; the default then closes the
        // activity.
        if (!navigator.popBackStack()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        for (Tab tab : weatherApp.getSettingsAccessor().getTabs().values()) {
            // Each tab item uses the tab id as its item id, so selection passes it straight to
            // navigateTo.
            menu.add(Statics.MENU_GROUP_MODES, tab.getId(), Menu.NONE, tab.getTitle());
        }
        menu.add(Statics.MENU_GROUP_OTHER, MENU_ITEM_LOCATIONS, Menu.NONE, R.string.locations_title);
        menu.add(Statics.MENU_GROUP_OTHER, MENU_ITEM_SETTINGS, Menu.NONE, R.string.menu_option_settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The group is tested before the ids, so tab items win over the other entries.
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
        // Taken from the shared data layer on each call, not held by the activity.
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
