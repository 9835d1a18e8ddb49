package com.belronor.android.framework.settings.helpers;

/**
 * The base map of the skin's &lt;Map type=".."&gt;: the street map or satellite imagery.
 */
public enum MapViewType {
    MAP, SATELLITE;

    /**
     * @return the type whose name matches, in any case; MAP otherwise
     */
    public static MapViewType getTypeFromString(String name) {
        // Every other text, null included, gives MAP.
        return SATELLITE.name().equalsIgnoreCase(name) ? SATELLITE : MAP;
    }
}
