package com.belronor.android.framework.settings.helpers;

import com.belronor.android.framework.settings.ConfigParameters;

/**
 * The analytics service and its parameters (for Flurry, "key" holds the API key).
 */
public class AnalyticsSettings {

    private final AnalyticsType type;

    /**
     * Stored as given, not copied. Null if built so.
     */
    private final ConfigParameters params;

    public AnalyticsSettings(AnalyticsType type, ConfigParameters params) {
        this.type = type;
        this.params = params;
    }

    public AnalyticsType getType() {
        return type;
    }

    public ConfigParameters getParams() {
        return params;
    }
}
