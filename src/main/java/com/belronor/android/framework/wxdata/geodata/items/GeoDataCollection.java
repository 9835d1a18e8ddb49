package com.belronor.android.framework.wxdata.geodata.items;

import com.belronor.android.framework.wxdata.controller.helpers.GeoDataUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The geo objects of one type from one download, with the time of that download and the feature id they were asked
 * for. Each kind of collection tells a listener of itself through its own callback.
 */
public abstract class GeoDataCollection<T extends GeoObject> {

    private final List<T> data;

    private final long lastPollingTime;

    /**
     * Null until setCategoryFeatureId is called.
     */
    protected String categoryFeatureId;

    /**
     * An empty collection polled now.
     */
    public GeoDataCollection() {
        // A fresh ArrayList, so add works; the polling time is the moment of construction.
        this(new ArrayList<T>(), System.currentTimeMillis());
    }

    /**
     * The list is kept as given, not copied. add writes into it, so it must be modifiable.
     */
    public GeoDataCollection(List<T> data, long lastPollingTime) {
        this.data = data;
        this.lastPollingTime = lastPollingTime;
    }

    public List<T> getData() {
        return data;
    }

    public void add(T geoObject) {
        data.add(geoObject);
    }

    public long getLastPollingTime() {
        return lastPollingTime;
    }

    public String getCategoryFeatureId() {
        return categoryFeatureId;
    }

    public void setCategoryFeatureId(String categoryFeatureId) {
        this.categoryFeatureId = categoryFeatureId;
    }

    /**
     * Each subclass passes itself to its own callback on the listener.
     */
    public abstract void notifyGeoDataUpdated(GeoDataUpdateListener listener);
}
