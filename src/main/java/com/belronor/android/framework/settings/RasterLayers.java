package com.belronor.android.framework.settings;

import java.util.ArrayList;

/**
 * The weather layers of the map, in config order.
 */
public class RasterLayers extends ArrayList<Layer> {

    private static final long serialVersionUID = 1L;

    /**
     * @return the layer with that Url (tile product id), or null
     */
    public Layer getLayerByUrl(String url) {
        for (Layer layer : this) {
            // Layers without a Url never match, and neither does a null argument. For duplicate
            // Urls the first layer wins.
            if (layer.getUrl() != null && layer.getUrl().equals(url)) {
                return layer;
            }
        }
        return null;
    }
}
