package com.belronor.android.framework.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * A tab of the main screen: its TabID (the destination), name, title, parameters and ad.
 */
public class Tab {

    private int id;

    private String name;

    private String title;

    /**
     * Null until setParameters; getParameter guards against that.
     */
    private Map<String, String> parameters;

    private Advertising ad;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the parameters, null until the first one is set
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(HashMap<String, String> parameters) {
        // Keeps the caller's map, not a copy, so later changes to it show here.
        this.parameters = parameters;
    }

    /**
     * @return the parameter's value, or null
     */
    public String getParameter(String name) {
        // Null both when there is no map and when the name is missing.
        return parameters == null ? null : parameters.get(name);
    }

    /**
     * @return the tab's ad, or null for none
     */
    public Advertising getAd() {
        return ad;
    }

    public void setAd(Advertising ad) {
        this.ad = ad;
    }
}
