/*
 * Opens the main screen with MainScreen.open and checks the weather bar on its map tab. The first
 * test checks that the current-condition fields and a forecast day are filled, and that tapping
 * them opens destinations 2 and 1000. The other two tests check how the wind-speed text fits. On a
 * narrow screen a wide value must shrink to one line. A value with a forced line break must be
 * measured within a time limit, keeping both lines and a positive size.
 */
package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.weather.ui.fragment.MainScreen.await;
import static com.belronor.android.weather.ui.fragment.MainScreen.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.ui.utils.StringsHelper;
import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.MasterActivity;
import com.talvivan.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MapWeatherBarTest {

    private static String text(final View parent, final int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void mapTabShowsCurrentConditionsAndNextDaysWhichOpenHourlyAndDetails() throws Exception {
        final MasterActivity master = MainScreen.open();
        // Destination 1 is the tab the main screen opens on.
        assertTrue(master.getNavigator().isDestinationActive(1));
        final View bar = master.findViewById(R.id.weather_bar);
        // Waits for the temperature to appear, since the weather arrives after the screen opens.
        await(() -> !text(bar, R.id.cur_cond_temp).isEmpty());
        assertTrue(text(bar, R.id.cur_cond_temp).contains("°"));
        assertTrue(text(bar, R.id.cur_cond_humidity).endsWith("%"));
        assertFalse(text(bar, R.id.cur_cond_wind_dir).isEmpty());
        assertFalse(text(bar, R.id.cur_cond_wind_speed).isEmpty());
        final View secondDay = bar.findViewById(R.id.weather_bar_day1);
        assertFalse(text(secondDay, R.id.weather_bar_day_day_text).isEmpty());
        assertTrue(text(secondDay, R.id.weather_bar_day_temp_max).contains("°"));

        click(bar.findViewById(R.id.cur_cond_stroke));
        assertTrue(master.getNavigator().isDestinationActive(2));

        // Returns to destination 1 before tapping the day view, which was looked up while that tab
        // was shown.
        MainScreen.navigate(master, 1, null);
        click(secondDay);
        assertTrue(master.getNavigator().isDestinationActive(1000));
        // The details screen's left arrow is expected at drawable level 1 when it is opened from
        // the weather_bar_day1 view.
        assertEquals(1, ((ImageView) master.findViewById(R.id.ten_day_details_left_arrow)).getDrawable().getLevel());
    }

    @Test
    @Config(qualifiers = "w200dp")
    public void valueTooWideForANarrowBarShrinksToOneLine() throws Exception {
        final View bar = MainScreen.open().findViewById(R.id.weather_bar);
        await(() -> !text(bar, R.id.cur_cond_wind_speed).isEmpty());
        final TextView speed = (TextView) bar.findViewById(R.id.cur_cond_wind_speed);
        // a short value and a wide one, so that the test doesn't depend on the wind at the hour it runs
        speed.setText(StringsHelper.getSpeedString(speed.getResources(), 1));
        // Lets layout run so the text size of the short value is settled before it is recorded as
        // the full size.
        MainLooper.runFor(100);
        final float fullSize = speed.getTextSize();
        speed.setText(StringsHelper.getSpeedString(speed.getResources(), 170));
        MainLooper.runFor(100);
        // The wide value is kept on one line by reducing the text size, not by wrapping.
        assertEquals(1, speed.getLineCount());
        assertTrue(speed.getTextSize() < fullSize);
    }

    @Test
    public void valueWithALineBreakShrinksNoFurtherThanTheSmallestSize() throws Exception {
        final View bar = MainScreen.open().findViewById(R.id.weather_bar);
        await(() -> !text(bar, R.id.cur_cond_wind_speed).isEmpty());
        final TextView speed = (TextView) bar.findViewById(R.id.cur_cond_wind_speed);
        // The explicit line break forces two lines at any size, so shrinking can never reach one
        // line and has to stop at its smallest size.
        speed.setText("16\nmph");
        // measured on a thread of its own, so that a shrinking without end fails the test instead of holding it
        final Thread measure = new Thread(() -> speed.measure(
                View.MeasureSpec.makeMeasureSpec(speed.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)));
        // Daemon, so a measurement that never returns does not keep the JVM from exiting.
        measure.setDaemon(true);
        measure.start();
        // Waits at most 10000 ms; if the thread is still alive afterwards, measure did not return
        // and the next assertion fails.
        measure.join(10000);
        assertFalse(measure.isAlive());
        assertEquals(2, speed.getLineCount());
        assertTrue(speed.getTextSize() > 0);
    }
}
