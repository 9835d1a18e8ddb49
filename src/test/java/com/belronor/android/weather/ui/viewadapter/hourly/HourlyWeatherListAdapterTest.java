/*
 * Tests HourlyWeatherListAdapter on a table inflated from the hourly layout, without any activity.
 * Hour reports are built as XML through WeatherReports for a time zone chosen so that local time
 * is just after midnight. The adapter is then updated in turn with a full day, with null, with
 * three hours and with no hours. The test checks the table's visibility, which rows keep text, and
 * whether the tomorrow date row is placed in or taken out of the table.
 */
package com.belronor.android.weather.ui.viewadapter.hourly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.ui.viewadapter.WeatherReports;
import com.belronor.android.weather.utils.settings.SkinSettings;
import com.talvivan.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HourlyWeatherListAdapterTest {

    private static final long HOUR = 3600000L;

    /** A report of the given number of hours from 1 AM local time on, in a zone where it is now just past 0 AM. */
    private static String hours(final int count, final long localMidnight) {
        final StringBuilder sb = new StringBuilder();
        // HourNum runs from 1, and hour i is stamped local midnight plus i hours with a
        // temperature of 50 + i; for i = 1 that is 1:00 AM at 51 °F.
        for (int i = 1; i <= count; i++) {
            sb.append("<Hour HourNum=\"").append(i).append("\" TempF=\"").append(50 + i)
                    .append("\" ValidDateLocal=\"").append(WeatherReports.date(localMidnight + i * HOUR)).append("\"/>");
        }
        return sb.toString();
    }

    /**
     * Row indexes skip the table's first two children, so row 0 is the table's third child.
     */
    private static String hourText(final ViewGroup table, final int row) {
        return ((TextView) table.getChildAt(row + 2).findViewById(R.id.hourly_list_row_hour)).getText().toString();
    }

    @Test
    public void noDataHidesTheTableAndFewerHoursClearTheRestWithoutTomorrowHeader() throws Exception {
        final WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
        final SkinSettings skin = app.getSettingsAccessor().getSkinSettings();
        final ViewGroup table = (ViewGroup) LayoutInflater.from(app).inflate(R.layout.hourly_screen_table, null);
        final View tomorrowDate = table.findViewById(R.id.weather_bar_date_tomorrow);
        final HourlyWeatherListAdapter adapter = new HourlyWeatherListAdapter(table, skin.getHourlyHeaderPanel(),
                skin.getHourlyContentPanel(), skin.getHourlyTempPanel(), 24);
        // the zone where it is now between midnight and 1 AM
        final long now = System.currentTimeMillis();
        // The offset is minus the current UTC hour; at 14:20 UTC it is -14, which puts local time
        // at 00:20.
        final int timeZone = -(int) (now / HOUR % 24);
        // Shifts now into local time and drops the part past the start of the local day; a local
        // time of 00:20 gives 00:00 of that day.
        final long localMidnight = now + timeZone * HOUR - (now + timeZone * HOUR) % (24 * HOUR);

        // Hours 1 to 24 run from 1 AM to the next midnight, so the last hour already belongs to
        // tomorrow.
        adapter.update(WeatherReports.parse(timeZone, hours(24, localMidnight)));
        assertEquals(View.VISIBLE, table.getVisibility());
        // Row 22 is hour 23, 11 PM, the last hour of today.
        assertFalse(hourText(table, 22).isEmpty());
        // 23 hours of today, then tomorrow's date and header, then tomorrow's first hour
        assertEquals(25, table.indexOfChild(tomorrowDate));

        // Null hides the table as INVISIBLE, not GONE, so the table keeps its space in the layout.
        adapter.update(null);
        assertEquals(View.INVISIBLE, table.getVisibility());

        // With only three hours, rows 0 to 2 are filled, the rows after them are blanked, and no
        // hour reaches tomorrow.
        adapter.update(WeatherReports.parse(timeZone, hours(3, localMidnight)));
        assertEquals(View.VISIBLE, table.getVisibility());
        assertFalse(hourText(table, 2).isEmpty());
        assertEquals("", hourText(table, 3));
        assertEquals("", hourText(table, 22));
        // Without a hour of tomorrow, the date row is removed from the table, not just left empty.
        assertNull(tomorrowDate.getParent());

        // A report that parses with no hours hides the table in the same way as null.
        adapter.update(WeatherReports.parse(timeZone, ""));
        assertEquals(View.INVISIBLE, table.getVisibility());
    }
}
