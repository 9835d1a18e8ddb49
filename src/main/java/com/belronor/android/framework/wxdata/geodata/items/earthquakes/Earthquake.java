package com.belronor.android.framework.wxdata.geodata.items.earthquakes;

import com.belronor.android.framework.wxdata.geodata.items.GeoObject;

import java.util.Date;

/**
 * An earthquake: magnitude, region, time (as parsed, and as the server's date and time strings) and its age bucket,
 * 1 (newest) to 4 (oldest).
 */
public class Earthquake extends GeoObject implements Comparable<Earthquake> {

    private float magnitude;
    private String region;
    private String date;
    private String time;
    private Date dateTime;
    /**
     * 0 until set; the parser sets 1 to 4.
     */
    private int dateIndex;

    public float getMagnitude() {
        return magnitude;
    }

    public void setMagnitude(float magnitude) {
        this.magnitude = magnitude;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * @return the time of the earthquake, or null when the server's date and time don't parse
     */
    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public int getDateIndex() {
        return dateIndex;
    }

    public void setDateIndex(int dateIndex) {
        this.dateIndex = dateIndex;
    }

    /**
     * Sorting order: 1. higher magnitude 2. newer (lower date index).
     */
    @Override
    public int compareTo(Earthquake another) {
        // Higher magnitude sorts first.
        if (magnitude != another.magnitude) {
            return magnitude > another.magnitude ? -1 : 1;
        }
        // Equal magnitudes fall back to the date index, 1 to 4. Index 1 against 3 gives -2, so the
        // newer quake comes first; equal index gives 0.
        return dateIndex - another.dateIndex;
    }

    @Override
    public String toString() {
        // dateTime may be null and then prints as "null".
        return "Earthquake: M " + magnitude + "; " + region + "; " + dateTime + "; index " + dateIndex;
    }
}
