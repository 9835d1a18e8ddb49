package com.belronor.android.framework.wxdata.geodata.items.hurricanes;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

/**
 * Extended hurricane include all available data for particular
 * Hurricane.
 * 
 * Hurricane is defined by series of hurricane positions, hurricane
 * track and hurricane forecast cone.
 * It extends {@link AbstractIdentifiedHurricaneObject} because it does neither have latitude
 * nor longitude. Might be associated with hurricane center latitude and longitude no sense.
 */
public class Hurricane extends AbstractIdentifiedHurricaneObject {
	
	// Hurricane is defined by list of positions (current and forecast)
	private ArrayList<HurricanePosition> positions = new ArrayList<HurricanePosition>();
	
	// Hurricane is defined by track - geo points on Earth that visualize Hurricane
	// moving through time
	private HurricaneTrack track;
	
	// forecast cone for this hurricane
	// CAN be null
	private HurricaneForecastCone forecastCone;

	/** @see AbstractIdentifiedHurricaneObject#getGeoPoint() */
	@Override
	public GeoPoint getGeoPoint() {
		// Hurricane does have neither latitude,
		// nor longitude. Might be associated with hurricane
		// center latitude and longitude no sense.
		return null;
	}

	/**
	 * Returns the live list, not a copy, so callers that add or remove entries change this
	 * hurricane's positions directly.
	 */
	public ArrayList<HurricanePosition> getPositions() {
		return positions;
	}

	/** 
	 * Add position to hurricane positions 
	 * 
	 * @param position
	 */
	public void addPosition (HurricanePosition position) {
		// Positions are kept in insertion order and duplicates or null are not rejected here.
		positions.add(position);
	}
	
	public HurricaneTrack getTrack() {
		return track;
	}

	public void setTrack(HurricaneTrack track) {
		this.track = track;
	}

	/**
	 * May be null when no cone was supplied; callers must check before drawing.
	 */
	public HurricaneForecastCone getForecastCone() {
		return forecastCone;
	}

	public void setForecastCone(HurricaneForecastCone forecastCone) {
		this.forecastCone = forecastCone;
	}
}
