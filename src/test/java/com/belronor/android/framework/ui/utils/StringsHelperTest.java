/*
 * Checks the text and resource helpers behind the forecast views under Robolectric. The first test
 * covers temperature, speed and wind strings and phrase choice, before and after the unit
 * preferences change. It also covers the 12/24-hour pattern choice and drawable and string lookups
 * by name with their fallbacks. The other tests cover compass directions, weekday names, one unit
 * conversion and colour arithmetic. The unit test writes shared preferences and ends by setting
 * StringsHelper's units back to F and MPH.
 */
package com.belronor.android.framework.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.belronor.android.framework.settings.helpers.SpeedUnit;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.weather.ui.WeatherApp;
import com.talvivan.android.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class StringsHelperTest {

    private Context app;

    private Resources res;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        res = app.getResources();
    }

    /** Job 4: the texts the forecast views show, in the units the user chose. */
    @Test
    public void showsValuesInChosenUnits() {
        // Each helper is given both the Fahrenheit and the Celsius value and picks one by the
        // current unit; the boolean drops the unit letter.
        assertEquals("72°F", StringsHelper.getTemperatureString(res, 72, 22, false));
        assertEquals("72°", StringsHelper.getTemperatureString(res, 72, 22, true));
        assertEquals("10 mph", StringsHelper.getSpeedString(res, 10));
        assertEquals("NW 10 mph", StringsHelper.getWindString(10, 16, "NW"));
        assertEquals("phrase F", StringsHelper.getCorrectPhrase("phrase F", "phrase C"));

        // The preferences are committed first and then a SettingsAccessor is built over the app;
        // the assertions after that expect Celsius and km/h.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.temperature_units), "C")
                .putString(app.getString(R.string.wind_speed_units), "KPH").commit();
        new com.belronor.android.weather.utils.settings.SettingsAccessor(app);

        assertEquals("22°C", StringsHelper.getTemperatureString(res, 72, 22, false));
        assertEquals("22°", StringsHelper.getTemperatureString(res, 72, 22, true));
        assertEquals("16 km/h", StringsHelper.getSpeedString(res, 10));
        assertEquals("NW 16 km/h", StringsHelper.getWindString(10, 16, "NW"));
        assertEquals("phrase C", StringsHelper.getCorrectPhrase("phrase F", "phrase C"));
        // StringsHelper keeps its units between calls, so they are set back here, while the
        // preferences stay as written.
        StringsHelper.setUnits(TemperatureUnit.F, SpeedUnit.MPH);

        // chooseFormat returns the text of the first pattern id under 12-hour time and the text of
        // the second under 24-hour time.
        ShadowSettings.set24HourTimeFormat(false);
        assertEquals(app.getString(R.string.hourly_forecast_time_pattern),
                DateTimeHelper.chooseFormat(R.string.hourly_forecast_time_pattern,
                        R.string.hourly_forecast_time_pattern_h24, app));
        ShadowSettings.set24HourTimeFormat(true);
        assertEquals(app.getString(R.string.hourly_forecast_time_pattern_h24),
                DateTimeHelper.chooseFormat(R.string.hourly_forecast_time_pattern,
                        R.string.hourly_forecast_time_pattern_h24, app));

        assertEquals(R.drawable.wx_86, ResourceUtils.getDrawableId("wx_86", 0));
        // A name that has no drawable returns the fallback id passed second, whereas
        // getImageResourceId returns 0 for such a name.
        assertEquals(R.drawable.wx_86, ResourceUtils.getDrawableId("wx_999", R.drawable.wx_86));
        assertEquals(R.drawable.wx_86, ResourceUtils.getImageResourceId("wx_86", app));
        assertEquals(0, ResourceUtils.getImageResourceId("wx_999", app));
        assertEquals("Mon", ResourceUtils.getString("monday", app));
        // Missing string and drawable names give null instead of an exception.
        assertNull(ResourceUtils.getString("no_such_string", app));
        assertNull(ResourceUtils.getResourceDrawable("no_such_drawable", app));
    }

    /** Directions wrap around north; days are those of the local time the forecasts keep in GMT. */
    @Test
    public void directionsAndDays() {
        // 350° maps to N across the wrap at 360°, 22° falls in NNE, and a negative azimuth gives a
        // dash.
        assertEquals("N", StringsHelper.getStrDirectionFromAzimuth(res, 350));
        assertEquals("NNE", StringsHelper.getStrDirectionFromAzimuth(res, 22));
        assertEquals("W", StringsHelper.getStrDirectionFromAzimuth(res, 270));
        assertEquals("-", StringsHelper.getStrDirectionFromAzimuth(res, -1));
        // 2024-01-01 23:30 GMT was a Monday
        Date monday = new Date(1704151800000L);
        assertEquals("Mon", StringsHelper.getDayOfWeek(monday, true, res));
        assertEquals("Monday", StringsHelper.getDayOfWeek(monday, false, res));
        // The conversion is compared as an integer: 1000 mph gives 1609 km/h.
        assertEquals(1609, UnitsConvertor.convertMPHToKPH(1000));
    }

    /** Colours for the watch/warning rows. */
    @Test
    public void colourArithmetic() {
        // Only the alpha byte changes: opaque red with alpha 0x80 becomes 0x80FF0000.
        assertEquals(0x80FF0000, ResourceUtils.applyAlpha(0xFFFF0000, 0x80));
        // Half-transparent red over opaque blue gives an opaque colour with red 0x80, green 0 and
        // blue 0x7F, roughly half of each.
        assertEquals(0xFF80007F, ResourceUtils.blendColors(0x80FF0000, 0xFF0000FF));
        // A light background gets black text, and the dark one below gets white text.
        assertEquals(0xFF000000, ResourceUtils.getTextColor(0xFFFFFFE0));
        assertEquals(0xFFFFFFFF, ResourceUtils.getTextColor(0xFF202040));
        // Both the directory and the extension are dropped.
        assertEquals("logo", ResourceUtils.getResourceBaseName("img/logo.png"));
    }
}
