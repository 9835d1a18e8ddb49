package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.locations.LocationSearchProvider;
import com.belronor.android.weather.FirstStation;
import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.WeatherApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/**
 * The device's part in the widget tests: the home screen that places widgets, the alarms that fire, the system that
 * runs the services the app starts, and the status bar.
 */
public final class WidgetHost {

    /**
     * Milliseconds that every runUntil in the widget tests may wait before failing: 20 seconds.
     */
    public static final long TIMEOUT = 20000;

    /**
     * Must equal the id the app posts its status-bar notification under, since notification()
     * looks it up by this id.
     */
    public static final int NOTIFICATION_ID = 16764091;

    public final WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();

    public final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    public final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    public final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * One live controller per service class, so later starts reach the same instance until it
     * stops itself.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> running =
            new HashMap<Class<?>, ServiceController<? extends Service>>();

    public WidgetHost() throws IOException {
        // Started in the constructor, before initialize or any service runs.
        StandInServer.start();
    }

    /** Chooses the first station, as the splash screen does, and waits for the locations. */
    public LocationManager initialize() throws Exception {
        final LocationManager lm = FirstStation.choose();
        MainLooper.runFor(0);
        return lm;
    }

    /**
     * Runs the services that the app started, as the system does: one instance of a service gets (a copy of) every
     * start until it stops itself; each start of the weather data service runs to its end. Answers how many of those
     * ran.
     */
    public int runServices() throws Exception {
        int dataServiceRuns = 0;
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            final Intent intent = new Intent(started);
            // The service class is resolved from the manifest, the same way the system finds it
            // for the started intent.
            final Class<? extends Service> type = Class.forName(
                    app.getPackageManager().resolveService(intent, 0).serviceInfo.name).asSubclass(Service.class);
            ServiceController<? extends Service> service = running.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, intent).create();
                running.put(type, service);
            }
            // Every start passes flags 0 and start id 1.
            final Service instance = service.withIntent(intent).startCommand(0, 1).get();
            // Only the data service is waited on until it stops itself; other services may stay
            // alive across starts.
            if (type == WSIWeatherDataService.class) {
                assertTrue(MainLooper.runUntil(() -> shadowOf(instance).isStoppedBySelf(), TIMEOUT));
                dataServiceRuns++;
            }
            MainLooper.runFor(0);
            // A stopped instance is destroyed and forgotten, so the next start builds a new one
            // and runs onCreate again.
            if (shadowOf(instance).isStoppedBySelf()) {
                service.destroy();
                running.remove(type);
            }
        }
        return dataServiceRuns;
    }

    /** Makes the place with that zip code, found by the location search, the home location. */
    public void home(final String zip) throws Exception {
        // Takes the first search result, so the search must find at least one place; the place is
        // added to the locations before it becomes home.
        final Location place = LocationSearchProvider.searchLocation(zip, app.getSettingsAccessor()).get(0);
        app.getDataLayerAccessor().addNewLocation(place);
        app.getDataLayerAccessor().getLocationManager().setHomeLocation(place);
        MainLooper.runFor(0);
    }

    /** The next update alarm goes off and the data service runs; answers the status-bar notification. */
    public Notification update() throws Exception {
        // Exactly one data-service run must follow the alarm, or the test fails here.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertEquals(1, runServices());
        return notification();
    }

    /** An attribute of the appwidget-provider XML that the manifest gives the widget receiver. */
    public String providerAttribute(final Class<?> provider, final String name) throws Exception {
        final ActivityInfo receiver = app.getPackageManager().getReceiverInfo(new ComponentName(app, provider),
                PackageManager.GET_META_DATA);
        final XmlResourceParser xml = app.getResources().getXml(
                receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Skips to the first start tag, the root element of the provider XML.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        // Reads the attribute from the android namespace, for example "configure".
        return xml.getAttributeValue("http://schemas.android.com/apk/res/android", name);
    }

    public View widget(final int id) {
        return widgets.getViewFor(id);
    }

    public int cellId(final String prefix, final int position) {
        return app.getResources().getIdentifier(prefix + position, "id", app.getPackageName());
    }

    public static String text(final View root, final int id) {
        // The view with that id must be a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public Notification notification() {
        return shadowOf(notifications).getNotification(NOTIFICATION_ID);
    }

    /** The notification's content as the status bar draws it. */
    public View notificationView() {
        // Inflates the notification's RemoteViews without a parent.
        return notification().contentView.apply(app, null);
    }
}
