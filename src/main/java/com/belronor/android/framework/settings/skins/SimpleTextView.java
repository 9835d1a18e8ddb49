/*
 * SkinHelper.skinTextView reads this holder and applies the font and the stroke only when they are
 * non-null.
 */
package com.belronor.android.framework.settings.skins;

/**
 * The skin of a stroked text: shadow, stroke and font.
 */
public class SimpleTextView {

    /**
     * Defaults to false. skinTextView draws the shadow only when this flag and its shadowAllowed
     * argument are both true; otherwise it clears any shadow.
     */
    private boolean withShadow;

    private StrokeColor strokeColor;

    private TextFont currentTextFont;

    public boolean isWithShadow() {
        return withShadow;
    }

    public void setWithShadow(boolean withShadow) {
        this.withShadow = withShadow;
    }

    public StrokeColor getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(StrokeColor strokeColor) {
        this.strokeColor = strokeColor;
    }

    public TextFont getCurrentTextFont() {
        return currentTextFont;
    }

    public void setCurrentTextFont(TextFont currentTextFont) {
        this.currentTextFont = currentTextFont;
    }
}
