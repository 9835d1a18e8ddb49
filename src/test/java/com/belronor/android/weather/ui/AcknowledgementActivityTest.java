/*
 * Runs the alert-acknowledgement screen under Robolectric, opened the way the system opens it when
 * the user taps a notification built by WidgetHost. It checks that acknowledging the visible alert
 * records it in the app and makes the next notification quiet. It also checks that a notification
 * without an alert, or the other list choice, only starts the splash screen. Each test gets a
 * notification from host.update(), opens the activity from a copy of that notification's saved
 * content intent, then runs MainLooper.runFor(0) before reading the app state.
 */
package com.belronor.android.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.weatherwidget.WidgetHost;
import com.talvivan.android.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AcknowledgementActivityTest {

    /**
     * Extra key on the content intent; when it is true the screen offers its two-item choice list,
     * which the second test uses to reach the list with no live alert.
     */
    private static final String ALERT_VISIBLE = "com.talvivan.android.weather.ALERT_VISIBLE";

    /**
     * Holds the app and its notification; setUp builds and initializes a new one before every
     * test, so notifications do not carry over between tests.
     */
    private WidgetHost host;

    @Before
    public void setUp() throws Exception {
        host = new WidgetHost();
        host.initialize();
    }

    /** The user taps the notification: the system starts a copy of its intent. */
    private AcknowledgementActivity tap(final Notification notification) {
        // The copy gives the activity its own Intent, so the intent held by the notification's
        // PendingIntent stays as it was.
        final Intent intent = new Intent(shadowOf(notification.contentIntent).getSavedIntent());
        return Robolectric.buildActivity(AcknowledgementActivity.class, intent).setup().get();
    }

    private static ListView choices(final AcknowledgementActivity activity) {
        // Assumes the list is the first child of the content frame; any other first view makes the
        // cast throw ClassCastException.
        return (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void assertStartsApp(final AcknowledgementActivity activity) {
        // Starting the app means two things here: the next started activity is SplashScreen, and
        // the acknowledgement screen finishes.
        assertEquals(SplashScreen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acknowledgingTheVisibleAlertStopsItsAlerting() throws Exception {
        host.home("73102");
        final Notification alerting = host.update();
        // The warning icon proves that the home set above yields an active alert; without it the
        // acknowledgement path would not be exercised.
        assertEquals(R.drawable.ic_stat_notify_alert_warning, alerting.icon);

        final AcknowledgementActivity activity = tap(alerting);
        final ListView choices = choices(activity);
        assertEquals(activity.getString(R.string.ack_start_application_item), choices.getItemAtPosition(0));
        assertEquals(activity.getString(R.string.ack_acknowledge_alert_item), choices.getItemAtPosition(1));
        // Position 1 is the acknowledge item checked just above; a null view is passed because
        // only the position is given to the click.
        choices.performItemClick(null, 1, 1);
        assertTrue(activity.isFinishing());
        // Runs the work the click already queued on the main looper, so the acknowledged alert is
        // stored before it is compared with the last active one.
        MainLooper.runFor(0);
        assertEquals(host.app.getLastActiveAlert(), host.app.getAcknowledgedAlert());

        // the scheduler updated at once: the alert is still listed, the notification no longer alerts
        final Notification acknowledged = host.update();
        // Any temperature icon passes, since only the entry-name prefix is checked; a defaults
        // value of 0 asks for no default sound, vibration or lights.
        assertTrue(host.app.getResources().getResourceEntryName(acknowledged.icon).startsWith("ic_stat_notify_degree_"));
        assertEquals(0, acknowledged.defaults);
        assertFalse(shadowOf(acknowledged.contentIntent).getSavedIntent().hasExtra(ALERT_VISIBLE));
        assertEquals(View.VISIBLE, host.notificationView().findViewById(R.id.sb_weather_alert_holder).getVisibility());
    }

    @Test
    public void withoutAlertOrOnRequestItStartsTheApp() throws Exception {
        // No home is set in this test, so the first update carries no alert and a tap goes
        // straight to the app.
        assertStartsApp(tap(host.update()));

        // The extra claims an alert is visible although none exists; choosing item 0 must start
        // the app and leave the acknowledged alert null.
        final AcknowledgementActivity activity = Robolectric.buildActivity(AcknowledgementActivity.class,
                new Intent(host.app, AcknowledgementActivity.class).putExtra(ALERT_VISIBLE, true)).setup().get();
        choices(activity).performItemClick(null, 0, 0);
        assertStartsApp(activity);
        MainLooper.runFor(0);
        assertEquals(null, host.app.getAcknowledgedAlert());
    }
}
