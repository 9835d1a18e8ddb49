package com.belronor.android.framework.ui.utils;

/**
 * The kinds of server activity that the activity indicator shows.
 */
public enum ServerActivityObject {
    GEO_DATA_EARTHQUAKES, GEO_DATA_STORM_CELLS, GEO_DATA_HURRICANES, GEO_WATCH_WARNING_BOXES, TILE_DOWNLOADING, WEATHER_DATA
}
