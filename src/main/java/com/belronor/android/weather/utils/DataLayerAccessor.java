package com.belronor.android.weather.utils;

import android.preference.PreferenceManager;

import com.belronor.android.framework.settings.ConfigurationManager;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.controller.SponsorImageController;
import com.belronor.android.framework.wxdata.controller.WeatherForecastDataProvider;
import com.belronor.android.framework.wxdata.geodata.controller.GeoDataManager;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.tiles.TileBindingService;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.settings.SettingsAccessor;
import com.belronor.android.weather.weatherwidget.helpers.WeatherDataServiceHelper;

/**
 * Builds and holds the data layer from the app's settings: the weather provider, the sponsor image and the location
 * manager. The location manager is built when it is first asked for (it needs the station, which the first start
 * may still have to choose); the weather provider and the data service helper then follow its current location.
 * Weather alerts are asked for while the settings have the alerts tab, also after an override config update.
 */
public class DataLayerAccessor implements ConfigurationManager.OverrideConfigUpdateListener {

    private final WeatherApp weatherApp;

    private final SettingsAccessor settings;

    private final WeatherForecastDataProvider weatherDataProvider;

    private final SponsorImageController sponsorImageController;

    private LocationManager locationManager;

    private WeatherDataServiceHelper weatherDataServiceHelper;

    private GeoDataManager geoDataManager;

    private TileBindingService tileBindingService;

    public DataLayerAccessor(final WeatherApp weatherApp) {
        this.weatherApp = weatherApp;
        this.settings = weatherApp.getSettingsAccessor();
        weatherDataProvider = new WeatherForecastDataProvider(settings);
        // The alert setting is set again on each override config update.
        weatherDataProvider.setDownloadWeatherAlertData(settings.isDisplayAlertData());
        sponsorImageController = new SponsorImageController(settings.getAppSettings().getSponsorImageConfig());
    }

    /**
     * Synchronized, so callers on different threads get one and the same manager.
     */
    public synchronized LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = new LocationManager(weatherApp, PreferenceManager.getDefaultSharedPreferences(weatherApp),
                    settings, Statics.TIME_TO_CACHE_MOBILE_LOCATION);
            // The helper is replaced together with the manager and follows only that manager.
            weatherDataServiceHelper = new WeatherDataServiceHelper(weatherApp, locationManager);
            locationManager.registerCurrentLocationChangeListener(weatherDataServiceHelper);
            locationManager.registerCurrentLocationChangeListener(weatherDataProvider, true);
        }
        return locationManager;
    }

    /**
     * Loads the locations again, as at the first start, for the station chosen after a reset: a new location manager,
     * followed by the data service helper and the weather provider, replaces the one of the former station. Its home
     * location is announced here when it loads at once; when it has to resolve a default first, it announces it.
     */
    public synchronized void reloadLocations() {
        if (locationManager != null) {
            // Clearing makes getLocationManager build a new manager and a new helper. Before the
            // first build, nothing happens here.
            locationManager = null;
            if (getLocationManager().isInitialized()) {
                weatherDataServiceHelper.onHomeLocationChanged();
            }
        }
    }

    /**
     * @return the manager of the map's geo data, built and initialized from the settings when first asked for
     */
    public synchronized GeoDataManager getGeoDataManager() {
        if (geoDataManager == null) {
            geoDataManager = new GeoDataManager(settings, weatherApp);
            // Initialized once, under the same lock as the build.
            geoDataManager.init();
        }
        return geoDataManager;
    }

    /**
     * @return the service that downloads, caches and polls the map's weather tiles, built when first asked for
     */
    public synchronized TileBindingService getTileBindingService() {
        if (tileBindingService == null) {
            tileBindingService = new TileBindingService(settings, weatherApp);
        }
        return tileBindingService;
    }

    @Override
    public void onAppConfigUpdated(final SettingsAccessor settingsAccessor) {
        // Only the alert setting follows a config update; the sponsor image keeps the config it
        // was built with.
        weatherDataProvider.setDownloadWeatherAlertData(settingsAccessor.isDisplayAlertData());
    }

    public WeatherForecastDataProvider getWeatherDataProvider() {
        return weatherDataProvider;
    }

    public SponsorImageController getSponsorImageController() {
        return sponsorImageController;
    }

    /**
     * Adds a location found by the search to the saved locations.
     */
    public void addNewLocation(final Location location) {
        // Builds the location manager first if it has not been built yet.
        final LocationManager manager = getLocationManager();
        manager.getLocationHolder().addLocation(location);
        manager.setChanged();
    }
}
