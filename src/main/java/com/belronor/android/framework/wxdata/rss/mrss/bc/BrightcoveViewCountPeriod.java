/*
 * Maps the view count period attribute: exact, case-sensitive matches give ALL_TIME or
 * TRAILING_WEEK, and anything else, including null, gives UNDEFINED.
 */
package com.belronor.android.framework.wxdata.rss.mrss.bc;

public enum BrightcoveViewCountPeriod {
	ALL_TIME, TRAILING_WEEK, UNDEFINED;
	
	public static BrightcoveViewCountPeriod getPeriodFromString(final String strPeriod) {
		if (strPeriod != null) {
			if ("all-time".equals(strPeriod)) {
				return ALL_TIME;
			} else if ("trailing-week".equals(strPeriod)) {
				return TRAILING_WEEK;
			}
		}

		return UNDEFINED;
	}
}
