/*
 * Assigns each geo object a first zoom level and files it into per-level lists, so that objects
 * closer than 64 pixels do not share the lowest levels. prepareDeclutter groups objects into
 * clusters: an object within 64 pixels of a cluster's first object joins that cluster, which
 * raises its level while it is within 64 pixels of some member, up to the maximum; any other
 * object starts a new cluster at level 1. Both prepare methods fill the shared GeoZArray and then
 * sort every level, and the getters read those lists. Calling a prepare method again adds each
 * object to the array again.
 */
package com.belronor.android.framework.wxdata.geodata.declutter;

import android.util.Log;

import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.utils.ReverseComparator;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoDecluttering<T extends GeoObject & Comparable<T>> {

    private static final String TAG = GeoDecluttering.class.getSimpleName();
    /**
     * Sixteen levels: list indices 0 to 15 hold levels 1 to 16.
     */
    private static final int MAX_ZOOM_LEVEL = 16;

    private GeoZArray<T> zArray = new GeoZArray<T>(MAX_ZOOM_LEVEL);
    private ArrayList<GeoCluster<T>> clusters = new ArrayList<GeoCluster<T>>();
    private List<T> geoObjects;

    public GeoDecluttering(List<T> geoObjects) {
        this.geoObjects = geoObjects;
    }


    // slow because of findCluster : O(n*m), n= number of geoObjects, m = number of clusters
    public void prepareDeclutter() {
        // Clusters are tested in creation order and the first match wins, so input order decides
        // which object becomes a cluster's top.
        for (T geo: geoObjects) {
            GeoCluster<T> cluster = findCluster(geo);
            if (cluster == null) {
                clusters.add(new GeoCluster<T>(geo, zArray));
            } else {
                cluster.addGeoObject(geo);
            }
        }

        sortZLevels();
    }

    /**
     * Shows every object at every level, for a collection that isn't decluttered.
     */
    public void prepareWithoutDeclutter() {
        for (T geo: geoObjects) {
            // Level 1 puts each object into all 16 lists.
            geo.setZoomLevel(1);
            zArray.addGeoObject(geo);
        }
        sortZLevels();
    }

    private void sortZLevels() {
        // Sorting happens in place, so it reorders the same lists that the getters return.
        ReverseComparator<T> comparator = new ReverseComparator<T>();
        for (List<T> z : zArray.arrayOfZLevels) {
            Collections.sort(z, comparator);
        }
    }

    private GeoCluster<T> findCluster(T geo) {
        int distance;
        // The object is set to level 1, the level every cluster top holds, before distances are
        // measured.
        geo.setZoomLevel(1);
        for (GeoCluster<T> cluster: clusters) {
            distance = ServiceUtils.calculatePixelDistance(geo, cluster.getTop());
            if (distance < 64) {
                return cluster;
            }
        }
        return null;
    }

    public List<List<T>> getGeoObjectsForAllZoomLevels() {
        return zArray.arrayOfZLevels;
    }

    public List<T> getObjectsForZoomLevel(int zoomLevel) {
        // Clamps to the top level and converts to a 0-based index: with 16 levels, zoomLevel 3
        // reads index 3, and zoomLevel 20 reads index 15.
        return zArray.getGeoObjectsForZLevel(Math.min(zoomLevel + 1, zArray.getMaxZoom()) - 1);
    }

    public void logStatistics() {
        // Reads the first object for its class name, so the list must not be empty.
        Log.d(TAG, "statistics: "+geoObjects.get(0).getClass().getSimpleName()+" #objects = "+ geoObjects.size());
        Log.d(TAG, "\t#clusters = "+clusters.size());
        for (int i = 0; i < clusters.size(); i++) {
            GeoCluster<T> cluster = clusters.get(i);
            Log.d(TAG, "\t\t#cluster = " + i + "; #objects = " + cluster.geoObjects.size() + "; top = " + cluster.getTop());
            for (T geo : cluster.geoObjects) {
                Log.d(TAG, "\t\t\tgeo = " + geo);
            }
        }
        Log.d(TAG, "statistics: zoom level distribution: "+zArray.getMaxZoom()+" Z levels");
        for (int i = 0; i < zArray.getMaxZoom(); i++) {
            List<T> geos = zArray.arrayOfZLevels.get(i);
            if (geos.isEmpty()) {
                Log.d(TAG, "\tno items in zoom level " + (i + 1));
            } else {
                Log.d(TAG, "\tzoom level = " + (i + 1) + "; #geos = " + geos.size());
                for (T geo : geos) {
                    Log.d(TAG, "\t\tgeo = " + geo);
                }
            }
        }
    }
}
