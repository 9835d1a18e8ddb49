/*
 * Holds one weather alert, orders alerts for display and carries them through a Parcel. A null
 * start or end time is mapped to NO_DATE by time(), so compareTo, equals and writeToParcel treat
 * two unknown times as equal, and the parcel constructor turns NO_DATE back into null.
 * writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.belronor.android.framework.wxdata.weather.wo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A weather alert of a location. Alerts sort most severe first, then by start time; start and end
 * time may be unknown (null).
 */
public class WeatherAlert implements Parcelable, Comparable<WeatherAlert> {

	/**
	 * Marks an unknown time in comparisons and parcels; a Date holding exactly Long.MIN_VALUE
	 * would come back from a parcel as null.
	 */
	private static final long NO_DATE = Long.MIN_VALUE;

	private final AlertType type;
	private final String strType;
	private final Date startTime;
	private final Date endTime;
	private final String headline;
	private final String bulletin;
	private final String geographicName;
	private final String countyName;

	public WeatherAlert(final AlertType type, final String strType, final Date startTime, final Date endTime,
			final String headline, final String bulletin, final String geographicName, final String countyName) {
		this.type = type;
		this.strType = strType;
		this.startTime = startTime;
		this.endTime = endTime;
		this.headline = headline;
		this.bulletin = bulletin;
		this.geographicName = geographicName;
		this.countyName = countyName;
	}

	public AlertType getType() {
		return type;
	}

	public String getStrType() {
		return strType;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getHeadline() {
		return headline;
	}

	public String getBulletin() {
		return bulletin;
	}

	public String getGeographicName() {
		return geographicName;
	}

	public String getCountyName() {
		return countyName;
	}

	/**
	 * Higher severity first; equal severities by start time, an unknown start last.
	 */
	@Override
	public int compareTo(final WeatherAlert another) {
		// Reversed difference puts the more severe alert first: this severity 3 against 1 gives 1
		// - 3 = -2, so this sorts earlier.
		int result = another.type.severity - type.severity;
		if (result == 0) {
			final long start = time(startTime);
			final long anotherStart = time(another.startTime);
			if (start != anotherStart) {
				// Compares instead of subtracting, because subtracting a real time from NO_DATE
				// would overflow a long; an unknown start sorts after any known one, otherwise the
				// earlier start comes first.
				result = start == NO_DATE ? 1 : anotherStart == NO_DATE ? -1 : (start < anotherStart ? -1 : 1);
			}
		}
		return result;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof WeatherAlert)) {
			return false;
		}
		final WeatherAlert a = (WeatherAlert) o;
		// The bulletin is not part of equality; times are compared through time(), so two null
		// dates match.
		return type == a.type && time(startTime) == time(a.startTime) && time(endTime) == time(a.endTime)
				&& same(strType, a.strType) && same(headline, a.headline) && same(geographicName, a.geographicName)
				&& same(countyName, a.countyName);
	}

	@Override
	public int hashCode() {
		// Built only from type, start time and headline, which equals also compares, so equal
		// alerts get equal hashes.
		return (type.hashCode() * 31 + Long.valueOf(time(startTime)).hashCode()) * 31 + (headline == null ? 0 : headline.hashCode());
	}

	/**
	 * The text of the alert's row in the alerts list.
	 */
	@Override
	public String toString() {
		return headline;
	}

	private static long time(final Date date) {
		return date == null ? NO_DATE : date.getTime();
	}

	private static boolean same(final String a, final String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The type travels as its ordinal, so reading it back relies on AlertType keeping its
		// constants in the same order.
		dest.writeInt(type.ordinal());
		dest.writeString(strType);
		dest.writeLong(time(startTime));
		dest.writeLong(time(endTime));
		dest.writeString(headline);
		dest.writeString(bulletin);
		dest.writeString(geographicName);
		dest.writeString(countyName);
	}

	private WeatherAlert(final Parcel src) {
		// Reads the values in exactly the order writeToParcel wrote them; a mismatch would shift
		// every later field.
		type = AlertType.values()[src.readInt()];
		strType = src.readString();
		final long start = src.readLong();
		startTime = start == NO_DATE ? null : new Date(start);
		final long end = src.readLong();
		endTime = end == NO_DATE ? null : new Date(end);
		headline = src.readString();
		bulletin = src.readString();
		geographicName = src.readString();
		countyName = src.readString();
	}

	/**
	 * Android finds this field by its name CREATOR to rebuild alerts from a Parcel.
	 */
	public static final Parcelable.Creator<WeatherAlert> CREATOR = new Parcelable.Creator<WeatherAlert>() {

		@Override
		public WeatherAlert createFromParcel(final Parcel source) {
			return new WeatherAlert(source);
		}

		@Override
		public WeatherAlert[] newArray(final int size) {
			return new WeatherAlert[size];
		}
	};
}
