/*
 * Groups hurricane position items under one callout, deriving its title from the first item's
 * position and supplying the hurricane callout content layout.
 */
package com.belronor.android.framework.ui.overlay.item.hurricane;

import android.content.res.Resources;

import com.belronor.android.framework.ui.overlay.item.GeoOverlayItemCollection;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricanePosition;
import com.talvivan.android.weather.R;

import java.util.List;

public class HurricanePositionItemCollection extends GeoOverlayItemCollection<HurricanePositionItem> {

    private static final long serialVersionUID = 677792761299419451L;

    private static final String HURRICANE_CALLOUT_TITLE_FORMAT = "%s %s"; // {QUALIFIER} {NAME}

    public HurricanePositionItemCollection(List<HurricanePositionItem> items) {
        super(items);
    }

    @Override
    public String getCalloutTitle(Resources resources) {
        // Tropical depressions show only the type's title. Other types join that title and the
        // position's name with one space, so the first item must exist when this is called.
        HurricanePosition hp = getFirstItem().getGeoObject();
        if (HurricanePosition.Type.TROPICAL_DEPRESSION == hp.getType()) {
            return resources.getString(hp.getType().titleResId);
        } else {
            return String.format(HURRICANE_CALLOUT_TITLE_FORMAT,
                            resources.getString(hp.getType().titleResId), hp.getName());
        }
    }

    @Override
    public int getCalloutContentLayout() {
        return R.layout.geo_callout_hurricane_content_layout;
    }
}
