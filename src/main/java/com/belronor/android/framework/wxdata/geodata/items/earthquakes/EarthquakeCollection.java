/*
 * Holds parsed earthquakes. It sorts them by Earthquake.compareTo, strongest first and newest
 * among equals, and hands them to the listener's earthquake callback through the declutter that
 * prepareDecluttering builds.
 */
package com.belronor.android.framework.wxdata.geodata.items.earthquakes;

import com.belronor.android.framework.wxdata.controller.helpers.GeoDataUpdateListener;
import com.belronor.android.framework.wxdata.geodata.items.DeclutterableGeoDataCollection;

import java.util.Collections;

public class EarthquakeCollection extends DeclutterableGeoDataCollection<Earthquake> {

    public EarthquakeCollection(boolean isDeclutteringEnabled) {
        super(isDeclutteringEnabled);
    }

    /** {@inheritDoc} */
    @Override
    public void sort() {
        // Sorts the list in place, so a magnitude 5.1 quake comes before a 4.0 one whatever their
        // ages.
        Collections.sort(getData());
    }

    /** {@inheritDoc} */
    @Override
    public void notifyGeoDataUpdated(GeoDataUpdateListener listener) {
        // declutter is only assigned in prepareDecluttering, so this must run after that step,
        // which the base parser's endDocument performs.
        listener.onUpdateEarthquakes(declutter.getGeoObjectsForAllZoomLevels());
    }
}
