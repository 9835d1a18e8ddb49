package com.belronor.android.framework.ui.utils;

import java.util.Calendar;
import java.util.Date;

import android.content.res.Resources;

import com.belronor.android.framework.settings.helpers.SpeedUnit;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.wxdata.utils.Statics;
import com.talvivan.android.weather.R;

/**
 * Texts of temperatures, speeds, directions and days in the units the user chose. The settings
 * hand the units over with setUnits whenever they load or change.
 */
public final class StringsHelper {

    /**
     * Sixteen directions clockwise from north, 22.5° apart; getStrDirectionFromAzimuth relies on
     * this order.
     */
    private static final int[] DIRECTIONS = {R.string.wind_direction_n, R.string.wind_direction_nne,
            R.string.wind_direction_ne, R.string.wind_direction_ene, R.string.wind_direction_e,
            R.string.wind_direction_ese, R.string.wind_direction_se, R.string.wind_direction_sse,
            R.string.wind_direction_s, R.string.wind_direction_ssw, R.string.wind_direction_sw,
            R.string.wind_direction_wsw, R.string.wind_direction_w, R.string.wind_direction_wnw,
            R.string.wind_direction_nw, R.string.wind_direction_nnw};

    /**
     * Sunday first, to match Calendar.DAY_OF_WEEK minus SUNDAY.
     */
    private static final int[] DAYS = {R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};

    private static final int[] DAYS_FULL = {R.string.sunday_full, R.string.monday_full,
            R.string.tuesday_full, R.string.wednesday_full, R.string.thursday_full,
            R.string.friday_full, R.string.saturday_full};

    /**
     * Volatile because it is set when the settings load or change and may be read on other
     * threads; F and MPH until the first setUnits.
     */
    private static volatile TemperatureUnit temperatureUnit = TemperatureUnit.F;

    private static volatile SpeedUnit speedUnit = SpeedUnit.MPH;

    private StringsHelper() {
    }

    public static void setUnits(TemperatureUnit temperature, SpeedUnit speed) {
        temperatureUnit = temperature;
        speedUnit = speed;
    }

    /**
     * @param shortForm true for the degree sign alone ("72°"), false for the sign with the unit
     *            ("72°F")
     */
    public static String getTemperatureString(Resources res, int tempF, int tempC, boolean shortForm) {
        boolean celsius = temperatureUnit == TemperatureUnit.C;
        // The short form uses the bare degree sign whatever the unit.
        int sign = shortForm ? R.string.degree_sign : celsius ? R.string.degree_c_sign : R.string.degree_f_sign;
        return (celsius ? tempC : tempF) + res.getString(sign);
    }

    public static String getSpeedString(Resources res, int mph) {
        return speedUnit == SpeedUnit.KPH
                ? UnitsConvertor.convertMPHToKPH(mph) + " " + res.getString(R.string.kph_sign)
                : mph + " " + res.getString(R.string.mph_sign);
    }

    /**
     * @return the wind as "direction speed unit", e.g. "NW 10 mph"
     */
    public static String getWindString(int mph, int kmh, String cardinal) {
        // ResourceUtils.init must have run before this call.
        Resources res = ResourceUtils.appContext.getResources();
        // Both speeds come from the caller and nothing is converted here, unlike getSpeedString.
        String speed = speedUnit == SpeedUnit.KPH
                ? kmh + " " + res.getString(R.string.kph_sign)
                : mph + " " + res.getString(R.string.mph_sign);
        return cardinal + " " + speed;
    }

    /**
     * @return the phrase written for the chosen temperature unit
     */
    public static String getCorrectPhrase(String phraseF, String phraseC) {
        return temperatureUnit == TemperatureUnit.C ? phraseC : phraseF;
    }

    /**
     * @return the 16-point compass direction of the azimuth in degrees; "none" for a negative one
     */
    public static String getStrDirectionFromAzimuth(Resources res, int degrees) {
        if (degrees < 0) {
            return res.getString(R.string.wind_direction_none);
        }
        // Rounds to the nearest sector and wraps past north. 11° gives N, 12° gives NNE, and 350°
        // gives 15.6, which rounds to 16 and wraps to N, as does 360°.
        return res.getString(DIRECTIONS[Math.round(degrees / 22.5f) % DIRECTIONS.length]);
    }

    /**
     * @param date a local time kept in GMT, as the forecasts give it
     * @param abbreviated true for the short name ("Mon"), false for the full one ("Monday")
     */
    public static String getDayOfWeek(Date date, boolean abbreviated, Resources res) {
        // Read in GMT, so the day is taken as stored in the date, without the device's offset.
        Calendar calendar = Calendar.getInstance(Statics.GMT);
        calendar.setTime(date);
        // 0 for Sunday through 6 for Saturday, the index into DAYS and DAYS_FULL.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        return res.getString(abbreviated ? DAYS[day] : DAYS_FULL[day]);
    }
}
