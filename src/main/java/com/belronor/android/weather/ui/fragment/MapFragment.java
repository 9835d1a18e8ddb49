/*
 * Drives the map tab. initializeContent builds the map, its overlay controller and three overlays,
 * the buttons and a weather bar fed by WeatherUpdateConnector. onStart and onStop pair up to
 * register and release the location, sensor, geo-data and weather-bar listeners, and onStart also
 * resumes tile polling. onResume re-reads the layer from the settings. Hiding the tab suspends
 * tile polling and showing it resumes polling. The tiled overlay calls back into this fragment
 * with each new tile time and with update failures.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.settings.Layer;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.overlay.OverlayController;
import com.belronor.android.framework.ui.overlay.WSITiledOverlay;
import com.belronor.android.framework.ui.overlay.WeatherTileChangeListener;
import com.belronor.android.framework.ui.overlay.compass.WSICompassOverlay;
import com.belronor.android.framework.ui.overlay.geodata.GeoDataOverlay;
import com.belronor.android.framework.ui.utils.DateTimeHelper;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.controller.WeatherTileProvider;
import com.belronor.android.framework.wxdata.controller.helpers.LocationChangeListener;
import com.belronor.android.framework.wxdata.controller.helpers.UITileMode;
import com.belronor.android.framework.wxdata.geodata.controller.GeoDataManager;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.tiles.TileBindingService;
import com.belronor.android.weather.ui.viewadapter.WeatherUpdateConnector;
import com.belronor.android.weather.ui.viewadapter.weatherbar.MapWeatherBarAdapter;
import com.belronor.android.weather.utils.Statics;
import com.belronor.android.weather.utils.settings.SkinSettings;
import com.talvivan.android.weather.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The map tab: the map centred on the current location with the weather tiles of the layer chosen in the settings
 * (static, or looping while the looping button is on) and their time, the layer's legend (shown while the legend
 * button is on), the current location's pin with the compass, and the zoom controls. The looping and legend buttons
 * show only for a layer that loops or has a legend. The tiles are polled while the tab is in view.
 */
public class MapFragment extends TabFragment implements WeatherTileChangeListener {

    /**
     * Created in initializeContent and used by every later callback, so those callbacks need the
     * view to have been created first.
     */
    private WSIMapView mapView;

    /**
     * Added to the map's overlays; the tile, geo-data and compass overlays are added to it rather
     * than to the map directly.
     */
    private OverlayController overlayController;

    /**
     * Its mode (STATIC or ANIMATION) is the only record of whether looping is on; the looping
     * button's selected state mirrors it.
     */
    private WSITiledOverlay tiledOverlay;

    /**
     * Listens both to location changes and to the orientation sensor, and is registered in onStart
     * and unregistered in onStop.
     */
    private WSICompassOverlay compassOverlay;

    private GeoDataOverlay geoDataOverlay;

    private GeoDataManager geoDataManager;

    /**
     * Shared polling service; suspended whenever the tab is stopped or hidden.
     */
    private TileBindingService tileBindingService;

    private LocationManager locationManager;

    private TextView tileTimeView;

    private View loopingButton;

    /**
     * Its selected state records whether the legend is wanted, and updateLayerControls reads it
     * back.
     */
    private View legendButton;

    private ImageView legendImage;

    /**
     * Started in onStart and stopped in onStop, so the weather bar only updates while the tab is
     * started.
     */
    private WeatherUpdateConnector weatherBarUpdates;

    /**
     * Recentres the map on each new current location; the other callbacks are left empty.
     */
    private final LocationChangeListener mapCentering = new LocationChangeListener() {
        @Override
        public void onCurrentLocationChanged(Location location) {
            if (location != null) {
                // GeoPoint takes whole microdegrees, so degrees are scaled by a million and
                // truncated: a latitude of 51.5 becomes 51500000.
                mapView.animateTo(new GeoPoint((int) (location.getLatitude() * 1E6),
                        (int) (location.getLongitude() * 1E6)));
                // Asks the controller to redraw its overlays for the new centre.
                overlayController.invalidate();
            }
        }

        @Override
        public void onHomeLocationChanged() {
        }

        @Override
        public void onMobileLocationPreGet(boolean isMobileCurrent) {
        }

        @Override
        public void onMobileLocationObtained(boolean isMobileCurrent) {
        }

        @Override
        public void onMobileLocationFailedObtain(boolean isMobileCurrent) {
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.fragment_map;
    }

    @Override
    protected String getScreenName() {
        return "Map";
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        // These services come from the app's data layer, so onAttach (which sets weatherApp) must
        // have run before the view is built.
        locationManager = weatherApp.getDataLayerAccessor().getLocationManager();
        tileBindingService = weatherApp.getDataLayerAccessor().getTileBindingService();

        mapView = (WSIMapView) content.findViewById(R.id.mapview);
        mapView.setZoomLevel(Statics.DEFAULT_ZOOM_LEVEL);
        overlayController = new OverlayController(getActivity(), mapView);
        mapView.getOverlays().add(overlayController);
        // Passing this fragment as the listener is how onCurrentTileTimeChanged and
        // onTileUpdateFailed get called.
        tiledOverlay = new WSITiledOverlay(mapView, weatherApp.getSettingsAccessor(), new WeatherTileProvider(
                tileBindingService), this);
        overlayController.addOverlay(tiledOverlay);
        geoDataManager = weatherApp.getDataLayerAccessor().getGeoDataManager();
        geoDataOverlay = new GeoDataOverlay(mapView, getResources(), weatherApp.getSettingsAccessor(),
                componentsProvider.getNavigator());
        overlayController.addOverlay(geoDataOverlay);
        compassOverlay = new WSICompassOverlay(mapView, weatherApp.getSettingsAccessor(), locationManager);
        overlayController.addOverlay(compassOverlay);

        ZoomControls zoomControls = (ZoomControls) content.findViewById(R.id.zoom_controls);
        // The zoom buttons act through the controller instead of the map view.
        zoomControls.setOnZoomInClickListener(overlayController.getZoomIn());
        zoomControls.setOnZoomOutClickListener(overlayController.getZoomOut());

        tileTimeView = (TextView) content.findViewById(R.id.current_time_lable);
        loopingButton = content.findViewById(R.id.looping_button);
        loopingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the mode is not ANIMATION, a tap switches to ANIMATION and selects the
                // button; from ANIMATION it switches back to STATIC and deselects the button.
                boolean looping = tiledOverlay.getMode() != UITileMode.ANIMATION;
                tiledOverlay.setMode(looping ? UITileMode.ANIMATION : UITileMode.STATIC);
                v.setSelected(looping);
            }
        });
        legendImage = (ImageView) content.findViewById(R.id.legend_image);
        legendButton = content.findViewById(R.id.legend_button);
        legendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection flips first, and the legend's visibility is then read from the new
                // state.
                v.setSelected(!v.isSelected());
                legendImage.setVisibility(v.isSelected() ? View.VISIBLE : View.GONE);
            }
        });

        final SkinSettings skin = weatherApp.getSettingsAccessor().getSkinSettings();
        final View weatherBar = content.findViewById(R.id.weather_bar);
        // The number of day slots the bar fills is the child count of weather_bar_days, so the
        // layout decides how many days show.
        weatherBarUpdates = new WeatherUpdateConnector(weatherApp.getDataLayerAccessor().getWeatherDataProvider(),
                new MapWeatherBarAdapter(weatherBar, skin.getCurrentCondition(), skin.getCurrentConditionTitle(),
                        skin.getWeatherPanel(), skin.getTempLimitMin(), skin.getTempLimitMax(), skin.getDayOfWeekText(),
                        ((ViewGroup) weatherBar.findViewById(R.id.weather_bar_days)).getChildCount(),
                        componentsProvider.getNavigator()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in reverse order in onStop, so no callback
        // reaches the map after the tab stops.
        locationManager.registerCurrentLocationChangeListener(mapCentering, true);
        locationManager.registerCurrentLocationChangeListener(compassOverlay, true);
        SensorManager sensors = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // The compass overlay takes orientation readings at the UI sensor rate until onStop
        // unregisters it.
        sensors.registerListener(compassOverlay, sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
        // The geo-data configuration is refreshed before the overlay starts listening.
        geoDataManager.updateOverlaysConfiguration();
        geoDataManager.registerListener(geoDataOverlay);
        weatherBarUpdates.start();
        // A tab started while hidden leaves polling off until onHiddenChanged reports it shown.
        if (!isHidden()) {
            tileBindingService.resumePolling();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a layer changed on the settings screen takes effect when the
        // map comes back.
        tiledOverlay.updateLayerFromSettings();
        updateLayerControls();
    }

    /**
     * Shows the looping and legend buttons for the layer chosen in the settings, and its legend: the one in the
     * temperature unit chosen for a layer whose legend depends on it. A layer without a loop shows its static tiles.
     */
    private void updateLayerControls() {
        // A null layer ("None" in the settings) hides both buttons and the legend.
        Layer layer = weatherApp.getSettingsAccessor().getCurrentLayer();
        boolean showLegend = layer != null && layer.isShowLegend();
        boolean showLoop = layer != null && layer.isShowLoop();
        loopingButton.setVisibility(showLoop ? View.VISIBLE : View.GONE);
        // Leaving a looping layer forces static tiles and deselects the button, so a later looping
        // layer starts static.
        if (!showLoop) {
            tiledOverlay.setMode(UITileMode.STATIC);
            loopingButton.setSelected(false);
        }
        legendButton.setVisibility(showLegend ? View.VISIBLE : View.GONE);
        // The legend shows only if the layer has one and the legend button is still selected; that
        // selection survives layer changes.
        legendImage.setVisibility(showLegend && legendButton.isSelected() ? View.VISIBLE : View.GONE);
        if (showLegend) {
            // For a layer whose legend depends on units, the temperature unit's enum name picks
            // the image variant; any other layer passes null.
            String units = layer.isUnitDependentImage()
                    ? weatherApp.getSettingsAccessor().getCurrentTemperatureUnits().name() : null;
            // The legend image's base name is resolved to a drawable id, with -1 as the fallback
            // id.
            legendImage.setImageResource(ResourceUtils.getDrawableId(
                    ResourceUtils.getResourceBaseName(layer.getLegendImageName(units)), -1));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Polling follows visibility, so a tab hidden behind another screen stops fetching tiles.
        if (hidden) {
            tileBindingService.suspendPolling();
        } else {
            tileBindingService.resumePolling();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes onStart: polling, the weather bar, the geo-data listener, the sensor and both
        // location listeners.
        tileBindingService.suspendPolling();
        weatherBarUpdates.stop();
        geoDataManager.unregisterListener(geoDataOverlay);
        ((SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(compassOverlay);
        locationManager.unregisterCurrentLocationChangeListener(compassOverlay);
        locationManager.unregisterCurrentLocationChangeListener(mapCentering);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the tiled overlay with the view; onCreateView builds a new overlay next time.
        tiledOverlay.cleanUp();
    }

    @Override
    public void onCurrentTileTimeChanged(long tileTime) {
        // The pattern is chosen between the 12-hour and 24-hour string resources, and a new
        // formatter is made for each tile time.
        SimpleDateFormat format = new SimpleDateFormat(DateTimeHelper.chooseFormat(
                R.string.map_tile_timestamp_pattern, R.string.map_tile_timestamp_pattern_h24, getActivity()));
        // The tile time is taken as milliseconds since the epoch.
        tileTimeView.setText(format.format(new Date(tileTime)));
    }

    @Override
    public void onTileUpdateFailed() {
        // A short toast on each failed tile update; the map keeps whatever it already shows.
        Toast.makeText(getActivity(), R.string.failed_get_weather_tiles_mes, Toast.LENGTH_SHORT).show();
    }
}
