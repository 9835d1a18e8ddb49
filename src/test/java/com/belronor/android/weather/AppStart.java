package com.belronor.android.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.wxdata.geodata.controller.WatchWarningBoxUtilService;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.ui.SplashScreen;
import com.talvivan.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.StandInServer;

/**
 * The start command (README): the host's part of starting the app. It starts the stand-in server, launches the
 * launcher activity, runs the main looper as the host would and lets the app follow its own flow (splash, station
 * choice, where the user's tap is the first station, main screen), saving a PNG of each screen reached under the
 * build directory's start/ folder. Not named *Test: the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final long TIMEOUT = 30000;

    /**
     * Taken from the buildDir system property, defaulting to "target".
     */
    private final File outDir = new File(System.getProperty("buildDir", "target"), "start");

    @Test
    public void start() throws Exception {
        StandInServer.start();
        // mkdirs answers false when the folder already exists, which is fine here.
        outDir.mkdirs();
        // Robolectric binds no service by itself: the host hands the watch/warning service's binder to the app
        final Application app = RuntimeEnvironment.getApplication();
        // The action and package must match the app's own bind request, or the binding below gets
        // nothing.
        final Intent bind = new Intent("com.talvivan.android.weather.GET_WATCH_WARNING_DATA").setPackage(app.getPackageName());
        // Binding with this Intent then connects the app to the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, WatchWarningBoxUtilService.class),
                Robolectric.setupService(WatchWarningBoxUtilService.class).onBind(bind));
        final Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume, and makes it visible.
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        final ImageView sponsor = (ImageView) splash.findViewById(R.id.splash_sponsor_image);
        // The result is not checked: the splash is saved even if the sponsor image hasn't appeared
        // within 1.5 s.
        MainLooper.runUntil(() -> sponsor.getDrawable() != null, 1500);
        save(splash, "1-splash");
        // The splash either finishes on its own or shows the station list for the user to choose
        // from.
        assertTrue(MainLooper.runUntil(
                () -> splash.isFinishing() || splash.findViewById(android.R.id.list) != null, TIMEOUT));
        if (!splash.isFinishing()) {
            final ListView stations = (ListView) splash.findViewById(android.R.id.list);
            save(splash, "2-station-choice");
            // The list must already be laid out, or getChildAt(0) answers null.
            stations.performItemClick(stations.getChildAt(0), 0, 0);
        }
        // Robolectric doesn't start the next activity itself; it is built from the Intent the
        // splash issued.
        final Intent next = shadowOf(splash).getNextStartedActivity();
        final MasterActivity master = Robolectric.buildActivity(MasterActivity.class, next).setup().get();
        final TextView location = (TextView) master.findViewById(R.id.current_location);
        assertTrue(MainLooper.runUntil(() -> location.getText().length() > 0, TIMEOUT));
        // Three more seconds with drawing let animations and late data settle before the
        // screenshot.
        MainLooper.runFor(master, 3000);
        save(master, "3-main");
    }

    private void save(final Activity activity, final String name) throws Exception {
        final Bitmap bitmap = MainLooper.draw(activity);
        final File file = new File(outDir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
