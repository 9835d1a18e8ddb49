/*
 * Opens destination 2 through MainScreen, waits for the hourly table to show, and checks its 24
 * rows for an hour, a precipitation percentage and a temperature with a degree sign. From the
 * current hour in GMT-5 it works out how many rows belong to today and checks where the Tomorrow
 * header sits, or that there is none.
 */
package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.weather.ui.fragment.MainScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.weather.ui.MasterActivity;
import com.talvivan.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HourlyForecastFragmentTest {

    private static String text(final View parent, final int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void currentConditionsTapShowsTheNextHoursUnderTodayAndTomorrow() throws Exception {
        final MasterActivity master = MainScreen.open();
        // the map bar's current conditions lead here
        MainScreen.navigate(master, 2, null);
        final ViewGroup table = (ViewGroup) master.findViewById(R.id.hourly_forecarst_view);
        await(() -> table.getVisibility() == View.VISIBLE);

        for (int i = 0; i < 24; i++) {
            // Rows are numbered by name from weather_bar_hour0 to weather_bar_hour23, so their ids
            // are looked up by name.
            final View row = table.findViewById(
                    master.getResources().getIdentifier("weather_bar_hour" + i, "id", master.getPackageName()));
            assertFalse(text(row, R.id.hourly_list_row_hour).isEmpty());
            assertTrue(text(row, R.id.hourly_list_row_precip).endsWith("%"));
            assertTrue(text(row, R.id.hourly_list_row_temp).contains("°"));
        }
        // New York's report is 5 hours behind GMT; its hours start with the next one
        final Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT-5"));
        // Hours left after the current one today; at 20:00 that is 3 rows, for 21, 22 and 23.
        final int todayRows = 23 - now.get(Calendar.HOUR_OF_DAY);
        final TextView tomorrow = (TextView) master.findViewById(R.id.weather_bar_date_tomorrow);
        assertTrue(text(table, R.id.weather_bar_date_today).startsWith("Today, "));
        if (todayRows > 0) {
            // Two children come before today's rows, so with 3 today rows the Tomorrow header is
            // child 5.
            assertEquals(todayRows + 2, table.indexOfChild(tomorrow));
            assertTrue(tomorrow.getText().toString().startsWith("Tomorrow, "));
        } else {
            // At 23:00 no row is left for today, and findViewById gives null as no Tomorrow header
            // exists.
            assertNull(tomorrow);
        }
    }
}
