package com.belronor.android.framework.wxdata.geodata.declutter;

import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

import java.util.ArrayList;

/**
 * A group of objects that lie within 64 pixels of the first one. Members get increasing zoom
 * levels until they no longer overlap.
 */
public class GeoCluster<T extends GeoObject> {

    public ArrayList<T> geoObjects = new ArrayList<T>();
    private GeoZArray<T> zArray;

    public GeoCluster(T geo, GeoZArray<T> zArray) {
        this.zArray = zArray;
        // The first object is always visible from level 1 and becomes the cluster's top.
        geo.setZoomLevel(1); // top level.
        geoObjects.add(geo);
        zArray.addGeoObject(geo);
    }

    public void addGeoObject(T geo) {
        geo.setZoomLevel(2);
        int distance = 0;

        // Each pass checks the new object against all members. Any overlap under 64 pixels raises
        // its level by one and checks again; the level stops at the array's max zoom.
        while (geo.getZoomLevel() < zArray.getMaxZoom()) {
            for (T go: geoObjects) {
                distance = ServiceUtils.calculatePixelDistance(go, geo);
                if (distance < 64) {
                    // we need to increase geo.zoomlevel by 1 and check all in geoObjects list again,
                    // because we know, that there are at least two objects which overlap.
                    break;
                }
            }

            if (distance < 64) {
                geo.increaseZoomLevel();
            } else {
                break;
            }
        }

        geoObjects.add(geo);
        zArray.addGeoObject(geo);
    }

    public GeoObject getTop() {
        return geoObjects.get(0);
    }
}
