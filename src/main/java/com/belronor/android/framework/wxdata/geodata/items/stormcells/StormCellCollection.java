/*
 * Keeps storm cells with optional decluttering, sorts them by StormCell's natural order, and
 * notifies listeners with the decluttered result for all zoom levels rather than the raw list.
 */
package com.belronor.android.framework.wxdata.geodata.items.stormcells;

import com.belronor.android.framework.wxdata.controller.helpers.GeoDataUpdateListener;
import com.belronor.android.framework.wxdata.geodata.items.DeclutterableGeoDataCollection;

import java.util.Collections;

public class StormCellCollection extends
		DeclutterableGeoDataCollection<StormCell> {

	public StormCellCollection(boolean isDeclutteringEnabled) {
		super(isDeclutteringEnabled);
	}

	/** {@inheritDoc} */
	@Override
	public void sort() {
		// Relies on StormCell.compareTo, so afterwards the most severe cells come first and,
		// within a severity, the latest valid time.
		Collections.sort(getData());
	}

	/** {@inheritDoc} */
	@Override
	public void notifyGeoDataUpdated(GeoDataUpdateListener listener) {
		listener.onUpdateStormCells(declutter.getGeoObjectsForAllZoomLevels());

	}

}
