/*
 * Tests how TenDayWeatherBarAdapter maps reported days onto the bar's cells. The adapter is built
 * on the inflated ten-day layout with the skin's panels and limits, ten days and no navigator. It
 * is reset and then updated with three days that share one date: one has no DayNum, one has DayNum
 * 1 and one has DayNum 3. Day N is expected in cell N - 1, while the day without a number and the
 * missing day 2 must leave their cells as reset.
 */
package com.belronor.android.weather.ui.viewadapter.tenday;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.ui.utils.Navigator;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.ui.viewadapter.WeatherReports;
import com.belronor.android.weather.utils.settings.SkinSettings;
import com.talvivan.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TenDayWeatherBarAdapterTest {

    /**
     * Reads the high temperature of one cell, looking the cell up by its "weather_bar_day"
     * resource name.
     */
    private static String maxTemp(final View bar, final int cell) {
        final View day = bar.findViewById(bar.getResources().getIdentifier("weather_bar_day" + cell, "id",
                bar.getContext().getPackageName()));
        return ((TextView) day.findViewById(R.id.weather_bar_day_temp_max)).getText().toString();
    }

    @Test
    public void daysMissingOrWithoutNumberLeaveTheirCellsAlone() throws Exception {
        final WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
        final SkinSettings skin = app.getSettingsAccessor().getSkinSettings();
        final View bar = LayoutInflater.from(app).inflate(R.layout.fragment_ten_day_forecast, null);
        // No navigator is passed, since only the binding is tested and no cell is tapped.
        final TenDayWeatherBarAdapter adapter = new TenDayWeatherBarAdapter(bar.findViewById(R.id.weather_bar_days),
                skin.getTenDayPanel(), skin.getTempLimit10Min(), skin.getTempLimit10Max(),
                skin.getDayOfWeekText10Days(), 10, (Navigator) null);
        // Resetting first sets every cell to its empty state, so any cell the update skips can be
        // checked.
        adapter.reset();
        // All days share today's date so that only DayNum decides where each day goes.
        final String date = WeatherReports.date(System.currentTimeMillis());
        // a day without DayNum comes under key 0; day 2 is missing
        adapter.update(WeatherReports.parse(0, "<Day HiTempF=\"99\" HiTempC=\"99\" ValidDateLocal=\"" + date + "\"/>"
                + "<Day DayNum=\"1\" HiTempF=\"71\" HiTempC=\"71\" ValidDateLocal=\"" + date + "\"/>"
                + "<Day DayNum=\"3\" HiTempF=\"73\" HiTempC=\"73\" ValidDateLocal=\"" + date + "\"/>"));

        // Day 1 lands in cell 0, and the 99 of the day without a number appears nowhere.
        assertEquals("71", maxTemp(bar, 0).replaceAll("\\D", ""));
        // Cell 1, for the missing day 2, still shows the reset value, whose only digit is 0.
        assertEquals("0", maxTemp(bar, 1).replaceAll("\\D", ""));
        assertEquals("73", maxTemp(bar, 2).replaceAll("\\D", ""));
    }
}
