/*
 * Base of the hourly row, ten-day cell and text panels, which add their fonts to these two mutable
 * fields.
 */
package com.belronor.android.framework.settings.skins;

/**
 * A panel of the skin: background colour and stroke.
 */
public class SimpleWeatherPanel {

    /**
     * Stays 0 until set, while strokeColor stays null until set.
     */
    private int backgroundColor;

    private StrokeColor strokeColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public StrokeColor getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(StrokeColor strokeColor) {
        this.strokeColor = strokeColor;
    }
}
