/*
 * Carries one observed weather report as an immutable Parcelable: temperatures, dew point, wind,
 * pressure, sky, ceiling, visibility, heat index, wind chill and report text. The public
 * constructor turns a null report time into the current time and most null text fields into empty
 * strings. writeToParcel writes the base fields through the superclass and then each field in a
 * fixed order. The private Parcel constructor reads them back in that same order, and CREATOR
 * connects it to Android's unparceling.
 */
package com.belronor.android.framework.wxdata.weather.wo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Fahrenheit and Celsius values are stored side by side as given. Nothing here converts one scale
 * into the other, so callers must supply both consistently.
 */
public class CurrentConditions extends AbstarctForecastData {
    
    /**
     * timestamp of the report
     */
    private final Date reportTime;
    
    /**
     * temperature in degrees Fahrenheit
     */
    private final int tempF;
    
    /**
     * temperature in degrees Celsius
     */
    private final int tempC;
    
    /**
     * dew point temperature in degrees Fahrenheit
     */
    private final int dewPtF;
    
    /**
     * dew point temperature in degrees Celsius
     */
    private final int dewPtC;
    
    /**
     * wind speed in miles per hour
     */
    private final int wndSpdMph;
    
    /**
     * wind direction in degrees
     */
    private final String wndDirDegr;
    
    /**
     * wind direction in Cardinal notation
     */
    private final String wndDirCardinal;
    
    /**
     * wind gust speed in miles per hour
     */
    private final int wndGustMph;
    
    /**
     * atmospheric pressure
     */
    private final float pressure;
    
    /**
     * description of the weather
     */
    private final String weather;
    
    /**
     * description of the sky
     */
    private final String sky;
    
    /**
     * ceiling (i.e. height of lowest cloud deck)
     */
    private final String ceiling;
    
    /**
     * visibility
     */
    private final float visibility;
    
    /**
     * heat index in degrees Fahrenheit
     */
    private final int heatIdxF;
    
    /**
     * heat index in degrees Celsius
     */
    private final int heatIdxC;
    
    /**
     * wind chill value in degrees Fahrenheit
     */
    private final int wndChillF;
    
    /**
     * wind chill value in degrees Celsius
     */
    private final int wndChillC;
    
    /**
     * coded weather string
     */
    private final String codedWeather;
    
    /**
     * enhanced weather information
     */
    private final String enhancedWeather;
    
    /**
     * the report text
     */
    private final String reportText;
    
    public CurrentConditions(String iconCode, String humidity, Date reportTime, int tempF, int tempC, int dewPtF,
            int dewPtC, int wndSpdMph, String wndDirDegr, String wndDirCardinal, int wndGustMph, float pressure,
            String weather, String sky, String ceiling, float visibility, int heatIdxF, int heatIdxC, int wndChillF,
            int wndChillC, String codedWeather, String enhancedWeather, String reportText) {
        
        // Icon code and humidity get their defaults in the base class before any field here is
        // assigned.
        super(iconCode, humidity);
        
        // A missing report time becomes the moment of construction, so writeToParcel can call
        // getTime on it without a null check.
        this.reportTime = reportTime != null ? reportTime : (new Date());
        this.tempF = tempF;
        this.tempC = tempC;
        this.dewPtF = dewPtF;
        this.dewPtC = dewPtC;
        this.wndSpdMph = wndSpdMph;
        // Unlike the other text fields, wind direction in degrees is kept as given and may be
        // null. Parcel writeString and readString carry a null through unchanged.
        this.wndDirDegr = wndDirDegr;
        this.wndDirCardinal = wndDirCardinal != null ? wndDirCardinal : "";
        this.wndGustMph = wndGustMph;
        this.pressure = pressure;
        this.weather = weather != null ? weather : "";
        this.sky = sky != null ? sky : "";
        this.ceiling = ceiling != null ? ceiling : "";
        this.visibility = visibility;
        this.heatIdxF = heatIdxF;
        this.heatIdxC = heatIdxC;
        this.wndChillF = wndChillF;
        this.wndChillC = wndChillC;
        this.codedWeather = codedWeather != null ? codedWeather : "";
        this.enhancedWeather = enhancedWeather != null ? enhancedWeather : "";
        this.reportText = reportText != null ? reportText : "";
    }
    
    public Date getReportTime() {
        return reportTime;
    }
    
    public int getTempF() {
        return tempF;
    }
    
    public int getTempC() {
        return tempC;
    }
    
    public int getDewPtF() {
        return dewPtF;
    }
    
    public int getDewPtC() {
        return dewPtC;
    }
    
    public int getWndSpdMph() {
        return wndSpdMph;
    }
    
    public String getWndDirDegr() {
        return wndDirDegr;
    }
    
    public String getWndDirCardinal() {
        return wndDirCardinal;
    }
    
    public int getWndGustMph() {
        return wndGustMph;
    }
    
    public float getPressure() {
        return pressure;
    }
    
    public String getWeather() {
        return weather;
    }
    
    public String getSky() {
        return sky;
    }
    
    public String getCeiling() {
        return ceiling;
    }
    
    public float getVisibility() {
        return visibility;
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
    
    public String getCodedWeather() {
        return codedWeather;
    }
    
    public String getEnhancedWeather() {
        return enhancedWeather;
    }
    
    public String getReportText() {
        return reportText;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes icon code and humidity first. The private constructor consumes
        // them first through super(src), so the two must stay in step.
        super.writeToParcel(dest, flags);
        
        // The Date travels as epoch milliseconds. A report at 1000 ms is written as 1000L and
        // rebuilt as new Date(1000), which is the same instant in a new object.
        dest.writeLong(reportTime.getTime());
        dest.writeInt(tempF);
        dest.writeInt(tempC);
        dest.writeInt(dewPtF);
        dest.writeInt(dewPtC);
        dest.writeInt(wndSpdMph);
        // Each write here has a read at the same position and of the same type in the Parcel
        // constructor. Adding, removing or reordering one side alone shifts every later value.
        dest.writeString(wndDirDegr);
        dest.writeString(wndDirCardinal);
        dest.writeInt(wndGustMph);
        dest.writeFloat(pressure);
        dest.writeString(weather);
        dest.writeString(sky);
        dest.writeString(ceiling);
        dest.writeFloat(visibility);
        dest.writeInt(heatIdxF);
        dest.writeInt(heatIdxC);
        dest.writeInt(wndChillF);
        dest.writeInt(wndChillC);
        dest.writeString(codedWeather);
        dest.writeString(enhancedWeather);
        dest.writeString(reportText);
    }
    
    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel. Text fields keep whatever was
     * written, including null, because the public constructor's defaults are not applied here.
     */
    private CurrentConditions(Parcel src) {
        super(src);
        reportTime = new Date(src.readLong());
        tempF = src.readInt();
        tempC = src.readInt();
        dewPtF = src.readInt();
        dewPtC = src.readInt();
        wndSpdMph = src.readInt();
        wndDirDegr = src.readString();
        wndDirCardinal = src.readString();
        wndGustMph = src.readInt();
        pressure = src.readFloat();
        weather = src.readString();
        sky = src.readString();
        ceiling = src.readString();
        visibility = src.readFloat();
        heatIdxF = src.readInt();
        heatIdxC = src.readInt();
        wndChillF = src.readInt();
        wndChillC = src.readInt();
        codedWeather = src.readString();
        enhancedWeather = src.readString();
        reportText = src.readString();
    }
    
    /**
     * Android finds this static field by the name CREATOR to unparcel the class. createFromParcel
     * forwards to the private Parcel constructor.
     */
    public static final Parcelable.Creator<CurrentConditions> CREATOR = new Parcelable.Creator<CurrentConditions>() {
        
        @Override
        public CurrentConditions createFromParcel(Parcel source) {
            return new CurrentConditions(source);
        }
        
        @Override
        public CurrentConditions[] newArray(int size) {
            return null;
        }
    };
}
