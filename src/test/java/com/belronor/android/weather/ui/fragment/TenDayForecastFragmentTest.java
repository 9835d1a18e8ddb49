/*
 * Drives the main screen through MainScreen's helpers to check the ten-day forecast end to end. It
 * presets a stored count of openings without a look at the details, so that a later opening of
 * destination 3 brings a tip dialog. Once the bar's cells fill, tapping a day opens the details
 * destination 1000 on that day and resets the count. The details are then paged by arrow and by
 * swipe, and the done button returns to destination 3.
 */
package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.weather.ui.fragment.MainScreen.await;
import static com.belronor.android.weather.ui.fragment.MainScreen.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.MasterActivity;
import com.talvivan.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TenDayForecastFragmentTest {

    /**
     * Finds a day cell by the resource name "weather_bar_day" plus its index, so cells are counted
     * from 0 and the same helper serves both the bar and the details pager.
     */
    private static View day(final View parent, final int index) {
        return parent.findViewById(parent.getResources().getIdentifier("weather_bar_day" + index, "id",
                parent.getContext().getPackageName()));
    }

    private static String text(final View parent, final int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The arrow's drawable level carries the index of the day now shown, which lets the test read
     * the page without inspecting the pager.
     */
    private static int arrowLevel(final MasterActivity master, final int id) {
        return ((ImageView) master.findViewById(id)).getDrawable().getLevel();
    }

    @Test
    public void openingsBringTheTipAndADayOpensDetailsPagedByArrowsAndSwipeClosedByDone() throws Exception {
        final MasterActivity master = MainScreen.open();
        final String unusedCount = master.getString(R.string.ten_day_details_unuse_count_key);
        // Preset to 18, the first opening below makes it 19 and brings no tip, and the next
        // opening after it is the 20th.
        PreferenceManager.getDefaultSharedPreferences(master).edit().putInt(unusedCount, 18).commit();
        MainScreen.navigate(master, 3, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Leaving for destination 2 first makes the following call to 3 a new opening rather than
        // a repeat of the active one.
        MainScreen.navigate(master, 2, null);
        // the 20th opening without a look at the details brings the tip
        MainScreen.navigate(master, 3, null);
        final AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(tip);
        assertEquals(master.getString(R.string.android_feature_tip_message_10_day_details),
                shadowOf(tip).getMessage().toString());
        tip.dismiss();
        final View bar = MainScreen.shown(master).findViewById(R.id.weather_bar_days);
        // The tenth cell, index 9, filling its date is the sign that the forecast data has arrived
        // and bound every cell.
        await(() -> !text(day(bar, 9), R.id.weather_bar_day_date_text).isEmpty());
        assertTrue(text(day(bar, 0), R.id.weather_bar_day_temp_max).contains("°"));

        click(day(bar, 4));
        // Tapping a cell must switch the navigator to the details destination, 1000.
        assertTrue(master.getNavigator().isDestinationActive(1000));
        final View details = master.findViewById(R.id.ten_day_details_scrollbar);
        // The details pager reuses the "weather_bar_day" naming for its pages, so the same day
        // helper finds page 4.
        await(() -> !text(day(details, 4), R.id.ten_day_details_value_sunrise).isEmpty());
        // Only digits are compared, because the bar and the details format the same high
        // temperature with different signs and units.
        assertEquals(text(day(bar, 4), R.id.weather_bar_day_temp_max).replaceAll("\\D", ""),
                text(day(details, 4), R.id.ten_day_details_value_high).replaceAll("\\D", ""));
        assertEquals(4, arrowLevel(master, R.id.ten_day_details_left_arrow));
        // Opening the details writes 0 back; the default of -1 makes a missing key fail the check
        // instead of passing as 0.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(master).getInt(unusedCount, -1));

        click(master.findViewById(R.id.ten_day_details_right_arrow));
        // Gives the scroll to the next page time to finish before its position is read.
        MainLooper.runFor(1000);
        assertEquals(5, arrowLevel(master, R.id.ten_day_details_right_arrow));
        // Each page is one view width wide, so day 5 sits at 5 × width; a width of 480 gives a
        // scrollX of 2400.
        assertEquals(5 * details.getWidth(), details.getScrollX());

        // a swipe of more than half the width to the left shows the next day
        final long t = SystemClock.uptimeMillis();
        // The finger travels from 3/4 of the width to x/4, that is 9/16 of the width; with a width
        // of 480 it goes from 360 to 90, 270 pixels, more than the 240 of half.
        final int x = details.getWidth() * 3 / 4;
        // All four events share down time t and step 10 ms apart, so the view takes them as one
        // gesture.
        details.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
        details.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 30, 200, 0));
        details.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x / 4, 200, 0));
        details.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x / 4, 200, 0));
        MainLooper.runFor(1000);
        // The swipe moved on one day from the page 5 reached by the arrow.
        assertEquals(6, arrowLevel(master, R.id.ten_day_details_left_arrow));

        // The done button sits inside each day's page, so it is looked up in the page now shown,
        // day 6.
        click(day(details, 6).findViewById(R.id.ten_day_details_done));
        assertTrue(master.getNavigator().isDestinationActive(3));
    }
}
