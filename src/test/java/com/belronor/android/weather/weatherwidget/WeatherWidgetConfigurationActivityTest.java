/*
 * Walks a newly placed 2x2 widget through configuration from end to end. configure opens the
 * activity named by the provider XML's configure attribute, as a launcher would. With no station
 * chosen, the activity asks the splash screen for a result, and the test feeds the OK result back
 * by hand. Picking an option in the dialog finishes the activity with RESULT_OK and arms an
 * update, whose service run draws the location, an icon and three day cells. Tapping the widget
 * opens the app, and its configure button reopens configuration in edit mode.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.SplashScreen;
import com.talvivan.android.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetConfigurationActivityTest {

    private WidgetHost host;

    @Before
    public void setUp() throws Exception {
        host = new WidgetHost();
    }

    /** The home screen opens the configuration activity that the widget's provider XML names. */
    private WeatherWidgetConfigurationActivity configure(final Class<?> provider, final int widgetId)
            throws Exception {
        // The class name is taken from the provider XML, so the following assertion confirms the
        // widget really points at this configuration activity.
        final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(host.app, host.providerAttribute(provider, "configure"))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        assertEquals(WeatherWidgetConfigurationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WeatherWidgetConfigurationActivity.class, intent).setup().get();
    }

    @Test
    public void addedWidgetAsksForStationThenShowsDailyWeather() throws Exception {
        final int id = host.widgets.createWidget(WSIWeatherWidget2x2.class, R.layout.weather_widget_2x2_layout);
        final WeatherWidgetConfigurationActivity activity = configure(WSIWeatherWidget2x2.class, id);

        // no station yet: the splash screen is asked for an initialized app
        final ShadowActivity.IntentForResult forSplash = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SplashScreen.class.getName(), forSplash.intent.getComponent().getClassName());
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, forSplash.intent).setup().get();
        assertTrue(MainLooper.runUntil(() -> splash.findViewById(android.R.id.list) != null, WidgetHost.TIMEOUT));
        final ListView stations = (ListView) splash.findViewById(android.R.id.list);
        // Row 0 selects the first station; the splash screen must finish with RESULT_OK, and the
        // test then hands that result to the configuration activity through receiveResult.
        stations.performItemClick(stations.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        shadowOf(activity).receiveResult(forSplash.intent, Activity.RESULT_OK, null);

        // daily forecast chosen
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Position 1 is selected before the positive button is clicked, mirroring a choice
        // followed by confirmation.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooper.runFor(0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // The update alarm may be armed after the activity finishes, so the looper is polled until
        // one exists.
        assertTrue(MainLooper.runUntil(() -> host.alarms.peekNextScheduledAlarm() != null, WidgetHost.TIMEOUT));
        host.alarms.fireAlarm(host.alarms.peekNextScheduledAlarm());
        assertEquals(1, host.runServices());

        final View widget = host.widget(id);
        assertTrue(MainLooper.runUntil(() -> WidgetHost.text(widget, R.id.weather_widget_temp).endsWith("°F"),
                WidgetHost.TIMEOUT));
        assertEquals("New York, NY", WidgetHost.text(widget, R.id.weather_widget_location));
        assertNotNull(((ImageView) widget.findViewById(R.id.weather_widget_image)).getDrawable());
        // Expected day labels use the US three-letter pattern with a fixed GMT-05:00 day boundary,
        // upper-cased: a Tuesday gives TUE, then WED and THU.
        final SimpleDateFormat day = new SimpleDateFormat("EEE", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
        for (int i = 0; i < 3; i++) {
            // Each cell i is i × 86,400,000 ms, i.e. i days, after the current time.
            assertEquals(day.format(new Date(System.currentTimeMillis() + i * 86400000L)).toUpperCase(Locale.US),
                    WidgetHost.text(widget, host.cellId("weather_widget_temp_", i)));
            assertNotNull(((ImageView) widget.findViewById(host.cellId("weather_widget_image_", i))).getDrawable());
        }

        // a tap opens the app; the configure button reopens this widget's configuration
        widget.findViewById(R.id.weather_widget_holder).performClick();
        // A tap on the widget holder must start the splash screen from the application context.
        assertEquals(SplashScreen.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        widget.findViewById(R.id.weather_widget_configure).performClick();
        final Intent reconfigure = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WeatherWidgetConfigurationActivity.class.getName(), reconfigure.getComponent().getClassName());
        assertEquals(id, reconfigure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The reconfigure intent must carry this widget's id (0 would mean the extra is missing)
        // and edit set to true.
        assertTrue(reconfigure.getBooleanExtra("edit", false));
    }
}
