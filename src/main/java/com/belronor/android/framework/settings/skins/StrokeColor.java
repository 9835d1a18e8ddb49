package com.belronor.android.framework.settings.skins;

/**
 * A stroke of the skin: its width in pixels and its colour.
 */
public class StrokeColor {

    /**
     * Width in pixels, set as the stroke width of the text paint.
     */
    private final int size;

    /**
     * A packed colour int, passed to the view as its stroke colour.
     */
    private final int rgbColor;

    public StrokeColor(int size, int rgbColor) {
        this.size = size;
        this.rgbColor = rgbColor;
    }

    public int getSize() {
        return size;
    }

    public int getRgbColor() {
        return rgbColor;
    }
}
