package com.belronor.android.framework.settings.helpers;

import android.content.Context;

import com.talvivan.android.weather.R;

/**
 * Wind speed units. The value of a unit in preferences is the text of its key string.
 */
public enum SpeedUnit {
    /**
     * Looked up two ways: by the text of the key string, as in preferences, or by constant name,
     * as in the config.
     */
    MPH(R.string.settings_speed_unit_mph_key), KPH(R.string.settings_speed_unit_kph_key);

    private final int valueResId;

    private SpeedUnit(int valueResId) {
        this.valueResId = valueResId;
    }

    public int getValueResId() {
        return valueResId;
    }

    /**
     * @return the unit whose key string's text is key; null for another key
     */
    public static SpeedUnit getUnitFromStringByKey(Context context, String key) {
        for (SpeedUnit unit : values()) {
            // The text is read from resources on each call. The match is exact and case-sensitive,
            // and a null key matches no unit.
            if (context.getString(unit.valueResId).equals(key)) {
                return unit;
            }
        }
        return null;
    }

    /**
     * @return the unit whose name matches, in any case; null for another name
     */
    public static SpeedUnit getUnitFromStringByName(String name) {
        // Unlike the key lookup, this ignores case.
        return EnumNames.find(values(), name, null);
    }
}
