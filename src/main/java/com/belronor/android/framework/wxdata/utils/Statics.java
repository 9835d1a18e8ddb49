package com.belronor.android.framework.wxdata.utils;

import java.util.Locale;
import java.util.TimeZone;

import com.belronor.android.framework.wxdata.locations.Location;

/**
 * Constants of the data layer.
 */
public final class Statics {

    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    /**
     * The locale of the dates and numbers in server responses and config files.
     */
    public static final Locale SERVICE_LOCALE = Locale.US;

    /**
     * Kilometres in a mile. For example, 60 mph × 1.609344 ≈ 96.56 km/h.
     */
    public static final double MPH_TO_KPH_FACTOR = 1.609344;

    private Statics() {
    }

    /**
     * @return the built-in location used when the configured default location can't be resolved
     */
    public static Location getDefaultLocation() {
        // Builds a new Location on each call; no instance is shared.
        return new Location("USNY0996", "New York", 40.71, -74.01, "New York", "NY", "United States", "10001", null, true);
    }
}
