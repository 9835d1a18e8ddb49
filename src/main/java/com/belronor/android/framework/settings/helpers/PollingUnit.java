package com.belronor.android.framework.settings.helpers;

/**
 * The unit of a config &lt;Polling units=".."&gt; value.
 */
public enum PollingUnit {
    SECONDS(1000), MINUTES(60 * 1000), HOURS(60 * 60 * 1000);

    private final int milliseconds;

    private PollingUnit(int milliseconds) {
        this.milliseconds = milliseconds;
    }

    public int toMilliseconds(int value) {
        // int product. It wraps past Integer.MAX_VALUE milliseconds (about 24.8 days): HOURS 596
        // fits, 597 wraps negative.
        return value * milliseconds;
    }

    /**
     * @return the unit whose name matches, in any case; MINUTES for an unknown or missing name
     */
    public static PollingUnit getUnitFromString(String name) {
        // A null name also gives MINUTES.
        return EnumNames.find(values(), name, MINUTES);
    }
}
