package com.belronor.android.framework.settings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A weather layer of the map (a raster tile product). Its Url is the product id that tile requests
 * carry as their type.
 */
public class Layer {

    /**
     * Insertion order makes the last fallback of getLocalizedName the first name put. The null key
     * holds the name given without a locale.
     */
    private final Map<String, String> localizedNames = new LinkedHashMap<String, String>();

    /**
     * The null key holds the legend of a layer whose legend doesn't depend on units.
     */
    private final Map<String, String> legendImageNames = new HashMap<String, String>();

    private String url;

    private Polling polling;

    private boolean showLegend;

    private boolean showLoop;

    private boolean unitDependentImage;

    private LayerTransparency transparency;

    private boolean bumpMapping;

    private String warningText;

    /**
     * -1 means no logo until a resource is set.
     */
    private int logoNameResource = -1;

    public void putLocalizedName(String locale, String name) {
        localizedNames.put(locale, name);
    }

    /**
     * @return the name for that locale, else the name without a locale, else the first name given
     */
    public String getLocalizedName(String locale) {
        // containsKey, not a null test on get, so a name stored as null for this locale is
        // returned as null instead of falling through.
        if (localizedNames.containsKey(locale)) {
            return localizedNames.get(locale);
        }
        if (localizedNames.containsKey(null)) {
            return localizedNames.get(null);
        }
        // With no names at all the Url stands in, and it may be null. Example: names put as "de"
        // then "en", asked for "fr", no null key: the "de" name.
        return localizedNames.isEmpty() ? url : localizedNames.values().iterator().next();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Polling getPolling() {
        return polling;
    }

    public void setPolling(Polling polling) {
        this.polling = polling;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public boolean isShowLoop() {
        return showLoop;
    }

    public void setShowLoop(boolean showLoop) {
        this.showLoop = showLoop;
    }

    /**
     * @param units the units the legend is drawn in ("F", "C", "MPH", "KPH"), null for a layer whose
     *            legend doesn't depend on units
     */
    public void setLegendImageName(String units, String fileName) {
        // A second file for the same units replaces the first.
        legendImageNames.put(units, fileName);
    }

    public String getLegendImageName(String units) {
        // Null when no file was set for those units.
        return legendImageNames.get(units);
    }

    public boolean isUnitDependentImage() {
        return unitDependentImage;
    }

    public void setUnitDependentImage(boolean unitDependentImage) {
        this.unitDependentImage = unitDependentImage;
    }

    public LayerTransparency getTransparency() {
        return transparency;
    }

    public void setTransparency(LayerTransparency transparency) {
        this.transparency = transparency;
    }

    public boolean isBumpMapping() {
        return bumpMapping;
    }

    public void setBumpMapping(boolean bumpMapping) {
        this.bumpMapping = bumpMapping;
    }

    public String getWarningText() {
        return warningText;
    }

    public void setWarningText(String warningText) {
        this.warningText = warningText;
    }

    /**
     * @return the drawable id of the layer's logo, -1 for none
     */
    public int getLogoNameResource() {
        return logoNameResource;
    }

    public void setLogoNameResource(int logoNameResource) {
        this.logoNameResource = logoNameResource;
    }
}
