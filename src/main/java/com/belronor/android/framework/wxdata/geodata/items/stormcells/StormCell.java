/*
 * Models one storm cell as a map object with position, movement, severity and display data, and
 * defines the order used when a list of cells is sorted. Setting the direction also derives two
 * drawing angles, so those angles have no setters of their own and change only through
 * setDirection. The natural order puts the most severe cells first and, among equal severity, the
 * latest valid time first.
 */
package com.belronor.android.framework.wxdata.geodata.items.stormcells;

import android.graphics.drawable.Drawable;

import com.belronor.android.framework.wxdata.geodata.items.GeoObject;

import java.util.Date;

public class StormCell extends GeoObject implements Comparable<StormCell> {

	/**
	 * Offsets added to the reported direction to get the rotation for the arrow and for the cone;
	 * they differ, so the two shapes end up rotated by different amounts.
	 */
	private static final int ARROW_ANGLE_CORRECTION = 270;
	private static final int CONE_ANGLE_CORRECTION = 240;
	
	private String stormId;
	
	private int direction;
	private int coneAngle;
	private int arrowAngle;
	
	private Date validTime;
	
	private float height;

	private int speed;
	private int severity;
	
	private float latitude;
	private float longitude;
	
	private int color;
	
	private Drawable icon = null;

	public String getStormId() {
		return stormId;
	}

	public void setStormId(String stormId) {
		this.stormId = stormId;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public Date getValidTime() {
		return validTime;
	}

	public void setValidTime(Date validTime) {
		this.validTime = validTime;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
		// Both angles are recomputed on every call and are not wrapped to 0-359: direction 90
		// gives coneAngle 330 and arrowAngle 360, and direction 200 gives 440 and 470. Before the
		// first call both stay 0.
		this.coneAngle = direction + CONE_ANGLE_CORRECTION;
		this.arrowAngle = direction + ARROW_ANGLE_CORRECTION;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public int getConeAngle() {
		return coneAngle;
	}
	
	public int getArrowAngle() {
		return arrowAngle;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * Implements Object comparison rule.
	 * 
	 * Sorting order: 1. Higher severity 2. Later valid time
	 **/
	@Override
	public int compareTo(StormCell another) {
		// A null argument sorts after this cell instead of throwing.
		if (another == null) {
			return 1;
		}

		// The comparison is reversed so higher severity comes first: this severity 2 against
		// another severity 5 returns 1, so the severity-5 cell sorts earlier.
		if(severity < another.severity) {
			return 1;
		}
		
		if(severity > another.severity) {
			return -1;
		}
		
		// Same severity.
		if(validTime == null) {
			// A missing valid time sorts after any known time, and two missing times tie.
			return another.validTime != null ? 1 : 0;			
		}

		if(another.validTime == null) {
			return -1;			
		}
		
		// Same severity, both valid times non-null.
		if(validTime.after(another.validTime)) {
			return -1;
		}
		if(validTime.before(another.validTime)) {
			return 1;
		}
		// Same severity and same valid time.
		return 0;
}
	
	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();
		// Text for logging; the icon and the derived cone and arrow angles are left out.
		res.append("StormCell: ");
		res.append("Id ");
		res.append(stormId);
		res.append("; ");
		res.append("Direction ");
		res.append(direction);
		res.append("; ");
		res.append("ValidTime ");
		res.append(validTime);
		res.append("; ");
		res.append("Height ");
		res.append(height);
		res.append("; ");
		res.append("Speed ");
		res.append(speed);
		res.append("; ");
		res.append("Severity ");
		res.append(severity);
		res.append("; ");
		res.append("Latitude ");
		res.append(latitude);
		res.append("; ");
		res.append("Longitude ");
		res.append(longitude);
		res.append("; ");
		res.append("Color ");
		res.append(color);
		res.append(".");
		
		return res.toString();
	}
}
