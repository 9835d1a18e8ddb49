/*
 * Holds the skin of one hourly row in mutable fields with plain getters and setters. It has the
 * inherited background colour and stroke, four cell fonts and the hour's text skin. No field is
 * checked, and the object references start null until set.
 */
package com.belronor.android.framework.settings.skins;

/**
 * A row of the hourly list: the fonts of its cells and the skin of its hour.
 */
public class HourlyContentPanel extends SimpleWeatherPanel {

    private TextFont conditionTextFont;

    private TextFont precipitationTextFont;

    private TextFont windTextFont;

    private TextFont tempTextFont;

    /**
     * Unlike the cell fonts, the hour has a full text skin: font, stroke and shadow.
     * SkinHelper.skinTextView applies it to a stroked view.
     */
    private SimpleTextView hourText;

    public TextFont getConditionTextFont() {
        return conditionTextFont;
    }

    public void setConditionTextFont(TextFont conditionTextFont) {
        this.conditionTextFont = conditionTextFont;
    }

    public TextFont getPrecipitationTextFont() {
        return precipitationTextFont;
    }

    public void setPrecipitationTextFont(TextFont precipitationTextFont) {
        this.precipitationTextFont = precipitationTextFont;
    }

    public TextFont getWindTextFont() {
        return windTextFont;
    }

    public void setWindTextFont(TextFont windTextFont) {
        this.windTextFont = windTextFont;
    }

    public TextFont getTempTextFont() {
        return tempTextFont;
    }

    public void setTempTextFont(TextFont tempTextFont) {
        this.tempTextFont = tempTextFont;
    }

    public SimpleTextView getHourText() {
        return hourText;
    }

    public void setHourText(SimpleTextView hourText) {
        this.hourText = hourText;
    }
}
