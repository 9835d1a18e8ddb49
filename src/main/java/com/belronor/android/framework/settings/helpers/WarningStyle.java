package com.belronor.android.framework.settings.helpers;

/**
 * How a watch/warning area is drawn: filled and/or outlined, with its colours and outline width.
 */
public class WarningStyle {

    public final boolean drawFilled;

    public final boolean drawOutlined;

    public final int fillColor;

    public final int outlineColor;

    public final int outlineThickness;

    public WarningStyle(boolean drawFilled, boolean drawOutlined, int fillColor, int outlineColor,
            int outlineThickness) {
        this.drawFilled = drawFilled;
        this.drawOutlined = drawOutlined;
        this.fillColor = fillColor;
        this.outlineColor = outlineColor;
        this.outlineThickness = outlineThickness;
    }

    /**
     * False when neither fill nor outline is set, so there is nothing to draw.
     */
    public boolean isDrawable() {
        return drawFilled || drawOutlined;
    }
}
