package com.belronor.android.framework.settings.helpers;

import android.content.Context;

import com.talvivan.android.weather.R;

/**
 * Temperature units. The value of a unit in preferences and intents is the text of its key string.
 */
public enum TemperatureUnit {
    /**
     * Looked up by the text of the key string, as in preferences and intents, or by constant name,
     * as in the config.
     */
    F(R.string.settings_temp_unit_f_key), C(R.string.settings_temp_unit_c_key);

    private final int valueResId;

    private TemperatureUnit(int valueResId) {
        this.valueResId = valueResId;
    }

    public int getValueResId() {
        return valueResId;
    }

    /**
     * @return the unit whose key string's text is key; null for another key
     */
    public static TemperatureUnit getUnitFromStringByKey(Context context, String key) {
        for (TemperatureUnit unit : values()) {
            // Resource text is read on every call. The comparison is exact, case included, so null
            // or other text returns null.
            if (context.getString(unit.valueResId).equals(key)) {
                return unit;
            }
        }
        return null;
    }

    /**
     * @return the unit whose name matches, in any case; null for another name
     */
    public static TemperatureUnit getUnitFromStringByName(String name) {
        // Matches the constant name in any case, unlike the exact key lookup above.
        return EnumNames.find(values(), name, null);
    }
}
