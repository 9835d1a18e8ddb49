package com.belronor.android.framework.settings.helpers;

/**
 * The analytics service named by the config's &lt;Analytics type=".."&gt;.
 */
public enum AnalyticsType {
    UNKNOWN, FLURRY;

    /**
     * @return the type whose name matches, in any case; UNKNOWN otherwise
     */
    public static AnalyticsType getTypeFromString(String name) {
        // A null name also gives UNKNOWN.
        return EnumNames.find(values(), name, UNKNOWN);
    }
}
