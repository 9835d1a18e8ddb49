package com.belronor.android.framework.settings;

import java.util.LinkedHashMap;

/**
 * The tabs of the main screen keyed by TabID, in config order; get(id) answers null for a missing
 * tab.
 */
public class Tabs extends LinkedHashMap<Integer, Tab> {

    private static final long serialVersionUID = 1L;

    /**
     * The capacity only sizes the map; it does not limit the number of tabs.
     */
    public Tabs(int initialCapacity) {
        super(initialCapacity);
    }

    public void putTab(Tab tab) {
        // A tab with an id already present replaces the earlier one and keeps its place in the
        // order.
        put(tab.getId(), tab);
    }
}
