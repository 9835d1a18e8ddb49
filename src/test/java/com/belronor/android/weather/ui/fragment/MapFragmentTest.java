/*
 * Before each test, setUp starts StandInServer, pins the TilesHandler radar clock, registers an
 * orientation sensor, opens the splash screen, picks its first station and starts MasterActivity
 * from the intent the splash screen sent. Tests drive the map with touch events, zoom controls and
 * trips to the settings screen, and check it by drawing it into a bitmap and comparing sampled
 * pixels with tiles fetched straight from the server. runUntil and runFor redraw before every
 * check, so conditions read a fresh frame. Reflection reaches private members of the tile service
 * and the overlay controller to poll on demand, to swap the worker pool and to read the tiles'
 * frames.
 */
package com.belronor.android.weather.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.overlay.OverlayController;
import com.belronor.android.framework.ui.overlay.WSITiledOverlay;
import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.ui.utils.DateTimeHelper;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.locations.MobileLocation;
import com.belronor.android.framework.wxdata.tiles.TileBindingService;
import com.belronor.android.framework.wxdata.tiles.TileDescriptor;
import com.belronor.android.framework.wxdata.tiles.WSITileMapHolder;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;
import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.ui.SettingsScreen;
import com.belronor.android.weather.ui.SplashScreen;
import com.belronor.android.weather.ui.WeatherApp;
import com.talvivan.android.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.TilesHandler;

/**
 * The map tab as the app opens it: the main screen's first tab, drawn frame by frame as a device would, compared with
 * the tile server's images.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /**
     * Upper bound handed to MainLooper.runUntil by runUntil below.
     */
    private static final long TIMEOUT = 20000;

    /** 2026-12-13 01:30 UTC. */
    private static final long RADAR_TIME = 1797125400000L;

    /**
     * The Robolectric application, cast to the app's type for its settings and data layer.
     */
    private WeatherApp app;

    /**
     * The controller is kept so the main activity can be paused, stopped, restarted and resumed
     * around the settings screen.
     */
    private ActivityController<MasterActivity> main;

    private MasterActivity master;

    /**
     * The map view whose drawing and projection every check reads.
     */
    private WSIMapView map;

    /**
     * Added in setUp so the compass has a sensor to listen to; the compass test sends its events.
     */
    private Sensor orientation;

    /** The tile server's maps of the layer chosen in the settings, read as the app reads them. */
    private WSITileMapHolder maps;

    /**
     * Server tile images keyed by x, y, zoom and time, so each one is fetched only once per test.
     */
    private final Map<String, Bitmap> serverTiles = new HashMap<String, Bitmap>();

    /**
     * The last drawing of the map; reused while the map keeps its size.
     */
    private Bitmap frame;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // the radar clock in the middle of one step, whose echoes fall in each view below, so that no newer tiles come
        // out while a test runs
        TilesHandler.clockOffset = RADAR_TIME + TilesHandler.STEP / 2 - System.currentTimeMillis();
        app = (WeatherApp) RuntimeEnvironment.getApplication();
        // Robolectric's sensor manager starts with no sensors, so an orientation sensor is added
        // to it.
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors()).addSensor(orientation);

        // The app is entered as a user enters it: through the splash screen's station list.
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent(app, SplashScreen.class))
                .setup().get();
        assertTrue(MainLooper.runUntil(() -> splash.findViewById(android.R.id.list) != null, TIMEOUT));
        final ListView stations = (ListView) splash.findViewById(android.R.id.list);
        // Picking the first station makes the splash screen start the main activity.
        stations.performItemClick(stations.getChildAt(0), 0, 0);
        // getNextStartedActivity gives the intent the splash screen started, so the main activity
        // gets the same extras.
        main = Robolectric.buildActivity(MasterActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        master = main.get();
        map = (WSIMapView) master.findViewById(R.id.mapview);
        // A holder of the test's own, built from the same settings, tells which tile times and
        // URLs the server offers for the current layer.
        maps = new WSITileMapHolder(app.getSettingsAccessor());
        maps.setActiveLayerType(app.getSettingsAccessor().getCurrentLayer().getUrl(), true);
    }

    @Test
    public void staticTilesOfTheChosenLayerShowTheirTimeFollowPanAndZoomComeFromTheCacheAndArePolled()
            throws Exception {
        // Destination 1 is the map tab the main screen opens on.
        assertTrue(master.getNavigator().isDestinationActive(1));
        // Opening the map logs the analytics event for it.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.equals("event: Map")));
        assertEquals(7, map.getZoomLevel());
        // The shown time must be that of the newest tiles, version 0.
        runUntil(() -> showsTiles(0) && tileTime().equals(timeText(0)));

        // A drag pans the map, and the tiles of the newly shown area must be drawn.
        drag(-150, -100);
        runUntil(() -> showsTiles(0));

        // the tile under a corner of the view is cached: a changed cached image is what shows when it comes back
        final Point corner = new Point(30, 30);
        // x, y and zoom of the tile under the corner, used to name its cache file.
        final int[] tile = tileAt(corner);
        final Bitmap marked = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        marked.eraseColor(Color.MAGENTA);
        // The file is named "_t_", x, y, zoom and the tile time, then ".png", in the app's files
        // directory, the name under which the test expects the cached tile to be read.
        try (FileOutputStream out = new FileOutputStream(app.getFileStreamPath(
                "_t_" + tile[0] + "_" + tile[1] + "_" + tile[2] + "_" + maps.getLastTileTime() + ".png"))) {
            marked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        zoom(zoomControl(true));
        // After zooming in the corner shows another tile, so the magenta file is not on screen
        // until zooming out again.
        runUntil(() -> map.getZoomLevel() == 8 && showsTiles(0));
        zoom(zoomControl(false));
        // isMagenta allows for colours blended while drawing, rather than asking for the exact
        // colour written.
        runUntil(() -> map.getZoomLevel() == 7 && isMagenta(frame.getPixel(corner.x, corner.y)));

        // polling finds newer tiles, which replace the shown ones
        final long shown = maps.getLastTileTime();
        // One step forward on the radar clock gives the server a newer tile time.
        TilesHandler.clockOffset += TilesHandler.STEP;
        poll();
        // The test's own holder is updated too, so its times match what the app now polls.
        maps.updateMapsFromServer();
        // The newest time moved by exactly one step.
        assertEquals(shown + TilesHandler.STEP, maps.getLastTileTime());
        runUntil(() -> tileTime().equals(timeText(0)) && showsTiles(0));
    }

    @Test
    public void loopingButtonPlaysTheFramesOfTheConnectionInOrderWithTheirTimesAndStops() throws Exception {
        runUntil(() -> showsTiles(0));
        // versions count back from the newest; the loop goes from the oldest frame to the newest and again; on the
        // mobile network (Robolectric's) it plays as many frames as the config's CELL restriction allows
        final int last = maps.getMaxFramesForLooping() - 1;
        assertEquals(app.getSettingsAccessor().getAppSettings().getLoopingRestrictions().getMobile() - 1, last);
        for (int version = 0; version <= last; version++) {
            showsTiles(version); // fetches the server's images beforehand, so that no frame is missed meanwhile
        }
        final View button = master.findViewById(R.id.looping_button);
        button.performClick();
        assertTrue(button.isSelected());

        // Version 0 is shown before playing, so the record starts with it.
        final List<Integer> played = new ArrayList<Integer>(Arrays.asList(0));
        // Each change of the shown version is recorded and its tiles checked; the loop ends once
        // the oldest frame has appeared twice, which with 3 as the oldest reads 0, 3, 2, 1, 0, 3.
        runUntil(() -> {
            final int version = versionShown();
            if (version != played.get(played.size() - 1)) {
                assertTrue("frame " + version + " is drawn with its time", showsTiles(version));
                played.add(version);
            }
            return Collections.frequency(played, last) == 2;
        });
        // from the oldest frame on, each one newer than the one before, up to the newest, then the oldest again
        assertEquals(last, (int) played.get(1));
        // From the third entry to the one before the last, each version is lower, that is newer,
        // than the one before it.
        for (int i = 2; i < played.size() - 1; i++) {
            assertTrue(played.toString(), played.get(i) < played.get(i - 1));
        }
        // The entry before the second showing of the oldest frame is the newest, version 0.
        assertEquals(played.toString(), 0, (int) played.get(played.size() - 2));

        // Stopping must bring back the newest time and tiles.
        button.performClick();
        assertFalse(button.isSelected());
        runUntil(() -> tileTime().equals(timeText(0)) && showsTiles(0));
        // After a further wait one more frame is drawn, so the view must stay on the newest time.
        MainLooper.runFor(1500);
        frame();
        assertEquals(timeText(0), tileTime());
        assertTrue(showsTiles(0));

        // on Wi-Fi the loop goes back as far as the WIFI restriction allows
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Playing again on Wi-Fi must reach the oldest frame allowed there, index WIFI restriction
        // minus one.
        button.performClick();
        runUntil(() -> tileTime().equals(timeText(
                app.getSettingsAccessor().getAppSettings().getLoopingRestrictions().getWifi() - 1)));

        // a layer without a loop stops it at the newest time; back on Radar the play button is unselected
        chooseInSettings(2, 0);
        runFor(1500);
        final String temperatureTime = tileTime();
        chooseInSettings(1, 0);
        // The time seen on that layer must be the newest, and the play button must not be selected
        // once back on row 1.
        assertTrue(temperatureTime.equals(timeText(0)) && !button.isSelected());
    }

    @Test
    public void newerTilesPolledWhileLoopingTakeTheirFramesPlaces() throws Exception {
        runUntil(() -> showsTiles(0));
        final int last = maps.getMaxFramesForLooping() - 1;
        // The map's first overlay keeps its overlays in a private list whose first entry is the
        // tiled overlay read here.
        final Field overlays = OverlayController.class.getDeclaredField("overlays");
        overlays.setAccessible(true);
        final Map<TileDescriptor, TileOverlayItem> tiles =
                ((WSITiledOverlay) ((List<?>) overlays.get(map.getOverlays().get(0))).get(0)).getTiles();
        // True when every tile's frame f has the time of version last minus f, so frame 0 is the
        // oldest; with last 5, frame 0 holds version 5 and frame 5 version 0. An empty map of
        // tiles counts as false so the check cannot pass before tiles exist.
        final Callable<Boolean> framesBound = () -> {
            for (TileOverlayItem tile : tiles.values()) {
                for (int frame = 0; frame <= last; frame++) {
                    if (tile.getFrameTime(frame) != maps.getTileTimeByVersionIndex(last - frame)) {
                        return false;
                    }
                }
            }
            return !tiles.isEmpty();
        };
        master.findViewById(R.id.looping_button).performClick();
        runUntil(framesBound);

        // A newer step while looping must shift every frame's time one version along.
        TilesHandler.clockOffset += TilesHandler.STEP;
        poll();
        maps.updateMapsFromServer();
        runUntil(framesBound);
        for (TileOverlayItem tile : tiles.values()) {
            // No tile keeps a frame beyond the looped count; a time of 0 stands for no frame.
            assertEquals(0, tile.getFrameTime(last + 1));
        }
    }

    @Test
    public void tilesThatTheWorkersRejectFailTheRequest() throws Exception {
        runUntil(() -> showsTiles(0));
        // a pool that takes no task, as a saturated or shut down pool
        final Field pool = TileBindingService.class.getDeclaredField("workerThreadPool");
        pool.setAccessible(true);
        pool.set(app.getDataLayerAccessor().getTileBindingService(),
                new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
                    @Override
                    public void execute(Runnable task) {
                        throw new RejectedExecutionException();
                    }
                });
        // A newer step gives the poll new tiles to request, which must go through the pool.
        TilesHandler.clockOffset += TilesHandler.STEP;
        poll();
        // The rejected requests must end in the toast for failed tile loading.
        runUntil(() -> app.getString(R.string.failed_get_weather_tiles_mes).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theLayerChosenAgainAfterNoneIsPolledAgain() throws Exception {
        runUntil(() -> showsTiles(0));
        // Layer row 0 first, then row 1, the layer used before.
        chooseInSettings(0, 0);
        chooseInSettings(1, 0);
        runUntil(() -> showsTiles(0));
        final Field polling = TileBindingService.class.getDeclaredField("pollingTask");
        polling.setAccessible(true);
        final Thread thread = (Thread) polling.get(app.getDataLayerAccessor().getTileBindingService());
        // join waits up to 500 ms for the thread to end; still alive afterwards means polling runs
        // again.
        thread.join(500);
        assertTrue(thread.isAlive());
    }

    @Test
    public void legendButtonTogglesTheLegendOfTheChosenLayerInTheTemperatureUnitChosen() throws Exception {
        final View button = master.findViewById(R.id.legend_button);
        final ImageView legend = (ImageView) master.findViewById(R.id.legend_image);
        assertFalse(legend.isShown());
        // The legend is hidden until the button is clicked, then shows the legend of the layer
        // chosen.
        button.performClick();
        assertTrue(legend.isShown() && shows(legend, R.drawable.legendsprecipitation));
        chooseInSettings(2, 0);
        // Row 2 with unit 0 shows the legend drawn for Fahrenheit, and unit 1 the one for Celsius.
        assertTrue(legend.isShown() && shows(legend, R.drawable.legendstemp_f));
        chooseInSettings(2, 1);
        assertTrue(shows(legend, R.drawable.legendstemp_c));
        button.performClick();
        assertFalse(legend.isShown());
        // The layer of row 3 has no legend, so its button is hidden.
        chooseInSettings(3, 1);
        assertFalse(button.isShown());
    }

    @Test
    public void playButtonShowsOnlyForALayerThatLoops() throws Exception {
        assertTrue(master.findViewById(R.id.looping_button).isShown());
        // Row 2 is a layer that does not loop, so the play button goes.
        chooseInSettings(2, 0);
        assertFalse(master.findViewById(R.id.looping_button).isShown());
    }

    @Test
    public void compassPinShowsTheCurrentLocationAndATapOnItTogglesTheCompass() throws Exception {
        final LocationManager locations = app.getDataLayerAccessor().getLocationManager();
        // The pin must first show with the colour the test expects for the current location.
        runUntil(() -> frame.getPixel(pin().x, pin().y) == 0xFFD32F2F);
        // the compass is for the mobile location only
        tap(pin().x, pin().y);
        // The compass setting turns on from the tap.
        assertTrue(app.getSettingsAccessor().isCompassEnabled());

        // The current location becomes the mobile one, so the pin changes colour and the cone
        // shows.
        locations.setMobileLocationAsCurrent();
        locations.onMobileLocationUpdated(new MobileLocation("GPS", "Hoboken", 40.74, -74.03, "New Jersey", "NJ",
                "United States", "07030", System.currentTimeMillis()));
        // Points 20 pixels above and to the right of the pin, read to tell which way the cone
        // points.
        final Point north = new Point(0, -20);
        final Point east = new Point(20, 0);
        runUntil(() -> frame.getPixel(pin().x, pin().y) == 0xFF1565C0 && showsCone(north) && !showsCone(east));

        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[] {90, 0, 0}).build());
        runUntil(() -> showsCone(east) && !showsCone(north));

        // Each tap on the pin toggles the compass setting, and the cone goes and comes back with
        // it.
        tap(pin().x, pin().y);
        assertFalse(app.getSettingsAccessor().isCompassEnabled());
        runUntil(() -> !showsCone(east));
        tap(pin().x, pin().y);
        assertTrue(app.getSettingsAccessor().isCompassEnabled());
        runUntil(() -> showsCone(east));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void zoomControlsDoubleTapAndTwoFingerTapZoomAndTheWorldKeepsFillingTheView() throws Exception {
        runUntil(() -> showsTiles(0));
        zoom(zoomControl(true));
        runUntil(() -> map.getZoomLevel() == 8 && showsTiles(0));
        zoom(zoomControl(false));
        runUntil(() -> map.getZoomLevel() == 7 && showsTiles(0));

        // a double tap zooms in keeping the tapped place where it is
        final GeoPoint tapped = map.getProjection().fromPixels(100, 120);
        final long t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart, each held 50 ms, make a double tap.
        for (long at : new long[] {t, t + 150}) {
            map.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 120, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 120, 0));
        }
        // Lets the zoom animation end before the level is read.
        runFor(500);
        runUntil(() -> map.getZoomLevel() == 8 && showsTiles(0));
        final Point place = map.getProjection().toPixels(tapped, null);
        // Rounding may move the place by one pixel.
        assertTrue(place.toString(), Math.abs(place.x - 100) <= 1 && Math.abs(place.y - 120) <= 1);

        // A two-finger tap zooms out one level.
        twoFingerTap();
        runFor(500);
        runUntil(() -> map.getZoomLevel() == 7 && showsTiles(0));

        // zooming out stops where the world still fills the view
        int level;
        // Zooms out until a click no longer lowers the level, so level ends as the lowest level
        // reached.
        do {
            level = map.getZoomLevel();
            zoom(zoomControl(false));
        } while (map.getZoomLevel() < level);
        // The world's pixel size must reach the larger view side, and half of it must not; with an
        // 800-pixel side, 1024 passes and 2048 fails the second check.
        final int viewSize = Math.max(map.getWidth(), map.getHeight());
        assertTrue(map.getPixelMapSize() >= viewSize);
        assertTrue(map.getPixelMapSize() / 2 < viewSize);
        // At that lowest level a two-finger tap zooms out no further.
        twoFingerTap();
        runFor(500);
        assertEquals(level, map.getZoomLevel());
    }

    @Test
    public void tileGridFollowsTheProjectionAcrossTheDateLineAndUnderTheLatitudeLimit() throws Exception {
        final LocationManager locations = app.getDataLayerAccessor().getLocationManager();
        runUntil(() -> showsTiles(0));
        // Suva lies just west of the date line, and Ice Cap near 80°N.
        for (Location place : new Location[] {
                new Location("FJXX0009", "Suva", -18.14, 179.9, "Central", "C", "Fiji", ""),
                new Location("SVXX0001", "Ice Cap", 79.8, 20.0, "Svalbard", "SV", "Norway", "")}) {
            app.getDataLayerAccessor().addNewLocation(place);
            locations.setStationaryLocationAsCurrent(place);
            runUntil(() -> showsTiles(0));
            final GeoPoint left = map.getProjection().fromPixels(0, map.getHeight() / 2);
            final GeoPoint right = map.getProjection().fromPixels(map.getWidth(), map.getHeight() / 2);
            // Only where the view crosses the date line does the left edge have the larger
            // longitude.
            assertEquals(place.getCity(), place.getLongitude() > 179, left.getLongitudeE6() > right.getLongitudeE6());
        }
        // the view reaches beyond 80°N, which the map gives as 80°N
        assertEquals(80000000, map.getProjection().fromPixels(0, 0).getLatitudeE6());
    }

    /**
     * Opens the settings screen over the main screen as its menu does, chooses the layer and temperature unit of those
     * rows of its map page, and comes back.
     */
    private void chooseInSettings(int layer, int temperatureUnit) {
        // The main activity is paused before the settings screen starts and stopped after, in the
        // order Android moves between activities.
        main.pause();
        final ActivityController<SettingsScreen> screen =
                Robolectric.buildActivity(SettingsScreen.class, new Intent(app, SettingsScreen.class)).setup();
        main.stop();
        final ViewGroup layers = (ViewGroup) screen.get().findViewById(R.id.settings_map_layer);
        layers.getChildAt(layer).findViewById(R.id.select_layer_radio).performClick();
        // The temperature unit row is read by its place: the third child from the end of the page
        // holding the layer list.
        final ViewGroup page = (ViewGroup) layers.getParent();
        ((ViewGroup) page.getChildAt(page.getChildCount() - 3)).getChildAt(temperatureUnit).performClick();
        // The done button applies the choices.
        screen.get().findViewById(R.id.settings_done_button).performClick();
        // Settings paused, main restarted and resumed, settings stopped and destroyed: the order
        // of coming back.
        screen.pause();
        main.restart().resume();
        screen.stop().destroy();
    }

    /** Polls the tile server now, as the polling thread does. */
    private void poll() throws Exception {
        // The private method the polling thread calls is invoked directly, so a poll happens
        // without waiting for the thread.
        final Method poll = TileBindingService.class.getDeclaredMethod("updateLastRequestTilesForPolling");
        poll.setAccessible(true);
        poll.invoke(app.getDataLayerAccessor().getTileBindingService());
    }

    /**
     * sameAs compares the bitmaps pixel by pixel.
     */
    private boolean shows(ImageView view, int drawable) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(
                ((BitmapDrawable) app.getResources().getDrawable(drawable)).getBitmap());
    }

    private SensorManager sensors() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    private String tileTime() {
        return ((TextView) master.findViewById(R.id.current_time_lable)).getText().toString();
    }

    /**
     * Formats the time of that version with the pattern the app picks between the two timestamp
     * patterns.
     */
    private String timeText(int version) {
        return new SimpleDateFormat(DateTimeHelper.chooseFormat(R.string.map_tile_timestamp_pattern,
                R.string.map_tile_timestamp_pattern_h24, app)).format(new Date(maps.getTileTimeByVersionIndex(version)));
    }

    /** The looping frame whose time the map shows, counted back from the newest; -1 for none. */
    private int versionShown() {
        // Matches the shown time text against each looped version in turn.
        for (int version = 0; version < maps.getMaxFramesForLooping(); version++) {
            if (timeText(version).equals(tileTime())) {
                return version;
            }
        }
        return -1;
    }

    private View zoomControl(boolean in) {
        // Child 1 of the zoom controls zooms in and child 0 zooms out.
        return ((ViewGroup) master.findViewById(R.id.zoom_controls)).getChildAt(in ? 1 : 0);
    }

    /** Clicks the zoom control and lets the zoom show; the map takes no other zoom meanwhile. */
    private void zoom(View control) throws Exception {
        control.performClick();
        runFor(500);
    }

    /** Draws the map as the screen would. */
    private Bitmap frame() {
        // A new bitmap is made only when the map's size changed.
        if (frame == null || frame.getWidth() != map.getWidth() || frame.getHeight() != map.getHeight()) {
            frame = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        }
        map.draw(new Canvas(frame));
        return frame;
    }

    /** Runs the app, drawing a frame now and then, until the condition holds for the last frame. */
    private void runUntil(Callable<Boolean> condition) throws Exception {
        // The frame is drawn before each check, so the condition always reads the latest drawing.
        assertTrue(MainLooper.runUntil(() -> {
            frame();
            return condition.call();
        }, TIMEOUT));
    }

    private void runFor(long ms) throws Exception {
        // The condition is never true, so this runs for the whole time given, drawing as it goes;
        // the result is not needed.
        MainLooper.runUntil(() -> {
            frame();
            return false;
        }, ms);
    }

    private Point pin() {
        final Location current = app.getDataLayerAccessor().getLocationManager().getCurrentLocation();
        // GeoPoint takes microdegrees, so 40.74 becomes 40740000.
        return map.getProjection().toPixels(new GeoPoint((int) (current.getLatitude() * 1E6),
                (int) (current.getLongitude() * 1E6)), null);
    }

    /** Whether the compass cone covers the point at that offset from the pin. */
    private boolean showsCone(Point offset) {
        // The cone is recognised by the colour the test expects at that offset.
        return frame.getPixel(pin().x + offset.x, pin().y + offset.y) == 0xFFFFB300;
    }

    private static boolean isMagenta(int color) {
        // Thresholds rather than the exact colour allow for blending while drawing.
        return Color.red(color) > 200 && Color.green(color) < 100 && Color.blue(color) > 200;
    }

    /** The x, y and zoom of the tile under the view pixel, with the pixel's place in the tile. */
    private int[] tileAt(Point pixel) {
        // Maps the pixel to its place on the Mercator world of 256 times 2 to the zoom pixels per
        // side.
        final GeoPoint geo = map.getProjection().fromPixels(pixel.x, pixel.y);
        final int zoom = map.getZoomLevel();
        final double world = 256.0 * (1 << zoom);
        final double x = (geo.getLongitudeE6() / 1E6 + 180) / 360 * world;
        final double sin = Math.sin(Math.toRadians(geo.getLatitudeE6() / 1E6));
        // At latitude 0 the log term is 0, so y is half the world: 16384 at zoom 7.
        final double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        // Tile rows are counted from the bottom, so that y becomes row 127 minus 64, 63, at zoom
        // 7; the last two values are the pixel inside the tile, counted from its top left.
        return new int[] {(int) (x / 256), (1 << zoom) - 1 - (int) (y / 256), zoom, (int) x % 256, (int) y % 256};
    }

    /**
     * Whether the last frame shows the server's tiles of that version away from the pin: the colours of echoes where
     * they have echoes, and (nearly everywhere) one plain colour elsewhere. Pixels near an echo's edge or a tile's
     * edge are not compared.
     */
    private boolean showsTiles(int version) throws Exception {
        // Samples every sixth pixel from 3; e.g. 200 clear samples need 190 of the plain colour,
        // and 40 echo samples allow 2 of it.
        final long time = maps.getTileTimeByVersionIndex(version);
        final Point pin = pin();
        final List<Integer> clear = new ArrayList<Integer>();
        final List<Integer> echoes = new ArrayList<Integer>();
        for (int y = 3; y < frame.getHeight(); y += 6) {
            for (int x = 3; x < frame.getWidth(); x += 6) {
                final int[] tile = tileAt(new Point(x, y));
                // Skips samples within 60 pixels of the pin, within 2 pixels of a tile edge, which
                // keeps the 5 by 5 square below inside the tile, and beyond 79.9° of latitude.
                if (Math.hypot(x - pin.x, y - pin.y) < 60 || tile[3] < 2 || tile[3] > 253 || tile[4] < 2
                        || tile[4] > 253 || Math.abs(map.getProjection().fromPixels(x, y).getLatitudeE6()) > 79900000) {
                    continue;
                }
                final Bitmap image = serverTile(tile, time);
                // Counts the opaque pixels of the 5 by 5 square around the point in the server
                // tile.
                int opaque = 0;
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        opaque += Color.alpha(image.getPixel(tile[3] + dx, tile[4] + dy)) > 0 ? 1 : 0;
                    }
                }
                // A square with no opaque pixel is clear and one with all 25 an echo; mixed
                // squares sit on an echo's edge and are left out.
                if (opaque == 0) {
                    clear.add(frame.getPixel(x, y));
                } else if (opaque == 25) {
                    echoes.add(frame.getPixel(x, y));
                }
            }
        }
        // Without samples of both kinds the frame cannot be judged, so it does not count as
        // showing the tiles.
        if (clear.isEmpty() || echoes.isEmpty()) {
            return false;
        }
        final int plain = mostCommon(clear);
        return Collections.frequency(clear, plain) >= clear.size() * 0.95
                && Collections.frequency(echoes, plain) <= echoes.size() * 0.05;
    }

    private static int mostCommon(List<Integer> colors) {
        // On a tie the colour met first stays, since only a higher count replaces it.
        int best = colors.get(0);
        for (int color : colors) {
            if (Collections.frequency(colors, color) > Collections.frequency(colors, best)) {
                best = color;
            }
        }
        return best;
    }

    private Bitmap serverTile(int[] tile, long time) throws Exception {
        final String key = tile[0] + "/" + tile[1] + "/" + tile[2] + "/" + time;
        Bitmap image = serverTiles.get(key);
        if (image == null) {
            // Finds the version index whose time is the one asked for, which the request URL
            // needs.
            int version = 0;
            while (maps.getTileTimeByVersionIndex(version) != time) {
                version++;
            }
            image = WSIServerConnector.getConnector().loadBitmap(
                    maps.getTileRequestUrlForNextServer(tile[0], tile[1], tile[2], version));
            serverTiles.put(key, image);
        }
        return image;
    }

    private void drag(int dx, int dy) throws Exception {
        // The drag starts 40 pixels right of and below the centre.
        final int x = map.getWidth() / 2 + 40;
        final int y = map.getHeight() / 2 + 40;
        final long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 30 ms apart, each a tenth further; a dx of -150 moves 15 pixels each time.
        for (int i = 1; i <= 10; i++) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f,
                    y + dy * i / 10f, 0));
        }
        // held still before lifting, so that the drag ends without a fling
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 610, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private void tap(int x, int y) throws Exception {
        final long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at one point make a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a single tap is taken once no second tap can follow
        runFor(500);
    }

    private void twoFingerTap() {
        final long t = SystemClock.uptimeMillis();
        // The first finger goes down, the second joins 20 ms later, lifts 100 ms after that, and
        // the first lifts last.
        map.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 1));
        // Pointer index 1 is shifted into the action so the event concerns the second finger.
        map.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_POINTER_DOWN
                | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2));
        map.dispatchTouchEvent(touch(t, t + 120, MotionEvent.ACTION_POINTER_UP
                | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2));
        map.dispatchTouchEvent(touch(t, t + 140, MotionEvent.ACTION_UP, 1));
    }

    /** An event of one or two fingers, 150 pixels apart. */
    private static MotionEvent touch(long downTime, long time, int action, int fingers) {
        // Pointer ids run from 0; the fingers sit at x 100 and 250, both at y 200.
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 150 * i;
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Meta state and buttons 0, precision 1 on both axes, device 0, no edge flags, from a
        // touchscreen, no flags.
        return MotionEvent.obtain(downTime, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
