/*
 * Holds one weather response (current conditions, hourly forecasts, daily forecasts keyed by day
 * number, alerts, the time it was received and a time zone offset) and lets Android pass it
 * between components as a Parcelable. Values come either through the full constructor or through
 * the package-private setters, which the parser in this package calls when a document ends. The
 * hourly and alert setters copy the list they are given and sort it. writeToParcel and the private
 * Parcel constructor must handle the fields in the same order, because CREATOR rebuilds objects
 * only through that constructor.
 */
package com.belronor.android.framework.wxdata.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class WeatherInfo implements Parcelable {

    /**
     * Milliseconds from ServiceUtils.getCurrentTimeMs, stamped by the no-argument constructor and
     * stamped again by the parser when a document ends.
     */
    private long timeReceived;
    private int timeZoneOffset;
    private CurrentConditions currentConditions;
    private List<HourlyForecast> hourlyForecasts;
    /**
     * Keys are day numbers, so iteration, and therefore the parcel write, runs in ascending day
     * order.
     */
    private SortedMap<Integer, DailyForecast> dailyForecasts;
    private List<WeatherAlert> weatherAlerts;

    /**
     * Only the receipt time is set here; the other reference fields stay null and the offset stays
     * 0 until setters or parsing fill them.
     */
    public WeatherInfo() {
        this.timeReceived = ServiceUtils.getCurrentTimeMs();
    }

    public WeatherInfo(final long timeReceived,
                       final CurrentConditions currentConditions,
                       final List<HourlyForecast> hourlyForecasts,
                       final SortedMap<Integer, DailyForecast> dailyForecasts,
                       final List<WeatherAlert> weatherAlerts
    ) {
        // The hourly list and daily map are stored as passed, without the copy and sort that
        // setHourlyForecasts applies; only the alerts go through their setter, so they are copied,
        // sorted and never null.
        this.timeReceived = timeReceived;
        this.currentConditions = currentConditions;
        this.hourlyForecasts = hourlyForecasts;
        this.dailyForecasts = dailyForecasts;
        setWeatherAlerts(weatherAlerts);
    }


    public long getTimeReceived() {
        return timeReceived;
    }

    void setTimeReceived(final long timeReceived) {
        this.timeReceived = timeReceived;
    }

    public CurrentConditions getCurrentConditions() {
        return currentConditions;
    }

    void setCurrentConditions(final CurrentConditions currentConditions) {
        this.currentConditions = currentConditions;
    }

    public List<HourlyForecast> getHourlyForecasts() {
        return hourlyForecasts;
    }

    /**
     * Copying keeps later changes to the caller's list from reaching this object; the copy is then
     * sorted by HourlyForecast's natural ordering. Null or empty input leaves an empty list, not
     * null.
     */
    void setHourlyForecasts(final List<HourlyForecast> newHourlyForecasts) {
        if (newHourlyForecasts != null && !newHourlyForecasts.isEmpty()) {
            hourlyForecasts = new ArrayList<HourlyForecast>(newHourlyForecasts);
            Collections.sort(hourlyForecasts);
        } else {
            hourlyForecasts = new ArrayList<HourlyForecast>();
        }
    }

    public SortedMap<Integer, DailyForecast> getDailyForecasts() {
        return dailyForecasts;
    }

    /**
     * Looks the forecast up by its day-number key. It returns null both when the map is absent and
     * when no entry has that day; for example, with keys 0 to 4, a request for day 7 gives null.
     */
    public DailyForecast getDailyForecast(final int day) {
        return dailyForecasts != null ? dailyForecasts.get(day) : null;
    }

    void setDailyForecasts(final SortedMap<Integer, DailyForecast> dailyForecasts) {
        this.dailyForecasts = dailyForecasts;
    }


    public List<WeatherAlert> getWeatherAlerts() {
        return weatherAlerts;
    }

    /**
     * Null input becomes an empty list, and anything else is copied and then sorted in
     * WeatherAlert's natural order, so the field is non-null after this call.
     */
    void setWeatherAlerts(final List<WeatherAlert> newWeatherAlerts) {
        weatherAlerts = newWeatherAlerts != null ? new ArrayList<WeatherAlert>(newWeatherAlerts) : new ArrayList<WeatherAlert>();
        if (weatherAlerts != null && !weatherAlerts.isEmpty()) {
            Collections.sort(weatherAlerts);
        }
    }

    public void setTimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(timeReceived);
        dest.writeInt(timeZoneOffset);
        // writeParcelable records the object's class name, so the reading side can find the class
        // through the loader it passes to readParcelable.
        dest.writeParcelable(currentConditions, flags);

        dest.writeTypedList(hourlyForecasts);

        // The count is written before the entries so the reading constructor knows how many key
        // and value pairs follow; a null map is written as an empty one.
        dest.writeInt(dailyForecasts != null ? dailyForecasts.size() : 0);
        if (dailyForecasts != null) {
            // Each key is written just before its value. For example, keys 0, 1 and 2 produce the
            // count 3 followed by 0, f0, 1, f1, 2, f2.
            for (final Map.Entry<Integer, DailyForecast> e : dailyForecasts.entrySet()) {
                dest.writeInt(e.getKey());
                dest.writeParcelable(e.getValue(), flags);
            }
        }

        dest.writeTypedList(weatherAlerts);
    }

    /**
     * Reads the long, the int, the conditions, the hourly list, the daily count and pairs, and
     * then the alerts, in the same order writeToParcel wrote them; shifting either method
     * misaligns every later read.
     */
    private WeatherInfo(final Parcel src) {
        timeReceived = src.readLong();
        timeZoneOffset = src.readInt();
        currentConditions = src.readParcelable(CurrentConditions.class.getClassLoader());
        hourlyForecasts = src.createTypedArrayList(HourlyForecast.CREATOR);

        final int dailyForecastsNumber = src.readInt();
        // Always a new TreeMap, so a null map that was written as count 0 comes back as an empty
        // map rather than null.
        dailyForecasts = new TreeMap<Integer, DailyForecast>();
        for (int i = 0; i < dailyForecastsNumber; ++i) {
            final Integer day = src.readInt();
            final DailyForecast forecast = src.<DailyForecast>readParcelable(DailyForecast.class.getClassLoader());
            dailyForecasts.put(day, forecast);
        }

        weatherAlerts = src.createTypedArrayList(WeatherAlert.CREATOR);
    }

    /**
     * Android looks up this static field by name to rebuild instances; createFromParcel delegates
     * to the private Parcel constructor.
     */
    public static final Parcelable.Creator<WeatherInfo> CREATOR = new Parcelable.Creator<WeatherInfo>() {

        @Override
        public WeatherInfo createFromParcel(final Parcel source) {
            return new WeatherInfo(source);
        }

        @Override
        public WeatherInfo[] newArray(final int size) {
            return null;
        }
    };

}
