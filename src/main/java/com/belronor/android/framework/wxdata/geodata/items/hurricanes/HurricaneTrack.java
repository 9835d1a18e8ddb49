package com.belronor.android.framework.wxdata.geodata.items.hurricanes;

import com.belronor.android.framework.wxdata.geodata.items.GeoPolygonArea;

/**
 * The track of a hurricane: the points it has passed and is forecast to pass, in time order.
 */
public class HurricaneTrack extends GeoPolygonArea {
}
