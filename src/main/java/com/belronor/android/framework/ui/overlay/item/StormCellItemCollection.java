/*
 * Storm-cell item list whose callout uses the storm-cell title string and content layout; sorting
 * and the adapter come from the base collection.
 */
package com.belronor.android.framework.ui.overlay.item;

import android.content.res.Resources;

import com.talvivan.android.weather.R;

import java.util.List;

public class StormCellItemCollection extends GeoOverlayItemCollection<StormCellItem> {

    private static final long serialVersionUID = 5751323156148903292L;

    public StormCellItemCollection(List<StormCellItem> items) {
        super(items);
    }

    @Override
    public String getCalloutTitle(Resources res) {
        return res.getString(R.string.geo_callout_stormcell_title); 
    }

    @Override
    public int getCalloutContentLayout() {
        return R.layout.geo_callout_strormcell_content_layout;
    }

}
