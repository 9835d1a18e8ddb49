/*
 * Holds the icon code and humidity that every forecast class shares, and writes them at the front
 * of a Parcel. Subclasses call the matching super constructor before touching their own fields, so
 * the base values are read first, in the order they were written.
 */
package com.belronor.android.framework.wxdata.weather.wo;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbstarctForecastData implements Parcelable {

	/**
	 * weather icon code
	 */
	private final String iconCode;

	/**
	 * humidity
	 */
	private final String humidity;

	public AbstarctForecastData(final String iconCode, final String humidity) {
		super();
		// An icon code that is null or empty becomes "86"; a null humidity becomes an empty
		// string.
		this.iconCode = iconCode == null || "".equals(iconCode) ? "86" : iconCode;
		this.humidity = humidity == null ? "" : humidity;
	}

	public String getIconCode() {
		return iconCode;
	}

	public String getHumidity() {
		return humidity;
	}

	@Override
	public int describeContents() {
		return 0;

	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(iconCode);
		dest.writeString(humidity);
	}

	/**
	 * Values come back exactly as written, without the null defaults of the public constructor.
	 */
	protected AbstarctForecastData(final Parcel src) {
		this.iconCode = src.readString();
		this.humidity = src.readString();
	}
}
