/*
 * Mutable holder for the skin of the ten-day details screen: seven ints and five fonts, each with
 * a getter and setter and no checks. It does not extend SimpleWeatherPanel, so it keeps its own
 * background colour and has no stroke. The ints start at 0 and the fonts at null.
 */
package com.belronor.android.framework.settings.skins;

/**
 * The ten-day details screen: its colours and separators and the fonts of its texts.
 */
public class TenDayDetailView {

    private int backgroundColor;

    /**
     * Kept apart from backgroundColor, so two areas of the screen can be coloured differently.
     */
    private int alternativeBackgroundColor;

    private int outlineColor;

    /**
     * The four separator values are plain ints. They are set in pairs, top and bottom, for the
     * header and for the middle of the screen.
     */
    private int headerTopSeparator;

    private int headerBottomSeparator;

    private int middleTopSeparator;

    private int middleBottomSeparator;

    /**
     * The fonts are applied through SkinHelper.applyFontConfig, which dereferences the font, so a
     * font left null has to be checked before it is applied.
     */
    private TextFont tenDayDateTextFont;

    private TextFont labelsTextFont;

    private TextFont valuesTextFont;

    /**
     * The detail fonts are separate from labelsTextFont and valuesTextFont, so the detail part can
     * be styled apart.
     */
    private TextFont detailValuesTextFont;

    private TextFont detailLabelsTextFont;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getAlternativeBackgroundColor() {
        return alternativeBackgroundColor;
    }

    public void setAlternativeBackgroundColor(int alternativeBackgroundColor) {
        this.alternativeBackgroundColor = alternativeBackgroundColor;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public int getHeaderTopSeparator() {
        return headerTopSeparator;
    }

    public void setHeaderTopSeparator(int headerTopSeparator) {
        this.headerTopSeparator = headerTopSeparator;
    }

    public int getHeaderBottomSeparator() {
        return headerBottomSeparator;
    }

    public void setHeaderBottomSeparator(int headerBottomSeparator) {
        this.headerBottomSeparator = headerBottomSeparator;
    }

    public int getMiddleTopSeparator() {
        return middleTopSeparator;
    }

    public void setMiddleTopSeparator(int middleTopSeparator) {
        this.middleTopSeparator = middleTopSeparator;
    }

    public int getMiddleBottomSeparator() {
        return middleBottomSeparator;
    }

    public void setMiddleBottomSeparator(int middleBottomSeparator) {
        this.middleBottomSeparator = middleBottomSeparator;
    }

    public TextFont getTenDayDateTextFont() {
        return tenDayDateTextFont;
    }

    public void setTenDayDateTextFont(TextFont tenDayDateTextFont) {
        this.tenDayDateTextFont = tenDayDateTextFont;
    }

    public TextFont getLabelsTextFont() {
        return labelsTextFont;
    }

    public void setLabelsTextFont(TextFont labelsTextFont) {
        this.labelsTextFont = labelsTextFont;
    }

    public TextFont getValuesTextFont() {
        return valuesTextFont;
    }

    public void setValuesTextFont(TextFont valuesTextFont) {
        this.valuesTextFont = valuesTextFont;
    }

    public TextFont getDetailValuesTextFont() {
        return detailValuesTextFont;
    }

    public void setDetailValuesTextFont(TextFont detailValuesTextFont) {
        this.detailValuesTextFont = detailValuesTextFont;
    }

    public TextFont getDetailLabelsTextFont() {
        return detailLabelsTextFont;
    }

    public void setDetailLabelsTextFont(TextFont detailLabelsTextFont) {
        this.detailLabelsTextFont = detailLabelsTextFont;
    }
}
