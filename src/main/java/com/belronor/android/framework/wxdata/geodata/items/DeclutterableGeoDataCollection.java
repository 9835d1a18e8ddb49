package com.belronor.android.framework.wxdata.geodata.items;

import com.belronor.android.framework.wxdata.geodata.declutter.GeoDecluttering;

/**
 * A collection whose objects are handed out per declutter zoom level. With decluttering off, every object is shown at
 * every level.
 */
public abstract class DeclutterableGeoDataCollection<T extends GeoObject & Comparable<T>> extends GeoDataCollection<T> {

    /**
     * Null until prepareDecluttering runs. Subclasses that hand out objects through it need that
     * call first.
     */
    protected GeoDecluttering<T> declutter;

    private final boolean isDeclutteringEnabled;

    public DeclutterableGeoDataCollection(boolean isDeclutteringEnabled) {
        super();
        this.isDeclutteringEnabled = isDeclutteringEnabled;
    }

    /**
     * Sorts the data, most important object first.
     */
    public abstract void sort();

    /**
     * Sorts the loaded data and gives each object its zoom levels; called once all the data is in.
     */
    public void prepareDecluttering() {
        // The list is sorted before GeoDecluttering gets it, so it sees the most important objects
        // first.
        sort();
        declutter = new GeoDecluttering<T>(getData());
        if (isDeclutteringEnabled) {
            declutter.prepareDeclutter();
        } else {
            declutter.prepareWithoutDeclutter();
        }
    }
}
