/*
 * Keeps one list per zoom level, with index 0 for level 1, and files each object into its own
 * level and every level above it, so each level's list holds everything visible at that level.
 */
package com.belronor.android.framework.wxdata.geodata.declutter;

import android.util.Log;

import com.belronor.android.framework.wxdata.geodata.items.GeoObject;

import java.util.ArrayList;
import java.util.List;

public class GeoZArray<T extends GeoObject> {

    private static final String TAG = GeoZArray.class.getSimpleName();

    /**
     * Protected, so GeoDecluttering in the same package reads and sorts these lists directly.
     */
    protected ArrayList<List<T>> arrayOfZLevels;
    private int maxZoom;

    public GeoZArray(int maxZoom) {
        this.maxZoom = maxZoom;
        arrayOfZLevels = new ArrayList<List<T>>(maxZoom);
        for (int i = 0; i < maxZoom; i++) {
            // empty lists for each z level. level index is index in list.
            arrayOfZLevels.add(new ArrayList<T>());
        }
    }

    public void addGeoObject(T geo) {
        // Levels outside 1 to maxZoom are logged and dropped.
        if (geo.getZoomLevel() <= 0 || geo.getZoomLevel() > maxZoom) {
            Log.e(TAG, "addGeoObject invalid z level = " + geo.getZoomLevel());
            return;
        }
        // Example: level 3 with maxZoom 16 adds the object to indices 2 through 15.
        for (int i = geo.getZoomLevel() - 1; i < maxZoom; i++) {
            arrayOfZLevels.get(i).add(geo);
        }
    }

    public List<T> getGeoObjectsForZLevel(int zoomLevel) {
        return arrayOfZLevels.get(zoomLevel);
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    /**
     * Only the bound changes; the number of lists stays as the constructor created it.
     */
    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }
}
