/*
 * Plain holder of the skin's values, with one getter and setter pair per field that stores and
 * returns the reference as given. Four fields start with set values: backgroundImageResource at
 * -1, backgroundImageAlpha at 255, mapViewType at MapViewType.MAP and displayCopyright at false.
 * The other references start null and localLayerColor starts at 0. SettingsAccessor owns one
 * instance and reads defaultLocation from it on each default zip code request.
 */
package com.belronor.android.weather.utils.settings;

import com.belronor.android.framework.settings.helpers.MapViewType;
import com.belronor.android.framework.settings.skins.CurrentCondition;
import com.belronor.android.framework.settings.skins.HourlyContentPanel;
import com.belronor.android.framework.settings.skins.HourlyHeaderPanel;
import com.belronor.android.framework.settings.skins.Location;
import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.SimpleWeatherPanel;
import com.belronor.android.framework.settings.skins.TenDayDetailView;
import com.belronor.android.framework.settings.skins.TenDayPanel;
import com.belronor.android.framework.settings.skins.VideoListView;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;

/**
 * The values of skin.xml, as SkinParser sets them.
 */
public class SkinSettings {

    /**
     * setBackgroundImage is the only code that changes this, so a skin that never sets a
     * background keeps -1.
     */
    private int backgroundImageResource = -1;

    /**
     * Stays 255 until setBackgroundImage runs, and changes only together with the resource.
     */
    private int backgroundImageAlpha = 255;

    private boolean displayCopyright;

    /**
     * Starts non-null, unlike the other reference fields; setMapViewType stores whatever it gets.
     */
    private MapViewType mapViewType = MapViewType.MAP;

    /**
     * Reference fields from here on stay null until their setter runs, and their getters return
     * exactly the object last set.
     */
    private SimpleTextView currentConditionTitle;

    private CurrentCondition currentCondition;

    private SimpleWeatherPanel weatherPanel;

    private SimpleTextView dayOfWeekText;

    private WeatherTextPanel tempLimitMin;

    private WeatherTextPanel tempLimitMax;

    /**
     * 0 until set; being an int, it never reads as null.
     */
    private int localLayerColor;

    /**
     * When this is null, or its zip code is null, SettingsAccessor takes the zip code from the
     * framework's default location.
     */
    private Location defaultLocation;

    private VideoListView videoListView;

    /**
     * The fields from here to dayOfWeekText10DayDetailView reuse the types of the fields above,
     * but each is a separate field set on its own, so setting one leaves its counterpart
     * unchanged.
     */
    private TenDayPanel tenDayPanel;

    private SimpleTextView dayOfWeekText10Days;

    private WeatherTextPanel tempLimit10Min;

    private WeatherTextPanel tempLimit10Max;

    private TenDayDetailView tenDayDetailView;

    private SimpleTextView dayOfWeekText10DayDetailView;

    /**
     * The three hourly fields, like the rest, stay null until their setters run.
     */
    private HourlyContentPanel hourlyContentPanel;

    private HourlyHeaderPanel hourlyHeaderPanel;

    private WeatherTextPanel hourlyTempPanel;

    public boolean isDisplayCopyright() {
        return displayCopyright;
    }

    public void setDisplayCopyright(boolean displayCopyright) {
        this.displayCopyright = displayCopyright;
    }

    public MapViewType getMapViewType() {
        return mapViewType;
    }

    public void setMapViewType(MapViewType mapViewType) {
        // Accepts null, which replaces the MAP default.
        this.mapViewType = mapViewType;
    }

    public SimpleTextView getCurrentConditionTitle() {
        return currentConditionTitle;
    }

    public void setCurrentConditionTitle(SimpleTextView currentConditionTitle) {
        this.currentConditionTitle = currentConditionTitle;
    }

    public CurrentCondition getCurrentCondition() {
        return currentCondition;
    }

    public void setCurrentCondition(CurrentCondition currentCondition) {
        this.currentCondition = currentCondition;
    }

    public SimpleWeatherPanel getWeatherPanel() {
        return weatherPanel;
    }

    public void setWeatherPanel(SimpleWeatherPanel weatherPanel) {
        this.weatherPanel = weatherPanel;
    }

    public SimpleTextView getDayOfWeekText() {
        return dayOfWeekText;
    }

    public void setDayOfWeekText(SimpleTextView dayOfWeekText) {
        this.dayOfWeekText = dayOfWeekText;
    }

    public WeatherTextPanel getTempLimitMin() {
        return tempLimitMin;
    }

    public void setTempLimitMin(WeatherTextPanel tempLimitMin) {
        this.tempLimitMin = tempLimitMin;
    }

    public WeatherTextPanel getTempLimitMax() {
        return tempLimitMax;
    }

    public void setTempLimitMax(WeatherTextPanel tempLimitMax) {
        this.tempLimitMax = tempLimitMax;
    }

    public int getLocalLayerColor() {
        return localLayerColor;
    }

    public void setLocalLayerColor(int localLayerColor) {
        this.localLayerColor = localLayerColor;
    }

    public Location getDefaultLocation() {
        return defaultLocation;
    }

    public void setDefaultLocation(Location defaultLocation) {
        // SettingsAccessor reads this on every getDefaultLocationZipcode call without caching, so
        // a new value takes effect at once.
        this.defaultLocation = defaultLocation;
    }

    public VideoListView getVideoListView() {
        return videoListView;
    }

    public void setVideoListView(VideoListView videoListView) {
        this.videoListView = videoListView;
    }

    public TenDayPanel getTenDayPanel() {
        return tenDayPanel;
    }

    public void setTenDayPanel(TenDayPanel tenDayPanel) {
        this.tenDayPanel = tenDayPanel;
    }

    public SimpleTextView getDayOfWeekText10Days() {
        return dayOfWeekText10Days;
    }

    public void setDayOfWeekText10Days(SimpleTextView dayOfWeekText10Days) {
        this.dayOfWeekText10Days = dayOfWeekText10Days;
    }

    public WeatherTextPanel getTempLimit10Min() {
        return tempLimit10Min;
    }

    public void setTempLimit10Min(WeatherTextPanel tempLimit10Min) {
        this.tempLimit10Min = tempLimit10Min;
    }

    public WeatherTextPanel getTempLimit10Max() {
        return tempLimit10Max;
    }

    public void setTempLimit10Max(WeatherTextPanel tempLimit10Max) {
        this.tempLimit10Max = tempLimit10Max;
    }

    public TenDayDetailView getTenDayDetailView() {
        return tenDayDetailView;
    }

    public void setTenDayDetailView(TenDayDetailView tenDayDetailView) {
        this.tenDayDetailView = tenDayDetailView;
    }

    public SimpleTextView getDayOfWeekText10DayDetailView() {
        return dayOfWeekText10DayDetailView;
    }

    public void setDayOfWeekText10DayDetailView(SimpleTextView dayOfWeekText10DayDetailView) {
        this.dayOfWeekText10DayDetailView = dayOfWeekText10DayDetailView;
    }

    public HourlyContentPanel getHourlyContentPanel() {
        return hourlyContentPanel;
    }

    public void setHourlyContentPanel(HourlyContentPanel hourlyContentPanel) {
        this.hourlyContentPanel = hourlyContentPanel;
    }

    public HourlyHeaderPanel getHourlyHeaderPanel() {
        return hourlyHeaderPanel;
    }

    public void setHourlyHeaderPanel(HourlyHeaderPanel hourlyHeaderPanel) {
        this.hourlyHeaderPanel = hourlyHeaderPanel;
    }

    public WeatherTextPanel getHourlyTempPanel() {
        return hourlyTempPanel;
    }

    public void setHourlyTempPanel(WeatherTextPanel hourlyTempPanel) {
        this.hourlyTempPanel = hourlyTempPanel;
    }

    /**
     * @param drawableRes the image's drawable id, -1 for none
     * @param alpha 0 (invisible) to 255 (opaque)
     */
    public void setBackgroundImage(int drawableRes, int alpha) {
        // Both values are stored as given and always change together in this one call.
        this.backgroundImageResource = drawableRes;
        this.backgroundImageAlpha = alpha;
    }

    /**
     * @return the drawable id of the background image, -1 for none
     */
    public int getBackgroundImageResource() {
        return backgroundImageResource;
    }

    /**
     * Returns 255 when setBackgroundImage never ran.
     */
    public int getBackgroundImageAlpha() {
        return backgroundImageAlpha;
    }
}
