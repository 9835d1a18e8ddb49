package com.belronor.android.framework.ui.overlay;

/**
 * Hears about the weather tiles shown on the map.
 */
public interface WeatherTileChangeListener {

    /**
     * @param tileTime the time of the shown tiles, GMT epoch milliseconds
     */
    void onCurrentTileTimeChanged(long tileTime);

    /**
     * Tells the listener that an imagery update did not succeed.
     */
    void onTileUpdateFailed();
}
