/*
 * Holds one map overlay's setup as the config fills it through setters: geo-data type, name,
 * polling, decluttering, default visibility, an optional filter and, for category-based overlays,
 * an ordered category list. The list is created once and never replaced. getCategories hands out
 * that live list, so changes made through it show here. The synthetic "None" comes first only if a
 * builder calls clearCategories, then addDefaultNoneCategory, then addCategory for each real
 * category.
 */
package com.belronor.android.framework.settings;

import java.util.ArrayList;
import java.util.List;

import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;

/**
 * A geo-data overlay of the map (earthquakes, storm cells, hurricanes, weather alerts) as the
 * config sets it up.
 */
public class GeoOverlay {

    /**
     * The name of the synthetic category that turns a category-based overlay off.
     */
    public static final String NONE_CATEGORY_NAME = "None";

    private GeoDataType type;

    private String name;

    private Polling polling;

    private boolean useDecluttering;

    private boolean onByDefault;

    private final List<OverlayCategory> categories = new ArrayList<OverlayCategory>();

    private GeoOverlayFilter filter;

    public GeoDataType getType() {
        return type;
    }

    public void setType(GeoDataType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Polling getPolling() {
        return polling;
    }

    public void setPolling(Polling polling) {
        this.polling = polling;
    }

    public boolean isUseDecluttering() {
        return useDecluttering;
    }

    public void setUseDecluttering(boolean useDecluttering) {
        this.useDecluttering = useDecluttering;
    }

    public boolean isOnByDefault() {
        return onByDefault;
    }

    public void setOnByDefault(boolean onByDefault) {
        this.onByDefault = onByDefault;
    }

    /**
     * @return the categories, the synthetic "None" first
     */
    public List<OverlayCategory> getCategories() {
        return categories;
    }

    public void clearCategories() {
        categories.clear();
    }

    /**
     * The synthetic category gets only its name: featureId stays null and onByDefault false.
     * Nothing checks for an existing one, so calling this twice adds two.
     */
    public void addDefaultNoneCategory() {
        OverlayCategory none = new OverlayCategory();
        none.name = NONE_CATEGORY_NAME;
        categories.add(none);
    }

    public void addCategory(OverlayCategory category) {
        categories.add(category);
    }

    public GeoOverlayFilter getFilter() {
        return filter;
    }

    public void setFilter(GeoOverlayFilter filter) {
        this.filter = filter;
    }
}
