package com.belronor.android.framework.ui.overlay.geodata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.settings.helpers.WarningTypeSelector;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.overlay.OverlayController;
import com.belronor.android.framework.ui.overlay.item.StormCellItem;
import com.belronor.android.framework.ui.overlay.item.hurricane.HurricaneItem;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.ui.utils.StringsHelper;
import com.belronor.android.framework.wxdata.controller.helpers.GeoDataUpdateListener;
import com.belronor.android.framework.wxdata.geodata.controller.WatchWarningBoxUtilService;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.items.earthquakes.Earthquake;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.Hurricane;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricaneTrack;
import com.belronor.android.framework.wxdata.geodata.items.stormcells.StormCell;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBoxCollection;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.InitializationGuardian;
import com.belronor.android.weather.utils.settings.SettingsAccessor;
import com.google.android.maps.GeoPoint;
import com.talvivan.android.weather.R;

import standin.StandInServer;

/**
 * The geo overlays of the map tab, as MapFragment joins GeoDataManager and GeoDataOverlay, with the stand-in's geo data
 * (stubs/standin/data/geo_*.xml). The weather layer is off, so the map shows its plain background under the items; the
 * points looked at lie clear of the map's buttons and weather bar.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoDataOverlayTest {

    private static final long TIMEOUT = 20000;

    /**
     * The map's plain background, seen where no item draws, because setUp turns the weather layer
     * off.
     */
    private static final int BACKGROUND = Color.rgb(0xB8, 0xC8, 0xD0);

    private WeatherApp app;

    private ActivityController<MasterActivity> controller;

    private MasterActivity master;

    private WSIMapView map;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = (WeatherApp) RuntimeEnvironment.getApplication();
        // the host binds the watch/warning service, as Android would
        Intent bind = new Intent("com.talvivan.android.weather.GET_WATCH_WARNING_DATA").setPackage(app.getPackageName());
        // Robolectric hands this binder to any bindService call with this intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, WatchWarningBoxUtilService.class),
                Robolectric.setupService(WatchWarningBoxUtilService.class).onBind(bind));
        // An empty map layer turns the weather layer off, so pixel checks can compare against
        // BACKGROUND.
        setPreference(app.getString(R.string.map_layer_setting), "");
    }

    private void setPreference(String key, Object value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if (value instanceof Boolean) {
            prefs.edit().putBoolean(key, (Boolean) value).commit();
        } else {
            prefs.edit().putString(key, (String) value).commit();
        }
        // Makes the settings accessor take up the change at once.
        app.getSettingsAccessor().onPreferencesChanged(prefs, key);
    }

    /** Turns an overlay on or off as the map settings do: a feature id chooses a weather-alert category. */
    private void setOverlay(GeoDataType type, String featureId) {
        // Category-based types store the category id as a string, "" when off. Other types store a
        // boolean: "on" stores true, null stores false.
        setPreference(SettingsAccessor.getOverlayPreferenceKey(type),
                type.isCategoryBased() ? (featureId == null ? "" : featureId) : (Object) (featureId != null));
    }

    /** Opens the main screen on the map tab, centred on the current location. */
    private void openMap() throws Exception {
        InitializationGuardian guardian = app.getInitGuardian();
        // The station has to be set, as by the splash screen, before the main screen opens.
        guardian.setStation(guardian.getStations().get(0));
        controller = Robolectric.buildActivity(MasterActivity.class).setup();
        master = controller.get();
        map = (WSIMapView) master.findViewById(R.id.mapview);
        // Centre latitude in microdegrees, within 100000 (0.1 degree) of 40.71, the current
        // location's.
        await(() -> Math.abs(map.getMapCenter().getLatitudeE6() - 40710000) < 100000);
    }

    /** Moves the map to the point and zooms it as the zoom buttons do. */
    private void show(double lat, double lon, int zoom) throws Exception {
        // The first overlay is the OverlayController, which owns the zoom buttons.
        OverlayController overlays = (OverlayController) map.getOverlays().get(0);
        map.getController().setCenter(point(lat, lon));
        // Zooms one level per click and settles after each, so every zoom animation ends before
        // the next one starts.
        while (map.getZoomLevel() != zoom) {
            (map.getZoomLevel() < zoom ? overlays.getZoomIn() : overlays.getZoomOut()).onClick(map);
            settle();
        }
        // Redraws the overlays at the final zoom.
        overlays.invalidate();
        settle();
    }

    /** Lets the screen's animations (a zoom, a tap's confirmation) run to their end on the main looper's clock. */
    private void settle() {
        // Four steps of 200 ms, 800 ms in all, drawing after each so frames keep being produced.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            MainLooper.draw(master);
        }
    }

    private static GeoPoint point(double lat, double lon) {
        // GeoPoint takes microdegrees: 34.1997 becomes 34199700. Rounding rather than truncating
        // keeps floating-point error from losing a unit.
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    private Point onScreen(double lat, double lon) {
        // Projected pixels are relative to the map view. Adding the view's window offset makes
        // them match the whole-screen frame that pixel() reads.
        Point p = map.getProjection().toPixels(point(lat, lon), null);
        int[] location = new int[2];
        map.getLocationInWindow(location);
        p.offset(location[0], location[1]);
        return p;
    }

    /** The colour shown at the point, dx/dy pixels away. */
    private int pixel(double lat, double lon, int dx, int dy) {
        Point p = onScreen(lat, lon);
        return MainLooper.draw(master).getPixel(p.x + dx, p.y + dy);
    }

    private int iconColor(int drawableId) {
        Bitmap icon = BitmapFactory.decodeResource(app.getResources(), drawableId);
        // The icon's centre pixel stands for its colour, as map checks look at an item's centre.
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    private static boolean near(int expected, int actual) {
        // Each channel may differ by at most 7, so blended fills that are off by rounding still
        // match.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 8 && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
    }

    private void await(Callable<Boolean> condition) throws Exception {
        assertTrue(MainLooper.runUntil(master, condition, TIMEOUT));
    }

    /** Taps the map at the point as a finger would, and lets the tap be confirmed. */
    private void tap(double lat, double lon) throws Exception {
        // No window offset here, because touch events go to the map view in its own coordinates.
        Point p = map.getProjection().toPixels(point(lat, lon), null);
        long time = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // Down and up at the same point, 60 ms apart: a tap, not a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, p.x, p.y, 0));
        settle();
    }

    private String calloutTitle() {
        return ((TextView) master.findViewById(R.id.geo_callout_title)).getText().toString();
    }

    /** The texts of the callout's rows. */
    private List<String> calloutRows(int textId) {
        ListView list = (ListView) master.findViewById(R.id.geo_callout_content);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built through the adapter, so their text can be read even if the list
            // hasn't laid them out.
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /**
     * Earthquakes show in the colour of their age and the size of their magnitude; near ones come apart as the map
     * zooms in (the strongest shows first); a tap opens the callout with magnitude, region, date and time.
     */
    @Test
    public void earthquakes() throws Exception {
        setOverlay(GeoDataType.WEATHER_ALERT, null);
        setOverlay(GeoDataType.EARTHQUAKE, "on");
        openMap();
        // 9 hours old: the second age
        await(() -> pixel(40.905, -74.212, 0, 0) == iconColor(R.drawable.earthquake_date2));

        show(34.1997, -117.45, 12);
        // At zoom 12 the clustered quakes come apart into separate icons.
        await(() -> pixel(34.213, -117.486, 0, 0) == iconColor(R.drawable.earthquake_date1));
        assertEquals(iconColor(R.drawable.earthquake_date2), pixel(34.227, -117.501, 0, 0));
        // M 4.6 and M 2.1, both of the first hour
        assertEquals(iconColor(R.drawable.earthquake_date1), pixel(34.213, -117.486, 18, 0));
        assertEquals(iconColor(R.drawable.earthquake_date1), pixel(34.198, -117.472, 0, 0));
        // 18 pixels out is still inside the M 4.6 icon but outside the M 2.1 one: icon size
        // follows magnitude.
        assertNotEquals(iconColor(R.drawable.earthquake_date1), pixel(34.198, -117.472, 18, 0));

        show(34.213, -117.486, 10);
        // The same tap point gives one callout row at zoom 10 and two at zoom 11.
        tap(34.22, -117.4935);
        assertEquals(app.getString(R.string.geo_callout_earthquake_title), calloutTitle());
        List<String> rows = calloutRows(R.id.geo_callout_text);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Magnitude: 4.60\nRegion: Southern California\nDate: "));
        assertTrue(rows.get(0), rows.get(0).contains("\nTime: "));

        // Closes the callout before the next tap.
        master.getNavigator().popBackStack();
        show(34.213, -117.486, 11);
        tap(34.22, -117.4935);
        rows = calloutRows(R.id.geo_callout_text);
        assertEquals(2, rows.size());
        assertTrue(rows.get(1), rows.get(1).startsWith("Magnitude: 3.20"));
    }

    /**
     * Storm cells show the icon of their severity, an arrow of their motion at low zoom and a cone at high zoom; the
     * callout tells their speed and direction.
     */
    @Test
    public void stormCells() throws Exception {
        setOverlay(GeoDataType.WEATHER_ALERT, null);
        setOverlay(GeoDataType.STORM_CELL, "on");
        openMap();
        show(35.8, -96.8, 6);
        // the pins' lower halves (their motion starts from their centres)
        await(() -> pixel(35.467, -97.516, 0, 8) == iconColor(R.drawable.tvs_new));
        assertEquals(iconColor(R.drawable.hail_new), pixel(36.154, -95.993, 0, 8));
        // moving 70 degrees: the arrow points east-north-east
        assertEquals(StormCellItem.getStormCellColor(3), pixel(36.154, -95.993, 23, -9));

        show(35.467, -97.516, 8);
        assertEquals(iconColor(R.drawable.meso_new), pixel(35.712, -97.204, 0, 8));
        // moving 60 degrees at 35 mph: the cone opens around 330 degrees on the canvas
        double radius = 35 * ServiceUtils.getPixelsPerKm(8) + 24;
        int red = pixel(35.467, -97.516, (int) Math.round(radius * Math.cos(Math.toRadians(330))),
                (int) Math.round(radius * Math.sin(Math.toRadians(330))));
        // Only a red-dominant pixel is required, so blending at the cone's edge doesn't break the
        // check.
        assertTrue(Integer.toHexString(red), Color.red(red) > 200 && Color.green(red) < 100 && Color.blue(red) < 100);

        tap(35.467, -97.516);
        assertEquals(app.getString(R.string.geo_callout_stormcell_title), calloutTitle());
        Resources res = app.getResources();
        String row = calloutRows(R.id.geo_callout_text).get(0);
        assertTrue(row, row.startsWith("Speed: " + StringsHelper.getSpeedString(res, 35) + "\nDirection: "
                + StringsHelper.getStrDirectionFromAzimuth(res, 60) + "\nDate: "));
    }

    /**
     * A hurricane shows its track, its forecast cone and its positions (the stale one left out by the server); the
     * callout of a position tells its type, strength and winds.
     */
    @Test
    public void hurricanes() throws Exception {
        setOverlay(GeoDataType.WEATHER_ALERT, null);
        setOverlay(GeoDataType.HURRICANE, "on");
        openMap();
        show(29.1, -73.0, 5);
        await(() -> pixel(31.2, -74.6, 0, 0) == iconColor(R.drawable.hurricane));
        assertEquals(iconColor(R.drawable.hurricane_red), pixel(33.8, -74.3, 0, 0));
        assertEquals(iconColor(R.drawable.hurricane_yellow), pixel(29.0, -73.9, 0, 0));
        // Midpoint of the positions at (31.2, -74.6) and (33.8, -74.3): it lies on the track line,
        // drawn white.
        assertEquals(Color.WHITE, pixel(32.5, -74.45, 0, 0));
        int cone = pixel(33.0, -75.0, 0, 0);
        // Inside the cone the colour is redder and bluer than BACKGROUND; west of it, at -77.0,
        // the background is unchanged.
        assertTrue(Integer.toHexString(cone), Color.red(cone) > Color.red(BACKGROUND) && Color.blue(cone) > Color.blue(BACKGROUND));
        assertEquals(BACKGROUND, pixel(32.5, -77.0, 0, 0));

        tap(31.2, -74.6);
        assertEquals("Hurricane Ernesto", calloutTitle());
        Resources res = app.getResources();
        String row = calloutRows(R.id.geo_callout_text).get(0);
        assertTrue(row, row.startsWith("Strength: Category 1\nDirection: N\nSpeed: " + StringsHelper.getSpeedString(res, 12)
                + "\nMax winds: " + StringsHelper.getSpeedString(res, 85) + "\nDate: "));
    }

    /**
     * At the lowest zoom of a view nearly as wide as the world, a track across the world's seam (100°E, opposite the
     * view's centre at 80°W) is drawn at the view's right edge, not across the view.
     */
    @Test
    public void hurricaneTrackAcrossTheWorldsSeamStaysAtItsEdge() {
        WSIMapView wide = new WSIMapView(app, null);
        wide.layout(0, 0, 1000, 500);
        wide.getController().setZoom(2);
        wide.getController().setCenter(new GeoPoint(0, -80000000));
        HurricaneTrack track = new HurricaneTrack();
        track.addGeoPoint(new GeoPoint(0, 90000000));
        track.addGeoPoint(new GeoPoint(0, 110000000));
        Hurricane hurricane = new Hurricane();
        hurricane.setTrack(track);
        Bitmap frame = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        new HurricaneItem(hurricane, null, wide).draw(new Canvas(frame), 0, 0, 0);
        // A transparent centre shows the track from 90°E to 110°E was not drawn across the view.
        assertEquals(0, frame.getPixel(500, 250));
    }

    /**
     * Only the areas of the weather-alert category chosen in the settings show, filled in the style of their kind; a
     * tap inside an area opens its callout, a tap in its bounds but outside it doesn't.
     */
    @Test
    public void watchesAndWarnings() throws Exception {
        setOverlay(GeoDataType.WEATHER_ALERT, "WatchWarningFlood");
        openMap();
        show(40.915, -74.325, 10);
        // The expected colour is the warning fill blended over the background. near() allows for
        // rounding in the blend.
        int fill = ResourceUtils.blendColors(app.getSettingsAccessor().getWarningStyle(new WarningTypeSelector("W", "FF")).fillColor,
                BACKGROUND);
        await(() -> near(fill, pixel(41.0, -74.2, 0, 0)));
        // the severe thunderstorm warning is of another category
        assertEquals(BACKGROUND, pixel(40.93, -74.3, 0, 0));

        // Inside the area's bounds but outside its shape, so no callout may open.
        tap(40.83, -74.45);
        assertFalse(master.getNavigator().isDestinationActive(1003));
        tap(41.0, -74.2);
        assertTrue(master.getNavigator().isDestinationActive(1003));
        assertEquals(app.getString(R.string.ww_callout_title), calloutTitle());
        assertEquals(List.of("Flash Flood Warning"), calloutRows(R.id.geo_callout_ww_title));
        assertEquals(List.of("Flash flood warning for the Passaic river basin"), calloutRows(R.id.geo_callout_ww_desc));
    }

    /**
     * An overlay turned on in the settings is polled at its configured interval (15 minutes for earthquakes) while the
     * map is open; turned off, it is taken off the map and no longer polled.
     */
    @Test
    public void overlaysFollowTheSettingsAndPoll() throws Exception {
        setOverlay(GeoDataType.WEATHER_ALERT, null);
        setOverlay(GeoDataType.EARTHQUAKE, "on");
        final AtomicInteger updates = new AtomicInteger();
        final AtomicInteger disabled = new AtomicInteger();
        final AtomicInteger downloads = new AtomicInteger();
        // Counts only earthquake updates, disables and downloads; callbacks for other types are
        // ignored.
        app.getDataLayerAccessor().getGeoDataManager().registerListener(new GeoDataUpdateListener() {
            public void onUpdateEarthquakes(List<List<Earthquake>> earthquakes) {
                updates.incrementAndGet();
            }

            public void onGeoDataTypeDisabled(GeoDataType type) {
                if (type == GeoDataType.EARTHQUAKE) {
                    disabled.incrementAndGet();
                }
            }

            public void onUpdateHurricanes(List<Hurricane> hurricanes) {
            }

            public void onUpdateStormCells(List<List<StormCell>> stormCells) {
            }

            public void onUpdateWatchWarningBoxes(WatchWarningBoxCollection collection) {
            }

            public void onPreGeoDataUpdate(GeoDataType type) {
                if (type == GeoDataType.EARTHQUAKE) {
                    downloads.incrementAndGet();
                }
            }

            public void onGeoDataUpdateFailed(GeoDataType type) {
            }
        });
        openMap();
        final int date2 = iconColor(R.drawable.earthquake_date2);
        await(() -> pixel(40.905, -74.212, 0, 0) == date2);
        // One update, from the map's opening load.
        assertEquals(1, updates.get());

        // 14 minutes plus a second of running: still short of the 15-minute interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        MainLooper.runFor(master, 1000);
        assertEquals(1, updates.get());
        // The fifteenth minute reaches the interval and starts the poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        await(() -> updates.get() == 2);
        // the poll downloads anew, though the cached data's time has not run out by the wall clock
        assertEquals(2, downloads.get());

        // back from the settings screen with earthquakes off
        controller.pause().stop();
        // Turned off while the activity is stopped, as on the settings screen.
        setOverlay(GeoDataType.EARTHQUAKE, null);
        controller.restart().start().resume();
        // On resume the earthquake icon is gone from the map.
        await(() -> pixel(40.905, -74.212, 0, 0) != date2);
        assertEquals(1, disabled.get());
        // Thirty minutes, two intervals, bring no further update once the overlay is off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        MainLooper.runFor(master, 1000);
        assertEquals(2, updates.get());
    }
}
