package com.belronor.android.framework.settings.helpers;

/**
 * Which weather alerts the status bar notifies: all of them, or the critical ones only.
 */
public enum WeatherAlertNotificationMode {
    /**
     * No lookup by name here. Enum.valueOf matches names exactly, case included.
     */
    ALL, CRITICAL
}
