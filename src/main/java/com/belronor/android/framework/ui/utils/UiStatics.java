/*
 * Holds constants shared by UI code; TRANSPARENT_COLOR is one drawable instance that every caller
 * receives.
 */
package com.belronor.android.framework.ui.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class UiStatics {
	
	public static final String WEATHER_BAR_DAY_ID_PREFIX = "weather_bar_day";
	public static final String WEATHER_BAR_HOUR_ID_PREFIX = "weather_bar_hour";
	
	public static final int SERVER_ACTIVITY_INDICATOR_ID = 1;
	 
	public static final float OFFSCREEN_CACHE_PERCENT = 0.25f;

	/**
	 * Drawables are mutable, so alpha or bounds set on this shared instance by one user are seen
	 * by all others.
	 */
	public static final Drawable TRANSPARENT_COLOR = new ColorDrawable(Color.TRANSPARENT);

	public static final int STORM_CELL_ARROW_SIZE = 40;

	public static final int CONE_ZOOM_LEVEL = 7;

}
