/*
 * Loads both raw configs once at construction into its own AppSettings and SkinSettings. From
 * those and the default SharedPreferences it derives cached values: the compass flag, the current
 * map layer, the temperature and speed units, and the enabled overlays. loadPreferences fills
 * every cache and runs after each config parse, while onPreferencesChanged refreshes only the
 * cache that a changed key belongs to and sends the matching broadcast. Most other getters pass
 * config values through, and the notification getters read the preferences on every call.
 */
package com.belronor.android.weather.utils.settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belronor.android.framework.settings.GeoOverlay;
import com.belronor.android.framework.settings.Layer;
import com.belronor.android.framework.settings.LoopingRestrictions;
import com.belronor.android.framework.settings.MRSSVideoSettings;
import com.belronor.android.framework.settings.OverlayCategory;
import com.belronor.android.framework.settings.Polling;
import com.belronor.android.framework.settings.RasterLayers;
import com.belronor.android.framework.settings.Tabs;
import com.belronor.android.framework.settings.UGCSettings;
import com.belronor.android.framework.settings.helpers.SpeedUnit;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.settings.helpers.WarningStyle;
import com.belronor.android.framework.settings.helpers.WarningTypeSelector;
import com.belronor.android.framework.settings.helpers.WeatherAlertNotificationMode;
import com.belronor.android.framework.settings.skins.Location;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.ui.utils.StringsHelper;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.belronor.android.weather.utils.Statics;
import com.talvivan.android.weather.R;

/**
 * The app's settings: app_config.xml and skin.xml (and the override config parsed over the first),
 * with the user's preferences on top. The preferences that the settings screens write are cached
 * here and re-read by onPreferencesChanged.
 */
public class SettingsAccessor implements UISettings, WxDataSettings {

    /**
     * Tab id that isDisplayAlertData looks up; MainNavigator also builds the alerts list for
     * destination 4.
     */
    private static final int ALERTS_TAB_ID = 4;

    private final Context context;

    private final SharedPreferences prefs;

    private final AppSettings appSettings = new AppSettings();

    private final SkinSettings skinSettings = new SkinSettings();

    /**
     * Each cached field is volatile and replaced by one assignment, so a thread calling a getter
     * sees either the old or the new value without locking.
     */
    private volatile boolean compassEnabled;

    private volatile Layer currentLayer;

    private volatile TemperatureUnit temperatureUnit;

    private volatile SpeedUnit speedUnit;

    /**
     * The enabled overlays and their feature ids (for a category-based overlay, the chosen one's).
     */
    private volatile Map<GeoDataType, String> enabledOverlays;

    public SettingsAccessor(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held for the accessor's lifetime.
        this.context = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // If either config fails to open, parse or close, construction ends with
        // IllegalStateException and no object is produced.
        try {
            InputStream appConfig = this.context.getResources().openRawResource(R.raw.app_config);
            try {
                // The finally blocks close each stream even when its parser throws; skin.xml is
                // opened only after app_config.xml has parsed without error.
                new AppConfigParser(appSettings).parseConfigFile(appConfig);
            } finally {
                appConfig.close();
            }
            InputStream skin = this.context.getResources().openRawResource(R.raw.skin);
            try {
                new SkinParser(skinSettings).parse(skin);
            } finally {
                skin.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("configuration can't be read", e);
        } catch (SAXException e) {
            throw new IllegalStateException("configuration can't be read", e);
        }
        // Runs last because the unit fallbacks, the layer and the overlays all read appSettings,
        // which is filled only by this point.
        loadPreferences();
    }

    /**
     * Parses a config over the app's settings; only the elements it has replace values.
     */
    public void updateAppConfig(InputStream config) throws IOException, SAXException {
        // The finally reloads the caches even when the parse throws partway, so they match
        // whatever the parser set before failing; the exception still reaches the caller.
        try {
            new AppConfigParser(appSettings).parseConfigFile(config);
        } finally {
            loadPreferences();
        }
    }

    /**
     * Acts on a preference that the settings screens changed.
     */
    public void onPreferencesChanged(SharedPreferences sharedPreferences, String key) {
        // Returning on null also keeps the key.equals calls below from throwing.
        if (key == null) {
            return;
        }
        // The broadcast follows the stored boolean with a default of true, so a removed value
        // sends ACTION_SB_ENABLED.
        if (key.equals(context.getString(R.string.show_weather_in_sb))) {
            context.sendBroadcast(new Intent(sharedPreferences.getBoolean(key, true)
                    ? Statics.ACTION_SB_ENABLED : Statics.ACTION_SB_DISABLED));
        } else if (key.equals(context.getString(R.string.temperature_units))) {
            // Both units reload whichever one changed; only a temperature change sends
            // ACTION_WIDGET_PREFERENCES_CHANGED, and a wind change sends nothing.
            loadUnits();
            context.sendBroadcast(new Intent(Statics.ACTION_WIDGET_PREFERENCES_CHANGED));
        } else if (key.equals(context.getString(R.string.wind_speed_units))) {
            loadUnits();
        } else if (key.equals(context.getString(R.string.show_compass))) {
            compassEnabled = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(context.getString(R.string.map_layer_setting))) {
            currentLayer = loadCurrentLayer();
        } else if (key.startsWith(Statics.OVERLAY_NAME_PREFIX)) {
            loadOverlays();
        }
    }

    /**
     * @return the preference key of the overlay: a boolean (on/off) for an overlay without
     *         categories, the feature id of the chosen category ("" for none) for one with them
     */
    public static String getOverlayPreferenceKey(GeoDataType type) {
        // Both kinds of overlay share this key but store different types, so a value whose type
        // does not match getType().isCategoryBased() makes SharedPreferences throw
        // ClassCastException in loadOverlays.
        return Statics.OVERLAY_NAME_PREFIX + type.getTitle();
    }

    private void loadPreferences() {
        // The compass counts as on when the preference was never written.
        compassEnabled = prefs.getBoolean(context.getString(R.string.show_compass), true);
        currentLayer = loadCurrentLayer();
        loadUnits();
        loadOverlays();
    }

    private void loadUnits() {
        // Each unit is resolved from the preference, then the config, then F or MPH. With no
        // stored preference and no config units, the result is TemperatureUnit.F and
        // SpeedUnit.MPH.
        TemperatureUnit temperature = TemperatureUnit.getUnitFromStringByKey(context,
                prefs.getString(context.getString(R.string.temperature_units), null));
        if (temperature == null) {
            temperature = appSettings.getTemperatureUnit() != null ? appSettings.getTemperatureUnit() : TemperatureUnit.F;
        }
        SpeedUnit speed = SpeedUnit.getUnitFromStringByKey(context,
                prefs.getString(context.getString(R.string.wind_speed_units), null));
        if (speed == null) {
            speed = appSettings.getWindUnit() != null ? appSettings.getWindUnit() : SpeedUnit.MPH;
        }
        // Both fields are set before StringsHelper gets the same pair, so the unit getters already
        // return what it was given.
        temperatureUnit = temperature;
        speedUnit = speed;
        StringsHelper.setUnits(temperature, speed);
    }

    /**
     * @return the layer chosen in preferences ("" chooses none), the first layer when none was
     *         chosen or the chosen one is gone
     */
    private Layer loadCurrentLayer() {
        RasterLayers layers = appSettings.getLayers();
        String url = prefs.getString(context.getString(R.string.map_layer_setting), null);
        // A missing preference (null) is not caught here and still goes to getLayerByUrl.
        if (layers == null || "".equals(url)) {
            return null;
        }
        Layer layer = layers.getLayerByUrl(url);
        // With an empty layer list and no match, the result is null, because there is no first
        // layer to fall back to.
        return layer != null || layers.isEmpty() ? layer : layers.get(0);
    }

    private void loadOverlays() {
        // The map is built locally and published by one assignment at the end, so isOverlayEnabled
        // never sees a half-filled map.
        Map<GeoDataType, String> enabled = new HashMap<GeoDataType, String>();
        if (appSettings.getOverlays() != null) {
            for (GeoOverlay overlay : appSettings.getOverlays().values()) {
                String key = getOverlayPreferenceKey(overlay.getType());
                String featureId;
                if (overlay.getType().isCategoryBased()) {
                    featureId = prefs.getString(key, overlay.isOnByDefault() ? getDefaultCategory(overlay) : "");
                } else {
                    // Example: a non-category overlay that is on by default and has no stored
                    // value gets its type's title and is enabled; a stored false gives "" and
                    // leaves it out.
                    featureId = prefs.getBoolean(key, overlay.isOnByDefault()) ? overlay.getType().getTitle() : "";
                }
                // An empty id means disabled, so a category-based overlay that is on by default,
                // but has no default category, still ends up off.
                if (featureId.length() > 0) {
                    enabled.put(overlay.getType(), featureId);
                }
            }
        }
        enabledOverlays = enabled;
    }

    private String getDefaultCategory(GeoOverlay overlay) {
        // The first category in iteration order that is on by default and has a feature id wins.
        for (OverlayCategory category : overlay.getCategories()) {
            if (category.onByDefault && category.featureId != null) {
                return category.featureId;
            }
        }
        return "";
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public SkinSettings getSkinSettings() {
        return skinSettings;
    }

    @Override
    public WarningStyle getWarningStyle(WarningTypeSelector selector) {
        // Selectors without their own style share WnWStyleHolder.defaultStyle.
        WarningStyle style = WnWStyleHolder.styles.get(selector);
        return style != null ? style : WnWStyleHolder.defaultStyle;
    }

    @Override
    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        // The cache changes at once, while apply() writes to storage asynchronously.
        compassEnabled = enabled;
        prefs.edit().putBoolean(context.getString(R.string.show_compass), enabled).apply();
    }

    @Override
    public Layer getCurrentLayer() {
        return currentLayer;
    }

    @Override
    public String getServicesUrl() {
        return appSettings.getServicesUrl();
    }

    @Override
    public String getServiceId() {
        return appSettings.getServiceId();
    }

    @Override
    public Context getAppContext() {
        return context;
    }

    @Override
    public Tabs getTabs() {
        return appSettings.getTabs();
    }

    @Override
    public Map<GeoDataType, GeoOverlay> getOverlays() {
        return appSettings.getOverlays();
    }

    @Override
    public boolean isOverlayEnabled(GeoDataType type) {
        // enabledOverlays is assigned during construction through loadPreferences, so it is never
        // null here.
        return enabledOverlays.containsKey(type);
    }

    @Override
    public String getCategoryFeatureId(GeoDataType type) {
        // Returns null for a disabled overlay; for an enabled non-category overlay the value is
        // its type's title, not a category id.
        return enabledOverlays.get(type);
    }

    @Override
    public Polling getPollingForLayerType(String layerType) {
        // The layer type is looked up through getLayerByUrl; no layers or no match gives null.
        Layer layer = appSettings.getLayers() == null ? null : appSettings.getLayers().getLayerByUrl(layerType);
        return layer == null ? null : layer.getPolling();
    }

    @Override
    public String getDefaultLocationZipcode() {
        Location location = skinSettings.getDefaultLocation();
        // The skin's zip code wins; a missing location or zip code falls back to the framework's
        // default location.
        if (location != null && location.getZipcode() != null) {
            return location.getZipcode();
        }
        // Fully qualified because the imported Statics is this app's class with the same simple
        // name.
        return com.belronor.android.framework.wxdata.utils.Statics.getDefaultLocation().getZipCode();
    }

    @Override
    public String getLayerTilesUrl() {
        return appSettings.getLayerTilesUrl();
    }

    @Override
    public String getTokenSharedKey() {
        return appSettings.getTokenSharedKey();
    }

    @Override
    public String getTokenMemberId() {
        return appSettings.getTokenMemberId();
    }

    @Override
    public LoopingRestrictions getLoopingRestrictions() {
        return appSettings.getLoopingRestrictions();
    }

    /**
     * @return the upload settings, or null when the config has none (no uploads)
     */
    public UGCSettings getUGCSettings() {
        return appSettings.getUgcSettings();
    }

    public MRSSVideoSettings getMrssVideo() {
        return appSettings.getMrssVideo();
    }

    public boolean isUseShortPhrase() {
        return appSettings.isUseShortPhrase();
    }

    public TemperatureUnit getCurrentTemperatureUnits() {
        return temperatureUnit;
    }

    public SpeedUnit getCurrentSpeedUnits() {
        return speedUnit;
    }

    public WeatherAlertNotificationMode getWeatherAlertNotificationMode() {
        String mode = prefs.getString(context.getString(R.string.sb_notification_alerts_pref_key), null);
        // Only the exact name "CRITICAL" selects CRITICAL; an unset or any other value gives ALL.
        return WeatherAlertNotificationMode.CRITICAL.name().equals(mode)
                ? WeatherAlertNotificationMode.CRITICAL : WeatherAlertNotificationMode.ALL;
    }

    /**
     * @return true when the app shows weather alerts (its config has the alerts tab)
     */
    public boolean isDisplayAlertData() {
        // Null tabs, or tabs without id 4, mean no alert data.
        return getTabs() != null && getTabs().get(ALERTS_TAB_ID) != null;
    }

    public boolean useNotificationSounds() {
        // Each notification option defaults to true when unset and is read on every call, not
        // cached.
        return prefs.getBoolean(context.getString(R.string.sb_notification_sound), true);
    }

    public boolean useNotificationLedLights() {
        return prefs.getBoolean(context.getString(R.string.sb_notification_led_lights), true);
    }

    public boolean useNotificationVibro() {
        return prefs.getBoolean(context.getString(R.string.sb_notification_vibro), true);
    }
}
