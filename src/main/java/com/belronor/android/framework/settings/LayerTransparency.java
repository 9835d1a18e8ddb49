package com.belronor.android.framework.settings;

import com.belronor.android.framework.settings.helpers.TransparencyUnit;

/**
 * The transparency of a weather layer's tiles, given in the config on a unit's scale.
 */
public class LayerTransparency {

    private final TransparencyUnit unit;

    private final int value;

    public LayerTransparency(TransparencyUnit unit, int value) {
        this.unit = unit;
        this.value = value;
    }

    /**
     * @return the alpha to draw the tiles with, 0 (invisible) to 255 (opaque)
     */
    public int getTransparencyValueActual() {
        // A null unit throws NullPointerException here. Example: PERCENT 25 gives 191.
        return unit.toAlpha(value);
    }
}
