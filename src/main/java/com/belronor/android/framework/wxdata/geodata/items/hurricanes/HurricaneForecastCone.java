package com.belronor.android.framework.wxdata.geodata.items.hurricanes;

import com.belronor.android.framework.wxdata.geodata.items.GeoPolygonArea;

/**
 * Object defines hurricane forecast cone.
 * 
 * This is a Polygon area (list of geographic points)
 * with reference time and color
 */
public class HurricaneForecastCone extends GeoPolygonArea {
	/**
	 * Reference time is kept as the raw string it was set with; it is never parsed here.
	 */
	private String refTime;
	/**
	 * Color is stored as a plain int with no range check.
	 */
	private int color;
	
	public String getRefTime() {
		return refTime;
	}
	
	public void setRefTime(String refTime) {
		this.refTime = refTime;
	}
	
	public int getColor() {
		return color;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
}
