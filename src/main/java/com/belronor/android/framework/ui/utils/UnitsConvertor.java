/*
 * Converts MPH to KPH and dip to pixels; setScreenDensity must run first, since density starts at
 * 0 and every dip result would be 0.
 */
package com.belronor.android.framework.ui.utils;

import com.belronor.android.framework.wxdata.utils.Statics;

public class UnitsConvertor {
	
	private static float screenDensity;
	
	public static void setScreenDensity(float screenDensity) {
		UnitsConvertor.screenDensity = screenDensity;
	}
	
	public static long convertMPHToKPH(int mphSpeed) {
		return Math.round(mphSpeed * Statics.MPH_TO_KPH_FACTOR);
	}
	
	public static int convertDipToPx(int dipValue) {
		// Adding 0.5 before truncating rounds half up: 3 dip at density 1.5 gives 4.5 + 0.5, so 5.
		return (int)(dipValue * screenDensity + 0.5f);
	}
	
	public static float convertDipToPx(double dipValue) {
		return (float)(screenDensity * dipValue);
	}
}
