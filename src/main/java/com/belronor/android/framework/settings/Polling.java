package com.belronor.android.framework.settings;

import com.belronor.android.framework.settings.helpers.PollingUnit;

/**
 * An update interval from the config. A negative value means "no polling".
 */
public class Polling {

    private final PollingUnit unit;

    private final int value;

    public Polling(PollingUnit unit, int value) {
        this.unit = unit;
        this.value = value;
    }

    /**
     * @return the interval in milliseconds, or -1 for no polling
     */
    public int getPollingIntervalInMilliseconds() {
        // Any negative value gives -1, so callers need to test only for -1. Example: MINUTES 5
        // gives 300000.
        return value < 0 ? -1 : unit.toMilliseconds(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Polling && ((Polling) o).unit == unit && ((Polling) o).value == value;
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException if unit is null, while equals does not.
        return 31 * unit.hashCode() + value;
    }
}
