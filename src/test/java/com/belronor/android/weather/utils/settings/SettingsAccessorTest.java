/*
 * Tests SettingsAccessor against the shipped configuration, the default shared preferences and the
 * app-wide accessor held by WeatherApp. Some tests build a new SettingsAccessor after writing
 * preferences, because a new accessor reads preferences and config as it is built. Others change
 * the app's own accessor: they commit a preference and then call onPreferencesChanged with its
 * key, and check the values and broadcasts that follow. The last test parses a partial config into
 * the live accessor and checks that only the elements present are replaced.
 */
package com.belronor.android.weather.utils.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belronor.android.framework.settings.MRSSVideoSettings;
import com.belronor.android.framework.settings.helpers.AdvertisingType;
import com.belronor.android.framework.settings.helpers.SpeedUnit;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.settings.helpers.WarningTypeSelector;
import com.belronor.android.framework.ui.utils.StringsHelper;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.Statics;
import com.talvivan.android.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsAccessorTest {

    private WeatherApp app;

    /**
     * The default shared preferences are the store that both the accessor and the settings screens
     * read and write.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = (WeatherApp) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Preference keys are string resources, so the test looks them up the same way the app does.
     */
    private String key(int resId) {
        return app.getString(resId);
    }

    /** Job 1: the shipped app_config.xml and skin.xml, as the app loads them at start. */
    @Test
    public void loadsShippedConfiguration() {
        // The accessor the app built at start, reflecting the shipped files with no user
        // preferences set.
        SettingsAccessor settings = app.getSettingsAccessor();

        assertEquals("http://127.0.0.1:18080/services/200904-01/", settings.getServicesUrl());
        assertEquals("SERVICE_ID", settings.getServiceId());
        assertEquals("http://127.0.0.1:18080/tiles/en-us/", settings.getLayerTilesUrl());
        assertEquals("SHARED_KEY", settings.getTokenSharedKey());
        assertEquals("MEMBER_ID", settings.getTokenMemberId());
        // Copying the key set into a list checks the order of the tabs as well as which tabs are
        // present.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 10), new ArrayList<Integer>(settings.getTabs().keySet()));
        assertEquals("http://127.0.0.1:18080/feeds/blog.xml", settings.getTabs().get(10).getParameter("URL"));
        assertEquals(AdvertisingType.MADS, settings.getTabs().get(1).getAd().getType());
        assertEquals("publisher/secret", settings.getTabs().get(1).getAd().getId());
        assertNull(settings.getTabs().get(5).getAd());
        assertTrue(settings.isDisplayAlertData());

        assertEquals("hdRadarSmoothPaletteA", settings.getCurrentLayer().getUrl());
        assertEquals(179, settings.getCurrentLayer().getTransparency().getTransparencyValueActual());
        assertEquals(R.drawable.logo, settings.getCurrentLayer().getLogoNameResource());
        // Fifteen minutes is 900,000 ms.
        assertEquals(15 * 60 * 1000, settings.getPollingForLayerType("Temperature").getPollingIntervalInMilliseconds());
        // The overlays are expected in the order the config lists them.
        assertEquals(Arrays.asList(GeoDataType.WEATHER_ALERT, GeoDataType.EARTHQUAKE, GeoDataType.STORM_CELL,
                GeoDataType.HURRICANE), new ArrayList<GeoDataType>(settings.getOverlays().keySet()));
        assertEquals(5 * 60 * 1000, settings.getOverlays().get(GeoDataType.WEATHER_ALERT).getPolling()
                .getPollingIntervalInMilliseconds());
        // The weather alert overlay is on and has a category, while the earthquake overlay below
        // is off.
        assertTrue(settings.isOverlayEnabled(GeoDataType.WEATHER_ALERT));
        assertEquals("WatchWarningThunderstorm", settings.getCategoryFeatureId(GeoDataType.WEATHER_ALERT));
        assertFalse(settings.isOverlayEnabled(GeoDataType.EARTHQUAKE));
        assertEquals(12 * 60 * 60 * 1000L, settings.getAppSettings().getSponsorImageConfig().getPollingInterval());
        assertEquals(30 * 60 * 1000, settings.getMrssVideo().getPolling().getPollingIntervalInMilliseconds());
        assertEquals("file", settings.getUGCSettings().getPostKeyMapping().get("media").getPostKey());
        assertEquals(TemperatureUnit.F, settings.getCurrentTemperatureUnits());
        assertEquals(SpeedUnit.MPH, settings.getCurrentSpeedUnits());
        assertTrue(settings.isCompassEnabled());

        assertEquals("10001", settings.getDefaultLocationZipcode());
        SkinSettings skin = settings.getSkinSettings();
        assertEquals(R.drawable.background, skin.getBackgroundImageResource());
        assertEquals(255, skin.getBackgroundImageAlpha());
        assertNotNull(skin.getHourlyContentPanel().getStrokeColor());
        assertNotNull(skin.getHourlyContentPanel().getHourText().getCurrentTextFont());
        assertNotNull(skin.getHourlyHeaderPanel().getStrokeColor());
        assertNotNull(skin.getTenDayDetailView().getDetailLabelsTextFont());
        assertNotNull(skin.getVideoListView().getHeaderTextFont());
    }

    /** Job 1: the user's preferences take precedence over the config. */
    @Test
    public void preferencesTakePrecedenceOverConfig() {
        // Every preference is committed before the accessor is built. The earthquake overlay key
        // holds a boolean, while the weather alert key holds a category id string.
        prefs.edit().putString(key(R.string.temperature_units), "C")
                .putString(key(R.string.wind_speed_units), "KPH")
                .putString(key(R.string.map_layer_setting), "hdVisSatIRBlend")
                .putBoolean(key(R.string.show_compass), false)
                .putBoolean(SettingsAccessor.getOverlayPreferenceKey(GeoDataType.EARTHQUAKE), true)
                .putString(SettingsAccessor.getOverlayPreferenceKey(GeoDataType.WEATHER_ALERT), "WatchWarningFlood")
                .putString(key(R.string.sb_notification_alerts_pref_key), "CRITICAL")
                .putBoolean(key(R.string.sb_notification_vibro), false)
                .commit();

        // A new accessor is built because the app's accessor read its preferences earlier and
        // would not see these values.
        SettingsAccessor settings = new SettingsAccessor(app);

        assertEquals(TemperatureUnit.C, settings.getCurrentTemperatureUnits());
        assertEquals(SpeedUnit.KPH, settings.getCurrentSpeedUnits());
        assertEquals("hdVisSatIRBlend", settings.getCurrentLayer().getUrl());
        assertFalse(settings.isCompassEnabled());
        assertTrue(settings.isOverlayEnabled(GeoDataType.EARTHQUAKE));
        assertEquals("WatchWarningFlood", settings.getCategoryFeatureId(GeoDataType.WEATHER_ALERT));
        assertEquals("CRITICAL", settings.getWeatherAlertNotificationMode().name());
        assertFalse(settings.useNotificationVibro());
        // Sounds were not set, so they keep their default of on even though vibration was turned
        // off.
        assertTrue(settings.useNotificationSounds());
    }

    /** Job 3: the keys the settings screens write, as SettingsScreen hands them on. */
    @Test
    public void actsOnChangedPreferences() {
        // Works on the app's own accessor, since the formatting helpers used below read units
        // through it.
        SettingsAccessor settings = app.getSettingsAccessor();

        // Turning the status bar weather off sends ACTION_SB_DISABLED, and turning it back on
        // sends ACTION_SB_ENABLED.
        change(settings, prefs.edit().putBoolean(key(R.string.show_weather_in_sb), false), R.string.show_weather_in_sb);
        assertEquals(Arrays.asList(Statics.ACTION_SB_DISABLED), broadcasts());
        change(settings, prefs.edit().putBoolean(key(R.string.show_weather_in_sb), true), R.string.show_weather_in_sb);
        assertEquals(Arrays.asList(Statics.ACTION_SB_ENABLED), broadcasts());

        change(settings, prefs.edit().putString(key(R.string.temperature_units), "C"), R.string.temperature_units);
        assertEquals(TemperatureUnit.C, settings.getCurrentTemperatureUnits());
        // Given 70 °F and 21 °C, the helper picks the Celsius value once the unit is C.
        assertEquals("21°C", StringsHelper.getTemperatureString(app.getResources(), 70, 21, false));
        // broadcasts() cleared the queue after the previous check, so only the broadcast of the
        // unit change is seen here.
        assertEquals(Arrays.asList(Statics.ACTION_WIDGET_PREFERENCES_CHANGED), broadcasts());
        change(settings, prefs.edit().putString(key(R.string.wind_speed_units), "KPH"), R.string.wind_speed_units);
        // 10 mph is 16.09 km/h, which is shown as 16.
        assertEquals("16 km/h", StringsHelper.getSpeedString(app.getResources(), 10));

        change(settings, prefs.edit().putBoolean(key(R.string.show_compass), false), R.string.show_compass);
        assertFalse(settings.isCompassEnabled());

        change(settings, prefs.edit().putString(key(R.string.map_layer_setting), "Temperature"),
                R.string.map_layer_setting);
        assertEquals("Temperature", settings.getCurrentLayer().getUrl());
        // An empty layer choice leaves no current layer, while an unknown name falls back to the
        // first layer, as a later test shows.
        change(settings, prefs.edit().putString(key(R.string.map_layer_setting), ""), R.string.map_layer_setting);
        assertNull(settings.getCurrentLayer());

        // Overlay keys are built by the accessor and are not resources, so the change is committed
        // and passed on directly instead of through change().
        String stormCells = SettingsAccessor.getOverlayPreferenceKey(GeoDataType.STORM_CELL);
        prefs.edit().putBoolean(stormCells, true).commit();
        settings.onPreferencesChanged(prefs, stormCells);
        assertTrue(settings.isOverlayEnabled(GeoDataType.STORM_CELL));
        String alerts = SettingsAccessor.getOverlayPreferenceKey(GeoDataType.WEATHER_ALERT);
        // An empty category turns the alert overlay off and also clears its category id.
        prefs.edit().putString(alerts, "").commit();
        settings.onPreferencesChanged(prefs, alerts);
        assertFalse(settings.isOverlayEnabled(GeoDataType.WEATHER_ALERT));
        assertNull(settings.getCategoryFeatureId(GeoDataType.WEATHER_ALERT));
    }

    /**
     * The commit comes first so that the accessor reads the new value when it is told about the
     * key.
     */
    private void change(SettingsAccessor settings, SharedPreferences.Editor edit, int keyResId) {
        edit.commit();
        settings.onPreferencesChanged(prefs, key(keyResId));
    }

    /** The actions sent since the last call (their receivers run when the main looper idles). */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        // Clearing after each read keeps one check's broadcasts out of the next.
        shadowOf(app).clearBroadcastIntents();
        return actions;
    }

    /** The compass switch of the map is kept for the next start. */
    @Test
    public void compassSwitchIsPersisted() {
        // The setter writes the value through to preferences, so a fresh accessor reads it back as
        // off.
        app.getSettingsAccessor().setCompassEnabled(false);

        assertFalse(new SettingsAccessor(app).isCompassEnabled());
    }

    /** A chosen layer that the config no longer has falls back to the first layer. */
    @Test
    public void vanishedLayerFallsBackToFirst() {
        // A stored layer name that the config lacks is replaced by the config's first layer,
        // hdRadarSmoothPaletteA.
        prefs.edit().putString(key(R.string.map_layer_setting), "NoSuchLayer").commit();

        assertEquals("hdRadarSmoothPaletteA", new SettingsAccessor(app).getCurrentLayer().getUrl());
    }

    /** The default location and the warning styles always have an answer. */
    @Test
    public void defaultsAreNeverNull() {
        SettingsAccessor settings = app.getSettingsAccessor();
        // A default location with no zip code still gives the shipped zip code.
        settings.getSkinSettings().setDefaultLocation(new com.belronor.android.framework.settings.skins.Location(null));
        assertEquals("10001", settings.getDefaultLocationZipcode());

        // A known selector, W and FF, returns the very style object held by WnWStyleHolder; an
        // unknown one, S and HU, returns the default style.
        assertSame(WnWStyleHolder.styles.get(new WarningTypeSelector("W", "FF")),
                settings.getWarningStyle(new WarningTypeSelector("W", "FF")));
        assertSame(WnWStyleHolder.defaultStyle, settings.getWarningStyle(new WarningTypeSelector("S", "HU")));
    }

    /** A config parsed over the settings replaces only what it has; unchanged video settings stay equal. */
    @Test
    public void parsedConfigReplacesOnlyItsElements() throws Exception {
        SettingsAccessor settings = app.getSettingsAccessor();
        // Kept so the test can compare the video settings from before the parse with those after
        // it.
        MRSSVideoSettings before = settings.getMrssVideo();

        // The config holds only video and raster layer elements; everything else in the accessor
        // has to survive untouched.
        settings.updateAppConfig(new ByteArrayInputStream(("<Configuration><Videos><MRSS>"
                + "<URL>http://127.0.0.1:18080/feeds/videos.xml</URL><type>video/mp4</type>"
                + "<Polling units=\"minutes\">30</Polling><Brightcove><token></token></Brightcove></MRSS></Videos>"
                + "<RasterLayers><Layer><Url>Temperature</Url><Polling units=\"SECONDS\">-1</Polling>"
                + "<Transparency units=\"ALPHA\">300</Transparency></Layer></RasterLayers></Configuration>")
                .getBytes(StandardCharsets.UTF_8)));

        // The parse creates a new video settings object even though its values are equal to the
        // old one.
        assertTrue(before != settings.getMrssVideo() && before.equals(settings.getMrssVideo()));
        // The config had no service element, so the service id keeps its shipped value.
        assertEquals("SERVICE_ID", settings.getServiceId());
        // The parsed list holds only the Temperature layer, so it becomes the current layer.
        assertEquals("Temperature", settings.getCurrentLayer().getUrl());
        // A polling value of -1 seconds comes through as -1 rather than being scaled to -1000 ms.
        assertEquals(-1, settings.getPollingForLayerType("Temperature").getPollingIntervalInMilliseconds());
        // An ALPHA transparency of 300, above 255, gives an actual value of 0.
        assertEquals(0, settings.getCurrentLayer().getTransparency().getTransparencyValueActual());
    }
}
