package com.belronor.android.framework.settings;

import com.belronor.android.framework.settings.helpers.AdvertisingType;

/**
 * The ad of a tab: its provider type, the provider's id string and optional parameters.
 */
public class Advertising {

    /**
     * Starts as NONE so an ad whose config gives no Type still has a type. A later setType(null)
     * would clear it.
     */
    private AdvertisingType type = AdvertisingType.NONE;

    /**
     * Null until set.
     */
    private String id;

    private ConfigParameters adParams;

    public AdvertisingType getType() {
        return type;
    }

    public void setType(AdvertisingType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the ad's parameters, or null when the config gives none
     */
    public ConfigParameters getAdParams() {
        return adParams;
    }

    public void setAdParams(ConfigParameters adParams) {
        this.adParams = adParams;
    }
}
