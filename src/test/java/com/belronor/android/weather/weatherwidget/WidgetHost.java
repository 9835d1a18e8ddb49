package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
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
import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.WeatherApp;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import org.xmlpull.v1.XmlPullParser;

import standin.StandInServer;

/**
 * The device's part in the widget tests: the home screen that places widgets, the alarms that fire, the system that
 * runs the services the app starts, and the status bar.
 */
final class WidgetHost {

    static final long TIMEOUT = 20000;

    static final int NOTIFICATION_ID = 16764091;

    final WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();

    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    WidgetHost() throws IOException {
        StandInServer.start();
    }

    /** Chooses the first station, as the splash screen does, and waits for the locations. */
    LocationManager initialize() throws Exception {
        app.getInitGuardian().setStation(app.getInitGuardian().getStations().get(0));
        final LocationManager lm = app.getDataLayerAccessor().getLocationManager();
        assertTrue(MainLooper.runUntil(lm::isInitialized, TIMEOUT));
        return lm;
    }

    /** Fires every alarm that is due by the given time of the elapsed-realtime clock, the earliest first. */
    void fireAlarmsDueBy(final long elapsedRealtime) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm;
        while ((alarm = alarms.peekNextScheduledAlarm()) != null && alarm.getTriggerAtMs() <= elapsedRealtime) {
            alarms.fireAlarm(alarm);
            MainLooper.runFor(0);
        }
    }

    /** Runs each weather data service start that the app asked for, each to its end; answers how many ran. */
    int runDataServices() throws Exception {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!WSIWeatherDataService.class.getName().equals(intent.getComponent() == null
                    ? resolve(intent) : intent.getComponent().getClassName())) {
                continue;
            }
            final ServiceController<WSIWeatherDataService> service =
                    Robolectric.buildService(WSIWeatherDataService.class, intent).create().startCommand(0, 1);
            assertTrue(MainLooper.runUntil(() -> shadowOf(service.get()).isStoppedBySelf(), TIMEOUT));
            service.destroy();
            MainLooper.runFor(0);
            count++;
        }
        return count;
    }

    /** An attribute of the appwidget-provider XML that the manifest gives the widget receiver. */
    String providerAttribute(final Class<?> provider, final String name) throws Exception {
        final ActivityInfo receiver = app.getPackageManager().getReceiverInfo(new ComponentName(app, provider),
                PackageManager.GET_META_DATA);
        final XmlResourceParser xml = app.getResources().getXml(
                receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        return xml.getAttributeValue("http://schemas.android.com/apk/res/android", name);
    }

    private String resolve(final Intent intent) {
        return app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
    }

    View widget(final int id) {
        return widgets.getViewFor(id);
    }

    static String text(final View root, final int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    Notification notification() {
        return shadowOf(notifications).getNotification(NOTIFICATION_ID);
    }

    /** The notification's content as the status bar draws it. */
    View notificationView() {
        return notification().contentView.apply(app, null);
    }
}
