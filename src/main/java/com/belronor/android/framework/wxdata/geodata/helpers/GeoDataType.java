package com.belronor.android.framework.wxdata.geodata.helpers;

/**
 * The kinds of geo data shown on the map. The id is the config's &lt;OverlayID&gt;; the title is the feature id of a
 * type that has no categories, and the suffix of its "overlay_" string resources.
 */
public enum GeoDataType {
    EARTHQUAKE(1, "EarthquakesRecent", false),
    STORM_CELL(2, "StormCellCurrent", false),
    HURRICANE(3, "TropicalTrackActive", false),
    WEATHER_ALERT(4, "WeatherAlert", true),
    /**
     * Stands for ids that are not listed; its own id is 0.
     */
    UNKNOWN(0, "Unknown", false);

    private final int id;
    private final String title;
    private final boolean categoryBased;

    private GeoDataType(int id, String title, boolean categoryBased) {
        this.id = id;
        this.title = title;
        this.categoryBased = categoryBased;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCategoryBased() {
        return categoryBased;
    }

    /**
     * Never returns null: an unknown id gives UNKNOWN.
     */
    public static GeoDataType getGeoDataTypeForId(int id) {
        for (GeoDataType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
