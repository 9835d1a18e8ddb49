/*
 * Holds a view total together with the period it was counted over; the single-argument constructor
 * starts the total at zero, and both fields can be changed afterwards.
 */
package com.belronor.android.framework.wxdata.rss.mrss.bc;

public class BrightcoveViewCount {
	private int count;

	private BrightcoveViewCountPeriod period;
	
	public BrightcoveViewCount(final int count, final BrightcoveViewCountPeriod period) {
		this.count = count;
		this.period = period;
	}
	
	public BrightcoveViewCount(final BrightcoveViewCountPeriod period) {
		this(0, period);
	}

	public int getCount() {
		return count;
	}

	public void setCount(final int count) {
		this.count = count;
	}

	public BrightcoveViewCountPeriod getPeriod() {
		return period;
	}

	public void setPeriod(BrightcoveViewCountPeriod period) {
		this.period = period;
	}

}
