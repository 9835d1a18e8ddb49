package com.belronor.android.framework.wxdata.geodata.items.hurricanes;

import com.belronor.android.framework.wxdata.geodata.items.GeoObject;

/**
 * A geo object that belongs to one named storm: the storm's id and name.
 */
public abstract class AbstractIdentifiedHurricaneObject extends GeoObject {

    /**
     * The parser copies the storm's id and name onto each of its positions, so every object of one
     * storm carries the same id.
     */
    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
