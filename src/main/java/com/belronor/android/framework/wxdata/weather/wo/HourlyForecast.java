/*
 * Carries one hour of forecast data and orders hours by their local valid time, so lists of them
 * can be sorted chronologically. The public constructor turns null dates into the current time and
 * null text into empty strings. writeToParcel writes the base fields and then its own in a fixed
 * order. The private Parcel constructor reads them back in the same order, and CREATOR connects
 * that constructor to Android's unparceling.
 */
package com.belronor.android.framework.wxdata.weather.wo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * hourly forecast object
 * 
 */
public class HourlyForecast extends AbstarctForecastData implements Comparable<HourlyForecast> {

	/**
	 * time stamp of the report
	 */
	private final Date reportTime;

	/**
	 * hourly forecast hour number
	 */
	private final int hourNum;

	/**
	 * temperature in degrees Fahrenheit
	 */
	private final int tempF;

	/**
	 * temperature in degrees Celsius
	 */
	private final int tempC;

	/**
	 * UTC timestamp of the valid time
	 */
	private final Date validDateUtc;

	/**
	 * local timestamp of the valid time
	 */
	private final Date validDateLocal;

	/**
	 * chance of precipitation
	 */
	private final int precipChance;

	/**
	 * wind speed in miles per hour
	 */
	private final int wndSpdMph;

	/**
	 * wind speed in kilometers per hour
	 */
	private final int wndSpdKm;

	/**
	 * wind speed in knots
	 */
	private final int wndSpdKn;

	/**
	 * wind direction in degrees
	 */
	private final int wndDirDegr;

	/**
	 * wind direction in Cardinal notation
	 */
	private final String wndDirCardinal;

	/**
	 * heat index in degrees Fahrenheit
	 */
	private final int heatIdxF;

	/**
	 * heat index in degrees Celsius
	 */
	private final int heatIdxC;

	/**
	 * wind chill in degrees Fahrenheit
	 */
	private final int wndChillF;

	/**
	 * wind chill in degrees Celsius
	 */
	private final int wndChillC;

	/**
	 * visibility in miles
	 */
	private final int visibilityMi;

	/**
	 * visibility in kilometers
	 */
	private final int visibilityKm;

	/**
	 * dew point temperature in degrees Fahrenheit
	 */
	private final int dewPtF;

	/**
	 * dew point temperature in degrees Celsius
	 */
	private final int dewPtC;

	/**
	 * description of the sky
	 */
	private final String skyDescription;

	public HourlyForecast(final String iconCode, final String humidity, final Date reportTime, final int hourNum, final int tempF, final int tempC,
	        final Date validDateUtc, final Date validDateLocal, final int precipChance, final int wndSpdMph, final int wndSpdKm, final int wndSpdKn,
	        final int wndDirDegr, final String wndDirCardinal, final int heatIdxF, final int heatIdxC, final int wndChillF, final int wndChillC,
	        final int visibilityMi, final int visibilityKm, final int dewPtF, final int dewPtC, final String skyDescription) {

		// The base class applies the icon code and humidity defaults before the hourly fields are
		// assigned.
		super(iconCode, humidity);

		// Null report and validity dates each become their own new Date at construction, so
		// writeToParcel can call getTime on all three.
		this.reportTime = reportTime != null ? reportTime : (new Date());
		this.hourNum = hourNum;
		this.tempF = tempF;
		this.tempC = tempC;
		this.validDateUtc = validDateUtc != null ? validDateUtc : (new Date());
		this.validDateLocal = validDateLocal != null ? validDateLocal : (new Date());
		this.precipChance = precipChance;
		this.wndSpdMph = wndSpdMph;
		this.wndSpdKm = wndSpdKm;
		this.wndSpdKn = wndSpdKn;
		this.wndDirDegr = wndDirDegr;
		this.wndDirCardinal = wndDirCardinal != null ? wndDirCardinal : "";
		this.heatIdxF = heatIdxF;
		this.heatIdxC = heatIdxC;
		this.wndChillF = wndChillF;
		this.wndChillC = wndChillC;
		this.visibilityMi = visibilityMi;
		this.visibilityKm = visibilityKm;
		this.dewPtF = dewPtF;
		this.dewPtC = dewPtC;
		this.skyDescription = skyDescription != null ? skyDescription : "";
	}

	public Date getReportTime() {
		return reportTime;
	}

	public int getHourNum() {
		return hourNum;
	}

	public int getTempF() {
		return tempF;
	}

	public int getTempC() {
		return tempC;
	}

	public Date getValidDateUtc() {
		return validDateUtc;
	}

	public Date getValidDateLocal() {
		return validDateLocal;
	}

	public int getPrecipChance() {
		return precipChance;
	}

	public int getWndSpdMph() {
		return wndSpdMph;
	}

	public int getWndSpdKm() {
		return wndSpdKm;
	}

	public int getWndSpdKn() {
		return wndSpdKn;
	}

	public int getWndDirDegr() {
		return wndDirDegr;
	}

	public String getWndDirCardinal() {
		return wndDirCardinal;
	}

	public int getHeatIdxF() {
		return heatIdxF;
	}

	public int getHeatIdxC() {
		return heatIdxC;
	}

	public int getWndChillF() {
		return wndChillF;
	}

	public int getWndChillC() {
		return wndChillC;
	}

	public int getVisibilityMi() {
		return visibilityMi;
	}

	public int getVisibilityKm() {
		return visibilityKm;
	}

	public int getDewPtF() {
		return dewPtF;
	}

	public int getDewPtC() {
		return dewPtC;
	}

	public String getSkyDescription() {
		return skyDescription;
	}

	@Override
	public int compareTo(final HourlyForecast another) {
		int result;
		if (null == another) {
			result = 1;
		} else if (null == validDateLocal) {
			result = null == another.validDateLocal ? 0 : -1;
		} else {
			result = null != another.validDateLocal ? validDateLocal.compareTo(another.validDateLocal) : 1;
		}
		return result;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The superclass writes icon code and humidity first; super(src) reads them first in the
		// private constructor.
		super.writeToParcel(dest, flags);
		// The three Date fields travel as epoch-millisecond longs, and the reader wraps each in
		// new Date(long).
		dest.writeLong(reportTime.getTime());
		dest.writeInt(hourNum);
		dest.writeInt(tempF);
		dest.writeInt(tempC);
		dest.writeLong(validDateUtc.getTime());
		dest.writeLong(validDateLocal.getTime());
		dest.writeInt(precipChance);
		dest.writeInt(wndSpdMph);
		dest.writeInt(wndSpdKm);
		dest.writeInt(wndSpdKn);
		dest.writeInt(wndDirDegr);
		dest.writeString(wndDirCardinal);
		dest.writeInt(heatIdxF);
		dest.writeInt(heatIdxC);
		dest.writeInt(wndChillF);
		dest.writeInt(wndChillC);
		dest.writeInt(visibilityMi);
		dest.writeInt(visibilityKm);
		dest.writeInt(dewPtF);
		dest.writeInt(dewPtC);
		dest.writeString(skyDescription);
	}

	/**
	 * Mirrors writeToParcel field by field and type by type. Changing either side alone misreads
	 * every later field. Strings come back as written, without the public constructor's
	 * empty-string defaults.
	 */
	private HourlyForecast(final Parcel src) {
		super(src);
		reportTime = new Date(src.readLong());
		hourNum = src.readInt();
		tempF = src.readInt();
		tempC = src.readInt();
		validDateUtc = new Date(src.readLong());
		validDateLocal = new Date(src.readLong());
		precipChance = src.readInt();
		wndSpdMph = src.readInt();
		wndSpdKm = src.readInt();
		wndSpdKn = src.readInt();
		wndDirDegr = src.readInt();
		wndDirCardinal = src.readString();
		heatIdxF = src.readInt();
		heatIdxC = src.readInt();
		wndChillF = src.readInt();
		wndChillC = src.readInt();
		visibilityMi = src.readInt();
		visibilityKm = src.readInt();
		dewPtF = src.readInt();
		dewPtC = src.readInt();
		skyDescription = src.readString();
	}

	/**
	 * Android locates this field by the name CREATOR; createFromParcel delegates to the private
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<HourlyForecast> CREATOR = new Parcelable.Creator<HourlyForecast>() {

		@Override
		public HourlyForecast createFromParcel(final Parcel source) {
			return new HourlyForecast(source);
		}

		@Override
		public HourlyForecast[] newArray(final int size) {
			return null;
		}
	};
}
