/*
 * Carries one day's forecast: highs and lows in both scales, UTC and local validity times,
 * precipitation chance, wind in three units, day and night phrases per scale, UV data, and sunrise
 * and sunset. It is an immutable Parcelable. The public constructor fills null phrases and the UV
 * description with empty strings and null validity dates with the current time. writeToParcel
 * writes the base fields and then its own in a fixed order, which the private Parcel constructor
 * reads back through CREATOR.
 */
package com.belronor.android.framework.wxdata.weather.wo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * daily forecast for the day
 * 
 */
public class DailyForecast extends AbstarctForecastData {

    /**
     * daily forecast day number
     */
    private final int dayNum;

    /**
     * high temperature for the day in degrees Fahrenheit
     */
    private final int hiTempF;

    /**
     * low temperature for the day in degrees Fahrenheit
     */
    private final int loTempF;

    /**
     * high temperature for the day in degrees Celsius
     */
    private final int hiTempC;

    /**
     * low temperature for the day in degrees Celsius
     */
    private final int loTempC;

    /**
     * UTC timestamp for the forecast
     */
    private final Date validDateUtc;

    /**
     * local timestamp for the forecast
     */
    private final Date validDateLocal;

    /**
     * precipitation chance for the day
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
     * short phrase for forecast
     */
    private final String shortPhrase;

    /**
     * day phrase in degrees Fahrenheit
     */
    private final String phraseDayF;

    /**
     * night phrase in degrees Fahrenheit
     */
    private final String phraseNightF;

    /**
     * day phrase in degrees Celsius
     */
    private final String phraseDayC;

    /**
     * night phrase in degrees Celsius
     */
    private final String phraseNightC;

    /**
     * UV value for the day
     */
    private final int uvIdx;

    /**
     * UV description for the day
     */
    private final String uvDescr;

    /**
     * sunrise time for the day
     */
    private final Date sunrise;

    /**
     * sunset time for the day
     */
    private final Date sunset;

    public DailyForecast(String iconCode, String humidity, int dayNum, int hiTempF, int loTempF, int hiTempC,
            int loTempC, Date validDateUtc, Date validDateLocal, int precipChance, int wndSpdMph, int wndSpdKm,
            int wndSpdKn, int wndDirDegr, String wndDirCardinal, String shortPhrase, String phraseDayF,
            String phraseNightF, String phraseDayC, String phraseNightC, int uvIdx, String uvDescr, Date sunrise,
            Date sunset) {

        // The base class normalizes icon code and humidity before any field here is set.
        super(iconCode, humidity);

        this.dayNum = dayNum;
        this.hiTempF = hiTempF;
        this.loTempF = loTempF;
        this.hiTempC = hiTempC;
        this.loTempC = loTempC;
        // Null validity dates become the construction time, each as its own new Date, so
        // writeToParcel can call getTime on both.
        this.validDateUtc = validDateUtc != null ? validDateUtc : (new Date());
        this.validDateLocal = validDateLocal != null ? validDateLocal : (new Date());
        this.precipChance = precipChance;
        this.wndSpdMph = wndSpdMph;
        this.wndSpdKm = wndSpdKm;
        this.wndSpdKn = wndSpdKn;
        // Here the wind direction is a whole number of degrees, unlike the text form used in
        // CurrentConditions.
        this.wndDirDegr = wndDirDegr;
        // The cardinal direction is stored as given and may be null; a Parcel string round trip
        // preserves that null.
        this.wndDirCardinal = wndDirCardinal;
        this.shortPhrase = shortPhrase != null ? shortPhrase : "";
        this.phraseDayF = phraseDayF != null ? phraseDayF : "";
        this.phraseNightF = phraseNightF != null ? phraseNightF : "";
        this.phraseDayC = phraseDayC != null ? phraseDayC : "";
        this.phraseNightC = phraseNightC != null ? phraseNightC : "";
        this.uvIdx = uvIdx;
        this.uvDescr = uvDescr != null ? uvDescr : "";
        // Sunrise and sunset are stored as given. They get no current-time default, unlike the
        // validity dates.
        this.sunrise = sunrise;
        this.sunset = sunset;
    }

    public int getDayNum() {
        return dayNum;
    }

    public int getHiTempF() {
        return hiTempF;
    }

    public int getLoTempF() {
        return loTempF;
    }

    public int getHiTempC() {
        return hiTempC;
    }

    public int getLoTempC() {
        return loTempC;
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

    public String getShortPhrase() {
        return shortPhrase;
    }

    public String getPhraseDayF() {
        return phraseDayF;
    }

    public String getPhraseNightF() {
        return phraseNightF;
    }

    public String getPhraseDayC() {
        return phraseDayC;
    }

    public String getPhraseNightC() {
        return phraseNightC;
    }

    public int getUvIdx() {
        return uvIdx;
    }

    public String getUvDescr() {
        return uvDescr;
    }

    public Date getSunrise() {
        return sunrise;
    }

    public Date getSunset() {
        return sunset;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields lead the Parcel. super(src) in the private constructor consumes them before
        // dayNum is read.
        super.writeToParcel(dest, flags);

        dest.writeInt(dayNum);
        dest.writeInt(hiTempF);
        dest.writeInt(loTempF);
        dest.writeInt(hiTempC);
        dest.writeInt(loTempC);
        // Dates are written as epoch milliseconds and rebuilt with new Date(long), so the instant
        // survives the round trip.
        dest.writeLong(validDateUtc.getTime());
        dest.writeLong(validDateLocal.getTime());
        dest.writeInt(precipChance);
        dest.writeInt(wndSpdMph);
        dest.writeInt(wndSpdKm);
        dest.writeInt(wndSpdKn);
        // The value is written with writeInt to match the int field and the readInt at the same
        // position in the Parcel constructor.
        dest.writeInt(wndDirDegr);
        dest.writeString(wndDirCardinal);
        dest.writeString(shortPhrase);
        dest.writeString(phraseDayF);
        dest.writeString(phraseNightF);
        dest.writeString(phraseDayC);
        dest.writeString(phraseNightC);
        dest.writeInt(uvIdx);
        dest.writeString(uvDescr);
        dest.writeLong(sunrise.getTime());
        dest.writeLong(sunset.getTime());
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, and the types must match too. A
     * readInt where a long was written would misalign every value after it.
     */
    private DailyForecast(Parcel src) {
        super(src);

        dayNum = src.readInt();
        hiTempF = src.readInt();
        loTempF = src.readInt();
        hiTempC = src.readInt();
        loTempC = src.readInt();
        validDateUtc = new Date(src.readLong());
        validDateLocal = new Date(src.readLong());
        precipChance = src.readInt();
        wndSpdMph = src.readInt();
        wndSpdKm = src.readInt();
        wndSpdKn = src.readInt();
        wndDirDegr = src.readInt();
        wndDirCardinal = src.readString();
        shortPhrase = src.readString();
        phraseDayF = src.readString();
        phraseNightF = src.readString();
        phraseDayC = src.readString();
        phraseNightC = src.readString();
        uvIdx = src.readInt();
        uvDescr = src.readString();
        sunrise = new Date(src.readLong());
        sunset = new Date(src.readLong());
    }

    /**
     * Android finds this field by the name CREATOR; createFromParcel hands the Parcel to the
     * private constructor.
     */
    public static final Parcelable.Creator<DailyForecast> CREATOR = new Parcelable.Creator<DailyForecast>() {

        @Override
        public DailyForecast createFromParcel(Parcel source) {
            return new DailyForecast(source);
        }

        @Override
        public DailyForecast[] newArray(int size) {
            return null;
        }
    };
}
