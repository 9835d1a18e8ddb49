/*
 * Supplies the ten-day-details feature tip to AbstractFeatureUsageTracker: its title and message
 * strings, the preference key that holds the tracked count, and a threshold of 20. One shared
 * instance is made lazily by getInstance and dropped by freeInstance.
 */
package com.belronor.android.weather.utils;

import android.content.Context;

import com.talvivan.android.weather.R;

public class TenDayDetailsUsageTracker extends AbstractFeatureUsageTracker {
	
	private static final int THRESHOLD_VALUE = 20;
	
	public static TenDayDetailsUsageTracker instance = null; 
	
	/**
	 * Creates the instance on first use; after freeInstance the next call creates a fresh one.
	 */
	public static TenDayDetailsUsageTracker getInstance() {
		if (instance == null) {
			instance = new TenDayDetailsUsageTracker();
		}
		return instance;
	}
	
	public static void freeInstance(){
		instance = null;
	}
	
	@Override
	protected String getTitle(Context context){
		return context.getString(R.string.android_feature_tip_header);
	}
	
	@Override
	protected String getMessage(Context context){
		return context.getString(R.string.android_feature_tip_message_10_day_details);
	}

	@Override 
	protected String getTrackingPreferenceKey(Context appContext){
		return appContext.getString(R.string.ten_day_details_unuse_count_key);
	}
	
	@Override 
	protected int getThresholdValue(){
		return THRESHOLD_VALUE;
	}
}
