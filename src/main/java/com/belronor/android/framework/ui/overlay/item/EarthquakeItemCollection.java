/*
 * Earthquake item list whose callout uses the earthquake title string and content layout; sorting
 * and the list adapter come from the base collection.
 */
package com.belronor.android.framework.ui.overlay.item;

import android.content.res.Resources;

import com.talvivan.android.weather.R;

import java.util.List;

public class EarthquakeItemCollection extends GeoOverlayItemCollection<EarthquakeItem> {

    private static final long serialVersionUID = 2479927565473026019L;

    public EarthquakeItemCollection(List<EarthquakeItem> items) {
        super(items);
    }

    @Override
    public String getCalloutTitle(Resources res) {
        return res.getString(R.string.geo_callout_earthquake_title);
    }

    @Override
    public int getCalloutContentLayout() {
        return R.layout.geo_callout_earthquake_content_layout;
    }

}
