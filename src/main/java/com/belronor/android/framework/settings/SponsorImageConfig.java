package com.belronor.android.framework.settings;

/**
 * The sponsor image: its URL, how long the splash shows it (config: seconds) and how often it is
 * fetched again (config: minutes). Both times are answered in milliseconds.
 */
public class SponsorImageConfig {

    private final int displayTime;

    private final int pollingInterval;

    private final String url;

    public SponsorImageConfig(int displayTime, int pollingInterval, String url) {
        this.displayTime = displayTime;
        this.pollingInterval = pollingInterval;
        this.url = url;
    }

    public int getDisplayTime() {
        // Seconds to milliseconds in int: 5 gives 5000.
        return displayTime * 1000;
    }

    public long getPollingInterval() {
        // 60L makes the product long, so large values don't wrap: 1440 minutes gives 86400000.
        return pollingInterval * 60L * 1000L;
    }

    public String getUrl() {
        return url;
    }
}
