/*
 * Describes one point of a storm's path, current or forecast, as plain fields filled in by whoever
 * builds the position, plus a Type enum that maps a storm-type string to a category with a display
 * title resource. The stormType string and the type enum are stored separately: setStormType does
 * not change type, so a caller that wants them consistent must call Type.getTypeFromString and
 * pass the result to setType. type starts as UNKNOWN until it is set.
 */
package com.belronor.android.framework.wxdata.geodata.items.hurricanes;

import com.talvivan.android.weather.R;

/**
 * Object defines hurricane position on hurricane track.
 * 
 * Hurricane position may be either:
 * - current hurricane position, 
 * - hurricane position on 1st hour forecast
 * - hurricane position on ... forecst
 * - ...
 * 
 * Each position defines latitude, longitude and valid time and series
 * of hurricane specific attributes including it's speed, max winds, gusts
 * direction and so on
 */
public class HurricanePosition extends AbstractIdentifiedHurricaneObject {
	public static final String TYPE_CURRENT = "CURRENT";
	
	/**
	 * Each constant carries the string resource used as its callout title; UNKNOWN reuses the
	 * hurricane title, so an unrecognised storm still gets a heading.
	 */
	public enum Type {
		CYCLONE(R.string.geo_callout_hurricane_cyclone_title),
		HURRICANE(R.string.geo_callout_hurricane_hurricane_title),
		TROPICAL_STORM(R.string.geo_callout_hurricane_tropical_strom_title),
		TROPICAL_DEPRESSION(R.string.geo_callout_hurricane_tropical_depression_title),
		TYPHOON(R.string.geo_callout_hurricane_typhoon_title),
		UNKNOWN(R.string.geo_callout_hurricane_hurricane_title);
		
		public static final String TYPE_CYCLONE = "Cyclone";
		public static final String TYPE_HURRICANE = "Hurricane";
		public static final String TYPE_TROPICAL_STORM = "Tropical Storm";
		public static final String TYPE_TROPICAL_DEPRESSION = "Tropical Depression";
		public static final String TYPE_TYPHOON = "Typhoon";
		
		public int titleResId;

		/**
		 * Checks are tried in the order storm, depression, then hurricane-like; "Typhoon" and
		 * "Cyclone" both satisfy isHurricane and yield HURRICANE, so this method never returns
		 * TYPHOON or CYCLONE. Matching is exact and case-sensitive, so "hurricane" or null falls
		 * through to UNKNOWN, because equals on a constant with a null argument is false.
		 */
		public static Type getTypeFromString (String stormType) {
			return isTropicalStorm(stormType) ? TROPICAL_STORM :
				isTropicalDepression(stormType) ? TROPICAL_DEPRESSION :
				isHurricane(stormType) ?
						HURRICANE : UNKNOWN;
		}
		/**
		 * Groups the three strong-storm names under one category, which is why they all map to
		 * HURRICANE.
		 */
		private static boolean isHurricane(String stormType) {
			return TYPE_HURRICANE.equals(stormType) || TYPE_TYPHOON.equals(stormType) || TYPE_CYCLONE.equals(stormType);
		}
		private static boolean isTropicalStorm(String stormType) {
			return TYPE_TROPICAL_STORM.equals(stormType);
		}
		
		private static boolean isTropicalDepression(String stormType) {
			return TYPE_TROPICAL_DEPRESSION.equals(stormType);
		}
		
		Type(int titleResId) {
			this.titleResId = titleResId;
		}
	};
	
	
	private int maxWinds;
	private int gusts;
	private int pressure;
	private int speed;
	private String direction;
	private String validTime;
	private String stormType;
	private String strength;
	private String forecastTime;
	private String nodeType;
	/**
	 * Independent of nodeType and of the TYPE_CURRENT constant; within this class only setCurrent
	 * changes it.
	 */
	private boolean isCurrent;
	/**
	 * Defaults to UNKNOWN so getType does not return null unless setType is given null.
	 */
	private Type type = Type.UNKNOWN;
	
	public String getDirection() {
		return direction;
	}
	
	public void setDirection(String direction) {
		this.direction = direction;
	}
	
	public int getSpeed() {
		return speed;
	}
	
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	
	public int getMaxWinds() {
		return maxWinds;
	}
	
	public void setMaxWinds(int maxWinds) {
		this.maxWinds = maxWinds;
	}
	
	public int getGusts() {
		return gusts;
	}
	
	public void setGusts(int gusts) {
		this.gusts = gusts;
	}
	
	public int getPressure() {
		return pressure;
	}
	
	public void setPressure(int pressure) {
		this.pressure = pressure;
	}
	
	public String getValidTime() {
		return validTime;
	}
	
	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}
	
	public String getStormType() {
		return stormType;
	}
	
	public void setStormType(String stormType) {
		this.stormType = stormType;
	}
	
	public String getStrength() {
		return strength;
	}
	
	public void setStrength(String strength) {
		this.strength = strength;
	}
	
	public String getForecastTime() {
		return forecastTime;
	}
	
	public void setForecastTime(String forecastTime) {
		this.forecastTime = forecastTime;
	}
	
	public String getNodeType() {
		return nodeType;
	}
	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}
	
	public boolean isCurrent() {
		return isCurrent;
	}

	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}


	public Type getType() {
		return type;
	}


	public void setType(Type type) {
		this.type = type;
	}

}
