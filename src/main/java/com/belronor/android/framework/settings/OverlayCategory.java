package com.belronor.android.framework.settings;

/**
 * A category of a category-based overlay (e.g. one kind of weather alert). The synthetic "None"
 * category has no feature id.
 */
public class OverlayCategory {

    public String name;

    /**
     * Null for the synthetic "None" category.
     */
    public String featureId;

    /**
     * False unless set; always false for "None".
     */
    public boolean onByDefault;
}
