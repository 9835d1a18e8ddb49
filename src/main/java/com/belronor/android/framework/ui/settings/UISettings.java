package com.belronor.android.framework.ui.settings;

import com.belronor.android.framework.settings.Layer;
import com.belronor.android.framework.settings.helpers.WarningStyle;
import com.belronor.android.framework.settings.helpers.WarningTypeSelector;

/**
 * The settings that the map's overlays read and write.
 */
public interface UISettings {

    /**
     * @return the style of the watch/warning kind; the default style for a kind that has none, never null
     */
    WarningStyle getWarningStyle(WarningTypeSelector selector);

    boolean isCompassEnabled();

    /**
     * The overlays may change this setting as well as read it.
     */
    void setCompassEnabled(boolean enabled);

    /**
     * @return the weather layer chosen for the map, or null for none
     */
    Layer getCurrentLayer();
}
