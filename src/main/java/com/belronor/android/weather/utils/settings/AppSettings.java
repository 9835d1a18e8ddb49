/*
 * Plain holder of the app config's values: each field has a getter and a setter that store and
 * return the reference as given, with no checks or defaults. Reference fields stay null and
 * booleans false until a setter runs. SettingsAccessor reads these values and supplies its own
 * fallbacks where one is null.
 */
package com.belronor.android.weather.utils.settings;

import com.belronor.android.framework.settings.GeoOverlays;
import com.belronor.android.framework.settings.LoopingRestrictions;
import com.belronor.android.framework.settings.MRSSVideoSettings;
import com.belronor.android.framework.settings.RasterLayers;
import com.belronor.android.framework.settings.SponsorImageConfig;
import com.belronor.android.framework.settings.Tabs;
import com.belronor.android.framework.settings.UGCSettings;
import com.belronor.android.framework.settings.helpers.AnalyticsSettings;
import com.belronor.android.framework.settings.helpers.SpeedUnit;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;

/**
 * The values of app_config.xml (and of the override config parsed over them), as AppConfigParser sets them.
 */
public class AppSettings {

    /**
     * This field and tokenMemberId reach callers only through SettingsAccessor's token getters,
     * which return them unchanged, null included.
     */
    private String tokenSharedKey;

    private String tokenMemberId;

    /**
     * Returned as is by SettingsAccessor.getServiceId.
     */
    private String serviceId;

    /**
     * false until set; SettingsAccessor.isUseShortPhrase passes it on unchanged.
     */
    private boolean useShortPhrase;

    /**
     * SettingsAccessor.isDisplayAlertData reports alerts only when this is non-null and holds an
     * entry for tab id 4.
     */
    private Tabs tabs;

    /**
     * Fallback temperature unit when the user's preference gives none; when this is null as well,
     * SettingsAccessor uses TemperatureUnit.F.
     */
    private TemperatureUnit temperatureUnit;

    /**
     * Fallback wind unit in the same way, with SpeedUnit.MPH when this is null too.
     */
    private SpeedUnit windUnit;

    private String clientAdvertisingID;

    private String wsiAdvertisingID;

    private boolean displayAdvertising;

    private SponsorImageConfig sponsorImageConfig;

    private String overrideConfigUrl;

    private String servicesUrl;

    private String layerTilesUrl;

    private String overrideConfigUpdateMessage;

    /**
     * When null, FlurryAnalyticsProvider starts its sessions with a null API key; otherwise the
     * key is the "key" entry of its params.
     */
    private AnalyticsSettings analyticsSettings;

    private LoopingRestrictions loopingRestrictions;

    /**
     * With null layers, SettingsAccessor has no current layer and returns no polling for any layer
     * type.
     */
    private RasterLayers layers;

    /**
     * Keyed by GeoDataType. When null, no overlay is enabled; otherwise each entry's preference is
     * read whenever SettingsAccessor reloads its overlays.
     */
    private GeoOverlays overlays;

    private MRSSVideoSettings mrssVideo;

    private UGCSettings ugcSettings;

    public String getTokenSharedKey() {
        return tokenSharedKey;
    }

    public void setTokenSharedKey(String tokenSharedKey) {
        this.tokenSharedKey = tokenSharedKey;
    }

    public String getTokenMemberId() {
        return tokenMemberId;
    }

    public void setTokenMemberId(String tokenMemberId) {
        this.tokenMemberId = tokenMemberId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public boolean isUseShortPhrase() {
        return useShortPhrase;
    }

    public void setUseShortPhrase(boolean useShortPhrase) {
        this.useShortPhrase = useShortPhrase;
    }

    public Tabs getTabs() {
        return tabs;
    }

    public void setTabs(Tabs tabs) {
        this.tabs = tabs;
    }

    public TemperatureUnit getTemperatureUnit() {
        return temperatureUnit;
    }

    /**
     * SettingsAccessor caches the resolved unit, so calling this directly does not change the unit
     * it reports until its preferences are reloaded, as updateAppConfig does after every parse.
     */
    public void setTemperatureUnit(TemperatureUnit temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public SpeedUnit getWindUnit() {
        return windUnit;
    }

    public void setWindUnit(SpeedUnit windUnit) {
        this.windUnit = windUnit;
    }

    public String getClientAdvertisingID() {
        return clientAdvertisingID;
    }

    public void setClientAdvertisingID(String clientAdvertisingID) {
        this.clientAdvertisingID = clientAdvertisingID;
    }

    public String getWsiAdvertisingID() {
        return wsiAdvertisingID;
    }

    public void setWsiAdvertisingID(String wsiAdvertisingID) {
        this.wsiAdvertisingID = wsiAdvertisingID;
    }

    public boolean isDisplayAdvertising() {
        return displayAdvertising;
    }

    public void setDisplayAdvertising(boolean displayAdvertising) {
        this.displayAdvertising = displayAdvertising;
    }

    public SponsorImageConfig getSponsorImageConfig() {
        return sponsorImageConfig;
    }

    public void setSponsorImageConfig(SponsorImageConfig sponsorImageConfig) {
        this.sponsorImageConfig = sponsorImageConfig;
    }

    public String getOverrideConfigUrl() {
        return overrideConfigUrl;
    }

    public void setOverrideConfigUrl(String overrideConfigUrl) {
        this.overrideConfigUrl = overrideConfigUrl;
    }

    public String getServicesUrl() {
        return servicesUrl;
    }

    public void setServicesUrl(String servicesUrl) {
        this.servicesUrl = servicesUrl;
    }

    public String getLayerTilesUrl() {
        return layerTilesUrl;
    }

    public void setLayerTilesUrl(String layerTilesUrl) {
        this.layerTilesUrl = layerTilesUrl;
    }

    public String getOverrideConfigUpdateMessage() {
        return overrideConfigUpdateMessage;
    }

    public void setOverrideConfigUpdateMessage(String overrideConfigUpdateMessage) {
        this.overrideConfigUpdateMessage = overrideConfigUpdateMessage;
    }

    public AnalyticsSettings getAnalyticsSettings() {
        return analyticsSettings;
    }

    public void setAnalyticsSettings(AnalyticsSettings analyticsSettings) {
        this.analyticsSettings = analyticsSettings;
    }

    public LoopingRestrictions getLoopingRestrictions() {
        return loopingRestrictions;
    }

    public void setLoopingRestrictions(LoopingRestrictions loopingRestrictions) {
        this.loopingRestrictions = loopingRestrictions;
    }

    public RasterLayers getLayers() {
        return layers;
    }

    /**
     * SettingsAccessor keeps the Layer it picked from the earlier value until its preferences are
     * reloaded.
     */
    public void setLayers(RasterLayers layers) {
        this.layers = layers;
    }

    public GeoOverlays getOverlays() {
        return overlays;
    }

    /**
     * SettingsAccessor's enabled-overlay map is rebuilt only when it reloads its overlays, so a
     * new value here is not seen until then.
     */
    public void setOverlays(GeoOverlays overlays) {
        this.overlays = overlays;
    }

    public MRSSVideoSettings getMrssVideo() {
        return mrssVideo;
    }

    public void setMrssVideo(MRSSVideoSettings mrssVideo) {
        this.mrssVideo = mrssVideo;
    }

    public UGCSettings getUgcSettings() {
        return ugcSettings;
    }

    public void setUgcSettings(UGCSettings ugcSettings) {
        this.ugcSettings = ugcSettings;
    }
}
