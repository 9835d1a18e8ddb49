/*
 * Holds a set of Hurricane objects and hands the whole data list, with no sorting or decluttering,
 * to the listener's hurricane update callback.
 */
package com.belronor.android.framework.wxdata.geodata.items.hurricanes;

import com.belronor.android.framework.wxdata.controller.helpers.GeoDataUpdateListener;
import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;

public class HurricaneCollection extends GeoDataCollection<Hurricane> {

	@Override
	public void notifyGeoDataUpdated(GeoDataUpdateListener listener) {
		listener.onUpdateHurricanes(getData());

	}

}
